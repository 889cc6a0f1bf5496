/*
 * Shows search results as rows with a name and photo, plus a button that sends a friend request;
 * tapping the row body opens a profile instead. getView binds each row from reqarray through a
 * cached ViewHolder and attaches two listeners that capture the row's position. The button removes
 * the row at once, records it in adapter fields and starts an Addfriend task, whose onPostExecute
 * either confirms with a toast or puts the row back.
 */
package com.ralnovio.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnovio.R;
import com.ralnovio.ui.FriendSectionHome;
import com.ralnovio.ui.Othersusers_profile;
import com.ralnovio.util.Util;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SearchAdapter extends ArrayAdapter<String> {
	Context con;
	ArrayList<FriendSectionHome.Search_> reqarray;
	ViewHolder holder;
	/**
	 * friendsid and removed, on the next line, pass the tapped row to the Addfriend made right
	 * after; the task's own responsestring field hides this one.
	 */
	String responsestring, friendsid;
	FriendSectionHome.Search_ removed;

	LayoutInflater inflater;
	View v;

	public SearchAdapter(Context context, int resource,
			ArrayList<FriendSectionHome.Search_> search_array) {
		super(context, resource);

		this.con = context;
		inflater = LayoutInflater.from(con);
		this.reqarray = search_array;
	}

	@Override
	public int getCount() {
		// The count comes from reqarray, not from ArrayAdapter's own list, which the constructor
		// leaves empty.
		return reqarray.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		v = convertView;

		// A new row is inflated and its views cached in a ViewHolder stored as the view's tag; a
		// recycled row reuses that holder and only rebinds data.
		if (convertView == null) {

			holder = new ViewHolder();

			v = inflater.inflate(R.layout.requestlist_rowtwo, parent, false);

			holder.acceptandremove = (Button) v
					.findViewById(R.id.acceptandremove);
			holder.name = (TextView) v.findViewById(R.id.name);
			holder.image = (ImageView) v.findViewById(R.id.image);
			holder.main = (LinearLayout) v.findViewById(R.id.main);
			holder.status = (ImageView) v.findViewById(R.id.status);
			holder.name.setText(reqarray.get(position).fname + " "
					+ reqarray.get(position).lname);
			// A Picasso error, such as one for an empty image path, is printed and the row still
			// shows its name.
			try {
				Picasso.with(con).load(reqarray.get(position).image)
						.into(holder.image);
			} catch (Exception e) {

				e.printStackTrace();
			}

			holder.status.setVisibility(View.GONE);

			v.setTag(holder);

			v.setTag(R.id.name, holder.name);
			v.setTag(R.id.acceptandremove, holder.acceptandremove);
			v.setTag(R.id.image, holder.image);
			v.setTag(R.id.main, holder.main);
			v.setTag(R.id.status, holder.status);
		} else {
			// The status icon is hidden again here too, since a recycled view arrives with
			// whatever state its earlier row left.
			holder = (ViewHolder) v.getTag();
			holder.status.setVisibility(View.GONE);
			holder.name.setText(reqarray.get(position).fname + " "
					+ reqarray.get(position).lname);
			try {
				Picasso.with(con).load(reqarray.get(position).image)
						.into(holder.image);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Listeners are set on every bind, replacing those of the view's previous use, so each
		// captures the current position.
		holder.acceptandremove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The id is copied into the shared field before the row is removed, because
				// Addfriend takes friendsid when it is made.
				friendsid = reqarray.get(position).id;
				// Removing shifts later positions down; notifyDataSetChanged rebinds the rows so
				// each listener captures its new position. The row comes back if the request
				// fails.
				removed = reqarray.remove(position);
				notifyDataSetChanged();
				Addfriend addto = new Addfriend();
				addto.execute();

			}
		});
		holder.main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row's data is copied into Util's static fields before Othersusers_profile
				// starts.
				Util.fname = reqarray.get(position).fname;
				Util.lname = reqarray.get(position).lname;
				Util.image = reqarray.get(position).image;
				Util.model = reqarray.get(position).model;
				Util.driving = reqarray.get(position).car;
				Util.status = 4;
				Util.id = reqarray.get(position).id;
				Util.totalfriends = reqarray.get(position).friendno;

				Intent i = new Intent(getContext(), Othersusers_profile.class);
				// getContext may not be an Activity, and starting an activity from another context
				// needs FLAG_ACTIVITY_NEW_TASK.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(i);

			}
		});
		holder.name.setTag(position);
		holder.acceptandremove.setTag(position);
		holder.main.setTag(position);
		holder.image.setTag(position);
		holder.status.setTag(position);
		return v;
	}

	private class ViewHolder {
		TextView name;
		ImageView image, status;
		Button acceptandremove;
		LinearLayout main;
	}

	public class Addfriend extends AsyncTask<Void, Void, Void> {
		// Taken when the task is made, so a later tap cannot change them.
		String friendsid = SearchAdapter.this.friendsid;
		FriendSectionHome.Search_ user = removed;
		String responsestring = "";

		@Override
		protected Void doInBackground(Void... params) {
			try {
				StringBuilder sb = new StringBuilder();
				HttpClient client = new DefaultHttpClient();
				// The parameters are appended with '&', following whatever API_PREFIX holds.
				HttpGet httpGet = new HttpGet(Util.API_PREFIX
						+ "&action=addToFriend" + "&user_id="
						+ FriendSectionHome.userid + "&friend_id=" + friendsid);

				System.out.println(Util.API_PREFIX
						+ "&action=addToFriend" + "&user_id="
						+ FriendSectionHome.userid + "&friend_id=" + friendsid);
				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				// Lines are joined with no separator, so a body of "ok" and "1" on two lines
				// becomes "ok1"; any status other than 200 leaves sb empty.
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(content));
					String line;
					while ((line = reader.readLine()) != null) {
						sb.append(line);

					}
					Log.v("Getter", "Your data: " + sb.toString()); // response
																	// data

				} else {
					Log.e("Getter", "Failed to download file");
				}
				// An exception before this line leaves responsestring at its initial "", which
				// onPostExecute treats the same as an empty body.
				responsestring = sb.toString();
				System.out.println(responsestring);

			} catch (Exception e) {
				e.printStackTrace();

			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Only an empty response counts as failure: the removed entry is appended to the end
			// of reqarray rather than its old position, and the list is redrawn.
			if (responsestring.length() == 0) {
				reqarray.add(user);
				notifyDataSetChanged();
				Toast.makeText(getContext(), "Could not add the friend, please try again",
						Toast.LENGTH_LONG).show();
				return;
			}

			Toast.makeText(getContext(), "Successfully added the  friend",
					Toast.LENGTH_LONG).show();

		}
	}
}
