package com.brivatec;

import java.util.TimerTask;

class RequestTask extends TimerTask
{
  final AdManager3 manager;
  final String url;
  final String data;

  RequestTask(AdManager3 manager, String url, String data)
  {
    this.manager = manager;
    this.url = url;
    this.data = data;
  }

  /**
   * Runs the request on the Timer thread and hands the result to handleMapCallback.
   */
  public void run()
  {
    AdManager3.handleMapCallback(this.manager, AdManager3.getRequester(this.manager).getAdInfo(this.url, this.data));
  }
}
