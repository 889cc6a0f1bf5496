/*
 * Drives the e-mail login, sign-up and forgot-password screens against the test server. It checks
 * where each screen leads, what is saved in preferences and what the user is told. Accounts are
 * made directly with the signup action, and each screen is filled through its fields and submitted
 * as a user would. The checks then read the started intent, the alert or toast text and the stored
 * userid.
 */
package com.ralnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ralnovio.ui.ForgotPasswordActivity;
import com.ralnovio.ui.HomeActivity;
import com.ralnovio.ui.LoginActivity;
import com.ralnovio.ui.PhoneNumberActivity;
import com.ralnovio.ui.SignUpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class EmailLoginTest extends RalnoVioTestBase {

	@Test
	public void emailLoginSavesUserAndOpensPhoneNumber() throws Exception {
		String id = account("kim@mail.test", "pw1");
		// %2B is the URL-encoded plus sign, so the server stores +13035550166.
		api("action=updatephonenumber&userID=" + id + "&phone=%2B13035550166");
		Activity login = login("kim@mail.test", "pw1");
		Intent next = nextStarted();
		assertEquals(PhoneNumberActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, preferences().getString("userid", null));
		assertEquals("Kim", preferences().getString("username", null));
		// The login screen closes itself once it hands over to the phone-number screen.
		assertTrue(login.isFinishing());
		// the stored phone is offered and sent back prefixed once
		open(next).findViewById(R.id.activity_phone_number_tvOkay).performClick();
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("+13035550166", api("action=accountDetails&userID=" + id).getJSONObject("UserDetails").getString("phone"));
	}

	@Test
	public void signUpFromLoginMakesAnAccountThatCanLogIn() throws Exception {
		Activity signUp = linkedFromLogin(R.id.login_screen_tvNewUser, SignUpActivity.class);
		fill(signUp, R.id.signup_screen_etFirstName, "Kim", R.id.signup_screen_etLastName, "Ray",
				R.id.signup_screen_etEmail, "kim@mail.test", R.id.signup_screen_etPassword, "pw1");
		signUp.findViewById(R.id.signup_screen_tvSignUp).performClick();
		assertEquals(PhoneNumberActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The id saved at sign-up must be the one the server returns when the new account logs in.
		assertEquals(preferences().getString("userid", null),
				api("action=newlogin&email=kim@mail.test&password=pw1").getJSONObject("UserDetails").getString("id"));
	}

	@Test
	public void forgotPasswordFromLoginShowsTheServersAnswer() throws Exception {
		account("kim@mail.test", "pw1");
		Activity forgot = linkedFromLogin(R.id.login_screen_tvForgotPass, ForgotPasswordActivity.class);
		fill(forgot, R.id.forgot_screen_etEmail, "kim@mail.test");
		forgot.findViewById(R.id.forgot_screen_tvSend).performClick();
		assertEquals("A mail to reset the password was sent to kim@mail.test.", alertMessage());
	}

	@Test
	public void serverRefusalsShowItsMessage() throws Exception {
		account("kim@mail.test", "pw1");
		login("kim@mail.test", "wrong");
		assertEquals("Wrong password for kim@mail.test.", alertMessage());
		Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		fill(signUp, R.id.signup_screen_etFirstName, "Kim", R.id.signup_screen_etLastName, "Ray",
				R.id.signup_screen_etEmail, "kim@mail.test", R.id.signup_screen_etPassword, "pw2");
		signUp.findViewById(R.id.signup_screen_tvSignUp).performClick();
		assertEquals("An account with the e-mail kim@mail.test already exists.", alertMessage());
		// The default "-1" shows that neither the failed login nor the failed sign-up stored a
		// user id.
		assertEquals("-1", preferences().getString("userid", "-1"));
	}

	@Test
	public void badFieldsAlertAndNothingIsSent() throws Exception {
		// kim@mail has no dot-and-letters ending after the @, so the e-mail check rejects it
		// before any request is made.
		login("kim@mail", "pw1");
		assertEquals("Please enter a valid e-mail address.", alertMessage());
		login("kim@mail.test", "");
		assertEquals("Please enter your password.", alertMessage());
		Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		fill(signUp, R.id.signup_screen_etFirstName, "Kim", R.id.signup_screen_etEmail, "kim@mail.test",
				R.id.signup_screen_etPassword, "pw1");
		signUp.findViewById(R.id.signup_screen_tvSignUp).performClick();
		// The last name is left empty here, while the other fields are filled.
		assertEquals("Please enter your first and last name.", alertMessage());
		offline();
		// The account exists on the server, so the login failure that follows comes only from the
		// device being offline.
		account("kim@mail.test", "pw1");
		login("kim@mail.test", "pw1");
		// When offline, login shows the no-connection toast instead of an alert.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet_message), toastText());
		assertEquals("-1", preferences().getString("userid", "-1"));
	}

	private String account(String email, String password) throws Exception {
		return api("action=signup&login_using=email&fname=Kim&lname=Ray&email=" + email + "&password=" + password)
				.getJSONObject("UserDetails").getString("id");
	}

	private Activity login(String email, String password) {
		Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Both fields are filled, then the keyboard's done action on the password field submits
		// the form; no button is pressed.
		fill(activity, R.id.login_screen_etEmail, email, R.id.login_screen_etPassword, password);
		((EditText) activity.findViewById(R.id.login_screen_etPassword)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		return activity;
	}

	private Activity linkedFromLogin(int link, Class<? extends Activity> screen) throws Exception {
		// Each link is clicked on a fresh login screen, and the screen it names is then built from
		// the very intent it started.
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(link).performClick();
		Intent intent = nextStarted();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void fill(Activity activity, Object... idsAndTexts) {
		// Arguments come in id, text pairs; with an odd count, the last id has no text and the
		// loop fails on reading it.
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
	}
}
