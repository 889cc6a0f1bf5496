package com.ralnovio.gpshandler;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.ralnovio.RalnoVio;
import com.ralnovio.ui.HomeActivity;
import com.ralnovio.webservices.LocationUpdate;

/**
 * Takes the device's location fixes, the last known one first, and hands each on: the position to
 * the application, the distance from the parked spot to HomeActivity.distance, the speed to the
 * static field that LocationUpdate prints, and the fix to the running LocationUpdate.
 */
public class LocationService extends Service implements LocationListener {
	// Ask for a fix every 2 s, whatever the movement.
	private static final long MIN_TIME = 2000;
	private static final float MIN_DISTANCE = 0;

	// Speed of the last fix, in m/s.
	public static double speed = 0.0;

	// The parking detection while it runs.
	public static LocationUpdate locationUpdate;

	private LocationManager locationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE,
					this, Looper.getMainLooper());
		}
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE,
					this, Looper.getMainLooper());
		}
		Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last == null) {
			last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (last != null) {
			onLocationChanged(last);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		speed = location.getSpeed();

		RalnoVio.getInstance().setLatitude(lat);
		RalnoVio.getInstance().setLongitude(lng);
		HomeActivity.distance = LocationUpdate.distFrom(LocationUpdate.parkedlat,
				LocationUpdate.parkedlang, lat, lng);
		if (locationUpdate != null) {
			locationUpdate.onLocationChanged(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
