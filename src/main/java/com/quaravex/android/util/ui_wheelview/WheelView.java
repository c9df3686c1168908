/*
 * Draws a picker wheel: onDraw paints the adapter's item texts stacked around currentItem and
 * shifted by dragOffset, while onTouchEvent turns finger movement into dragOffset and steps
 * currentItem through setCurrentItem, which notifies the listeners. dragOffset is the only drag
 * state and goes back to 0 on release, so the wheel settles on the row it landed on. Size comes
 * from itemHeight times visibleItems unless the parent fixes or limits it.
 */
package com.quaravex.android.util.ui_wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel: the items of a WheelAdapter drawn one per row, the current item in the middle
 * band. Dragging moves the current item row by row; changes reach the OnWheelChangedListeners.
 */
public class WheelView extends View {

	private static final int TEXT_COLOR = Color.GRAY;
	private static final int CURRENT_TEXT_COLOR = Color.BLACK;
	private static final int BAND_COLOR = Color.LTGRAY;

	private WheelAdapter adapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint bandPaint = new Paint();
	private int itemHeight;
	/** Pixels the rows are dragged by, within half a row of the current item. */
	private float dragOffset;
	private float lastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		textPaint.setTextSize(16 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		bandPaint.setColor(BAND_COLOR);
		bandPaint.setStrokeWidth(density);
		// Rows are 36 dp tall, e.g. 72 px at density 2; this value drives measuring, drawing and
		// drag steps.
		itemHeight = (int) (36 * density);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Only the drag shift is reset here; currentItem stays as it was.
		dragOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to the given item (kept within the adapter's range) and tells the listeners.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Clamped to 0..count-1, e.g. 9 with 5 items becomes 4; listeners fire only when the index
		// actually changes.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			int length = adapter == null ? 0 : adapter.getMaximumLength();
			// With no width limit, the width fits the longest item plus two characters' room at
			// the text size, e.g. 32 px × (4 + 2) = 192 px.
			width = (int) (textPaint.getTextSize() * (length + 2));
		}
		int height = itemHeight * visibleItems;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			// AT_MOST caps the natural height, e.g. 72 × 5 = 360 px under a 300 px limit becomes
			// 300.
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, bandPaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, bandPaint);
		if (adapter == null) {
			return;
		}
		// One row beyond half the visible count on each side, e.g. 3 for 5 rows, so rows sliding
		// in during a drag are already drawn.
		int half = visibleItems / 2 + 1;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Half of ascent plus descent centres the glyphs vertically on each row's middle.
		float baseline = -(fm.ascent + fm.descent) / 2f;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			textPaint.setColor(i == 0 ? CURRENT_TEXT_COLOR : TEXT_COLOR);
			canvas.drawText(text, getWidth() / 2f, centerY + i * itemHeight + dragOffset + baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			dragOffset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down by half a row brings the previous item to the middle, up the next one.
			while (dragOffset > itemHeight / 2f && currentItem > 0) {
				// Each step moves the offset back by a row, e.g. at itemHeight 72 a 40 px drag
				// becomes -32 with the previous item current.
				dragOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (dragOffset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
				dragOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			// At the first or last item the loops stop, so this clamp holds the overshoot to half
			// a row.
			dragOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, dragOffset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing drops the partial shift, so the current row snaps back to the middle band.
			dragOffset = 0;
			invalidate();
			break;
		}
		// Events are consumed in every case, including when disabled or empty.
		return true;
	}
}
