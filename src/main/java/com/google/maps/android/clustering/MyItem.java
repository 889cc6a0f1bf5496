/*
 * Map marker item that hands the clustering interface a position, a title and a bitmap icon. The
 * position is built once from latitude and longitude in the constructor. The icon can be swapped
 * later through setIcon, and all three fields are public, so callers may also overwrite them
 * directly.
 */
package com.google.maps.android.clustering;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

public class MyItem  implements ClusterItem{
   public LatLng mPosition;
   public String title;
   public Bitmap Icon;

   public MyItem(double lat, double lng, String title,Bitmap Icon) {
       mPosition = new LatLng(lat, lng);
       this.title = title;
       this.Icon=Icon;
   }
   
   
   @Override
   public LatLng getPosition() {
       return mPosition;
   }


   @Override
   public String getTitle() {
       return title;
   }


	@Override
	public Bitmap getIcon() {
		
		 return Icon;
	}



	public void setIcon(Bitmap icon) {
		Icon = icon;
	}
}
