/*
 * Runs a one-to-one chat screen between the signed-in user and one other party. It loads the
 * conversation from a web API, shows it in a list, and sends text, image and location messages.
 * onCreate wires the views, reads the user id from preferences and the peer id from Util.from_id,
 * takes a location fix, and starts getchatlist1 to fill chatarraylist1, which ChatAdapter draws.
 * Each send task calls the sendChatMsg action; when the reply's Ack is "1" it starts getchatlist1
 * again, which rebuilds the list from the server. Camera and gallery results arrive in
 * onActivityResult, are decoded into sendImageBitmap, and the sendimage task reads that field in
 * the background.
 */
package com.ralnovio.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnovio.R;
import com.ralnovio.adapters.ChatAdapter;
import com.ralnovio.adapters.MemoAdapter;
import com.ralnovio.gpsutility.GPSTracker;
import com.ralnovio.networkconnection.ConnectionDetector;
import com.ralnovio.util.SessionManager;
import com.ralnovio.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends Activity {

	/**
	 * Session preferences from SessionManager. onCreate reads the user id and profile picture from
	 * them once.
	 */
	SharedPreferences preferences;
	LinearLayout avatar_linear;

	ListView listview;
	ChatAdapter madapter;
	/**
	 * The list object that ChatAdapter is bound to. getchatlist1 refills it in place with clear
	 * and addAll, and sendtextmessage appends to it. Because the object is never replaced, the
	 * adapter's reference stays valid.
	 */
	ArrayList<Chatlist1> chatarraylist1 = new ArrayList<Chatlist1>();
	ArrayList<Chatlist1> backupchatarraylist1 = new ArrayList<Chatlist1>();
	/**
	 * Raw body of the most recent HTTP reply from any task. Each task overwrites it from its own
	 * background thread.
	 */
	public static String responsestring;
	/**
	 * Set in onCreate. userid becomes "-1" when preferences hold no "userid", and that value is
	 * then sent as from_id.
	 */
	public static String profilepicture, userid;
	/**
	 * Peer id copied from Util.from_id in onCreate. It is sent as to_id by every send task and by
	 * getchatlist1.
	 */
	public static String toid;
	int preciousarraysize = 0;
	public static Timer timer;
	EditText commcnt;
	ImageView finish, send, back, attachfile;
	String commenttext;
	public static ViewPager vpPager;
	ImageView avatar;
	static Context mContext;
	Animation exitanimation, startanimation;

	/**
	 * Thirteen six-slot groups of memo drawables, plus the one-slot mImgArray14. They are static,
	 * so each onCreate rewrites the same values.
	 */
	public static int[] mImgArray1 = new int[6];
	public static int[] mImgArray2 = new int[6];
	public static int[] mImgArray3 = new int[6];
	public static int[] mImgArray4 = new int[6];
	public static int[] mImgArray5 = new int[6];
	public static int[] mImgArray6 = new int[6];

	public static int[] mImgArray7 = new int[6];
	public static int[] mImgArray8 = new int[6];
	public static int[] mImgArray9 = new int[6];
	public static int[] mImgArray10 = new int[6];
	public static int[] mImgArray11 = new int[6];
	public static int[] mImgArray12 = new int[6];
	public static int[] mImgArray13 = new int[6];

	public static int[] mImgArray14 = new int[1];
	public static int[] memoimages;

	/**
	 * Parallel by index to mImgArrayall, and both arrays have 79 entries. Numbering skips 79, so
	 * index 77 names image 78 and index 78 names image 80 in both arrays.
	 */
	public static String[] mImgArrayallstr = { "imgParkAppforMemo1.png",
			"imgParkAppforMemo2.png", "imgParkAppforMemo3.png",
			"imgParkAppforMemo4.png", "imgParkAppforMemo5.png",
			"imgParkAppforMemo6.png", "imgParkAppforMemo7.png",
			"imgParkAppforMemo8.png", "imgParkAppforMemo9.png",
			"imgParkAppforMemo10.png", "imgParkAppforMemo11.png",
			"imgParkAppforMemo12.png", "imgParkAppforMemo13.png",
			"imgParkAppforMemo14.png", "imgParkAppforMemo15.png",
			"imgParkAppforMemo16.png", "imgParkAppforMemo17.png",
			"imgParkAppforMemo18.png", "imgParkAppforMemo19.png",
			"imgParkAppforMemo20.png", "imgParkAppforMemo21.png",
			"imgParkAppforMemo22.png", "imgParkAppforMemo23.png",
			"imgParkAppforMemo24.png", "imgParkAppforMemo25.png",
			"imgParkAppforMemo26.png", "imgParkAppforMemo27.png",
			"imgParkAppforMemo28.png", "imgParkAppforMemo29.png",
			"imgParkAppforMemo30.png", "imgParkAppforMemo31.png",
			"imgParkAppforMemo32.png", "imgParkAppforMemo33.png",
			"imgParkAppforMemo34.png", "imgParkAppforMemo35.png",
			"imgParkAppforMemo36.png", "imgParkAppforMemo37.png",
			"imgParkAppforMemo38.png", "imgParkAppforMemo39.png",
			"imgParkAppforMemo40.png", "imgParkAppforMemo41.png",
			"imgParkAppforMemo42.png", "imgParkAppforMemo43.png",
			"imgParkAppforMemo44.png", "imgParkAppforMemo45.png",
			"imgParkAppforMemo46.png", "imgParkAppforMemo47.png",
			"imgParkAppforMemo48.png", "imgParkAppforMemo49.png",
			"imgParkAppforMemo50.png", "imgParkAppforMemo51.png",
			"imgParkAppforMemo52.png", "imgParkAppforMemo53.png",
			"imgParkAppforMemo54.png", "imgParkAppforMemo55.png",
			"imgParkAppforMemo56.png", "imgParkAppforMemo57.png",
			"imgParkAppforMemo58.png", "imgParkAppforMemo59.png",
			"imgParkAppforMemo60.png", "imgParkAppforMemo61.png",
			"imgParkAppforMemo62.png", "imgParkAppforMemo63.png",
			"imgParkAppforMemo64.png", "imgParkAppforMemo65.png",
			"imgParkAppforMemo66.png", "imgParkAppforMemo67.png",
			"imgParkAppforMemo68.png", "imgParkAppforMemo69.png",
			"imgParkAppforMemo70.png", "imgParkAppforMemo71.png",
			"imgParkAppforMemo72.png", "imgParkAppforMemo73.png",
			"imgParkAppforMemo74.png", "imgParkAppforMemo75.png",
			"imgParkAppforMemo76.png", "imgParkAppforMemo77.png",
			"imgParkAppforMemo78.png", "imgParkAppforMemo80.png" };

	public static int[] mImgArrayall = { R.drawable.imgparkappformemo1,
			R.drawable.imgparkappformemo2, R.drawable.imgparkappformemo3,
			R.drawable.imgparkappformemo4, R.drawable.imgparkappformemo5,
			R.drawable.imgparkappformemo6, R.drawable.imgparkappformemo7,
			R.drawable.imgparkappformemo8, R.drawable.imgparkappformemo9,
			R.drawable.imgparkappformemo10, R.drawable.imgparkappformemo11,
			R.drawable.imgparkappformemo12, R.drawable.imgparkappformemo13,
			R.drawable.imgparkappformemo14, R.drawable.imgparkappformemo15,
			R.drawable.imgparkappformemo16, R.drawable.imgparkappformemo17,
			R.drawable.imgparkappformemo18, R.drawable.imgparkappformemo19,
			R.drawable.imgparkappformemo20, R.drawable.imgparkappformemo21,
			R.drawable.imgparkappformemo22, R.drawable.imgparkappformemo23,
			R.drawable.imgparkappformemo24, R.drawable.imgparkappformemo25,
			R.drawable.imgparkappformemo26, R.drawable.imgparkappformemo27,
			R.drawable.imgparkappformemo28, R.drawable.imgparkappformemo29,
			R.drawable.imgparkappformemo30, R.drawable.imgparkappformemo31,
			R.drawable.imgparkappformemo32, R.drawable.imgparkappformemo33,
			R.drawable.imgparkappformemo34, R.drawable.imgparkappformemo35,
			R.drawable.imgparkappformemo36, R.drawable.imgparkappformemo37,
			R.drawable.imgparkappformemo38, R.drawable.imgparkappformemo39,
			R.drawable.imgparkappformemo40, R.drawable.imgparkappformemo41,
			R.drawable.imgparkappformemo42, R.drawable.imgparkappformemo43,
			R.drawable.imgparkappformemo44, R.drawable.imgparkappformemo45,
			R.drawable.imgparkappformemo46, R.drawable.imgparkappformemo47,
			R.drawable.imgparkappformemo48, R.drawable.imgparkappformemo49,
			R.drawable.imgparkappformemo50, R.drawable.imgparkappformemo51,
			R.drawable.imgparkappformemo52, R.drawable.imgparkappformemo53,
			R.drawable.imgparkappformemo54, R.drawable.imgparkappformemo55,
			R.drawable.imgparkappformemo56, R.drawable.imgparkappformemo57,
			R.drawable.imgparkappformemo58, R.drawable.imgparkappformemo59,
			R.drawable.imgparkappformemo60, R.drawable.imgparkappformemo61,
			R.drawable.imgparkappformemo62, R.drawable.imgparkappformemo63,
			R.drawable.imgparkappformemo64, R.drawable.imgparkappformemo65,
			R.drawable.imgparkappformemo66, R.drawable.imgparkappformemo67,
			R.drawable.imgparkappformemo68, R.drawable.imgparkappformemo69,
			R.drawable.imgparkappformemo70, R.drawable.imgparkappformemo71,
			R.drawable.imgparkappformemo72, R.drawable.imgparkappformemo73,
			R.drawable.imgparkappformemo74, R.drawable.imgparkappformemo75,
			R.drawable.imgparkappformemo76, R.drawable.imgparkappformemo77,
			R.drawable.imgparkappformemo78, R.drawable.imgparkappformemo80 };
	GPSTracker gps;
	/**
	 * Last known coordinates, 0 until a fix is read. They are refreshed before each text or
	 * location send. sendimage, sendtextmessage and sharelocation all put them in the request URL.
	 */
	public static double Currentlatitude = 0;
	public static double Currentlongitude = 0;

	ConnectionDetector networkInfo;
	Uri outputFileUri;
	File file;
	TextView name_text;
	String name;
	/**
	 * Set to true before reloads and by getAppContext; nothing in this class reads it.
	 */
	public static boolean isfirstload = true;

	/**
	 * Keeps the ViewPager's selected page index in a static field, so the index can be read
	 * without a reference to the listener. It starts at 0, matching setCurrentItem(0) in onCreate.
	 */
	public static class PageListener extends
			ViewPager.SimpleOnPageChangeListener {
		public static int currentPage = 0;

		@Override
		public void onPageSelected(int position) {
			currentPage = position;
			System.out.println("position" + currentPage);
		}
	}

	/**
	 * The list is not reloaded on resume. Reloads start from onCreate, getChatListAsyncCall and
	 * the success paths of the send tasks.
	 */
	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Order matters here: madapter is created and bound before getchatlist1 starts, because that
	 * task's onPostExecute calls madapter. networkInfo is also set here, and later click handlers
	 * and tasks rely on it not being null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatactivity);

		avatar = (ImageView) findViewById(R.id.avatar);
		commcnt = (EditText) findViewById(R.id.commcnt);
		send = (ImageView) findViewById(R.id.send);
		avatar_linear = (LinearLayout) findViewById(R.id.avatar_linear);
		listview = (ListView) findViewById(R.id.listview);
		finish = (ImageView) findViewById(R.id.finish);
		back = (ImageView) findViewById(R.id.back);
		attachfile = (ImageView) findViewById(R.id.attachfile);

		SessionManager sessionManager = new SessionManager(this);
		preferences = sessionManager.getPreferences();

		// getString falls back to "-1" when no user id is stored.
		userid = "" + preferences.getString("userid", "-1");
		profilepicture = preferences.getString("profile_pic", "");
		System.out.println("profilepicture" + profilepicture);

		// Util.from_id must be set before this activity starts, or every request carries whatever
		// value it already holds.
		toid = Util.from_id;

		// The adapter wraps chatarraylist1 itself. Changes to that list followed by
		// notifyDataSetChanged update the view without rebinding.
		madapter = new ChatAdapter(this, 0, chatarraylist1);
		listview.setAdapter(madapter);

		// get current location
		gps = new GPSTracker(this);

		// check if GPS enabled
		if (gps.canGetLocation()) {

			// Read once at start-up. When location is unavailable, the static coordinates keep
			// their previous values (0 in a fresh process) and the settings prompt is shown.
			Currentlatitude = gps.getLatitude();
			Currentlongitude = gps.getLongitude();

			Log.v("Currentlatitude", String.valueOf(Currentlatitude));
			Log.v("Currentlongitude", String.valueOf(Currentlongitude));
		} else {
			// can't get location
			// GPS or Network is not enabled
			// Ask user to enable GPS/network in settings
			gps.showSettingsAlert();
		}

		// Saved in a static field so that getAppContext can hand out this activity.
		mContext = this;

		finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		name_text = (TextView) findViewById(R.id.name);
		// Title comes from the "name" extra of the launching intent.
		name_text.setText(getIntent().getStringExtra("name"));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Fills the groups in sequence, so mImgArrayN[k] holds image 6*(N-1)+k+1. For example,
		// mImgArray3[2] is image 6*2+2+1 = 15.
		mImgArray1[0] = R.drawable.imgparkappformemo1;
		mImgArray1[1] = R.drawable.imgparkappformemo2;
		mImgArray1[2] = R.drawable.imgparkappformemo3;
		mImgArray1[3] = R.drawable.imgparkappformemo4;
		mImgArray1[4] = R.drawable.imgparkappformemo5;
		mImgArray1[5] = R.drawable.imgparkappformemo6;

		mImgArray2[0] = R.drawable.imgparkappformemo7;
		mImgArray2[1] = R.drawable.imgparkappformemo8;
		mImgArray2[2] = R.drawable.imgparkappformemo9;
		mImgArray2[3] = R.drawable.imgparkappformemo10;
		mImgArray2[4] = R.drawable.imgparkappformemo11;
		mImgArray2[5] = R.drawable.imgparkappformemo12;

		mImgArray3[0] = R.drawable.imgparkappformemo13;
		mImgArray3[1] = R.drawable.imgparkappformemo14;
		mImgArray3[2] = R.drawable.imgparkappformemo15;
		mImgArray3[3] = R.drawable.imgparkappformemo16;
		mImgArray3[4] = R.drawable.imgparkappformemo17;
		mImgArray3[5] = R.drawable.imgparkappformemo18;

		mImgArray4[0] = R.drawable.imgparkappformemo19;
		mImgArray4[1] = R.drawable.imgparkappformemo20;
		mImgArray4[2] = R.drawable.imgparkappformemo21;
		mImgArray4[3] = R.drawable.imgparkappformemo22;
		mImgArray4[4] = R.drawable.imgparkappformemo23;
		mImgArray4[5] = R.drawable.imgparkappformemo24;

		mImgArray5[0] = R.drawable.imgparkappformemo25;
		mImgArray5[1] = R.drawable.imgparkappformemo26;
		mImgArray5[2] = R.drawable.imgparkappformemo27;
		mImgArray5[3] = R.drawable.imgparkappformemo28;
		mImgArray5[4] = R.drawable.imgparkappformemo29;
		mImgArray5[5] = R.drawable.imgparkappformemo30;

		mImgArray6[0] = R.drawable.imgparkappformemo31;
		mImgArray6[1] = R.drawable.imgparkappformemo32;
		mImgArray6[2] = R.drawable.imgparkappformemo33;
		mImgArray6[3] = R.drawable.imgparkappformemo34;
		mImgArray6[4] = R.drawable.imgparkappformemo35;
		mImgArray6[5] = R.drawable.imgparkappformemo36;

		mImgArray7[0] = R.drawable.imgparkappformemo37;
		mImgArray7[1] = R.drawable.imgparkappformemo38;
		mImgArray7[2] = R.drawable.imgparkappformemo39;
		mImgArray7[3] = R.drawable.imgparkappformemo40;
		mImgArray7[4] = R.drawable.imgparkappformemo41;
		mImgArray7[5] = R.drawable.imgparkappformemo42;

		mImgArray8[0] = R.drawable.imgparkappformemo43;
		mImgArray8[1] = R.drawable.imgparkappformemo44;
		mImgArray8[2] = R.drawable.imgparkappformemo45;
		mImgArray8[3] = R.drawable.imgparkappformemo46;
		mImgArray8[4] = R.drawable.imgparkappformemo47;
		mImgArray8[5] = R.drawable.imgparkappformemo48;

		mImgArray9[0] = R.drawable.imgparkappformemo49;
		mImgArray9[1] = R.drawable.imgparkappformemo50;
		mImgArray9[2] = R.drawable.imgparkappformemo51;
		mImgArray9[3] = R.drawable.imgparkappformemo52;
		mImgArray9[4] = R.drawable.imgparkappformemo53;
		mImgArray9[5] = R.drawable.imgparkappformemo54;

		mImgArray10[0] = R.drawable.imgparkappformemo55;
		mImgArray10[1] = R.drawable.imgparkappformemo56;
		mImgArray10[2] = R.drawable.imgparkappformemo57;
		mImgArray10[3] = R.drawable.imgparkappformemo58;
		mImgArray10[4] = R.drawable.imgparkappformemo59;
		mImgArray10[5] = R.drawable.imgparkappformemo60;

		mImgArray11[0] = R.drawable.imgparkappformemo61;
		mImgArray11[1] = R.drawable.imgparkappformemo62;
		mImgArray11[2] = R.drawable.imgparkappformemo63;
		mImgArray11[3] = R.drawable.imgparkappformemo64;
		mImgArray11[4] = R.drawable.imgparkappformemo65;
		mImgArray11[5] = R.drawable.imgparkappformemo66;

		mImgArray12[0] = R.drawable.imgparkappformemo67;
		mImgArray12[1] = R.drawable.imgparkappformemo68;
		mImgArray12[2] = R.drawable.imgparkappformemo69;
		mImgArray12[3] = R.drawable.imgparkappformemo70;
		mImgArray12[4] = R.drawable.imgparkappformemo71;
		mImgArray12[5] = R.drawable.imgparkappformemo72;

		mImgArray13[0] = R.drawable.imgparkappformemo73;
		mImgArray13[1] = R.drawable.imgparkappformemo74;
		mImgArray13[2] = R.drawable.imgparkappformemo75;
		mImgArray13[3] = R.drawable.imgparkappformemo76;
		mImgArray13[4] = R.drawable.imgparkappformemo77;
		mImgArray13[5] = R.drawable.imgparkappformemo78;

		mImgArray14[0] = R.drawable.imgparkappformemo80;

		// The listener keeps PageListener.currentPage in step with the memo page shown.
		// MemoAdapter gets the application context, not this activity.
		PageListener pageListener = new PageListener();
		vpPager = (ViewPager) findViewById(R.id.vpPager);
		vpPager.setAdapter(new MemoAdapter(getApplicationContext()));

		vpPager.setCurrentItem(0);
		vpPager.setOnPageChangeListener(pageListener);

		// A text message needs three things before it is sent: non-blank trimmed text, an
		// available location, and network. If location is off, the settings prompt is shown and
		// nothing is sent.
		send.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {

				// Must be set before the task is built, because sendtextmessage copies this field
				// in its field initializer.
				commenttext = commcnt.getText().toString().trim();
				if (commenttext.equals("")) {
					Toast.makeText(getBaseContext(),
							"Comment can’t be blank", Toast.LENGTH_LONG)
							.show();
				} else {
					// A fresh tracker is made so the coordinates sent with the message come from
					// the fix at send time.
					gps = new GPSTracker(ChatActivity.this);

					// check if GPS enabled
					if (gps.canGetLocation()) {

						Currentlatitude = gps.getLatitude();
						Currentlongitude = gps.getLongitude();

						Log.v("Currentlatitude",
								String.valueOf(Currentlatitude));
						Log.v("Currentlongitude",
								String.valueOf(Currentlongitude));

						networkInfo = new ConnectionDetector(ChatActivity.this);
						if (networkInfo.isConnectingToInternet()) {
							// A new task object is made for each send, because an AsyncTask
							// instance can be executed only once.
							sendtextmessage senttextmessage = new sendtextmessage();
							senttextmessage.execute("");

							// The box is cleared as soon as the task starts. The task keeps its
							// own copy of the text, so clearing does not affect what is sent.
							commcnt.setText("");
						} else {
							Toast.makeText(ChatActivity.this,
									"No Internet Present", Toast.LENGTH_LONG)
									.show();
						}
					} else {
						// can't get location
						// GPS or Network is not enabled
						// Ask user to enable GPS/network in settings
						gps.showSettingsAlert();
					}

				}
			}
		});

		// The first load runs only when a network is present. Otherwise the list stays empty until
		// a later reload.
		networkInfo = new ConnectionDetector(this);
		if (networkInfo.isConnectingToInternet()) {
			new getchatlist1().execute();
		} else {
			Toast.makeText(this, "No Internet Present", Toast.LENGTH_LONG)
					.show();
		}

		// Returning false leaves the touch to the list, so it still scrolls and handles item
		// clicks after the panel and keyboard are hidden.
		listview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (avatar_linear.getVisibility() == View.VISIBLE) {
					avatar_linear.setVisibility(View.GONE);
				}
				InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
				imm.hideSoftInputFromWindow(listview.getWindowToken(), 0);
				return false;
			}
		});
		// Toggles the avatar panel. The keyboard is hidden only when the panel opens, so the
		// keyboard does not cover it.
		avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (avatar_linear.getVisibility() == View.VISIBLE) {
					avatar_linear.setVisibility(View.GONE);
				} else {
					avatar_linear.setVisibility(View.VISIBLE);
					InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
					imm.hideSoftInputFromWindow(avatar.getWindowToken(), 0);

				}
			}
		});

		// Opens the attachment sheet with its camera, gallery and location choices.
		attachfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				newAttachimgDialog();
			}
		});
	}

	/**
	 * Builds a bottom-anchored, untitled dialog with a transparent background and three actions
	 * plus cancel. Each choice dismisses the dialog after acting. The window animation and gravity
	 * are set before show, so they apply to the first display.
	 */
	public void newAttachimgDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
		// requestFeature must come before setContentView; Android throws if a window feature is
		// requested after the content is set.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialogforattachimagechat);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		RelativeLayout cancel = (RelativeLayout) dialog
				.findViewById(R.id.cancel);
		dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL;

		RelativeLayout rltakephoto = (RelativeLayout) dialog
				.findViewById(R.id.rltakephoto);
		RelativeLayout rlchoosephoto = (RelativeLayout) dialog
				.findViewById(R.id.rlchoosephoto);
		RelativeLayout rlsherelocation = (RelativeLayout) dialog
				.findViewById(R.id.rlsherelocation);

		dialog.show();

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startanimation = AnimationUtils.loadAnimation(
						ChatActivity.this, R.anim.slide_in_bottom);
				exitanimation = AnimationUtils.loadAnimation(ChatActivity.this,
						R.anim.slide_out_bottom);

				dialog.dismiss();
			}
		});

		rltakephoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera is asked to write the full image to a file named from the current
				// time in milliseconds, such as img_<millis>.jpg, in external storage. setupImage
				// later reads this same outputFileUri.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				file = new File(Environment.getExternalStorageDirectory(),
						"img_" + System.currentTimeMillis()
								+ ".jpg");
				outputFileUri = Uri.fromFile(file);

				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

				// request code 3 is the camera capture
				startActivityForResult(intent, 3);
				dialog.dismiss();
			}
		});

		rlchoosephoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A gallery pick comes back with request code RESULT_LOAD_IMAGE, which is 1.
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, RESULT_LOAD_IMAGE);
				dialog.dismiss();
			}
		});

		rlsherelocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing a location needs network and an available location fix. The coordinates
				// are written to the static fields before sharelocation reads them.
				if (networkInfo.isConnectingToInternet()) {
					gps = new GPSTracker(ChatActivity.this);
					if (gps.canGetLocation()) {
						Currentlatitude = gps.getLatitude();
						Currentlongitude = gps.getLongitude();
						sharelocation sharelocation = new sharelocation();
						sharelocation.execute();
					} else {
						gps.showSettingsAlert();
					}
				} else {
					Toast.makeText(ChatActivity.this, "No Internet Present",
							Toast.LENGTH_LONG).show();
				}

				dialog.dismiss();
			}
		});
	}

	/**
	 * onActivityResult handles only RESULT_LOAD_IMAGE (1) and the literal 3.
	 */
	final int CAMERA_CAPTURE = 1;
	final int RESULT_LOAD_IMAGE = 1;
	final int CROP_FROM_CAMERA = 2;
	Uri imageUri = null;

	/**
	 * Set on the main thread before sendimage starts; the task compresses and uploads this bitmap.
	 * A later pick replaces it, even while an earlier upload may still be reading it.
	 */
	private Bitmap sendImageBitmap = null;

	/**
	 * Only RESULT_OK results are handled, so a cancelled camera or gallery request changes
	 * nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_LOAD_IMAGE:
				try {
					Log.v("data", data.toString());
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Log.v("selectedImage", selectedImage.toString());
					Log.v("filePathColumn", filePathColumn.toString());

					// The file path comes from the MediaStore DATA column. If the query returns no
					// cursor, the URI string itself is used as the path.
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						picturePath = cursor.getString(columnIndex);
						cursor.close();
					} else {
						picturePath = selectedImage.toString();
					}
					// If ExifInterface cannot open the path, exif stays null and the next call
					// throws. The outer catch then shows the "Failed to load image" toast.
					ExifInterface exif = null;
					try {
						exif = new ExifInterface(picturePath);
					} catch (IOException e) {
						e.printStackTrace();
					}
					String exifOrientation = exif
							.getAttribute(ExifInterface.TAG_ORIENTATION);
					// a picture with no orientation tag, such as a screenshot, is upright
					if (exifOrientation == null)
						exifOrientation = String.valueOf(ExifInterface.ORIENTATION_NORMAL);
					Log.v("----exifOrientation------", exifOrientation);
					// The file is decoded at a quarter on each side, so a large photo is never
					// whole in memory.
					BitmapFactory.Options quarter = new BitmapFactory.Options();
					quarter.inSampleSize = 4;
					sendImageBitmap = BitmapFactory.decodeFile(picturePath, quarter);
					// ROTATE_90, ROTATE_180 and ROTATE_270 tags turn the bitmap by that many
					// degrees. Any other tag value leaves the matrix as identity, so the image is
					// copied unrotated.
					Matrix matrix = new Matrix();
					if (!exifOrientation.equals(ExifInterface.ORIENTATION_NORMAL)) {
						if (exifOrientation
								.equals(String
										.valueOf(ExifInterface.ORIENTATION_ROTATE_90)))
							matrix.postRotate(90);
						else if (exifOrientation
								.equals(String
										.valueOf(ExifInterface.ORIENTATION_ROTATE_180)))
							matrix.postRotate(180);
						else if (exifOrientation
								.equals(String
										.valueOf(ExifInterface.ORIENTATION_ROTATE_270)))
							matrix.postRotate(270);
					}
					// The quarter-size copy is what gets rotated. For example, 4000x3000 becomes
					// 1000x750.
					Bitmap scaledBitmap = Bitmap.createScaledBitmap(
							sendImageBitmap, sendImageBitmap.getWidth(),
							sendImageBitmap.getHeight(), true);
					// Applies the matrix to the quarter-size copy. A 90-degree turn makes 1000x750
					// into 750x1000.
					sendImageBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
							scaledBitmap.getWidth(), scaledBitmap.getHeight(),
							matrix, true);
					// With no network the bitmap is still stored in sendImageBitmap, but no upload
					// starts.
					if (sendImageBitmap != null) {
						if (networkInfo.isConnectingToInternet()) {
							sendimage sendimage = new sendimage();
							sendimage.execute();
						} else {
							Toast.makeText(ChatActivity.this,
									"No Internet Present", Toast.LENGTH_LONG)
									.show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ChatActivity.this,
							"Sorry! Failed to load image", Toast.LENGTH_LONG)
							.show();
				}
				break;

			// Camera result. Failures here are only logged and show no toast, unlike the gallery
			// branch.
			case 3:
				try {

					sendImageBitmap = setupImage(data);
					if (sendImageBitmap != null) {
						if (networkInfo.isConnectingToInternet()) {
							sendimage sendimage = new sendimage();
							sendimage.execute();
						} else {
							Toast.makeText(ChatActivity.this,
									"No Internet Present", Toast.LENGTH_LONG)
									.show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			}
		}
	}

	/**
	 * Tries the "data" extra first. When it holds a bitmap, that bitmap is written as JPEG at
	 * quality 100 to outputFileUri and returned. A NullPointerException anywhere in the block,
	 * such as from a missing intent or missing extras, falls back to decoding the file the camera
	 * wrote. Other exceptions are logged and whatever bm holds is returned, which may be null; a
	 * null result means no upload.
	 */
	public Bitmap setupImage(Intent data) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap bm = null;
		opts.inSampleSize = 2; // make size 1/2 height, 1/2 width
		try {
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			bm = bitmap; // save the captured photo
			Log.v("ManageImage-hero", "the data.getData seems to be valid");
			FileOutputStream out = new FileOutputStream(
					outputFileUri.getPath());
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (NullPointerException t) {
			Log.v("ManageImage-other", "another phone type");
			bm = otherImageProcessing(opts); // save the captured photo
		} catch (Exception e) {
			Log.e("ManageImage-setupImage", "problem setting up the image", e); // print to logcat
		}
		return bm;
	}

	/**
	 * Decodes the camera's file using the caller's options. With inSampleSize 2, a 3000x4000 photo
	 * decodes to 1500x2000. No EXIF rotation is applied on this path, and any failure returns
	 * null.
	 */
	private Bitmap otherImageProcessing(BitmapFactory.Options opts) {
		Bitmap bm = null;
		FileInputStream fis;
		try {
			fis = new FileInputStream(outputFileUri.getPath());
			BufferedInputStream bis = new BufferedInputStream(fis);
			bm = BitmapFactory.decodeStream(bis, null, opts); // save the captured photo
			fis.close();
			bis.close();
		} catch (Exception e) {
			Log.e("ManageImage-otherImageProcessing", "Cannot load image", e); // print to logcat
		}
		return bm;
	}

	/**
	 * Set by the gallery branch of onActivityResult and read by ExifInterface and decodeFile
	 * there.
	 */
	private String picturePath = null;

	private void showToastLong(String errmsg) {

		Toast.makeText(this, errmsg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Public way to reload the conversation. It starts a new task each time, since one AsyncTask
	 * runs only once.
	 */
	public void getChatListAsyncCall() {
		isfirstload = true;
		new getchatlist1().execute();

	}

	/**
	 * Returns the activity saved in the last onCreate, or null if no onCreate has run. It also
	 * sets isfirstload to true.
	 */
	public static Context getAppContext() {
		isfirstload = true;
		return mContext;
	}

	/**
	 * One message as the server sends it, with every field a string. city is empty when the
	 * message has no coordinates or geocoding finds no place. datetime is empty for rows added
	 * locally after a send.
	 */
	public class Chatlist1 {
		public String fromid, toid, messge, datetime, msgtype, imgurl,
				latString, longString, city;

		public Chatlist1(String fromid, String toid, String messge,
				String datetime, String msgtype, String imgurl,
				String latString, String longString, String city) {
			this.fromid = fromid;
			this.toid = toid;
			this.messge = messge;
			this.datetime = datetime;
			this.msgtype = msgtype;
			this.imgurl = imgurl;
			this.latString = latString;
			this.longString = longString;
			this.city = city;
		}
	}

	/**
	 * Fetches messages with from_id set to this user and to_id set to the peer. It builds a new
	 * row list off the main thread and swaps it into chatarraylist1 in onPostExecute, so the
	 * adapter's list changes only on the UI thread.
	 */
	public class getchatlist1 extends AsyncTask<Void, Void, Void> {
		// This reload's rows, built off the main thread; null unless the reply had Ack "1".
		ArrayList<Chatlist1> rows;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				StringBuilder sb = new StringBuilder();
				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(Util.API_PREFIX
						+ "&action=getChatMsg" + "&from_id=" + userid
						+ "&to_id=" + toid);
				System.out.println(Util.API_PREFIX + "&action=getChatMsg"
						+ "&from_id=" + userid + "&to_id=" + toid);

				try {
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
							sb.append(line);
						}
						Log.v("Getter", "Your data: " + sb.toString());
					} else {
						Log.e("Getter", "Failed to download file");
					}
					// On a non-200 status the body is "", which fails JSON parsing below, so the
					// list keeps its rows.
					responsestring = sb.toString();
					System.out.println(responsestring);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					// A missing "Ack" key throws JSONException, which is caught below and leaves
					// rows null, so the visible list is untouched.
					JSONObject jobj = new JSONObject(sb.toString());
					String Ack = jobj.getString("Ack");
					// Any Ack other than "1" leaves the list as it was. The adapter is only notified
					// in onPostExecute when the list holds a row.
					if (Ack.equals("1")) {
						JSONArray jarray = jobj.getJSONArray("allconversations");
						rows = new ArrayList<Chatlist1>();
						// A JSONException from a missing key in one element leaves this loop at
						// the outer catch. The rows built before that element still replace the
						// list.
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jobj1 = jarray.getJSONObject(i);
							Geocoder gcd = new Geocoder(ChatActivity.this,
									Locale.getDefault());

							try {

								// The geocoder is skipped only when both lat and lon are empty. If
								// just one is empty, parseDouble("") throws NumberFormatException,
								// and that message alone is dropped.
								if (jobj1.getString("lat").equals("")
										&& jobj1.getString("lon").equals("")) {
									rows
											.add(new Chatlist1(
													jobj1.getString("from_id"),
													jobj1.getString("to_id"),
													jobj1.getString("messge"),
													jobj1.getString("datetime"),
													jobj1.getString("message_type"),
													jobj1.getString("file"), jobj1
															.getString("lat"), jobj1
															.getString("lon"), ""));
								} else {
									// Geocoder runs on this background thread, once per message
									// that has coordinates. An IOException from it drops that
									// message only, and the loop goes on.
									List<Address> addresses = gcd.getFromLocation(
											Double.parseDouble(jobj1
													.getString("lat")), Double
													.parseDouble(jobj1
															.getString("lon")), 1);
									if (addresses.size() > 0) {
										System.out.println(addresses.get(0)
												.getLocality());
									}
									rows
											.add(new Chatlist1(
													jobj1.getString("from_id"),
													jobj1.getString("to_id"),
													jobj1.getString("messge"),
													jobj1.getString("datetime"),
													jobj1.getString("message_type"),
													jobj1.getString("file"), jobj1
															.getString("lat"), jobj1
															.getString("lon"),
													addresses.size() > 0 ? addresses
															.get(0).getLocality()
															: ""));
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (IOException e) {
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

			// rows is null after a failed fetch or an Ack other than "1"; in that case the
			// previous rows stay. Refilling the same object keeps the adapter bound.
			if (rows != null) {
				chatarraylist1.clear();
				chatarraylist1.addAll(rows);
			}
			if (chatarraylist1.size() > 0) {
				try {
					madapter.notifyDataSetChanged();
					// Scrolls to the newest row. With 12 rows the selection is position 11.
					listview.setSelection(madapter.getCount() - 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fetches the reverse direction, from the peer to this user. It appends each message to
	 * chatarraylist1 without clearing the list or checking Ack, and every row gets the fixed city
	 * string set in the loop. onPostExecute only logs the list size and does not notify the
	 * adapter.
	 */
	public class getchatlist2 extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				StringBuilder sb = new StringBuilder();
				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(Util.API_PREFIX
						+ "&action=getChatMsg" + "&from_id=" + toid
						+ "&to_id=" + userid);
				System.out.println(Util.API_PREFIX + "&action=getChatMsg"
						+ "&from_id=" + toid + "&to_id=" + userid);

				try {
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
							sb.append(line);
						}
						Log.v("Getter", "Your data: " + sb.toString());
					} else {
						Log.e("Getter", "Failed to download file");
					}
					responsestring = sb.toString();

					System.out.println(responsestring);

					try {
						JSONObject jobj = new JSONObject(responsestring);

						JSONArray jarray = jobj.getJSONArray("allconversations");
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jobj1 = jarray.getJSONObject(i);
							String City = "kolkata";

							chatarraylist1.add(new Chatlist1(jobj1
									.getString("from_id"), jobj1
									.getString("to_id"), jobj1
									.getString("messge"), jobj1
									.getString("datetime"), jobj1
									.getString("message_type"), jobj1
									.getString("file"), jobj1.getString("lat"),
									jobj1.getString("lon"), City));

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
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
			System.out.println("sizeeeee" + chatarraylist1.size());
		}
	}

	/**
	 * Uploads sendImageBitmap as a multipart POST. The ids, type "image" and current coordinates
	 * go in the query string, and the bitmap goes in a PNG part named "image" with file name
	 * Image.png. The task returns the reply's Ack, or "" when any step fails.
	 */
	class sendimage extends AsyncTask<String, Integer, String> {
		public JSONObject jObj;
		String RESPONSE = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg) {

			String strURL = "";
			String Ack = "";

			try {

				strURL = Util.API_PREFIX + "&action=sendChatMsg" + "&from_id="
						+ userid + "&to_id=" + toid + "&message_type=image&lat="
						+ Currentlatitude + "&lon=" + Currentlongitude;
			} catch (Resources.NotFoundException e) {

				e.printStackTrace();
			}

			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);

			try {
				if (sendImageBitmap != null) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// PNG is lossless and ignores the quality argument, so the 100 here has no
					// effect on size.
					sendImageBitmap.compress(Bitmap.CompressFormat.PNG, 100,
							bos);
					byte[] data = bos.toByteArray();
					String imgName = "Image.png";
					ByteArrayBody imagePart = new ByteArrayBody(data, imgName);
					reqEntity.addPart("image", imagePart);

					Log.v("ProfileFrag => user image", String.valueOf(imagePart));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			HttpClient httpClient = new DefaultHttpClient();
			Log.v("Url--------->", strURL);
			HttpPost httpPost = new HttpPost(strURL);
			httpPost.setEntity(reqEntity);
			HttpResponse response = null;
			try {
				response = httpClient.execute(httpPost);
			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// response is null when execute threw; Ack then stays "" and no reload follows.
			HttpEntity resEntity = response != null ? response.getEntity()
					: null;
			if (resEntity != null) {
				try {
					RESPONSE = EntityUtils.toString(resEntity).trim();

				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					Log.v("Response----->", RESPONSE);
					jObj = new JSONObject(RESPONSE);
					Ack = jObj.getString("Ack");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The result is "" rather than null on failure, so the equals call in onPostExecute
			// cannot throw.
			return Ack;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On success the list is reloaded from the server. No local row is added for images,
			// unlike text.
			if (result.equals("1")) {
				if (networkInfo.isConnectingToInternet()) {

					isfirstload = true;
					new getchatlist1().execute();

				} else {
					Toast.makeText(ChatActivity.this, "No Internet Present",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Asks the API's getcity action for the place at the given coordinates, sent as lat and lang.
	 * It returns the "City" field, or "" on any failure. onPostExecute does nothing with the
	 * result.
	 */
	class Getcity extends AsyncTask<String, Integer, String> {
		public JSONObject jObj;
		String RESPONSE = "";
		String latttitude, longlitude;

		public Getcity(String latttitude, String longlitude) {
			this.latttitude = latttitude;
			this.longlitude = longlitude;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg) {
			String City = "";
			try {
				StringBuilder sb = new StringBuilder();
				HttpClient client = new DefaultHttpClient();
				Log.v("cityurl", Util.API_PREFIX + "&action=getcity&lat="
						+ latttitude + "&lang=" + longlitude);
				HttpGet httpGet = new HttpGet(Util.API_PREFIX
						+ "&action=getcity&lat=" + latttitude + "&lang="
						+ longlitude);

				try {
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
							sb.append(line);
						}
						Log.v("Getter", "Your data: " + sb.toString());
					} else {
						Log.e("Getter", "Failed to download file");
					}
					responsestring = sb.toString();
					Log.v("responsestring", responsestring);
					try {
						JSONObject jobj = new JSONObject(responsestring);
						City = jobj.getString("City");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return City;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
	}

	class sendtextmessage extends AsyncTask<String, Integer, String> {
		// Taken when the task is made, so a second send cannot change this one's text.
		String commenttext = ChatActivity.this.commenttext;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg) {
			String Ack = "";

			try {

				// URL-encodes the text as UTF-8, so "hi there" becomes "hi+there" and reserved
				// characters such as & cannot split the query.
				String encodedComment = URLEncoder.encode(commenttext,
						"UTF-8");

				StringBuilder sb = new StringBuilder();
				HttpClient client = new DefaultHttpClient();
				Log.v("sendtextmessage", Util.API_PREFIX + "&action=sendChatMsg"
						+ "&from_id=" + userid + "&to_id=" + toid + "&messge="
						+ encodedComment + "&message_type=text&lat="
						+ Currentlatitude + "&lon=" + Currentlongitude);
				HttpGet httpGet = new HttpGet(Util.API_PREFIX
						+ "&action=sendChatMsg" + "&from_id=" + userid
						+ "&to_id=" + toid + "&messge=" + encodedComment
						+ "&message_type=text&lat=" + Currentlatitude
						+ "&lon=" + Currentlongitude);

				try {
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
							sb.append(line);
						}
						Log.v("Getter", "Your data: " + sb.toString());
					} else {
						Log.e("Getter", "Failed to download file");
					}
					responsestring = sb.toString();
					Log.v("responsestring", responsestring);
					try {
						JSONObject jobj = new JSONObject(responsestring);
						Ack = jobj.getString("Ack");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return Ack;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On Ack "1", a local row with an empty datetime is added so the message shows at
			// once. The reload then replaces the whole list with the server's copy. If the network
			// is gone by then, the local row stays until the next reload.
			if (result.equals("1")) {
				chatarraylist1.add(new Chatlist1(userid, toid, commenttext, "",
						"text", "", Currentlatitude + "", Currentlongitude + "",
						""));
				commcnt.setText("");
				madapter.notifyDataSetChanged();
				if (networkInfo.isConnectingToInternet()) {

					new getchatlist1().execute();
				} else {
					Toast.makeText(ChatActivity.this, "No Internet Present",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Sends a message of type "location" carrying only the coordinates, with no text. It returns
	 * the reply's Ack, or "" on any failure, including a JSON parse error, which is caught in the
	 * inner block.
	 */
	class sharelocation extends AsyncTask<String, Integer, String> {
		public JSONObject jObj;
		String RESPONSE = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg) {
			String Ack = "";
			try {
				StringBuilder sb = new StringBuilder();
				HttpClient client = new DefaultHttpClient();
				// Location is taken from the static Currentlatitude and Currentlongitude, read from
				// the fix just before this task started.
				HttpGet httpGet = new HttpGet(Util.API_PREFIX
						+ "&action=sendChatMsg" + "&from_id=" + userid
						+ "&to_id=" + toid + "&message_type=location&lat="
						+ Currentlatitude + "&lon=" + Currentlongitude);

				try {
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
							sb.append(line);
						}
						Log.v("Getter", "Your data: " + sb.toString());
					} else {
						Log.e("Getter", "Failed to download file");
					}
					responsestring = sb.toString();
					Log.v("responsestring", responsestring);
					JSONObject jobj = new JSONObject(responsestring);
					Ack = jobj.getString("Ack");
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {

					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return Ack;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On success the list is reloaded from the server; the location row is not added
			// locally first.
			if (result.equals("1")) {
				if (networkInfo.isConnectingToInternet()) {

					isfirstload = true;
					new getchatlist1().execute();

				} else {
					Toast.makeText(ChatActivity.this, "No Internet Present",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
