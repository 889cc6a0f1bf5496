/*
 * Asks a signed-in user for a phone number, shows the current network country's dial code in front
 * of it, and sends the combined number with the stored userid to the server. onCreate clears the
 * isPhoneOkayClicked preference, pre-fills the field from the phone extra and wires the Okay
 * button. On that button an empty field raises an alert; otherwise phoneupdateToServerAsync runs
 * once a connection is found. That method builds a query URL and runs it through GeneralAsynctask.
 * Its onPostExecute sets isPhoneOkayClicked to true and opens HomeActivity when Ack is "1".
 * Lifting a finger outside a focused EditText hides the soft keyboard.
 */
package com.ralnovio.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralnovio.R;
import com.ralnovio.asynctaskhandler.GeneralAsynctask;
import com.ralnovio.debughelper.LogCollection;
import com.ralnovio.networkconnection.ConnectionDetector;
import com.ralnovio.util.IsoToCountryCode;
import com.ralnovio.util.SessionManager;
import com.ralnovio.util.Util;
import com.ralnovio.webservices.VolleySetup;
import com.ralnovio.webservices.VolleyStringRequest;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberActivity extends ActionBarActivity {
    private ProgressDialog pDialog;
    RequestQueue mQueue;
    TextView tvCountryCode, tvOkay;
    EditText etPhoneNumber;
    /**
     * CountryCode holds the dial code without its first character, as returned by
     * getCountryDialCode; phone is the optional number passed in the starting intent.
     */
    String CountryCode, phone;
    Context mContext;
    private SharedPreferences preferences;
    LogCollection logcollection;
    private ConnectionDetector networkInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number);
        mContext = this;
        logcollection = new LogCollection(getApplicationContext());
        networkInfo = new ConnectionDetector(getApplicationContext());
        phone=getIntent().getStringExtra("phone");
        SessionManager sessionManager =new SessionManager(mContext);
        preferences= sessionManager.getPreferences();
        // Reset on every creation of this screen, so the flag is true again only after a
        // successful update response.
        preferences.edit().putBoolean("isPhoneOkayClicked", false).commit();
        mQueue = VolleySetup.getRequestQueue();
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage(getString(R.string.Progress_Dialog_txt));
        // Neither a back press nor a touch outside closes the dialog; the response handlers
        // dismiss it.
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        tvCountryCode = (TextView) findViewById(R.id.activity_phone_number_tvCountryCode);
        tvOkay = (TextView) findViewById(R.id.activity_phone_number_tvOkay);
        etPhoneNumber = (EditText) findViewById(R.id.activity_phone_number_etPhoneNumber);
        String displayCountry = getResources().getConfiguration().locale.getDisplayCountry();
        CountryCode = getCountryDialCode();

        Log.e("code",displayCountry+":"+getCountryDialCode() );

        // getCountryDialCode drops the leading character, so "+" is added back for display; the
        // edit field itself never holds the code.
        tvCountryCode.setText("+" + getCountryDialCode());

        tvOkay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two connectivity checks apply: Util.checkConnection here and networkInfo inside
                // phoneupdateToServerAsync. Both must pass before a request is sent.
                if(Util.isEditTextEmpty(etPhoneNumber)){
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etPhoneNumber.getWindowToken(), 0);
                    Util.showAlertDialog(mContext, getString(R.string.phone_number_screen_invalid_phone),
                            getString(R.string.phone_number_screen_enter_phone));

                }
                else if(Util.checkConnection(mContext)){
                    phoneupdateToServerAsync();
                }

            }
        });
        // A passed number starting with "+" and the current dial code loses that prefix. With
        // CountryCode "44", "+447700900123" is cut after 2 + 1 characters to "7700900123"; any
        // other form is shown unchanged.
        if(!TextUtils.isEmpty(phone)){
            etPhoneNumber.setText(phone.startsWith("+" + CountryCode) ? phone.substring(CountryCode.length() + 1) : phone);
        }


    }

    /**
     * Maps the network country ISO through IsoToCountryCode and drops the first character of the
     * result, so a mapped "+44" returns "44". onCreate calls it three times, and each call queries
     * TelephonyManager again.
     */
    public String getCountryDialCode(){
        // Get user country code.
        TelephonyManager tm = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        String countryCodeValue = tm.getNetworkCountryIso();
        IsoToCountryCode icc =
                new IsoToCountryCode(countryCodeValue.toUpperCase());
        String countryCode = icc.getCountryMobileCode();
        return countryCode.substring(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean ret = false;
        try {
            // Focus is read before dispatching, so the keyboard check runs only when an EditText
            // had focus as the touch arrived.
            View view = getCurrentFocus();
            // The normal dispatch result is kept in ret and returned even if the keyboard handling
            // below throws.
            ret = super.dispatchTouchEvent(event);

            if (view instanceof EditText) {
                View w = getCurrentFocus();
                int scrcoords[] = new int[2];
                w.getLocationOnScreen(scrcoords);
                // Turns the raw screen position into the coordinates used by getLeft and getTop.
                // For a view with left 20 whose screen x is 50, a raw x of 60 gives 60 + 20 - 50 =
                // 30, which lies inside when getRight exceeds 30.
                float x = event.getRawX() + w.getLeft() - scrcoords[0];
                float y = event.getRawY() + w.getTop() - scrcoords[1];

                // Only a finger lift outside the focused view's bounds hides the keyboard; touches
                // inside leave it open.
                if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
                        .getBottom())) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            // getCurrentFocus can return null after dispatch; such failures are only logged, and
            // the touch result is still returned.
            Log.e("dispatchevent", e.toString());
        }
        return ret;
    }

    private Response.Listener<String> updatePhoneSuccessLisner() {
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


                        int ack = jsonObject.getInt("Ack");
                        if (ack == 1) {
                            preferences.edit().putBoolean("isPhoneOkayClicked", true).commit();
                            Intent intent = new Intent(mContext, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(getBaseContext(), "Mobile number is already exists ", Toast.LENGTH_LONG);
                        }
                        
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }

    private Response.ErrorListener updatePhoneErrorLisner() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Json Error", "==> " + error.getMessage());
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                Util.showMessage(mContext, error.getMessage());

            }
        };
    }

    private void registerNumber() {

        VolleyStringRequest updatePhoneRequest = new VolleyStringRequest(
        		Request.Method.POST, Util.API_PREFIX, updatePhoneSuccessLisner(),
                updatePhoneErrorLisner()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "updatephonenumber");
                Log.v("action", "updatephonenumber");
                params.put("phone", "+" + CountryCode + etPhoneNumber.getText().toString().trim());
                Log.v("phone", "+" + CountryCode + etPhoneNumber.getText().toString().trim());
                String userid = "" + preferences.getString("userid", "-1");
                Util.showErrorLog("userid", userid+"");
                params.put("userID",userid);
                return params;
            }


        };

        pDialog.show();
        mQueue.add(updatePhoneRequest);
    }

    // Method used to make asynchronous call for update phone number to the server.
    public void phoneupdateToServerAsync() {
        logcollection.setLogDBlue("phoneupdateToServerAsync async method called.");
        
        // The subclass shows the progress dialog before the request and handles the raw response
        // string in onPostExecute.
        GeneralAsynctask submitAsync=  new GeneralAsynctask(PhoneNumberActivity.this, 0) {
            
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pDialog.show();
            }
            
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    JSONObject jObj = new JSONObject(result);
                    // Ack is compared as the string "1". A missing Ack or a non-JSON result throws
                    // and ends in the catch toast.
                    if(jObj.getString("Ack").equals("1")) {
                    	logcollection.showToastLong("phone update Success");
                        // The flag is stored before HomeActivity starts, and finish removes this
                        // screen from the back stack.
                        preferences.edit().putBoolean("isPhoneOkayClicked", true).commit();
                        Intent intent = new Intent(mContext, HomeActivity.class);
                        startActivity(intent);
                        finish();

                    }
                    else {
                        // If the update failed this notifies the user through toast.
                    	logcollection.showToastLong(jObj.getString("msg"));

                    }
                } catch (Exception e) {
                	logcollection.setStackTrace(e);
                	logcollection.showToastLong("Error: Unable to update.");
                } finally {
                    // Removing progress bar.
                    pDialog.dismiss();
                }
            }
        };
        
	    	try {
	        	// Checking internet connection available or not.
	    		if(networkInfo.isConnectingToInternet()){
	    			logcollection.setLogDBlue("LoginSelection FB :: Action: signup");
	    			
	    			// The phone and userid are URL-encoded, so the leading "+" is sent as %2B. A
	    			// userid missing from preferences is sent as "-1".
	    			submitAsync.execute (Util.API_PREFIX + "&action=updatephonenumber&phone="
	    					+ URLEncoder.encode("+" + CountryCode + etPhoneNumber.getText().toString().trim(),"utf-8")
	    					+ "&userID=" + URLEncoder.encode(preferences.getString("userid", "-1"),"utf-8"));
	    		}
	    		// Else this notify the user through toast message.
	    		else {
	    			logcollection.showToastLong(getString(R.string.no_internet_message));
	    		}
	    	} catch (Exception e) {
	    		// If building the URL throws, execute is never reached, so neither the dialog nor
	    		// the request starts and the stack trace is only logged.
	    		logcollection.setStackTrace(e);
	    	}
        
    }
}
