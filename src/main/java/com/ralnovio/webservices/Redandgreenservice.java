/*
 * Polls a server every 20 seconds for parking spots around the location held by the application
 * object, and publishes the result into HomeActivity's static list and map. A timer posts each
 * tick to a main-thread Handler, which starts a fresh Redandgreen task; that task downloads and
 * parses JSON in the background and then, on the main thread, replaces
 * HomeActivity.parkingarraylist, redraws colored markers when spots are shown, and installs a
 * marker-click listener. All shared state lives in HomeActivity's static fields and the static
 * timer.
 */
package com.ralnovio.webservices;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralnovio.RalnoVio;
import com.ralnovio.R;
import com.ralnovio.model.ParkingModuleStart;
import com.ralnovio.networkconnection.ConnectionDetector;
import com.ralnovio.ui.HomeActivity;
import com.ralnovio.util.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Redandgreenservice extends Service{
	
	
	ConnectionDetector networkInfo;
	private RalnoVio ralnoVioApplication; 
	String responsestring="";
	final Handler handler = new Handler();
    /**
     * Static, so one timer thread outlives service instances; onDestroy cancels only the task,
     * leaving this timer for the next onCreate.
     */
    public static Timer t=new Timer();
	public static TimerTask mTimerTask;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		networkInfo=new ConnectionDetector(getApplicationContext());
		// START_NOT_STICKY: if the system kills the service it is not restarted until another
		// start request arrives.
		return Service.START_NOT_STICKY;
	}
	
	public void onCreate() {
		super.onCreate();
		// The cast assumes the application class is RalnoVio; its latitude and longitude feed
		// every request.
		ralnoVioApplication = (RalnoVio)getApplicationContext(); 
		mTimerTask = new TimerTask() {
		    @Override
		    public void run() {
		            // The timer thread cannot touch the map, so the task is started through the
		            // Handler created on the main thread with the service.
		            handler.post(new Runnable() {
		                    public void run() {
		                	new Redandgreen().execute();
		                    }
		        });
		    }
		};

		try
		{
	    // Delay 0 and period 20000 ms: first poll at once, then every 20 s. If the shared timer
	    // was cancelled, schedule throws IllegalStateException and the catch builds a new timer
	    // polling every 40 s.
	    t.schedule(mTimerTask, 0,20000);
		}
		catch(IllegalStateException e)
		{
	   e.printStackTrace();
	   t = new Timer();
	   t.schedule(mTimerTask, 0,40000);
		}
	}

	public void onDestroy() {
		super.onDestroy();
		try
		{
			// Stops further ticks; a task already started still runs to onPostExecute.
			mTimerTask.cancel();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * One instance per poll, so spots always starts empty and never mixes results of two polls.
	 */
	public class Redandgreen extends AsyncTask<Void, Void, Void>
	{
		// Filled off the main thread, handed to HomeActivity.parkingarraylist on it.
		ArrayList<ParkingModuleStart> spots = new ArrayList<ParkingModuleStart>();

			@Override
			protected Void doInBackground(Void... params) {
				try
				{
					StringBuilder builder = new StringBuilder();
					HttpClient client = new DefaultHttpClient();
					
					// Longitude is sent under the query key "lang", matching the key read back
					// from each spot.
					HttpGet httpGet = new HttpGet(Util.API_PREFIX+"&action=listallparkingForAndroid&lat="+ralnoVioApplication.getLatitude()+"&lang="+ralnoVioApplication.getLongitude());
				
					HttpResponse response = client.execute(httpGet);
			        StatusLine statusLine = response.getStatusLine();
			        int statusCode = statusLine.getStatusCode();
			        // On any other status the builder stays empty, so new JSONObject("") below
			        // throws and no spots are added.
			        if (statusCode == 200) {
			            HttpEntity entity = response.getEntity();
			            InputStream content = entity.getContent();
			            BufferedReader reader = new BufferedReader(new InputStreamReader(content));
			            String line;
			            while ((line = reader.readLine()) != null) {
			                builder.append(line);
			            }
			            Log.v("Getter", "Your data: " + builder.toString()); //response data
			        } else {
			            Log.e("Getter", "Failed to download file");
			        }
			        responsestring=builder.toString();
			        // A non-200 reply or unparsable body leaves the list empty.
			        System.out.println("response"+responsestring);
			        
			        try
			        {
					JSONObject jobj=new JSONObject(responsestring);
					JSONArray jarray=jobj.getJSONArray("list_all_parking");
					for(int i=0;i<jarray.length();i++)
					{
					JSONObject jspot=jarray.getJSONObject(i);
					
						// Each element needs all six keys; a missing one throws and ends the loop,
						// keeping earlier spots. With three elements and the third lacking
						// "status", two spots are published.
						spots.add(new ParkingModuleStart(jspot.getString("id"), jspot.getString("lat"), jspot.getString("lang"), jspot.getString("status"), jspot.getString("user_id"), jspot.getString("status_val")));
						
					
					}
					
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				catch (Exception e) {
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
			// Replaced on every poll.
			HomeActivity.parkingarraylist.clear();
			HomeActivity.parkingarraylist.addAll(spots);
			
			// With spot display off the list is still replaced, but the previous markers stay on
			// the map untouched.
			if(HomeActivity.isShowSpot)
			{
				System.out.println("hellllllllllllllo");
			MarkerOptions []marker=new MarkerOptions[HomeActivity.parkingarraylist.size()];
			System.out.println("adding");
			// The last poll's markers come off the map first. Rebuilt on every poll to match the
			// current list size; a failed addMarker leaves its slot null.
			if(HomeActivity.redandgreenmarker!=null)
			{
				for(Marker old : HomeActivity.redandgreenmarker)
				{
					if(old!=null)
						old.remove();
				}
			}
			// Sized to the new list so marker index i matches list index i.
			HomeActivity.redandgreenmarker=new Marker[HomeActivity.parkingarraylist.size()];
			for(int i=0;i<HomeActivity.parkingarraylist.size();i++)
			{
				marker[i]=new MarkerOptions();
				
				// status "1" is an occupied spot, "2" a vacant one, anything else a spot about to be freed
				if(HomeActivity.parkingarraylist.get(i).status.trim().equals("1"))
				{
					marker[i].position(new LatLng(Double.parseDouble(HomeActivity.parkingarraylist.get(i).lat), Double.parseDouble(HomeActivity.parkingarraylist.get(i).lang)));
			        marker[i].title("SOMEONE PARKED");
			        marker[i].icon(BitmapDescriptorFactory.fromResource(R.drawable.red));
				}
				else if(HomeActivity.parkingarraylist.get(i).status.trim().equals("2"))
				{
					marker[i].position(new LatLng(Double.parseDouble(HomeActivity.parkingarraylist.get(i).lat), Double.parseDouble(HomeActivity.parkingarraylist.get(i).lang)));
					marker[i].title("VACANT SPOT");
					marker[i].icon(BitmapDescriptorFactory.fromResource(R.drawable.round_green));
				}
				else
				{
					marker[i].position(new LatLng(Double.parseDouble(HomeActivity.parkingarraylist.get(i).lat), Double.parseDouble(HomeActivity.parkingarraylist.get(i).lang)));
					marker[i].title("GOING TO LEAVE");
					// Same green icon as a vacant spot; only the title tells the click listener
					// which kind it is.
					marker[i].icon(BitmapDescriptorFactory.fromResource(R.drawable.round_green));
				}
				try{
					HomeActivity.redandgreenmarker[i]=HomeActivity.googleMap.addMarker(marker[i]);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
				
			}
			
	        // Set on every poll, even when no markers were drawn, replacing whatever listener the
	        // map had.
	        HomeActivity.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
	
	            @Override
	            public boolean onMarkerClick(final Marker marker) {
	                // The info-window change is posted to the main looper, so it runs after this
	                // method has returned.
	                final Handler handler = new Handler(Looper.getMainLooper());
	                handler.post(new Runnable() {
	
	                    @Override
	                    public void run() {
	                    	System.out.println("positionnnnn"+marker.getTitle());
	                    	
	                    	String title=marker.getTitle();
	                    	// Occupied spots and the marker titled "Current Location" get the
	                    	// map's default info window; other titles not listed below get no info
	                    	// window.
	                    	if(title.equals("SOMEONE PARKED") || title.equals("Current Location"))
	                    	{
	                    		 try
	                    		 {
	                    		HomeActivity.googleMap.setInfoWindowAdapter(null);
	                    		 }
	                    		 catch (Exception e) {
	                    			 e.printStackTrace();
	                    		 }
	                    		marker.showInfoWindow();
	                    		
	                    	}
	                    	else if(title.equals("GOING TO LEAVE") || title.equals("VACANT SPOT"))
	                    	{
	                    		// The adapter is cleared and set again before showInfoWindow so
	                    		// the custom window is built with HomeActivity.infoadapter.
	                    		HomeActivity.googleMap.setInfoWindowAdapter(null);
	                    		HomeActivity.googleMap.setInfoWindowAdapter(HomeActivity.infoadapter);
	                    		marker.showInfoWindow();
	                    		
	                    	}
	                    
	                    }
	                });
	                // Returning true consumes the click, so the map skips its default camera move
	                // and info window.
	                return true;
	            }
	        });
	        
		}
	}

}
