/*
 * Timer task that, when run, makes its AdManager3 fetch and post the next ad config.
 */
package com.brivatec;

import java.util.TimerTask;

class DelayedRefreshTask extends TimerTask{
	final AdManager3 owner;
	
	DelayedRefreshTask(AdManager3 _owner){
		owner = _owner;
	}
	
	@Override
	public void run() {
		AdManager3.refreshCallback(owner);
	}
	
	

}
