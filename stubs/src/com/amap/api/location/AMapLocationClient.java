// Stand-in for the AMap location SDK (not served): one result per start, from the device's last known fix and the platform Geocoder; error 12 without location permission, 13 without a fix or an address.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Each startLocation takes the newest last-known fix on a background thread, geocodes it, and
 * posts one result to the listener on the main thread unless stopped first.
 */
public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }

    /**
     * The option is ignored in this stub, unlike AMap, which applies it; here each start answers
     * once.
     */
    public void setLocationOption(AMapLocationClientOption option) { }

    public void startLocation() {
        started = true;
        new Thread(() -> {
            AMapLocation result = locate();
            handler.post(() -> {
                if (started && listener != null) listener.onLocationChanged(result);
            });
        }).start();
    }

    public void stopLocation() { started = false; }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        AMapLocation result = new AMapLocation("lbs");
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location fix = null;
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (fix == null || last.getTime() > fix.getTime())) fix = last;
            }
            List<Address> found = fix == null || !Geocoder.isPresent() ? null
                    : new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found == null || found.isEmpty()) return fail(result, 13, "定位失败，没有可用的位置或地址");
            Address address = found.get(0);
            result.set(fix);
            result.province = address.getAdminArea();
            result.city = address.getLocality();
            result.district = address.getSubLocality();
            return result;
        } catch (SecurityException e) {
            return fail(result, 12, "缺少定位权限");
        } catch (Exception e) {
            return fail(result, 13, "定位失败，" + e.getMessage());
        }
    }

    private static AMapLocation fail(AMapLocation result, int code, String info) {
        result.errorCode = code;
        result.errorInfo = info;
        return result;
    }
}
