/*
 * Stand-in for the VK Android SDK's VKRequest. The only request made is users.get for the signed-in
 * user: it answers on the main thread with that account in a VKList, or with an error when nobody
 * is signed in.
 */
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKSdk;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKList;

public class VKRequest {

	public enum VKProgressType {
	}

	public static abstract class VKRequestListener {
		public void onComplete(VKResponse response) {
		}

		public void onError(VKError error) {
		}

		public void onProgress(VKProgressType progressType, long bytesLoaded, long bytesTotal) {
		}

		public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
		}
	}

	public VKRequest(String method, VKParameters parameters) {
	}

	public void executeWithListener(final VKRequestListener listener) {
		final VKApiUser user = VKSdk.signedInUser();
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (user != null) {
					VKList<VKApiUser> users = new VKList<VKApiUser>();
					users.add(user);
					VKResponse response = new VKResponse();
					response.parsedModel = users;
					listener.onComplete(response);
				} else {
					listener.onError(new VKError("User authorization failed"));
				}
			}
		});
	}
}
