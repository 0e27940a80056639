package cn.ralvotor.ad.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import cn.ralvotor.ad.core.AdManager2;

class SlideOutListener implements AnimationListener{
	final SlidingAdPanel panel;
	
	SlideOutListener(SlidingAdPanel slidingAdPanel){
		super();
		this.panel = slidingAdPanel;
	}
	
	/**
	 * Detaches the container from the target's parent once it has slid out.
	 */
	public void onAnimationEnd(Animation animation){
		panel.parent.removeView(SlidingAdPanel.container);
	}

	public void onAnimationRepeat(Animation animation){
	}

	/**
	 * Restores the anchor, which show() hid, and tells the manager that hiding has started.
	 */
	public void onAnimationStart(Animation animation){
		panel.anchor.setVisibility(View.VISIBLE);
		AdManager2.getInstance().onAdHidden();
	}
}
