/*
 * Drives the profile creation, phone number and edit profile screens under Robolectric against the
 * HTTP server that the base class starts for each test. It then checks both what the screen did
 * and what the server stored. The tests act by clicking views and typing into fields. Camera, crop
 * and picker results go back through the shadow activity. Outcomes are read through nextStarted,
 * dialogs, toasts and the accountDetails call. The private helpers at the end hold the shared
 * steps: building the create screen with its mobile number extra, answering the photo intents in
 * order, and reading an account back.
 */
package com.ralnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnovio.ui.CreateProfileActivity;
import com.ralnovio.ui.EditProfileActivity;
import com.ralnovio.ui.HomeActivity;
import com.ralnovio.ui.LoginSelectionActivity;
import com.ralnovio.ui.PhoneNumberActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class ProfileTest extends RalnoVioTestBase {

	@Test
	public void createProfileWithCameraPhotoSignsUpAndOpensHome() throws Exception {
		CreateProfileActivity activity = createProfile();
		takePhoto(activity);
		type(activity, R.id.name_editText1, "Ann");
		type(activity, R.id.last_name_editText1, "Lee");
		activity.findViewById(R.id.done_textvw).performClick();
		// The Done click signs up over the network, so nextStarted waits until the Home screen is
		// actually started.
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The user id comes from the preferences the app wrote after signup and is used to fetch
		// the stored account from the server.
		JSONObject user = account(preferences().getString("userid", null));
		// The phone is the mobile_number extra that createProfile passes, not anything typed on
		// the screen.
		assertEquals("Ann Lee +15550001111", user.getString("fname") + " " + user.getString("lname") + " " + user.getString("phone"));
		// The stored image must point under the server's upload path, which shows the cropped
		// photo was sent along with the names.
		assertTrue(user.getString("image").contains("/files/upload"));
	}

	@Test
	public void cameraPhotoSurvivesTheScreenBeingRecreated() throws Exception {
		ActivityController<CreateProfileActivity> screen = Robolectric.buildActivity(CreateProfileActivity.class,
				new Intent().putExtra("mobile_number", "+15550001111")).setup();
		screen.get().findViewById(R.id.user_imgvw).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camera_lnrlayout).performClick();
		// Records the output Uri the camera intent carries before the activity is torn down.
		Uri written = nextStarted().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Recreating the activity replaces the instance, so the test passes only if the new one
		// still knows the Uri it handed to the camera.
		screen.recreate();
		// Delivers a result with request code 100 and an empty intent to the new instance, so the
		// screen must fall back on the remembered Uri.
		shadowOf(screen.get()).callOnActivityResult(100, Activity.RESULT_OK, new Intent());
		// The next screen the app starts must be given that same Uri as its data.
		assertEquals(written, nextStarted().getData());
	}

	@Test
	public void createProfileShowsFirstMissingFieldInOrderPhotoNameLastNameEmail() throws Exception {
		CreateProfileActivity activity = createProfile();
		// Nothing is filled yet, so the photo check comes first; each following step satisfies one
		// more field and expects the next message.
		assertEquals("Add your profile image.", submitAlert(activity));
		takePhoto(activity);
		assertEquals("Please enter your name.", submitAlert(activity));
		type(activity, R.id.name_editText1, "Ann");
		assertEquals("Please enter your last name.", submitAlert(activity));
		type(activity, R.id.last_name_editText1, "Lee");
		// The email is checked only after the earlier fields pass, and "ann@mail" must be
		// rejected.
		type(activity, R.id.email_editText1, "ann@mail");
		assertEquals("Invalid email id.", submitAlert(activity));
	}

	@Test
	public void phoneNumberIsSavedThenHomeOpens() throws Exception {
		String id = loginAs("p1", "Ann", "Lee");
		Activity activity = phoneNumber("5550001111");
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The phone screen closes itself once Home is started.
		assertTrue(activity.isFinishing());
		assertEquals("+15550001111", account(id).getString("phone"));
	}

	@Test
	public void phoneNumberRefusalsReachTheUser() throws Exception {
		String other = newUser("p2", "Bob", "Ray");
		// %2B is the URL encoding of "+", so Bob's account already holds +15550001111 before Ann
		// tries to claim it.
		api("action=updatephonenumber&userID=" + other + "&phone=%2B15550001111");
		loginAs("p1", "Ann", "Lee");
		// An empty entry must raise an alert rather than a toast.
		phoneNumber("");
		assertEquals("Please enter your phone number.", alertMessage());
		phoneNumber("5550001111");
		// The server's refusal must reach the user as a toast that names the number.
		assertEquals("The mobile number +15550001111 already belongs to another account.", toastText());
	}

	@Test
	public void withoutConnectionNothingIsSentAndTheUserIsTold() throws Exception {
		String noInternet = RuntimeEnvironment.getApplication().getString(R.string.no_internet_message);
		String id = loginAs("p1", "Ann", "Lee");
		// With no active network set, neither screen below should send anything.
		offline();
		phoneNumber("5550002222");
		assertEquals(noInternet, toastText());
		// Clears the first toast so the next toastText waits for a new one instead of returning
		// the old text.
		ShadowToast.reset();
		CreateProfileActivity activity = createProfile();
		takePhoto(activity);
		type(activity, R.id.name_editText1, "Ann");
		type(activity, R.id.last_name_editText1, "Lee");
		activity.findViewById(R.id.done_textvw).performClick();
		assertEquals(noInternet, toastText());
		// A phonesignup for the profile's number must answer Ack "0", and Ann's phone must still
		// be empty, so neither screen's request reached the server.
		assertEquals("0", api("action=phonesignup&phone=%2B15550001111").getString("Ack"));
		assertEquals("", account(id).getString("phone"));
	}

	@Test
	public void editProfileLoadsDetailsAndBackUploadsChanges() throws Exception {
		String id = loginAs("e1", "Ann", "Lee");
		final EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		final EditText email = (EditText) activity.findViewById(R.id.activity_edit_profile_etEmail);
		// Details load from the server in the background, so the test waits until the email field
		// is filled.
		waitUntil(new Condition() {
			public boolean holds() {
				return email.length() > 0;
			}
		});
		// newUser builds the email as loginid + "@mail.test".
		assertEquals("e1@mail.test", email.getText().toString());
		assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.activity_edit_profile_tvUserName)).getText().toString());
		activity.findViewById(R.id.activity_edit_profile_ivProfilePic).performClick();
		// The picture click starts a picker; answer returns the Uri of a PNG that pictureFile
		// writes.
		answer(activity, new Intent().setData(Uri.fromFile(pictureFile())));
		type(activity, R.id.activity_edit_profile_etModel, "V70");
		// Back uploads the changes and only then closes, so the test waits for finishing before
		// reading the account.
		activity.findViewById(R.id.activity_edit_profile_ivBack).performClick();
		waitUntil(new Condition() {
			public boolean holds() {
				return activity.isFinishing();
			}
		});
		JSONObject user = account(id);
		assertEquals("V70", user.getString("model"));
		assertTrue(user.getString("image").contains("/files/upload"));
	}

	@Test
	public void editProfileBackClosesWithNothingLoadedAndTellsAFailedUpload() throws Exception {
		loginAs("e2", "Ann", "Lee");
		// Offline before the screen is built, so its details never load.
		offline();
		EditProfileActivity unloaded = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		// With nothing loaded, Back must close at once without trying an upload.
		unloaded.findViewById(R.id.activity_edit_profile_ivBack).performClick();
		assertTrue(unloaded.isFinishing());
		online();
		final EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		waitUntil(new Condition() {
			public boolean holds() {
				return ((EditText) activity.findViewById(R.id.activity_edit_profile_etEmail)).length() > 0;
			}
		});
		// The server stops after the details have loaded, so the upload on Back fails.
		server.stop();
		ShadowToast.reset();
		activity.findViewById(R.id.activity_edit_profile_ivBack).performClick();
		assertEquals("Your changes could not be saved", toastText());
		// A failed upload keeps the screen open, and a second Back then closes it.
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.activity_edit_profile_ivBack).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void editProfileLogoutClearsSessionAndOpensLoginChoice() throws Exception {
		loginAs("e1", "Ann", "Lee");
		// HomeActivity's static application field is filled by hand because this test never builds
		// a HomeActivity.
		HomeActivity.ralnoVioApplication = (RalnoVio) RuntimeEnvironment.getApplication();
		EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		activity.findViewById(R.id.activity_edit_profile_btnLogout).performClick();
		assertEquals(LoginSelectionActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Logout must remove the stored user id.
		assertFalse(preferences().contains("userid"));
		assertTrue(activity.isFinishing());
	}

	/**
	 * Each call builds a fresh screen; its "+15550001111" extra is the phone that later shows up
	 * on the account.
	 */
	private CreateProfileActivity createProfile() {
		return Robolectric.buildActivity(CreateProfileActivity.class,
				new Intent().putExtra("mobile_number", "+15550001111")).setup().get();
	}

	// The camera, then the crop screen, answer as Android would after the intents the screen started.
	private void takePhoto(Activity activity) throws Exception {
		// Opens the photo choice dialog, then picks the camera row in it.
		activity.findViewById(R.id.user_imgvw).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camera_lnrlayout).performClick();
		// The first pending intent must be the camera capture; it is answered with an empty
		// result.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(activity, new Intent()).getAction());
		// The camera answer makes the screen start a crop; the crop is answered with a 40x40
		// bitmap in the "data" extra.
		assertEquals("com.android.camera.action.CROP", answer(activity,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888))).getAction());
	}

	/**
	 * Takes the next started intent and delivers the result against that exact request, so its
	 * request code matches; the request is returned so callers can check its action.
	 */
	private Intent answer(Activity activity, Intent result) throws Exception {
		Intent request = nextStarted();
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
		return request;
	}

	private String submitAlert(Activity activity) {
		activity.findViewById(R.id.done_textvw).performClick();
		// Reads the latest dialog without waiting, so the check on Done must show its alert before
		// the click returns.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message_textView2)).getText().toString();
	}

	private Activity phoneNumber(String number) {
		Activity activity = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
		type(activity, R.id.activity_phone_number_etPhoneNumber, number);
		activity.findViewById(R.id.activity_phone_number_tvOkay).performClick();
		return activity;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Fetches the server's current copy of an account, as opposed to what the app holds locally.
	 */
	private JSONObject account(String id) throws Exception {
		return api("action=accountDetails&userID=" + id).getJSONObject("UserDetails");
	}

	private File pictureFile() throws Exception {
		// Overwrites picked.png in the app's cache directory on each call.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
