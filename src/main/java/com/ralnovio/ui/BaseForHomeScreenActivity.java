package com.ralnovio.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralnovio.R;
import com.ralnovio.fragments.SampleListFragment;

/**
 * Hosts SampleListFragment as the side menu in the menu_frame of the subclass's layout; the
 * frame stays hidden until toggleMenu() shows it.
 */
public class BaseForHomeScreenActivity extends FragmentActivity {
	View menuFrame;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Called after the subclass's onCreate, so its layout with the frame is already set.
		menuFrame = findViewById(R.id.menu_frame);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, new SampleListFragment()).commit();
		}
	}

	public void toggleMenu() {
		if (menuFrame.getVisibility() == View.VISIBLE) {
			menuFrame.setVisibility(View.GONE);
		} else {
			menuFrame.setVisibility(View.VISIBLE);
		}
	}
}
