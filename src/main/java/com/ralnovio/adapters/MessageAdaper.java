/*
 * Fills each row of a conversation list from a list of Messangerdata: the full name, a preview of
 * the last message, its time, a round profile photo and a marker when the other user is logged in.
 * getView either inflates a row and caches its views in a ViewHolder kept as the row's tag, or
 * takes that holder back from a recycled row, then binds the item at the given position. Tapping a
 * row copies that item's details into static Util fields and starts ChatActivity with the full
 * name as the "name" extra.
 */
package com.ralnovio.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnovio.R;
import com.ralnovio.model.CircleTransform;
import com.ralnovio.model.Messangerdata;
import com.ralnovio.ui.ChatActivity;
import com.ralnovio.util.Util;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageAdaper extends ArrayAdapter<Messangerdata>{

	Context con;
	/**
	 * Scratch fields reused by every getView call; they describe only the row being bound at that
	 * moment, not any fixed position.
	 */
	ViewHolder holder;
	ArrayList<Messangerdata> data;
	View v;
	LayoutInflater inflater;
	/**
	 * The list goes to this class's own data field, not to super, so the parent adapter holds no
	 * items and everything here reads data instead.
	 */
	public MessageAdaper(Context context, int resource,ArrayList<Messangerdata> arr) {
		super(context, resource);
		con=context;
		data=arr;
		inflater=LayoutInflater.from(con);
	}

	@Override
    public int getCount() {
        // Counted from data because the parent's own list is empty; without this override the list
        // would show no rows.
        return data.size();
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		v=convertView;
		 // A null convertView means there is no row to recycle, so one is inflated and its views
		 // are looked up once; otherwise the holder stored in the tag gives the same views without
		 // searching again.
		 if (convertView == null)
         {
			 holder=new ViewHolder();
             v = inflater.inflate(R.layout.messanger_row, parent, false);
             holder.name=(TextView) v.findViewById(R.id.name);
             holder.lasttext=(TextView) v.findViewById(R.id.lasttext);
             holder.date=(TextView) v.findViewById(R.id.lasttime);
             holder.image=(ImageView) v.findViewById(R.id.image);
             holder.status=(ImageView) v.findViewById(R.id.status);
             holder.main=(LinearLayout) v.findViewById(R.id.main);
             
             holder.name.setText(data.get(position).fname+" "+data.get(position).lname);
             // A last message ending in .png is treated as an image and previewed as the word
             // Picture instead of the file name.
             if(data.get(position).lastmessagetext.endsWith(".png")){
            	 holder.lasttext.setText("Picture");
             }else{
            	 holder.lasttext.setText(data.get(position).lastmessagetext);
             }
             SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
             try {
            	 // An empty time sets no text, so a new row keeps whatever the layout shows in the
            	 // date view.
            	 if(!data.get(position).lastmessagetime.equals("")){
            		 
     				// The time must be at least 16 characters in a yyyy-MM-dd HH:mm layout: the
     				// first 10 are parsed and re-rendered as month name and day, while characters
     				// 11 to 15 are copied as hours and minutes.
     				Date date = sdf.parse(data.get(position).lastmessagetime.substring(0,10));
     				 SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd");
     				 String yourFormatedDateString = sdf1.format(date);

           		 // shown as "HH:mm,MMM dd"
           		holder.date.setText(data.get(position).lastmessagetime.substring(11,16)+","+yourFormatedDateString);
            	 }
     			} catch (ParseException e) {
     				// A day part that does not parse is only printed, and the date view is left
     				// unchanged.
     				e.printStackTrace();
     			}
            
             try{
 	           	 // Picasso loads the photo in the background and crops it to a circle; an
 	           	 // exception while starting the load is only printed.
 	           	 Picasso.with(con).load(data.get(position).image).transform(new CircleTransform()).into(holder.image);
 	           
 	            }catch(Exception e){
 	           	 e.printStackTrace();
 	            }
             
             // Only the exact string 1 shows the online marker; any other value hides it.
             if(data.get(position).islogin.equals("1")){
            	 holder.status.setVisibility(View.VISIBLE); 
             }else{
            	 holder.status.setVisibility(View.GONE);
             }
            
             // The recycled branch reads the holder back from this tag; the per-id tags make each
             // view reachable by its id as well.
             v.setTag(holder);
             v.setTag(R.id.name, holder.name);
             v.setTag(R.id.image, holder.image);
             v.setTag(R.id.status, holder.status);
             v.setTag(R.id.lasttext, holder.lasttext);
             v.setTag(R.id.lasttime, holder.date);
             
         } else {
             // A recycled row still shows its previous item, so every field is set again below.
             holder = (ViewHolder) v.getTag();
             System.out.println(data.get(position).lastmessagetime);
             holder.name.setText(data.get(position).fname+" "+data.get(position).lname);
             if(data.get(position).lastmessagetext.endsWith(".png")){
            	 holder.lasttext.setText("Picture");
             }else{
            	 holder.lasttext.setText(data.get(position).lastmessagetext);
             }
             SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
             // a recycled row must not keep the last conversation's time
             holder.date.setText("");
             try {
            	 // Because the date view was cleared just above, an empty time leaves it blank
            	 // here.
            	 if(!data.get(position).lastmessagetime.equals("")){
            		 
     				Date date = sdf.parse(data.get(position).lastmessagetime.substring(0,10));
     				 SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd");
     				 String yourFormatedDateString = sdf1.format(date);

           		 
           		holder.date.setText(data.get(position).lastmessagetime.substring(11,16)+","+yourFormatedDateString);
            	 }
     			} catch (ParseException e) {
     				e.printStackTrace();
     			}
            
             try{
 	           	 Picasso.with(con).load(data.get(position).image).transform(new CircleTransform()).into(holder.image);
 	           
 	            }catch(Exception e){
 	           	 e.printStackTrace();
 	            }
             
             if(data.get(position).islogin.equals("1")){
            	 holder.status.setVisibility(View.VISIBLE); 
             }else{
            	 holder.status.setVisibility(View.GONE);
             }
           
            
         
         }
		
		// The listener is replaced on every call, so a recycled row opens the item at its current
		// position, read from data at click time.
		holder.main.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Util.status is 1 here, while the request list adapters set 2 and 3; the
				// contact's id goes to both Util.id and Util.from_id.
				Util.fname=data.get(position).fname;
				Util.lname=data.get(position).lname;
				Util.image=data.get(position).image;
				Util.model=data.get(position).model;
				Util.driving=data.get(position).car;
				Util.status=1;
				Util.id=data.get(position).id;
				Util.totalfriends=data.get(position).totalfriends;
				Intent i=new Intent(con,ChatActivity.class);
				Util.from_id=data.get(position).id;
				i.putExtra("name", data.get(position).fname+" "+data.get(position).lname);
				Util.othersimage=data.get(position).image;
				con.startActivity(i);
				}
		});
		
		return v;
	}
	
	
	/**
	 * One holder lives in each inflated row's tag, so recycling skips the findViewById calls.
	 */
	protected class ViewHolder
	 	  {
	 			TextView  name;
	 			TextView date;
	 			TextView lasttext;
	 	        ImageView image;
	 	       ImageView status;
	 	       LinearLayout main;
	 	       
	 	  }

}
