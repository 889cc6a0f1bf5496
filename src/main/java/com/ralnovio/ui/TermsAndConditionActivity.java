/*
 * Displays the activity_terms layout; the screen has no logic of its own.
 */
package com.ralnovio.ui;

import android.app.Activity;
import android.os.Bundle;

import com.ralnovio.R;

/**
 * Shows the terms of use.
 */
public class TermsAndConditionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);
	}
}
