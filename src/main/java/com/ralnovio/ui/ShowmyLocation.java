/*
 * Builds the map and drops one titled marker at the coordinates read from the starting intent.
 */
package com.ralnovio.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralnovio.R;

/**
 * Shows a location shared in a chat as a marker; the coordinates come as the strings "lat" and
 * "long".
 */
public class ShowmyLocation extends FragmentActivity {
	GoogleMap googleMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_my_location);

		googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

		// Both extras must be present and numeric strings. "12.5" parses to 12.5, while a missing
		// extra makes parseDouble throw and ends onCreate.
		LatLng latlng = new LatLng(Double.parseDouble(getIntent().getStringExtra("lat")),
				Double.parseDouble(getIntent().getStringExtra("long")));
		googleMap.addMarker(new MarkerOptions().position(latlng)
				.title(getString(R.string.show_location_screen_marker)));
	}
}
