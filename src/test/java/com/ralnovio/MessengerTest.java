/*
 * Tests the messenger list: partners loaded from the server, pull to refresh through real touch
 * events, the offline case, and how MessageAdaper renders one row. Messages are sent with
 * sendChatMsg before or while the screen is open, and waitForRows waits for the list's laid-out
 * child count to reach a number.
 */
package com.ralnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnovio.adapters.MessageAdaper;
import com.ralnovio.model.Messangerdata;
import com.ralnovio.ui.ChatActivity;
import com.ralnovio.ui.MessangerActivity;
import com.ralnovio.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class MessengerTest extends RalnoVioTestBase {

	@Test
	public void listsPartnersRefreshesOnPullAndOpensChat() throws Exception {
		String me = loginAs("mes1", "Ann", "Lee");
		String bob = newUser("mes2", "Bob", "Ray");
		// Bob's message makes him Ann's one partner, and his online dot shows.
		api("action=sendChatMsg&from_id=" + bob + "&to_id=" + me + "&message_type=text&messge=Hi%20Ann");
		Activity screen = Robolectric.buildActivity(MessangerActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listmessenger);
		waitForRows(list, 1);
		assertTrue(visibleTexts(screen).contains("Bob Ray\nHi Ann\n"));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.status).getVisibility());

		String cid = newUser("mes3", "Cid", "Moe");
		api("action=sendChatMsg&from_id=" + me + "&to_id=" + cid + "&message_type=text&messge=Hello%20Cid");
		// After Ann writes to Cid a pull loads a second row; the first row is Cid's, so the newest
		// conversation is on top, and tapping it opens Cid's chat.
		pull(screen, list);
		waitForRows(list, 2);
		assertTrue(visibleTexts(screen).contains("Cid Moe\nHello Cid\n"));
		list.getChildAt(0).performClick();
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("Cid Moe", chat.getStringExtra("name"));
		assertEquals(cid, Util.from_id);
	}

	@Test
	public void pullWhileOfflineThenOnlineLoads() throws Exception {
		String me = loginAs("mes4", "Ann", "Lee");
		String bob = newUser("mes5", "Bob", "Ray");
		api("action=sendChatMsg&from_id=" + bob + "&to_id=" + me + "&message_type=text&messge=Hi");
		offline();
		Activity screen = Robolectric.buildActivity(MessangerActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listmessenger);
		ShadowToast.reset();
		// Offline a pull only toasts; the next pull, online, loads Bob's row.
		pull(screen, list);
		assertEquals("No internet connection", toastText());
		online();
		pull(screen, list);
		waitForRows(list, 1);
	}

	@Test
	public void rowShowsPictureForPngTimeAndOnlineDot() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<Messangerdata> data = new ArrayList<Messangerdata>();
		// A text ending in .png shows as Picture, one that only contains .png shows as written; a
		// full timestamp shows as hour:minute, short month and day, an empty one stays empty;
		// online "1" shows the dot and "0" hides it.
		data.add(partner("imgParkAppforMemo3.png", "2016-03-05 14:07:33", "1"));
		data.add(partner("a.png or not", "2015-12-24 09:05:00", "0"));
		data.add(partner("Hi", "", "1"));
		MessageAdaper adapter = new MessageAdaper(context, 0, data);
		FrameLayout parent = new FrameLayout(context);
		// Later rows are rendered into the first row's view, so each call must reset every field
		// it sets.
		View row = adapter.getView(0, null, parent);
		assertEquals("Picture|14:07,Mar 05|" + View.VISIBLE, row(row));
		assertEquals("a.png or not|09:05,Dec 24|" + View.GONE, row(adapter.getView(1, row, parent)));
		assertEquals("Hi||" + View.VISIBLE, row(adapter.getView(2, row, parent)));
	}

	private static Messangerdata partner(String text, String time, String online) {
		// Only the online flag, the last text and its time differ between partners.
		return new Messangerdata("9", "Eve", "Fox", online, "", "", "0", "0", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "0", text, time);
	}

	private static String row(View row) {
		return ((TextView) row.findViewById(R.id.lasttext)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.lasttime)).getText() + "|"
				+ row.findViewById(R.id.status).getVisibility();
	}

	private void waitForRows(final ListView list, final int count) throws Exception {
		waitUntil(new Condition() {
			public boolean holds() {
				return list.getChildCount() == count;
			}
		});
	}

	/** A finger pulls the list down from its middle, through the screen's touch dispatch. */
	private static void pull(Activity screen, View list) {
		int[] at = new int[2];
		list.getLocationInWindow(at);
		// Starts 20 px in from the list's left edge at half its height and pulls 100 dp, scaled by
		// screen density into pixels.
		float x = at[0] + 20, y = at[1] + list.getHeight() / 2, pull = 100 * list.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// All events share down time t and are 50 ms apart, so they form one drag.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + pull / 2, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + pull, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y + pull, 0));
	}
}
