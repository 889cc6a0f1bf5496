package com.ralnovio.webservices;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * A Volley string request; the screens override getParams() for the form body of a POST.
 */
public class VolleyStringRequest extends StringRequest {

	public VolleyStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}
}
