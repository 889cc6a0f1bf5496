/*
 * Tests phone number login. The selection screen opens phone entry, and a valid ten-digit number
 * makes the test server send a four-digit code by SMS and opens the verification screen. The right
 * code either logs a known number in or sends a new number on to profile creation. Invalid input
 * shows an alert dialog whose message alertAfter returns, and without a connection each screen
 * toasts the no-internet message and starts nothing. The verification helper builds the code
 * screen directly with code 1234, so the code checks need no SMS.
 */
package com.ralnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.ralnovio.ui.CreateProfileActivity;
import com.ralnovio.ui.HomeActivity;
import com.ralnovio.ui.LoginSelectionActivity;
import com.ralnovio.ui.PhoneLoginActivity;
import com.ralnovio.ui.PhoneVerificationActivity;
import com.ralnovio.util.IsoToCountryCode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class PhoneLoginTest extends RalnoVioTestBase {

	@Test
	public void phoneButtonSendsCodeBySmsAndOpensVerification() throws Exception {
		// The intent this button starts is the one used to build the phone login screen.
		Robolectric.buildActivity(LoginSelectionActivity.class).setup().get().findViewById(R.id.activity_login_selecting_btnLoginWithEmail).performClick();
		Intent login = nextStarted();
		Activity screen = Robolectric.buildActivity(PhoneLoginActivity.class, login).setup().get();
		// The country code field starts at +1.
		assertEquals("+1", ((TextView) screen.findViewById(R.id.country_code_textview)).getText().toString());
		submit(screen, R.id.mobile_editText1, R.id.submit_textview, "5551234567");
		Intent verification = nextStarted();
		assertEquals(PhoneVerificationActivity.class.getName(), verification.getComponent().getClassName());
		// The SMS goes to the number with the dial code's digits in front: 1 and 5551234567 give
		// 15551234567.
		List<String> texts = server.smsTexts("15551234567");
		assertEquals(1, texts.size());
		// The SMS text ends in "Code:" and the same code the verification screen received.
		assertTrue(texts.get(0).matches(".*Code:" + verification.getStringExtra("sms_code")));
		assertTrue(verification.getStringExtra("sms_code").matches("[0-9]{4}"));
		assertEquals(screen.getString(R.string.phone_screen_success_msg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rightCodeLogsKnownPhoneInAndSendsNewPhoneToCreateProfile() throws Exception {
		String id = newUser("fb-bob", "Bob", "Ray");
		// Giving Bob's account this phone makes the number known, so the right code logs in as Bob
		// and stores his id and first name.
		api("action=updatephonenumber&userID=" + id + "&phone=5551234567");
		submit(verification("5551234567"), R.id.sms_code_editText1, R.id.done_textvw, "1234");
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(id, preferences().getString("userid", null));
		assertEquals("Bob", preferences().getString("username", null));
		// An unknown number goes to profile creation, with the number passed on.
		submit(verification("5550000000"), R.id.sms_code_editText1, R.id.done_textvw, "1234");
		Intent create = nextStarted();
		assertEquals(CreateProfileActivity.class.getName(), create.getComponent().getClassName());
		assertEquals("5550000000", create.getStringExtra("mobile_number"));
	}

	@Test
	public void phoneNumberMustBeTenDigits() throws Exception {
		Activity screen = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
		String empty = screen.getString(R.string.phone_screen_mobile_empty_alert);
		String invalid = screen.getString(R.string.phone_number_invalid_mobile_alert);
		// A single space counts as empty; nine and eleven digits are both invalid.
		assertEquals(empty, alertAfter(screen, R.id.mobile_editText1, R.id.submit_textview, " "));
		assertEquals(invalid, alertAfter(screen, R.id.mobile_editText1, R.id.submit_textview, "555123456"));
		assertEquals(invalid, alertAfter(screen, R.id.mobile_editText1, R.id.submit_textview, "55512345678"));
		// The nine-digit number with its leading 1 received no SMS, and no screen was opened.
		assertTrue(server.smsTexts("1555123456").isEmpty());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void codeMustBeTheFourDigitsSent() throws Exception {
		Activity screen = verification("5551234567");
		assertEquals(screen.getString(R.string.sms_verification_empty_code), alertAfter(screen, R.id.sms_code_editText1, R.id.done_textvw, ""));
		String size = screen.getString(R.string.sms_verification_invalid_size);
		assertEquals(size, alertAfter(screen, R.id.sms_code_editText1, R.id.done_textvw, "123"));
		assertEquals(size, alertAfter(screen, R.id.sms_code_editText1, R.id.done_textvw, "12345"));
		// Right length but not the 1234 that verification() passed in.
		assertEquals("The verification code is incorrect.", alertAfter(screen, R.id.sms_code_editText1, R.id.done_textvw, "4321"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void withoutConnectionTheScreensSayNoInternet() throws Exception {
		offline();
		String noInternet = RuntimeEnvironment.getApplication().getString(R.string.no_internet_message);
		// The Facebook, phone and code screens are each tried offline, and each must toast the
		// no-internet text.
		Session.setTestAccount("fb42", "Ann", "Lee", "ann@mail.test", "female");
		Robolectric.buildActivity(LoginSelectionActivity.class).setup().get().findViewById(R.id.activity_login_selecting_btnLoginWithFacebook).performClick();
		assertEquals(noInternet, toastText());
		ShadowToast.reset();
		submit(Robolectric.buildActivity(PhoneLoginActivity.class).setup().get(), R.id.mobile_editText1, R.id.submit_textview, "5551234567");
		assertEquals(noInternet, toastText());
		ShadowToast.reset();
		submit(verification("5551234567"), R.id.sms_code_editText1, R.id.done_textvw, "1234");
		assertEquals(noInternet, toastText());
		assertTrue(server.smsTexts("15551234567").isEmpty());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The user id was never stored, so the default "-1" comes back.
		assertEquals("-1", preferences().getString("userid", "-1"));
	}

	@Test
	public void isoCodeMapsToDialCodeAndName() throws Exception {
		IsoToCountryCode us = new IsoToCountryCode("US");
		assertEquals("+1", us.getCountryMobileCode());
		assertEquals("USA", us.getCountryName());
		// A dial code can carry a second part, as with "+1-268".
		assertEquals("+1-268", new IsoToCountryCode("AG").getCountryMobileCode());
		IsoToCountryCode cyprus = new IsoToCountryCode("CY");
		assertEquals("+357", cyprus.getCountryMobileCode());
		assertEquals("Cyprus", cyprus.getCountryName());
		assertEquals("+373", new IsoToCountryCode("MD").getCountryMobileCode());
		assertEquals("+7", new IsoToCountryCode("RU").getCountryMobileCode());
		// An ISO code the table does not know ends in a NullPointerException.
		try {
			new IsoToCountryCode("XX");
			fail("unknown code resolved");
		} catch (NullPointerException expected) {
		}
	}

	/** The code screen as the phone login opens it, after sending the code 1234 to the number. */
	private Activity verification(String number) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneVerificationActivity.class);
		intent.putExtra("sms_code", "1234");
		intent.putExtra("mobile_number", number);
		return Robolectric.buildActivity(PhoneVerificationActivity.class, intent).setup().get();
	}

	private static void submit(Activity screen, int field, int button, String text) {
		((EditText) screen.findViewById(field)).setText(text);
		screen.findViewById(button).performClick();
	}

	private static String alertAfter(Activity screen, int field, int button, String text) {
		submit(screen, field, button, text);
		// Idling the main looper lets the alert show; it is dismissed before its message is read,
		// so each call checks a dialog of its own.
		ShadowLooper.idleMainLooper();
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		alert.dismiss();
		return ((TextView) alert.findViewById(R.id.alert_message_textView2)).getText().toString();
	}
}
