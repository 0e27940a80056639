package cn.ralvotor.ad.action;

import android.content.Context;

/**
 * The object the ad pages reach as their JavaScript interface "appmedia".
 *
 */
public class JSAction{
	
	public JSAction(Context context){
	}
}
