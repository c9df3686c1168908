package net.valritor.video.base;

/**
 * Public methods for this app.
 */
public interface PublicMethod {

    /**
     * initialize variables.
     */
    void init();

    /**
     * bind click listeners for each view.
     */
    void bindViews();
}
