/*
 * Shows the signed-in user's account details in editable fields, lets the user pick a new profile
 * picture, and sends the edits back when leaving. onCreate builds the views and, when online,
 * getUserDetail posts an accountDetails request through Volley; the success listener fills the
 * fields, refreshes the cached picture and sets isgetdata. A picture picked through ImageUtils
 * returns in onActivityResult, which stores it in fileProfilePic and previews it. Pressing back
 * with details loaded runs the uploadPicture task, which sends the fields and any picture and, on
 * success, writes the returned user data into the shared preferences that logout clears.
 */
package com.ralnovio.ui;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.ralnovio.R;
import com.ralnovio.debughelper.LogCollection;
import com.ralnovio.util.ImageUtils;
import com.ralnovio.util.SessionManager;
import com.ralnovio.util.Util;
import com.ralnovio.webservices.MultipartRequest;
import com.ralnovio.webservices.VolleySetup;
import com.ralnovio.webservices.VolleyStringRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends ActionBarActivity implements View.OnClickListener {

    ImageButton ivBack;
    EditText etDriverStatus;
    EditText etDriving;
    EditText etModel;
    EditText etCarplate;
    EditText etEmail;
    EditText etPhone;
    Button btnLogout, btnActivateFullVersion;

    Context mContext;
    Uri ImageFileUri;
    private DisplayImageOptions options;
    String photo_from;
    String selectedImagePath;
    /**
     * Set in onActivityResult whenever a non-empty path is resolved; while null, the upload
     * carries no image part and sends only the text fields.
     */
    private File fileProfilePic = null;
    /**
     * Records whether the last picker result gave a usable path to preview.
     */
    boolean isImageDisplay = false;
    /**
     * Set true only at the end of a fully parsed account-details response. Back press reads it to
     * decide whether to upload, and it is cleared once the upload starts so a second back press
     * does not start the task again.
     */
    public boolean isgetdata = false;

    ImageUtils imageUtil;
    RequestQueue mQueue;
    private ProgressDialog pDialog;
    /**
     * Filled from the loaded details and sent back unchanged as fname and lname, since no field on
     * this screen edits them.
     */
    String firstName, lastName;

    ImageView ivProfilePic;
    TextView tvUserName;

    LogCollection logcollection;

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        mContext = this;

        logcollection = new LogCollection(mContext);
        SessionManager sessionManager = new SessionManager(mContext);
        preferences = sessionManager.getPreferences();
        // One Volley queue is used by both getUserDetail and editProfile.
        mQueue = VolleySetup.getRequestQueue();

        // The user cannot dismiss the dialog; it stays up until the success or error listener of
        // the pending request dismisses it.
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage(getString(R.string.Progress_Dialog_txt));
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);

        imageUtil = new ImageUtils(mContext);

        // Memory and disk caching are both off, and the default user picture shows while loading,
        // for an empty URI and on failure.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_user_image)
                .showImageForEmptyUri(R.drawable.default_user_image)
                .showImageOnFail(R.drawable.default_user_image).resetViewBeforeLoading(true)
                .cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).build();

        ivBack = (ImageButton) findViewById(R.id.activity_edit_profile_ivBack);
        ivProfilePic = (ImageView) findViewById(R.id.activity_edit_profile_ivProfilePic);
        tvUserName = (TextView) findViewById(R.id.activity_edit_profile_tvUserName);
        etDriverStatus = (EditText) findViewById(R.id.activity_edit_profile_etDriverStatus);

        etDriving = (EditText) findViewById(R.id.activity_edit_profile_etDriving);
        etModel = (EditText) findViewById(R.id.activity_edit_profile_etModel);
        etCarplate = (EditText) findViewById(R.id.activity_edit_profile_etCarplate);
        etEmail = (EditText) findViewById(R.id.activity_edit_profile_etEmail);
        etPhone = (EditText) findViewById(R.id.activity_edit_profile_etPhone);

        btnLogout = (Button) findViewById(R.id.activity_edit_profile_btnLogout);
        btnActivateFullVersion = (Button) findViewById(R.id.activity_edit_profile_btnActivateFullVersion);

        ivBack.setOnClickListener(this);
        ivProfilePic.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        btnActivateFullVersion.setOnClickListener(this);

        // Without a connection nothing is loaded, isgetdata stays false and the back button simply
        // closes the screen.
        if (Util.checkConnection(mContext)) {

            getUserDetail();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_edit_profile_ivProfilePic:

                // The chosen image comes back through onActivityResult with one of the picker
                // request codes.
                imageUtil.galleryImage(mContext);
                break;
            case R.id.activity_edit_profile_ivBack:

                // With no details loaded to send back, or after a failed upload, back just closes.
                if (!isgetdata && uploadPicture.getStatus() != AsyncTask.Status.RUNNING) {
                    finish();
                    break;
                }
                // With details loaded but no connection, this branch does nothing and the screen
                // stays open.
                if (Util.checkConnection(mContext)) {

                    if (isgetdata) {
                        // uploadPicture is a single AsyncTask instance created with the activity,
                        // and an AsyncTask can execute only once, so isgetdata is cleared right
                        // after starting it.
                        StartAsyncTaskInParallel(uploadPicture);
                        logcollection.setLogVBlack("Async Calling");
                        isgetdata = false;
                    }
                }

                break;
            case R.id.activity_edit_profile_btnLogout:

                // Location tracking is stopped through the application object held by HomeActivity
                // before the session keys are cleared.
                HomeActivity.ralnoVioApplication.stopLocationService();

                // Removes the four session keys, each in its own commit; other entries such as
                // is_edit_profile are kept.
                preferences.edit().remove("username").commit();
                preferences.edit().remove("profile_pic").commit();
                preferences.edit().remove("userid").commit();
                preferences.edit().remove("lname").commit();

                Intent intent = new Intent(mContext, LoginSelectionActivity.class);
                startActivity(intent);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean ret = false;
        try {
            // Focus is read before dispatch, so the keyboard check runs only when an EditText had
            // focus as the touch arrived; w is read again afterwards because the touch may have
            // moved focus.
            View view = getCurrentFocus();
            ret = super.dispatchTouchEvent(event);

            if (view instanceof EditText) {
                View w = getCurrentFocus();
                int scrcoords[] = new int[2];
                w.getLocationOnScreen(scrcoords);
                // Converts raw screen coordinates into the parent-relative frame of getLeft and
                // getTop. Example: raw x 500, view at screen x 100 with left 20 gives x = 500 + 20
                // - 100 = 420, which is then compared with left 20 and right.
                float x = event.getRawX() + w.getLeft() - scrcoords[0];
                float y = event.getRawY() + w.getTop() - scrcoords[1];

                if (event.getAction() == MotionEvent.ACTION_UP
                        && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
                        .getBottom())) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                }
            }

        } catch (Exception e) {
            // Any exception, such as no focused view after dispatch, is only logged; ret keeps the
            // value from super, or false if the failure came before that call.
            Log.e("dispatchevent", e.toString());
        }
        return ret;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Takes the camera output URI from ImageUtils and stores it in the bundle so that a
        // capture result can still be resolved if the activity is recreated while the camera is
        // open.
        ImageFileUri = imageUtil.getFileURI();
        Log.e("File URI onSaveInstance", "-->" + ImageFileUri);
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        outState.putParcelable("file_uri", ImageFileUri);

    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        ImageFileUri = savedInstanceState.getParcelable("file_uri");
        Log.e("File URI onRestoreInstance", "==>" + ImageFileUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("In Activity Result", "In Activity Result");
        Log.e("File URI Activity Result", "==>" + ImageFileUri);
        // request codes: 100 camera capture, 10 and 20 gallery picks
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                if (ImageFileUri != null && !ImageFileUri.equals("")) {
                    photo_from = getResources().getString(R.string.photo_from_camera);
                    selectedImagePath = ImageFileUri.getPath();
                } else {
                    Toast.makeText(mContext, "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == ImageUtils.GALLERY_IMAGE_REQUEST_CODE) {
                // The two gallery codes resolve the returned URI through different
                // ImageUtils.getPath overloads, one for the plain gallery and one for the KitKat
                // picker.
                Uri selectedImageUri = data.getData();
                selectedImagePath = imageUtil.getPath(selectedImageUri, mContext);
                photo_from = getResources().getString(R.string.photo_from_gallery);
            } else if (requestCode == ImageUtils.GALLERY_KITKAT_IMAGE_REQUEST_CODE) {
                Uri selectedImageUri = data.getData();
                selectedImagePath = imageUtil.getPath(mContext, selectedImageUri);
                photo_from = getResources().getString(R.string.photo_from_gallery);
            }

            // A null or empty path only clears isImageDisplay and leaves fileProfilePic as it was,
            // so an earlier pick is still uploaded.
            if (selectedImagePath != null && selectedImagePath.length() != 0) {
                isImageDisplay = true;
                Log.e("image_path", selectedImagePath);
                fileProfilePic = new File(selectedImagePath);
                imageUtil.previewCapturedImage(ivProfilePic, mContext, selectedImagePath, photo_from);
            } else {
                isImageDisplay = false;
            }

        } else if (resultCode == RESULT_CANCELED) {
            Toast.makeText(mContext, "User cancelled image capture", Toast.LENGTH_SHORT).show();
        } else {
            // For any other result code, a failure toast appears only for the three picker request
            // codes.
            if (requestCode == 100
                    || requestCode == ImageUtils.GALLERY_IMAGE_REQUEST_CODE
                    || requestCode == ImageUtils.GALLERY_KITKAT_IMAGE_REQUEST_CODE)
                Toast.makeText(mContext, "Sorry! Failed to load image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts action=accountDetails with the stored userid, or "-1" when none is stored. The dialog
     * shown here is dismissed by either the success or the error listener.
     */
    public void getUserDetail() {
        VolleyStringRequest accountDetailsRequest = new VolleyStringRequest(Request.Method.POST,
                Util.API_PREFIX, getUserDetailSuccessLisner(), errorLisner()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "accountDetails");
                Log.e("userid", "" + preferences.getString("userid", "-1"));
                params.put("userID", "" + preferences.getString("userid", "-1"));
                return params;
            }
        };
        pDialog.show();
        mQueue.add(accountDetailsRequest);
    }

    /**
     * Shared by getUserDetail and editProfile; it dismisses the dialog and shows Volley's error
     * message.
     */
    private Response.ErrorListener errorLisner() {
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

    private Response.Listener<String> getUserDetailSuccessLisner() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Json", "==> " + response);

                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                try {
                    JSONObject jobj = new JSONObject(response);
                    // Every key is read with getString before any view is touched, so a missing
                    // key throws JSONException, updates nothing and leaves isgetdata false.
                    JSONObject UserDetailsObj = jobj.getJSONObject("UserDetails");

                    firstName = UserDetailsObj.getString("fname");
                    lastName = UserDetailsObj.getString("lname");
                    String driverStatus = UserDetailsObj.getString("driverStatus");
                    String email = UserDetailsObj.getString("email");
                    String driving = UserDetailsObj.getString("car");
                    String model = UserDetailsObj.getString("model");
                    String carPlate = UserDetailsObj.getString("carPlateNumber");
                    String phone = UserDetailsObj.getString("phone");
                    String image = UserDetailsObj.getString("image");

                    // The name line is set only when fname is non-empty; lastName is appended as
                    // it is.
                    if (!TextUtils.isEmpty(firstName)) {
                        tvUserName.setText(firstName + " " + lastName);
                    }
                    if (!TextUtils.isEmpty(driverStatus)) {
                        etDriverStatus.setText(driverStatus);
                    } else {
                        // An empty driverStatus shows the default status text instead, and that
                        // text is sent back by the upload unless the user edits it.
                        etDriverStatus.setText(getString(R.string.edit_profile_default_driver_status));
                    }
                    if (!TextUtils.isEmpty(driving)) {
                        etDriving.setText("" + driving);
                    }
                    if (!TextUtils.isEmpty(model)) {
                        etModel.setText("" + model);
                    }

                    if (!TextUtils.isEmpty(carPlate)) {
                        etCarplate.setText("" + carPlate);
                    }

                    if (!TextUtils.isEmpty(email)) {
                        etEmail.setText("" + email);
                    }

                    if (!TextUtils.isEmpty(phone)) {
                        etPhone.setText("" + phone);
                    }

                    // Deletes the disk-cached file and the memory entry for this URL before
                    // displaying it, so the picture is loaded again rather than taken from an
                    // older cached copy under the same URL.
                    if (!TextUtils.isEmpty(image)) {
                        File imageFile = imageLoader.getDiskCache().get(image);
                        if (imageFile.exists()) {
                            imageFile.delete();
                        }
                        MemoryCacheUtils.removeFromCache(image, imageLoader.getMemoryCache());
                        imageLoader.displayImage(image, ivProfilePic, options);
                    }
                    isgetdata = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.showMessage(mContext, "Could not load your details");
                }
            }
        };
    }

    /**
     * Universal Image Loader's process-wide singleton, used for the picture's caches and for
     * display.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();

    // URL-encodes a query value; null becomes "null" as with plain concatenation
    private static String encodeParam(String value) throws UnsupportedEncodingException {
        // Example: "a b&c" becomes "a+b%26c", so a value containing & or = cannot break the query
        // string.
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * Sends the edit on a background thread with Apache HttpClient: text fields go in the URL
     * query and the picture, if any, goes in a multipart body under "image".
     */
    AsyncTask<Void, Void, Void> uploadPicture = new AsyncTask<Void, Void, Void>() {

        JSONObject jobj, UserDetailsObj;
        // An empty string tells onPostExecute that no response body arrived; it is reset before
        // each request.
        String responseString = "";
        String message;
        ProgressDialog pd;
        Boolean success = false;

        protected void onPreExecute() {

        }

        protected Void doInBackground(Void... params) {
            // The entity is created even when there is no picture, so the POST then carries a
            // multipart body with no parts.
            final MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            try {

                logcollection.setLogVBlack("Async Running");

                if (fileProfilePic != null && fileProfilePic.exists()) {

                    // is_edit_profile is committed as soon as a picture is attached, before the
                    // request is sent and whatever its outcome.
                    preferences.edit().putBoolean("is_edit_profile", true).commit();

                    ContentBody cbFile = new FileBody(fileProfilePic, "image/jpeg");

                    reqEntity.addPart("image", cbFile);
                }

                // Each pair is appended with a leading "&" to Util.API_PREFIX. firstName and
                // lastName are non-null here because this task starts only after the details, read
                // with getString, parsed successfully.
                String apiUrl = Util.API_PREFIX
                        + "&action=editprofile"
                        + "&userID="
                        + encodeParam(preferences.getString("userid", "-1"))
                        + "&driverStatus="
                        + encodeParam(etDriverStatus.getText().toString().trim())
                        + "&email="
                        + encodeParam(etEmail.getText().toString().trim())
                        + "&car="
                        + encodeParam(etDriving.getText().toString().trim())
                        + "&model="
                        + encodeParam(etModel.getText().toString().trim())
                        + "&phone="
                        + encodeParam(etPhone.getText().toString().trim())
                        + "&carPlateNumber="
                        + encodeParam(etCarplate.getText().toString().trim())
                        + "&fname="
                        + encodeParam(firstName)
                        + "&lname="
                        + encodeParam(lastName);

                Log.d("IntroDeuced SignUp", "apiUrl:" + apiUrl);

                responseString = "";

                HttpClient httpClient;
                HttpParams httpParameters = new BasicHttpParams();
                // Forces HTTP/1.1 for this client.
                httpParameters.setParameter(org.apache.http.params.CoreProtocolPNames.PROTOCOL_VERSION,
                        HttpVersion.HTTP_1_1);
                httpClient = new DefaultHttpClient(httpParameters);

                HttpPost postRequest = new HttpPost(apiUrl);

                postRequest.setEntity(reqEntity);
                HttpResponse response;

                try {
                    response = httpClient.execute(postRequest);

                    // Reads the body line by line and drops the line breaks, which the JSON parse
                    // in onPostExecute tolerates.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),
                            "UTF-8"));
                    String line;
                    StringBuilder builder = new StringBuilder();

                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    responseString = builder.toString();

                    Log.v("ProfilephotoActivity responseString : ", " " + responseString);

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

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // On Ack 1 the returned image, fname, lname and id overwrite the session keys and the
            // activity finishes. isFinishing then suppresses the message, which appears for an
            // empty response, any other Ack or any parse error.
            if (!responseString.equals("")) {

                try {

                    jobj = new JSONObject(responseString);
                    int Ack = jobj.getInt("Ack");

                    if (Ack == 1) {
                        UserDetailsObj = jobj.getJSONObject("UserDetails");
                        String image = UserDetailsObj.getString("image");

                        preferences.edit().putString("profile_pic", image).commit();

                        preferences.edit().putString("username", UserDetailsObj.getString("fname")).commit();
                        preferences.edit().putString("lname", UserDetailsObj.getString("lname")).commit();
                        preferences.edit().putString("userid", UserDetailsObj.getString("id")).commit();

                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!isFinishing()) {
                Util.showMessage(mContext, "Your changes could not be saved");
            }
        }
    };

    /**
     * From Honeycomb on the task runs on the thread pool, so it is not queued behind other
     * AsyncTasks on the default serial executor; older versions use plain execute.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void StartAsyncTaskInParallel(AsyncTask<Void, Void, Void> task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
        logcollection.setLogVBlack("Async Called");
    }

    /**
     * Sends the same edit through Volley's MultipartRequest: the text fields go as form parameters
     * and the picture as a file part under "image", with editProfileSuccessLisner and the shared
     * error listener handling the reply.
     */
    public void editProfile() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "editprofile");
        // Uses the same "-1" default as the other requests when no userid is stored.
        params.put("userID", "" + preferences.getString("userid", "-1"));
        params.put("fname", firstName);
        params.put("driverStatus", etDriverStatus.getText().toString().trim());
        params.put("lname", lastName);
        params.put("email", etEmail.getText().toString().trim());
        params.put("car", etDriving.getText().toString().trim());
        params.put("model", etModel.getText().toString().trim());
        params.put("phone", etPhone.getText().toString().trim());
        params.put("carPlateNumber", etCarplate.getText().toString().trim());

        Map<String, File> byteparams = new HashMap<String, File>();
        if (fileProfilePic != null && fileProfilePic.exists()) {

            // As in uploadPicture, is_edit_profile is committed as soon as a picture is attached,
            // before the request is queued.
            preferences.edit().putBoolean("is_edit_profile", true).commit();
            byteparams.put("image", fileProfilePic);
        }

        MultipartRequest editProfileRequest = new MultipartRequest(Util.API_PREFIX, errorLisner(), editProfileSuccessLisner(),
                byteparams, params) {
        };
        try {
            // Only logs the Content-Type header that the request will send; an AuthFailureError
            // from getHeaders is printed and does not stop the request.
            Log.e("content-type", ":" + editProfileRequest.getHeaders().get("Content-Type"));
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
        pDialog.show();
        mQueue.add(editProfileRequest);
    }

    private Response.Listener<String> editProfileSuccessLisner() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Json", "==> " + response);

                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                try {
                    // The response is parsed twice. On Ack 1 only profile_pic is stored before
                    // finishing, whereas uploadPicture also stores the names and id; any other Ack
                    // leaves the screen open with no message.
                    int Ack = new JSONObject(response).getInt("Ack");
                    if (Ack == 1) {
                        JSONObject userObj = new JSONObject(response).getJSONObject("UserDetails");
                        String image = userObj.getString("image");
                        preferences.edit().putString("profile_pic", image).commit();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }
}
