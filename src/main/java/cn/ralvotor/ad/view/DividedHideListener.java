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
	
	public void onAnimationEnd(Animation animation){
		DividedAdPanel.firstRun = true;
		ViewGroup target2;
		if(panel.anchor.getTop() > 0 && panel.anchor.getTop() != DividedAdPanel.containerHeight)
			target2 = (ViewGroup)DividedAdPanel.contentGroup.getChildAt(2);
		else
			target2 = (ViewGroup)DividedAdPanel.contentGroup.getChildAt(0);

		target2.removeView(DividedAdPanel.container);
	}

	public void onAnimationRepeat(Animation animation){
	}

	public void onAnimationStart(Animation animation){
		AdManager2.getInstance().onAdHidden();
	}
}
