/*
 * Runs the SMS code step of phone sign-up. It takes the expected code and the phone number from
 * the launching intent and checks the typed code against them on the device. If the code matches
 * and a network is available, a background task posts a "phonesignup" request and keeps the raw
 * response body. onPostExecute reads the "Ack" field of that body to pick what happens next. Zero
 * opens profile creation, a positive value saves the returned user fields and opens the home
 * screen, and anything else shows a failure toast.
 */
package com.ralnovio.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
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
import android.widget.TextView.OnEditorActionListener;

import com.ralnovio.R;
import com.ralnovio.customalertdialog.CustomAlertDialogOneButton;
import com.ralnovio.debughelper.LogCollection;
import com.ralnovio.deviceconfig.StatusBarConfig;
import com.ralnovio.networkconnection.ConnectionDetector;
import com.ralnovio.util.SessionManager;
import com.ralnovio.util.Util;
import com.ralnovio.widgets.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PhoneVerificationActivity extends ActionBarActivity {

	private EditText codeVerificationEdittext;
	private TextView submitTextview;
	/**
	 * Expected code, filled by getIntentHandler from the "sms_code" extra. If that extra is
	 * absent, getStringExtra yields null, equals then returns false, and every typed code is
	 * rejected as incorrect.
	 */
	private String smsCode="";
	/**
	 * Sent as the "phone" form field and passed on to CreateProfileActivity together with smsCode.
	 */
	private String mobileNumberString="";
	private String userInputSmsCode="";
    /**
     * Session preferences: the request reads "DEVICE_ID" from them, and a positive Ack writes the
     * user fields back into them.
     */
    private SharedPreferences preferences;
    Context mContext;
    private ConnectionDetector networkInfo;
	LogCollection logcollection;
	/**
	 * Shown just before the task starts and dismissed in the finally block of doInBackground, so
	 * it closes whether the request succeeds or throws.
	 */
	private ProgressDialog progressDialgoCustom;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Window window = getWindow();
            // With a translucent status bar the content draws beneath the status bar, which is why
            // the header gets top padding further down.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        mContext= this;
        logcollection= new LogCollection(getApplicationContext());
        networkInfo = new ConnectionDetector(getApplicationContext());
		progressDialgoCustom = new CustomProgressDialog(this);
        SessionManager sessionManager= new SessionManager(mContext);
        preferences=sessionManager.getPreferences();
		// The layout must be set before the findViewById calls below, or they would find no views.
		setContentView(R.layout.phone_verification_layout);

        StatusBarConfig sbc = new StatusBarConfig(getApplicationContext());
        // On KitKat and above the title bar is pushed down by the status bar height so the
        // translucent bar does not cover it.
        if(sbc.isKitKatOrAboveVersion()){       //if kitkat or above then set the layout
            logcollection.setLogVBlack("This device is either KitKat or of above version.");
            LinearLayout headerLrnlayout= (LinearLayout)findViewById(R.id.title_bar_lnrlayout);
            headerLrnlayout.setPadding(0, sbc.getStatusBarHeight(), 0, 0);
        }

		codeVerificationEdittext = (EditText)findViewById(R.id.sms_code_editText1);
		submitTextview=(TextView) findViewById(R.id.done_textvw);
		
		ImageView backImgvw=(ImageView) findViewById(R.id.back_imgvw);
		
		// Runs before any listener is attached, so smsCode and the number are already set by the
		// time the user can submit.
		getIntentHandler();

        backImgvw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				   onBackPressed();
			}
		});

		submitTextview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendSmsValidation();
			}
		});

        codeVerificationEdittext.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter comes as key down and key up; only the down submits.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(codeVerificationEdittext.getWindowToken(), 0);
                    sendSmsValidation();
                }
                // Returning false leaves the event unconsumed, so the editor's own handling of the
                // action still runs after the submit.
                return false;
            }
        });

	}

	//CUSTOM ALERT DILOGUE
	private void showAlertMessage(String message, String title) {
    CustomAlertDialogOneButton cadOne = new CustomAlertDialogOneButton(this, title, message) {
            @Override
            public void selectedOkButton() {
            	dialog.dismiss();
            }
    };
    cadOne.setOkButtonText("OK");
    cadOne.showAlertDialog();
    }
	
	
   /**
    * Checks run in order and the first failure picks the message. The input is trimmed first, so "
    * 1234 " passes the length check. With smsCode "5678", "12" fails on length and "1234" fails on
    * the match. Only input that passes all three checks hides the keyboard and goes on to the
    * network check.
    */
   private void sendSmsValidation(){
	   
	   userInputSmsCode=codeVerificationEdittext.getText().toString().trim();
	   
	   boolean cancel = false;
		String message = "";
		View focusView = null;

		if (TextUtils.isEmpty(userInputSmsCode)) {
			message = getString(R.string.sms_verification_empty_code);
			focusView = codeVerificationEdittext;
			cancel = true;
		}
		
		else if(userInputSmsCode.length()!=4){
			 message = getString(R.string.sms_verification_invalid_size);
				focusView = codeVerificationEdittext;
				cancel = true;
		}
		
		else if(!userInputSmsCode.equals(smsCode)){
			 message = "The verification code is incorrect.";
				focusView = codeVerificationEdittext;
				cancel = true;
		}
		
		// cancel is set only together with focusView, so focusView is never null here.
		if (cancel) {	
			focusView.requestFocus();	
			showAlertMessage(message, getString(R.string.app_name));

		} else {

			// Auto hide keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(codeVerificationEdittext.getWindowToken(), 0);
			
			
			if (networkInfo.isConnectingToInternet()) {
				progressDialgoCustom.show();
				
		    	MobileSignupAsyncTask asyncTask = new MobileSignupAsyncTask();
				// An AsyncTask instance can execute only once, so each submit creates a new one.
				asyncTask.execute((Void) null);
			} else {
				logcollection.showToastLong(getString(R.string.no_internet_message));
			}	
			
			
		}
	   
	   
   }
   
	
	
	/**
	 * If reading the extras throws, the exception is only logged. Any field not yet assigned keeps
	 * its empty-string initial value.
	 */
	private void getIntentHandler() {
		try {
			
			//sms_code
			smsCode= getIntent().getStringExtra("sms_code");
			mobileNumberString= getIntent().getStringExtra("mobile_number");
		} catch (Exception e) {
			logcollection.setStackTrace(e);
		}
	}

	

	@Override
	public void onBackPressed() {

		super.onBackPressed();

	}

	/**
	 * Sends the sign-up request off the main thread in doInBackground, then handles the reply on
	 * the main thread in onPostExecute.
	 */
	public class MobileSignupAsyncTask extends AsyncTask<Void, Void, Boolean> {

		String responseString;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				logcollection.setLogDBlue("Action: phonesignup");
				// Reset before the request, so a request that throws leaves an empty string.
				// onPostExecute turns that into the generic error toast.
				responseString = "";

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(Util.API_PREFIX);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("action", "phonesignup"));
				// Falls back to an empty device token when no "DEVICE_ID" has been stored.
				nameValuePairs.add(new BasicNameValuePair("device_token_id", preferences.getString("DEVICE_ID", "")));
				nameValuePairs.add(new BasicNameValuePair("language_settings", Locale.getDefault().getLanguage()));
				nameValuePairs.add(new BasicNameValuePair("phone", mobileNumberString));
				nameValuePairs.add(new BasicNameValuePair("device_type", "android"));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httppost);
				StringBuilder sb = new StringBuilder();
				// The body is decoded as UTF-8 and read line by line. The lines are joined with no
				// separators, which does not affect JSON parsing.
				BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				String read = br.readLine();
				while (read != null) {
					sb.append(read);
					read = br.readLine();
				}
				responseString = sb.toString();
				logcollection.setLogDBlue("SMS Response","responseString:" + responseString);

			} catch (Exception e) {
				logcollection.setStackTrace(e);
			} finally {
				progressDialgoCustom.dismiss();
				progressDialgoCustom.cancel();
			}
			// The returned value is null, and onPostExecute decides only from responseString.
			return null;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			try {

				// An empty string means the request threw or the server sent an empty body.
				if (!responseString.equals("")) {
					JSONObject jsonObject = new JSONObject(responseString);

					// getInt throws if "Ack" is missing or not numeric. The catch below logs it
					// and shows the generic error toast.
					int ack = jsonObject.getInt("Ack");
					
					if (ack == 0) {// If response is ZERO,then new user.so go
									// to CreateProfile
									// screen

						logcollection.showToastLong(getString(R.string.sms_verification_signup_success));

						Intent intent = new Intent(PhoneVerificationActivity.this, CreateProfileActivity.class);
						intent.putExtra("sms_code", smsCode);
						intent.putExtra("mobile_number", mobileNumberString);
						startActivity(intent);


					} else if (ack > 0) {// If response is positive, existing user: save details and go to Home

						logcollection.showToastLong(getString(R.string.sms_verification_signup_again));
						
						// All four getString reads happen before any write, so if one key is
						// missing the exception skips every preference write and the navigation.
						JSONObject jsonUser = jsonObject.getJSONObject("UserDetails");
						String userid = jsonUser.getString("id");
						String fname = jsonUser.getString("fname");
						String lname = jsonUser.getString("lname");
						String image = jsonUser.getString("image");


						
						// Each value is committed on its own, so the four writes are separate
						// synchronous saves.
						preferences.edit().putString("profile_pic", image).commit();
						preferences.edit().putString("username", fname).commit();
						preferences.edit().putString("lname", lname).commit();
						preferences.edit().putString("userid", userid).commit();


						Intent intent = new Intent(PhoneVerificationActivity.this, HomeActivity.class);
						// CLEAR_TASK together with NEW_TASK clears the existing task, so Home
						// becomes its root and Back cannot return to this screen.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						startActivity(intent);
						
						
					}else{
						
						// Reached for a negative Ack value.
						logcollection.showToastLong(getString(R.string.sms_verification_response_fail_msg));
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


}
