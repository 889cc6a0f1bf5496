/*
 * Shows the signed-in user's settings as toggles, loads them from the server when the screen
 * opens, and sends them all back when the back arrow is pressed. Each setting lives in a String
 * field holding "1" or "0". Getsettings fills these fields in the background and then sets the
 * toggles from them, and each toggle's listener rewrites its field when its state changes. The
 * back handler starts setsettings only after a load has set id, then closes the screen while the
 * save goes on. The screen also shows and clears the cache size, and logs out by removing stored
 * keys.
 */
package com.ralnovio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralnovio.RalnoVio;
import com.ralnovio.R;
import com.ralnovio.networkconnection.ConnectionDetector;
import com.ralnovio.util.SessionManager;
import com.ralnovio.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends Activity {
	ToggleButton tbpushnotification, tbpushsound, tbshowcommunitysigns, tbshowfriendssigns,
	tbshowmysigns, tbShowfriendsonly, tbShowallpeopleonmap;
	RelativeLayout rlAgreement, rlParkApptutorial, rlDeleteCache, rlLogout;
	TextView tvDeleteCache;
	SharedPreferences preferences;
	/**
	 * Read from preferences in onCreate, defaulting to "-1" when none is stored; both requests put
	 * it in the URL.
	 */
	String userid = "";
	/**
	 * Shared by both tasks; holds the last response body, or "" when the status was not 200.
	 */
	String responsestring = "";
	ConnectionDetector networkInfo;
	boolean isInternetPresent;
	/**
	 * Static, so it keeps its value across instances of this screen; it is set to true when the
	 * tutorial is opened from here, and nothing in this class sets it back.
	 */
	static boolean isfromsettings = false;
	 
	/**
	 * Running total for cachesize, which resets it to zero on each call.
	 */
	long size = 0;
	/**
	 * Stays "" until Getsettings parses a reply with Ack "1"; the back handler uses it only as a
	 * sign that the load worked.
	 */
	String id = "";
    /**
     * Has no toggle on this screen, so the value loaded from the server is sent back unchanged.
     */
    String become_visible = "";
    /**
     * These hold "1" or "0" once loaded or toggled; before that they stay "", and onPostExecute
     * treats anything but "1" as off.
     */
    String push_notifications = "";
    String notification_sound = "";
    String show_community_sign = "";
    String show_friend_sign = "";
    String show_my_sign = "";
    String show_friends_only = "";
    String show_people_on_map = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
				
		tbpushnotification=(ToggleButton) findViewById(R.id.tbpushnotification);
		tbpushsound=(ToggleButton) findViewById(R.id.tbpushsound);
		tbshowcommunitysigns=(ToggleButton) findViewById(R.id.tbshowcommunitysigns);
		tbshowfriendssigns=(ToggleButton) findViewById(R.id.tbshowfriendssigns);
		tbshowmysigns=(ToggleButton) findViewById(R.id.tbshowmysigns);
		tbShowfriendsonly=(ToggleButton) findViewById(R.id.tbShowfriendsonly);
		tbShowallpeopleonmap=(ToggleButton) findViewById(R.id.tbShowallpeopleonmap);
				
		rlAgreement=(RelativeLayout) findViewById(R.id.rlAgreement);
		rlParkApptutorial=(RelativeLayout) findViewById(R.id.rlParkApptutorial);
		rlDeleteCache=(RelativeLayout) findViewById(R.id.rlDeleteCache);
		rlLogout=(RelativeLayout) findViewById(R.id.rlLogout);
		
		tvDeleteCache=(TextView) findViewById(R.id.tvDeleteCache);
		
		// For example, a cache of 1536 bytes reads "Delete Cache (1.5 KB)".
		tvDeleteCache.setText("Delete Cache ("+convertFileSize(cachesize())+")");
				
		rlAgreement.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Settings.this, TermsAndConditionActivity.class);
				startActivity(intent);
			}
		});
		
		rlParkApptutorial.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Set before startActivity, so the flag is already true when the tutorial screen
				// is created.
				isfromsettings=true;
				Intent intent=new Intent(Settings.this, IntroPagerActivity.class);
				startActivity(intent);
			}
		});
		
		rlDeleteCache.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// trimCache deletes the internal and external cache directories themselves, not
				// just their contents, before the application-wide clear runs; the label is then
				// recomputed from whatever is left.
				Settings.trimCache(getApplicationContext());
				RalnoVio.getInstance().clearApplicationData();

				tvDeleteCache.setText("Delete Cache ("+convertFileSize(cachesize())+")");
			}
		});
		
		rlLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Location updates stop first; then the stored user keys are removed with one
				// commit each, so a later read of "userid" falls back to its default.
				HomeActivity.ralnoVioApplication.stopLocationService();
				preferences.edit().remove("username").commit();
				preferences.edit().remove("profile_pic").commit();
				preferences.edit().remove("userid").commit();
				preferences.edit().remove("lname").commit();
				
				Intent intent=new Intent(Settings.this, LoginSelectionActivity.class);
				startActivity(intent);
				// finish takes this screen off the back stack, so pressing back on the login
				// screen does not return to a logged-out settings page.
				finish();
			}
		});
		
		 tbpushnotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// "1"/"0" is the encoding the server returns and setsettings sends. These
						// listeners also fire when onPostExecute calls setChecked and the state
						// changes, which writes back the value the field already holds.
						if (isChecked) {
							push_notifications = "1";
						}		
						
						else
						{
							push_notifications ="0";
						}
					}
				});
				
				
			      tbpushsound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								notification_sound = "1";
							}
							else
							{
								notification_sound="0";
							}
						}
					});
			      
			      tbshowcommunitysigns.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								show_community_sign = "1";
							}
							else
							{
								show_community_sign="0";
							}
						}
					});
			      
			    
			      tbshowfriendssigns.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								
								show_friend_sign = "1";
							}
							else
							{
								show_friend_sign="0";
							}
						}
					});
			      
			      tbshowmysigns.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								
								show_my_sign = "1";
							}
							else
							{
								show_my_sign="0";
							}
						}
					});
			      
			      tbShowfriendsonly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							
							if (isChecked) {
								
								show_friends_only = "1";
							}
							else
							{
								show_friends_only="0";
							}
						}
					});
			      
			      tbShowallpeopleonmap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								
								show_people_on_map = "1";
							}
							else
							{
								show_people_on_map="0";
							}
						}
					}); 
		 
		 // preferences must be set here before any click can reach the logout handler, and userid
		 // must be read before Getsettings starts at the end of onCreate, because its request
		 // reads that field.
		 SessionManager manager = new SessionManager(this);
			preferences = manager.getPreferences();
			userid=""+preferences.getString("userid", "-1");
			
			ImageView back = (ImageView) findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Connectivity is checked again at the moment of leaving, not reused from
					// onCreate.
					networkInfo = new ConnectionDetector(Settings.this);
					isInternetPresent = networkInfo.isConnectingToInternet();
					if(isInternetPresent)
					{
						// id is set only by a load that worked, so settings that never loaded
						// are not sent over the server's copy
						if(!id.equals(""))
						{
						new setsettings().execute();
						}
					}
					else
					{
						Toast.makeText(Settings.this, "No internet connection", Toast.LENGTH_LONG).show();
					}
                  // Runs in every case, so the screen closes even when nothing is sent; a started
                  // setsettings keeps running and reports back only through a toast.
                  finish();
				}
			});
			
			networkInfo = new ConnectionDetector(this);
			isInternetPresent = networkInfo.isConnectingToInternet();
			// Without a connection the toggles keep their layout defaults and id stays "", so
			// leaving the screen sends nothing.
			if (isInternetPresent) {
				Getsettings getsettings = new Getsettings();
				getsettings.execute();
	 		} else {
	 			Toast.makeText(Settings.this, "No internet connection", Toast.LENGTH_LONG).show();
	 		}	
	}
	
         /**
          * Refreshes the delete-cache label; the cache is walked twice here, once for the label
          * and once for the log.
          */
         public void showtext()
         {
        	 tvDeleteCache.setText("Delete Cache ("+convertFileSize(cachesize())+")");
        	 Log.v("Cateche size", ""+cachesize());
         }
    
	    /**
	     * Divides by 1024 while the value is at least 1024, going no higher than GB. Example:
	     * 3,145,728 bytes gives 3072 KB, then "3.0 MB". Under 1024 bytes no unit is chosen and "0"
	     * is returned.
	     */
	    private String convertFileSize(long size) {
	    	String type = null;
	    	float fileSize = size;
	    	
	        if (fileSize >= 1024) {
	        	type = "KB";
	          fileSize /= 1024;
	          if (fileSize >= 1024) {
	        	  type = "MB";
	        	  fileSize /= 1024;
	            if (fileSize >= 1024) {
	            	type = "GB";
	            	fileSize /= 1024;
	            }
	          }
	        }
	        return type==null?"0": fileSize+" "+type;
	      }

	    /**
	     * Sums only the internal cache directory, although trimCache also clears the external one.
	     */
	    public long cachesize()
	    {
	    	size=0;
	    	File[] f=getApplicationContext().getCacheDir().listFiles();
	    	for(int i=0;i<f.length;i++)
	    		size+=dirsize(f[i]);
	    	return size;
	    }

	    // a folder's size is the sizes of the files in it
	    private static long dirsize(File file)
	    {
	    	long total=file.isDirectory()?0:file.length();
	    	File[] children=file.isDirectory()?file.listFiles():new File[0];
	    	for(int i=0;i<children.length;i++)
	    		total+=dirsize(children[i]);
	    	return total;
	    }
	
	    public static void trimCache(Context context)
	    {
	    	try
	    	{
	    		// getExternalCacheDir returns null when external storage is not available, hence
	    		// the null checks; any exception thrown while deleting is dropped.
	    		File dir = context.getCacheDir();
	    		File dirExt = context.getExternalCacheDir();
	    		if (dir != null && dir.isDirectory())
	    		{
	    			deleteDir(dir);
	    			  
	    		}
	    		if (dirExt != null && dirExt.isDirectory())
	    		{
	    			deleteDir(dirExt);
	    		}
	    	}
	    	catch(Exception e)
	    	{}
	    }
	    
	    /**
	     * Deletes depth first, children before their folder, since a folder can only be deleted
	     * once it is empty. The first child that fails stops the walk and returns false, leaving
	     * the remaining entries in place. A plain file goes straight to delete.
	     */
	    public static boolean deleteDir(File dir)
	    {

	        if (dir!= null && dir.isDirectory())
	        {
	            String[] children = dir.list();
	            for (int i = 0; i < children.length; i++)
	            {
	                boolean success = deleteDir(new File(dir, children[i]));
	                if (!success) 
	                {
	                    return false;
	                }
	            }
	        }
	        return dir.delete();
	    }	    			

	
	 /**
	  * Loads the settings: doInBackground fetches and parses the reply on a worker thread and
	  * fills the outer fields, then onPostExecute sets the toggles on the UI thread.
	  */
	 public class Getsettings extends AsyncTask<Void, Void, Void>{

			
			@Override
			protected Void doInBackground(Void... params) {

				try
				{
					StringBuilder builder = new StringBuilder();
					HttpClient     client = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(Util.API_PREFIX+"&action=getSettings"+"&user_id="+userid);
					System.out.println(Util.API_PREFIX+"&action=getSettings"+"&user_id="+userid);
					HttpResponse response = client.execute(httpGet);
					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode();
					// On a non-200 status builder stays empty, so responsestring is "" and the
					// JSONObject constructor throws; the exception is caught below and every field
					// keeps its value.
					if (statusCode == 200) 
					{								    	
						HttpEntity entity = response.getEntity();
						InputStream content = entity.getContent();
						BufferedReader reader = new BufferedReader(new InputStreamReader(content));
						String line;
						while ((line = reader.readLine()) != null) {
							builder.append(line);
						}
						Log.v("Getter", "Your data: " + builder.toString()); //response data
					} 
					else 
					{
						Log.e("Getter", "Failed to download file");
					}
					responsestring= builder.toString();
					System.out.println(responsestring);

					try 
					{
						JSONObject jobj = new JSONObject(responsestring);
						
							// Only Ack "1" sets id. getString throws on a missing key, so fields
							// read before that key keep their new values and those after it keep
							// their old ones.
							if (jobj.getString("Ack").equals("1")) 
							{										
									JSONObject setstate=jobj.getJSONObject("UserDetails");
				
									id=setstate.getString("id");
				                    become_visible=setstate.getString("become_visible");
				                    push_notifications=setstate.getString("push_notifications");
				                    notification_sound=setstate.getString("notification_sound");
				                    show_community_sign=setstate.getString("show_community_sign");
				                    show_friend_sign=setstate.getString("show_friend_sign");
				                    show_my_sign=setstate.getString("show_my_sign");
				                    show_friends_only=setstate.getString("show_friends_only");
				                    show_people_on_map=setstate.getString("show_people_on_map");

							}
								
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				// Anything other than "1", including "" after a failed load, leaves the toggle
				// unchecked.
				if(push_notifications.equals("1"))
				{
				tbpushnotification.setChecked(true);
				}else{
					tbpushnotification.setChecked(false);
				
		    	}
				if(notification_sound.equals("1"))
				{
				tbpushsound.setChecked(true);
				}else{
					tbpushsound.setChecked(false);
				
		    	}
				
				if(show_community_sign.equals("1"))
				{
				tbshowcommunitysigns.setChecked(true);
				}else{
					tbshowcommunitysigns.setChecked(false);
				
		    	}
				
				if(show_friend_sign.equals("1"))
				{
				tbshowfriendssigns.setChecked(true);
				}else{
					tbshowfriendssigns.setChecked(false);
				
		    	}
				
				if(show_my_sign.equals("1"))
				{
				tbshowmysigns.setChecked(true);
				}else{
					tbshowmysigns.setChecked(false);
				
		    	}
				
				if(show_friends_only.equals("1"))
				{
				tbShowfriendsonly.setChecked(true);
				}else{
					tbShowfriendsonly.setChecked(false);
				
		    	}
				
				if(show_people_on_map.equals("1"))
				{
				tbShowallpeopleonmap.setChecked(true);
				}else{
					tbShowallpeopleonmap.setChecked(false);
				
		    	}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			
			}	
		}

	 
	 
	 /**
	  * Sends every setting in one GET as query parameters and sets saved only when the reply has
	  * Ack "1".
	  */
	 public class setsettings extends AsyncTask<Void, Void, Void>{
		 /**
		  * Starts false; a bad status, an unparsable body, any other Ack or any exception leaves
		  * it false, which brings up the toast.
		  */
		 boolean saved;

		 @Override
			protected Void doInBackground(Void... params) {

				try
				{
					StringBuilder builder = new StringBuilder();
					HttpClient     client = new DefaultHttpClient();
					// Values are the "1"/"0" strings in the outer fields, as last set by the load
					// or the toggles, read when the worker thread runs.
					HttpGet httpGet = new HttpGet(Util.API_PREFIX+"&action=changeSettings"+"&user_id="+userid+"&become_visible="+become_visible
												   +"&push_notifications="+push_notifications+"&notification_sound="+notification_sound
                                                   +"&show_community_sign="+show_community_sign+"&show_friend_sign="+show_friend_sign
                                                   +"&show_my_sign="+show_my_sign+"&show_friends_only="+show_friends_only+"&show_people_on_map="+show_people_on_map);
					System.out.println(Util.API_PREFIX+"&action=changeSettings"+"&user_id="+userid+"&become_visible="+become_visible
                            +"&push_notifications="+push_notifications+"&notification_sound="+notification_sound
                            +"&show_community_sign="+show_community_sign+"&show_friend_sign="+show_friend_sign
                            +"&show_my_sign="+show_my_sign+"&show_friends_only="+show_friends_only+"&show_people_on_map="+show_people_on_map);
					HttpResponse response = client.execute(httpGet);
					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode();
					if (statusCode == 200) 
					{								    	
						HttpEntity entity = response.getEntity();
						InputStream content = entity.getContent();
						BufferedReader reader = new BufferedReader(new InputStreamReader(content));
						String line;
						while ((line = reader.readLine()) != null) {
							builder.append(line);
						}
						Log.v("Getter", "Your data: " + builder.toString()); //response data
					} 
					else 
					{
						Log.e("Getter", "Failed to download file");
					}
					responsestring= builder.toString();
					System.out.println(responsestring);

					try 
					{
						JSONObject jobj = new JSONObject(responsestring);
						
							if (jobj.getString("Ack").equals("1")) 
							{										
								saved = true;
							}
								
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// the screen has closed already, so the failure is told in a toast
				if(!saved)
				{
					Toast.makeText(getApplicationContext(), "Could not save your settings", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			
			}	
		 
	 }

}
