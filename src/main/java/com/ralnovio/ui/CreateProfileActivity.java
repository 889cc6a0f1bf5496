/*
 * Collects a new user's first name, last name, optional email and a required profile picture, then
 * posts them as a phone sign-up request. The phone number and SMS code come in the launching
 * intent. The picture comes from one of two sources: the camera, whose output goes through a crop
 * activity that returns a bitmap, or the gallery, whose file is decoded, halved and rotated by its
 * EXIF tag. Validation builds the request URL and multipart body into fields that the background
 * task reads later, so the task may only start after those fields are set. A successful response
 * stores the user's details in shared preferences and opens the home screen as a new task.
 */
package com.ralnovio.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnovio.RalnoVio;
import com.ralnovio.R;
import com.ralnovio.customalertdialog.CustomAlertDialogOneButton;
import com.ralnovio.debughelper.LogCollection;
import com.ralnovio.deviceconfig.StatusBarConfig;
import com.ralnovio.networkconnection.ConnectionDetector;
import com.ralnovio.util.SessionManager;
import com.ralnovio.util.Util;
import com.ralnovio.widgets.CircleImageView;
import com.ralnovio.widgets.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class CreateProfileActivity extends ActionBarActivity {

	Context mContext;
	LogCollection logcollection;
	private SharedPreferences preferences;
	/**
	 * Shown just before the task starts and dismissed in the task's finally block, so it closes
	 * whether the request succeeds or throws.
	 */
	private ProgressDialog progressDialgoCustom;
	private ConnectionDetector networkInfo;

	private EditText emailEdittext,firstNameEdittext,lastNameEdittext;
	private TextView submitTextview;

	/**
	 * Request codes that let onActivityResult tell the three results apart; a camera result starts
	 * a second request with the crop code.
	 */
	final int CAMERA_CAPTURE=100;
	public static final int MEDIA_TYPE_IMAGE=1;
	final int CROP_FROM_CAMERA=2,GALLARY_CAPTURE=3;
	private CircleImageView profileImgvw; 
	/**
	 * Output location handed to the camera. The same Uri is kept on the application object, and
	 * the camera branch of onActivityResult reads it from there.
	 */
	Uri fileUri;
	String picturePath=null;
	/**
	 * The chosen picture. Validation refuses to submit while it is null, and it is the only binary
	 * part of the upload.
	 */
	private Bitmap photo=null;
	/**
	 * Both are built in editProfileValidation and read by the task's worker thread, so they must
	 * be assigned before execute is called.
	 */
	private MultipartEntity reqEntity;
	Boolean cameraboolean=false,cropboolean=false;
	/**
	 * Filled from the launching intent; the phone number becomes the phone parameter of the
	 * request.
	 */
	private String smsCode="",mobileNumberString="";
	private String url; // used to store complete url including parameter 

	private Pattern pattern;
	private static final String EMAIL_PATTERN = 
			"^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" +
					"[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"; 

	private Matcher matcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// The status bar becomes translucent, which is why the header below is padded by the
		// status bar height on KitKat and later.
		window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		mContext = this;
		logcollection = new LogCollection(getApplicationContext());
		networkInfo = new ConnectionDetector(getApplicationContext());
		progressDialgoCustom = new CustomProgressDialog(this);
		SessionManager manager = new SessionManager(mContext);
		// Read for the stored device id when building the request, and written with the user's
		// details after a successful sign-up.
		preferences = manager.getPreferences();

		// Regular Expressions Pattern Compiler...
		pattern = Pattern.compile(EMAIL_PATTERN);

		setContentView(R.layout.phone_create_profile);
		StatusBarConfig statusBarConfigObj = new StatusBarConfig(getApplicationContext());

		if (statusBarConfigObj.isKitKatOrAboveVersion()) { /*** Check either KitKat or Above version OS or Not *****/
			logcollection.setLogVBlack("This device is either KitKat or of above version.");
			LinearLayout headerLrnlayout = (LinearLayout) findViewById(R.id.title_bar_lnrlayout);
			headerLrnlayout.setPadding(0, statusBarConfigObj.getStatusBarHeight(), 0, 0);
		}

		ImageView backImgvw = (ImageView) findViewById(R.id.back_imgvw);

		firstNameEdittext = (EditText)findViewById(R.id.name_editText1); 
		lastNameEdittext = (EditText)findViewById(R.id.last_name_editText1); 
		emailEdittext = (EditText)findViewById(R.id.email_editText1); 
		profileImgvw = (CircleImageView) findViewById(R.id.user_imgvw); 
		submitTextview = (TextView) findViewById(R.id.done_textvw); 

		// Must run before any submit, since the phone number it reads is placed into the URL.
		getIntentHandler();

		// One output Uri is made per screen and reused for every camera capture on it; a screen
		// recreated while the camera is open keeps the file the camera writes to.
		fileUri = ((RalnoVio)getApplicationContext()).getImageUri();
		// On a fresh start a new timestamped file is always made, even if the application object
		// still holds a Uri from an earlier screen.
		if (savedInstanceState == null || fileUri == null)
			fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		((RalnoVio)getApplicationContext()).setImageUri(fileUri);

		backImgvw.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});


		profileImgvw.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				callMediaDialog();
			}
		});


		submitTextview.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editProfileValidation();
			}
		});

	}

	/**
	 * Shows a one-button dialog whose OK button only dismisses it.
	 */
	private void showAlertMessage(String alertMsg, String title) {
		CustomAlertDialogOneButton alertOneButton = new CustomAlertDialogOneButton(CreateProfileActivity.this, title, alertMsg) {

			@Override
			public void selectedOkButton() {
				this.dialog.dismiss();
			}
		};
		alertOneButton.setOkButtonText("OK");
		alertOneButton.showAlertDialog();
	}

	public  boolean validatePattern(String email) {  
		matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Checks run in the order email, last name, first name, photo, and each failing check
	 * overwrites message and focusView. The alert therefore shows only the last failure in that
	 * order: with no photo and an empty first name, the user sees the photo message. Email is
	 * checked only when non-empty, so a blank email is accepted.
	 */
	private void editProfileValidation(){

		String userFName,userLName,userEmail;
		userFName = firstNameEdittext.getText().toString().trim();
		userLName = lastNameEdittext.getText().toString().trim();
		userEmail = emailEdittext.getText().toString().trim();
		boolean cancel = false;
		View focusView = null;
		String message = "";
		// check for valid email address

		if(!TextUtils.isEmpty(userEmail)) {
			if( !validatePattern(userEmail)){
				message = "Invalid email id.";
				focusView = emailEdittext;
				cancel = true;
			}
		}
		if (TextUtils.isEmpty(userLName)) {
			message = "Please enter your last name.";
			focusView = lastNameEdittext;
			cancel = true;
		}
		// check for first name.
		if (TextUtils.isEmpty(userFName)) {
			message = "Please enter your name.";
			focusView = firstNameEdittext;
			cancel = true;
		}

		// check for profile image.
		if (photo == null) {
			message = "Add your profile image.";
			focusView = profileImgvw;
			cancel = true;
		}
		// Every branch that sets cancel also sets focusView, so it is non-null here.
		if (cancel) {
			focusView.requestFocus();
			showAlertMessage(message,"GoLoko");

		}
		else{

			// Hides the keyboard before the progress dialog appears.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(emailEdittext.getWindowToken(), 0);
			try {
				// A fresh entity on each submit, so a part from an earlier attempt is not carried
				// into this one.
				reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				// Each value is URL-encoded as UTF-8; for example, "Ann Marie" becomes
				// "Ann+Marie". The device token is empty when no DEVICE_ID is stored, and the
				// language is the default locale's code, such as "en".
				url = Util.API_PREFIX+"&action=phonesignup"
						+ "&email=" + URLEncoder.encode(userEmail,"utf-8")
						+ "&fname=" + URLEncoder.encode(userFName,"utf-8") 
						+ "&lname=" + URLEncoder.encode(userLName,"utf-8") 
						+ "&device_token_id=" + URLEncoder.encode(preferences.getString("DEVICE_ID", ""),"utf-8") 
						+ "&language_settings=" +   URLEncoder.encode(Locale.getDefault().getLanguage(),"utf-8") 
						+ "&phone=" + URLEncoder.encode(mobileNumberString,"utf-8") 
						+"&login_using=phone"
						+ "&device_type=android";

				try {

					if(photo != null) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// PNG is lossless, so the quality argument of 100 has no effect. The bytes
						// are sent as the "photo" part under a fixed file name.
						photo.compress(Bitmap.CompressFormat.PNG, 100, bos);
						byte[] data = bos.toByteArray();
						ByteArrayBody bab = new ByteArrayBody(data, "user_icon_distance.png");
						Log.d("====EditProfileActivity====", ""+bab);
						reqEntity.addPart("photo", bab);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}


			// check for Internet status
			if (networkInfo.isConnectingToInternet()) {
				// Internet Connection is Present
				// make HTTP requests
				progressDialgoCustom.show();
				// A new task instance is needed each time, because an AsyncTask can be executed
				// only once.
				EditProfileAsyncTask	editProfileAsyncTask = new EditProfileAsyncTask();
				editProfileAsyncTask.execute((Void)null);
			} else {
				// Internet connection is not present
				// Ask user to connect to Internet
				logcollection.showToastLong(getString(R.string.no_internet_message));
			}
		}
	}

	/**
	 * Shows a chooser dialog with the dim removed and a transparent window background, so only the
	 * layout's own drawing is visible. Gallery starts a pick from external images. Camera passes
	 * fileUri as the output, so the image is written to that file rather than returned. Each
	 * choice dismisses the dialog, and a missing camera app only shows a toast.
	 */
	private void callMediaDialog()
	{
		// Custom MessageDailog
		final Dialog mediaDialog = new Dialog(mContext);
		mediaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mediaDialog.setContentView(R.layout.dialog_media_gallery_v2);

		LinearLayout cameraLnrlayout = (LinearLayout)mediaDialog.findViewById(R.id.camera_lnrlayout);
		LinearLayout galleryLnrlayout = (LinearLayout)mediaDialog.findViewById(R.id.gallery_lnrlayout);
		Button cancelButton = (Button) mediaDialog.findViewById(R.id.cancel_button1);

		Window window = mediaDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		mediaDialog.show();

		cancelButton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mediaDialog.dismiss();
			}
		});

		//gallary button Onclickevent
		galleryLnrlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, GALLARY_CAPTURE);
				mediaDialog.dismiss();
			}
		});

		//Camera button onclick event
		cameraLnrlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent capIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					capIntent.putExtra( MediaStore.EXTRA_OUTPUT, fileUri );
					startActivityForResult(capIntent, CAMERA_CAPTURE);
				}
				catch(ActivityNotFoundException anfe){
					String errorMessage = "oops! your device doesn't support capturing images!";
					logcollection.showToastLong(errorMessage);
				}
				mediaDialog.dismiss();
			}
		});

	}

	/**
	 * Wraps the file from getOutputMediaFile in a file Uri.
	 */
	private static Uri getOutputMediaFileUri(int type){
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/**
	 * Places the file in a subfolder of the public Pictures directory and returns null if that
	 * folder cannot be created. The name is "IMG_" plus the date and time to the second, then
	 * ".png". Any type other than MEDIA_TYPE_IMAGE also yields null.
	 */
	private static File getOutputMediaFile(int type)
	{
		File mediaFile = null;
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "Goloko");
		if (! mediaStorageDir.exists()){
			if (! mediaStorageDir.mkdirs()){
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		if (type == MEDIA_TYPE_IMAGE){
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".png");
		} 
		return mediaFile;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, which leaves photo and the preview as they
		// were.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == CAMERA_CAPTURE)
			{

				try
				{
					//get the Uri for the captured image
					Uri picUri = ((RalnoVio)getApplicationContext()).getImageUri();
					cameraboolean = false;
					try
					{
						//call the standard crop action intent (the user device may not support it)
						Intent cropIntent = new Intent("com.android.camera.action.CROP"); 
						//indicate image type and Uri
						cropIntent.setDataAndType(picUri, "image/*");
						//set crop properties
						cropIntent.putExtra("crop", "true");
						//indicate aspect of desired crop
						cropIntent.putExtra("aspectX", 1);
						// Asks for a square 1:1 crop and for the bitmap to be returned in the
						// extras under "data", which the CROP_FROM_CAMERA branch reads. If no app
						// handles the crop, a toast appears and photo is not changed.
						cropIntent.putExtra("aspectY", 1);
						cropIntent.putExtra("scale", true);
						//retrieve data on return
						cropIntent.putExtra("return-data", true);
						//start the activity - we handle returning in onActivityResult
						startActivityForResult(cropIntent, CROP_FROM_CAMERA);
					}
					catch(ActivityNotFoundException anfe)
					{
						//display an error message
						String errorMessage = "Oops - your device doesn't support the crop action!";
						Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
						toast.show();
					}
				}

				catch(Exception ex){
					ex.printStackTrace();
				}
			}
			else if(requestCode == CROP_FROM_CAMERA)
			{
				try {
					//get the returned data
					Bundle extras = data.getExtras();
					//get the cropped bitmap
					if(extras != null ){
						// The cropped bitmap becomes photo directly, without the halving and
						// rotation applied to gallery pictures.
						photo = extras.getParcelable("data");
						profileImgvw.setImageBitmap(photo);
					}
				}

				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (requestCode == GALLARY_CAPTURE) {

				try {
					Log.v("data", data.toString());
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Log.v("selectedImage", selectedImage.toString());
					Log.v("filePathColumn", filePathColumn.toString());
					// Looks up the file path in the MediaStore DATA column. When the resolver
					// returns no cursor, the Uri's string form is used as the path.
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					if(cursor!=null)
					{
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						picturePath = cursor.getString(columnIndex);
						cursor.close();
					}
					else
					{
						picturePath = selectedImage.toString();
					}
					ExifInterface exif = null;
					String exifOrientation = "";

					try 
					{
						exif = new ExifInterface(picturePath);
					} catch (IOException e) {
						e.printStackTrace();
					}
					exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
					// a picture with no orientation tag is upright
					if (exifOrientation == null)
						exifOrientation = String.valueOf(ExifInterface.ORIENTATION_NORMAL);
					Log.v("----exifOrientation------",exifOrientation);
					photo = BitmapFactory.decodeFile(picturePath);
					Matrix matrix = new Matrix();
					// A tag of "6" rotates by 90 degrees, "3" by 180 and "8" by 270; any other
					// value leaves the matrix as identity.
					if (!exifOrientation.equals(ExifInterface.ORIENTATION_NORMAL)) 
					{
						if(exifOrientation.equals("6"))
							matrix.postRotate(90);
						else if(exifOrientation.equals("3"))
							matrix.postRotate(180);
						else if(exifOrientation.equals("8"))
							matrix.postRotate(270);
					}
					// Halves each side with filtering, then applies the rotation to the smaller
					// bitmap. For example, a 4000x3000 picture becomes 2000x1500, and a 90-degree
					// turn gives 1500x2000.
					Bitmap scaled = Bitmap.createScaledBitmap(photo,photo.getWidth()/2, photo.getHeight()/2, true);
					photo = Bitmap.createBitmap(scaled, 0, 0, 
							scaled.getWidth(), scaled.getHeight(), matrix, true); 

					cameraboolean = false;
					profileImgvw.setImageBitmap(photo);


				} catch (Exception e) {
					// Any exception in the gallery branch is only printed.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * getStringExtra returns null for an absent extra, and that null replaces the empty-string
	 * defaults of both fields.
	 */
	private void getIntentHandler() {
		try {
			smsCode =	getIntent().getStringExtra("sms_code");
			mobileNumberString = getIntent().getStringExtra("mobile_number");

		} catch (Exception e) {
			logcollection.setStackTrace(e);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}





	/**
	 * Posts the prepared URL and multipart body off the main thread, then parses the reply on the
	 * main thread. doInBackground returns false in every path, so onPostExecute decides the
	 * outcome from responseString alone.
	 */
	public class EditProfileAsyncTask extends AsyncTask<Void, Void, Boolean> {

		String[] message;
		String responseString = "";
		@Override
		protected Boolean doInBackground(Void... param) {

			try 
			{
				logcollection.setLogDBlue("Action: phonesignup");
				// Set up the  POST request
				responseString = "";
				HttpParams params = new BasicHttpParams();
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpClient httpClient = new DefaultHttpClient(params);
				HttpPost postRequest = new HttpPost(url);
				postRequest.setEntity(reqEntity);

				//Execute the POST request and get the response for the given URL
				HttpResponse response = httpClient.execute(postRequest);

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				StringBuilder builder = new StringBuilder();
				// Lines are joined without separators, which is harmless for a JSON body.
				for (String line = null; (line = reader.readLine()) != null;) {
					builder.append(line);
				}
				responseString = builder.toString();
				Log.d("EditProfileActivity ResponseString =>", responseString);
			} 

			catch (Exception e) {
				e.printStackTrace();
			}		


			finally {

				progressDialgoCustom.dismiss();
				progressDialgoCustom.cancel();

			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			try {

				// An empty body and an "Ack" other than "1" both show the same failure toast.
				if(!responseString.equals("")) {

					JSONObject responseobject = new JSONObject(responseString);
					if(responseobject.getString("Ack").equals("1"))
					{
						logcollection.showToastLong(getString(R.string.sms_verification_signup_again));
						// Parsing the user data from the user details
						JSONObject jsonObject =responseobject.getJSONObject("UserDetails");
						String userid =jsonObject.getString("id");
						String userfname =jsonObject.getString("fname");
						String lname =jsonObject.getString("lname");
						String profile_pic =jsonObject.getString("image");
						// Each value is committed in its own edit, so the preferences written
						// before a failure stay saved.
						preferences.edit().putString("profile_pic", profile_pic).commit();
						preferences.edit().putString("username", userfname).commit();
						preferences.edit().putString("lname", lname).commit();
						preferences.edit().putString("userid",userid).commit();
						String phone =jsonObject.getString("phone");
						preferences.edit().putString("phone",phone).commit();

						Intent intent = new Intent(CreateProfileActivity.this,HomeActivity.class);
						// CLEAR_TASK together with NEW_TASK starts home in a fresh task, removing
						// this screen, so back does not return here.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);

					}
					else {
						logcollection.showToastLong(getString(R.string.sms_verification_response_fail_msg));
					}
				}
				else {
					logcollection.showToastLong(getString(R.string.sms_verification_response_fail_msg));
				}

			} catch (Exception exception) {
				logcollection.setStackTrace(exception);
				logcollection.showToastLong(getString(R.string.error_msg));
			}

		}

		/**
		 * Nothing is done on cancellation.
		 */
		@Override
		protected void onCancelled() {

		}
	}
}
