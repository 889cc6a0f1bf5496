/*
 * Supplies the info window the Google Map shows for a marker. One layout, inflated once in the
 * constructor, is refilled with the marker's title and snippet each time the map asks, and is
 * returned as the whole window. getInfoContents returns null, but getInfoWindow always returns a
 * view, so the map uses that view instead of its default frame.
 */
package com.ralnovio.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.ralnovio.R;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	private Context mContext;
	private boolean isViewMoreVisible;
	TextView tvTitle, tvAddress, tvGo;
	private View view;
	GoogleMap gmap;
	ImageView ivClose;
	Marker mark;
	RelativeLayout go;

	public boolean isViewMoreVisible() {
		return isViewMoreVisible;
	}

	public void setViewMoreVisible(boolean isViewMoreVisible) {
		this.isViewMoreVisible = isViewMoreVisible;
	}
	
	/**
	 * The context must be an Activity, since its layout inflater is reached through a cast.
	 */
	public CustomInfoWindowAdapter(Context context,	boolean isViewMoreVisible,GoogleMap map) {
		gmap=map;
		this.isViewMoreVisible = isViewMoreVisible;
		this.mContext = context;
		view = ((Activity) mContext).getLayoutInflater().inflate(
				R.layout.custom_home_map_search_window_info, null);
		tvTitle = (TextView) view
				.findViewById(R.id.custom_home_map_search_window_info_tvTitle);
		tvAddress = (TextView) view
				.findViewById(R.id.custom_home_map_search_window_info_tvAddress);
		tvGo = (TextView) view
				.findViewById(R.id.custom_home_map_search_window_info_tvGo);
		

	}

	
	@Override
	public View getInfoContents(Marker marker) {
		if (marker != null && marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
			marker.showInfoWindow();
		}
		return null;
	}
	@Override
	public View getInfoWindow(final Marker marker) {	
		
		go=(RelativeLayout)view.findViewById(R.id.go);
	 	 
		   go.setOnClickListener(new View.OnClickListener()
		   {
		           @Override
		           public void onClick(View v) 
		           {
					   System.out.println("hello");
		           }
		   });
		
		mark = marker;

		String title = marker.getTitle();
		// Empty values are cleared explicitly because the same view is reused for every marker and
		// would otherwise keep the previous marker's text.
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		} else {
			tvTitle.setText("");
		}

		String snippet = marker.getSnippet();
		if (!TextUtils.isEmpty(snippet)) {

			tvAddress.setText(snippet);

		} else {
			tvAddress.setText("");
		}

		
		return view;
	}

}
