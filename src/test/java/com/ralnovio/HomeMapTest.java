/*
 * Tests the home map, its side menu and LocationUpdate's parking states, using fake GPS positions
 * near a fixed point and the parking list of the test server. Offsets are degrees of latitude
 * north of LAT, LNG; at about 111 m per 0.001 degree, seed and moveTo place other users and the
 * device at known distances. Services that HomeActivity requested are started by hand from the
 * intents it recorded and destroyed after each test. Their timer tasks are cancelled or run
 * directly with tick, so each poll happens when the test chooses. Results are read from the map's
 * markers or from the status the server returns for a user's spot.
 */
package com.ralnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.ralnovio.gpshandler.LocationService;
import com.ralnovio.ui.FriendSectionHome;
import com.ralnovio.ui.HomeActivity;
import com.ralnovio.ui.MessangerActivity;
import com.ralnovio.ui.Settings;
import com.ralnovio.webservices.LocationUpdate;
import com.ralnovio.webservices.Redandgreenservice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class HomeMapTest extends RalnoVioTestBase {
	/**
	 * Base point for every seeded spot and every simulated GPS position.
	 */
	private static final double LAT = 55.7558, LNG = 37.6173;
	/**
	 * Every service built by start, kept so that each is destroyed after its test.
	 */
	private final List<ServiceController<?>> running = new ArrayList<ServiceController<?>>();
	private HomeActivity home;
	/**
	 * Count of positions sent so far; zero means GPS still has to be enabled and LocationService
	 * started, and the count also sets each position's timestamp.
	 */
	private long fixes;

	@After
	public void stopServices() {
		for (ServiceController<?> service : running) {
			service.destroy();
		}
	}

	@Test
	public void homeMapShowsSpotsNearbyAndRequestDot() throws Exception {
		String me = loginAs("map1", "Ann", "Lee");
		// At 0.0002, 0.0012 and 0.0022 degrees north the spots lie about 22 m, 133 m and 245 m
		// away. Red only parked, moved parked and then left, and the third said it is going to
		// leave; the three marker titles below follow from these actions.
		String red = seed("map2", 0.0002, "savelocation");
		String moved = seed("map3", 0.0012, "savelocation", "leaveparking");
		seed("map4", 0.0022, "savelocation", "goingtoleave");
		api("action=addToFriend&user_id=" + red + "&friend_id=" + me);
		// the device already knows where it is: the first poll finds the spots near it
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(0, 0));
		openHome();
		// Starts each service HomeActivity asked for, by the class name in its intent.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			start(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
		}
		waitForMarkers(3);
		Marker[] markers = HomeActivity.redandgreenmarker;
		// Markers come in seeded order, each written as title plus icon resource id: a parked car
		// is red, a freed or soon freed spot is green.
		assertEquals("SOMEONE PARKED" + R.drawable.red + " VACANT SPOT" + R.drawable.round_green
				+ " GOING TO LEAVE" + R.drawable.round_green, describe(HomeActivity.googleMap.getMarkers()));
		HomeActivity.googleMap.clickMarker(markers[1]);
		shadowOf(Looper.getMainLooper()).idle();
		// Marker 1 has a custom info window whose title repeats the marker's; marker 0's window
		// shows without a custom view.
		assertEquals("VACANT SPOT", ((TextView) markers[1].getInfoWindowView().findViewById(
				R.id.custom_home_map_search_window_info_tvTitle)).getText().toString());
		HomeActivity.googleMap.clickMarker(markers[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(markers[0].isInfoWindowShown());
		assertNull(markers[0].getInfoWindowView());
		// Red's friend request is what makes the home red dot appear.
		waitUntil(new Condition() {
			public boolean holds() {
				return home.findViewById(R.id.home_reddot).isShown();
			}
		});
		// the next poll: the parked car left, another owner parked far away; the old markers go
		api("action=leaveparking&user_id=" + red + "&lat=" + (LAT + 0.0002) + "&lang=" + LNG);
		api("action=savelocation&user_id=" + moved + "&lat=" + (LAT + 1) + "&lang=" + LNG);
		// Runs the poll at once instead of waiting for the timer.
		Redandgreenservice.mTimerTask.run();
		waitUntil(new Condition() {
			public boolean holds() {
				return describe(HomeActivity.googleMap.getMarkers()).equals(
						"VACANT SPOT" + R.drawable.round_green + " GOING TO LEAVE" + R.drawable.round_green);
			}
		});
	}

	@Test
	public void sideMenuRows() throws Exception {
		loginAs("menu1", "Ann", "Lee");
		openHome();
		// Messages, friends and settings each start their screen; feed and mark my car start none,
		// and mark my car sets the "dd" preference.
		assertEquals(MessangerActivity.class.getName(), tapMenu(R.string.sliding_menu_message));
		assertEquals(FriendSectionHome.class.getName(), tapMenu(R.string.sliding_menu_friends));
		assertEquals(Settings.class.getName(), tapMenu(R.string.sliding_menu_settings));
		assertNull(tapMenu(R.string.sliding_menu_feed));
		assertFalse(preferences().getBoolean("dd", false));
		assertNull(tapMenu(R.string.sliding_menu_mark_my_car));
		assertTrue(preferences().getBoolean("dd", false));
	}

	@Test
	public void markMyCarParksThenLeavingShowsVacantSpot() throws Exception {
		// Moving 0.0045 degrees, about 500 m, at 10 m/s from the parked spot marks it as left: the
		// server status goes from 1 to 2, and a fresh poll shows one green VACANT SPOT marker.
		String me = parkHere("car1");
		moveTo(0.0045, 10);
		tick();
		waitForSpot(me, "2");
		start(Redandgreenservice.class);
		waitForMarkers(1);
		assertEquals("VACANT SPOT" + R.drawable.round_green, describe(HomeActivity.googleMap.getMarkers()));
	}

	@Test
	public void carStillMovingWhenTheCountdownEndsIsNotParked() throws Exception {
		// the app's tasks run at once, so a save would be seen before the end of the test
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable task) {
				task.run();
			}
		});
		loginAs("car3", "Ann", "Lee");
		openHome();
		// The car is marked while the device moves at 10 m/s and the next position still moves, so
		// after 3 s of idling no parked toast may appear.
		moveTo(0, 10);
		start(LocationUpdate.class);
		// Cancelled so the timer body only runs when tick calls it.
		LocationUpdate.mTimerTask.cancel();
		tapMenu(R.string.sliding_menu_mark_my_car);
		tick();
		moveTo(0.0001, 10);
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertFalse(ShadowToast.showedToast("Successfully parked"));
	}

	@Test
	public void failedSaveAfterLeavingIsNotParked() throws Exception {
		parkHere("car4");
		moveTo(0.0045, 10);
		tick();
		// Waits for the "hello" flag in LocationUpdate's preferences before the server is stopped.
		waitUntil(new Condition() {
			public boolean holds() {
				return LocationUpdate.preferences.getBoolean("hello", false);
			}
		});
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable task) {
				task.run();
			}
		});
		// With the server down and tasks run inline, coming back to the spot at rest must not end
		// in a parked toast.
		server.stop();
		ShadowToast.reset();
		moveTo(0, 0);
		tick();
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertFalse(ShadowToast.showedToast("Successfully parked"));
	}

	@Test
	public void parkingThresholds() throws Exception {
		// 0.001 degree of latitude is 111.19 m within 0.01, the scale behind every offset in this
		// class.
		assertEquals(111.19, LocationUpdate.distFrom(LAT, LNG, LAT + 0.001, LNG), 0.01);
		String me = parkHere("car2");
		// 19.5 m off is not yet leaving; back to 18.9 m is going to leave; 500 m off has left
		moveTo(0.000175, 10);
		tick();
		moveTo(0.00017, 10);
		tick();
		// Status 3 stands for going to leave and 2 for having left, as the markers in the other
		// tests show.
		waitForSpot(me, "3");
		moveTo(0.0045, 10);
		tick();
		waitForSpot(me, "2");
	}

	/**
	 * Logs in, stands still at LAT, LNG, marks the car and waits for both the success toast and
	 * status 1 on the server; the 3 s idle lets the parking countdown finish.
	 */
	private String parkHere(String login) throws Exception {
		String me = loginAs(login, "Ann", "Lee");
		openHome();
		moveTo(0, 0);
		start(LocationUpdate.class);
		LocationUpdate.mTimerTask.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		tapMenu(R.string.sliding_menu_mark_my_car);
		tick();
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		waitUntil(new Condition() {
			public boolean holds() {
				return ShadowToast.showedToast("Successfully parked");
			}
		});
		waitForSpot(me, "1");
		return me;
	}

	private void openHome() {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Opens the side menu so tapMenu finds its rows laid out.
		home.findViewById(R.id.home_tvMenu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A spot of another user at LAT + north degrees, set by the given parking actions. */
	private String seed(String login, double north, String... actions) throws Exception {
		String id = newUser(login, "Bob", "Park");
		for (String action : actions) {
			// Every action sends the same position, so the last one sets the spot's status.
			api("action=" + action + "&user_id=" + id + "&lat=" + (LAT + north) + "&lang=" + LNG);
		}
		return id;
	}

	/** Starts the service HomeActivity asked for, as Android would. */
	private <T extends Service> T start(Class<T> type) {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if (intent.getComponent().getClassName().equals(type.getName())) {
				// Created, then given one start command with flags 0 and start id 1, as Android
				// delivers a started intent.
				ServiceController<T> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
				running.add(service);
				return service.get();
			}
		}
		// Fails the test when HomeActivity never asked for this service.
		throw new AssertionError(type.getName() + " was not started");
	}

	/** A GPS fix north of LAT, LNG at speed m/s. */
	private void moveTo(double north, float speed) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		if (fixes == 0) {
			// GPS is enabled and LocationService started before the first position arrives, so the
			// service is listening when it does.
			shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			start(LocationService.class);
		}
		// The n-th position carries n times 10 s of elapsed time: the first 10 s, the second 20 s.
		Location fix = fix(north, speed);
		// 10 s apart: fixes closer than the service's 2 s are dropped
		fix.setElapsedRealtimeNanos(++fixes * 10000000000L);
		shadowOf(manager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Location fix(double north, float speed) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LAT + north);
		fix.setLongitude(LNG);
		fix.setSpeed(speed);
		return fix;
	}

	/** One run of LocationUpdate's timer. */
	private void tick() {
		LocationUpdate.mTimerTask.run();
		// Idling the main looper lets the UI work posted by the timer body run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitForSpot(final String user, final String status) throws Exception {
		waitUntil(new Condition() {
			public boolean holds() throws Exception {
				JSONArray spots = api("action=listallparkingForAndroid&lat=" + LAT + "&lang=" + LNG)
						.getJSONArray("list_all_parking");
				for (int i = 0; i < spots.length(); i++) {
					JSONObject spot = spots.getJSONObject(i);
					// The first spot of this user decides; if the user has no spot yet the wait
					// goes on.
					if (spot.getString("user_id").equals(user)) {
						return spot.getString("status").equals(status);
					}
				}
				return false;
			}
		});
	}

	private void waitForMarkers(final int count) throws Exception {
		waitUntil(new Condition() {
			public boolean holds() {
				return HomeActivity.googleMap.getMarkers().size() == count;
			}
		});
	}

	private static String describe(List<Marker> markers) {
		StringBuilder text = new StringBuilder();
		for (Marker marker : markers) {
			// Entries are joined by single spaces in map order, for example "VACANT SPOT" followed
			// by the green icon's resource id.
			text.append(text.length() > 0 ? " " : "").append(marker.getTitle()).append(marker.getIcon().getResourceId());
		}
		return text.toString();
	}

	/** Taps the menu row with this label; returns the screen it opened, if any. */
	private String tapMenu(int label) {
		ListView list = (ListView) home.findViewById(android.R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.row_title)).getText().toString().equals(home.getString(label))) {
				// Position and id are both the row index, and the activity the tap started is read
				// right after.
				list.performItemClick(row, i, i);
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next == null ? null : next.getComponent().getClassName();
			}
		}
		throw new AssertionError("no menu row " + home.getString(label));
	}
}
