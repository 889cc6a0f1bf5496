/*
 * Validates the typed e-mail, then POSTs action forgotpassword with that e-mail to Util.API_PREFIX
 * through the shared Volley queue while a blocking progress dialog shows. Each listener closes the
 * dialog first. On success the body is parsed as JSON and its msg is shown in an alert; on failure
 * the Volley error message is shown. The e-mail is read from the field again when Volley asks for
 * the parameters, not when the button is pressed.
 */
package com.ralnovio.ui;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.ralnovio.util.Util;
import com.ralnovio.webservices.VolleySetup;
import com.ralnovio.webservices.VolleyStringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the e-mail to the server's forgotten-password action and shows its answer.
 */
public class ForgotPasswordActivity extends ActionBarActivity {
	Context mContext;
	EditText etEmail;
	TextView tvSend;
	RequestQueue mQueue;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);

		mContext = this;
		mQueue = VolleySetup.getRequestQueue();
		pDialog = new ProgressDialog(mContext);
		pDialog.setMessage(getString(R.string.Progress_Dialog_txt));
		// With neither an outside touch nor back able to dismiss it, only the listeners close this
		// dialog.
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setCancelable(false);

		etEmail = (EditText) findViewById(R.id.forgot_screen_etEmail);
		tvSend = (TextView) findViewById(R.id.forgot_screen_tvSend);

		tvSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty or malformed address stops here, and sendEmail runs only when
				// Util.checkConnection returns true.
				if (Util.isEditTextEmpty(etEmail)
						|| !Util.emailValidator(etEmail.getText().toString().trim())) {
					Util.showAlertDialog(mContext,
							getString(R.string.forgot_screen_invalid_email),
							getString(R.string.forgot_screen_enter_email));
				} else if (Util.checkConnection(mContext)) {
					sendEmail();
				}
			}
		});
	}

	// Shows the server's answer for the e-mail
	private Response.Listener<String> forgotSuccessLisner() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("Json", "==> " + response);
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				try {
					JSONObject jsonObject = new JSONObject(response);
					// optString gives an empty string when msg is absent, so the alert then shows
					// empty text.
					String msg = jsonObject.optString("msg");
					Util.showAlertDialog(mContext, getString(R.string.app_name), ""+msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	// Handles an error response from the server
	private Response.ErrorListener forgotErrorLisner() {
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

	private void sendEmail() {
		VolleyStringRequest forgotRequest = new VolleyStringRequest(
				Request.Method.POST, Util.API_PREFIX, forgotSuccessLisner(),
				forgotErrorLisner()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("action", "forgotpassword");
				// Trimmed the same way as the text that was validated, so surrounding spaces are
				// not sent.
				params.put("email", etEmail.getText().toString().trim());
				return params;
			}
		};

		// Shown before queueing, so it is already up when either listener checks isShowing.
		pDialog.show();
		mQueue.add(forgotRequest);
	}

}
