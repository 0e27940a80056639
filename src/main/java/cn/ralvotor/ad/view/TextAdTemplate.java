package cn.ralvotor.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvotor.ad.core.AdManager2;

import java.util.Map;

/**
 * Textual ad built from the "c" entry of the ad attributes.
 *
 */
public final class TextAdTemplate extends AdTemplate{
	
	/** Color of text on an ad. */
	public static int textColor = Color.WHITE;
	/** Size of text on an ad. */
	private int textSize;
	/** The text on an ad. */
	private String text;
	/** Bold font style. */
	private boolean bold;
	/** Italic font style. */
	private boolean italic;
	
	/**
	 * Creates the title view.
	 * 
	 * @param context The context of ad.
	 * @return the text view for the content on the ad.
	 */
	private TextView createTitleView(Context context){
		int style = Typeface.NORMAL;
		TextView titleView = new TextView(context);	
		if(bold && italic){
			style = Typeface.BOLD_ITALIC;
		}
		else if(bold){
			style = Typeface.BOLD;
		}
		else if(italic){
			style = Typeface.ITALIC;
		}
		// Keeps the current typeface family and only changes its style.
		titleView.setTypeface(titleView.getTypeface(), style);
		// textColor is static, so the last configure call sets it for every text ad.
		titleView.setTextColor(textColor);
		// The plain float overload treats the size as scaled pixels.
		titleView.setTextSize(textSize);
		titleView.setText(this.text);
		titleView.setPadding(10, 0, 10, 0);
		return titleView;
	}
	
	/**
	 * Creates the footer view.
	 * 
	 * @param context The context of ad.
	 * @return the text view for the information "Ads by AppMedia" on the right bottom of an ad.
	 */
	private TextView createFooterView(Context context){
		TextView fView = new TextView(context);
		fView.setTextColor(textColor);
		fView.setTextSize(10);
		fView.setTypeface(fView.getTypeface(), Typeface.ITALIC);
		fView.setText("Ads by AppMedia");
		fView.setPadding(0, 0, 3, 3);
		return fView;
	} 
	
	@Override
	public View createView(Context context){
		/**use RelativeLayout for two inner text views*/
		RelativeLayout  mainLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams params;
		/**Set up ad content.*/
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		TextView titleView = createTitleView(context);
		titleView.setGravity(Gravity.LEFT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView.setLayoutParams(params);
		mainLayout.addView(titleView);
		/**set up footer*/
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		TextView fView = createFooterView(context);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);		
		fView.setLayoutParams(params);
		mainLayout.addView(fView);
		/**create gradient background*/
		GradientDrawable bgr = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.WHITE ,Color.GRAY});
		// The bounds are fixed at 320 by 50 regardless of the layout's real size.
		bgr.setBounds(0,0,320,50);
		bgr.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		mainLayout.setBackgroundDrawable(bgr);
		// An alpha of 80 out of 255 leaves the background mostly transparent.
		mainLayout.getBackground().setAlpha(80);	
		return mainLayout;
	}
	
	@Override
	public void configure(Context context, Map args){
		// A missing "c" gives empty text. Otherwise the text is trimmed and cut to 20 characters,
		// so 25 characters keep only the first 20.
		if(args.get("c") == null){
			this.text = "";
		}else if(((String)args.get("c")).trim().length() <= 20){
			this.text = ((String)args.get("c")).trim();
		}else{
			this.text = ((String)args.get("c")).trim().substring(0, 20);
		}
		String sz = (String)args.get("fs");
		if(sz != null){
			// Non-numeric "fs" throws NumberFormatException. A missing value or 0 falls back to
			// 14.
			textSize = Integer.parseInt(sz);
			if(textSize==0) textSize = 14;
		}else{
			textSize = 14;
		}
		
		// 0 counts as unset here, so Color.TRANSPARENT can never be chosen as the text color.
		if(AdManager2.textColor == 0){
			textColor = Color.WHITE;
		}else{
			textColor = AdManager2.textColor;
		}
		
		String attrs = (String)args.get("fa");
		// A "b" or "i" anywhere turns on bold or italic, so "bi" sets both. Missing or empty "fa"
		// leaves the earlier flags as they were.
		if(attrs!=null && attrs.length()>0){
			bold = attrs.indexOf("b")>-1;
			italic = attrs.indexOf("i")>-1;
		}
	
	}
}
