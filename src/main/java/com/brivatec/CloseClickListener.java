/*
 * Routes a tap on the close button to MultiAD's static closeAd entry point.
 */
package com.brivatec;

import android.view.View;

class CloseClickListener
  implements View.OnClickListener
{
  final MultiAD activity;

  CloseClickListener(MultiAD activity)
  {
    this.activity = activity;
  }

  public void onClick(View v)
  {
    MultiAD.closeAd(this.activity);
  }
}
