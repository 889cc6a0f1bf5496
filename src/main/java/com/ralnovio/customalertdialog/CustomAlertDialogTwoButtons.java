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
public abstract class CustomAlertDialogTwoButtons {
	private Context context;
	/**Alert Title*/
	private String alertTitle;
	/**Alert Message*/
	private String alertMessage;
	/**Text which displays on left button*/
	private String leftButtonText;	
	/**Text which displays on right button*/
	private String rightButtonText;
	/**Alert Custom Image*/
	private int alertImageId;
	/**Is alert image visible or not*/
	private boolean alertImageVisibility = true;
	/**Dialog object. Main Instance*/
	public Dialog dialog;

	/**
	 * Constructor
	 * @param context Context represents instance of the activity. Used to create alert
	 * @param alertTitle Alert title
	 * @param alertMessage Alert message
	 */
	public CustomAlertDialogTwoButtons(Context context, String alertTitle, String alertMessage) {
		this.context = context;
		this.alertTitle = alertTitle;
		this.alertMessage = alertMessage;

		// Defaults are applied after the fields are set; the setters below can override them
		// before showing.
		setDefaultValues();
	}

	/**Set default values for buttons text and custom image*/
	private void setDefaultValues() {

		leftButtonText = "Yes";
		rightButtonText = "No";
		// -1 means no custom image, so the layout's own image stays as it is.
		alertImageId = -1;
	}

	/**Set left button text*/
	public void setLeftButtonText(String leftButtonText) {
		this.leftButtonText = leftButtonText;
	}

	/**Set right button text*/
	public void setRightButtonText(String rightButtonText) {
		this.rightButtonText = rightButtonText;
	}

	/**Set custom image*/
	public void setAlertImage(int alertImageId) {
		this.alertImageId = alertImageId;
	}

	/**Set alert image visibility*/
	public void setAlertImageVisibility(boolean status){
		this.alertImageVisibility = status;
	}


	/**Create and show custom alert dialog*/
	public void showAlertDialog(){
		// Fields are read only here, so setters must be called before showAlertDialog to take
		// effect.
		try {
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_two_buttons_dialog);
			// Back and outside taps won't close the dialog, and neither button dismisses it, so
			// the selected callbacks must close it through the public dialog field.
			dialog.setCancelable(false);

			// A transparent window background leaves only the layout's own background visible.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			TextView titleVText = (TextView)dialog.findViewById(R.id.titletextView1);
			TextView tvText = (TextView)dialog.findViewById(R.id.alert_message_textView2);
			ImageView alertImageview = (ImageView)dialog.findViewById(R.id.alert_imageView);

			Button leftButton = (Button)dialog.findViewById(R.id.alert_action_button_yes);
			Button rightButton = (Button)dialog.findViewById(R.id.alert_action_button_no);

			// Once hidden, the image view stays GONE even if alertImageId is also set below.
			if (!alertImageVisibility) {
				alertImageview.setVisibility(View.GONE);
			}

			titleVText.setText(alertTitle);
			tvText.setText(alertMessage);
			leftButton.setText(leftButtonText);
			rightButton.setText(rightButtonText);

			if (alertImageId != -1) {
				alertImageview.setImageResource(alertImageId);
			}
			leftButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedLeftButton();
				}
			});

			rightButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedRightButton();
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

	/**Abstract method which confirm that user pushed left button. Implement in activity*/
	public abstract void selectedLeftButton();

	/**Abstract method which confirm that user pushed right button. Implement in activity*/
	public abstract void selectedRightButton();
}
