/*
 * Shows a list of comments, one row per CommentDetails in the list passed in, with the author's
 * full name, the comment text, a circle-cropped avatar loaded by Picasso and a time label. The
 * constructor records today's date as yyyy-MM-dd. getView compares that date with the first ten
 * characters of each comment's date to choose between a "Today," label and the full stored date.
 * Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.ralnovio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnovio.R;
import com.ralnovio.model.CircleTransform;
import com.ralnovio.model.CommentDetails;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CommentsListAdapter extends ArrayAdapter<CommentDetails> {
	View v;
	/**
	 * Set once in the constructor, so the Today check uses the day the adapter was built, not the
	 * day a row is drawn.
	 */
	String formattedDate = "";
	Context con;
	LayoutInflater inflater;
	ArrayList<CommentDetails> comar;
    ViewHolder holder;
	/**
	 * The ArrayAdapter is built without items; the comments live only in comar, which getCount and
	 * getView read directly.
	 */
	public CommentsListAdapter(Context context,int resource, ArrayList<CommentDetails> arr) {
		super(context, resource);
		con = context;
		inflater = LayoutInflater.from(con);
		comar=arr;	
		/*To shouw the current date*/
		Calendar c = Calendar.getInstance();
	    System.out.println("Current time => " + c.getTime());

	    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	     formattedDate = df.format(c.getTime());
	    System.out.println(formattedDate);
	    
	}

	public int getCount() {
		return comar.size();
	}

	/**
	 * A row is inflated only when convertView is null; otherwise the holder stored in its tag is
	 * reused and every field is rewritten, because the recycled row still shows an earlier
	 * comment.
	 */
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		v = convertView;
		if (convertView == null) {
            holder = new ViewHolder();
			v = inflater.inflate(R.layout.comments_row, parent, false);
			holder.name = (TextView) v.findViewById(R.id.name);
			holder.time = (TextView) v.findViewById(R.id.time);
			holder.desc = (TextView) v.findViewById(R.id.desc);
			holder.image = (ImageView) v.findViewById(R.id.image);
			String name=comar.get(position).userfname+" "+comar.get(position).userlname;
			holder.name.setText(name);			
			holder.desc.setText(comar.get(position).comment);
			try {
				Picasso.with(con).load(comar.get(position).userimage)
				.transform(new CircleTransform())
				.into(holder.image);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			// Needs date to be at least ten characters, otherwise substring throws. For a value
			// shaped like yyyy-MM-dd HH:mm:ss, day gets the date part and timeOfDay gets the rest,
			// including its leading separator, so a match shows Today, followed by that separator
			// and the time.
			String day=comar.get(position).date.substring(0,10);
			
		
			String timeOfDay=comar.get(position).date.substring(10,comar.get(position).date.length());
			System.out.println("time1"+day);
			System.out.println("time2"+timeOfDay);
		
			
			if(formattedDate.equals(day)){
				holder.time.setText("Today,"+timeOfDay);
			}else{
				holder.time.setText(comar.get(position).date);
			}
			

			// The plain tag is what the recycled branch reads back; the keyed tags use resource
			// ids as keys, which setTag(int, Object) requires.
			v.setTag(holder);
			v.setTag(R.id.name, holder.name);
			v.setTag(R.id.time, holder.time);
			v.setTag(R.id.desc, holder.desc);
			v.setTag(R.id.image, holder.image);
		} else {
            holder = (ViewHolder) v.getTag();
			String name=comar.get(position).userfname+" "+comar.get(position).userlname;
			holder.name.setText(name);
			
			try {
				Picasso.with(con).load(comar.get(position).userimage)
				.transform(new CircleTransform())
				.into(holder.image);
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.desc.setText(comar.get(position).comment);
			holder.time.setText(comar.get(position).date);
			
			String day=comar.get(position).date.substring(0,10);
		
			String timeOfDay=comar.get(position).date.substring(10,comar.get(position).date.length());
			System.out.println("time1"+day);
			System.out.println("time2"+timeOfDay);
			if(formattedDate.equals(day)){
				holder.time.setText("Today,"+timeOfDay);
			}else{
				holder.time.setText(comar.get(position).date);
			}
		}
		holder.name.setTag(position);
		holder.time.setTag(position);
		holder.desc.setTag(position);
		holder.image.setTag(position);
		
		return v;
	}

	protected class ViewHolder {
        TextView name,time,desc;
        ImageView image;
    }


	
}
