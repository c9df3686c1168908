/*
 * Stand-in for the LeCloud skin's controller bar (com.letv.skin.controller.BaseMediaController). The
 * subclass names a layout and its child ids in onSetLayoutId(); the layout is inflated into this view,
 * childViews gets the children in childId order (null for a name the layout lacks), then onInitView()
 * runs. setPlayer() hands the player to the skin views among the children before initPlayer().
 */
package com.letv.skin.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.lecloud.leutils.ReUtils;
import com.letv.controller.interfacev1.ISplayerController;
import com.letv.skin.BaseView;
import com.letv.skin.UIPlayContext;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMediaController extends BaseView {

    protected String layoutId;
    // Set in initView, which the BaseView constructor calls before this class's field initializers.
    protected List<String> childId;
    protected List<View> childViews;

    public BaseMediaController(Context context) {
        super(context);
    }

    public BaseMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseMediaController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected abstract void onSetLayoutId();

    protected abstract void onInitView();

    @Override
    protected void initView(Context context) {
        childId = new ArrayList<>();
        childViews = new ArrayList<>();
        onSetLayoutId();
        LayoutInflater.from(context).inflate(ReUtils.getLayoutId(context, layoutId), this);
        for (String name : childId) {
            childViews.add(findViewById(getResources().getIdentifier(name, "id", context.getPackageName())));
        }
        onInitView();
    }

    @Override
    public void setPlayer(ISplayerController player, UIPlayContext uiPlayContext) {
        for (View child : childViews) {
            if (child instanceof BaseView) {
                ((BaseView) child).setPlayer(player, uiPlayContext);
            }
        }
        super.setPlayer(player, uiPlayContext);
    }

    /**
     * The child views reset themselves on the same player states.
     */
    @Override
    protected void reset() {
    }
}
