/*
 * Builds a multipart/form-data POST for Volley from a map of text fields and a map of files, and
 * passes the server's reply as a string to the listener. The boundary fixed at construction
 * appears both in the Content-Type header and between the parts of the body, so both must come
 * from the same instance. Volley asks for the headers and body when it sends, then calls
 * parseNetworkResponse and deliverResponse in turn.
 */
package com.ralnovio.webservices;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * A multipart/form-data POST: each param as a text part, each file as a file part with its name
 * and content type. The answer is handed on as a string.
 */
public class MultipartRequest extends Request<String> {
	private static final String LINE_END = "\r\n";

	private final Response.Listener<String> mListener;
	private final Map<String, File> mFiles;
	private final Map<String, String> mParams;
	/**
	 * The millisecond time makes the separator differ from one request to the next.
	 */
	private final String boundary = "----RalnoVio" + System.currentTimeMillis();

	public MultipartRequest(String url, Response.ErrorListener errorListener,
			Response.Listener<String> listener, Map<String, File> files, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mFiles = files;
		mParams = params;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", getBodyContentType());
		return headers;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// Both maps must be non-null, and an empty one adds no parts. Text fields come first,
			// then files, then the closing boundary with its two trailing dashes.
			for (Map.Entry<String, String> entry : mParams.entrySet()) {
				write(bos, "--" + boundary + LINE_END);
				write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
				write(bos, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
				write(bos, entry.getValue() + LINE_END);
			}
			for (Map.Entry<String, File> entry : mFiles.entrySet()) {
				File file = entry.getValue();
				// The type is guessed from the file name's extension, so a name with no known
				// extension is sent as application/octet-stream.
				String contentType = URLConnection.guessContentTypeFromName(file.getName());
				if (contentType == null) {
					contentType = "application/octet-stream";
				}
				write(bos, "--" + boundary + LINE_END);
				write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
						+ file.getName() + "\"" + LINE_END);
				write(bos, "Content-Type: " + contentType + LINE_END + LINE_END);
				InputStream in = new FileInputStream(file);
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					bos.write(buffer, 0, read);
				}
				in.close();
				write(bos, LINE_END);
			}
			write(bos, "--" + boundary + "--" + LINE_END);
		} catch (IOException e) {
			// A read failure ends the body where it stopped, and those bytes are sent as they are,
			// without the closing boundary.
			e.printStackTrace();
		}
		return bos.toByteArray();
	}

	private void write(ByteArrayOutputStream bos, String text) throws IOException {
		bos.write(text.getBytes("UTF-8"));
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// The charset comes from the reply's Content-Type header; if Java does not know that
			// charset, the platform default decodes the bytes.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
