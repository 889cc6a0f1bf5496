package com.ralnovio.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ralnovio.util.SessionManager;

/**
 * The launcher: opens the home screen when a login has stored a user id, the intro tour otherwise.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SessionManager sessionManager = new SessionManager(this);
		SharedPreferences preferences = sessionManager.getPreferences();

		Intent intent;
		if (!(preferences.getString("userid", "-1") + "").equalsIgnoreCase("-1")) {
			intent = new Intent(this, HomeActivity.class);
		} else {
			intent = new Intent(this, IntroPagerActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
