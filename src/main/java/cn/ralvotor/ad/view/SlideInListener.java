package cn.ralvotor.ad.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

class SlideInListener implements AnimationListener{
	final SlidingAdPanel panel;
	
	SlideInListener(SlidingAdPanel slidingAdPanel){
		super();
		this.panel = slidingAdPanel;
	}
	
	/**
	 * Makes the shared static container visible once the slide-in finishes.
	 */
	public void onAnimationEnd(Animation animation){
		SlidingAdPanel.container.setVisibility(View.VISIBLE);
	}

	public void onAnimationRepeat(Animation animation){
	}

	public void onAnimationStart(Animation animation){
	}

}
