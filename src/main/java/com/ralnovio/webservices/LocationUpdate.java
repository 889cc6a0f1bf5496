/*
 * Runs a started background service that, every 4.5 seconds while the "dd" preference is true,
 * copies the app's current position into shared preferences and estimates speed to decide whether
 * the user has parked, is about to leave, or has left a spot. Slow movement (under 15 km/h,
 * confirmed after a 3-second countdown) sends a save-location request. Faster movement with
 * distance rising to 20 or more sends a leave request, and distance falling into the 3 to 20 range
 * sends a going-to-leave request. Each request runs as an AsyncTask whose onPostExecute updates
 * shared fields (prev_time, the parked coordinates, the "hello" preference). Redandgreen redraws
 * nearby spots on HomeActivity's map and then chains getdist, which recomputes distance and speed
 * and reruns the leave checks.
 */
package com.ralnovio.webservices;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralnovio.RalnoVio;
import com.ralnovio.R;
import com.ralnovio.gpshandler.LocationService;
import com.ralnovio.gpsutility.GPSCallback;
import com.ralnovio.model.ParkingModuleStart;
import com.ralnovio.networkconnection.ConnectionDetector;
import com.ralnovio.ui.HomeActivity;
import com.ralnovio.util.SessionManager;
import com.ralnovio.util.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationUpdate extends Service implements GPSCallback, LocationListener {
	/**
	 * Distance from the previous leave check. A rise or fall against it picks a leave or
	 * going-to-leave request. It starts at 0, so the first positive distance counts as rising.
	 */
	double lastDist;
	ConnectionDetector networkInfo;
	private RalnoVio ralnoVioApplication;
	/**
	 * Set in onCreate and read by the timer tick and every task: "userid", the gate "dd", the
	 * left-spot flag "hello", and the shared lat/long strings.
	 */
	public static SharedPreferences preferences;
	SessionManager sessionManager;
	boolean status = false;
	double newlatitude = 0.0;
	double newlongitude = 0.0;
	String userid = "";
	/**
	 * Overwritten by whichever task's doInBackground ran last, so it holds only the most recent
	 * reply body.
	 */
	String responsestring = "";
	String Ack = "";
	public static boolean savedstatus = true;

	/**
	 * The parked point, set only when Savedstate gets Ack "1". Both leave requests and getdist use
	 * it, and it stays 0.0 until the first confirmed park.
	 */
	public static double parkedlat = 0.0;
	public static double parkedlang = 0.0;
	/**
	 * Pulsing circles and their animators from the last Redandgreen refresh, kept so the next
	 * refresh can cancel and remove them before drawing new ones.
	 */
	static ArrayList<ValueAnimator> spotanimators = new ArrayList<ValueAnimator>();
	static ArrayList<Circle> spotcircles = new ArrayList<Circle>();

	public static Timer t = new Timer();
	public static TimerTask mTimerTask;
	int count1 = 0;

	boolean leftSpot = false;

	/**
	 * Compared against 4.166667 as metres per second. Three writers set it: the tick (distance
	 * over elapsed seconds), onLocationChanged (GPS speed), and getdist (route metres over
	 * seconds), and whichever writes last wins.
	 */
	double speed = 0.0;

	double dist = 0.0;
	double time = 0.0;
	/**
	 * True until the first confirmed park. While true, the tick only tries Savedstate and skips
	 * the leave checks.
	 */
	boolean firsttime = true;

	/**
	 * Seconds since the epoch. Each task's onPostExecute copies cur_time into prev_time, so the
	 * next tick measures speed since the tick that launched the last request.
	 */
	long cur_time = 0;
	long prev_time = 0;
	public static Handler h;
	public static Runnable r;

	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("hello");
		return null;

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The timer tick reads both of these, so they must be set before its posted work runs.
		// START_STICKY asks the system to recreate the service after it is killed.
		ralnoVioApplication = (RalnoVio)getApplicationContext(); 
		networkInfo=new ConnectionDetector(getApplicationContext());
		return Service.START_STICKY;
	}

	@Override
	public void onCreate() {
		// Lets LocationService reach this instance. onDestroy clears it again.
		LocationService.locationUpdate = this;
		// The local SessionManager only supplies the preferences. The sessionManager field is left
		// unassigned.
		SessionManager sessionManager = new SessionManager(getApplicationContext());
		preferences = sessionManager.getPreferences();

		// TimerTask.run executes on the Timer's own thread, so it only posts the real work to
		// handler. That field is initialised when the service is constructed, before onCreate, so
		// its posts run on the main thread.
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						userid = "" + preferences.getString("userid", "-1");
						// When "dd" is false the tick does nothing at all.
						boolean status = preferences.getBoolean("dd", false);
						System.out.println("stattttttttttttus" + status);
						if (status) {
							// The checks below read this local leftSpot, not the field. Leftsection
							// stores true after a confirmed leave, and Savedstate stores false
							// after a confirmed park.
							boolean leftSpot = preferences.getBoolean("hello", false);

							try {

								SharedPreferences.Editor edit = preferences.edit();

								// The position is stored as strings and read back just below, so
								// the parsed doubles come from this write. If the write fails,
								// older stored values or the "-1" default are used.
								edit.putString(getString(R.string.shared_lat),
										String.valueOf(ralnoVioApplication
												.getLatitude()));
								edit.putString(getString(R.string.shared_long),
										String.valueOf(ralnoVioApplication
												.getLongitude()));
								edit.commit();
							} catch (Exception e) {
								e.printStackTrace();
							}

							// The "-1" default parses to -1.0, which fails the > 0 checks, so no
							// save request is sent without a stored position.
							newlatitude = Double
									.valueOf(preferences.getString(
											getString(R.string.shared_lat),
											"-1"));
							newlongitude = Double.valueOf(preferences
									.getString(getString(R.string.shared_long),
											"-1"));

							System.out.println("newlatttttttttttttt"
									+ newlatitude);
							System.out.println("newlatttttttttttttt"
									+ newlongitude);

							// Example: a distance of 40 over 10 seconds since prev_time gives 4.0,
							// below 4.166667, so the slow branch starts a countdown. With
							// prev_time still 0, the divisor is the whole epoch in seconds and the
							// result is close to 0.
							cur_time = System.currentTimeMillis() / 1000;
							speed = HomeActivity.distance
									/ (cur_time - prev_time);

							Handler handler = new Handler(Looper.getMainLooper());
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(),
											"speed location update" + speed,
											Toast.LENGTH_LONG).show();
									Toast.makeText(getApplicationContext(),
											"d location update" + speed,
											Toast.LENGTH_LONG).show();
								}
							});

							// 4.166667 m/s is 15 km/h
							if (speed < 4.166667) {
								System.out.println("inner");
								// A 3-second countdown ticking every 100 ms. onFinish rechecks
								// speed, which onLocationChanged or getdist may have changed
								// meanwhile, so a park is saved only if the user is still slow.
								// Each slow tick starts a new one and replaces the static
								// reference.
								count = new CountDownTimer(3000, 100) {
									public void onTick(long millisUntilFinished) {

										System.out
												.println(LocationService.speed);

									}

									public void onFinish() {
										System.out.println("finished");
										newlatitude = Double
												.valueOf(preferences
														.getString(
																getString(R.string.shared_lat),
																"-1"));
										newlongitude = Double
												.valueOf(preferences
														.getString(
																getString(R.string.shared_long),
																"-1"));

										System.out
												.println(LocationService.speed);

										// This uses <= while the outer check uses <, so a speed of
										// exactly 4.166667 passes here.
										if (speed <= 4.166667) {

											System.out.println("firstinner");

											
											Boolean isInternetPresent = networkInfo
													.isConnectingToInternet();
											if (isInternetPresent) {
												// Before the first park, any positive position is
												// saved. After it, a save happens only once the
												// "hello" flag, read into the local leftSpot, says
												// the spot was left.
												if (firsttime == true) {
													System.out
															.println("innnnneerrrr>");
													if (newlatitude > 0
															&& newlongitude > 0) {
														Savedstate loc = new Savedstate();
														loc.execute();
													}

												} else if (leftSpot == true) {
													if (newlatitude > 0
															&& newlongitude > 0
															&& isInternetPresent) {
														Savedstate loc = new Savedstate();
														loc.execute();

													}
												}
											}

										} else {

											// Speed rose during the countdown, so nothing is saved
											// on this pass.
											count.cancel();

										}

									}

								}.start();

							} else {
								System.out.println("netwothree" + firsttime);

								// The fast branch acts only while not marked as left and only
								// after the first confirmed park.
								if (leftSpot == false) {

									if (firsttime == false) {

										dist = HomeActivity.distance;
										newlatitude = Double.valueOf(preferences
												.getString(
														getString(R.string.shared_lat),
														"-1"));
										newlongitude = Double
												.valueOf(preferences
														.getString(
																getString(R.string.shared_long),
																"-1"));
										Boolean isInternetPresent = networkInfo
												.isConnectingToInternet();
										if (firsttime == false) {
											// Example: lastDist 15, dist 25, speed 6 is rising, at
											// least 20 and fast, so Leftsection runs. lastDist 15,
											// dist 10 is falling inside (3, 20], so Goingtoleave
											// runs. dist 2 sends nothing, yet lastDist still
											// becomes 2.
											if (dist > lastDist) {
												if (dist >= 20
														&& speed > 4.166667) {
													if (isInternetPresent) {
														Leftsection left = new Leftsection();
														left.execute();
													}
												}
											} else if (dist < lastDist
													&& dist > 3 && dist <= 20) {
												if (isInternetPresent) {
													Goingtoleave leave = new Goingtoleave();
													leave.execute();
												}
											}
											lastDist = dist;
										}

									}

								}

							}

						}

					}

				}
				);
				}
		};

		try {
			// The first run is immediate, then one every 4500 ms. Errors from scheduling, such as
			// IllegalStateException from a cancelled Timer, are only printed.
			t.schedule(mTimerTask, 0, 4500);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		leftSpot = true;
		LocationService.locationUpdate = null;
		try {
			// Cancelling the task stops further ticks. Countdowns and AsyncTasks already started
			// keep running.
			mTimerTask.cancel();

		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("oooooondestroy");

	}

	/**
	 * Haversine distance in metres on a sphere of radius 6371000. Example: a 0.001 degree change
	 * in latitude gives a ≈ 7.6e-11 and c ≈ 1.745e-5, about 111 m. The result passes through
	 * float, so it keeps about seven significant digits.
	 */
	public static double distFrom(double lat1, double lng1, double lat2,
			double lng2) {
		double earthRadius = 6371000;
		// meters
		double dLat = Math.toRadians(lat2 - lat1);
		System.out.println(dLat);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		float dist = (float) (earthRadius * c);

		return dist;
	}

	/**
	 * Compares the package of the top task's top activity with myPackage. The get(0) call assumes
	 * getRunningTasks returned at least one task.
	 */
	public boolean isForeground(String myPackage) {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);

		ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
		return componentInfo.getPackageName().equals(myPackage);
	}

	@Override
	public void onGPSUpdate(Location location) {

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the service, which
	 * is the main thread.
	 */
	final Handler handler = new Handler();

	@Override
	public void onLocationChanged(Location location) {
		// Location.getSpeed is in metres per second, matching the threshold. The next tick or
		// getdist may overwrite it.
		speed = location.getSpeed();
		System.out.println(speed);
		handler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), "" + speed,
						Toast.LENGTH_LONG).show();

			}

		});

		System.out.println("speeeeeedddd" + speed);

	}

	/**
	 * Straight-line metres from Location.distanceTo. Above 1000 the value is shown in kilometres,
	 * so 1500 becomes "1.5 KM", while exactly 1000 stays "1000.0 M".
	 */
	private String getDistance(LatLng my_latlong, LatLng frnd_latlong) {
		String dist;
		Location l1 = new Location("One");
		l1.setLatitude(my_latlong.latitude);
		l1.setLongitude(my_latlong.longitude);

		Location l2 = new Location("Two");
		l2.setLatitude(frnd_latlong.latitude);
		l2.setLongitude(frnd_latlong.longitude);
		float distance = l1.distanceTo(l2);

		String s = String.valueOf(distance);
		dist = s + " M";
		if (distance > 1000.0f) {
			distance = distance / 1000.0f;
			String s1 = String.valueOf(distance);
			dist = s1 + " KM";
		}
		return dist;
	}

	/**
	 * Sends the current newlatitude and newlongitude, read from the fields when the background
	 * thread runs, so a later tick can change them first.
	 */
	public class Savedstate extends AsyncTask<Void, Void, Void> {
		// This task's own reply, so a failed request never reads an earlier task's "1".
		String Ack = "";

		@Override
		protected Void doInBackground(Void... params) {

			try {
				StringBuilder builder = new StringBuilder();
				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(Util.API_PREFIX
						+ "&action=savelocation&user_id=" + userid + "&lat="
						+ newlatitude + "&lang=" + newlongitude);
				System.out.println(Util.API_PREFIX
						+ "&action=savelocation&user_id=" + userid + "&lat="
						+ newlatitude + "&lang=" + newlongitude);
				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == 200) {

					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(content));
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					Log.v("Getter", "Your data: " + builder.toString());
				} else {
					Log.e("Getter", "Failed to download file");
				}
				// On a non-200 reply the builder is empty and parsing throws, so Ack stays empty.
				responsestring = builder.toString();
				JSONObject jobj = new JSONObject(responsestring);
				Ack = jobj.getString("Ack");
				System.out.println("responsestring" + responsestring);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// prev_time advances whatever the reply was.
			prev_time = cur_time;
			if (Ack.equals("1")) {

				parkedlat = newlatitude;
				parkedlang = newlongitude;

				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"Successfully parked", Toast.LENGTH_LONG)
								.show();
					}
				});
				// Clearing "hello" marks the user as parked, so later slow ticks do not save again
				// until Leftsection sets it back to true.
				preferences.edit().putBoolean("hello", false).commit();

				System.out.println("Ack" + Ack);
				// Switches the timer from save-only mode to leave detection.
				firsttime = false;
				// Stops the countdown that led here. If its onFinish has already run, this has no
				// effect.
				count.cancel();

				System.out.println(savedstatus);

			}

		}
	}

	// going to leave
	public class Goingtoleave extends AsyncTask<Void, Void, Void> {
		// This task's own reply, so a failed request never reads an earlier task's "1".
		String Ack = "";

		@Override
		protected Void doInBackground(Void... params) {

			try {
				StringBuilder builder = new StringBuilder();
				HttpClient client = new DefaultHttpClient();
				// Reports the stored parked point, not the current position.
				HttpGet httpGet = new HttpGet(Util.API_PREFIX
						+ "&action=goingtoleave&user_id=" + userid + "&lat="
						+ parkedlat + "&lang=" + parkedlang);

				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == 200) {

					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(content));
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					Log.v("Getter", "Your data: " + builder.toString());
				} else {
					Log.e("Getter", "Failed to download file");
				}
				responsestring = builder.toString();
				JSONObject jobj = new JSONObject(responsestring);
				Ack = jobj.getString("Ack");
				System.out.println("responsestring" + responsestring);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			prev_time = cur_time;
			// A successful reply only shows a toast. No other state changes apart from prev_time.
			if (Ack.equals("1")) {
				Toast.makeText(getApplicationContext(), "Going to leacve",
						Toast.LENGTH_LONG).show();

			}

		}
	}

	// left the parking spot
	public class Leftsection extends AsyncTask<Void, Void, Void> {
		// This task's own reply, so a failed request never reads an earlier task's "1".
		String Ack = "";

		@Override
		protected Void doInBackground(Void... params) {

			try {
				StringBuilder builder = new StringBuilder();
				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(Util.API_PREFIX
						+ "&action=leaveparking&user_id=" + userid + "&lat="
						+ parkedlat + "&lang=" + parkedlang);

				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == 200) {

					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(content));
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					Log.v("Getter", "Your data: " + builder.toString());
				} else {
					Log.e("Getter", "Failed to download file");
				}
				responsestring = builder.toString();
				JSONObject jobj = new JSONObject(responsestring);
				Ack = jobj.getString("Ack");
				System.out.println("responsestring" + responsestring);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			prev_time = cur_time;
			if (Ack.equals("1")) {
				// Setting "hello" lets the next confirmed slow stop save a new spot.
				preferences.edit().putBoolean("hello", true).commit();
			}

		}
	}

	/**
	 * Fetches the parking spots listed around the app's current position, replaces
	 * HomeActivity.parkingarraylist, redraws the map markers when isShowSpot is set, and then
	 * starts getdist.
	 */
	public class Redandgreen extends AsyncTask<Void, Void, Void> {
		// Filled off the main thread, handed to HomeActivity.parkingarraylist on it.
		ArrayList<ParkingModuleStart> spots = new ArrayList<ParkingModuleStart>();

		@Override
		protected Void doInBackground(Void... params) {

			try {
				StringBuilder builder = new StringBuilder();
				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(Util.API_PREFIX
						+ "&action=listallparkingForAndroid&lat="
						+ ralnoVioApplication.getLatitude() + "&lang="
						+ ralnoVioApplication.getLongitude());
				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(content));
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					Log.v("Getter", "Your data: " + builder.toString());
				} else {
					Log.e("Getter", "Failed to download file");
				}
				responsestring = builder.toString();
				System.out.println("response" + responsestring);
				try {
					JSONObject jobj = new JSONObject(responsestring);
					JSONArray jarray = jobj.getJSONArray("list_all_parking");
					// Each entry needs all six keys. A missing key throws and ends parsing,
					// leaving spots with only the entries read so far.
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject jspot = jarray.getJSONObject(i);
						spots.add(new ParkingModuleStart(jspot
										.getString("id"), jspot
										.getString("lat"), jspot
										.getString("lang"), jspot
										.getString("status"), jspot
										.getString("user_id"), jspot
										.getString("status_val")));

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			prev_time = cur_time;
			// The list is replaced even when spots are hidden. A failed fetch leaves spots empty,
			// so the list is cleared.
			HomeActivity.parkingarraylist.clear();
			HomeActivity.parkingarraylist.addAll(spots);
			try {
				if (HomeActivity.isShowSpot) {
					final MarkerOptions markeroptions[] = new MarkerOptions[HomeActivity.parkingarraylist
							.size()];

					System.out.println("adding");
					// Removes any pending post of r from h before the map is redrawn. An exception
					// here is caught below and skips the redraw.
					h.removeCallbacks(r);
					// The last refresh's markers, circles and their animators come off first.
					if (HomeActivity.redandgreenmarker != null) {
						for (Marker old : HomeActivity.redandgreenmarker) {
							if (old != null)
								old.remove();
						}
					}
					for (ValueAnimator old : spotanimators)
						old.cancel();
					for (Circle old : spotcircles)
						old.remove();
					spotanimators.clear();
					spotcircles.clear();
					// The new marker array has the same size as the list, so index i of each
					// refers to the same spot.
					HomeActivity.redandgreenmarker = new Marker[HomeActivity.parkingarraylist
							.size()];

					for (int i = 0; i < HomeActivity.parkingarraylist.size(); i++) {
						markeroptions[i] = new MarkerOptions();
						// Status "1" gives a red marker, "2" a green marker with a pulsing circle,
						// and anything else a green "GOING TO LEAVE" marker. trim lets padded
						// values such as " 1 " match.
						if (HomeActivity.parkingarraylist.get(i).status.trim()
								.equals("1")) {
							markeroptions[i]
									.position(new LatLng(Double
											.parseDouble(HomeActivity.parkingarraylist
													.get(i).lat), Double
											.parseDouble(HomeActivity.parkingarraylist
													.get(i).lang)));
							markeroptions[i].title("SOMEONE PARKED");
							markeroptions[i].icon(BitmapDescriptorFactory
									.fromResource(R.drawable.red));
						} else if (HomeActivity.parkingarraylist.get(i).status
								.trim().equals("2")) {
							markeroptions[i]
									.position(new LatLng(Double
											.parseDouble(HomeActivity.parkingarraylist
													.get(i).lat), Double
											.parseDouble(HomeActivity.parkingarraylist
													.get(i).lang)));
							markeroptions[i].title("VACANT SPOT");
							markeroptions[i].icon(BitmapDescriptorFactory
									.fromResource(R.drawable.round_green));
							// A 400 m circle with a transparent outline, which the animator below
							// grows from nothing on each cycle.
							final Circle circle = HomeActivity.googleMap
									.addCircle(new CircleOptions()
											.center(
													new LatLng(
															Double.parseDouble(HomeActivity.parkingarraylist
																	.get(i).lat),
															Double.parseDouble(HomeActivity.parkingarraylist
																	.get(i).lang)))
											.radius(400).strokeColor(Color.TRANSPARENT)
											.fillColor(Color.parseColor("#A9F5BC")));
							final ValueAnimator vAnimator = new ValueAnimator();
							// Repeats every 5 s until the next refresh cancels it.
							vAnimator.setRepeatCount(ValueAnimator.INFINITE);
							vAnimator.setRepeatMode(ValueAnimator.RESTART);
							vAnimator.setIntValues(0, 100);
							vAnimator.setDuration(5000);
							vAnimator.setEvaluator(new IntEvaluator());
							vAnimator
									.setInterpolator(new AccelerateDecelerateInterpolator());
							vAnimator
									.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
										@Override
										public void onAnimationUpdate(
												ValueAnimator valueAnimator) {
											float animatedFraction = valueAnimator
													.getAnimatedFraction();
											Log.e("", ""
													+ animatedFraction);
											// The animated fraction drives the radius rather than
											// the int value. With the ease-in-out curve, the
											// fraction at 2.5 s is 0.5, giving a 200 m radius.
											circle.setRadius(animatedFraction * 400);
										}
									});
							vAnimator.start();
							spotanimators.add(vAnimator);
							spotcircles.add(circle);

						} else {
							markeroptions[i]
									.position(new LatLng(Double
											.parseDouble(HomeActivity.parkingarraylist
													.get(i).lat), Double
											.parseDouble(HomeActivity.parkingarraylist
													.get(i).lang)));
							markeroptions[i].title("GOING TO LEAVE");
							markeroptions[i].icon(BitmapDescriptorFactory
									.fromResource(R.drawable.round_green));

						}
						HomeActivity.redandgreenmarker[i] = HomeActivity.googleMap
								.addMarker(markeroptions[i]);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after every refresh, including failed or hidden ones.
			new getdist().execute();
		}

	}

	/**
	 * Asks the Distance Matrix service for the driving route from the parked point to the current
	 * position. dist and time take the route's "value" fields in metres and seconds, and both are
	 * shared with the timer tick.
	 */
	public class getdist extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {
				StringBuilder builder = new StringBuilder();
				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(
						"https://maps.googleapis.com/maps/api/distancematrix/json?origins="
								+ parkedlat
								+ ","
								+ parkedlang
								+ "&destinations="
								+ newlatitude
								+ ","
								+ newlongitude
								+ "&mode=driving&language=en-EN&sensor=false&key=YOUR_API_KEY");

				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == 200) {

					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(content));
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					Log.v("Getter", "Your data: " + builder.toString());
				} else {
					Log.e("Getter", "Failed to download file");
				}

				responsestring = builder.toString();
				try {
					JSONObject jobj = new JSONObject(responsestring);
					JSONArray jarray = jobj.getJSONArray("rows");
					// Only the first row is read, because there is a single origin.
					for (int i = 0; i < 1; i++) {
						JSONObject jobj1 = jarray.getJSONObject(i);
						JSONArray jaray1 = jobj1.getJSONArray("elements");
						for (int j = 0; j < jaray1.length(); j++) {
							try {
								JSONObject jobj3 = jaray1.getJSONObject(i);
								JSONObject jobj2 = jobj3
										.getJSONObject("distance");
								dist = Double.parseDouble(jobj2
										.getString("value"));

								JSONObject jobj4 = jobj3
										.getJSONObject("duration");
								time = Double.parseDouble(jobj4
										.getString("value"));

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			// Example: 100 m in 20 s gives 5 m/s, above the threshold. A zero time, or one never
			// parsed, gives speed 0 instead of dividing.
			if (time > 0) {
				speed = dist / time;
			} else {
				speed = 0;
			}

			System.out.println("dddddddddddddddddddddddd" + dist);
			System.out.println("sssssssssssssssssssssss" + speed);

			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {

					Toast.makeText(getApplicationContext(), "duration" + time,
							Toast.LENGTH_SHORT).show();
					Toast.makeText(getApplicationContext(), "distance" + dist,
							Toast.LENGTH_SHORT).show();
					Toast.makeText(getApplicationContext(), "speed" + speed,
							Toast.LENGTH_SHORT).show();
				}
			});
			// Applies the same rule as the tick's fast branch and shares lastDist with it, so
			// whichever runs later compares against the other's value.
			if (firsttime == false) {

				if (dist > lastDist) {
					// far away

					if (dist >= 20 && speed > 4.166667)
					{
						// leftsection


						if (networkInfo.isConnectingToInternet()) {
							Leftsection left = new Leftsection();
							left.execute();
						}

					}

				} else if (dist < lastDist) {
					// goingtoleave call
					if (dist > 3 && dist <= 20) {

						if (networkInfo.isConnectingToInternet()) {
							Goingtoleave leave = new Goingtoleave();
							leave.execute();
						}

					}

				}

				lastDist = dist;

			}

		}

	}

	/**
	 * Stays null until the first slow tick. Savedstate cancels it after a confirmed park.
	 */
	public static CountDownTimer count;

}
