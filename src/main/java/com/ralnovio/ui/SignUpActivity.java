/*
 * Checks the fields in order: both names, then the e-mail's form, then a non-empty password, with
 * an alert for the first that fails. After that, signUp runs only if Util.checkConnection passes.
 * It POSTs action signup, login_using email, the stored DEVICE_ID and the trimmed fields through
 * the shared Volley queue. When Ack is 1, the user details go into the session preferences and
 * PhoneNumberActivity opens with the phone; any other Ack shows the server's msg. Both listeners
 * close the progress dialog before anything else.
 */
package com.ralnovio.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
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

/**
 * E-mail sign up: on success the user is stored and led on as an e-mail login is.
 */
public class SignUpActivity extends ActionBarActivity {
	Context mContext;
	EditText etFirstName, etLastName, etEmail, etPassword;
	TextView tvSignUp;
	RequestQueue mQueue;
	private ProgressDialog pDialog;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);

		mContext = this;
		mQueue = VolleySetup.getRequestQueue();
		pDialog = new ProgressDialog(mContext);
		pDialog.setMessage(getString(R.string.Progress_Dialog_txt));
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setCancelable(false);

		SessionManager sessionManager = new SessionManager(mContext);
		// The userid stored here is the key SplashActivity tests in SessionManager's preferences
		// to choose between home and intro.
		preferences = sessionManager.getPreferences();

		etFirstName = (EditText) findViewById(R.id.signup_screen_etFirstName);
		etLastName = (EditText) findViewById(R.id.signup_screen_etLastName);
		etEmail = (EditText) findViewById(R.id.signup_screen_etEmail);
		etPassword = (EditText) findViewById(R.id.signup_screen_etPassword);
		tvSignUp = (TextView) findViewById(R.id.signup_screen_tvSignUp);

		tvSignUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isEditTextEmpty(etFirstName) || Util.isEditTextEmpty(etLastName)) {
					Util.showAlertDialog(mContext,
							getString(R.string.signup_screen_invalid_name),
							getString(R.string.signup_screen_enter_name));
				} else if (Util.isEditTextEmpty(etEmail)
						|| !Util.emailValidator(etEmail.getText().toString().trim())) {
					Util.showAlertDialog(mContext,
							getString(R.string.signup_screen_invalid_email),
							getString(R.string.signup_screen_enter_email));
				} else if (Util.isEditTextEmpty(etPassword)) {
					Util.showAlertDialog(mContext,
							getString(R.string.signup_screen_invalid_password),
							getString(R.string.signup_screen_enter_password));
				} else if (Util.checkConnection(mContext)) {
					signUp();
				}
			}
		});
	}

	// Handles the sign up response: stores the user details and opens the phone number screen
	private Response.Listener<String> signUpSuccessLisner() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("Json", "==> " + response);
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				try {
					JSONObject jsonObject = new JSONObject(response);
					// getInt throws when Ack is missing, ending in the catch with nothing shown.
					// Under org.json's coercion, a string "1" also counts as 1.
					if (jsonObject.getInt("Ack") == 1) {
						JSONObject jsonUser = jsonObject.getJSONObject("UserDetails");
						// id, fname and lname are required, since getString throws without them.
						// image and phone are optional and give empty strings when absent.
						String userid = jsonUser.getString("id");
						String username = jsonUser.getString("fname");
						String lname = jsonUser.getString("lname");
						String image = jsonUser.optString("image");
						String phone = jsonUser.optString("phone");

						// Four keys are written and committed one by one: lname, profile_pic,
						// userid and username.
						preferences.edit().putString("lname", lname)
						.commit();

						preferences.edit().putString("profile_pic", ""+image)
						.commit();

						preferences.edit().putString("userid", userid)
						.commit();

						preferences.edit().putString("username", username)
						.commit();

						Intent intent = new Intent(mContext,
								PhoneNumberActivity.class);
						// optString never yields null, so the extra is at worst an empty string.
						intent.putExtra("phone", ""+phone);
						startActivity(intent);
						// Finishing removes the sign-up form, so back from the phone screen does
						// not return to it.
						finish();
					} else {
						String msg = jsonObject.optString("msg");
						Util.showAlertDialog(mContext, getString(R.string.app_name), ""+msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	// Handles an error response from the server
	private Response.ErrorListener signUpErrorLisner() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("Json Error", "==> " + error.getMessage());
				if (pDialog.isShowing())
					pDialog.dismiss();
				Util.showMessage(mContext, error.getMessage());
			}
		};
	}

	private void signUp() {
		VolleyStringRequest signUpRequest = new VolleyStringRequest(
				Request.Method.POST, Util.API_PREFIX, signUpSuccessLisner(),
				signUpErrorLisner()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("action", "signup");
				params.put("login_using", "email");
				// Sends an empty token when no DEVICE_ID has been stored.
				params.put("device_token_id", preferences.getString("DEVICE_ID", ""));
				params.put("fname", etFirstName.getText().toString().trim());
				params.put("lname", etLastName.getText().toString().trim());
				params.put("email", etEmail.getText().toString().trim());
				// Surrounding spaces are dropped from the password before it is sent.
				params.put("password", etPassword.getText().toString().trim());
				return params;
			}
		};

		// Shown before queueing, so the dialog is up before either listener can dismiss it.
		pDialog.show();
		mQueue.add(signUpRequest);
	}

}
