/*
 * Builds app components directly on a plain host activity and checks what they show or call: the
 * comments and search-history adapters, the two-button alert dialog and a map cluster item. A
 * second test feeds comment rows through one recycled view to check that the time text is reset
 * for each row.
 */
package com.ralnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.Clusterutill;
import com.google.maps.android.clustering.MyItem;
import com.ralnovio.adapters.CommentsListAdapter;
import com.ralnovio.adapters.SearchHistoryAdapter;
import com.ralnovio.customalertdialog.CustomAlertDialogTwoButtons;
import com.ralnovio.model.CommentDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class ComponentsTest extends RalnoVioTestBase {

	@Test
	public void adaptersDialogAndClusterItemWorkWhenBuilt() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<CommentDetails> comments = new ArrayList<CommentDetails>();
		comments.add(new CommentDetails("Ann", "Avery", photo(), "Nice spot", today() + " 09:30"));
		// A comment dated today shows "Today, " and the time in place of the date.
		assertTrue(shownBy(host, new CommentsListAdapter(host, 0, comments)).contains("Ann Avery\nToday, 09:30\nNice spot\n"));
		SearchHistoryAdapter history = new SearchHistoryAdapter(host, new ArrayList<String>(Arrays.asList("Moscow", "Berlin")));
		// Entries show in list order, one per line.
		assertEquals("Moscow\nBerlin\n", shownBy(host, history));

		final StringBuilder calls = new StringBuilder();
		new CustomAlertDialogTwoButtons(host, "Leave spot", "Are you leaving?") {
			public void selectedLeftButton() {
				calls.append("left ");
			}

			public void selectedRightButton() {
				calls.append("right");
			}
		}.showAlertDialog();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Leave spot", ((TextView) dialog.findViewById(R.id.titletextView1)).getText().toString());
		assertEquals("Are you leaving?", ((TextView) dialog.findViewById(R.id.alert_message_textView2)).getText().toString());
		assertEquals("Yes", ((TextView) dialog.findViewById(R.id.alert_action_button_yes)).getText().toString());
		// The yes button triggers selectedLeftButton and the no button triggers
		// selectedRightButton, so clicking them in this order gives "left right".
		dialog.findViewById(R.id.alert_action_button_yes).performClick();
		dialog.findViewById(R.id.alert_action_button_no).performClick();
		assertEquals("left right", calls.toString());

		Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		Clusterutill.arrmyitems.add(new MyItem(55.75, 37.61, "VACANT SPOT", icon));
		// The item list is static and shared, so the item just added is read from the end rather
		// than from index 0.
		ClusterItem item = Clusterutill.arrmyitems.get(Clusterutill.arrmyitems.size() - 1);
		assertEquals(55.75, item.getPosition().latitude, 0);
		assertEquals("VACANT SPOT", item.getTitle());
		assertSame(icon, item.getIcon());
	}

	@Test
	public void commentTimeSaysTodayOnlyForTodaysDateInNewAndRecycledRows() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<CommentDetails> comments = new ArrayList<CommentDetails>();
		// Putting a today row between two older ones means a recycled view must drop "Today" again
		// when the next row is older.
		for (String date : new String[] { "2015-03-02 10:15", today() + " 18:05", "2015-03-02 10:15" }) {
			comments.add(new CommentDetails("Ann", "Avery", photo(), "Nice spot", date));
		}
		CommentsListAdapter adapter = new CommentsListAdapter(host, 0, comments);
		ListView parent = new ListView(host);
		String times = "";
		View row = null;
		for (int i = 0; i < 3; i++) {
			// Passing the last row back as convertView makes the adapter reuse one view for all
			// three rows.
			row = adapter.getView(i, row, parent);
			times += ((TextView) row.findViewById(R.id.time)).getText() + "|";
		}
		assertEquals("2015-03-02 10:15|Today, 18:05|2015-03-02 10:15|", times);
	}

	private String photo() {
		return "http://127.0.0.1:" + server.getPort() + "/files/avatar_1.png";
	}

	private static String today() {
		// This uses the same yyyy-MM-dd form as the other comment dates, so a row built from it
		// carries today's date in the stored form.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static String shownBy(Activity host, BaseAdapter adapter) {
		ListView list = new ListView(host);
		list.setAdapter(adapter);
		host.setContentView(list);
		// Idling the main looper lets the list lay out its rows before their texts are read.
		ShadowLooper.idleMainLooper();
		return visibleTexts(host);
	}
}
