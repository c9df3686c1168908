/*
 * Stand-in for the LeCloud skin's shared play context, which V4PlaySkin hands to every skin view with
 * the player (BaseView.uiPlayContext).
 */
package com.letv.skin;

public class UIPlayContext {

    /** Set once the skin came back from a saved instance state. */
    private boolean saveInstanceState;
    /** Set while the user, not the app, has paused. */
    private boolean clickPauseByUser;

    public boolean isSaveInstanceState() {
        return saveInstanceState;
    }

    public void setSaveInstanceState(boolean saveInstanceState) {
        this.saveInstanceState = saveInstanceState;
    }

    public void setClickPauseByUser(boolean clickPauseByUser) {
        this.clickPauseByUser = clickPauseByUser;
    }
}
