/*
 * Stand-in for the Google Maps Android API's Marker: what a MarkerOptions gave, and the info window
 * built for it by its map's adapter.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public class Marker {

	private final GoogleMap map;
	private final LatLng position;
	private final String title;
	private final BitmapDescriptor icon;
	private boolean infoWindowShown;
	private View infoWindowView;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		position = options.getPosition();
		title = options.getTitle();
		icon = options.getIcon();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The icon it was drawn with, for a run to see.
	 */
	public BitmapDescriptor getIcon() {
		return icon;
	}

	/**
	 * No marker is given a snippet.
	 */
	public String getSnippet() {
		return null;
	}

	/**
	 * Closes any open window on the map, then asks the map's adapter for this marker's window,
	 * falling back to its contents; without an adapter the default window opens, with no view.
	 */
	public void showInfoWindow() {
		for (Marker marker : map.getMarkers()) {
			marker.hideInfoWindow();
		}
		View view = null;
		GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		if (adapter != null) {
			view = adapter.getInfoWindow(this);
			if (view == null) {
				view = adapter.getInfoContents(this);
			}
		}
		infoWindowView = view;
		infoWindowShown = true;
	}

	/**
	 * Takes the marker off its map.
	 */
	public void remove() {
		hideInfoWindow();
		map.removeMarker(this);
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
		infoWindowView = null;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	/**
	 * The view the adapter gave for the open window, for a run to see.
	 */
	public View getInfoWindowView() {
		return infoWindowView;
	}
}
