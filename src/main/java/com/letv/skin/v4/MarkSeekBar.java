/*
 * Draws a white dot for each label on a seek bar and lets labels hold back a touch drag. While a
 * touch is in progress, a progress change landing within 30 of a label is reset to the last
 * accepted value and that label is remembered. On release, a tap that passed such a label asks the
 * outer listener to show a popup for it. Other changes are forwarded to that listener.
 */
package com.letv.skin.v4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.letv.skin.model.Label;

import java.util.List;

/*
 * 词条定制化的进度条
 */
public class MarkSeekBar extends SeekBar {

	private Context context;

	private MyOnSeekBarChangeListener myOnSeekBarChangeListener;

	private List<Label> listLabe;// 词条
	/**
	 * Last accepted progress; changes near a label are reset to it.
	 */
	private int oldsign;
	private boolean isClick;
	private Label label;// 当前拖拽到的点
	float x = 0.0f;
	float y = 0.0f;
	float mx;
	private boolean isSeekTo;
	/**
	 * Set on touch down and cleared by a one-step change or on stop tracking; while set, labels
	 * hold back progress.
	 */
	private boolean isTo;
	/**
	 * Lets only the first label hit in a gesture be captured.
	 */
	private boolean isShowlabel;
	private int i;

	public MarkSeekBar(Context context) {

		super(context);
		this.context = context;
		init();
	}

	public MarkSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public MarkSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public void setMyOnSeekBarChangeListener(
			MyOnSeekBarChangeListener myOnSeekBarChangeListener) {
		this.myOnSeekBarChangeListener = myOnSeekBarChangeListener;
	}

	public void setListLabe(List<Label> listLabe) {
		this.listLabe = listLabe;
		// Redraw so the dots and their screen positions follow the new list.
		invalidate();
	}

	private void init() {

		this.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// A change of exactly one, e.g. oldsign 100 to progress 101, ends the label hold
				// for this gesture.
				if (Math.abs(progress - oldsign) == 1) {
					isTo = false;
				}
				if (listLabe != null && listLabe.size() > 0) {
					for (int i = 0; i < listLabe.size(); i++) {
						Label l = listLabe.get(i);
						if (isTo) {
							// Example: a label at 500 and progress 480 give a gap of 20, so
							// progress returns to oldsign and the outer listener is not told.
							if (Math.abs(progress - l.getPosition()) < 30) {
								if (isShowlabel) {
									label = l;
									isSeekTo = true;// 经过点就设置可以强行拖动
									isShowlabel = false;
								}
								i++;
								seekBar.setProgress(oldsign);
								return;
							}
						}
					}
				}
				seekBar.setProgress(progress);
				oldsign = progress;

				if (myOnSeekBarChangeListener != null)
					myOnSeekBarChangeListener.onProgressChanged(seekBar,
							progress, fromUser);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

				// Tracking starts from the last accepted progress rather than the touched spot.
				seekBar.setProgress(oldsign);
				if (myOnSeekBarChangeListener != null)
					myOnSeekBarChangeListener.onStartTrackingTouch(seekBar);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				if (myOnSeekBarChangeListener != null)
					myOnSeekBarChangeListener.onStopTrackingTouch(seekBar);
				// A popup needs both a label passed while holding and a tap under 3 px flagged by
				// onTouchEvent.
				if (isSeekTo && isClick && myOnSeekBarChangeListener != null) {
					myOnSeekBarChangeListener.onShowPopupWindow(label);
				}
				// Reset so the next gesture starts with no hold, tap or captured label.
				isClick = false;
				isTo = false;
				isSeekTo = false;
			}
		});
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {// 记录触点落下位置
			x = event.getX();
			y = event.getY();
			isTo = true;
			isShowlabel = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			mx = event.getX();
			float my = event.getY();

			float dx = Math.abs(mx - x);
			float dy = Math.abs(my - y);
			// A tap moves less than 3 px each way.
			if (dx < 3 && dy < 3) {
				isClick = true;
			}
		}
		// The flags are set before super handles the event, so the tracking callbacks it triggers
		// already see them.
		return super.onTouchEvent(event);
	}

	/**
	 * 绘制小圆点
	 * */
	@Override
	protected synchronized void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		if (listLabe != null && listLabe.size() > 0) {
			for (int i = 0; i < listLabe.size(); i++) {
				float position = listLabe.get(i).getPosition();
				onDrawSeekMark(canvas, position, i);
			}
		}
	}

	private void onDrawSeekMark(Canvas canvas, float position, int i) {
		int h = getHeight();
		// Positions use a 0 to 1000 scale of the width: width 500 and position 250 give x 125.
		float w = getWidth() * position / 1000;
		// 保存Label的进度条位置信息
		Label l = listLabe.get(i);
		l.setScreenPos(w);// 保存所处的位置,一直更新，填充更多的item
		listLabe.set(i, l);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(5);
		paint.setShadowLayer(10.0f, 15f, 15F, 0XFF00FF00);// 有多个点则会出现多个。
		// Radius 8 dot centred vertically on the bar.
		canvas.drawCircle(w, h / 2, 8, paint); 
	}

	/*
	 * 接口可以改正为监听点击，
	 */
	public interface MyOnSeekBarChangeListener {
		void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromTouch);

		void onStopTrackingTouch(SeekBar seekBar);

		void onStartTrackingTouch(SeekBar seekBar);

		/**
		 * Receives the label a tap-release passed over.
		 */
		void onShowPopupWindow(Label label);
	}
}
