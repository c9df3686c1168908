/*
 * Stand-in for the LeCloud skin's base view (com.letv.skin.BaseView). The constructors build the view
 * through initView; setPlayer (called by V4PlaySkin or the enclosing controller) hands over the player
 * and the play context and then calls initPlayer.
 */
package com.letv.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.letv.controller.interfacev1.ISplayerController;

public abstract class BaseView extends RelativeLayout {

    protected ISplayerController player;
    protected UIPlayContext uiPlayContext;

    public BaseView(Context context) {
        super(context);
        initView(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setPlayer(ISplayerController player, UIPlayContext uiPlayContext) {
        this.player = player;
        this.uiPlayContext = uiPlayContext;
        initPlayer();
    }

    protected abstract void initView(Context context);

    protected abstract void initPlayer();

    protected abstract void reset();
}
