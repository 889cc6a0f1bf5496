/*
 * Stand-in for the VK Android SDK's VKSdk. No VK service is reached: authorize signs in only the
 * account a test set with setTestAccount, at once, as if the user accepted; with none set, it ends
 * as a cancelled sign-in (onAccessDenied). The listener is called on the main thread.
 */
package com.vk.sdk;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.model.VKApiUser;

public class VKSdk {

	private static VKSdkListener listener;
	private static VKAccessToken accessToken;
	private static VKApiUser testAccount;
	private static String testEmail;

	/**
	 * Test only: the VK account that signs in from now on (email and photo may be null). Signs out
	 * the current one.
	 */
	public static void setTestAccount(int id, String firstName, String lastName, String email,
			String photo200) {
		testAccount = new VKApiUser();
		testAccount.id = id;
		testAccount.first_name = firstName;
		testAccount.last_name = lastName;
		testAccount.photo_200 = photo200;
		testEmail = email;
		accessToken = null;
	}

	/**
	 * Test only: nobody signs in from now on. Signs out the current account.
	 */
	public static void clearTestAccount() {
		testAccount = null;
		testEmail = null;
		accessToken = null;
	}

	public static void initialize(VKSdkListener sdkListener, String appId) {
		listener = sdkListener;
	}

	/**
	 * True when an account signed in earlier in this run.
	 */
	public static boolean wakeUpSession() {
		return accessToken != null;
	}

	public static void authorize(String... scope) {
		authorize(scope, false, false);
	}

	public static void authorize(String[] scope, boolean revokeAccess, boolean forceOAuth) {
		final VKSdkListener target = listener;
		if (testAccount != null) {
			accessToken = new VKAccessToken(String.valueOf(testAccount.id), testEmail);
			final VKAccessToken token = accessToken;
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					target.onReceiveNewToken(token);
				}
			});
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					target.onAccessDenied(new VKError("Sign-in cancelled"));
				}
			});
		}
	}

	/**
	 * The signed-in account's profile, which the stand-in's users.get answers with; null when
	 * nobody is signed in.
	 */
	public static VKApiUser signedInUser() {
		return accessToken != null ? testAccount : null;
	}
}
