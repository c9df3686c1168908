/*
 * A seek bar that draws a dot for each label and, during a touch, refuses to move the thumb onto a
 * dot; a tap that hits a dot asks the listener to show that label. onTouchEvent sets the
 * per-gesture flags (isTo, isShowlabel, isClick). The listener installed in init reads those flags
 * on each progress change, and onStopTrackingTouch clears them. Label positions use a fixed
 * 0..1000 scale whatever getMax is; onDraw turns them into x pixels and writes that pixel back
 * into each label so a popup can be placed.
 */
package net.valritor.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.letv.skin.model.Label;

import java.util.List;

/**
 * Description：带有标记点的SeekBar
 */
public class MarkSeekBar extends AppCompatSeekBar {
    private List<Label> listLabel;
    /**
     * Where the current touch went down; on ACTION_UP it is compared with the release point to
     * tell a tap from a drag.
     */
    float x = 0f;
    float y = 0f;
    private float upX;
    /**
     * 是否可以seek
     */
    private boolean isTo;
    /**
     * The last progress value that was accepted. When a change lands on a dot, the thumb is put
     * back here.
     */
    private int oldsign;
    /**
     * 是否可以显示label
     */
    private boolean isShowlabel;
    /**
     * Set when a touch hits a dot. Together with isClick it decides, on release, whether the popup
     * is requested.
     */
    private boolean isSeekTo;
    /**
     * True only when the finger moved less than 3 px in both directions between down and up.
     */
    private boolean isClick;
    private MyOnSeekBarChangeListener myOnSeekBarChangeListener;
    /**
     * The label whose dot was hit first during the current touch.
     */
    private Label label;
    private Context context;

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

    /**
     * Outside code must register here. Calling setOnSeekBarChangeListener would replace the
     * listener that init installs, and dot handling would stop.
     */
    public void setMyOnSeekBarChangeListener(MyOnSeekBarChangeListener myOnSeekBarChangeListener) {
        this.myOnSeekBarChangeListener = myOnSeekBarChangeListener;
    }

    public interface MyOnSeekBarChangeListener {
        // 在进度改变的时候回调，第一个参数是SeekBar自身，第二个参数是当前进度，第三个参数表明了是否是用户触发
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        //在手指开始触摸的时候回调，参数表示SeekBar自身
        void onStartTrackingTouch(SeekBar seekBar);

        //在手指停止触摸的时候回调，参数表示SeekBar自身
        void onStopTrackingTouch(SeekBar seekBar);

        //在popWindow布局
        void onShowPopupWindow(Label label);
    }

    /**
     * The list is held by reference, and onDraw writes each label's screen position back into it.
     */
    public void setListLabel(List<Label> listLabel) {
        this.listLabel = listLabel;
        //重绘spot
        invalidate();
    }

    private void init() {
        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A change of exactly one from the last accepted value turns off dot checking
                // until the next ACTION_DOWN, so single steps are let through.
                if (Math.abs(progress - oldsign) == 1)
                    isTo = false;
                if (listLabel != null && listLabel.size() > 0) {
                    for (int i = 0; i < listLabel.size(); i++) {
                        Label l = listLabel.get(i);
                        // Only during a touch: progress within 30 thousandths of the bar of a
                        // label's position (on the 0..1000 scale) counts as a hit on that mark.
                        if (isTo && Math.abs(progress * 1000L / getMax() - l.getPosition()) < 30L) {
                            // Only the first hit of a touch records its label. isShowlabel is set
                            // again only on the next ACTION_DOWN.
                            if (isShowlabel) {
                                label = l;
                                isSeekTo = true;
                                isShowlabel = false;
                            }
                            // The thumb goes back to the last accepted value, so it cannot rest on
                            // a dot. The outer listener is never told about the rejected value.
                            seekBar.setProgress(oldsign);
                            return;
                        }
                    }
                }
                seekBar.setProgress(progress);
                // Recorded so that a later hit on a dot has a value to go back to.
                oldsign = progress;
                if (myOnSeekBarChangeListener != null) {
                    myOnSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A new touch first puts the thumb back at the last accepted value.
                seekBar.setProgress(oldsign);
                if (myOnSeekBarChangeListener != null)
                    myOnSeekBarChangeListener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (myOnSeekBarChangeListener != null)
                    myOnSeekBarChangeListener.onStopTrackingTouch(seekBar);
                // The popup needs both a hit on a dot and a tap. Dragging across a dot records its
                // label but shows nothing.
                if (isSeekTo && isClick && myOnSeekBarChangeListener != null) {
                    myOnSeekBarChangeListener.onShowPopupWindow(label);
                }
                // All gesture flags are cleared, so the next touch starts fresh.
                isClick = false;
                isTo = false;
                isSeekTo = false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x = event.getX();
            y = event.getY();
            // Each new touch turns dot checking back on and allows one label to be recorded.
            isTo = true;
            isShowlabel = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = event.getX();
            float upY = event.getY();
            float x = Math.abs(upX - this.x);
            float y = Math.abs(upY - this.y);
            // A tap means less than 3 px of movement each way.
            if (x < 3 && y < 3) {
                isClick = true;
            }
        }
        // The event is still passed to the base seek bar, so dragging and the tracking callbacks
        // keep working.
        return super.onTouchEvent(event);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The base bar is drawn first so the dots sit on top of it.
        super.onDraw(canvas);
        if (listLabel != null && listLabel.size() > 0) {
            for (int i = 0; i < listLabel.size(); i++) {
                onDrawSeekMark(canvas, listLabel.get(i).getPosition(), i);
            }
        }

    }

    /**
     * Maps a 0..1000 position to x pixels and draws a dot of radius 8 at mid-height. For example,
     * width 500 and position 250 give mx = 125. That x is also stored in the label for popup
     * placement.
     */
    private void onDrawSeekMark(Canvas canvas, float progress, int index) {
        int height = getHeight();
        int width = getWidth();
        //计算位置
        float mx = width * progress / 1000.0f;
        Label lel = listLabel.get(index);
        lel.setScreenPos(mx);
        listLabel.set(index, lel);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5);
        // The green shadow has blur 10 and is offset 15 px right and 15 px down.
        paint.setShadowLayer(10, 15, 15, Color.GREEN); //阴影
        canvas.drawCircle(mx, height / 2, 8, paint);
    }
}
