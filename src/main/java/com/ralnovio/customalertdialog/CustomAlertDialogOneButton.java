package com.ralnovio.customalertdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnovio.R;

/**
 * This class creates an alert dialog with custom image, title and value which speak about
 * alert details. 
 */
public abstract class CustomAlertDialogOneButton {
	private Context context;
	/**Alert Title*/
	private String alertTitle;
	/**Alert Message*/
	private String alertMessage;
	/**Text which displays on OK button*/
	private String okButtonText;	
	/**Alert Custom Image*/
	private int alertImageId;
	/**Dialog object. Main Instance*/
	public Dialog dialog;

	/**
	 * Constructor
	 * @param context Context represents instance of the activity. Used to create alert
	 * @param alertTitle Alert title
	 * @param alertMessage Alert content
	 */
	public CustomAlertDialogOneButton(Context context, String alertTitle, String alertMessage) {
		this.context = context;
		this.alertTitle = alertTitle;
		this.alertMessage = alertMessage;

		setDefaultValues();
	}

	/**Set default values for buttons text and custom image*/
	private void setDefaultValues() {

		okButtonText = "Yes";
		// -1 means no custom image, so the layout's own image stays as it is.
		alertImageId = -1;
	}

	/**Set OK button text*/
	public void setOkButtonText(String okButtonText) {
		this.okButtonText = okButtonText;
	}

	/**Set custom image*/
	public void setAlertImage(int alertImageId) {
		this.alertImageId = alertImageId;
	}

	/**Create and show alert dialog*/
	public void showAlertDialog(){
		// Fields are read only here, so setters must be called before showAlertDialog to take
		// effect.
		try {
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.alert_custom_view);
			// Back and outside taps won't close the dialog. The OK click does not dismiss it
			// either, so selectedOkButton must close it through the public dialog field.
			dialog.setCancelable(false);

			// A transparent window background leaves only the layout's own background visible.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			TextView titleVText = (TextView)dialog.findViewById(R.id.titletextView1);
			TextView tvText = (TextView)dialog.findViewById(R.id.alert_message_textView2);
			ImageView alertImageview = (ImageView)dialog.findViewById(R.id.alert_imageView1);

			Button okButton = (Button)dialog.findViewById(R.id.alert_action_button1);
			titleVText.setText(alertTitle);
			tvText.setText(alertMessage);
			okButton.setText(okButtonText);

			if (alertImageId != -1) {
				alertImageview.setImageResource(alertImageId);
			}
			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedOkButton();
				}
			});


			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			// If setup fails after the dialog is already on screen, it is dismissed so no
			// half-built alert remains.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

	}
	/**Abstract method which confirm that user pushed OK button. Implement in activity*/
	public abstract void selectedOkButton();
}
