/*
 * Timer task that, when run, fetches ad info of the given kind and data from the manager's
 * requester and hands the result to AdManager3.handleMapCallback.
 */
package com.brivatec;

import java.util.TimerTask;

class RequestTask extends TimerTask
{
  final AdManager3 manager;
  final String kind;
  final String data;

  RequestTask(AdManager3 manager, String kind, String data)
  {
    this.manager = manager;
    this.kind = kind;
    this.data = data;
  }

  public void run()
  {
    AdManager3.handleMapCallback(this.manager, AdManager3.getRequester(this.manager).getAdInfo(this.kind, this.data));
  }
}
