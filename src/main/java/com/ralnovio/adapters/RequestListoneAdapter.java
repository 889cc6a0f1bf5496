/*
 * Lists pending friend requests from a list of FriendSectionHome.RequestList, each row with name,
 * photo, an accept button and a body that opens the user's profile. Rows are inflated or recycled
 * through a ViewHolder and bound by position. Accepting removes the row, then an Acceptfriend task
 * calls the acceptRequest action in the background; an empty reply puts the request back, while a
 * success that leaves the list empty hides HomeActivity.reddot. The button listener hands the
 * tapped row to the task through the friendsid and removed fields, which the task copies when it
 * is constructed.
 */
package com.ralnovio.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.ralnovio.ui.HomeActivity;
import com.ralnovio.ui.Othersusers_profile;
import com.ralnovio.util.SessionManager;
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
 * Rows come from arraylist, not from the parent's list, which stays empty; getCount and getView
 * both read arraylist.
 */
public class RequestListoneAdapter extends ArrayAdapter<String>{

	Context con;
	ViewHolder holder;
	View v;
	LayoutInflater inflater;
	ArrayList<FriendSectionHome.RequestList> arraylist;
	String responsestring;
	String friendsid;
	FriendSectionHome.RequestList removed;
	SharedPreferences preferences;
	/**
	 * The caller's list is kept by reference, so accepting and restoring rows changes that list
	 * too.
	 */
	public RequestListoneAdapter(Context context, int resource,ArrayList<FriendSectionHome.RequestList> array_) {
		super(context, resource);
		con=context;
		inflater=LayoutInflater.from(con);
		arraylist=array_;
		
		SessionManager sessionManager=new SessionManager(con);
		preferences=sessionManager.getPreferences();
	}

	@Override
    public int getCount() {
        return arraylist.size();
    }

 
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		v=convertView;
		 // New rows are inflated with their views cached in the holder, while recycled rows read
		 // the holder back from the tag; this row has no online marker.
		 if (convertView == null)
         {
			 holder=new ViewHolder();
             v = inflater.inflate(R.layout.requestlist_rowone, parent, false);
             holder.acceptandremove=(Button) v.findViewById(R.id.acceptandremove);
             holder.name=(TextView) v.findViewById(R.id.name);
             holder.image=(ImageView) v.findViewById(R.id.image);
             holder.main=(LinearLayout) v.findViewById(R.id.main);
             
             holder.name.setText(arraylist.get(position).fname+" "+arraylist.get(position).lname);
             // Picasso loads the photo in the background; an exception while starting is printed
             // and the image view is left as it was.
             try{
           Picasso.with(con).load(arraylist.get(position).image).into(holder.image);
            
             }catch(Exception e){
            	 e.printStackTrace();
             }
             
             
            
             // The holder tag serves the recycled branch; each view is also stored under its own
             // id.
             v.setTag(holder);
             v.setTag(R.id.name, holder.name);
             v.setTag(R.id.acceptandremove, holder.acceptandremove);
             v.setTag(R.id.image, holder.image);
             v.setTag(R.id.main, holder.main);
             
             
         } else {
             holder = (ViewHolder) v.getTag();
             // A recycled row shows its last request until the name and photo are set again here.
             holder.name.setText(arraylist.get(position).fname+" "+arraylist.get(position).lname);
             try{
              Picasso.with(con).load(arraylist.get(position).image).into(holder.image);
          
             }catch(Exception e){
            	 e.printStackTrace();
             }
            
             
             
         }

          // Replaced on every getView call, so the captured position matches the row's current
          // item.
          holder.acceptandremove.setOnClickListener(new View.OnClickListener() { 


     			@Override
     			public void onClick(View v) {
     				// friendsid must be set before the task is made, since it takes the field. The
     				// row leaves the list before the request is sent and comes back if it fails.
     				friendsid=arraylist.get(position).id;
     				// The removed request is kept for a possible re-add; the rows after it shift
     				// up by one.
     				removed=arraylist.remove(position);
     				notifyDataSetChanged();
     				Acceptfriend  accept=new Acceptfriend();
     				accept.execute();
     				
     			}
     		});
		
