/*
 * Runs the sign-in screen, which offers Facebook, VK, a PhoneLoginActivity screen and a terms
 * link. For Facebook, a tap opens or reuses the SDK session, fetches the profile with a Graph "me"
 * request, and turns it into a parameter map. That map becomes a signup GET sent through a
 * GeneralAsynctask. VK follows the same shape through its SDK listener, a users.get request, and
 * its own map and URL builder. On an Ack of "1", both paths save the returned user fields in the
 * SessionManager preferences and open either the phone-number screen or the home screen. The
 * isFaceBookClicked and isVkButtonClicked flags block repeated taps while a login is under way.
 */
package com.ralnovio.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.ralnovio.R;
import com.ralnovio.asynctaskhandler.GeneralAsynctask;
import com.ralnovio.debughelper.LogCollection;
import com.ralnovio.networkconnection.ConnectionDetector;
import com.ralnovio.util.SessionManager;
import com.ralnovio.util.Util;
import com.ralnovio.webservices.VolleySetup;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.dialogs.VKCaptchaDialog;
import com.vk.sdk.util.VKUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSelectionActivity extends ActionBarActivity implements
		View.OnClickListener {

	// Facebook
	private UiLifecycleHelper lifecycleHelper;
	GraphUser facebookUser;
	boolean pickFriendsWhenSessionOpened;
	
	// VK
	protected String vkUserEmail;

	// Components
	RelativeLayout btnLoginWithFacebook, btnLoginWithEmail, btnLoginWithVk;
	TextView termsAgreementTextview;

	LogCollection logcollection;
	Context mContext;
	Bundle bundle;
	RequestQueue mQueue;
	private ConnectionDetector networkInfo;
	private ProgressDialog pDialog;
	private SharedPreferences preferences;
	/**
	 * Tap guards: each is set when its button starts a login and cleared again on some failure
	 * paths, so taps in between are ignored.
	 */
	boolean isFaceBookClicked, isVkButtonClicked;

	/**
	 * Facebook read permissions asked for when opening a session; sessionHasNecessaryPerms and
	 * getMissingPermissions both check a session against every entry here.
	 */
	@SuppressWarnings("serial")
	private static final List<String> PERMISSIONS = new ArrayList<String>() {
		{
			add("user_friends");
			add("public_profile");
			add("email");
			add("user_birthday");
		}
	};

	// Scope to get VK user information
	private static final String[] sMyScope = new String[]{
		"friends",
        "wall",
        "photos",
        "nohttps",
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_selection_layout);

		// The progress dialog can't be dismissed by the user, either with back or by touching
		// outside it; only code can close it.
		mContext = this;
		mQueue = VolleySetup.getRequestQueue();
		logcollection = new LogCollection(getApplicationContext());
		networkInfo = new ConnectionDetector(getApplicationContext());
		pDialog = new ProgressDialog(mContext);
		pDialog.setMessage(getString(R.string.Progress_Dialog_txt));
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setCancelable(false);

		SessionManager sessionManager = new SessionManager(mContext);
		preferences = sessionManager.getPreferences();

		// Find Component
		btnLoginWithFacebook = (RelativeLayout) findViewById(R.id.activity_login_selecting_btnLoginWithFacebook);
		btnLoginWithVk = (RelativeLayout) findViewById(R.id.activity_login_selecting_btnLoginWithVk);
		btnLoginWithEmail = (RelativeLayout) findViewById(R.id.activity_login_selecting_btnLoginWithEmail);
		termsAgreementTextview = (TextView) findViewById(R.id.terms_agreement_textview);

		// Component Listener
		btnLoginWithFacebook.setOnClickListener(LoginSelectionActivity.this);
		btnLoginWithVk.setOnClickListener(LoginSelectionActivity.this);
		btnLoginWithEmail.setOnClickListener(LoginSelectionActivity.this);
		termsAgreementTextview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginSelectionActivity.this,
						TermsAndConditionActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});

		// Kept so the Facebook lifecycle helper can be created later, on the first Facebook tap,
		// with the same saved state.
		bundle = savedInstanceState;

		// Facebook lifecycle helper callback
		lifecycleHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
				onSessionStateChanged(session, state, exception);
			}
		});

		// Init VK Sdk
		VKUIHelper.onCreate(this);
		// sdkListener is a field initializer, so it is already assigned before onCreate runs and
		// is never null here.
		VKSdk.initialize(sdkListener, getString(R.string.vk_app_id));

		// When no VK session can be restored, the app's certificate fingerprint is logged instead,
		// taken from the first array entry.
		if (VKSdk.wakeUpSession()) {
			Util.showErrorLog("wakeupsession", "treu");
		} else {
			Log.d("Fingerprint",
					VKUtil.getCertificateFingerprint(this, this
							.getPackageName())[0]);
		}

	}

	/**
	 * Routes taps on the three login buttons; the terms text has its own listener set in onCreate.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.activity_login_selecting_btnLoginWithFacebook:

			// A second Facebook tap does nothing until the flag is cleared; the flag is cleared
			// right away when there is no connection, so the user can retry.
			if (!isFaceBookClicked) {
				isFaceBookClicked = true;
				if (Util.checkConnection(mContext)) {

					// The lifecycle helper is created here rather than in onCreate, so the
					// Facebook session machinery starts only after the user picks Facebook.
					lifecycleHelper.onCreate(bundle);

					// With an existing session, the profile is fetched at once only if it is
					// already open; otherwise ensureOpenSession starts the login UI, and the
					// profile fetch happens later in onActivityResult.
					if (Session.getActiveSession() != null) {
						if (ensureOpenSession()) {
							getUserProfile();
						}
					} else {
						ensureOpenSession();
					}

				} else {
					isFaceBookClicked = false;
				}
			}

			break;

		case R.id.activity_login_selecting_btnLoginWithVk:
			// A tap while the flag is set only clears it, so the tap after that calls authorize
			// again; the outcome arrives through sdkListener.
			if (!isVkButtonClicked) {
				isVkButtonClicked = true;
				VKSdk.authorize(sMyScope, true, false);

			} else {
				isVkButtonClicked = false;
			}

			break;

		case R.id.activity_login_selecting_btnLoginWithEmail:

			Intent intent = new Intent(mContext, PhoneLoginActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * Closes this screen when any login has already stored a user id, for example after returning
	 * from PhoneLoginActivity; a missing key reads as "-1" and keeps the screen open.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		String userId = preferences.getString("userid", "-1");

		if (!(userId + "").equalsIgnoreCase("-1")) {
			finish();
		}

	}

	/**
	 * Asks the Graph API for the signed-in user on the active session; a null user in the callback
	 * ends the flow silently, and a live connection is needed to go on to loginFacebook.
	 */
	public void getUserProfile() {
		Request request = Request.newMeRequest(Session.getActiveSession(),
				new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser fbuser, Response response) {
						if (fbuser != null) {

							Util.showErrorLog("display_name", " : "
									+ fbuser.getFirstName() + " "
									+ fbuser.getLastName());

							Util.showErrorLog("fb_id", " : " + fbuser.getId());
							if (fbuser.asMap().get("email") != null) {
								Util.showErrorLog("email",
										" : "
												+ fbuser.asMap().get("email")
														.toString());
							}
							
							if (Util.checkConnection(mContext)) {
								 loginFacebook(fbuser);
							}else{
								// With no connection the tap guard is released, so the Facebook
								// button works again.
								isFaceBookClicked = false;
							}
							

						}
					}
				});
		request.executeAsync();
	}

	/**
	 * Returns true at once if the active session is already open; otherwise it starts opening one
	 * with the login UI allowed and returns the open state read right after that call. The user's
	 * answer arrives later, through onActivityResult.
	 */
	private boolean ensureOpenSession() {
		boolean check = true;
		if ((Session.getActiveSession() == null)
				|| !Session.getActiveSession().isOpened()) {

			Log.d("EnsureOpenSession", "if condition");

			Session.openActiveSession(this, true, PERMISSIONS,
					new Session.StatusCallback() {

						// callback when session changes state
						@Override
						public void call(Session session, SessionState state,
								Exception exception) {
							onSessionStateChanged(session, state, exception);
							Log.d("EnsureOpenSession", "calllllll");
						}
					});

			check = Session.getActiveSession().isOpened();
		}
		return check;
	}

	/**
	 * True only when the session and its permission list are non-null and every entry of
	 * PERMISSIONS is granted; a single missing entry returns false early.
	 */
	private boolean sessionHasNecessaryPerms(Session session) {
		boolean check = false;
		if (session != null && session.getPermissions() != null) {
			for (String requestedPerm : PERMISSIONS) {
				if (!session.getPermissions().contains(requestedPerm)) {
					return check;
				}
			}
			check = true;
		}
		return check;
	}

	/**
	 * Starts from a copy of all four permissions and removes each one already granted; a null
	 * session or permission list yields the full list, for example all four entries.
	 */
	private List<String> getMissingPermissions(Session session) {
		List<String> missingPerms = new ArrayList<String>(PERMISSIONS);
		if (session != null && session.getPermissions() != null) {
			for (String requestedPerm : PERMISSIONS) {
				if (session.getPermissions().contains(requestedPerm)) {
					missingPerms.remove(requestedPerm);
				}
			}
		}
		return missingPerms;
	}

	/**
	 * Runs for both the lifecycle helper's and ensureOpenSession's callbacks. An open session that
	 * lacks a permission gets a dialog builder whose Okay requests the missing read permissions
	 * and whose Quit closes the screen.
	 */
	private void onSessionStateChanged(final Session session,
			SessionState state, Exception exception) {
		if (state.isOpened() && !sessionHasNecessaryPerms(session)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Permision required.");
			builder.setPositiveButton("Okay",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Log.d("onStateChanged", "onclick");
							session.requestNewReadPermissions(new Session.NewPermissionsRequest(
									LoginSelectionActivity.this,
									getMissingPermissions(session)));
						}

					});
			builder.setNegativeButton("Quit",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		} else if (pickFriendsWhenSessionOpened && state.isOpened()) {
			pickFriendsWhenSessionOpened = false;
		}
	}

	/**
	 * Every result comes through here, whether from the VK login screen or the Facebook login UI.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.e("requestcode",":"+requestCode);
		// Results with this request code go to the VK helper; every other code is treated as
		// Facebook, passed to the active session, and followed by a profile fetch.
		if (requestCode == 61992) {
			VKUIHelper.onActivityResult(this, requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);
			getUserProfile();
		}
	}

	/**
	 * Converts a Facebook profile into the signup map, mirroring each entry into the log
	 * collection, and hands it to fbLoginToServerAsync.
	 */
	private void loginFacebook(GraphUser fbuser) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Prefixing with "" turns a null name or id into the text "null" instead of a null value.
		String firstName = "" + fbuser.getFirstName();
		String lastName = "" + fbuser.getLastName();
		String fbId = "" + fbuser.getId();
		String email = "";
		if(fbuser.asMap().get("email")!=null){
			email = "" + fbuser.asMap().get("email").toString();
		}
		String gender = "" + fbuser.asMap().get("gender").toString();
		// Gender "male" becomes "M" and "female" becomes "F", ignoring case, for example "Female"
		// becomes "F"; any other value is sent unchanged.
		if (!TextUtils.isEmpty(gender)) {
			if (gender.equalsIgnoreCase("male")) {
				gender = "M";
			} else if (gender.equalsIgnoreCase("female")) {
				gender = "F";
			}
		}
		// Profile picture address built from the Facebook id, asking for the large size; it is
		// sent as imgUrl.
		String imageLink = "http://graph.facebook.com/" + fbId + "/picture?type=large";

		params.put("action", "signup");
		logcollection.setLogVBlack("action", "signup");
		params.put("login_using", "fblogin");
		logcollection.setLogVBlack("login_using", "fblogin");
		params.put("id", fbId);
		logcollection.setLogVBlack("id", fbId);
		params.put("gender", gender);
		logcollection.setLogVBlack("gender", gender);
		params.put("loginid", fbId);
		logcollection.setLogVBlack("loginid", fbId);
		params.put("fb_user_id", fbId);
		logcollection.setLogVBlack("fb_user_id", fbId);
		// The device token comes from the "DEVICE_ID" preference; an empty string is used when it
		// was never stored.
		params.put("device_token_id", preferences.getString("DEVICE_ID", ""));
		logcollection.setLogVBlack("device_token_id", preferences.getString("DEVICE_ID", ""));
		params.put("fname", firstName);
		logcollection.setLogVBlack("fname", firstName);
		params.put("lname", lastName);
		logcollection.setLogVBlack("lname", lastName);
		params.put("email", ""+email);
		logcollection.setLogVBlack("email", ""+email);
		params.put("imgurl", imageLink);
		logcollection.setLogVBlack("imgurl", imageLink);
		params.put("device_type", "android");
		logcollection.setLogVBlack("device_type", "android");

		fbLoginToServerAsync(params);
		Log.v("device_token_id", preferences.getString("DEVICE_ID", ""));

	}

	// Facebook Login
	public void fbLoginToServerAsync(HashMap<String, String> param) {
		// Builds the signup GET from the map and runs it on a GeneralAsynctask; the response
		// handler below finishes the login.
		logcollection.setLogDBlue("LoginSelection FB: login async method called.");

		GeneralAsynctask submitAsync = new GeneralAsynctask(this) {
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					JSONObject jObj = new JSONObject(result);
					// Ack is compared as text, so only the exact string "1" counts as success; any
					// other value shows the server's msg.
					if (jObj.getString("Ack").equals("1")) {
						logcollection.setLogDBlue("fb login success.");
						logcollection.showToastLong("Login Success");
						JSONObject jsonUser = jObj.getJSONObject("UserDetails");

						String userid = jsonUser.getString("id");
						String fname = jsonUser.getString("fname");
						String lname = jsonUser.getString("lname");
						String image = jsonUser.getString("image");
						String phone = jsonUser.getString("phone");

						// Each value is committed separately before leaving; the stored userid is
						// what makes onResume close this screen if the user returns to it.
						preferences.edit().putString("profile_pic", image).commit();
						preferences.edit().putString("username", fname).commit();
						preferences.edit().putString("lname", lname).commit();
						preferences.edit().putString("userid", userid).commit();
						preferences.edit().putString("phone", phone).commit();

						// A blank phone, including one that is only spaces, sends the user to
						// PhoneNumberActivity to add one; otherwise the user goes straight to
						// HomeActivity.
						if (TextUtils.isEmpty(phone.trim())) {

							Intent intent = new Intent(mContext, PhoneNumberActivity.class);
							startActivity(intent);
							finish();
						} else {

							Intent intent = new Intent(mContext, HomeActivity.class);
							startActivity(intent);
							finish();
						}

					} else {
						logcollection.showToastLong(jObj.getString("msg"));
					}

				} catch (Exception e) {
					logcollection.setStackTrace(e);
					logcollection.showToastLong("Error: Unable to login.");

				} finally {

					// pdspinnerGeneral comes from GeneralAsynctask; dismissing it in finally
					// closes it after success, a server rejection and a parse error alike.
					pdspinnerGeneral.dismiss();
				}
			}
		};

		try {
			// Without a connection, only a toast is shown and no request is made.
			if (networkInfo.isConnectingToInternet()) {
				logcollection.setLogDBlue("LoginSelection FB :: Action: signup");

				// Each value is URL-encoded as UTF-8, so a first name "Ann Lee" is sent as
				// fname=Ann+Lee; language_settings is the device language code, such as "en". Only
				// some map keys are used: action is written literally, and the id, gender and
				// fb_user_id entries are not sent.
				String url = Util.API_PREFIX
						+ "&action=signup&login_using="
						+ URLEncoder.encode(param.get("login_using"), "utf-8")
						+ "&loginid=" + URLEncoder.encode(param.get("loginid"), "utf-8") + "&fname="
						+ URLEncoder.encode(param.get("fname"), "utf-8") + "&lname="
						+ URLEncoder.encode(param.get("lname"), "utf-8") + "&email="
						+ URLEncoder.encode(param.get("email"), "utf-8") + "&device_token_id="
						+ URLEncoder.encode(param.get("device_token_id"), "utf-8") + "&language_settings="
						+ URLEncoder.encode(Locale.getDefault().getLanguage(), "utf-8") + "&imgUrl="
						+ URLEncoder.encode(param.get("imgurl"), "utf-8") + "&device_type="
						+ URLEncoder.encode(param.get("device_type"), "utf-8");

				submitAsync.execute(url);
				
				Log.v("device_token_id", URLEncoder.encode(param.get("device_token_id")));
			} else {
				logcollection.showToastLong(getString(R.string.no_internet_message));
			}

		} catch (Exception e) {
			logcollection.setStackTrace(e);
		}
	}

	private com.android.volley.Response.Listener<String> loginSuccessLisner() {
		return new com.android.volley.Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.e("Json", "==> " + response);

				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				isFaceBookClicked = false;
				isVkButtonClicked = false;

				try {
					JSONObject jsonObject = new JSONObject(response);

					if (jsonObject != null
							&& jsonObject.getInt("Ack") == 1) {

						JSONObject jsonUser = jsonObject
								.getJSONObject("UserDetails");

						String userid = jsonUser.getString("id");
						String fname = jsonUser.getString("fname");
						String lname = jsonUser.getString("lname");
						String image = jsonUser.getString("image");
						String phone = jsonUser.getString("phone");

						preferences.edit()
								.putString("profile_pic", image).commit();
						preferences.edit()
								.putString("username", fname).commit();
						preferences.edit().putString("lname", lname)
								.commit();
						preferences.edit().putString("userid", userid)
								.commit();
						preferences.edit().putString("phone", phone)
								.commit();

						if (TextUtils.isEmpty(phone.trim())) {

							Intent intent = new Intent(mContext,
									PhoneNumberActivity.class);
							startActivity(intent);
							finish();

						} else {

							Intent intent = new Intent(mContext,
									HomeActivity.class);
							startActivity(intent);
							finish();
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}

	private com.android.volley.Response.ErrorListener loginErrorLisner() {
		return new com.android.volley.Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("Json Error", "==> " + error.getMessage());

				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				isFaceBookClicked = false;
				isVkButtonClicked = false;
				Util.showMessage(mContext, error.getMessage());

			}
		};
	}

	/**
	 * Lets the VK helper release this activity when it is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		VKUIHelper.onDestroy(this);
	}

	// VK Login sdk listener
	private final VKSdkListener sdkListener = new VKSdkListener() {

		// VK asks for a captcha; its dialog is shown, and the VK SDK handles the answer.
		@Override
		public void onCaptchaError(VKError captchaError) {
			new VKCaptchaDialog(captchaError).show();
		}

		@Override
		public void onTokenExpired(VKAccessToken expiredToken) {
			// An expired token starts a new authorization, and the guard is released.
			VKSdk.authorize(sMyScope);
			isVkButtonClicked = false;
		}

		@Override
		public void onAccessDenied(VKError authorizationError) {
			// Denied or cancelled VK login frees the button and shows the error text.
			isVkButtonClicked = false;
			Util.showMessage(mContext, authorizationError.toString());

		}

		@Override
		public void onReceiveNewToken(VKAccessToken newToken) {

			// A fresh VK token starts the profile fetch. Its email is kept as text, so a missing
			// email becomes "null", which loginVK later turns into an empty value.
			Util.showErrorLog("onnewtoken", "new");

			Util.showErrorLog("email", ":" + newToken.email);
			Util.showErrorLog("userid", ":" + newToken.userId);
			vkUserEmail = ""+newToken.email;
			// Requests the current user with the photo_200 field; the result goes to
			// mRequestListener.
			final VKRequest request = VKApi.users().get(
					VKParameters.from("fields", "photo_200"));
			request.executeWithListener(mRequestListener);
		}

		@Override
		public void onAcceptUserToken(VKAccessToken token) {
			// An already accepted token only releases the guard; no server login is made on this
			// path.
			Util.showErrorLog("oldtoken", "true");

			isVkButtonClicked = false;
		}
	};

	// Listener for the VK user information request
	VKRequest.VKRequestListener mRequestListener = new VKRequest.VKRequestListener() {

		@Override
		public void onComplete(VKResponse response) {

			// The parsed response is taken as a list, and its first entry is used as the signed-in
			// user.
			VKApiUser user = (VKApiUser) ((VKList<?>) response.parsedModel)
					.get(0);
			Util.showErrorLog("response", "oncomple : " + response.toString());
			Util.showErrorLog("fname", ":" + user.first_name);
			Util.showErrorLog("lname", ":" + user.last_name);
			Util.showErrorLog("photo", ":" + user.photo_200);

			// Server login runs only with a live connection; otherwise nothing further happens.
			if (Util.checkConnection(mContext)) {
				loginVK(user,vkUserEmail);
			}

		}

		@Override
		public void onError(VKError error) {
			Util.showErrorLog("response", "onerroe");

		}

		@Override
		public void onProgress(VKRequest.VKProgressType progressType,
				long bytesLoaded, long bytesTotal) {

			Util.showErrorLog("response", "progress");

		}

		@Override
		public void attemptFailed(VKRequest request, int attemptNumber,
				int totalAttempts) {

			Util.showErrorLog("response", "attempt failed");
		}
	};

	// VK Login
	private void loginVK(VKApiUser vkuser, String vkUserEmail) {
		// Builds the VK signup map; unlike the Facebook path, its picture key is "imgUrl", which
		// is the key vkLoginToServerAsync reads.
		HashMap<String, String> params = new HashMap<String, String>();
		String firstName = "" + vkuser.first_name;
		String lastName = "" + vkuser.last_name;
		String vkId = "" + vkuser.id;
		String imageLink = "" + vkuser.photo_200;
		// vkUserEmail is already text, and the "" prefix turns a null argument into "null" as
		// well.
		String email = ""+vkUserEmail;
		

		logcollection.setLogVBlack(imageLink);

		params.put("action", "signup");
		params.put("login_using", "vklogin");
		params.put("loginid", vkId);
		params.put("vk_user_id", vkId);
		params.put("device_token_id", preferences.getString("DEVICE_ID", ""));
		params.put("fname", firstName);
		params.put("lname", lastName);
		
		// Missing values arrive as the text "null"
		if(email.trim().equalsIgnoreCase("null")){
			params.put("email", "");
		}else{
			params.put("email", email);
		}
		
		// A missing photo is checked the same way: a "null" photo_200 becomes an empty imgUrl.
		if(imageLink.trim().equalsIgnoreCase("null")){
			params.put("imgUrl", "");
		}else{
			params.put("imgUrl", imageLink);
		}
		
		params.put("device_type", "android");

		// vk_user_id and action are kept in the map, but the URL builder below writes action
		// literally and doesn't send vk_user_id.
		vkLoginToServerAsync(params);

	}

	// VK login request to the server
	public void vkLoginToServerAsync(HashMap<String, String> param) {
		// Mirrors fbLoginToServerAsync: it sends the same signup query with login_using "vklogin"
		// and handles the reply the same way.
		logcollection.setLogDBlue("LoginSelection VK: login async method called.");

		GeneralAsynctask submitAsync = new GeneralAsynctask(this) {
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					JSONObject jObj = new JSONObject(result);
					// Success needs Ack to be exactly the text "1"; anything else shows the
					// server's msg as a toast.
					if (jObj.getString("Ack").equals("1")) {
						logcollection.setLogDBlue("vk login success.");
						logcollection.showToastLong("Login Success");
						JSONObject jsonUser = jObj.getJSONObject("UserDetails");

						String userid = jsonUser.getString("id");
						String fname = jsonUser.getString("fname");
						String lname = jsonUser.getString("lname");
						String image = jsonUser.getString("image");

						preferences.edit().putString("profile_pic", image).commit();
						preferences.edit().putString("username", fname).commit();
						preferences.edit().putString("lname", lname).commit();
						preferences.edit().putString("userid", userid).commit();

						// Phone is read after the other fields are stored, and it is not saved to
						// preferences on this path; blank after trimming means the user goes to
						// PhoneNumberActivity.
						String phone = jsonUser.getString("phone");
						if (TextUtils.isEmpty(phone.trim())) {

							Intent intent = new Intent(mContext, PhoneNumberActivity.class);
							startActivity(intent);
							finish();
						} else {
							Intent intent = new Intent(mContext, HomeActivity.class);
							startActivity(intent);
							finish();
						}

					} else {
						logcollection.showToastLong(jObj.getString("msg"));
					}

				} catch (Exception e) {
					logcollection.setStackTrace(e);
					logcollection.showToastLong("Error: Unable to login.");

				} finally {

					pdspinnerGeneral.dismiss();
				}
			}
		};

		try {
			if (networkInfo.isConnectingToInternet()) {
				logcollection.setLogDBlue("LoginSelection VK :: Action: signup");

				// Same query shape as the Facebook URL. Every value passes through UTF-8 URL
				// encoding, so the email "a+b@x" is sent as a%2Bb%40x.
				String url = Util.API_PREFIX
						+ "&action=signup&login_using="
						+ URLEncoder.encode(param.get("login_using"), "utf-8")
						+ "&loginid=" + URLEncoder.encode(param.get("loginid"), "utf-8") + "&fname="
						+ URLEncoder.encode(param.get("fname"), "utf-8") + "&lname="
						+ URLEncoder.encode(param.get("lname"), "utf-8") + "&email="
						+ URLEncoder.encode(param.get("email"), "utf-8") + "&device_token_id="
						+ URLEncoder.encode(param.get("device_token_id"), "utf-8") + "&language_settings="
						+ URLEncoder.encode(Locale.getDefault().getLanguage(), "utf-8") + "&imgUrl="
						+ URLEncoder.encode(param.get("imgUrl"), "utf-8") + "&device_type="
						+ URLEncoder.encode(param.get("device_type"), "utf-8");

				submitAsync.execute(url);
			} else {
				logcollection.showToastLong(getString(R.string.no_internet_message));
			}

		} catch (Exception e) {
			logcollection.setStackTrace(e);
		}
	}
}
