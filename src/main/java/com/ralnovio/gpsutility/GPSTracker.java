/*
 * Fills in its coordinates once, in the constructor, by registering for updates from each enabled
 * provider and reading that provider's last known fix. After that, onLocationChanged overwrites
 * them. If neither provider is enabled, canGetLocation stays false and both coordinates stay 0.0.
 * A true value does not prove a fix was stored, because with no last known fix the coordinates
 * stay 0.0 until the first update.
 */
package com.ralnovio.gpsutility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * The device's position from the GPS and network providers: the last known fix at once, kept up
 * to date by location updates.
 */
public class GPSTracker implements LocationListener {
	// At most one update a minute, and only after 10 m of movement.
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

	private final Context mContext;
	/**
	 * Becomes true as soon as any provider is enabled, even before a fix exists.
	 */
	private boolean canGetLocation = false;
	private double latitude;
	private double longitude;

	public GPSTracker(Context context) {
		this.mContext = context;
		getLocation();
	}

	private void getLocation() {
		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (isNetworkEnabled) {
			canGetLocation = true;
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
			// A null last fix leaves the earlier values in place, so a missing network fix never
			// clears anything.
			setLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
		}
		// GPS is the more precise, so its fix wins when it has one.
		if (isGPSEnabled) {
			canGetLocation = true;
			// This overload takes no Looper, so updates arrive on the thread that built the
			// tracker, which must have one.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
			setLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
		}
	}

	/**
	 * A null fix is ignored, so a provider with no fix never zeroes a stored position.
	 */
	private void setLocation(Location fix) {
		if (fix != null) {
			latitude = fix.getLatitude();
			longitude = fix.getLongitude();
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	// Asks the user to turn location on, offering the system's location settings.
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle("GPS settings");
		alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				mContext.startActivity(intent);
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}

	@Override
	public void onLocationChanged(Location fix) {
		// Every update from either provider overwrites the position. After construction, a later
		// network fix can therefore replace a GPS one.
		setLocation(fix);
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
