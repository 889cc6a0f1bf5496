package com.ralnovio.asynctaskhandler;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralnovio.widgets.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * GETs the URL given to execute and hands the body to onPostExecute, which callers override.
 * Built with a context alone it shows pdspinnerGeneral while running, and the caller dismisses it.
 * Built with 0 as the second argument it shows none, for callers that show their own dialog.
 */
public class GeneralAsynctask extends AsyncTask<String, Void, String> {
	protected Context context;
	protected ProgressDialog pdspinnerGeneral;
	private int showSpinner;

	public GeneralAsynctask(Context context) {
		this(context, 1);
	}

	public GeneralAsynctask(Context context, int showSpinner) {
		this.context = context;
		this.showSpinner = showSpinner;
		pdspinnerGeneral = new CustomProgressDialog(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (showSpinner != 0) {
			pdspinnerGeneral.show();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		StringBuilder builder = new StringBuilder();
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(params[0]);
			HttpResponse response = client.execute(httpGet);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			reader.close();
			Log.v("GeneralAsynctask", "Response: " + builder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return builder.toString();
	}
}
