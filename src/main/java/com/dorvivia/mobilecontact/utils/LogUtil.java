/*
 * Wraps android.util.Log behind one static Debug switch, so every method logs only while Debug is
 * true and does nothing otherwise. Methods without a tag use the default tag, the point variants
 * frame the text with hash marks, and the err variants log exception messages under the separate
 * error tag.
 */
package com.dorvivia.mobilecontact.utils;

import android.util.Log;

public class LogUtil {
	public static final String TAG = "Acme Log";
	public static final String ERROR_TAG = "Acme Exception LOG";
	
	/**
	 * Public and mutable; each call reads it afresh, so setting it to false silences all later
	 * logging at once.
	 */
	public static boolean Debug = true;
	
	public static void e(String tag, Object vText) {
		if(Debug) {
			// Concatenating with an empty string turns any object into text, so null logs as the
			// word null.
			Log.e(tag, ""+vText);
		}
	}
	
	public static void i(String tag, Object vText) {
		if(Debug) {
			Log.i(tag, ""+vText);
		}
	}
	
	public static void d(String tag, Object vText) {
		if(Debug) {
			Log.d(tag, ""+vText);
		}
	}
	
	public static void v(String tag, Object vText) {
		if(Debug) {
			Log.v(tag, ""+vText);
		}
	}
	
	public static void w(String tag, Object vText) {
		if(Debug) {
			Log.w(tag, ""+vText);
		}
	}
	
	public static void e(Object vText) {
		if(Debug) {
			Log.e(TAG, ""+vText);
		}
	}
	
	public static void i(Object vText) {
		if(Debug) {
			Log.i(TAG, ""+vText);
		}
	}
	
	public static void d(Object vText) {
		if(Debug) {
			Log.d(TAG, ""+vText);
		}
	}
	
	public static void v(Object vText) {
		if(Debug) {
			Log.v(TAG, ""+vText);
		}
	}
	
	public static void w(Object vText) {
		if(Debug) {
			Log.w(TAG, ""+vText);
		}
	}
	
	public static void point(Object vText) {
		if(Debug) {
			Log.e(TAG, "###### "+vText+" #####");
		}
	}

	public static void pointI(Object vText) {
		if(Debug) {
			Log.i(TAG, "###### "+vText+" #####");
		}
	}
	
	public static void pointD(Object vText) {
		if(Debug) {
			Log.d(TAG, "###### "+vText+" #####");
		}
	}
	
	public static void err(Exception e) {
		if(Debug) {
			Log.e(ERROR_TAG, ""+e.getMessage());
		}
	}
	
	public static void err(Exception e, String local) {
		if(Debug) {
			Log.e(ERROR_TAG, local);
			Log.e(ERROR_TAG, ""+e.getMessage());
		}
	}
}
