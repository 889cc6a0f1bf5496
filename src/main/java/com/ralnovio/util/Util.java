/*
 * Shared helpers for the screens: the API base address, static fields that carry a picked user
 * from one screen to the next, and small helpers for toasts, an OK-only alert, an offline check
 * and input checks. The static fields form one global slot, so each new pick overwrites the last.
 */
package com.ralnovio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.ralnovio.R;
import com.ralnovio.networkconnection.ConnectionDetector;

import java.util.regex.Pattern;

public class Util {

	// The server every screen talks to; "&action=..." is appended to it.
	public static String API_PREFIX = System.getProperty("ralnovio.api", "http://127.0.0.1:8080/api?");

	// The user a list row was tapped on, handed to the next screen.
	public static String fname;
	public static String lname;
	public static String image;
	public static String model;
	public static String driving;
	public static String id;
	public static String totalfriends;
	public static String from_id;
	public static String othersimage;
	public static int status;

	private static final Pattern EMAIL_PATTERN = Pattern.compile(
			"^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
					+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

	public static void showErrorLog(String tag, String msg) {
		Log.e(tag, msg);
	}

	// True when online; otherwise tells the user there is no connection.
	public static boolean checkConnection(Context context) {
		ConnectionDetector networkInfo = new ConnectionDetector(context);
		if (networkInfo.isConnectingToInternet()) {
			return true;
		}
		// When offline, callers get a short toast built from the no_internet_message string and a
		// false result, so they can stop before sending anything.
		showMessage(context, context.getString(R.string.no_internet_message));
		return false;
	}

	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static boolean isEditTextEmpty(EditText editText) {
		// Trimming first means a field that holds only spaces, such as "  ", counts as empty.
		return editText.getText().toString().trim().length() == 0;
	}

	public static void showAlertDialog(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	public static boolean emailValidator(String email) {
		return EMAIL_PATTERN.matcher(email).matches();
	}
}
