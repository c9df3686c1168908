/*
 * Builds a landscape playback control bar whose screen-change button starts in its zoom-out state.
 * onSetLayoutId lists the child view names, onInitView binds the seek bar, time labels and seek
 * buttons from them, and initPlayer then hooks the seek bar's timer and the player's state notices
 * to the labels, so the views must be set up first. Pressing and holding rewind or fast-forward
 * pauses playback. On release it seeks by double the hold time, with a 2-second minimum, then
 * plays again. Both buttons share one set of timing fields.
 */
package com.letv.skin.v4;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lecloud.leutils.TimerUtils;
import com.letv.controller.interfacev1.IPanoVideoChangeMode;
import com.letv.controller.interfacev1.ISplayerController;
import com.letv.leskin.R;
import com.letv.skin.base.BaseChangeModeBtn;
import com.letv.skin.base.BasePlayerSeekBar;
import com.letv.skin.controller.BaseMediaController;
import com.letv.skin.model.Label;
import com.letv.universal.notice.UIObserver;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
* 横屏控制条
 *
 */
public class V4LargeMediaController2 extends BaseMediaController implements View.OnTouchListener {

    /**
     * The mode button is registered in childId under this name, and registerPanoVideoChange
     * searches childId for the same string.
     */
    public static final String PANO_CHANGE_MODE_NAME = "vnew_change_mode";
    private BasePlayerSeekBar seekbar;

    /**
     * Held so that onInitView can pass the labels to a seek bar created after setData ran.
     */
    private List<Label> data;
    private TextView positionTv;
    private TextView durationTv;
    
    public static boolean isShow = false;

	private ImageView btn_retreat_quickly;
	private ImageView btn_fast_forward;
    /**
     * Millisecond timestamp of the most recent press on either seek button, used at release to
     * measure how long it was held.
     */
    long currentTime = 0;
	long beginTime = 0;
	long intervalTime = 0;
	/**
	 * Target position in milliseconds, worked out on release and clamped only below zero.
	 */
	long currentPosition = 0;
    private ImageView btn_volume;

	public V4LargeMediaController2(Context context) {
		super(context);
	}
	
