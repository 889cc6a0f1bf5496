package com.ralnovio.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.ralnovio.RalnoVio;
import com.ralnovio.R;
import com.ralnovio.adapters.CustomInfoWindowAdapter;
import com.ralnovio.model.ParkingModuleStart;
import com.ralnovio.util.SessionManager;
import com.ralnovio.util.Util;
import com.ralnovio.webservices.Redandgreenservice;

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
import org.json.JSONObject;

/**
 * The home map: the spots drawn by Redandgreenservice, the side menu and the friend-request dot.
 */
public class HomeActivity extends BaseForHomeScreenActivity {
	public static GoogleMap googleMap;
	public static ArrayList<ParkingModuleStart> parkingarraylist;
	public static boolean isShowSpot;
	public static Marker[] redandgreenmarker;
	public static CustomInfoWindowAdapter infoadapter;
	public static View reddot;
	public static double distance;
	public static RalnoVio ralnoVioApplication;

	SharedPreferences preferences;
	String userid = "";
	TextView tvMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		SessionManager manager = new SessionManager(this);
		preferences = manager.getPreferences();
		userid = "" + preferences.getString("userid", "-1");

		googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		infoadapter = new CustomInfoWindowAdapter(this, false, googleMap);
		isShowSpot = true;
		parkingarraylist = new ArrayList<ParkingModuleStart>();

		reddot = findViewById(R.id.home_reddot);
		tvMenu = (TextView) findViewById(R.id.home_tvMenu);
		tvMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleMenu();
			}
		});

		startService(new Intent(this, Redandgreenservice.class));
		ralnoVioApplication = (RalnoVio) getApplication();
		ralnoVioApplication.startLocationService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		new GetFriendRequest().execute();
	}

	/**
	 * Shows the red dot while the server lists friend requests waiting for the user.
	 */
	public class GetFriendRequest extends AsyncTask<Void, Void, Void>
	{
		int requests = 0;

		@Override
		protected Void doInBackground(Void... arg0)
		{
			try
			{
				StringBuilder builder = new StringBuilder();
				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(Util.API_PREFIX+"&action=friendRequest"+"&user_id="+userid);
				HttpResponse response = client.execute(httpGet);
				StatusLine stat = response.getStatusLine();
				if (stat.getStatusCode() == 200)
				{
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(content));
					String line;
					while ((line = reader.readLine()) != null)
					{
						builder.append(line);
					}
				}
				else
				{
					Log.e("Getter", "Failed to download file");
				}
				JSONObject jobj = new JSONObject(builder.toString());
				requests = jobj.getJSONArray("Friends").length();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (requests > 0)
			{
				reddot.setVisibility(View.VISIBLE);
			}
			else
			{
				reddot.setVisibility(View.GONE);
			}
		}
	}
}
