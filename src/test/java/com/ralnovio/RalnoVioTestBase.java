package com.ralnovio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Session;
import com.ralnovio.stubs.StandInServer;
import com.ralnovio.util.SessionManager;
import com.ralnovio.util.Util;
import com.vk.sdk.VKSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Executor;

/**
 * Starts the stand-in server on a free port for each test and points the app's settings at it;
 * small helpers to wait for the app's network work and read what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RalnoVioTestBase {
	protected StandInServer server;
	private NetworkInfo network;

	@Before
	public void startServer() throws Exception {
		Session.clearTestAccount();
		VKSdk.clearTestAccount();
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setNetworkCountryIso("us");
		server = StandInServer.start(0);
		Util.API_PREFIX = server.apiPrefix();
		System.setProperty("ralnovio.sms", server.smsUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Calls the stand-in server as the app does: API_PREFIX + "&" + query. */
	protected JSONObject api(String query) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(Util.API_PREFIX + "&" + query).openConnection();
		InputStream in = connection.getInputStream();
		try {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} finally {
			in.close();
		}
	}

	/** Makes a user through the server's Facebook signup and stores it as the logged-in one. */
	protected String loginAs(String loginid, String fname, String lname) throws Exception {
		String id = newUser(loginid, fname, lname);
		preferences().edit().putString("userid", id).putString("username", fname).putString("lname", lname).commit();
		return id;
	}

	/** Makes a user through the server's Facebook signup. */
	protected String newUser(String loginid, String fname, String lname) throws Exception {
		return api("action=signup&login_using=fblogin&loginid=" + loginid + "&fname=" + fname + "&lname=" + lname
				+ "&email=" + loginid + "@mail.test&imgUrl=").getJSONObject("UserDetails").getString("id");
	}

	protected SharedPreferences preferences() {
		return new SessionManager(RuntimeEnvironment.getApplication()).getPreferences();
	}

	/** Runs the main looper until the condition holds, while the app's threads talk to the server. */
	protected void waitUntil(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	protected interface Condition {
		boolean holds() throws Exception;
	}

	/** Waits for the next activity the app starts and returns its intent. */
	protected Intent nextStarted() throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil(new Condition() {
			public boolean holds() {
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Waits for an alert (not the progress dialog shown while the server is asked) and returns its message. */
	protected String alertMessage() throws Exception {
		waitUntil(new Condition() {
			public boolean holds() {
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog.reset();
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Holds the app's next tasks until runHeld, as when taps come before any task has started. */
	protected static List<Runnable> holdTasks() {
		final List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable task) {
				held.add(task);
			}
		});
		return held;
	}

	protected static void runHeld(List<Runnable> held) {
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
		for (Runnable task : held) {
			task.run();
		}
	}

	/** Takes the device off the network. */
	protected void offline() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}

	/** Brings back the network that offline() took away. */
	protected void online() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(network);
	}

	/** Starts the activity an intent names, as Android does. */
	protected static Activity open(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/** Starts the launcher activity that the manifest names, and returns it. */
	protected static Activity launch() throws ClassNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Waits for a toast and returns its text. */
	protected String toastText() throws Exception {
		waitUntil(new Condition() {
			public boolean holds() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** A finger drag from right to left across the view, as a swipe to the next page. */
	protected void swipeLeft(View view) {
		float y = view.getHeight() / 2f;
		long start = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, view.getWidth() - 10, y, 0));
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE,
					view.getWidth() - 10 - step * view.getWidth() / 12f, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts the screen shows, in layout order. */
	public static String visibleTexts(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
