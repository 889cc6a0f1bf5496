/*
 * Pages sticker images for a chat screen: a fourteen-page pager whose page p shows a grid of the
 * drawables in ChatActivity.mImgArray(p+1). Each grid cell carries its drawable's entry name plus
 * .png as a tag. Tapping a cell sends that name as a chat message through a sendimage task, and a
 * reply whose Ack is 1 makes the chat activity reload its message list. The pager, the grids and
 * the task all read ChatActivity's static fields for the image arrays, user ids and location.
 */
package com.ralnovio.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ParseException;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralnovio.R;
import com.ralnovio.networkconnection.ConnectionDetector;
import com.ralnovio.ui.ChatActivity;
import com.ralnovio.util.Util;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MemoAdapter extends PagerAdapter {
	View v;
	GridView gridview;
	Context mContext;
	Bitmap profileImageBitmap;
	ConnectionDetector networkInfo;
	String name="";
	int Previouspos=19;
	LayoutInflater mLayoutInflater;
	
	public MemoAdapter(Context con) {
		this.mContext = con;
		mLayoutInflater = LayoutInflater.from(mContext);
		
	}

	@Override
	public int getCount() {
		// Fixed at fourteen to match the position branches below; position 0 uses mImgArray1 and
		// position 13 uses mImgArray14.
		return 14;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated page itself as the key, so a page matches its key
		// only by identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		View itemView = mLayoutInflater.inflate(R.layout.viewpager_row,
				container, false);
	
	
		gridview=(GridView)itemView.findViewById(R.id.gridview);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int gridPosition, long id) {
				ImageView image=(ImageView)view.findViewById(R.id.image);
				
				name=(String)image.getTag();
				Log.v("Tag",name);
				
				
				// Scans the full name list and, on a case-insensitive match, takes the list's
				// spelling; the last match wins, and with no match the tag value is sent as it is.
				for(int j=0;j<ChatActivity.mImgArrayallstr.length;j++){
					String arrname=ChatActivity.mImgArrayallstr[j];
					
					if(name.equalsIgnoreCase(arrname)){
						
						name=ChatActivity.mImgArrayallstr[j];
						
					}
					
				}
				
				
				// name is a shared field, so each tap hands its own sticker to its task.
				new sendimage().execute(name);	
			}
			});
		
		System.out.println(ChatActivity.PageListener.currentPage);
		
		if(position==0)
		{
	
			gridview.setAdapter(new Gridadapter(mContext,0,ChatActivity.mImgArray1));
		}
		else if(position==1)
		{
			
			gridview.setAdapter(new Gridadapter(mContext,0,ChatActivity.mImgArray2));
		}
		else if(position==2)
		{
			
			gridview.setAdapter(new Gridadapter(mContext,0,ChatActivity.mImgArray3));
		}
		else if(position==3)
		{
			
			gridview.setAdapter(new Gridadapter(mContext,0,ChatActivity.mImgArray4));
		}
		else if(position==4)
		{
			
			gridview.setAdapter(new Gridadapter(mContext,0,ChatActivity.mImgArray5));
		}
		else if(position==5)
		{
			
			gridview.setAdapter(new Gridadapter(mContext,0,ChatActivity.mImgArray6));
		}
		else if(position==6)
		{
			
			gridview.setAdapter(new Gridadapter(mContext,0,ChatActivity.mImgArray7));
		}
		else if(position==7)
		{
			
			gridview.setAdapter(new Gridadapter(mContext,0,ChatActivity.mImgArray8));
		}
		else if(position==8)
		{
			
			gridview.setAdapter(new Gridadapter(mContext,0,ChatActivity.mImgArray9));
		}
		else if(position==9)
		{
			
			gridview.setAdapter(new Gridadapter(mContext,0,ChatActivity.mImgArray10));
		}
		else if(position==10)
		{
			
			gridview.setAdapter(new Gridadapter(mContext,0,ChatActivity.mImgArray11));
		}	
		else if(position==11)
		{
			
			gridview.setAdapter(new Gridadapter(mContext,0,ChatActivity.mImgArray12));
		}
		else if(position==12)
		{
			
			gridview.setAdapter(new Gridadapter(mContext,0,ChatActivity.mImgArray13));
		}
		else if(position==13)
		{
			
			gridview.setAdapter(new Gridadapter(mContext,0,ChatActivity.mImgArray14));
		}
		
		container.addView(itemView);

		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		 // Assumes the root of viewpager_row is a RelativeLayout; any other root type makes this
		 // cast throw.
		 container.removeView((RelativeLayout) object);
	}
	
	public class Gridadapter extends ArrayAdapter<Integer> {
		int[] mImgArray;
		Context con1;
		LayoutInflater inflater;

		public Gridadapter(Context context, int resource,int[] images) {
			super(context, resource);
			mImgArray=images;
			con1 = context;
			inflater = LayoutInflater.from(con1);
		}

		@Override
		public int getCount() {
			return	mImgArray.length;
		
		}

		/**
		 * Inflates a new cell on every call, ignoring convertView, and stores it in the outer
		 * adapter's shared v field before returning it.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			v = inflater.inflate(R.layout.gridlayout, parent, false);
		ImageView image = (ImageView) v.findViewById(R.id.image);
		// The entry name is the resource name without its extension, so a drawable named star
		// appears as star.png in the tag and in the message sent when it is tapped.
		String stickerName=mContext.getResources().getResourceEntryName(mImgArray[position]);
		stickerName=stickerName+".png";
		image.setTag(stickerName);
		Picasso.with(getContext()).load(mImgArray[position])
		.error(R.drawable.ic_launcher)
		.into(image);
			return v;

		}
	}
	
	class sendimage extends AsyncTask<String, Integer, String> {
		
		public JSONObject jObj;
		String RESPONSE = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			
			String Ack = "";
			String url = "";
			try {
				// params[0] is the sticker name passed to execute, and it becomes the message
				// text.
				url = Util.API_PREFIX + 
						"&action="+"sendChatMsg"+
						"&from_id="+ChatActivity.userid +
						"&to_id="+ChatActivity.toid +
						"&message_type="+"text"+
						"&lat="+ChatActivity.Currentlatitude+
						"&lon="+ChatActivity.Currentlongitude+
						"&messge="+params[0];
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			HttpClient httpClient = new DefaultHttpClient();
			Log.v("Url--------->", url);
			HttpPost httpPost = new HttpPost(url);
			HttpResponse response = null;
			try {
				response = httpClient.execute(httpPost);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// no response when the request failed
			HttpEntity resEntity = response != null ? response.getEntity() : null;
			if (resEntity != null) {
				try {
					// If reading the body throws, RESPONSE stays empty, the JSON parse below
					// fails, and Ack stays empty.
					RESPONSE = EntityUtils.toString(resEntity).trim();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					Log.v("Response----->", RESPONSE);
					jObj = new JSONObject(RESPONSE);
					Ack = jObj.getString("Ack");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return Ack;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An Ack of 1 reloads the chat list on the object returned by
			// ChatActivity.getAppContext(), which must be a ChatActivity for the cast to hold.
			if (result.equals("1")) {
				((ChatActivity)ChatActivity.getAppContext()).getChatListAsyncCall();
				
			}
			
		}

	}


}
