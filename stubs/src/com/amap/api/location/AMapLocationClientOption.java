/* Stand-in for AMap's AMapLocationClientOption (com.amap.api:location), whose real SDK needs
 * AMap's key and servers. The stand-in client always gives one result from the last known fix, so
 * only needAddress changes what it does; the other settings are accepted and ignored. */
package com.amap.api.location;

public class AMapLocationClientOption {

    boolean needAddress = true;

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setOnceLocation(boolean once) {
    }

    public void setOnceLocationLatest(boolean latest) {
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setHttpTimeOut(long timeOut) {
    }
}
