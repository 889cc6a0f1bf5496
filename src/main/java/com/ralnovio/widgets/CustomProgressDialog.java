package com.ralnovio.widgets;

import android.app.ProgressDialog;
import android.content.Context;

import com.ralnovio.R;

/**
 * The app's waiting dialog: the loading text, not cancelable by the user.
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
		setMessage(context.getString(R.string.Progress_Dialog_txt));
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
}
