/*
 * A fixed-size overlay panel that gives feedback while a gesture adjusts volume, brightness or
 * seek position. It shows an icon, and under it a horizontal bar filled to a 0–100 percentage.
 * When seeking, it also shows a "now/total" time label. setVolume, setBrightness and setProgress
 * store the percentage and the mode in shared fields, make the view visible and call invalidate.
 * onDraw then reads those fields, first through drawLogoBitmap and then through drawText.
 */
package com.letv.skin.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.letv.leskin.R;
import com.letv.skin.utils.DisplayUtils;

public class VideoControllerView extends View {
	private int viewWidth = 0;
	private int viewHeight = 0;
	private int progressWidth = 0;
	private int progressHeight = 0;
	private Bitmap bitmap,scaledBitmap;
	private static final String TAG = "VideoControllerView";
	private int progress = 0;
	private String progressTime ="";
	private String progressNowTime = "";
	private boolean isVolume = false;
	private boolean isBrightness = false;
	private boolean isProgress = false;
	/**
	 * Selects both the icon and whether the time label is drawn; it starts as volume until a
	 * setter changes it.
	 */
	private int type = TYPE_Volume;
	public static int TYPE_Volume = 1;
	public static int TYPE_Brightness = 2;
	public static int TYPE_Progress_Forward = 3;
	public static int TYPE_Progress_Back = 4;
	public VideoControllerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public VideoControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public VideoControllerView(Context context) {
		super(context);
		init(context);
	}
	/**
	 * Field initializers run after super() returns and before init, so getContext() is already
	 * usable here.
	 */
	int dip5 = DisplayUtils.dip2px(getContext(), 5);
	@TargetApi(16)
	private void init(Context context){
		viewWidth = DisplayUtils.dip2px(context, 100);
		// Integer division comes first: at 200px wide, 200/3 = 66, so the height is 132px rather
		// than 133.
		viewHeight = viewWidth/3*2;
		Drawable drawable = getResources().getDrawable(R.drawable.shape_dialog_bac);
		this.setBackground(drawable);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);
		setMeasuredDimension(widthMeasureSpec,heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawLogoBitmap(canvas,type);
		drawText(canvas);
	}
	
	/**
	 * Decodes the icon for the current mode on every draw, with volume as the fallback for any
	 * unknown type. It then scales the icon to a third of the width and half of the height.
	 */
	private void drawLogoBitmap(Canvas canvas,int type){
		if(type==TYPE_Brightness){
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.liangdu_normal);
		}else if(type==TYPE_Progress_Forward){
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.local_forword);
		}else if(type==TYPE_Progress_Back){
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.local_rewind);
		}else{
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.local_sound_two);
		}
        float scaleWidth = ((float)(viewWidth/3))/bitmap.getWidth();  
	    float scaleHeight = ((float)(viewHeight/2))/bitmap.getHeight();
	    Matrix matrix = new Matrix();  
	    matrix.postScale(scaleWidth, scaleHeight);  
	    scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);  
		canvas.drawColor(Color.parseColor("#00ffffff"));
		Log.i(TAG, "drawLogoBitmap: bitmap.Height="+bitmap.getHeight());
		// The icon is centred horizontally and sits in the space above the bar area. With dip5 =
		// 10, a 132px height and a 66px icon, y = ((132-66)-25)/2 = 20.
		int x = (viewWidth-scaledBitmap.getWidth())/2;
		int y = ((viewHeight-scaledBitmap.getHeight())-(dip5*2+dip5/2))/2;
		canvas.drawBitmap(scaledBitmap, x, y, null);
	}
	
	/**
	 * Both branches draw the same dark track and blue fill; only the seek modes add the centred
	 * time label above the track. The fill width is the inner track length scaled by progress/100.
	 */
	private void drawText(Canvas canvas){
		if(type==TYPE_Progress_Forward||type==TYPE_Progress_Back){
			int dip5 = DisplayUtils.dip2px(getContext(), 5);
			int sp10 = DisplayUtils.sp2px(getContext(), 10);
			TextPaint paint = new TextPaint();
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);
			paint.setTextSize(sp10);
			// The text baseline sits 2.5 dip5 above the bottom, just over the track, which starts
			// 2 dip5 up.
			float y = viewHeight-(dip5*2+dip5/2);
			float x = (viewWidth - paint.measureText(progressNowTime+"/"+progressTime))/2;
			canvas.drawText(progressNowTime+"/"+progressTime, x, y, paint);
			
			Paint paint1 = new Paint();
			paint1.setColor(Color.parseColor("#222222"));
			paint1.setAntiAlias(true);
			float left = dip5; 
			float top = viewHeight-dip5*2;
			float right = viewWidth - dip5;
			float bottom = viewHeight - dip5;
			canvas.drawRect(left, top, right, bottom, paint1);
			paint1.setColor(Color.parseColor("#00a0e9"));
			// A one-dip inset keeps the blue fill inside the dark track. With dip5 = 10 and width
			// 200, the inner length is 200-20-4 = 176, so progress 50 gives right = 88+2+10 = 100.
			int deWidth = dip5/5;
			float pLendth = viewWidth - dip5*2-deWidth*2;
			left = dip5+deWidth;
			top = top+deWidth;
			right = pLendth/100.0F*progress+deWidth + dip5;
			bottom = bottom -deWidth;
			canvas.drawRect(left, top, right, bottom, paint1);
		}else{
			Paint paint1 = new Paint();
			paint1.setColor(Color.parseColor("#222222"));
			paint1.setAntiAlias(true);
			int dip5 = DisplayUtils.dip2px(getContext(), 5);
			float left = dip5; 
			float top = viewHeight-dip5*2;
			float right = viewWidth - dip5;
			float bottom = viewHeight - dip5;
			canvas.drawRect(left, top, right, bottom, paint1);
			paint1.setColor(Color.parseColor("#00a0e9"));
			int deWidth = dip5/5;
			float pLendth = viewWidth - dip5*2-deWidth*2;
			left = dip5+deWidth;
			top = top+deWidth;
			right = pLendth/100.0F*progress+deWidth + dip5;
			bottom = bottom -deWidth;
			canvas.drawRect(left, top, right, bottom, paint1);
		}
	}
	
	public void setBrightness(int per){
		Log.i(TAG, "setBrightness: progress="+per);
		setVisibility(View.VISIBLE);
		// Only the upper end is clamped, so the fill never runs past the track's right edge.
		per = per>100?100:per;
		this.progress = per;
		type = TYPE_Brightness;
		invalidate();
	}
	
	public void setVolume(int per){
		Log.i(TAG, "setVolume: progress="+per);
		setVisibility(View.VISIBLE);
		per = per>100?100:per;
		this.progress = per;
		type = TYPE_Volume;
		invalidate();
	}
	public void setProgress(int per,String now,String time){
		Log.i(TAG, "setVolume: progress="+per);
		setVisibility(View.VISIBLE);
		// The magnitude becomes the fill percentage without clamping, and a value of zero picks
		// the backward icon.
		this.progress = Math.abs(per);
		// the sign of the raw value tells the seek direction
		type = per>0?TYPE_Progress_Forward:TYPE_Progress_Back;
		progressTime = time;
		progressNowTime = now;
		invalidate();
	}
	
}
