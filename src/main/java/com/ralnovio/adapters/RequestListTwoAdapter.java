/*
 * Lists users from a list of FriendSectionHome.Userdetails with name, photo and an online marker,
 * each row carrying a button that adds the user as a friend and a body that opens the user's
 * profile. getView inflates or recycles a row through a ViewHolder and binds the item at the
 * position. The button removes the row at once and starts an Addfriend task, which calls the
 * addToFriend action on the server in the background and puts the user back if the reply is empty.
 * The adapter's friendsid and removed fields hand the tapped row to the task, so they must be set
 * before it is constructed.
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

/**
 * Typed on String but never given strings: the rows come from reqarray, which getCount and getView
 * read in place of the parent's empty list.
 */
public class RequestListTwoAdapter extends ArrayAdapter<String>{

	Context con;
	ViewHolder holder;
	View v;
	LayoutInflater inflater;
	ArrayList<FriendSectionHome.Userdetails> reqarray;
	/**
	 * Hand-off to the next Addfriend: set by the button listener, then copied by the task's field
	 * initializers.
	 */
	String friendsid;
	FriendSectionHome.Userdetails removed;
	String responsestring;
	/**
	 * The list is kept by reference, so rows removed or re-added here change the caller's list as
	 * well.
	 */
	public RequestListTwoAdapter(Context context, int resource,ArrayList<FriendSectionHome.Userdetails> array) {
		super(context, resource);
		con=context;
		inflater=LayoutInflater.from(con);
		reqarray=array;
	}

	@Override
    public int getCount() {
        return reqarray.size();
    }

 
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		v=convertView;
		 // A null convertView means a new row: inflate it, look up its views once and keep them in
		 // the holder; otherwise read the holder back from the tag.
		 if (convertView == null)
         {
			 holder=new ViewHolder();
             v = inflater.inflate(R.layout.requestlist_rowtwo, parent, false);
             holder.acceptandremove=(Button) v.findViewById(R.id.acceptandremove);
             holder.name=(TextView) v.findViewById(R.id.name);
             holder.image=(ImageView) v.findViewById(R.id.image);
             holder.main=(LinearLayout) v.findViewById(R.id.main);
             holder.status=(ImageView) v.findViewById(R.id.status);
             
             holder.name.setText(reqarray.get(position).fname+" "+reqarray.get(position).lname);
             try{
            	 // Picasso loads the photo in the background; an exception while starting the load
            	 // is only printed.
            	 Picasso.with(con).load(reqarray.get(position).image).into(holder.image);
            
             }catch(Exception e){
            	 e.printStackTrace();
             }
             
             // Here only the exact string 0 hides the online marker, and any other value shows it,
             // the reverse test of the chat list.
             if(reqarray.get(position).islogedin.equals("0")){
            	 holder.status.setVisibility(View.GONE);
             }else{
            	 holder.status.setVisibility(View.VISIBLE);
             }
            
             // The holder tag is what the recycled branch reads; each view is also stored under
             // its own id.
             v.setTag(holder);
             v.setTag(R.id.name, holder.name);
             v.setTag(R.id.acceptandremove, holder.acceptandremove);
             v.setTag(R.id.image, holder.image);
             v.setTag(R.id.main, holder.main);
             v.setTag(R.id.status, holder.status);
         } else {
             holder = (ViewHolder) v.getTag();
             // A recycled row still shows its previous user, so name, photo and marker are all set
             // again.
             holder.name.setText(reqarray.get(position).fname+" "+reqarray.get(position).lname);
             try{
              	 Picasso.with(con).load(reqarray.get(position).image).into(holder.image);
            
             }catch(Exception e){
            	 e.printStackTrace();
             }
            
             if(reqarray.get(position).islogedin.equals("0")){
            	 holder.status.setVisibility(View.GONE);
             }else{
            	 holder.status.setVisibility(View.VISIBLE);
             }
         }

