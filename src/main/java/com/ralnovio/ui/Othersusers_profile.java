/*
 * Shows another user's profile from static Util fields (name, driving, model, image, friend count)
 * and lets the signed-in user add them as a friend, open a chat, send one of 26 quick pictures, or
 * report them. onCreate copies the session user id into FriendSectionHome.userid, which every
 * request reads as the sender. GetBitmap downloads Util.image and blurs it for the avatar view.
 * AddFriends, Addpic and PostREport each send one HTTP GET to Util.API_PREFIX, parse the JSON
 * field "Ack" on a background thread, and react to it in onPostExecute on the UI thread. A
 * thumbnail tap stores its name in picname before Addpic reads it.
 */
package com.ralnovio.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnovio.R;
import com.ralnovio.model.CircleTransform;
import com.ralnovio.networkconnection.ConnectionDetector;
import com.ralnovio.util.SessionManager;
import com.ralnovio.util.Util;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Every request and label is driven by static Util fields, so those fields must be set before this
 * activity starts.
 */
public class Othersusers_profile extends Activity
{
	ImageView back,userprofile,avaterimage,addfriend,sendmesege;
	RelativeLayout noti;
	ImageView cross;
	TextView fname,lname,driving,model,nofriend;
	Button report;
	String picname="";
	/**
	 * Parallel to avatarimages_name: index i holds the drawable sent under the name at index i.
	 */
	public static int[] avatarimages;
	public static String[] avatarimages_name;
	HorizontalScrollView horizentalscroll;
	ConnectionDetector networkInfo;
	Animation startanimation,exitanimation;
	/**
	 * Written by GetBitmap's background thread and read in its onPostExecute, which runs after it.
	 */
	Bitmap image;
	ProgressDialog pd;
	String Ack="";
	SharedPreferences preferences;
	/**
	 * Written by the background threads of AddFriends and Addpic; PostREport declares its own
	 * field of this name.
	 */
	String status="";
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otherusers_profile);
		networkInfo=new ConnectionDetector(this);
		preferences=new SessionManager(this).getPreferences();
		// Falls back to "-1" when the session has no user id; all three request tasks read this
		// static value.
		FriendSectionHome.userid=""+preferences.getString("userid", "-1");
		// 26 slots, one for each name and drawable filled in below.
		avatarimages=new int[26];
		avatarimages_name=new String[26];
		back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				
			}});
		cross=(ImageView)findViewById(R.id.cross);
		noti=(RelativeLayout)findViewById(R.id.noti);
		report=(Button)findViewById(R.id.report);
		sendmesege=(ImageView)findViewById(R.id.sendmesege);
		report.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				newDialog();
				
			}});
		
		cross.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				noti.setVisibility(View.GONE);
				
			}});
		avatarimages_name[0]="QP1";
		avatarimages_name[1]="QP2";
		avatarimages_name[2]="QP3";
		avatarimages_name[3]="QP4";
		avatarimages_name[4]="QP5";
		avatarimages_name[5]="QP6";
		avatarimages_name[6]="QP7";
		avatarimages_name[7]="QP8";
		avatarimages_name[8]="QP9";
		avatarimages_name[9]="QP10";
		avatarimages_name[10]="QP11";
		avatarimages_name[11]="QP12";
		avatarimages_name[12]="QP12_ru";
		avatarimages_name[13]="QP13";
		avatarimages_name[14]="QP13_ru";
		avatarimages_name[15]="QP14";
		avatarimages_name[16]="QP14_ru";
		avatarimages_name[17]="QP15";
		avatarimages_name[18]="QP16";
		avatarimages_name[19]="QP16_ru";
		avatarimages_name[20]="QP17";
		avatarimages_name[21]="QP18";
		avatarimages_name[22]="QP19";
		avatarimages_name[23]="QP19_ru";
		avatarimages_name[24]="QP20";
		avatarimages_name[25]="QP20_ru";
		
		avatarimages[0]=R.drawable.qp1;
		avatarimages[1]=R.drawable.qp2;
		avatarimages[2]=R.drawable.qp3;
		avatarimages[3]=R.drawable.qp4;
		avatarimages[4]=R.drawable.qp5;
		avatarimages[5]=R.drawable.qp6;
		avatarimages[6]=R.drawable.qp7;
		avatarimages[7]=R.drawable.qp8;
		avatarimages[8]=R.drawable.qp9;
		avatarimages[9]=R.drawable.qp10;
		avatarimages[10]=R.drawable.qp11;
		avatarimages[11]=R.drawable.qp12;
		avatarimages[12]=R.drawable.qp12_ru;
		avatarimages[13]=R.drawable.qp13;
		avatarimages[14]=R.drawable.qp13_ru;
		avatarimages[15]=R.drawable.qp14;
		avatarimages[16]=R.drawable.qp14_ru;
		avatarimages[17]=R.drawable.qp15;
		avatarimages[18]=R.drawable.qp16;
		avatarimages[19]=R.drawable.qp16_ru;
		avatarimages[20]=R.drawable.qp17;
		avatarimages[21]=R.drawable.qp18;
		avatarimages[22]=R.drawable.qp19;
		avatarimages[23]=R.drawable.qp19_ru;
		avatarimages[24]=R.drawable.qp20;
		avatarimages[25]=R.drawable.qp20_ru;
		userprofile=(ImageView)findViewById(R.id.userimage);
		avaterimage=(ImageView)findViewById(R.id.avaterimage);
		fname=(TextView)findViewById(R.id.firstname);
		lname=(TextView)findViewById(R.id.lastname);
		driving=(TextView)findViewById(R.id.driving);
		model=(TextView)findViewById(R.id.model);
		nofriend=(TextView)findViewById(R.id.nofriend);
		addfriend=(ImageView)findViewById(R.id.addfriend);
		// Status 1 gets the grey icon and statuses 2 to 4 the normal one; any other value keeps
		// the layout's background.
		if(Util.status==1)
		{
			addfriend.setBackground(null);
			addfriend.setBackground(getResources().getDrawable(R.drawable.adduser_grey));
		}else if(Util.status==2)
		{
			addfriend.setBackground(null);
			addfriend.setBackground(getResources().getDrawable(R.drawable.adduser));
		}else if(Util.status==3)
		{
			addfriend.setBackground(null);
			addfriend.setBackground(getResources().getDrawable(R.drawable.adduser));
		}else if(Util.status==4)
		{
			addfriend.setBackground(null);
			addfriend.setBackground(getResources().getDrawable(R.drawable.adduser));
		}
		addfriend.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only statuses 2, 3 and 4 send a request, and only while connected; otherwise the
				// tap does nothing and shows no message.
				if(Util.status==2||Util.status==3||Util.status==4)
				{
					if (networkInfo.isConnectingToInternet()) 
					{
						new AddFriends().execute();
					}
				}
				
			}});
		sendmesege.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Chat opens for exactly the statuses that cannot add a friend, the complement of
				// the check above.
				if (Util.status!=2&&Util.status!=3&&Util.status!=4)
				{
					// ChatActivity gets the other user's id through Util.from_id, so it is set
					// before the intent starts.
					Util.from_id=Util.id;
					Intent send =new Intent(Othersusers_profile.this,ChatActivity.class);
					send.putExtra("name", Util.fname+" "+Util.lname);
					startActivity(send);
				}
				
				
			}});
		horizentalscroll=(HorizontalScrollView)findViewById(R.id.horizentalscroll);
		nofriend.setText(Util.totalfriends);
				
		LinearLayout topLinearLayout = new LinearLayout(this);
        topLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        // Each thumbnail is 200x200 px with 20 px on each side, so each takes 240 px and the 26
        // together make a 6240 px row that scrolls sideways.
        for (int i = 0; i < avatarimages.length; i++) 
		{
        	
			final ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(200, 200);
			parms.setMargins(20,0, 20, 0);
			
			imageView.setLayoutParams(parms);
			// The tag holds the array index, so a tap maps back to its name; tag 12, for example,
			// gives "QP12_ru".
			imageView.setTag(i);
			imageView.setImageResource(avatarimages[i]);
			topLinearLayout.addView(imageView);
				imageView.setOnClickListener(new OnClickListener() {
				    @Override
				    public void onClick(View v) 
				    {
				    	Integer tagValue = (Integer) imageView.getTag();
						// Set before the task starts, because Addpic reads this field from its
						// background thread.
						picname = avatarimages_name[tagValue];
						if (networkInfo.isConnectingToInternet()) 
						{
							Addpic pic=new Addpic();
							pic.execute();
						}
				    }
				});
		}
		// Without a connection the blurred picture is never fetched, and avaterimage keeps
		// whatever the layout gives it.
		if (networkInfo.isConnectingToInternet()) 
		{
			GetBitmap getbit=new GetBitmap();
			getbit.execute();
		}
		// The row is the scroll view's only child and is added after all thumbnails are in it.
		horizentalscroll.addView(topLinearLayout);
		try {
			// Picasso loads asynchronously; the catch only covers exceptions thrown while the
			// request is being built.
			Picasso.with(this).load(Util.image).transform(new CircleTransform()).into(userprofile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		fname.setText(Util.fname);
		lname.setText(Util.lname);
		driving.setText(Util.driving);
		model.setText(Util.model);
		
	}
	/**
	 * Builds a new bottom-anchored confirmation dialog on each call; the text of the message view
	 * tracks which step of the report the user has reached.
	 */
	public void newDialog()
	{

	    final Dialog d1 = new Dialog(this);
		d1.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
		// requestFeature has to come before setContentView, since Android throws once content has
		// been added.
		d1.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		d1.setContentView(R.layout.newdialog_dialog);   
		d1.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		RelativeLayout cancel=(RelativeLayout)d1.findViewById(R.id.cancel);
		WindowManager.LayoutParams params = d1.getWindow().getAttributes();
		// Changes the attributes object in place; it takes effect because show() comes after it.
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL  ;
		final TextView message=(TextView)d1.findViewById(R.id.message);
		RelativeLayout firereport=(RelativeLayout)d1.findViewById(R.id.firereport);
		final TextView reportheading=(TextView)d1.findViewById(R.id.reportheading);
		d1.show();

		cancel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Restores the first-step texts before dismissing, and loads both slide animations
				// into the activity fields.
				reportheading.setText("Report");
				message.setText("Report This Road Sign");
				startanimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom);
				exitanimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom);
				d1.dismiss();
				
			}});
		firereport.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// second tap confirms the report
				if(message.getText().toString().equals("Report"))
				{
					reportheading.setText("Report");
					//report spot
					message.setText("Report This Road Sign");
					d1.dismiss();
					new PostREport().execute();
				}
				else
				{
					message.setText("Report");
					reportheading.setText("Are you sure, you want to report this road asign?");
				}
				
				
			}});
		
		
		
		}
