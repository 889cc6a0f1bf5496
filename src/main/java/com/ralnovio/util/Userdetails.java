/*
 * Groups seven String values and one Bitmap into public, non-final fields, so any holder can read
 * or reassign them directly after the constructor sets all eight.
 */
package com.ralnovio.util;

import android.graphics.Bitmap;

public class Userdetails {
	public String fname;
	public String lname;
	public String image;
	public String lat;
	public String lang;
	public String id;
	public String frndstatus;
	public Bitmap bm;
	
	
	/**
	 * Every value, including the Bitmap reference, is stored as passed.
	 */
	public Userdetails(String id,String fname, String lname, String image,String lat,String lang,String frndstatus,Bitmap bm) {
		this.id=id;
		this.fname =fname;
		this.lname =lname;
		this.image =image;
		this.lat =lat;
		this.lang =lang;
		this.frndstatus =frndstatus;
		this.bm =bm;
	}


}
