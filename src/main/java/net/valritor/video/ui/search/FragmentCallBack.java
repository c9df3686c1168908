/*
 * Carries a tapped history or hot keyword text back to the host activity.
 */
package net.valritor.video.ui.search;

public interface FragmentCallBack {
    public void onHistoryItemText(String TextStr);
}
