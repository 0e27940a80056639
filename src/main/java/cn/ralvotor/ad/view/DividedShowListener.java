package cn.ralvotor.ad.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

class DividedShowListener implements AnimationListener{
	final DividedAdPanel panel;
	
	DividedShowListener(DividedAdPanel dividedAdPanel){
		super();
		this.panel = dividedAdPanel;
	}
	
	/**
	 * After the show animation, later show() calls take the hide path until the hide listener
	 * resets firstRun.
	 */
	public void onAnimationEnd(Animation animation){
		DividedAdPanel.firstRun = false;
		DividedAdPanel.container.setVisibility(View.VISIBLE);
	}

	public void onAnimationRepeat(Animation animation){
	}

	public void onAnimationStart(Animation animation){
	}
	
}
