// Stand-in for AMap's location options (com.amap.api.location.AMapLocationClientOption): the mode
// and the update interval the client uses.
package com.amap.api.location;

public class AMapLocationClientOption {

    /** Hight_Accuracy: every enabled Android location provider. */
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
    long interval = 2000;

    public void setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }
}
