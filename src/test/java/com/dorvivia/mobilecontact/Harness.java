package com.dorvivia.mobilecontact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvivia.mobilecontact.activity.member.LoginActivity;
import com.library.utils.PreferUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/**
 * Shared by the tests and the start: the stand-in school server, started once in this JVM with
 * the app pointed at it, and helpers that drive the app as a user and the device would.
 */
public final class Harness
{
	private static SchoolServer sServer;

	private Harness()
	{
	}

	/** Starts the server once (on a free port, or -Dport) and points UrlConstants.HEADER at it. */
	public static synchronized SchoolServer server()
	{
		if (sServer == null)
		{
			try
			{
				sServer = SchoolServer.start(Integer.getInteger("port", 0));
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
			System.setProperty("mobilecontact.server", "http://127.0.0.1:" + sServer.getPort() + "/fb3/");
		}
		return sServer;
	}

	/** Runs the main looper until the app and the server have been quiet for a while. */
	public static void settle()
	{
		long quietSince = System.currentTimeMillis();
		long deadline = quietSince + 20000;
		long served = sServer == null ? 0 : sServer.getRequestCount();
		while (System.currentTimeMillis() < deadline)
		{
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || backgroundWork();
			shadowOf(Looper.getMainLooper()).idle();
			long now = sServer == null ? 0 : sServer.getRequestCount();
			if (busy || now != served)
			{
				served = now;
				quietSince = System.currentTimeMillis();
			}
			else if (System.currentTimeMillis() - quietSince > 400)
			{
				return;
			}
			sleep(20);
		}
	}

	/** True while an AsyncTask or an AQuery request runs on a worker thread (its answer is still to come). */
	private static boolean backgroundWork()
	{
		int active = ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount();
		try
		{
			java.lang.reflect.Field field = com.androidquery.callback.AbstractAjaxCallback.class.getDeclaredField("fetchExe");
			field.setAccessible(true);
			Object fetch = field.get(null);
			if (fetch instanceof java.util.concurrent.ThreadPoolExecutor)
				active += ((java.util.concurrent.ThreadPoolExecutor) fetch).getActiveCount();
		}
		catch (ReflectiveOperationException e)
		{
			// an AQuery without that pool: only the looper and the server count
		}
		return active > 0;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitUntil(BooleanSupplier condition)
	{
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/** The next activity that the app started, or null. */
	public static Intent nextStarted()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Creates, starts and shows the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent)
	{
		try
		{
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			settle();
			return activity;
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static Activity launch(Class<? extends Activity> type)
	{
		return launch(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Follows each activity of this app that was started, until none is; returns the last one. */
	public static Activity follow(Activity current)
	{
		Intent next;
		while ((next = nextStarted()) != null)
		{
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(current.getPackageName()))
				current = launch(next);
		}
		return current;
	}

	/**
	 * A returning user on a certified phone (terms already accepted) logs in on the login screen
	 * and reaches the main screen, which then loads the directory from the server.
	 */
	public static Activity signIn(String userId, String password, boolean portal, String phone)
	{
		server();
		Context context = RuntimeEnvironment.getApplication();
		PreferUtil.setPreferences(context, "test", phone);
		PreferUtil.setPreferencesBoolean(context, "certificatedFlag", true);
		PreferUtil.setPreferencesBoolean(context, "showTermsFlag", true);
		Activity login = launch(LoginActivity.class);
		((EditText) login.findViewById(R.id.idEditText)).setText(userId);
		((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
		((RadioGroup) login.findViewById(R.id.idTypeRadioGroup)).check(portal ? R.id.idTypePortalRadioButton : R.id.idTypeBusinessRadioButton);
		click(login.findViewById(R.id.loginButton));
		return follow(login);
	}

	/** Clicks a view and lets the app and the server answer. */
	public static void click(View view)
	{
		view.performClick();
		settle();
	}

	/** The shown view with this id (layouts that repeat an id show one copy at a time). */
	public static View visible(Activity activity, int id)
	{
		View found = shown(activity.getWindow().getDecorView(), id);
		if (found == null)
			throw new AssertionError("no visible view " + activity.getResources().getResourceEntryName(id));
		return found;
	}

	private static View shown(View view, int id)
	{
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view.getId() == id)
			return view;
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				View found = shown(group.getChildAt(i), id);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The texts of the visible text views under a view, in order. */
	public static List<String> texts(View view)
	{
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), out);
		}
	}
}
