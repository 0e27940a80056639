package cn.ralvotor.ad.view;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import cn.ralvotor.ad.core.AdManager2;

class DividedHideListener implements AnimationListener{
	final DividedAdPanel panel;
	
	DividedHideListener(DividedAdPanel dividedAdPanel){
		super();
		this.panel = dividedAdPanel;
	}
	
	/**
	 * Marks the next show as a fresh build and detaches the shared container from its host. The
	 * position test must stay identical to the one in show(), or the wrong parent is searched.
	 */
	public void onAnimationEnd(Animation animation){
		DividedAdPanel.firstRun = true;
		ViewGroup containerParent;
		if(panel.anchor.getTop() > 0 && panel.anchor.getTop() != DividedAdPanel.containerHeight)
			containerParent = (ViewGroup)DividedAdPanel.contentGroup.getChildAt(2);
		else
			containerParent = (ViewGroup)DividedAdPanel.contentGroup.getChildAt(0);

		containerParent.removeView(DividedAdPanel.container);
	}

	public void onAnimationRepeat(Animation animation){
	}

	/**
	 * The manager is told as soon as hiding begins, before the container is detached.
	 */
	public void onAnimationStart(Animation animation){
		AdManager2.getInstance().onAdHidden();
	}
}
