package cn.ralvotor.ad.view;

import android.view.View;

class FlagClickListener implements View.OnClickListener{
	final SlidingAdPanel panel;
	
	FlagClickListener(SlidingAdPanel slidingAdPanel){
		super();
		this.panel = slidingAdPanel;
	}
	
	/**
	 * Swaps the flag image before hiding, upflag when the anchor sits below the top and downflag
	 * otherwise. Then the container slides out.
	 */
	public void onClick(View view){
		if(panel.anchor.getTop() > 0){
			panel.flagImage = "upflag.png";
			panel.loadFlagDrawable();
		}else{
			panel.flagImage = "downflag.png";
			panel.loadFlagDrawable();
		}
		panel.flagView.setImageDrawable(panel.flagDrawable);
		SlidingAdPanel.container.startAnimation(panel.hideAnim);
	}
}
