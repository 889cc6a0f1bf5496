/*
 * Drives the friends screen and the other-user profile against the test server, checking both what
 * the screen shows and what the server then stores. Each test creates users through the base class
 * and links them with addToFriend and acceptRequest calls. It then builds the activity, finds a
 * row by its shown name with row, taps a button in that row and polls the server with
 * waitForServer until its list matches. List loading and button requests finish later, so every
 * read goes through waitUntil instead of being checked once. Tests that stop the server check that
 * each failed request shows a toast and leaves its row in the list.
 */
package com.ralnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnovio.ui.ChatActivity;
import com.ralnovio.ui.FriendSectionHome;
import com.ralnovio.ui.HomeActivity;
import com.ralnovio.ui.Othersusers_profile;
import com.ralnovio.util.Util;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FriendsTest extends RalnoVioTestBase {

	@Test
	public void friendsRemoveAcceptAddAndSearch() throws Exception {
		// Ann starts as a friend and Bob as a pending request to Mia, so the friends tab, the
		// requests tab, the suggestions list and search each have a row to act on.
		String me = loginAs("mia", "Mia", "Moss");
		String ann = newUser("ann", "Ann", "Avery");
		String bob = newUser("bob", "Bob", "Best");
		String carl = newUser("carl", "Carl", "Cole");
		befriend(me, ann);
		api("action=addToFriend&user_id=" + bob + "&friend_id=" + me);
		// The screen changes the visibility of HomeActivity.reddot, so a fresh view is placed
		// there for the test to read once Bob's request is accepted.
		HomeActivity.reddot = new View(RuntimeEnvironment.getApplication());
		Activity screen = Robolectric.buildActivity(FriendSectionHome.class).setup().get();

		// Removing Ann leaves Mia with no friends, so the expected id list is empty.
		click(row(screen, R.id.list1, "Ann Avery"), R.id.acceptandremove);
		waitForServer("myFriend", me, "");
		screen.findViewById(R.id.reqiestlist).performClick();
		click(row(screen, R.id.friendreqlist, "Bob Best"), R.id.acceptandremove);
		// Accepting the only pending request is expected to hide the red dot.
		waitUntil(new Condition() {
			public boolean holds() {
				return HomeActivity.reddot.getVisibility() == View.GONE;
			}
		});
		waitForServer("myFriend", me, bob);
		// Carl is neither friend nor requester, so he shows in the suggestions list; adding him
		// puts Mia into Carl's incoming requests.
		click(row(screen, R.id.youmightknowlist, "Carl Cole"), R.id.acceptandremove);
		waitForServer("friendRequest", carl, me);

		// The text "av" matches Ann's surname, and since she was removed above she can be added
		// again from the search results.
		screen.findViewById(R.id.search).performClick();
		((EditText) screen.findViewById(R.id.searcheditext)).setText("av");
		click(row(screen, R.id.list3, "Ann Avery"), R.id.acceptandremove);
		waitForServer("friendRequest", ann, me);
	}

	@Test
	public void quickTapsEachSendTheirOwnRow() throws Exception {
		String me = loginAs("mia", "Mia", "Moss");
		String ann = newUser("ann", "Ann", "Avery"), amy = newUser("amy", "Amy", "Adams");
		String bob = newUser("bob", "Bob", "Best"), ben = newUser("ben", "Ben", "Bell");
		String eve = newUser("eve", "Eve", "Eden"), eli = newUser("eli", "Eli", "Eden");
		befriend(me, ann);
		befriend(me, amy);
		api("action=addToFriend&user_id=" + bob + "&friend_id=" + me);
		api("action=addToFriend&user_id=" + ben + "&friend_id=" + me);
		HomeActivity.reddot = new View(RuntimeEnvironment.getApplication());
		Activity screen = Robolectric.buildActivity(FriendSectionHome.class).setup().get();
		screen.findViewById(R.id.reqiestlist).performClick();
		twoQuickTaps(screen, R.id.friendreqlist, "Bob Best", "Ben Bell");
		screen.findViewById(R.id.search).performClick();
		((EditText) screen.findViewById(R.id.searcheditext)).setText("eden");
		twoQuickTaps(screen, R.id.list3, "Eve Eden", "Eli Eden");
		screen.findViewById(R.id.friendlist).performClick();
		twoQuickTaps(screen, R.id.list1, "Ann Avery", "Amy Adams");
		// Only Bob and Ben remain, in the order the server returns them: both requests were
		// accepted and both Ann and Amy were removed.
		waitForServer("myFriend", me, bob + "," + ben);
		for (String asked : new String[] { eve, eli }) {
			waitForServer("friendRequest", asked, me);
		}
	}

	/** Taps two rows' buttons before either task runs, then lets both run. */
	private void twoQuickTaps(Activity screen, int listId, String first, String second) throws Exception {
		View tapped = row(screen, listId, first);
		// Waiting for the second row as well makes sure both rows are on screen before the tasks
		// are held.
		row(screen, listId, second);
		List<Runnable> held = holdTasks();
		click(tapped, R.id.acceptandremove);
		// The second row is looked up again after the first tap, because row returns whichever
		// child view shows that name at the moment of the call.
		click(row(screen, listId, second), R.id.acceptandremove);
		runHeld(held);
	}

	@Test
	public void failedRequestsPutTheRowBack() throws Exception {
		String me = loginAs("mia", "Mia", "Moss");
		String ann = newUser("ann", "Ann", "Avery");
		String bob = newUser("bob", "Bob", "Best");
		newUser("carl", "Carl", "Cole");
		befriend(me, ann);
		api("action=addToFriend&user_id=" + bob + "&friend_id=" + me);
		HomeActivity.reddot = new View(RuntimeEnvironment.getApplication());
		Activity screen = Robolectric.buildActivity(FriendSectionHome.class).setup().get();
		// Lists, rows and expected toasts pair up index for index; Carl appears twice, once in
		// suggestions and once in search results.
		int[] lists = { R.id.list1, R.id.friendreqlist, R.id.youmightknowlist, R.id.list3 };
		View[] rows = new View[4];
		rows[0] = row(screen, lists[0], "Ann Avery");
		screen.findViewById(R.id.reqiestlist).performClick();
		rows[1] = row(screen, lists[1], "Bob Best");
		rows[2] = row(screen, lists[2], "Carl Cole");
		screen.findViewById(R.id.search).performClick();
		((EditText) screen.findViewById(R.id.searcheditext)).setText("carl");
		rows[3] = row(screen, lists[3], "Carl Cole");
		// All four rows are gathered while the server still answers, so every tap below meets a
		// stopped server.
		server.stop();
		String[] toasts = new String[4];
		for (int i = 0; i < 4; i++) {
			// Each tap's toast is read after its own reset, and its list must still hold one row
			// afterwards.
			ShadowToast.reset();
			click(rows[i], R.id.acceptandremove);
			toasts[i] = toastText();
			assertEquals(1, ((ListView) screen.findViewById(lists[i])).getAdapter().getCount());
		}
		assertEquals("[Could not remove the friend, please try again, Could not accept the request, please try again, "
				+ "Could not add the friend, please try again, Could not add the friend, please try again]",
				Arrays.toString(toasts));
		// Bob's request was never accepted, so the red dot stays shown.
		assertEquals(View.VISIBLE, HomeActivity.reddot.getVisibility());
	}

	@Test
	public void profileShowsFriendAndSendsQuickPictureAndMessage() throws Exception {
		String me = loginAs("mia", "Mia", "Moss");
		String ann = newUser("ann", "Ann", "Avery");
		// The car and model set here come back as the profile's Car and Model lines checked below.
		api("action=editprofile&userID=" + ann + "&car=Volvo&model=XC60");
		befriend(me, ann);
		Activity friends = Robolectric.buildActivity(FriendSectionHome.class).setup().get();
		click(row(friends, R.id.list1, "Ann Avery"), R.id.main);
		// Tapping the row's main area starts the profile, and the intent it started is used to
		// build that screen.
		final Activity profile = Robolectric.buildActivity(Othersusers_profile.class, nextStarted()).setup().get();
		assertTrue(visibleTexts(profile).contains("Ann\nAvery\nCar:\nVolvo\nModel:\nXC60\nFriends:\n1\n"));
		// The image shown right after setup is kept so the wait below can tell when a loaded
		// picture replaced it.
		final Drawable placeholder = ((ImageView) profile.findViewById(R.id.userimage)).getDrawable();
		waitUntil(new Condition() {
			public boolean holds() {
				// Each check lets 50 ms of main-looper time pass, so work posted by image loading
				// gets to run.
				shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
				return ((ImageView) profile.findViewById(R.id.userimage)).getDrawable() != placeholder
						&& ((ImageView) profile.findViewById(R.id.avaterimage)).getDrawable() != null;
			}
		});
		((ViewGroup) ((ViewGroup) profile.findViewById(R.id.horizentalscroll)).getChildAt(0)).getChildAt(0).performClick();
		// The first item of the horizontal strip was tapped just above; the noti view turning
		// visible is what the test waits for.
		waitUntil(new Condition() {
			public boolean holds() {
				return profile.findViewById(R.id.noti).getVisibility() == View.VISIBLE;
			}
		});
		// Sending a message starts ChatActivity with the friend's full name and leaves her id in
		// Util.from_id.
		profile.findViewById(R.id.sendmesege).performClick();
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("Ann Avery", chat.getStringExtra("name"));
		assertEquals(ann, Util.from_id);
	}

	@Test
	public void serverRefusalsReachTheUser() throws Exception {
		FriendSectionHome.userid = "";
		loginAs("mia", "Mia", "Moss");
		Util.id = newUser("ann", "Ann", "Avery");
		Util.status = 4;
		Activity profile = Robolectric.buildActivity(Othersusers_profile.class).setup().get();
		String[] toasts = new String[5];
		// Two adds for Ann, then two reports on Ann, then a report on a second user; each toast is
		// read after its own reset.
		for (int i = 0; i < 5; i++) {
			ShadowToast.reset();
			if (i < 2) {
				profile.findViewById(R.id.addfriend).performClick();
			} else {
				if (i == 4) {
					// another user's profile: the report is about that user
					Util.id = newUser("kim", "Kim", "Kay");
					profile = Robolectric.buildActivity(Othersusers_profile.class).setup().get();
				}
				profile.findViewById(R.id.report).performClick();
				View report = ShadowDialog.getLatestDialog().findViewById(R.id.firereport);
				report.performClick();
				report.performClick();
			}
			toasts[i] = toastText();
		}
		assertEquals("[Added to the friendlist, Already in friendlist, Report Posted Successfuly, Already repored, "
				+ "Report Posted Successfuly]", Arrays.toString(toasts));
		// a request that fails after one that worked is taken for neither
		ShadowToast.reset();
		profile.findViewById(R.id.addfriend).performClick();
		assertEquals("Added to the friendlist", toastText());
		server.stop();
		ShadowToast.reset();
		profile.findViewById(R.id.addfriend).performClick();
		assertEquals("Could not add the friend, please try again", toastText());
	}

	/**
	 * a sends the request and b accepts it, so the server holds them as friends.
	 */
	private void befriend(String a, String b) throws Exception {
		api("action=addToFriend&user_id=" + a + "&friend_id=" + b);
		api("action=acceptRequest&user_id=" + b + "&friend_id=" + a);
	}

	private void click(View row, int id) {
		row.findViewById(id).performClick();
	}

	/** Waits until the server's list for the user holds exactly these ids, comma separated. */
	private void waitForServer(final String action, final String user, final String ids) throws Exception {
		waitUntil(new Condition() {
			public boolean holds() throws Exception {
				// Ids are joined in the order the server lists them, so Bob then Ben gives
				// "bob-id,ben-id" and a different order does not match.
				JSONArray list = api("action=" + action + "&user_id=" + user).getJSONArray("Friends");
				String held = "";
				for (int i = 0; i < list.length(); i++) {
					held += (i > 0 ? "," : "") + list.getJSONObject(i).getString("id");
				}
				return held.equals(ids);
			}
		});
	}

	/** Waits until the list shows a row with this name and returns it. */
	private View row(Activity screen, int listId, final String name) throws Exception {
		final ListView list = (ListView) screen.findViewById(listId);
		final View[] found = new View[1];
		waitUntil(new Condition() {
			public boolean holds() {
				// Only laid-out children are searched, so a row must be on screen to be found; the
				// one-slot array carries the match out of the anonymous class.
				for (int i = 0; i < list.getChildCount(); i++) {
					View row = list.getChildAt(i);
					if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(name)) {
						found[0] = row;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}
}
