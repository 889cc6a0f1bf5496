/*
 * Collects a ten-digit mobile number, texts it a random four-digit verification code through an
 * HTTP JSON SMS endpoint, and on a successful send opens PhoneVerificationActivity with that code
 * and the number. The submit tap and the keyboard Done/Enter action run the same three steps in
 * order. generateVerificationCode stores smsCode, setSmsJsonString puts it and the
 * country-code-prefixed number into jsonRequestString, and sendSmsValidation checks the input and
 * starts SendSmsAsyncTask. The task posts jsonRequestString off the main thread, and onPostExecute
 * reads the reply using the smsCode and mobileNumberString set for that send.
 */
package com.ralnovio.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnovio.R;
import com.ralnovio.customalertdialog.CustomAlertDialogOneButton;
import com.ralnovio.debughelper.LogCollection;
import com.ralnovio.deviceconfig.StatusBarConfig;
import com.ralnovio.networkconnection.ConnectionDetector;
import com.ralnovio.util.IsoToCountryCode;
import com.ralnovio.widgets.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.SecureRandom;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneLoginActivity extends ActionBarActivity {
	LogCollection logcollection;
	private TextView mobileCountryCodeTextview;
	private EditText mobileNumberEdittext;
	private TextView submitTextview;
	private ConnectionDetector networkInfo;
	private ProgressDialog progressDialgoCustom;
	/**
	 * Setting the ralnovio.sms system property replaces the endpoint; otherwise the default
	 * address is used.
	 */
	private final String SMS_URL = System.getProperty("ralnovio.sms", "http://api.infobip.com/api/v3/sendsms/json");
	/**
	 * Overwritten on every send by generateVerificationCode, which takes nextInt(9000) + 1000. The
	 * value is therefore always 1000 to 9999, four digits, and the same value goes into the SMS
	 * text and the verification screen's extra.
	 */
	private String smsCode = "temp";
	private String jsonRequestString = "";
	/**
	 * Set by sendSmsValidation and read in SendSmsAsyncTask.onPostExecute, so it holds the
	 * validated number without the country code.
	 */
	private String mobileNumberString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Making the status bar translucent.
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		logcollection = new LogCollection(getApplicationContext());
		networkInfo = new ConnectionDetector(getApplicationContext());
		// Shown by sendSmsValidation just before the task starts and closed in the task's finally
		// block.
		progressDialgoCustom = new CustomProgressDialog(PhoneLoginActivity.this);
		setContentView(R.layout.phone_login_layout);
		// Status bar configuration.
		StatusBarConfig sbc = new StatusBarConfig(getApplicationContext());

		// Padding the header by the status bar height on KitKat and above.
		if (sbc.isKitKatOrAboveVersion()) {
			logcollection.setLogVBlack("This device is either KitKat or of above version.");
			LinearLayout headerLrnlayout = (LinearLayout) findViewById(R.id.title_bar_lnrlayout);
			headerLrnlayout.setPadding(0, sbc.getStatusBarHeight(), 0, 0);
		}
		mobileCountryCodeTextview = (TextView) findViewById(R.id.country_code_textview);
		
		mobileNumberEdittext = (EditText) findViewById(R.id.mobile_editText1);
		submitTextview = (TextView) findViewById(R.id.submit_textview);

		// Back button click listener.
		ImageView backImgvw = (ImageView) findViewById(R.id.back_imgvw);
		backImgvw.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Order matters: the code must exist before the JSON is built. The JSON is built before
		// validation, so a rejected number still overwrites jsonRequestString, but nothing is
		// sent.
		submitTextview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Generating verification code.
				generateVerificationCode();
				// Setting json string for sending sms.
				setSmsJsonString(mobileNumberEdittext.getText().toString()
						.trim(), smsCode);
				// Sending sms.
				sendSmsValidation();
			}
		});
		// Setting enter key click listener.
		mobileNumberEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					// Because && binds tighter than ||, the send runs either for a hardware Enter
					// key-down or for the IME Done action, whatever the event is for Done.
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// A hardware Enter comes as key down and key up; only the down sends.
						if (event != null
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN
								|| actionId == EditorInfo.IME_ACTION_DONE) {
							// Hiding keyboard from view.
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mobileNumberEdittext
									.getWindowToken(), 0);
							// Generating verification code.
							generateVerificationCode();
							// Setting json string for sending sms.
							setSmsJsonString(mobileNumberEdittext.getText()
									.toString().trim(), smsCode);
							// Sending sms.
							sendSmsValidation();
						}
						// Returning false leaves the action unconsumed, so the editor's default
						// handling still runs after the send.
						return false;
					}
				});
		
		// Get user country code.
		getCountryMobileCode();
		
	}
	
	// Used to get Mobile country code from the network country.
	private void getCountryMobileCode() {
		TelephonyManager tm = (TelephonyManager)
				getSystemService(Context.TELEPHONY_SERVICE);
		// The network's two-letter ISO country code is upper-cased before lookup. The mapped code
		// is shown as-is and later prefixed to the recipient in setSmsJsonString.
		String countryCodeValue = tm.getNetworkCountryIso();
		IsoToCountryCode icc =
				new IsoToCountryCode(countryCodeValue.toUpperCase());
		String countryCode = icc.getCountryMobileCode();
		mobileCountryCodeTextview.setText(countryCode);
	}

	// Method used to show alert message.
	private void showAlertMessage(String message, String title) {
		// The dialog's only button just closes it; the caller has already moved focus to the field
		// before showing it.
		CustomAlertDialogOneButton cadOne =
				new CustomAlertDialogOneButton(this, title, message) {
					@Override
					public void selectedOkButton() {
						dialog.dismiss();
					}
				};
		cadOne.setOkButtonText("OK");
		cadOne.showAlertDialog();
	}

	// AsyncTask to send sms to the user.
	public class SendSmsAsyncTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Written on the background thread and read in onPostExecute. It is reset to empty at the
		 * start of each run, so a request that throws leaves it empty.
		 */
		String responseString;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Sending sms to the user.
				logcollection.setLogDBlue("Action: SmsSending");
				responseString = "";
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpPost httppostreq = new HttpPost(SMS_URL);

				StringEntity se = new StringEntity(jsonRequestString);
				se.setContentType("application/json;charset=UTF-8");
				se.setContentEncoding(new BasicHeader(
						HTTP.CONTENT_TYPE, "application/json;charset=UTF-8"));
				httppostreq.setEntity(se);

				// A blocking network call, which is why it runs in doInBackground. Any failure
				// here jumps to the catch with responseString still empty.
				HttpResponse response = httpclient.execute(httppostreq);
				StringBuilder sb = new StringBuilder();
				String line;
				BufferedReader br = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent(),
								"UTF-8"));
				// Lines are joined without separators, which is enough for a single JSON document.
				line = br.readLine();
				while (line != null) {
					sb.append(line);
					line = br.readLine();
				}
				responseString = sb.toString();
				logcollection.setLogDBlue("SMS Response", "responseString:"
						+ responseString);
			} catch (Exception e) {
				logcollection.setStackTrace(e);
			} finally {
				// Dismissing progress dialog.
				progressDialgoCustom.dismiss();
				progressDialgoCustom.cancel();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				// An empty body means the request failed or returned nothing, and the generic
				// error message is shown.
				if (!responseString.equals("")) {
					JSONObject jsonObject = new JSONObject(responseString);
					JSONArray jsonArray = jsonObject
							.getJSONArray("results");
					// Only the first entry of results is checked. A status of "0" counts as sent
					// and any other value as failure; a missing key or empty array throws and ends
					// in the catch with the generic error.
					JSONObject firstResult = jsonArray.getJSONObject(0);
					String status = firstResult.getString("status");
					// Checking the sending status of the sms.
					if (status.equals("0")) {
						logcollection
								.showToastLong(getString(R.string.phone_screen_success_msg));
						// The verification screen receives the generated code and the ten-digit
						// number validated in sendSmsValidation.
						Intent myIntent = new Intent(PhoneLoginActivity.this,
								PhoneVerificationActivity.class);
						myIntent.putExtra("sms_code", smsCode);
						myIntent.putExtra("mobile_number", mobileNumberString);
						startActivity(myIntent);
					} else {
						logcollection
								.showToastLong(getString(R.string.phone_screen_failure_msg));
					}
				} else {
					logcollection.showToastLong(getString(R.string.error_msg));
				}
			} catch (Exception e) {
				logcollection.setStackTrace(e);
				logcollection.showToastLong(getString(R.string.error_msg));
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	// Used to validate mobile number and send sms to the user.
	private void sendSmsValidation() {
		// Re-reads the field rather than using the value passed to setSmsJsonString; both trim the
		// same text, so they match.
		mobileNumberString = mobileNumberEdittext.getText().toString().trim();
		boolean cancel = false;
		String message = "";
		View focusView = null;

		if (TextUtils.isEmpty(mobileNumberString)) {
			message = getString(R.string.phone_screen_mobile_empty_alert);
			focusView = mobileNumberEdittext;
			cancel = true;
		} else if (mobileNumberString.length() != 10) {
			message = getString(R.string.phone_number_invalid_mobile_alert);
			focusView = mobileNumberEdittext;
			cancel = true;
		}
		// focusView is set in every branch that sets cancel, so requestFocus is never reached with
		// null.
		if (cancel) {
			focusView.requestFocus();
			showAlertMessage(message, getString(R.string.app_name));
		} else {
			// Hiding keyboard from view.
			InputMethodManager imm = (InputMethodManager) 
					getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mobileNumberEdittext
					.getWindowToken(), 0);
			// Checking internet connection availability.
			if (networkInfo.isConnectingToInternet()) {
				// Displaying progress dialog.
				progressDialgoCustom.show();
				SendSmsAsyncTask asyncTask = new SendSmsAsyncTask();
				asyncTask.execute((Void) null);
			} else {
				logcollection.showToastLong(getString(R.string.no_internet_message));
			}
		}
	}

	// Used to set json string for request parameters.
	private void setSmsJsonString(String mobileNumber, String smsCode) {
		// The country code text is joined to the number and its first character is dropped. For
		// example, a view showing "+44" and the number "7700900123" give "447700900123".
		String recipient = mobileCountryCodeTextview.getText().toString().trim()
				+ mobileNumber;
		recipient = recipient.substring(1);
		logcollection.setLogVBlack(recipient);
		// Built by plain string concatenation. The result is valid JSON as long as the recipient
		// and code contain no quotes or backslashes, which holds for digits.
		jsonRequestString = "{\"authentication\":{\"username\":\"YOUR_USERNAME\"," +
	     "\"password\":\"YOUR_PASSWORD\"},\"messages\":[{\"recipients\":[{\"gsm" +
	     "\":\"" + recipient + "\"}],\"text\":\"Your RalnoVio Verification Code:" +
	     smsCode + "\",\"sender\":\"ParkApp\"}]}";		
	}
	
	// Used to generate random verification code.
	private void generateVerificationCode() {
		// Minimum value.
		int min = 1000;
		// Size of the range.
		int range = 9000;
		// Generating random 4 digit code.
		int randomCode = new SecureRandom().nextInt(range) + min;
		// Storing 4 digit code to string.
		smsCode = String.valueOf(randomCode);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
