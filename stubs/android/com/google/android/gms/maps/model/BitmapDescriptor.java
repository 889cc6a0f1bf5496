/*
 * Stand-in for the Google Maps Android API's BitmapDescriptor (a marker icon; nothing is drawn).
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
