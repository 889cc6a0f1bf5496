/*
 * Shows one chat image full screen from the URL passed in the "imgurl" extra; tapping the close
 * area finishes the screen.
 */
package com.ralnovio.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralnovio.R;
import com.squareup.picasso.Picasso;

public class ShowChatImageActivity extends Activity {
	String imgurl;
	ImageView ivimage;
	RelativeLayout rlcloase;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showchatimage);

		
		imgurl=getIntent().getExtras().getString("imgurl");
		rlcloase=(RelativeLayout) findViewById(R.id.rlcloase);
		rlcloase.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivimage=(ImageView) findViewById(R.id.ivimage);
		String imageUrl = imgurl;

		// Only the last path segment is percent-encoded, so the slashes and host stay intact:
		// ".../chat/my pic.jpg" becomes ".../chat/my%20pic.jpg". A URL with no '/' makes substring
		// throw; the exception is caught and the image stays empty.
		if (!imageUrl.equals("")) {
			try {
				String urlWithEncodedName = imageUrl.substring(0,
						imageUrl.lastIndexOf('/'))
						+ "/"
						+ Uri.encode(imageUrl.substring(imageUrl.lastIndexOf('/') + 1));
				Log.d("ChatAdapter", urlWithEncodedName);
				if (!urlWithEncodedName.equals(""))
				{
					Picasso.with(this)
					.load(urlWithEncodedName)
					.into(ivimage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
