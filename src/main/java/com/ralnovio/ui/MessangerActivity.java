/*
 * Loads the logged-in user's chat friends from the API and shows them in a pull-to-refresh list.
 * onCreate reads the user id from the session preferences, checks the network and starts a load;
 * each pull-to-refresh repeats that check and load. The AsyncTask downloads the body with an HTTP
 * GET, parses the "Friends" array into Messangerdata records, and on the UI thread stops the
 * refresh spinner and binds a new MessageAdaper. Both the finish and back images close the screen.
 */
package com.ralnovio.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralnovio.R;
import com.ralnovio.adapters.MessageAdaper;
import com.ralnovio.model.Messangerdata;
import com.ralnovio.networkconnection.ConnectionDetector;
import com.ralnovio.util.SessionManager;
import com.ralnovio.util.Util;

import eu.erikw.PullToRefreshListView;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessangerActivity extends Activity {

	
	PullToRefreshListView listmessenger;
	ImageView finish;
	 ImageView back;
	ProgressDialog pd;
	/**
	 * Empty until onCreate reads the stored id; it is sent as the user_id query value.
	 */
	String userid = "";
	SharedPreferences preferences;
	String responsestring = "";
	/**
	 * Replaced on each load with the rows parsed from the latest response.
	 */
	ArrayList<Messangerdata> mesdata = new ArrayList<Messangerdata>();
	ConnectionDetector networkInfo;
	boolean isInternetPresent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messangeractivity);
		listmessenger = (PullToRefreshListView) findViewById(R.id.listmessenger);
		// networkInfo is assigned later in onCreate, but a pull can only happen after onCreate
		// returns, so it is set by then.
		listmessenger.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
		    @Override
		    public void onRefresh() {
		    	// Each pull checks the network again; without one the spinner stops at once.
		    	isInternetPresent = networkInfo.isConnectingToInternet();
		    	if (isInternetPresent) {
					MessangerAsynctask mesasync = new MessangerAsynctask();
					mesasync.execute();
				} else {
					listmessenger.onRefreshComplete();
					Toast.makeText(MessangerActivity.this,
							"No internet connection", Toast.LENGTH_LONG).show();
				}
		    }
		});
		finish = (ImageView) findViewById(R.id.finish);
		back = (ImageView) findViewById(R.id.back);
		finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		SessionManager sessionManager = new SessionManager(MessangerActivity.this);
		preferences = sessionManager.getPreferences();
		// Defaults to "-1" when no user id is stored, and that value is sent to the server
		// unchanged.
		userid = ""+preferences.getString("userid", "-1");
		
		networkInfo = new ConnectionDetector(MessangerActivity.this);
		isInternetPresent = networkInfo.isConnectingToInternet();
		
		if (isInternetPresent) {
			MessangerAsynctask mesasync = new MessangerAsynctask();
			mesasync.execute();
		} else {
			Toast.makeText(MessangerActivity.this,
					"No internet connection", Toast.LENGTH_LONG).show();
		}

	}

	// Strips JSON brackets, braces and quotes and unescapes slashes
	public String replaceString(String text) {
		return text.replace("[", "").replace("{", "").replace("}", "")
				.replace("\"", "").replace("\\/", "/").replace("]", "");
	}

	public class MessangerAsynctask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				StringBuilder builder = new StringBuilder();
				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(Util.API_PREFIX+"&action=myChatFriend"+"&user_id="+userid);
				System.out.println(Util.API_PREFIX+"&action=myChatFriend"+"&user_id="+userid);
				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				// On any other status the builder stays empty, so parsing "" below throws
				// JSONException and the list ends up empty.
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(content));
					String line;
					while ((line = reader.readLine()) != null) {
						// Lines are joined without separators, which is enough for a JSON body.
						builder.append(line);
					}
					Log.v("Getter", "Your data: " + builder.toString());
				} else {
					Log.e("Getter", "Failed to download file");
				}

				responsestring = builder.toString();
				System.out.println(responsestring);

				// A fresh list on the background thread; the list shown keeps its rows until onPostExecute.
				mesdata = new ArrayList<Messangerdata>();
				
				try {
					JSONObject jobj = new JSONObject(responsestring);
					// Missing "Friends" throws and leaves the list empty; each row needs every key
					// read with getString, so one missing key stops the loop and keeps only the
					// rows already added.
					JSONArray jarray = jobj.getJSONArray("Friends");
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject jobj1 = jarray.getJSONObject(i);

						mesdata.add(new Messangerdata(jobj1.getString("id"),
								jobj1.getString("fname"), jobj1
										.getString("lname"), jobj1
										.getString("is_loggedin"), "",
										replaceString(jobj1.getString("image"))  ,
										jobj1.getString("is_friend"), jobj1
										.getString("total_friends"), jobj1
										.getString("about_me"), jobj1
										.getString("latitude"), jobj1
										.getString("longitude"), jobj1
										.getString("car"), jobj1.getString("city"),jobj1.getString("country"),
										jobj1.getString("driverStatus"),jobj1.getString("email"),jobj1.getString("gender"),jobj1.getString("model"),jobj1.getString("phone"),jobj1.getString("address"),jobj1.getString("state"),jobj1.getString("new_message_count"),jobj1.getString("lastmessage_text"),jobj1
										.getString("lastmessage_time")));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				// A network failure before the new list is created leaves mesdata as it was, so
				// onPostExecute rebinds the previous rows.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			System.out.println(mesdata.size());
			
			// Called on every result, including failures, so the pull spinner always stops.
			listmessenger.onRefreshComplete();
			
			try {
				// A new adapter is built on every load over the mesdata list just loaded.
				listmessenger.setAdapter(null);
				// The adapter is built over the list just loaded, so the rows shown always match
				// the last completed load.
				MessageAdaper adapter = new MessageAdaper(MessangerActivity.this, 0, mesdata);
				listmessenger.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
