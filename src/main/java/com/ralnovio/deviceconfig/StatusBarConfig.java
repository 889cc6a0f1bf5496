package com.ralnovio.deviceconfig;

import android.content.Context;
import android.os.Build;

public class StatusBarConfig {
	private Context context;

	public StatusBarConfig(Context context) {
		this.context = context;
	}

	// A translucent status bar, under which the header must be padded, exists from KitKat on.
	public boolean isKitKatOrAboveVersion() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	// The system's status bar height in pixels, 0 when the system names none.
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
