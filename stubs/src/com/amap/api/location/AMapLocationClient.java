/* Stand-in for AMap's AMapLocationClient (com.amap.api:location), whose real SDK needs AMap's key
 * and servers (under Robolectric it never calls back). startLocation takes LocationManager's last
 * known fix (GPS, then network), looks its address up with Geocoder when needAddress, and hands one
 * AMapLocation to the listener on the main thread. The look-up runs on a worker thread, since
 * Geocoder may block. Error codes: 0 success, 12 no location permission, 13 no fix, 4 no address
 * (Geocoder missing, failed or found nothing). */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        final boolean needAddress = option.needAddress;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AMapLocation result = locate(needAddress);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLocationChanged(result);
                        }
                    }
                });
            }
        }, "AMapLocationClient").start();
    }

    private AMapLocation locate(boolean needAddress) {
        Location fix = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (fix == null) {
                    fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(12, "no location permission: " + e.getMessage(), 0, 0, "");
        } catch (IllegalArgumentException e) {
            // provider unknown on this device: no fix
        }
        if (fix == null) {
            return new AMapLocation(13, "no location fix available", 0, 0, "");
        }
        double lat = fix.getLatitude();
        double lon = fix.getLongitude();
        if (!needAddress) {
            return new AMapLocation(0, "success", lat, lon, "");
        }
        StringBuilder address = new StringBuilder();
        String failure = "no address found";
        try {
            if (Geocoder.isPresent()) {
                List<Address> found = new Geocoder(context).getFromLocation(lat, lon, 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                        if (address.length() > 0) {
                            address.append(' ');
                        }
                        address.append(a.getAddressLine(i));
                    }
                }
            } else {
                failure = "no geocoder on this device";
            }
        } catch (Exception e) {
            failure = "address look-up failed: " + e.getMessage();
        }
        if (address.length() == 0) {
            return new AMapLocation(4, failure, lat, lon, "");
        }
        return new AMapLocation(0, "success", lat, lon, address.toString());
    }
}
