package com.brivatec;

import java.util.TimerTask;

/**
 * Runs the manager's request loop on the timer thread.
 */
class RefreshTask extends TimerTask {
    final AdManager3 owner;

    RefreshTask(AdManager3 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AdManager3.loadCallback(owner);
    }
}
