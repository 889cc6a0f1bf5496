/*
 * Stand-in for the Google Maps Android API's GoogleMap. Nothing is drawn: the map keeps the markers
 * and circles added to it, hands a marker tap to the listener set and builds info windows through
 * the adapter set, so a run can see them.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Circle> circles = new ArrayList<Circle>();
	private OnMarkerClickListener markerClickListener;
	private InfoWindowAdapter infoWindowAdapter;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	/**
	 * What Marker.remove() asks of its map.
	 */
	public void removeMarker(Marker marker) {
		markers.remove(marker);
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(this, options);
		circles.add(circle);
		return circle;
	}

	/**
	 * What Circle.remove() asks of its map.
	 */
	public void removeCircle(Circle circle) {
		circles.remove(circle);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/**
	 * null goes back to the default window, which has no view here.
	 */
	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/**
	 * The adapter a marker asks for its window.
	 */
	public InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}

	/**
	 * The markers drawn so far, oldest first, for a run to see.
	 */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/**
	 * The circles drawn so far, oldest first, for a run to see.
	 */
	public List<Circle> getCircles() {
		return new ArrayList<Circle>(circles);
	}

	/**
	 * A tap on the marker: the listener set gets it first; when it returns false or none is set,
	 * the marker's info window opens. Returns whether the listener consumed the tap.
	 */
	public boolean clickMarker(Marker marker) {
		if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
			return true;
		}
		marker.showInfoWindow();
		return false;
	}
}
