package com.dorvivia.mobilecontact.browse;

import static com.dorvivia.mobilecontact.Harness.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.dorvivia.mobilecontact.Harness;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/** Shared steps (on a tall screen, so that whole lists show) of the directory browsing tests: sign in, find the screen on top, read and tap list rows. */
@Config(qualifiers = "w360dp-h1280dp")
abstract class BrowseTestBase
{
	protected Context mContext;
	protected MainActivity mMain;

	@Before
	public void setUp() throws Exception
	{
		Harness.server().reset();
		mContext = RuntimeEnvironment.getApplication();
	}

	/** Signs in a demo member ("f2001", "s1004" ...) and lets the first-run sync finish. */
	protected MainActivity signInAs(String userId)
	{
		String n = userId.substring(1);
		boolean portal = !(userId.startsWith("t") || userId.compareTo("s1006") >= 0 && userId.startsWith("s"));
		String phone = "010" + (userId.startsWith("s") ? "1" : userId.startsWith("f") ? "2" : "3") + "000" + n;
		mMain = (MainActivity) signIn(userId, "pw" + n, portal, phone);
		settle();
		return mMain;
	}

	/** The newest fragment of this type on the main screen. */
	protected <T extends Fragment> T top(Class<T> type)
	{
		Fragment fragment = mMain.getSupportFragmentManager().findFragmentByTag(type.getName());
		assertNotNull(type.getSimpleName() + " not shown", fragment);
		return type.cast(fragment);
	}

	protected static ListView list(Fragment fragment)
	{
		return fragment.getView().findViewById(R.id.listView);
	}

	/** Each shown row's texts joined by " / ". */
	protected static List<String> rows(ListView list)
	{
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			out.add(String.join(" / ", texts(list.getChildAt(i))));
		return out;
	}

	/** The first text of each shown row (the title or the name). */
	protected static List<String> titles(ListView list)
	{
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			out.add(texts(list.getChildAt(i)).get(0));
		return out;
	}

	/** Taps the shown row whose texts include this one. */
	protected static void tapRow(ListView list, String text)
	{
		for (int i = 0; i < list.getChildCount(); i++)
		{
			if (texts(list.getChildAt(i)).contains(text))
			{
				click(list.getChildAt(i));
				return;
			}
		}
		fail("no row " + text + " in " + rows(list));
	}

	protected void tap(int id)
	{
		click(mMain.findViewById(id));
	}

	protected static View find(Fragment fragment, int id)
	{
		return fragment.getView().findViewById(id);
	}

	/** The live list of the stand-in server's data ("students", "courses", "favorites" ...). */
	protected static JsonArray data(String key)
	{
		return server().getData().getAsJsonArray(key);
	}

	/** A copy of the first entry of a server list whose memberidx/course equals the value. */
	protected static JsonObject copyOf(String key, String field, String value)
	{
		for (int i = 0; i < data(key).size(); i++)
		{
			JsonObject o = data(key).get(i).getAsJsonObject();
			if (o.get(field).getAsString().equals(value))
				return o.deepCopy();
		}
		throw new AssertionError(value);
	}

	/** Where the app keeps a member's photo for offline use: files/SNU/<MD5 of the photo's address>. */
	protected File photoFile(String url) throws Exception
	{
		byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
		return new File(mContext.getFilesDir(), "SNU/" + String.format("%032x", new BigInteger(1, digest)));
	}
}
