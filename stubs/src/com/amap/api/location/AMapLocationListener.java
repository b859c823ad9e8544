/* Stand-in for AMap's AMapLocationListener (com.amap.api:location), whose real SDK needs AMap's
 * key and servers: receives each location result on the main thread. */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