/**
 * Returns a new ARGB_8888 bitmap the same size as the input, made from shifted, faded copies; the
 * input is recycled, so callers must not use it afterwards.
 */
public static Bitmap blur(Bitmap normalOne) {
	final Paint mPaint = new Paint();
	Bitmap FinalImage = Bitmap.createBitmap(normalOne.getWidth(), normalOne.getHeight(), Bitmap.Config.ARGB_8888);
	Canvas mCanvas = new Canvas(FinalImage);
	// Radius in pixels: offsets run over even values from -12 to 10 on each axis, giving 12 by 12
	// = 144 candidates before the circle test.
	final int MAX = 12;
	//whole image is drawn first, then shifted copies around it
	mPaint.setAlpha(180);
	mCanvas.drawBitmap(normalOne, 0, 0, mPaint);
	for (int x = -MAX; x < MAX; x += 2) {
		for (int y = -MAX; y < MAX; y += 2) {

			// Keeps only offsets within radius 12; for example (10,6) gives 136 and is drawn,
			// while (10,8) gives 164 and is skipped.
			if(x*x+y*y>MAX*MAX)
			{
				continue;
			}

			// Alpha falls with squared distance under integer division, e.g. offset (2,0) gives
			// 144/5*2 = 56, (10,0) gives 144/101*2 = 2, and (-12,0) gives 144/145*2 = 0; the
			// centre's 288 is held at 255.
			mPaint.setAlpha(Math.min(255, MAX*MAX/(1+x*x+y*y)*2));
			mCanvas.drawBitmap(normalOne, x, y, mPaint);
		}
	}
	// The source is freed here; GetBitmap replaces its reference with the returned bitmap, so only
	// the blurred copy stays in use.
	normalOne.recycle();
	return FinalImage;
}
/**
 * Downloads and blurs the user's image off the UI thread, then shows it; on an IOException or
 * undecodable data image stays null and the view is given null.
 */
