/*
 * Checks the settings screen against the server. Toggle states are read as one digit string and
 * compared with the server's setting values. Settings that never loaded must not be sent back. The
 * rows must open the terms and tutorial screens, empty the cache and log out. The TOGGLES order
 * fixes the digit order of shown. KEYS lists the server fields read back, starting with one that
 * has no toggle here.
 */
package com.ralnovio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralnovio.R;
import com.ralnovio.RalnoVio;
import com.ralnovio.RalnoVioTestBase;
import com.ralnovio.gpshandler.LocationService;
import com.ralnovio.webservices.LocationUpdate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class SettingsTest extends RalnoVioTestBase {
	/**
	 * The order of these ids fixes the digit order of the string built by shown.
	 */
	private static final int[] TOGGLES = { R.id.tbpushnotification, R.id.tbpushsound, R.id.tbshowcommunitysigns,
			R.id.tbshowfriendssigns, R.id.tbshowmysigns, R.id.tbShowfriendsonly, R.id.tbShowallpeopleonmap };
	/**
	 * Eight server fields in the order the saved string is built; the first has no toggle in
	 * TOGGLES.
	 */
	private static final String[] KEYS = { "become_visible", "push_notifications", "notification_sound",
			"show_community_sign", "show_friend_sign", "show_my_sign", "show_friends_only", "show_people_on_map" };

	@Test
	public void togglesLoadedFromServerAndSavedOnBack() throws Exception {
		final String me = loginAs("mia", "Mia", "Moss");
		// Turns off the first and fifth toggles; the rest keep their signup values, so the screen
		// should show "0111011".
		api("action=changeSettings&user_id=" + me + "&push_notifications=0&show_my_sign=0");
		final Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		waitUntil(new Condition() {
			public boolean holds() {
				return shown(settings).equals("0111011");
			}
		});
		// Turns push notifications on and showing all people on the map off.
		settings.findViewById(R.id.tbpushnotification).performClick();
		settings.findViewById(R.id.tbShowallpeopleonmap).performClick();
		settings.findViewById(R.id.back).performClick();
		assertTrue(settings.isFinishing());
		// Settings are saved in the background after the screen closes, so the test polls the
		// server until "11111010" arrives, in KEYS order.
		waitUntil(new Condition() {
			public boolean holds() throws Exception {
				JSONObject held = api("action=getSettings&user_id=" + me).getJSONObject("UserDetails");
				String values = "";
				for (String key : KEYS) {
					values += held.getString(key);
				}
				return values.equals("11111010");
			}
		});
	}

	@Test
	public void settingsThatNeverLoadedAreNotSent() throws Exception {
		String me = loginAs("mia", "Mia", "Moss");
		offline();
		// Built offline, so the settings never load.
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		online();
		// Network is back, and the held tasks make sure Back runs before any pending task.
		List<Runnable> held = holdTasks();
		settings.findViewById(R.id.back).performClick();
		runHeld(held);
		// Push notifications must still hold the "1" set at signup, so nothing unloaded was
		// written.
		assertEquals("1", api("action=getSettings&user_id=" + me).getJSONObject("UserDetails").getString("push_notifications"));
	}

	@Test
	public void rowsOpenTutorialAndTermsDeleteCacheAndLogOut() throws Exception {
		loginAs("mia", "Mia", "Moss");
		Application app = RuntimeEnvironment.getApplication();
		FileOutputStream cached = new FileOutputStream(new File(app.getCacheDir(), "picture"));
		// A 2048-byte file makes the cache size non-zero before the screen computes it.
		cached.write(new byte[2048]);
		cached.close();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		TextView cache = (TextView) settings.findViewById(R.id.tvDeleteCache);
		// The label shows the size in KB with a decimal part.
		assertTrue(cache.getText().toString().matches("Delete Cache \\(\\d+\\.\\d+ KB\\)"));
		settings.findViewById(R.id.rlDeleteCache).performClick();
		assertEquals("Delete Cache (0)", cache.getText().toString());

		settings.findViewById(R.id.rlAgreement).performClick();
		assertEquals(TermsAndConditionActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Reset so the next check proves that the tutorial row sets the flag.
		Settings.isfromsettings = false;
		settings.findViewById(R.id.rlParkApptutorial).performClick();
		assertEquals(IntroPagerActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(Settings.isfromsettings);
		Settings.isfromsettings = false;

		HomeActivity.ralnoVioApplication = (RalnoVio) app;
		assertTrue(preferences().contains("userid"));
		settings.findViewById(R.id.rlLogout).performClick();
		// Logout stops the location service first, then the location update service.
		assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(LocationUpdate.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(preferences().contains("userid"));
		assertEquals(LoginSelectionActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}

	private static String shown(Settings settings) {
		String states = "";
		for (int id : TOGGLES) {
			// Appends "1" for a checked toggle and "0" otherwise, in TOGGLES order.
			states += ((CompoundButton) settings.findViewById(id)).isChecked() ? "1" : "0";
		}
		return states;
	}
}
