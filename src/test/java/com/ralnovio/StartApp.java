package com.ralnovio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, as its host does it: the launcher activity that the manifest names, against the
 * stand-in server. Run by the README's start command, not by the test suite.
 */
public class StartApp extends RalnoVioTestBase {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Activity launcher = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Activity intro = open(nextStarted());
		System.out.println("== " + intro.getClass().getSimpleName() + "\n" + visibleTexts(intro));
		View pager = intro.findViewById(R.id.pager);
		while (!intro.isFinishing()) {
			swipeLeft(pager);
		}
		Activity choice = open(nextStarted());
		System.out.println("== " + choice.getClass().getSimpleName() + "\n" + visibleTexts(choice));
		launcher.finish();
	}

	static Activity open(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}
}