public class GetBitmap extends AsyncTask<Void, Void, Void>
{
	

	@Override
	protected void onPostExecute(Void result) 
	{
		super.onPostExecute(result);
		avaterimage.setImageBitmap(image);
	}
	@Override
	protected Void doInBackground(Void... params) {
		try {
			URL url = new URL(Util.image);
			// decodeStream returns null for data it cannot decode, and the check below keeps blur
			// from being called with null.
			image = BitmapFactory.decodeStream(url.openConnection().getInputStream());
			if (image != null) {
				image = blur(image);
			}
		} catch (IOException e) {
		    e.printStackTrace();
		}
		return null;
	}
	
}
/**
 * Asks the server to add Util.id to the signed-in user's friends; the parsed Ack picks the toast.
 */
public class AddFriends extends AsyncTask<Void, Void, Void>
{
	// This task's own reply: empty when the request failed.
	String Ack="";


	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
	}
	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		// A failed request has no Ack; any other Ack but "1" shows the last toast.
		if(Ack.equals("1"))
		{
	        Toast.makeText(Othersusers_profile.this, "Added to the friendlist", Toast.LENGTH_LONG).show();
		}
		else if(Ack.equals(""))
		{
			Toast.makeText(Othersusers_profile.this, "Could not add the friend, please try again", Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(Othersusers_profile.this, "Already in friendlist", Toast.LENGTH_LONG).show();
		}
		
				
	}


	@Override
	protected Void doInBackground(Void... params)
	{
	try 
	{
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		
			System.out.println("Addeddddddddddd");
			// The ids are concatenated into the query as they stand.
			HttpGet httpGet = new HttpGet(Util.API_PREFIX+"&action=addToFriend"+"&user_id="+FriendSectionHome.userid+"&friend_id="+Util.id);
			System.out.println(Util.API_PREFIX+"&action=addToFriend"+"&user_id="+FriendSectionHome.userid+"&friend_id="+Util.id);
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) 
			{
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				// Lines are joined with no separator, which leaves a JSON body intact.
				while ((line = reader.readLine()) != null) 
				{
					builder.append(line);
				}
				Log.v("Getter", "Your data: " + builder.toString());
			} 
			else 
			{
				Log.e("Getter", "Failed to download file");
			}
		
		// Writes the activity's status field, since this task declares only Ack.
		status=builder.toString();
		System.out.println(status);
		JSONObject jobj=new JSONObject(status);
		// On a non-200 reply the builder stays empty, new JSONObject("") throws, and Ack stays
		// empty.
		Ack=jobj.getString("Ack");
	} catch (Exception e) 
	{
		e.printStackTrace();
	}
	return null;
	}
}
/**
 * Sends the picture named in picname from the signed-in user to Util.id; a reply of "1" shows the
 * notice bar, which the cross hides again; any other result shows nothing.
 */