          // Replaced on every getView call, so the position it captured always belongs to the
          // row's current item.
          holder.acceptandremove.setOnClickListener(new View.OnClickListener() { 


     			@Override
     			public void onClick(View v) {
     				// friendsid must be assigned before the task is made, because the task takes
     				// the field rather than a parameter. The row is removed and the list redrawn
     				// before the request goes out, so the list does not wait on the server; it
     				// comes back if the request fails.
     				friendsid=reqarray.get(position).id;
     				// remove returns the user, kept so a failed request can re-add it; every later
     				// row shifts up one place.
     				removed=reqarray.remove(position);
     				notifyDataSetChanged();
     				Addfriend  addto=new Addfriend();
     				addto.execute();
     				
     			}
     		});
		// Copies the user into static Util fields with status 3 and opens Othersusers_profile; the
		// NEW_TASK flag lets the start succeed when getContext() is not an activity.
		holder.main.setOnClickListener(new View.OnClickListener() {
     			
     			@Override
     			public void onClick(View v) {
     				
     				Util.fname=reqarray.get(position).fname;
    				Util.lname=reqarray.get(position).lname;
    				Util.image=reqarray.get(position).image;
    				Util.model=reqarray.get(position).model;
    				Util.driving=reqarray.get(position).car;
    				Util.status=3;
    				Util.id=reqarray.get(position).id;
    				Util.totalfriends=reqarray.get(position).friendno;
    				Intent i=new Intent(getContext(),Othersusers_profile.class);
    				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				getContext().startActivity(i);
    				
     			}
     		});
		
		// Each view also carries its row position as a tag; the listeners above use their captured
		// position instead.
		holder.name.setTag(position);
		holder.acceptandremove.setTag(position);
		holder.main.setTag(position);
		holder.image.setTag(position);
		holder.status.setTag(position);
		return v;
	}
	
	
	/**
	 * One holder per inflated row, stored as its tag, so recycling skips findViewById.
	 */
	private class ViewHolder
 	  {
 			Button  acceptandremove;
 			TextView  name;
 	        ImageView image;
 	       LinearLayout main;
 	       ImageView status;
 	  }
	
	
	
	
	/**
	 * Each tap makes its own task, working on the id and user copied from the adapter when the
	 * task is constructed.
	 */
	public class Addfriend extends AsyncTask<Void, Void, Void>{
		// Taken when the task is made, so a later tap cannot change them.
		String friendsid = RequestListTwoAdapter.this.friendsid;
		FriendSectionHome.Userdetails user = removed;
		String responsestring = "";

		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }

		@Override
		protected Void doInBackground(Void... params) {
			try
		      {
		       
		        StringBuilder builder=new StringBuilder();
		        HttpClient client = new DefaultHttpClient();
		        // The URL joins Util.API_PREFIX, the action, FriendSectionHome.userid and the
		        // friend's id, with no encoding of the values.
		        HttpGet httpGet = new HttpGet(
		        		Util.API_PREFIX+"&action=addToFriend"+"&user_id="+FriendSectionHome.userid+"&friend_id="+friendsid);
		    
		        System.out.println(Util.API_PREFIX+"&action=addToFriend"+"&user_id="+FriendSectionHome.userid+"&friend_id="+friendsid);
		        HttpResponse response = client.execute(httpGet);
		        StatusLine statusLine = response.getStatusLine();
		        int statusCode = statusLine.getStatusCode();
		        // Only a 200 reply is read; any other status logs an error and leaves the builder
		        // empty, which onPostExecute treats as failure.
		        if (statusCode == 200)
		        {
		           HttpEntity entity = response.getEntity();
		           InputStream content = entity.getContent();
		           BufferedReader reader = new BufferedReader(new InputStreamReader(content));
		          
		           String line;
		          
		           // Lines are appended without separators, so a body of several lines arrives as
		           // one string.
		           while((line = reader.readLine()) != null)
		           {
		              builder.append(line);
		            
		           }
		           
		           Log.v("Getter", "Your data: " + builder.toString()); //response data 
		       
		         
		        }
		        else {
		          Log.e("Getter", "Failed to download file");
		           
		        }
		        
		        // Only whether this string is empty matters later; its contents are never parsed.
		        responsestring=builder.toString();
		    
		        System.out.println(responsestring);
		                
		      }
		      catch (Exception e)
		      {
		        // Any failure, network included, is printed here and the reply stays empty.
		        e.printStackTrace();
		      
		      }
			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground returns, whatever the status code; an empty
		 * reply puts the row back.
		 */
		@Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        // An empty reply, from a non-200 status or an exception, re-adds the user at the end
	        // of the list, not at the old position.
	        if(responsestring.length()==0){
	        	reqarray.add(user);
	        	notifyDataSetChanged();
	        	Toast.makeText(getContext(), "Could not add the friend, please try again", Toast.LENGTH_LONG).show();
	        	return;
	        }
	        // Any non-empty body counts as success, whatever text it holds.
	        Toast.makeText(getContext(), "Successfully added the "+" friend", Toast.LENGTH_LONG).show();
	    }
		
		
	}

}
