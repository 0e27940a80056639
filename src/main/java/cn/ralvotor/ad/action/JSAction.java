package cn.ralvotor.ad.action;

import android.content.Context;

/**
 * The object the ad pages reach as their JavaScript interface "appmedia".
 *
 */
public class JSAction{
	
	/** The context of page holding the ad. */
	final Context context;
	
	public JSAction(Context context){
		this.context = context;
	}
}
