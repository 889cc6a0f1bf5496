/*
 * Stand-in for the Google Maps Android API's Circle: its center and radius in meters.
 */
package com.google.android.gms.maps.model;

public class Circle {

	private final LatLng center;
	private double radius;

	public Circle(CircleOptions options) {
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
}
