package com.ralnovio.ui;

import android.support.v7.app.ActionBarActivity;
import android.view.View;

/**
 * Base of the screens that pass themselves as the click listener of their views.
 */
public abstract class BaseActivity extends ActionBarActivity implements View.OnClickListener {

	@Override
	public abstract void onClick(View v);
}
