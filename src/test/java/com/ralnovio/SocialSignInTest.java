/*
 * Checks that the Facebook and VK buttons on the login choice create a server account for the test
 * account set on each SDK and store it in preferences. They then route by whether a phone number
 * is on file: the phone screen on first sign-in, Home once the server holds a phone.
 */
package com.ralnovio;

import static org.junit.Assert.assertEquals;

import com.facebook.Session;
import com.ralnovio.ui.HomeActivity;
import com.ralnovio.ui.LoginSelectionActivity;
import com.ralnovio.ui.PhoneNumberActivity;
import com.vk.sdk.VKSdk;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SocialSignInTest extends RalnoVioTestBase {

	@Test
	public void facebookSignsUpThenAsksPhoneOrGoesHome() throws Exception {
		// The account the Facebook session reports; its id fb42 becomes the server's loginid.
		Session.setTestAccount("fb42", "Ann", "Lee", "ann@mail.test", "female");
		assertEquals(PhoneNumberActivity.class.getName(), signIn(R.id.activity_login_selecting_btnLoginWithFacebook));
		assertSavedAndGoesHomeWithPhone("fblogin", "fb42", R.id.activity_login_selecting_btnLoginWithFacebook);
	}

	@Test
	public void vkSignsUpThenAsksPhoneOrGoesHome() throws Exception {
		VKSdk.setTestAccount(77, "Ann", "Lee", null, null);
		assertEquals(PhoneNumberActivity.class.getName(), signIn(R.id.activity_login_selecting_btnLoginWithVk));
		assertSavedAndGoesHomeWithPhone("vklogin", "77", R.id.activity_login_selecting_btnLoginWithVk);
	}

	private void assertSavedAndGoesHomeWithPhone(String loginUsing, String loginId, int button) throws Exception {
		// Repeating signup with the same login type and id must return the account the app made,
		// which preferences must hold.
		String id = api("action=signup&login_using=" + loginUsing + "&loginid=" + loginId).getJSONObject("UserDetails").getString("id");
		assertEquals(id, preferences().getString("userid", null));
		assertEquals("Ann", preferences().getString("username", null));
		api("action=updatephonenumber&userID=" + id + "&phone=5551234567");
		// Clears the session so the second sign-in starts logged out; going to Home then rests
		// only on the phone stored on the server.
		preferences().edit().clear().commit();
		assertEquals(HomeActivity.class.getName(), signIn(button));
		assertEquals(id, preferences().getString("userid", null));
	}

	/** Presses a sign-in button on the login choice and returns the screen that opens. */
	private String signIn(int button) throws Exception {
		LoginSelectionActivity choice = Robolectric.buildActivity(LoginSelectionActivity.class).setup().get();
		choice.findViewById(button).performClick();
		return nextStarted().getComponent().getClassName();
	}
}
