/*
 * Stand-in for the Google Maps Android API's Circle: its center and radius in meters.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Circle {

	private final GoogleMap map;
	private final LatLng center;
	private double radius;

	public Circle(GoogleMap map, CircleOptions options) {
		this.map = map;
		center = options.getCenter();
		radius = options.getRadius();
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	/**
	 * Takes the circle off its map.
	 */
	public void remove() {
		map.removeCircle(this);
	}
}
