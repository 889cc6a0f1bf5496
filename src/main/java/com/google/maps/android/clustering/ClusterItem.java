package com.google.maps.android.clustering;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

/**
 * A marker for clustering: where it is, its title and its icon.
 */
public interface ClusterItem {
	LatLng getPosition();

	String getTitle();

	Bitmap getIcon();
}
