/*
 * Reads and writes typed values in Android SharedPreferences files opened in private mode. Each
 * full method takes the file name in a parameter called PREF, which hides the class constant
 * inside that method. The short overloads at the end pass the constant, so they all use the "Pref"
 * file. Setters and removals save with commit, which writes before returning and reports whether
 * it succeeded. Getters return a fixed value when the context is null.
 */
package com.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferUtil {
	/**
	 * Default file name, used by the short overloads and by clearPreferences.
	 */
	public static final String PREF = "Pref";
	
	public static String getPreferences(Context mContext, String PREF,
		String name, String defaultValue) {
		// A null context gives "" here, not defaultValue.
		if (mContext == null)
			return "";
		
		SharedPreferences pref;
		// If opening the file throws, the stack trace is printed and "" is returned.
		try {
			pref = mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		
		if(pref == null)
			return "";
		
		// defaultValue comes back only when the key is absent from the file.
		return pref.getString(name, defaultValue);
	}

	public static boolean setPreferences(Context mContext, String PREF,
		String name, String value) {
		if (mContext == null)
			return false;
		
		SharedPreferences pref = mContext.getSharedPreferences(PREF,
			Context.MODE_PRIVATE);
		
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(name, value);
		// commit blocks until the value is stored and returns false when the write fails; callers
		// receive that result.
		return edit.commit();
	}

	public static boolean removePreferences(Context mContext, String PREF,
		String name) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF,
			Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.remove(name);
		return edit.commit();
	}

	/**
	 * Clears only the default file, not files opened under another name.
	 */
	public static boolean clearPreferences(Context mContext) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF,
			Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.clear();
		return edit.commit();
	}

	/**
	 * A missing key gives -1, but a null context gives 0.
	 */
	public static int getPreferencesInt(Context mContext, String PREF,
		String name) {
		if (mContext == null)
			return 0;
		
		SharedPreferences pref = mContext.getSharedPreferences(PREF,
			Context.MODE_PRIVATE);
		return pref.getInt(name, -1);
	}

	/**
	 * With a null context this returns 0, not defValue.
	 */
	public static int getPreferencesInt(Context mContext, String PREF,
		String name, int defValue) {
		if (mContext == null)
			return 0;
		
		SharedPreferences pref = mContext.getSharedPreferences(PREF,
			Context.MODE_PRIVATE);
		return pref.getInt(name, defValue);
	}

	public static boolean setPreferencesInt(Context mContext, String PREF,
		String name, int value) {
		if (mContext == null)
			return false;
		
		SharedPreferences pref = mContext.getSharedPreferences(PREF,
			Context.MODE_PRIVATE);
		
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(name, value);
		return edit.commit();
	}

	/**
	 * A missing key and a null context both give 0.0f, so the result can't tell them apart.
	 */
	public static float getPreferencesFloat(Context mContext, String PREF,
		String name) {
		if (mContext == null)
			return 0.0f;
		
		SharedPreferences pref = mContext.getSharedPreferences(PREF,
			Context.MODE_PRIVATE);
		return pref.getFloat(name, 0.0f);
	}

	public static boolean setPreferencesFloat(Context mContext, String PREF,
		String name, float value) {
		if (mContext == null)
			return false;
		
		SharedPreferences pref = mContext.getSharedPreferences(PREF,
			Context.MODE_PRIVATE);
		
		SharedPreferences.Editor edit = pref.edit();
		edit.putFloat(name, value);
		return edit.commit();
	}

	/**
	 * A missing key and a null context both give false.
	 */
	public static boolean getPreferencesBoolean(Context mContext,
		String PREF, String name) {
		if (mContext == null)
			return false;
		
		SharedPreferences pref = mContext.getSharedPreferences(PREF,
			Context.MODE_PRIVATE);
		return pref.getBoolean(name, false);
	}

	public static boolean setPreferencesBoolean(Context mContext,
		String PREF, String name, boolean value) {
		if (mContext == null)
			return false;
		
		SharedPreferences pref = mContext.getSharedPreferences(PREF,
			Context.MODE_PRIVATE);
		
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(name, value);
		return edit.commit();
	}

	public static boolean setPreferencesLong(Context mContext, String PREF,
		String name, long value) {
		if (mContext == null)
			return false;
		
		SharedPreferences pref = mContext.getSharedPreferences(PREF,
			Context.MODE_PRIVATE);
		
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong(name, value);
		return edit.commit();
	}
	
	/**
	 * The last parameter is the default for a missing key; a null context still gives 0.
	 */
	public static long getPreferencesLong(Context mContext, String PREF,
		String name, long value) {
		if (mContext == null)
			return 0;
		
		SharedPreferences pref = mContext.getSharedPreferences(PREF,
			Context.MODE_PRIVATE);
		return pref.getLong(name, value);
	}

	/**
	 * The variants with a lower-case "long" forward to the Long methods on the default file.
	 */
	public static boolean setPreferenceslong(Context mContext, String name,
		long value) {
		return setPreferencesLong(mContext, PREF, name, value);
	}
	
	public static long getPreferenceslong(Context mContext, String name,
		long value) {
		return getPreferencesLong(mContext, PREF, name, value);
	}
	
	public static boolean setPreferences(Context mContext, String name,
		String value) {
		return setPreferences(mContext, PREF, name, value);
	}

	/**
	 * Missing keys read as "".
	 */
	public static String getPreferences(Context mContext, String name) {
		return getPreferences(mContext, name, "");
	}

	public static String getPreferences(Context mContext, String name,
		String value) {
		return getPreferences(mContext, PREF, name, value);
	}

	public static boolean setPreferencesInt(Context mContext, String name,
		int value) {
		return setPreferencesInt(mContext, PREF, name, value);
	}

	/**
	 * Missing keys read as -1 through the three-argument form.
	 */
	public static int getPreferencesInt(Context mContext, String name) {
		return getPreferencesInt(mContext, PREF, name);
	}

	public static int getPreferencesInt(Context mContext, String name,
		int value) {
		return getPreferencesInt(mContext, PREF, name, value);
	}

	public static boolean setPreferencesFloat(Context mContext, String name,
		float value) {
		return setPreferencesFloat(mContext, PREF, name, value);
	}

	public static float getPreferencesFloat(Context mContext, String name) {
		return getPreferencesFloat(mContext, PREF, name);
	}

	public static boolean setPreferencesBoolean(Context mContext,
		String name, boolean value) {
		return setPreferencesBoolean(mContext, PREF, name, value);
	}

	public static boolean getPreferencesBoolean(Context mContext,
		String name) {
		return getPreferencesBoolean(mContext, PREF, name);
	}

	public static boolean removePreferences(Context mContext, String name) {
		return removePreferences(mContext, PREF, name);
	}

}
