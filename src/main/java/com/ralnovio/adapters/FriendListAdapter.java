/*
 * Lists friends, one row per FriendSectionHome.Friendlist, with the name, a Picasso-loaded photo
 * and a remove button. Tapping the row copies that friend's details into Util's static fields and
 * opens Othersusers_profile. Tapping remove takes the friend out of the list at once, refreshes
 * it, and starts a RemoveFriend task that sends a deletefriend request; if the task gets no reply
 * text, it puts the friend back. The list frarray is shared by getView, the click handlers and the
 * task's onPostExecute, all of which run on the UI thread.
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

public class FriendListAdapter extends ArrayAdapter<String> {
	String responsestring;
	String friendsid;
	FriendSectionHome.Friendlist removed;
	Context con;
	LayoutInflater inflater;
	View v;
	ViewHolder holder;
	ArrayList<FriendSectionHome.Friendlist>frarray;
	
	
	/**
	 * The ArrayAdapter itself holds no items. frarray is the list passed in, and removals and
	 * re-adds change that same list object.
	 */
	public FriendListAdapter(Context context, int resource,ArrayList<FriendSectionHome.Friendlist>array) {
		super(context, resource);
		con = context;
		inflater = LayoutInflater.from(con);
		frarray=array;
	}

	public int getCount() {
		return frarray.size();
	}

	/**
	 * Listeners are set again on every call, recycled row or not, so each one captures the
	 * position this row now shows rather than one it showed before.
	 */
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		v = convertView;
		if (convertView == null) {

			holder = new ViewHolder();
			v = inflater.inflate(R.layout.friendlist_row, parent, false);
			holder.acceptandremove=(Button)v.findViewById(R.id.acceptandremove);
			holder.name = (TextView) v.findViewById(R.id.name);
			holder.image=(ImageView)v.findViewById(R.id.image);
		    holder.main=(LinearLayout)v.findViewById(R.id.main);
			  String name=frarray.get(position).fname+" "+frarray.get(position).lname;
			holder.name.setText(name);
			try {
				Picasso.with(con).load(frarray.get(position).image)
				
				.into(holder.image);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The recycled branch reads this holder back; the other tags are keyed by resource id.
			v.setTag(holder);
			   
			v.setTag(R.id.name,  holder.name);
			v.setTag(R.id.acceptandremove,  holder.acceptandremove);
			v.setTag(R.id.image,  holder.image);
			v.setTag(R.id.main,  holder.main);
			
		} else {

			holder = (ViewHolder) v.getTag();
		
			String name=frarray.get(position).fname+" "+frarray.get(position).lname;
			holder.name.setText(name);
			try {
				Picasso.with(con).load(frarray.get(position).image)

				.into(holder.image);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		holder.acceptandremove.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
							// The id is read before the row is removed because, after removal,
							// this position holds the next friend. RemoveFriend takes the id and
							// the row when it is made, so each tap sends its own friend.
							friendsid=frarray.get(position).id;
							// The row disappears and the list refreshes before the server request
							// is sent; it comes back if the request fails.
							removed=frarray.remove(position);
							
							notifyDataSetChanged();
					    	RemoveFriend removefriend=new RemoveFriend();
					    	removefriend.execute();
			
				
			}
			
			
		});
		holder.main.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The fields are filled before startActivity so they hold this friend when the new
				// screen starts.
				Util.fname=frarray.get(position).fname;
				Util.lname=frarray.get(position).lname;
				Util.image=frarray.get(position).image;
				Util.model=frarray.get(position).model;
				Util.driving=frarray.get(position).car;
				Util.status=1;
				Util.id=frarray.get(position).id;
				Util.totalfriends=frarray.get(position).friendno;
			
				Intent i=new Intent(getContext(),Othersusers_profile.class);
				// Needed because getContext() may not be an Activity, and starting an activity
				// from another context requires a new task.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(i);
				
			}
			
			
		});


		holder.name.setTag(position);
		holder.acceptandremove.setTag(position);
		holder.main.setTag(position);
		holder.image.setTag(position);
		return v;
	}
	private class ViewHolder {
		TextView name;
		Button acceptandremove;
		ImageView image;
		LinearLayout main;
	}
	/**
	 * Each instance sends one request and, on an empty reply, restores the friend it captured.
	 */
	public class RemoveFriend extends AsyncTask<Void, Void, Void> {
		// Taken when the task is made, so a later tap cannot change them.
		String friendsid = FriendListAdapter.this.friendsid;
		FriendSectionHome.Friendlist friend = removed;
		String responsestring = "";
		/**
		 * Runs off the UI thread. Only a 200 status fills builder; any other status, or an
		 * exception anywhere, leaves responsestring empty, which onPostExecute treats as failure.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try
			{
			 StringBuilder builder = new StringBuilder();
			 
		        HttpClient client = new DefaultHttpClient();
		        HttpGet httpGet = new HttpGet(Util.API_PREFIX 
		        + "&action=deletefriend" 
		        + "&user_id="+FriendSectionHome.userid
		        + "&friend_id="+friendsid);  
		        
		        System.out.println(Util.API_PREFIX 
				        + "&action=deletefriend" 
				        + "&user_id="+FriendSectionHome.userid
				        + "&friend_id="+friendsid);
		        
		        HttpResponse response = client.execute(httpGet);
		        StatusLine statusLine = response.getStatusLine();
		        int statusCode = statusLine.getStatusCode();
		        if (statusCode == 200)
		        {
		                HttpEntity entity = response.getEntity();
		                InputStream content = entity.getContent();
		                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
		                String line;
		                
		                while((line = reader.readLine()) != null) {
		                        builder.append(line);
		                }
		                Log.v("Getter", "Your data: " + builder.toString()); //response data
		                
		        } else {
		                Log.e("Getter", "Failed to download file");
		        }
		        
		        responsestring = builder.toString();
		        System.out.println(responsestring);
			}catch(Exception e)
			{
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
			// doInBackground catches every exception, so this also runs after a failed request,
			// which leaves the reply empty.
			if(responsestring.length()>0)
			{
			// Any non-empty body counts as success; its content is not checked.
			Toast.makeText(getContext(), "Successfully removed the "+" Request", Toast.LENGTH_LONG).show();
			}
			else
			{
				// add appends, so a restored friend returns at the end of the list, not at its old
				// position.
				frarray.add(friend);
				notifyDataSetChanged();
				Toast.makeText(getContext(), "Could not remove the friend, please try again", Toast.LENGTH_LONG).show();
			}
		}
	}

}
