/*
 * Stand-in for the VK Android SDK's VKUIHelper. The stand-in SDK opens no screen of its own, so it
 * needs neither the activity nor its results.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

public class VKUIHelper {

	public static void onCreate(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode,
			Intent data) {
	}
}