		// Copies the user into static Util fields with status 2, not the 3 set by the other
		// request list, and opens Othersusers_profile in a new task.
		holder.main.setOnClickListener(new View.OnClickListener() {
     			
     			@Override
     			public void onClick(View v) {
     				
     				  Util.fname=arraylist.get(position).fname;
    				 Util.lname=arraylist.get(position).lname;
    				Util.image=arraylist.get(position).image;
    				Util.model=arraylist.get(position).model;
    				Util.driving=arraylist.get(position).car;
    				Util.status=2;
    				Util.id=arraylist.get(position).id;
    				Util.totalfriends=arraylist.get(position).friendno;
    				Intent i=new Intent(getContext(),Othersusers_profile.class);
    				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				getContext().startActivity(i);
     			}
     		});
		
		// Row positions are stored as tags; the listeners above use their captured position
		// instead.
		holder.name.setTag(position);
		holder.acceptandremove.setTag(position);
		holder.main.setTag(position);
		holder.image.setTag(position);
		return v;
	}
	
	
	/**
	 * One holder per inflated row, kept in its tag so recycling skips findViewById.
	 */
	private class ViewHolder
 	  {
 			Button  acceptandremove;
 			TextView  name;
 	        ImageView image;
 	       LinearLayout main;
 	       
 	       
 	  }
	
	
	
	/**
	 * One acceptRequest call per tap, working on the id and request copied from the adapter when
	 * the task is constructed.
	 */
	public class Acceptfriend extends AsyncTask<Void, Void, Void>{
		// Taken when the task is made, so a later tap cannot change them.
		String friendsid = RequestListoneAdapter.this.friendsid;
		FriendSectionHome.RequestList request = removed;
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
		        // request's id, with no encoding of the values.
		        HttpGet httpGet = new HttpGet(
		        		Util.API_PREFIX+"&action=acceptRequest"+"&user_id="+FriendSectionHome.userid+"&friend_id="+friendsid);
		    
		        System.out.println(Util.API_PREFIX+"&action=acceptRequest"+"&user_id="+FriendSectionHome.userid+"&friend_id="+friendsid);
		      	      
		        HttpResponse response = client.execute(httpGet);
		        StatusLine statusLine = response.getStatusLine();
		        int statusCode = statusLine.getStatusCode();
		        // Only a 200 reply is read; another status logs an error and leaves the reply
		        // empty, which counts as failure.
		        if (statusCode == 200)
		        {
		           HttpEntity entity = response.getEntity();
		           InputStream content = entity.getContent();
		           BufferedReader reader = new BufferedReader(new InputStreamReader(content));
		          
		           String line;
		          
		           // Lines are appended without separators, so the reply becomes one string.
		           while((line = reader.readLine()) != null)
		           {
		              builder.append(line);
		            
		           }
		           
		           Log.v("Getter", "Your data: " + builder.toString()); //response data 
		       
		           
		             
		        }
		        else {
		          Log.e("Getter", "Failed to download file");
		           
		        }
		        
		        responsestring=builder.toString();
		    
		        System.out.println(responsestring);
		       
		        
		      }
		      catch (Exception e)
		      {
		        // Any failure is printed and the task completes with an empty reply.
		        e.printStackTrace();
		      
		      }
			return null;
		}

		@Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        // An empty reply comes from a non-200 status or an exception; the request then goes
	        // back at the end of the list.
	        if(responsestring.length()==0){
	        	arraylist.add(request);
	        	notifyDataSetChanged();
	        	Toast.makeText(getContext(), "Could not accept the request, please try again", Toast.LENGTH_LONG).show();
	        	return;
	        }
	        // no pending requests left: hide the notification dot
	        if(arraylist.size()==0){
	        	// This check runs only after a non-empty reply, so a failed accept never hides the
	        	// dot.
	        	HomeActivity.reddot.setVisibility(View.GONE);
	        	
	        }
	        // Any non-empty body is treated as accepted; the text itself is not parsed.
	        Toast.makeText(getContext(), "Successfully accepted the "+" Request", Toast.LENGTH_LONG).show();
	    }
		
		
	}

}
