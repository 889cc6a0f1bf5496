/*
 * Builds the map, the info-window adapter and an empty spot list, and keeps them in public static
 * fields that outlive the activity and are replaced each time onCreate runs. LocationService
 * writes distance from each fix. onCreate starts the application's location services and
 * Redandgreenservice. Every resume asks the server for pending friend requests and uses the answer
 * to show or hide the red dot.
 */
package com.ralnovio.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.ralnovio.RalnoVio;
import com.ralnovio.R;
import com.ralnovio.adapters.CustomInfoWindowAdapter;
import com.ralnovio.asynctaskhandler.GeneralAsynctask;
import com.ralnovio.model.ParkingModuleStart;
import com.ralnovio.util.SessionManager;
import com.ralnovio.util.Util;
import com.ralnovio.webservices.Redandgreenservice;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home map: the spots drawn by Redandgreenservice, the side menu and the friend-request dot.
 */
public class HomeActivity extends BaseForHomeScreenActivity {
	public static GoogleMap googleMap;
	public static ArrayList<ParkingModuleStart> parkingarraylist;
	public static boolean isShowSpot;
	public static Marker[] redandgreenmarker;
	public static CustomInfoWindowAdapter infoadapter;
	public static View reddot;
	/**
	 * Metres from the parked spot to the latest fix, as LocationService computes it.
	 */
	public static double distance;
	public static RalnoVio ralnoVioApplication;

	SharedPreferences preferences;
	String userid = "";
	TextView tvMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		SessionManager manager = new SessionManager(this);
		preferences = manager.getPreferences();
		// -1 is the value when no login has stored a user id, and the friend-request URL below
		// then carries user_id=-1.
		userid = "" + preferences.getString("userid", "-1");

		googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		infoadapter = new CustomInfoWindowAdapter(this, false, googleMap);
		isShowSpot = true;
		parkingarraylist = new ArrayList<ParkingModuleStart>();

		reddot = findViewById(R.id.home_reddot);
		tvMenu = (TextView) findViewById(R.id.home_tvMenu);
		tvMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleMenu();
			}
		});

		// The location services first, so the first poll of the spots knows the position.
		ralnoVioApplication = (RalnoVio) getApplication();
		ralnoVioApplication.startLocationService();
		startService(new Intent(this, Redandgreenservice.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The red dot shows while the server lists friend requests waiting for the user.
		new GeneralAsynctask(this, 0) {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				int requests = 0;
				try {
					// An empty or non-JSON body, or one with no Friends array, throws here and
					// leaves requests at 0, which hides the dot. A Friends array of two entries
					// gives 2 and shows it.
					requests = new JSONObject(result).getJSONArray("Friends").length();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				reddot.setVisibility(requests > 0 ? View.VISIBLE : View.GONE);
			}
		}.execute(Util.API_PREFIX + "&action=friendRequest" + "&user_id=" + userid);
	}
}
