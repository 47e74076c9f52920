/*
 * Checks the image notice popup that MainActivity shows when the fake server's config carries an
 * image and a link. serverNotice adds those two entries before sign-in, and the count and latest
 * helpers scan every dialog Robolectric has recorded for PopupImageNotice instances. Confirm
 * closes the notice for now, cancel records today's date so the next main screen skips it, and
 * tapping the image opens the link in a view intent. Without the config entries no notice appears.
 */
package com.dorvivia.mobilecontact.start;

import static com.dorvivia.mobilecontact.Harness.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.dorvivia.mobilecontact.Harness;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.popup.PopupImageNotice;
import com.google.gson.JsonObject;
import com.library.utils.PreferUtil;
import com.library.utils.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The image notice that the server hands out at login and the main screen shows (J41). */
@RunWith(RobolectricTestRunner.class)
public class ImageNoticeTest
{
	/**
	 * The view intent opened by a tap on the image must carry exactly this string.
	 */
	private static final String LINK = "https://www.school.example/news";

	private Context mContext;

	@Before
	public void setUp() throws Exception
	{
		Harness.server().reset();
		mContext = RuntimeEnvironment.getApplication();
	}

	private void serverNotice()
	{
		// Adds popimage and poplink to the config the fake server returns, so the next sign-in
		// receives a notice; without this call there is none.
		JsonObject config = server().getData().getAsJsonObject("config");
		config.addProperty("popimage", "f2001.png");
		config.addProperty("poplink", LINK);
	}

	/** The image notices shown so far. */
	private static int notices()
	{
		// Counts every PopupImageNotice shown so far, dismissed ones included, so the count only
		// ever grows within a test.
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof PopupImageNotice)
				count++;
		return count;
	}

	private static Dialog latestNotice()
	{
		Dialog notice = null;
		// Keeps the last notice in show order; if none was shown, notice stays null and the
		// isShowing check throws NullPointerException.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof PopupImageNotice)
				notice = dialog;
		assertTrue(notice.isShowing());
		return notice;
	}

	@Test
	public void noticeComesBackUntilNotToday()
	{
		serverNotice();
		signIn("s1001", "pw1001", true, "01010001001");
		// The stored notice address ends in photo/ plus the file name the server gave.
		assertTrue(PreferUtil.getPreferences(mContext, "IMAGE_NOTICE").endsWith("photo/f2001.png"));
		assertEquals(1, notices());

		Dialog notice = latestNotice();
		// Confirm closes the notice without the not-today mark, so IMAGE_NOTICE_CHECK stays empty
		// and the next main screen shows it again.
		click(notice.findViewById(R.id.btnConfirm));
		assertFalse(notice.isShowing());
		assertEquals("", PreferUtil.getPreferences(mContext, "IMAGE_NOTICE_CHECK"));

		launch(MainActivity.class);
		assertEquals(2, notices());
		click(latestNotice().findViewById(R.id.btnCancel));
		// Cancel stores today's date as formatted by TimeUtils.getLogTime, and a later main screen
		// on the same day shows no notice, so the count stays at 2.
		assertEquals(TimeUtils.getLogTime(System.currentTimeMillis()), PreferUtil.getPreferences(mContext, "IMAGE_NOTICE_CHECK"));

		launch(MainActivity.class);
		assertEquals(2, notices());
	}

	@Test
	public void tappingTheImageOpensItsLink()
	{
		serverNotice();
		signIn("s1001", "pw1001", true, "01010001001");
		Dialog notice = latestNotice();
		// Tapping the image both opens the link and closes the notice.
		click(notice.findViewById(R.id.imageView));
		Intent opened = nextStarted();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(LINK, opened.getDataString());
		assertFalse(notice.isShowing());
	}

	@Test
	public void noNoticeWhenTheServerHasNone()
	{
		// The server config has no notice entries here, so sign-in shows no PopupImageNotice.
		assertTrue(signIn("s1001", "pw1001", true, "01010001001") instanceof MainActivity);
		assertEquals(0, notices());
	}
}
