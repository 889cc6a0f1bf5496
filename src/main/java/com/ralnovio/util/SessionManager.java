package com.ralnovio.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
	private SharedPreferences preferences;

	public SessionManager(Context context) {
		// Every instance opens the same private "ralnovio" file and shares its values.
		preferences = context.getSharedPreferences("ralnovio", Context.MODE_PRIVATE);
	
	}

	public SharedPreferences getPreferences() 
	{
		return preferences;
	}


}
