/*
 * Stand-in for the Google Maps Android API's BitmapDescriptor (a marker icon; nothing is drawn): it
 * keeps the drawable it was made from.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * The drawable of the icon, for a run to see.
	 */
	public int getResourceId() {
		return resourceId;
	}
}
