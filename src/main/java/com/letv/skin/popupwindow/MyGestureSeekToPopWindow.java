/*
 * Shows seek progress during a swipe gesture in a popup built around a VideoControllerView.
 * setImageForward or setImageRewind records the direction, and setProgress turns the elapsed and
 * total time strings into seconds and a signed percent. showPopWindow places the popup near the
 * screen centre, and isShowing and dismiss act on the most recent popup.
 */
package com.letv.skin.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.letv.skin.utils.DeviceUtil;
import com.letv.skin.utils.DisplayUtils;
import com.letv.skin.widget.VideoControllerView;

public class MyGestureSeekToPopWindow  extends BasePopupWindow {

    private VideoControllerView mPopView;
	protected LayoutInflater mLayoutInflater;
	private PopupWindow mPopupWindow;
	/**
	 * Null until a direction setter runs; only "-" makes the percent negative, so null counts as
	 * forward.
	 */
	private String mDirection;
	public MyGestureSeekToPopWindow(Context context) {
		super(context);
	}
	@Override
	protected View getPopContentView() {
		return null;
	}
	@Override
	protected void initView(Context context) {
		mPopView = new VideoControllerView(context);
	}
	@Override
	protected  void initPlayer(){
		
	}
	@Override
	protected int getPopWidth(View view) {
		return 0;
	}
	@Override
	protected int getPopHeight(View view) {
		return 0;
	}
	
	public void setProgress(CharSequence text){
		
	}
	
	// text is mm:ss or HH:mm:ss
	public void setProgress(CharSequence text,CharSequence totalTime){
		String timeText=text.toString();
		String totalText=totalTime.toString();
		// Three parts are read as HH:mm:ss, fewer as mm:ss, e.g. "1:02:03" gives 3723 seconds. A
		// string without a colon throws ArrayIndexOutOfBoundsException, and non-digits throw
		// NumberFormatException.
		String timeParts[]=timeText.split(":");
		String totalParts[]=totalText.split(":");
		int time = 0;
		if(timeParts.length>2){
			 time=Integer.parseInt(timeParts[0])*60*60+Integer.parseInt(timeParts[1])*60+Integer.parseInt(timeParts[2]);
		}else{
			 time=Integer.parseInt(timeParts[0])*60+Integer.parseInt(timeParts[1]);
		}
		int total = 0;
		if(totalParts.length>2){
			total=Integer.parseInt(totalParts[0])*60*60+Integer.parseInt(totalParts[1])*60+Integer.parseInt(totalParts[2]);
		}else{
			total=Integer.parseInt(totalParts[0])*60+Integer.parseInt(totalParts[1]);
		}
		if("-".equals(mDirection)){
			// Percent is elapsed*100/total with integer division, e.g. "1:30" of "3:00" gives
			// 90*100/180 = 50. A rewind sends -50. A zero total (not yet known, or a live stream)
			// sends 0.
			mPopView.setProgress(total == 0 ? 0 : -time*100/total,text.toString(),totalTime.toString());
		}else{
			mPopView.setProgress(total == 0 ? 0 : time*100/total,text.toString(),totalTime.toString());
		}
	}
	
	public void setImageForward() {
		mDirection = "+";
	}
	public void setImageRewind() {
		mDirection = "-";
	}
	
	/**
	 * False before the first showPopWindow call, since no popup exists yet.
	 */
	public  boolean isShowing(){
		return mPopupWindow == null ? false : mPopupWindow.isShowing();
	}
	
	public void dismiss() {
		if(mPopupWindow!=null){
			mPopupWindow.dismiss();
		}
	}
	
	public void showPopWindow(View parent, int height) {
		// A new non-focusable popup is built on each call and replaces the stored reference.
		mPopupWindow = new PopupWindow(mPopView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		int popWidth = DisplayUtils.dip2px(context,100);
		int mWidth = DeviceUtil.getScreenWidth(context);
		// Centres a 100dp-wide box: a 1080px screen with popWidth 300 gives 540 - 150 = 390.
		int tempX = mWidth / 2 - popWidth / 2;
		// Integer steps: 300/6*2 = 100, so a height of 600 gives y = 200.
		int tempY = height/2- popWidth/6*2;
		this.mPopupWindow.showAtLocation(parent, 0, tempX, tempY);
	}     

}
