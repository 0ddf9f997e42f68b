/*
 * Keeps a process-wide copy of the most recent location reported to it, and only logs status and
 * provider changes. The single instance is created through a holder class, so it is built when
 * getInstance is first called.
 */
package com.uc.webview.export.internal.cd;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.uc.webview.export.internal.utility.Logger;

public final class CDLocationListener implements LocationListener {
    //保存最后一次获取的定位信息
    private Location lastLocation = null;

    public static CDLocationListener getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private CDLocationListener() {
    }

    @Override
    public final void onLocationChanged(Location location) {
        Logger.log("CDLocationListener", "onLocationChanged location(" + location.getLongitude() + ", " + location.getLatitude() + ")");
        // The first fix is copied into a new Location, and later fixes overwrite that same object
        // with set, rather than keeping a reference to the caller's Location.
        if(lastLocation == null) {
            lastLocation = new Location(location);
        } else {
            lastLocation.set(location);
        }
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        Logger.log("CDLocationListener", "onStatusChanged provider : " + provider + ", status :" + status + ", extras : " + extras);
    }

    @Override
    public final void onProviderEnabled(String provider) {
        Logger.log("CDLocationListener", "onProviderEnabled provider : " + provider);
    }

    @Override
    public final void onProviderDisabled(String provider) {
        Logger.log("CDLocationListener", "onProviderDisabled provider : " + provider);
    }

    static final class InstanceHolder {
        public static CDLocationListener INSTANCE = new CDLocationListener();
    }

}
