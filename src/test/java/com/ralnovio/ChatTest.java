/*
 * Drives the chat screen under Robolectric against the test server. Text, sticker, location and
 * picture messages are sent through the screen and read back with the getChatMsg action, and the
 * row adapter is checked for each sender and message type. The device location is a simulated GPS
 * fix, and the geocoder shadow names a locality only near one point, so location rows get a city
 * name. The screen-level tests wait on the server or on shown text rather than assuming when
 * background work finishes.
 */
package com.ralnovio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.ralnovio.adapters.ChatAdapter;
import com.ralnovio.ui.ChatActivity;
import com.ralnovio.ui.ShowChatImageActivity;
import com.ralnovio.ui.ShowmyLocation;
import com.ralnovio.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@Config(shadows = ChatTest.MoscowGeocoder.class)
public class ChatTest extends RalnoVioTestBase {

	/** The device's geocoder: knows the one city the fix is in. */
	@Implements(Geocoder.class)
	public static class MoscowGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address address = new Address(Locale.US);
			address.setLocality("Moscow");
			// Only a point within 0.1 degree of 55.75, 37.62 on both axes gets the address. The
			// fix at 55.76, 37.6184 does; any other place gets an empty list.
			return Math.abs(lat - 55.75) < 0.1 && Math.abs(lon - 37.62) < 0.1 ? Collections.singletonList(address)
					: Collections.<Address>emptyList();
		}
	}

	@Test
	public void showsBothSidesAndSendsText() throws Exception {
		String me = loginAs("cht1", "Ann", "Lee");
		String bob = newUser("cht2", "Bob", "Ray");
		// The partner sends first, so this message is index 0 of the conversation, and the screen
		// must show it once it opens.
		api("action=sendChatMsg&from_id=" + bob + "&to_id=" + me + "&message_type=text&messge=Hello%20Ann");
		ChatActivity chat = openChat(bob);
		waitForText(chat, "Hello Ann");
		assertEquals("Bob Ray", ((TextView) chat.findViewById(R.id.name)).getText().toString());

		chat.findViewById(R.id.send).performClick();
		// With an empty field nothing is sent: the next message on the server, index 1, is the one
		// typed after this.
		assertEquals("Comment can’t be blank", toastText());
		((EditText) chat.findViewById(R.id.commcnt)).setText(" Hi Bob ");
		chat.findViewById(R.id.send).performClick();
		JSONObject sent = waitForMessage(me, bob, 1);
		// The surrounding spaces are trimmed away, and lat is the fix that openChat set.
		assertEquals(me + "|Hi Bob|text|55.7512", fields(sent, "from_id", "messge", "message_type", "lat"));
		waitForText(chat, "Hi Bob");
		// two sends before either task has started: each sends its own text
		List<Runnable> held = holdTasks();
		for (String text : new String[] { "One", "Two" }) {
			((EditText) chat.findViewById(R.id.commcnt)).setText(text);
			chat.findViewById(R.id.send).performClick();
		}
		// The held tasks are released only after both clicks, which checks that each send captured
		// its text at click time rather than when its task ran.
		runHeld(held);
		assertEquals("One", fields(waitForMessage(me, bob, 2), "messge"));
		assertEquals("Two", fields(waitForMessage(me, bob, 3), "messge"));
	}

	@Test
	public void sendsStickerLocationAndPictureAndOpensThem() throws Exception {
		String me = loginAs("cht3", "Ann", "Lee");
		String bob = newUser("cht4", "Bob", "Ray");
		final ChatActivity chat = openChat(bob);
		chat.findViewById(R.id.avatar).performClick();
		final ViewPager pager = (ViewPager) chat.findViewById(R.id.vpPager);
		waitUntil(new Condition() {
			public boolean holds() {
				return pager.getChildCount() > 0 && ((GridView) pager.getChildAt(0).findViewById(R.id.gridview)).getChildCount() > 1;
			}
		});
		GridView grid = (GridView) pager.getChildAt(0).findViewById(R.id.gridview);
		List<Runnable> held = holdTasks();
		// Clicking the second sticker before the first, with both tasks held, shows that messages
		// reach the server in click order: index 0 is the second sticker's file name.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		runHeld(held);
		assertEquals("imgParkAppforMemo2.png|text", fields(waitForMessage(me, bob, 0), "messge", "message_type"));
		assertEquals("imgParkAppforMemo1.png", fields(waitForMessage(me, bob, 1), "messge"));
		ListView list = (ListView) chat.findViewById(R.id.listview);
		// This waits until the list holds both stickers, so the location sent next becomes index
		// 2.
		rowAt(list, 1);

		fixAt(55.76);
		attach(chat, R.id.rlsherelocation);
		JSONObject location = waitForMessage(me, bob, 2);
		// The location message carries the new fix, 55.76, not the one set on opening, and the
		// geocoder shadow's city then appears in the chat.
		assertEquals("location|55.76|37.6184", fields(location, "message_type", "lat", "lon"));
		waitForText(chat, "Moscow");

		attach(chat, R.id.rltakephoto);
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The camera's answer is a bitmap in the data extra, which is how a thumbnail capture
		// returns it.
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		String file = waitForMessage(me, bob, 3).getString("file");
		// The file field holds the uploaded picture's URL, and the test server must then serve it.
		assertEquals(200, ((HttpURLConnection) new URL(file).openConnection()).getResponseCode());

		// Row 3 is the picture and row 2 the location, matching the order in which they were sent.
		rowAt(list, 3).findViewById(R.id.sticker).performClick();
		Intent image = nextStarted();
		assertEquals(file, image.getStringExtra("imgurl"));
		final ImageView shown = (ImageView) Robolectric.buildActivity(ShowChatImageActivity.class, image).setup().get()
				.findViewById(R.id.ivimage);
		waitUntil(new Condition() {
			public boolean holds() {
				// Picasso hands loaded pictures to the screen in batches, 200 ms of device time apart
				shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
				return shown.getDrawable() != null;
			}
		});
		rowAt(list, 2).findViewById(R.id.forLocation).performClick();
		ShowmyLocation map = Robolectric.buildActivity(ShowmyLocation.class, nextStarted()).setup().get();
		// The map screen opened from the location row puts its first marker at the sent latitude.
		assertEquals(55.76, ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap()
				.getMarkers().get(0).getPosition().latitude, 1e-9);
	}

	@Test
	public void galleryPictureIsSent() throws Exception {
		String me = loginAs("cht5", "Ann", "Lee");
		String bob = newUser("cht6", "Bob", "Ray");
		ChatActivity chat = openChat(bob);
		File screenshot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "screenshot.png");
		FileOutputStream out = new FileOutputStream(screenshot);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		attach(chat, R.id.rlchoosephoto);
		Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The picked picture arrives as a plain path in the result's data URI. It was written
		// beforehand as a 64x48 PNG in the cache directory.
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse(screenshot.getPath())));
		assertEquals("image", fields(waitForMessage(me, bob, 0), "message_type"));
	}

	@Test
	public void rowFollowsSenderAndMessageType() throws Exception {
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).create().get();
		// With the viewer's id set to 1, rows from 1 are drawn with the sender's own layout, which
		// is told apart by its userimage view.
		ChatActivity.userid = "1";
		ArrayList<ChatActivity.Chatlist1> rows = new ArrayList<ChatActivity.Chatlist1>();
		rows.add(chat.new Chatlist1("1", "2", "Hi", "2016-03-05 14:07:33", "text", "", "", "", ""));
		rows.add(chat.new Chatlist1("2", "1", "Yo", "2016-03-05 14:08:00", "text", "", "", "", ""));
		rows.add(chat.new Chatlist1("1", "2", "imgParkAppforMemo2.png", "2016-03-05 14:09:00", "text", "", "", "", ""));
		rows.add(chat.new Chatlist1("2", "1", "", "2016-03-05 09:30:00", "image", "http://127.0.0.1:1/a b.png", "", "", ""));
		rows.add(chat.new Chatlist1("1", "2", "", "2016-03-06 10:00:00", "location", "", "55.7", "37.6", "Moscow"));
		rows.add(chat.new Chatlist1("2", "1", "", "", "location", "", "22.5", "88.3", "Kolkata"));
		ChatAdapter adapter = new ChatAdapter(chat, 0, rows);
		// Times show as HH:mm, MMM dd from the stored date, so 2016-03-05 14:07:33 becomes 14:07,
		// Mar 05. An empty date shows no time, and a sticker file name sent as text shows as an
		// image without text.
		String[] expected = { "mine text: Hi 14:07, Mar 05", "theirs text: Yo 14:08, Mar 05", "mine image: 14:09, Mar 05",
				"theirs image: 09:30, Mar 05", "mine location: Shared location Moscow 10:00, Mar 06",
				"theirs location: Shared location Kolkata" };
		for (int i = 0; i < rows.size(); i++) {
			View row = adapter.getView(i, null, new FrameLayout(chat));
			assertEquals(expected[i], (row.findViewById(R.id.userimage) != null ? "mine" : "theirs")
					+ (visible(row, R.id.fortext) ? " text" : "") + (visible(row, R.id.forimage) ? " image" : "")
					+ (visible(row, R.id.forLocation) ? " location" : "") + ":" + texts(row));
		}
	}

	private ChatActivity openChat(String partner) {
		fixAt(55.7512);
		// The partner reaches the screen only through the static Util.from_id. The fix is placed
		// before setup, so the first send's lat is 55.7512.
		Util.from_id = partner;
		return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("name", "Bob Ray")).setup().get();
	}

	/** The device's fix moves to this latitude in Moscow. */
	private static void fixAt(double latitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(37.6184);
		shadowOf(manager).simulateLocation(fix);
	}

	/** Scrolls the list to the row once the app has loaded it, and returns the row's view. */
	private View rowAt(final ListView list, final int position) throws Exception {
		waitUntil(new Condition() {
			public boolean holds() {
				if (list.getCount() > position) {
					list.setSelection(position);
				}
				// setSelection is called only after the adapter has the row, and the wait ends
				// once the row lies in the shown range.
				return list.getFirstVisiblePosition() <= position && list.getLastVisiblePosition() >= position;
			}
		});
		// Children are counted from the first shown row, so position 3 with first visible row 1 is
		// child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private void attach(ChatActivity chat, int option) {
		chat.findViewById(R.id.attachfile).performClick();
		// The attach button opens a dialog, and the option is clicked on the newest dialog.
		ShadowDialog.getLatestDialog().findViewById(option).performClick();
	}

	private static boolean visible(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The texts a row shows, in layout order. */
	private static String texts(View view) {
		String texts = "";
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
			// Each non-empty text adds a leading space, so a row showing Hi and 14:07, Mar 05
			// yields " Hi 14:07, Mar 05". Hidden views and their children add nothing.
			texts = ((TextView) view).getText().length() > 0 ? " " + ((TextView) view).getText() : "";
		} else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts += texts(((ViewGroup) view).getChildAt(i));
			}
		}
		return texts;
	}

	private static String fields(JSONObject message, String... keys) throws Exception {
		String joined = "";
		for (String key : keys) {
			// Values are joined with | in key order, so from_id, messge, message_type and lat give
			// id|Hi Bob|text|55.7512. A missing key throws.
			joined += (joined.length() > 0 ? "|" : "") + message.getString(key);
		}
		return joined;
	}

	/** Waits until the server holds the conversation's message at this index and returns it. */
	private JSONObject waitForMessage(final String me, final String other, final int index) throws Exception {
		// A one-element array lets the inner condition hand out the last list it fetched.
		final JSONArray[] held = new JSONArray[1];
		waitUntil(new Condition() {
			public boolean holds() throws Exception {
				held[0] = api("action=getChatMsg&from_id=" + me + "&to_id=" + other).getJSONArray("allconversations");
				// The whole conversation is fetched again on each check until it is longer than
				// the index.
				return held[0].length() > index;
			}
		});
		return held[0].getJSONObject(index);
	}

	private void waitForText(final ChatActivity chat, final String text) throws Exception {
		waitUntil(new Condition() {
			public boolean holds() {
				// The trailing line break ties the match to the end of a shown text, so a text
				// that only begins with the wanted one does not count.
				return visibleTexts(chat).contains(text + "\n");
			}
		});
	}
}