	public V4LargeMediaController2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public V4LargeMediaController2(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private MarkOnClick markOnClick;
	public V4LargeMediaController2(Context context, MarkOnClick markOnClick) {
		super(context);
		this.markOnClick = markOnClick;
	}

	public V4LargeMediaController2(Context context, MarkOnClick markOnClick,boolean isShow) {
		super(context);
		this.markOnClick = markOnClick;
	}
	
	/**
	 * Uses btn_volume, which stays null until onInitView has run.
	 */
	public void setViewStart() {
	    btn_volume.setVisibility(View.GONE);
	}
	
	/**
	 * Saves the labels and pushes them to the seek bar straight away if it has been created.
	 */
	public void setData(List<Label> data) {
		this.data = data;
		if (seekbar != null) {
			seekbar.setData(data);
		}
	}
	
    /**
     * Forwards the listener to the mode button when one is present and is a BaseChangeModeBtn;
     * otherwise returns without effect.
     */
    public void registerPanoVideoChange(IPanoVideoChangeMode changeModeListener){
	    View changeMode = findViewByResName(PANO_CHANGE_MODE_NAME);
	    if(changeMode != null && changeMode instanceof BaseChangeModeBtn){
	        ((BaseChangeModeBtn)changeMode).registerPanoVideoChange(changeModeListener);
	    }
	}
	
	/**
	 * Assumes childViews follows the order of childId, so a name's index picks its view; gives
	 * null when the name was never added.
	 */
	private View findViewByResName(String resName){
	    int idx = childId.indexOf(resName);
	    return idx != -1 ? childViews.get(idx) : null;
	}
	
	@Override
	protected void onSetLayoutId() {
		// onInitView depends on this order, taking childViews index 0 as the seek bar and index 2
		// as the screen-change button.
		layoutId = "letv_skin_v4_controller_large_layout";
		childId.add("vnew_seekbar");
		childId.add("vnew_play_btn");
		childId.add("vnew_chg_btn");
		childId.add("vnew_rate_btn");
		childId.add(PANO_CHANGE_MODE_NAME);
	}

	@Override
	protected void onInitView() {

	    seekbar = (BasePlayerSeekBar) childViews.get(0);
		// Hands over any labels saved by setData; there may be none yet.
		seekbar.setData(data);
        V4ChgScreenBtn chgscreenBtn = (V4ChgScreenBtn) childViews.get(2);
		 positionTv = (TextView) findViewById(R.id.vnew_text_position_ref);
         durationTv = (TextView) findViewById(R.id.vnew_text_duration_ref);
         btn_retreat_quickly = (ImageView) findViewById(R.id.btn_retreat_quickly);
         btn_fast_forward = (ImageView) findViewById(R.id.btn_fast_forward);
         btn_volume = (ImageView) findViewById(R.id.btn_volume);
		 // Shows the screen-change button in its zoom-out state.
		 chgscreenBtn.showZoomOutState();
         // One listener serves both seek buttons, and onTouch distinguishes them by their view
         // ids.
         btn_retreat_quickly.setOnTouchListener(this);
         btn_fast_forward.setOnTouchListener(this);
	}

	@Override
	protected void initPlayer() {
		// Needs seekbar from onInitView, because initTimer reaches the timer through it.
		initTimer(player);
		player.attachObserver(new UIObserver() {
			public void update(Observable observable, Object data) {
				int state = ((Bundle) data).getInt("state");
				switch (state) {
				// release / playback stopped
				case 1:
				case 201:
					V4LargeMediaController2.this.reset();
					break;
				default:
					break;
				}
			}

		});
	}

	private void initTimer(ISplayerController player) {
		seekbar.getPlayerTimer().getObserver().addObserver(new Observer() {

			public void update(Observable observable, Object data) {
				Bundle bundle = (Bundle) data;
				// current position tick from the player timer
				if (bundle.getInt("state") == 4901) {
					int currentPosition = bundle.getInt("key_position");
					int duration = bundle.getInt("key_duration");
					// Millisecond values become whole seconds through integer division, so 59999
					// shows as 59 seconds.
					positionTv.setText(TimerUtils.stringForTime(currentPosition / 1000));
                    durationTv.setText(TimerUtils.stringForTime(duration / 1000));
				}
			}
		}); 
	}

	@Override
	protected void reset() {
		// Only the position text goes back to zero; the duration text is left as it was.
		super.reset();
		positionTv.setText("00:00");
	}

	public BasePlayerSeekBar getSeekbar() {
		return seekbar;
	}

	public interface MarkOnClick {
		public void markClick(View v);
	}
	
	/**
	 * Always returns true, so the buttons never get their own touch handling; the gap between
	 * press and release sets how far playback jumps.
	 */
	@Override
    public boolean onTouch(View v, MotionEvent event) {
        
        int id = v.getId();
        if (id == R.id.btn_retreat_quickly) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentTime = System.currentTimeMillis();
                if(player.isPlaying()){
                    player.pause();
                }
                Log.i("V4SmallMediaController", "ACTION_DOWN>>"+currentTime);
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                beginTime = System.currentTimeMillis();
                intervalTime = beginTime - currentTime;
                Log.i("V4SmallMediaController", "ACTION_UP>>"+beginTime);
                Log.i("V4SmallMediaController", "ACTION_UP,intervalTime>>"+intervalTime);
                // Beyond 2 s of holding, the jump back is twice the hold; shorter presses jump 2
                // s. e.g. at 5000 ms with a 3500 ms hold, 5000 - 7000 = -2000 is clamped to 0.
                if(intervalTime >2*1000){
                    currentPosition = player.getPosition()-intervalTime*2;
                }else{
                    currentPosition = player.getPosition()-2*1000;
                }
                if (currentPosition < 0) {
                    player.seekTo(0);
                } else {
                    player.seekTo(currentPosition);
                }
                // Starts playback even when it was already paused before the press.
                if(!player.isPlaying()){                    
                    player.start();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i("V4SmallMediaController", "ACTION_MOVE>>"+System.currentTimeMillis());
                break;
            default:
                break;
            }
        } else if (id == R.id.btn_fast_forward) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The user-pause flag is raised only when this press is what paused playback.
                if(player.isPlaying()){
                    player.pause();
                    uiPlayContext.setClickPauseByUser(true);
                }
                currentTime = System.currentTimeMillis();
                Log.i("V4SmallMediaController", "ACTION_DOWN>>"+currentTime);
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                beginTime = System.currentTimeMillis();
                intervalTime = beginTime - currentTime;
                Log.i("V4SmallMediaController", "ACTION_UP>>"+beginTime);
                Log.i("V4SmallMediaController", "ACTION_UP,intervalTime>>"+intervalTime);
                // Forward uses the same rule: from 10000 ms, a 3000 ms hold lands on 16000 and a
                // short tap lands on 12000.
                if(intervalTime >2*1000){
                    currentPosition = player.getPosition()+intervalTime*2;
                }else{
                    currentPosition = player.getPosition()+2*1000;
                }
                if (currentPosition < 0) {
                    player.seekTo(0);
                } else {
                    player.seekTo(currentPosition);
                }
                // Drops the user-pause flag before starting again, so the context does not keep a
                // stale user pause.
                if(!player.isPlaying()){ 
                    uiPlayContext.setClickPauseByUser(false);
                    player.start();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i("V4SmallMediaController", "ACTION_MOVE>>"+System.currentTimeMillis());
                break;
            default:
                break;
            }
        }
        return true;
    }

}
