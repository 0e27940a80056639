/*
 * Relays message codes 1 to 4 from the banner code to the matching callbacks of the ad's listener.
 * With no listener set, or any other code, messages are ignored.
 */
package com.brivatec;

import android.os.Handler;
import android.os.Message;

class AdHandler extends Handler
{
  final BrivaTec ad;

  AdHandler(BrivaTec ad)
  {
    this.ad = ad;
  }

  public void handleMessage(Message message)
  {
    if (this.ad.adListener != null)
    {
      switch (message.what)
      {
      case 1:
        this.ad.adListener.onAdBannerReceive();
        break;
      case 2:
        this.ad.adListener.onAdBannerReceiveFailed();
        break;
      case 3:
        this.ad.adListener.onAdBannerClicked();
        break;
      case 4:
        this.ad.adListener.onMultiAdDismiss();
      }
    }
  }
}
