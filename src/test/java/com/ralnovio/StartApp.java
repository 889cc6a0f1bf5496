package com.ralnovio;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

/**
 * The app's start, as its host does it: the launcher activity that the manifest names, against the
 * stand-in server. Run by the README's start command, not by the test suite.
 */
public class StartApp extends RalnoVioTestBase {

	@Test
	public void start() throws Exception {
		Activity launcher = launch();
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
}