public class Addpic extends AsyncTask<Void, Void, Void>
{
	// This task's own reply, so an earlier "1" never shows the notice.
	String Ack="";


	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
	}
	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		if(Ack.equals("1"))
		{
			noti.setVisibility(View.VISIBLE);
		}
		
				
	}


	@Override
	protected Void doInBackground(Void... params)
	{
	try 
	{
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		
			// picname is read when the background work runs, so it carries the name set by the tap
			// that started this task.
			HttpGet httpGet = new HttpGet(Util.API_PREFIX+"&action=quickpic"+"&sender_id="+FriendSectionHome.userid+"&receiver_id="+Util.id+"&picname="+picname);
			System.out.println(Util.API_PREFIX+"&action=deletefriend"+"&sender_id="+FriendSectionHome.userid+"&receiver_id="+Util.id+"&picname="+picname);
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) 
			{
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) 
				{
					builder.append(line);
				}
				Log.v("Getter", "Your data: " + builder.toString());
			} 
			else 
			{
				Log.e("Getter", "Failed to download file");
			}
		
		// Like AddFriends, this writes the activity's status field.
		status=builder.toString();
		System.out.println(status);
		JSONObject jobj=new JSONObject(status);
		// When parsing fails Ack stays empty, so the notice stays hidden.
		Ack=jobj.getString("Ack");
	} catch (Exception e) 
	{
		e.printStackTrace();
	}
	return null;
	}
}
/**
 * Posts a report against Util.id behind a progress dialog the user cannot cancel; status holds the
 * raw body first and then the parsed Ack.
 */
