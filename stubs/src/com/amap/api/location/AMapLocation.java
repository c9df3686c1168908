// Stand-in for AMap's location result (com.amap.api.location.AMapLocation): an Android Location
// plus an error code (0 = a fix; otherwise no fix and no position).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final int errorCode;

    AMapLocation(Location fix) {
        super(fix);
        errorCode = 0;
    }

    AMapLocation(int errorCode) {
        super("");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
