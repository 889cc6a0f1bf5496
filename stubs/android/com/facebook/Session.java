/*
 * Stand-in for the Facebook SDK 3 Session. No Facebook service is reached: a session opens only for
 * the account a test set with setTestAccount, at once, as if its sign-in were already accepted on
 * this device; with none set, opening ends as a cancelled sign-in. Callbacks come on the main thread.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	private static Session activeSession;
	private static GraphUser testAccount;

	private SessionState state = SessionState.CREATED;
	private final List<String> permissions = new ArrayList<String>();
	GraphUser user;

	Session() {
	}

	/**
	 * Test only: the Facebook account that signs in from now on (email may be null). Drops the
	 * active session.
	 */
	public static void setTestAccount(String id, String firstName, String lastName,
			String email, String gender) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("first_name", firstName);
		map.put("last_name", lastName);
		if (email != null) {
			map.put("email", email);
		}
		map.put("gender", gender);
		testAccount = new GraphUser(map);
		activeSession = null;
	}

	/**
	 * Test only: nobody signs in from now on. Drops the active session.
	 */
	public static void clearTestAccount() {
		testAccount = null;
		activeSession = null;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			List<String> permissions, final StatusCallback callback) {
		final Session session = new Session();
		activeSession = session;
		final Exception exception;
		if (testAccount != null) {
			session.user = testAccount;
			session.permissions.addAll(permissions);
			session.state = SessionState.OPENED;
			exception = null;
		} else {
			session.state = SessionState.CLOSED_LOGIN_FAILED;
			exception = new Exception("Sign-in cancelled");
		}
		final SessionState state = session.state;
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				callback.call(session, state, exception);
			}
		});
		return session;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public void requestNewReadPermissions(NewPermissionsRequest request) {
		permissions.addAll(request.permissions);
	}

	/**
	 * The stand-in starts no sign-in screen, so no result is its own.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode,
			Intent data) {
		return false;
	}
}
