/*
 * Draws the strings given to setAlphabetArray in a column of equal slots and turns a finger's
 * position into a slot index kept in choose. A new slot is reported to the listener and shown in
 * the optional TextView, and the view is invalidated so onDraw paints that slot blue and bold.
 * Lifting or cancelling the finger clears choose and hides the TextView.
 */
package net.valritor.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引条：竖排显示字母，手指按到的字母交给监听器，并显示在 setTextView 给出的 TextView 里。
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * setAlphabetArray must not be given null, since both onDraw and dispatchTouchEvent read this
     * array's length.
     */
    private String[] alphabet = new String[0];
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private TextView mTextDialog;
    /** Index of the letter under the finger, -1 when not touched. */
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setAlphabetArray(String[] alphabet) {
        this.alphabet = alphabet;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (alphabet.length == 0) {
            return;
        }
        // On a 260 px bar with 26 letters each slot is 10 px tall, so letter 3 is centred at y =
        // 35; subtracting half of ascent plus descent moves the baseline so the glyph sits in the
        // middle of its slot.
        float singleHeight = (float) getHeight() / alphabet.length;
        for (int i = 0; i < alphabet.length; i++) {
            paint.setColor(i == choose ? Color.BLUE : Color.DKGRAY);
            paint.setFakeBoldText(i == choose);
            canvas.drawText(alphabet[i], getWidth() / 2f, singleHeight * i + singleHeight / 2f - (paint.ascent() + paint.descent()) / 2f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // This is the slot maths in reverse: y = 35 on that bar gives (int) 3.5 = 3. The cast
        // truncates toward zero, so a finger just above the top still maps to 0, while y at or
        // past the bottom yields length and is dropped below.
        int c = alphabet.length == 0 ? -1 : (int) (event.getY() / getHeight() * alphabet.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // Only a change of slot is reported, so moving within one letter does not call the
                // listener again; after a lift choose is -1, so the same letter is reported again
                // on the next touch.
                if (c != choose && c >= 0 && c < alphabet.length) {
                    choose = c;
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(alphabet[c]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(alphabet[c]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
