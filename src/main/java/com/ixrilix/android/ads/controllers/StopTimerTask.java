package com.ixrilix.android.ads.controllers;

import java.util.TimerTask;

/**
 * Stops a stopped ShrinkFSAdController's AdViewController, some time after the controller.
 */
class StopTimerTask extends TimerTask {

	private final ShrinkFSAdController controller;

	StopTimerTask(ShrinkFSAdController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		// Runs on the Timer's thread. stop only sets flags, so the banner's loops end at their
		// next check.
		controller.adViewController.stop();
	}
}
