/*
 * Callback contract through which location fixes are delivered, one Location per update.
 */
package com.ralnovio.gpsutility;

import android.location.Location;

public interface GPSCallback {
    public abstract void onGPSUpdate(Location location);   
}
