package com.ralnovio;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralnovio.gpshandler.LocationService;
import com.ralnovio.webservices.LocationUpdate;
import com.ralnovio.webservices.VolleySetup;

import java.io.File;

/**
 * The application: holds the current position and the camera picture's Uri, sets up the request
 * queue and the image loader, and starts and stops the location services.
 */
public class RalnoVio extends Application {
	private static RalnoVio instance;

	private double latitude;
	private double longitude;
	private Uri imageUri;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		VolleySetup.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static RalnoVio getInstance() {
		return instance;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public Uri getImageUri() {
		return imageUri;
	}

	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}

	// Deletes the cached files (downloaded pictures among them); the login and settings stay.
	public void clearApplicationData() {
		File[] files = getCacheDir().listFiles();
		for (int i = 0; i < files.length; i++) {
			deleteDir(files[i]);
		}
		ImageLoader.getInstance().clearDiskCache();
	}

	private static boolean deleteDir(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			for (int i = 0; i < children.length; i++) {
				deleteDir(children[i]);
			}
		}
		return file.delete();
	}

	// The fix taker and the parking detection that reads its fixes.
	public void startLocationService() {
		startService(new Intent(this, LocationService.class));
		startService(new Intent(this, LocationUpdate.class));
	}

	public void stopLocationService() {
		stopService(new Intent(this, LocationService.class));
		stopService(new Intent(this, LocationUpdate.class));
	}
}
