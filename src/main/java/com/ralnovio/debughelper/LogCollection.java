/*
 * Thin wrappers over android.util.Log and Toast: the one-argument log methods use the fixed tag
 * below, while the two-argument ones take the caller's tag.
 */
package com.ralnovio.debughelper;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Debug output: verbose logs (black in logcat), debug logs (blue), stack traces and long toasts.
 */
public class LogCollection {
	private static final String TAG = "RalnoVio";
	private Context context;

	public LogCollection(Context context) {
		this.context = context;
	}

	public void setLogVBlack(String msg) {
		Log.v(TAG, msg);
	}

	public void setLogVBlack(String tag, String msg) {
		Log.v(tag, msg);
	}

	public void setLogDBlue(String msg) {
		Log.d(TAG, msg);
	}

	public void setLogDBlue(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * Logs the whole stack trace at error level as one message under the fixed tag.
	 */
	public void setStackTrace(Exception e) {
		Log.e(TAG, Log.getStackTraceString(e));
	}

	public void showToastLong(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