public class PostREport extends AsyncTask<Void, Void, Void>
{
	// This task's own reply: empty when the request failed.
	String status="";


	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		// A new dialog for each run, kept in the activity field so onPostExecute can dismiss it.
		pd = new ProgressDialog(Othersusers_profile.this);
		pd.setMessage(getString(R.string.Progress_Dialog_txt));
		pd.setCancelable(false);
		pd.show();
	}
	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		// doInBackground catches every exception, so this step always runs and the dialog never
		// stays open.
		pd.dismiss();
		// Any result but "1" or none shows the last toast.
		if(status.equals("1"))
		{
			Toast.makeText(Othersusers_profile.this, "Report Posted Successfuly", Toast.LENGTH_LONG).show();
		}
		else if(status.equals(""))
		{
			Toast.makeText(Othersusers_profile.this, "Could not post the report, please try again", Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(Othersusers_profile.this, "Already repored", Toast.LENGTH_LONG).show();
		}
		
		
		
	}


	@Override
	protected Void doInBackground(Void... params)
	{
	try 
	{
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		
			// Sends Util.id as spot_id, the session user as user_id, and a fixed type of "2".
			HttpGet httpGet = new HttpGet(Util.API_PREFIX+"&action=dislikeSpot"+"&spot_id="+Util.id+"&user_id="+FriendSectionHome.userid+"&type="+"2");
			System.out.println(Util.API_PREFIX+"&action=addspotComments"+"&spot_id="+"1"+"&user="+FriendSectionHome.userid);
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) 
			{
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) 
				{
					builder.append(line);
				}
				Log.v("Getter", "Your data: " + builder.toString());
			} 
			else 
			{
				Log.e("Getter", "Failed to download file");
			}
		
		// On a non-200 reply this is "" and the retry toast shows; a non-empty body that fails to
		// parse or has no Ack stays here and reaches the last toast branch.
		status=builder.toString();
		System.out.println(status);
		JSONObject jobj=new JSONObject(status);
		status=jobj.getString("Ack");
	} catch (Exception e) 
	{
		e.printStackTrace();
	}
	return null;
	}
}
}
