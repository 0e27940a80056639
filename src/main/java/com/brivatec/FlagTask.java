/*
 * Timer task that, when run, calls AdManager3.fetchAdsCallback with the manager and flag fixed at
 * construction.
 */
package com.brivatec;

import java.util.TimerTask;

class FlagTask extends TimerTask
{
  final AdManager3 manager;
  final boolean flag;

  FlagTask(AdManager3 manager, boolean flag)
  {
    this.manager = manager;
    this.flag = flag;
  }

  public void run()
  {
    AdManager3.fetchAdsCallback(this.manager, this.flag);
  }
}
