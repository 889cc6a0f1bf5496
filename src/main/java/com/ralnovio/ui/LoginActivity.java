/*
 * Email and password login screen that validates the fields from keyboard actions and, when they
 * pass, posts the credentials through the shared Volley queue. login() shows a progress dialog
 * that the user cannot dismiss, and both response listeners close it before doing anything else. A
 * reply with Ack 1 stores the user's id, names and picture in the session preferences, opens
 * PhoneNumberActivity and closes this screen; any other reply shows the server's message. onResume
 * closes the screen whenever a user id is already stored, and touch dispatch hides the keyboard
 * when a tap ends outside the focused field.
 */
package com.ralnovio.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralnovio.R;
import com.ralnovio.util.SessionManager;
import com.ralnovio.util.Util;
import com.ralnovio.webservices.VolleySetup;
import com.ralnovio.webservices.VolleyStringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	Context mContext;
	EditText etEmail, etPassword;
	TextView tvSignUp, tvForgotPassword;
	RequestQueue mQueue;
	private ProgressDialog pDialog;
	/**
	 * Session preferences from SessionManager; the user id stored here on success is what onResume
	 * checks.
	 */
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		mContext = this;
		mQueue = VolleySetup.getRequestQueue();
		pDialog = new ProgressDialog(mContext);
		pDialog.setMessage(getString(R.string.Progress_Dialog_txt));
		pDialog.setCanceledOnTouchOutside(false);
		// With both cancel options off, the dialog can only be closed by dismiss(), which each
		// response listener calls.
		pDialog.setCancelable(false);

		SessionManager sessionManager = new SessionManager(mContext);
		preferences = sessionManager.getPreferences();

		etEmail = (EditText) findViewById(R.id.login_screen_etEmail);
		etPassword = (EditText) findViewById(R.id.login_screen_etPassword);
		tvSignUp = (TextView) findViewById(R.id.login_screen_tvNewUser);
		tvForgotPassword = (TextView) findViewById(R.id.login_screen_tvForgotPass);

		// Both links route to onClick below, which picks the next screen from the view id.
		tvSignUp.setOnClickListener(this);
		tvForgotPassword.setOnClickListener(this);

		// Validate the e-mail when the user leaves the field via the keyboard
		etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Enter arrives as a key event, while Done and Next arrive as IME action ids, so
				// all three are checked. A hardware Enter comes as key down and key up; only the
				// down counts.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						&& event.getAction() == KeyEvent.ACTION_DOWN)
						|| (actionId == EditorInfo.IME_ACTION_DONE)
						|| (actionId == EditorInfo.IME_ACTION_NEXT)) {
					Util.showErrorLog("Endter", "Enter pressed");
					// Email fails when the field is empty or its trimmed text is rejected by
					// Util.emailValidator; the keyboard is hidden first so the alert is not
					// covered.
					if (Util.isEditTextEmpty(etEmail)
							|| !Util.emailValidator(etEmail.getText()
									.toString().trim())) {
						InputMethodManager imm = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								etEmail.getWindowToken(), 0);
						Util.showAlertDialog(
								mContext,
								getString(R.string.login_screen_invalid_email),
								getString(R.string.login_screen_enter_email));
					}
				}
				// Returning false leaves the event unconsumed, so the default action, such as Next
				// moving focus to the password field, still runs.
				return false;
			}
		});

		// Validate both fields and log in when the user confirms the password
		etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only Enter or Done submit from this field; Next is not checked here.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						&& event.getAction() == KeyEvent.ACTION_DOWN)
						|| (actionId == EditorInfo.IME_ACTION_DONE)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					Util.showErrorLog("Endter", "Enter pressed");
					// The email is checked again because the user can reach the password field
					// without triggering the email listener.
					if (Util.isEditTextEmpty(etEmail)
							|| !Util.emailValidator(etEmail.getText()
									.toString().trim())) {
						imm.hideSoftInputFromWindow(
								etEmail.getWindowToken(), 0);
						Util.showAlertDialog(
								mContext,
								getString(R.string.login_screen_invalid_email),
								getString(R.string.login_screen_enter_email));
					} else {
						if (Util.isEditTextEmpty(etPassword)) {
							imm.hideSoftInputFromWindow(etPassword
									.getWindowToken(), 0);
							Util.showAlertDialog(
									mContext,
									getString(R.string.login_screen_invalid_password),
									getString(R.string.login_screen_enter_password));
						} else {
							// Without a connection, login() is not called and the progress dialog
							// never appears.
							if (Util.checkConnection(mContext)) {
								login();
							}

						}
					}
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The default "-1" means no user is stored; any other stored id closes the screen instead
		// of showing the form again.
		if (!(preferences.getString("userid", "-1")+"").equalsIgnoreCase("-1"))
		{
			finish();
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// If an exception is thrown after the super call, the catch below logs it and the dispatch
		// result is still returned.
		boolean ret = false;
		try {
			View view = getCurrentFocus();
			// Focus is read before dispatch so the check runs only when an EditText had focus as
			// the touch began; w is re-read because the touch may move focus.
			ret = super.dispatchTouchEvent(event);
			if (view instanceof EditText) {
				View w = getCurrentFocus();
				int scrcoords[] = new int[2];
				w.getLocationOnScreen(scrcoords);
				// Raw screen coordinates are moved into the parent's space, so they can be
				// compared with getLeft and getRight; example: left 20, screen x 100, raw x 150
				// gives 70.
				float x = event.getRawX() + w.getLeft() - scrcoords[0];
				float y = event.getRawY() + w.getTop() - scrcoords[1];

				// Hide the keyboard when a touch ends outside the focused field
				if (event.getAction() == MotionEvent.ACTION_UP
						&& (x < w.getLeft() || x >= w.getRight()
								|| y < w.getTop() || y > w.getBottom()))

				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
							.getWindowToken(), 0);
				}
			}
		} catch (Exception e) {
			Log.e("dispatchevent", e.toString());
		}

		return ret;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Both back views only go back; intent stays null, so nothing is started.
		switch (v.getId()) {
		case R.id.login_screen_tvNewUser:
			intent = new Intent(mContext, SignUpActivity.class);
			break;

		case R.id.login_screen_tvForgotPass:
			intent = new Intent(mContext, ForgotPasswordActivity.class);

			break;
		case R.id.custom_actionbar_iv_back:
			onBackPressed();
			break;
		case R.id.custom_actionbar_tv_back:
			onBackPressed();
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	// Handles the login response: stores the user details and opens the phone number screen
	private Response.Listener<String> loginSuccessLisner() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("Json", "==> " + response);
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject != null) {
						if (jsonObject.getInt("Ack") == 1) {

							
							// id, fname and lname are required and throw JSONException if absent,
							// ending in the generic error message; image and phone fall back to
							// "".
							JSONObject jsonUser = jsonObject.getJSONObject("UserDetails");
							String userid = jsonUser.getString("id");
							String username = jsonUser.getString("fname");
							String lname = jsonUser.getString("lname");
							String image = jsonUser.optString("image");
							String phone = jsonUser.optString("phone");
							
							preferences.edit().putString("lname", lname)
							.commit();
							
							preferences.edit().putString("profile_pic", ""+image)
							.commit();
							
							// Of the values stored, userid is the one onResume checks to close
							// this screen.
							preferences.edit().putString("userid", userid)
							.commit();
							
							preferences.edit().putString("username", username)
							.commit();

							Intent intent = new Intent(mContext,
									PhoneNumberActivity.class);
							// Phone is passed on as is, empty when the server sent none.
							intent.putExtra("phone", ""+phone);
							startActivity(intent);
							finish();
						} else {
							// A reply without "msg" shows an alert with an empty body.
							String msg = jsonObject.optString("msg");
							Util.showAlertDialog(mContext, getString(R.string.app_name), ""+msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Util.showMessage(mContext, getString(R.string.error_msg));
				}
			}
		};
	}

	// Handles an error response from the server
	private Response.ErrorListener loginErrorLisner() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("Json Error", "==> " + error.getMessage());
				// Dismissing on the error path too keeps the screen usable after a network or
				// server failure.
				if (pDialog.isShowing())
					pDialog.dismiss();
				Util.showMessage(mContext, error.getMessage());
			}
		};
	}

	private void login() {
		// getParams is called when Volley builds the request body, so the fields are read at send
		// time rather than when the request is created.
		VolleyStringRequest loginRequest = new VolleyStringRequest(
				Request.Method.POST, Util.API_PREFIX, loginSuccessLisner(),
				loginErrorLisner()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("action", "newlogin");
				// Device token comes from the session preferences and is sent as "" when none was
				// saved.
				params.put("device_token_id", preferences.getString("DEVICE_ID", ""));
				params.put("email", etEmail.getText().toString().trim());
				params.put("password", etPassword.getText().toString().trim());
				return params;
			}
		};

		// Dialog is shown before the request is queued so a fast reply always finds it showing to
		// dismiss.
		pDialog.show();
		mQueue.add(loginRequest);
	}

}
