/*
 * Shows one tutorial image per pager page. newInstance stores a page number as a string argument,
 * and onCreateView parses it to pick one of four drawables for the inflated image view. A separate
 * content string is restored from the saved state in onCreate and written back in
 * onSaveInstanceState.
 */
package com.ralnovio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnovio.R;

public final class IntroPagerFragment extends Fragment {

	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

	/**
	 * Use this to create the fragment, because onCreateView reads the argument set here; content
	 * must be a decimal page number such as "3".
	 */
	public static IntroPagerFragment newInstance(String content) {

		IntroPagerFragment f = new IntroPagerFragment();

		Bundle bdl = new Bundle(1);
		bdl.putString(EXTRA_MESSAGE, content);
		f.setArguments(bdl);

		return f;
	}

	private static final String KEY_CONTENT = "TestFragment:Content";

	private String mContent = "???";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String message = getArguments().getString(EXTRA_MESSAGE);

		View v = inflater.inflate(R.layout.fragment_vacent_spot, container,
				false);
		ImageView ivInstruction = (ImageView) v.findViewById(R.id.ivInstruction);
		
		// Integer.parseInt throws NumberFormatException for a non-numeric message. For example,
		// "2" selects tutorial2, while values outside 1 to 4 leave the image view as the layout
		// defines it.
		switch (Integer.parseInt(message)) {
		case 1:
			ivInstruction.setImageResource(R.drawable.tutorial1);
			break;
		case 2:
			ivInstruction.setImageResource(R.drawable.tutorial2);
			break;
		case 3:
			ivInstruction.setImageResource(R.drawable.tutorial3);
			break;
		case 4:
			ivInstruction.setImageResource(R.drawable.tutorial4);
			break;
		default:
			break;
		}
		
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}
}
