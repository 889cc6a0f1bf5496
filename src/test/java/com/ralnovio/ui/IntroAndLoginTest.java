/*
 * Checks the launcher's routing, the four-page intro and the login choice screen. The intro test
 * walks every page, comparing the text shown and the image resource, then swipes past the last
 * page into the login choice. The settings flag on Settings is static and shared, so each test
 * sets it first. The login choice test opens the terms screen and checks that the choice closes on
 * resume once a user id is stored.
 */
package com.ralnovio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.ralnovio.R;
import com.ralnovio.RalnoVioTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class IntroAndLoginTest extends RalnoVioTestBase {

	@Test
	public void launcherOpensIntroWhoseFourPagesEndInLoginChoice() throws Exception {
		assertEquals(IntroPagerActivity.class.getName(), launchedScreen());
		// The flag is static and may be left set by another test, so it is reset before the intro
		// is built.
		Settings.isfromsettings = false;
		Activity intro = Robolectric.buildActivity(IntroPagerActivity.class).setup().get();
		ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
		int[] texts = { R.string.tutorial_msg_1, R.string.tutorial_msg_2, R.string.tutorial_msg_3, R.string.tutorial_msg_4 };
		int[] images = { R.drawable.tutorial1, R.drawable.tutorial2, R.drawable.tutorial3, R.drawable.tutorial4 };
		assertEquals(4, pager.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			// Jumps without animation, and the idle lets the page's fragment create its view
			// before it is read.
			pager.setCurrentItem(i, false);
			ShadowLooper.idleMainLooper();
			assertTrue(visibleTexts(intro).contains(intro.getString(texts[i])));
			// Takes the page fragment from the adapter and checks its image against the resource
			// it was created from.
			ImageView image = (ImageView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.ivInstruction);
			assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
		}
		assertFalse(intro.isFinishing());
		// The pager is left on the last page, so this swipe must leave the intro for the login
		// choice.
		swipeLeft(intro.findViewById(R.id.pager));
		assertEquals(LoginSelectionActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void introFromSettingsJustClosesAndLauncherOpensHomeForStoredUser() throws Exception {
		Settings.isfromsettings = true;
		Activity intro = Robolectric.buildActivity(IntroPagerActivity.class).setup().get();
		((ViewPager) intro.findViewById(R.id.pager)).setCurrentItem(3, false);
		swipeLeft(intro.findViewById(R.id.pager));
		assertTrue(intro.isFinishing());
		// Opened from settings, the intro starts nothing and clears the flag as it closes.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(Settings.isfromsettings);
		loginAs("fb-home", "Ann", "Lee");
		// With a user stored, the launcher goes straight to Home.
		assertEquals(HomeActivity.class.getName(), launchedScreen());
	}

	@Test
	public void loginChoiceShowsButtonsOpensTermsAndClosesOnceUserStored() throws Exception {
		ActivityController<LoginSelectionActivity> controller = Robolectric.buildActivity(LoginSelectionActivity.class).setup();
		LoginSelectionActivity choice = controller.get();
		String shown = visibleTexts(choice);
		assertTrue(shown.contains(choice.getString(R.string.login_selection_facebook)));
		assertTrue(shown.contains(choice.getString(R.string.login_selection_vk)));
		assertTrue(shown.contains(choice.getString(R.string.login_selection_phone)));
		choice.findViewById(R.id.terms_agreement_textview).performClick();
		Intent terms = nextStarted();
		assertEquals(TermsAndConditionActivity.class.getName(), terms.getComponent().getClassName());
		Activity termsScreen = Robolectric.buildActivity(TermsAndConditionActivity.class, terms).setup().get();
		assertTrue(visibleTexts(termsScreen).contains(choice.getString(R.string.terms_screen_text)));
		// A pause and resume with no stored user must leave the choice open.
		controller.pause().resume();
		assertFalse(choice.isFinishing());
		preferences().edit().putString("userid", "7").commit();
		// After a user id is stored, the next resume must close the choice.
		controller.pause().resume();
		assertTrue(choice.isFinishing());
	}

	private String launchedScreen() throws Exception {
		launch();
		return nextStarted().getComponent().getClassName();
	}
}
