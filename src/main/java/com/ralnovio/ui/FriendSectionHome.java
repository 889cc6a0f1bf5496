/*
 * Drives a friends screen with three parts: the user's friend list, incoming friend requests
 * followed by people-you-may-know suggestions, and a user search. onCreate binds the views, reads
 * the user id from session preferences, checks connectivity once and starts the friend-list task.
 * The two tab clicks swap visibility and backgrounds and start Getdata or Getdata_requestlist, and
 * the request task starts Getdata_peopleyoumayknow when it finishes. Each task sends a GET built
 * from Util.API_PREFIX plus an action and user_id, parses one JSON array into a task-local list,
 * then on the main thread copies that list into the activity's backing list and sets a new
 * adapter. The tasks share pd, userid, responsestring and searchkey.
 */
package com.ralnovio.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnovio.R;
import com.ralnovio.adapters.FriendListAdapter;
import com.ralnovio.adapters.RequestListTwoAdapter;
import com.ralnovio.adapters.RequestListoneAdapter;
import com.ralnovio.adapters.SearchAdapter;
import com.ralnovio.networkconnection.ConnectionDetector;
import com.ralnovio.util.SessionManager;
import com.ralnovio.util.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class FriendSectionHome extends Activity
{
	
	/**
	 * Shared by every loading task: each onPreExecute replaces it with a new dialog, and each
	 * onPostExecute dismisses whichever dialog the field refers to at that moment.
	 */
	ProgressDialog pd;
	/**
	 * Set once in onCreate; every later click and keystroke reuses this value without checking the
	 * network again.
	 */
	Boolean isInternetPresent;
	ConnectionDetector networkInfo;
	/**
	 * Backing lists for the four adapters; they are only cleared and refilled in onPostExecute, so
	 * they change on the main thread.
	 */
	ArrayList<RequestList>reqarray=new ArrayList<FriendSectionHome.RequestList>();
	ArrayList<Friendlist>friendarray=new ArrayList<FriendSectionHome.Friendlist>();
	ArrayList<Userdetails>knowarray=new ArrayList<Userdetails>();
	ArrayList<Search_>searcharra =new ArrayList<Search_>();
	
	ImageView back;
	/**
	 * Updated on every text change and read by Search when its background step runs, not when the
	 * task was created.
	 */
	String searchkey="";
	EditText searcheditext;
	
	/**
	 * Static, so the value outlives this activity instance; onCreate overwrites it each time the
	 * screen is created.
	 */
	public static String userid="";
	SharedPreferences preferences;
	
	LinearLayout mainrequest;
	RelativeLayout reqiestlist,friendlist;
	ListView friendreqlist,youmightknowlist;
	ImageView search,cross;
	ListView list1,list3;
	TextView friendtext,requesttext;
	
	RelativeLayout searchsection;
	
	/**
	 * Static and overwritten by whichever task writes it last, so its value at any moment reflects
	 * only the most recent response.
	 */
	public static String responsestring;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendlist);
		list1=(ListView)findViewById(R.id.list1);
		friendtext=(TextView)findViewById(R.id.friendtext);
		reqiestlist=(RelativeLayout)findViewById(R.id.reqiestlist);
		friendlist=(RelativeLayout)findViewById(R.id.friendlist);
		requesttext=(TextView)findViewById(R.id.requesttext);
		
		
		// The friends tab starts highlighted because the friend list is the first list loaded and
		// shown.
		friendtext.setTextColor(Color.parseColor("#2F81CB"));
		
		
		search=(ImageView)findViewById(R.id.search);
		searchsection=(RelativeLayout)findViewById(R.id.searchsection);
		cross=(ImageView)findViewById(R.id.cross);
		friendreqlist=(ListView)findViewById(R.id.friendreqlist);
		youmightknowlist=(ListView)findViewById(R.id.youmightknowlist);
		
		
		mainrequest=(LinearLayout)findViewById(R.id.mainrequest);
		
		searcheditext=(EditText)findViewById(R.id.searcheditext);
		networkInfo = new ConnectionDetector(FriendSectionHome.this);
		isInternetPresent = networkInfo.isConnectingToInternet();
		
		back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() 
				  {
					public void onClick(View v)
					{
						// finish() only asks for the activity to close, so the rest of this
						// handler still runs and the window token is still there for hiding the
						// keyboard.
						finish();
						InputMethodManager imm = (InputMethodManager)getSystemService(
							      Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(back.getWindowToken(), 0);
					}
				  });
		
		SessionManager sm=new SessionManager(FriendSectionHome.this);
		 preferences=sm.getPreferences();
		 
		 // If no "userid" is stored, the string "-1" is sent as user_id in every request.
		 userid=""+preferences.getString("userid", "-1");
		 

        int roundRadius=6;
        int fillColor=Color.parseColor("#ffffff");
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);
        gd.setCornerRadius(roundRadius);
        
        // Gives the friends tab the same rounded white background that its click handler sets,
        // matching the friends view being shown first.
        friendlist.setBackground(gd);
		
		
        list3=(ListView)findViewById(R.id.list3);
		
	
		searcheditext.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before,
					int count) 
			{
	 			
	 			
	 			
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) 
			{
		 			
		 			
			}

			public void afterTextChanged(Editable s)
			{
	 			// Trimmed, so "  bob " searches for "bob"; clearing the field still fires a search
	 			// with an empty key.
	 			searchkey=s.toString().trim();
	 			if(isInternetPresent)
	 			{
	 				// A new task starts on every edit, so typing "bob" starts three searches, and
	 				// list3 shows whichever finishes last.
	 				new Search().execute();
	 			}
	 			
			}
		});
		
		
		


		 
		friendlist.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v)
			{
				
				mainrequest.setVisibility(View.GONE);
				list1.setVisibility(View.VISIBLE);
				// Clearing the other tab's background and swapping the text colours keeps only one
				// tab looking selected.
				reqiestlist.setBackground(null);
				
		        int roundRadius=6;
		        int fillColor=Color.parseColor("#ffffff");
		        GradientDrawable gd = new GradientDrawable();
		        gd.setColor(fillColor);
		        gd.setCornerRadius(roundRadius);

		        friendlist.setBackground(gd);
		        
		        friendtext.setTextColor(Color.parseColor("#2F81CB"));
				requesttext.setTextColor(Color.parseColor("#FFFFFF"));
				
				// Each switch to this tab reloads the friend list from the server rather than
				// reusing friendarray.
				if(isInternetPresent)
				{
					Getdata data=new Getdata();
					data.execute();
				}
				
			}
		});
		
		
		search.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View v) 
			{
				// Search mode hides the search icon and shows the entry field, the close icon and
				// the results list; the cross handler reverses all four.
				search.setVisibility(View.GONE);
				searchsection.setVisibility(View.VISIBLE);
				cross.setVisibility(View.VISIBLE);
				list3.setVisibility(View.VISIBLE);
			}
		});
		
		cross.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View v)
			{
				searchsection.setVisibility(View.GONE);
				list3.setVisibility(View.GONE);
				cross.setVisibility(View.GONE);
				search.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard so it does not stay open over the lists once the search
					// field is hidden.
					imm.hideSoftInputFromWindow(cross.getWindowToken(), 0);
			}
		});
		
		
		reqiestlist.setOnClickListener(new OnClickListener() 
		{
			
			public void onClick(View v)
			{
				mainrequest.setVisibility(View.VISIBLE);
				list1.setVisibility(View.GONE);
				
		        int roundRadius=6;
		        int fillColor=Color.parseColor("#ffffff");
		        GradientDrawable gd = new GradientDrawable();
		        gd.setColor(fillColor);
		        gd.setCornerRadius(roundRadius);

		        reqiestlist.setBackground(gd);
		        friendlist.setBackground(null);
		        
		        friendtext.setTextColor(Color.parseColor("#FFFFFF"));
				requesttext.setTextColor(Color.parseColor("#2F81CB"));
				
				if(isInternetPresent)
				{
					// Only the request list is fetched here; the suggestions list is loaded
					// afterwards by this task's onPostExecute.
					Getdata_requestlist reqlist=new Getdata_requestlist();
					reqlist.execute();
				}
				
				
			}
		});
	
		
		// Without a connection at creation time no task runs and all lists stay empty.
		if(isInternetPresent)
		{
			Getdata data=new Getdata();
			data.execute();
		}

	}
	
	
	/*********************************** async class for get friend list ************************************/
	
	public class Getdata extends AsyncTask<Void, Void, Void>  
	{
		// Filled off the main thread; the shown list takes it in onPostExecute.
		ArrayList<Friendlist> friends=new ArrayList<Friendlist>();
		protected void onPreExecute()
		{
			super.onPreExecute();
			pd=new ProgressDialog(FriendSectionHome.this);
			// Not cancelable, so the back key cannot dismiss the dialog while a request is
			// running.
			pd.setCancelable(false);
			pd.setMessage(getString(R.string.Progress_Dialog_txt));
			pd.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			try
			{
				StringBuilder builder=new StringBuilder();
				  
				HttpClient client = new DefaultHttpClient(); 
				  
				// Only the action value differs between the three list tasks; userid is appended
				// as it stands, with no encoding.
				HttpGet httpGet = new HttpGet(Util.API_PREFIX+"&action=myFriend"+"&user_id="+userid);
				
				System.out.println(Util.API_PREFIX+"&action=myFriend"+"&user_id="+userid);
				
	             HttpResponse response=client.execute(httpGet);
	             StatusLine stat=response.getStatusLine();
	            
	             int status=stat.getStatusCode();
	             // Only a 200 reply has its body read; any other status leaves builder empty.
	             if(status == 200)
	             {
	                 HttpEntity entity = response.getEntity();
	                 InputStream content = entity.getContent();
	                 BufferedReader reader = new BufferedReader(new InputStreamReader(content));
	                 String line;      
	                 // readLine drops the line breaks, so the body is joined into one line; JSON
	                 // parsing does not depend on them.
	                 while((line = reader.readLine()) != null)
	               {    
	                     builder.append(line);    
	               }
	                 Log.v("Getter", "Your data: " + builder.toString()); //response data 
	             }
	             else
	             {
	                 Log.e("Getter", "Failed to download file");
	             }
	             
	             responsestring=builder.toString();
	             
	             // On a non-200 reply the body is empty, new JSONObject("") throws and the
	             // exception is caught, so the list stays empty and the adapter shows nothing.
	             
	             System.out.println(responsestring);
	             
	             try
	 			{
	     			JSONObject jobj=new JSONObject(responsestring);
	     			
	     			JSONArray jarray =jobj.getJSONArray("Friends");
	     			
	     			// getString throws if a key is missing, and the catch below ends the loop, so
	     			// items parsed before the bad one are kept: if the third entry lacks "car",
	     			// the first two still show.
	     			for(int i=0;i<jarray.length();i++)
	     			{
	     				JSONObject jobj1=jarray.getJSONObject(i);
	     				
	     				friends.add(new Friendlist(jobj1.getString("id"), jobj1.getString("fname"),jobj1.getString("lname"),replaceString(jobj1.getString("image")),jobj1.getString("car"),jobj1.getString("model"),jobj1.getString("total_friends")));
	     			}
	     			
	     			
	     			
	 			}
	 			catch(Exception e)
	 			{
	 				e.printStackTrace();		
	 			}
	           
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
			pd.dismiss();
			
			

			// Copying from the task-local list happens on the main thread, so the background
			// thread never touches the list an adapter holds.
			friendarray.clear();
			friendarray.addAll(friends);
			try
			{
				// A new adapter is set on each load rather than notifying the old one of a change.
				list1.setAdapter(new FriendListAdapter(getApplicationContext(), 0, friendarray));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

		}
	}
	

	/**
	 * Removes square brackets, braces and double quotes and turns an escaped "\/" into "/".
	 * Example: ["a\/b.jpg"] loses "[" and the quotes to give a\/b.jpg], then becomes a/b.jpg],
	 * then a/b.jpg.
	 */
	public String replaceString(String text)
	{
		return text.replace("[", "").replace("{", "").replace("}", "").replace("\"", "")
				.replace("\\/", "/").replace("]", "");
	}
	
	
	/*********************************** async class for get friend request ************************************/
	
	public class Getdata_requestlist extends AsyncTask<Void, Void, Void>  
	{
		/**
		 * Filled in the background and copied into reqarray only in onPostExecute.
		 */
		ArrayList<RequestList> requests=new ArrayList<RequestList>();
		protected void onPreExecute()
		{
			super.onPreExecute();
			pd=new ProgressDialog(FriendSectionHome.this);
			pd.setCancelable(false);
			pd.setMessage(getString(R.string.Progress_Dialog_txt));
			pd.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			try
			{
				
				StringBuilder builder=new StringBuilder();
				  
				HttpClient client = new DefaultHttpClient(); 
				  
				HttpGet httpGet = new HttpGet(Util.API_PREFIX+"&action=friendRequest"+"&user_id="+userid);
				
				
				System.out.println(Util.API_PREFIX+"&action=friendRequest"+"&user_id="+userid);
				
	             HttpResponse response=client.execute(httpGet);
	             StatusLine stat=response.getStatusLine();
	            
	             int status=stat.getStatusCode();

	             if(status == 200)
	             {
	                 HttpEntity entity = response.getEntity();
	                 InputStream content = entity.getContent();
	                 BufferedReader reader = new BufferedReader(new InputStreamReader(content));
	                 String line;      
	                 while((line = reader.readLine()) != null)
	                 {    
	                     builder.append(line);    
	                 }
	                 Log.v("Getter", "Your data: " + builder.toString()); //response data 
	             }
	             else
	             {
	                 Log.e("Getter", "Failed to download file");
	             }
	             
	             responsestring=builder.toString();
	             
	             System.out.println(responsestring);
	             
	             try
	 			{
	     			JSONObject jobj=new JSONObject(responsestring);
	     			
	     			// Requests come back under the same "Friends" key as the friend list.
	     			JSONArray jarray =jobj.getJSONArray("Friends");
	     			
	     			for(int i=0; i<jarray.length(); i++)
	     			{
	     				JSONObject jobj1=jarray.getJSONObject(i);
	     				
	     				// The server reply gives no friend count here, so every request gets "0".
	     				requests.add(new RequestList(jobj1.getString("id"), jobj1.getString("fname"),jobj1.getString("lname"),replaceString(jobj1.getString("image")),jobj1.getString("car"),jobj1.getString("model"),"0"));
	     			}
	     			
	     			System.out.println(responsestring);
	     			
	 			}
	 			catch(Exception e)
	 			{
	 				e.printStackTrace();		
	 			}
	            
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
			pd.dismiss();
			
			
			// Clearing first means a failed or empty reply removes requests shown by the previous
			// load.
			reqarray.clear();
			reqarray.addAll(requests);
			try
			{
				friendreqlist.setAdapter(new RequestListoneAdapter(getApplicationContext(), 0, reqarray));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			// Started only after requests are shown, so the two progress dialogs appear one after
			// the other; this chained task does not check isInternetPresent.
			Getdata_peopleyoumayknow know=	new Getdata_peopleyoumayknow();
			know.execute();
		}
	}
	
	
	/*********************************** async class for people you may know request ************************************/
	
	public class Getdata_peopleyoumayknow extends AsyncTask<Void, Void, Void>  
	{
		/**
		 * Filled in the background and copied into knowarray only in onPostExecute.
		 */
		ArrayList<Userdetails> people=new ArrayList<Userdetails>();
		protected void onPreExecute()
		{
			super.onPreExecute();
			pd=new ProgressDialog(FriendSectionHome.this);
			pd.setCancelable(false);
			pd.setMessage(getString(R.string.Progress_Dialog_txt));
			pd.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			try
			{
				
				StringBuilder builder=new StringBuilder();
				  
				HttpClient client = new DefaultHttpClient(); 
				  
				HttpGet httpGet = new HttpGet(Util.API_PREFIX+"&action=people_you_may_know"+"&user_id="+userid);
				
				
				System.out.println(Util.API_PREFIX+"&action=people_you_may_know"+"&user_id="+userid);
				
	             HttpResponse response=client.execute(httpGet);
	             StatusLine stat=response.getStatusLine();
	            
	             int status=stat.getStatusCode();
	             if(status == 200)
	             {
	                 HttpEntity entity = response.getEntity();
	                 InputStream content = entity.getContent();
	                 BufferedReader reader = new BufferedReader(new InputStreamReader(content));
	                 String line;      
	                 while((line = reader.readLine()) != null)
	                 {    
	                     builder.append(line);    
	                 }
	                 Log.v("Getter", "Your data: " + builder.toString()); //response data 
	             }
	             else
	             {
	                 Log.e("Getter", "Failed to download file");
	             }
	             
	             responsestring=builder.toString();
	             
	             try
	 			{
	     			JSONObject jobj=new JSONObject(responsestring);
	     			
	     			// Suggestions come under "UserDetails" and, unlike the other replies, each
	     			// item must carry "is_loggedin" or parsing stops there.
	     			JSONArray jarray =jobj.getJSONArray("UserDetails");
	     			
	     			for(int i=0; i<jarray.length(); i++)
	     			{
	     				JSONObject jobj1=jarray.getJSONObject(i);
	     				
	     				// The fifth argument is the login status, matching the parameter order of
	     				// the Userdetails constructor.
	     				people.add(new Userdetails(jobj1.getString("id"), jobj1.getString("fname"),jobj1.getString("lname"),replaceString(jobj1.getString("image")),jobj1.getString("is_loggedin"),jobj1.getString("car"),jobj1.getString("model"),jobj1.getString("total_friends")));
	     			}
	     			
	     			System.out.println(responsestring);
	     			
	 			}
	 			catch(Exception e)
	 			{
	 				e.printStackTrace();		
	 			}
	            
	             System.out.println(responsestring);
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
			pd.dismiss();
			
			
			// Clearing first means a failed reply empties the suggestions shown by the previous
			// load.
			knowarray.clear();
			knowarray.addAll(people);
			try
			{
				youmightknowlist.setAdapter(new RequestListTwoAdapter(getApplicationContext(), 0, knowarray));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
	/*********************************** async class for search******************************************/
	
	public class Search extends AsyncTask<Void, Void, Void>  
	{
		/**
		 * Each Search instance keeps its own results list, so concurrent searches do not mix their
		 * items.
		 */
		ArrayList<Search_> found=new ArrayList<Search_>();
		/**
		 * No progress dialog here, so typing is not blocked while a search runs.
		 */
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			try
			{
				
				StringBuilder builder=new StringBuilder();
				  
				HttpClient client = new DefaultHttpClient(); 
				  
				// The key is URL-encoded as UTF-8, so "ann lee" is sent as "ann+lee" and
				// characters such as "&" cannot break the query.
				HttpGet httpGet = new HttpGet(Util.API_PREFIX+"&action=searchUser"+"&user_id="+userid+"&search_key="+URLEncoder.encode(searchkey, "UTF-8"));
				
				
	             HttpResponse response=client.execute(httpGet);
	             StatusLine stat=response.getStatusLine();
	            
	             int status=stat.getStatusCode();
	             if(status == 200)
	             {
	                 HttpEntity entity = response.getEntity();
	                 InputStream content = entity.getContent();
	                 BufferedReader reader = new BufferedReader(new InputStreamReader(content));
	                 String line;      
	                 while((line = reader.readLine()) != null)
	                 {    
	                     builder.append(line);    
	                 }
	                 Log.v("Getter", "Your data: " + builder.toString()); //response data 
	             }
	             else
	             {
	                 Log.e("Getter", "Failed to download file");
	             }
	             
	             responsestring=builder.toString();
	             
	             System.out.println(responsestring);
	             
	             try
	 			{
	     			JSONObject jobj=new JSONObject(responsestring);
	     			
	     			// Results are read from the "SearchUsers" array; items without "total_friends"
	     			// end the loop early like the other tasks.
	     			JSONArray jarray =jobj.getJSONArray("SearchUsers");
	     			
	     			for(int i=0; i<jarray.length(); i++)
	     			{
	     				JSONObject jobj1=jarray.getJSONObject(i);
	     				
	     				found.add(new Search_(jobj1.getString("id"), jobj1.getString("fname"),jobj1.getString("lname"),replaceString(jobj1.getString("image")),jobj1.getString("car"),jobj1.getString("model"),jobj1.getString("total_friends")));
	     			}
	     			System.out.println(responsestring);
	 			}
	 			catch(Exception e)
	 			{
	 				e.printStackTrace();		
	 			}
	            
	             System.out.println(responsestring);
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
			
			
			// Results from whichever search finishes last replace the list, even if that search
			// was started earlier.
			searcharra.clear();
			searcharra.addAll(found);
			try
			{
				list3.setAdapter(new SearchAdapter(getApplicationContext(), 0, searcharra));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Holds one friend as parsed by Getdata; friendno comes from "total_friends" and image has
	 * been passed through replaceString. As a non-static inner class, each instance keeps a
	 * reference to the activity.
	 */
	public class Friendlist
	{
		public String id;
		public String fname;
		public String lname;
		public String image;
		public String car;
		public String model;
		public String friendno;
		
		public Friendlist(String id_ , String fname_ , String lname_ , String image_, String car_ , String model_ ,String friendno_)
		{
			this.id=id_;
			this.image=image_;
			this.fname=fname_;
			this.lname=lname_;
			this.car=car_;
			this.model=model_;
			this.friendno=friendno_;
		}
	}
	
	/**
	 * Holds one pending request, the same shape as Friendlist; Getdata_requestlist always sets
	 * friendno to "0".
	 */
	public class RequestList
	{
		public String id;
		public String fname;
		public String lname;
		public String image;
		public String car;
		public String model;
		public String friendno;
		
		public RequestList(String id_ , String fname_ , String lname_ , String image_, String car_ , String model_ ,String friendno_)
		{
			this.id=id_;
			this.image=image_;
			this.fname=fname_;
			this.lname=lname_;
			this.car=car_;
			this.model=model_;
			this.friendno=friendno_;
		}
	}
	
	/**
	 * Holds one search result; its constructor never sets islogedin, so that field stays null for
	 * every result.
	 */
	public class Search_
	{
		public String id;
		public String fname;
		public String lname;
		public String image;
		public String car;
		public String model;
		public String friendno;
		public String islogedin;
		
		public Search_(String id_ , String fname_ , String lname_ , String image_, String car_ , String model_ ,String friendno_)
		{
			this.id=id_;
			this.image=image_;
			this.fname=fname_;
			this.lname=lname_;
			this.car=car_;
			this.model=model_;
			this.friendno=friendno_;
		}
	}
	
	/**
	 * Holds one suggested person; islogedin takes the "is_loggedin" value passed as the fifth
	 * constructor argument.
	 */
	public class Userdetails
	{
		public String id;
		public String fname;
		public String lname;
		public String image;
		public String islogedin;
		public String car;
		public String model;
		public String friendno;
		
		public Userdetails(String id_ , String fname_ , String lname_ , String image_, String status_, String car_ , String model_ ,String friendno_)
		{
			this.id=id_;
			this.image=image_;
			this.fname=fname_;
			this.lname=lname_;
			this.islogedin=status_;
			this.car=car_;
			this.model=model_;
			this.friendno=friendno_;
		}
	}
	
	
}
