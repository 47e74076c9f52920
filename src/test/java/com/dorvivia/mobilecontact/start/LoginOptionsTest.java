/*
 * Covers the login screen options against the fake server: saved id, auto login from the intro,
 * the forced-update dialog, the find-id and find-password pages, and log out. setUp presets the
 * test key and the certificate and terms flags, so the intro and login screens start without those
 * steps. login fills a fresh LoginActivity with the s1001 id, the portal id type and the chosen
 * boxes, then presses the login button, and follow takes the screen it opened. student looks up an
 * account in the server's data so a test can change its password between starts.
 */
package com.dorvivia.mobilecontact.start;

import static com.dorvivia.mobilecontact.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvivia.mobilecontact.Harness;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.IntroActivity;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.activity.member.LoginActivity;
import com.dorvivia.mobilecontact.activity.member.LoginFindActivity;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.constants.UrlConstants;
import com.google.gson.JsonObject;
import com.library.utils.PreferUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login options: saved id, auto login, forced update, the find pages and log out (J2, J3, J6). */
@RunWith(RobolectricTestRunner.class)
public class LoginOptionsTest
{
	private Context mContext;

	@Before
	public void setUp() throws Exception
	{
		Harness.server().reset();
		mContext = RuntimeEnvironment.getApplication();
		// These preferences are set before any launch, so every LoginActivity and IntroActivity in
		// this class sees them.
		PreferUtil.setPreferences(mContext, "test", "01010001001");
		PreferUtil.setPreferencesBoolean(mContext, "certificatedFlag", true);
		PreferUtil.setPreferencesBoolean(mContext, "showTermsFlag", true);
	}

	/** Fills the login form of a fresh LoginActivity with the options ticked, and logs in. */
	private Activity login(String password, boolean saveId, boolean autoLogin)
	{
		Activity login = launch(LoginActivity.class);
		((EditText) login.findViewById(R.id.idEditText)).setText("s1001");
		((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
		((RadioGroup) login.findViewById(R.id.idTypeRadioGroup)).check(R.id.idTypePortalRadioButton);
		((CheckBox) login.findViewById(R.id.idSaveCheckBox)).setChecked(saveId);
		((CheckBox) login.findViewById(R.id.autoLoginCheckBox)).setChecked(autoLogin);
		// Nothing is sent until the button click; the caller passes the returned activity to
		// follow to reach the screen the login opened.
		click(login.findViewById(R.id.loginButton));
		return login;
	}

	@Test
	public void savedIdIsFilledInNextTime()
	{
		// Logging in with save id ticked and auto login off must reach MainActivity.
		assertTrue(follow(login("pw1001", true, false)) instanceof MainActivity);
		Activity again = launch(LoginActivity.class);
		assertEquals("s1001", ((EditText) again.findViewById(R.id.idEditText)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.idSaveCheckBox)).isChecked());
		assertEquals(R.id.idTypePortalRadioButton, ((RadioGroup) again.findViewById(R.id.idTypeRadioGroup)).getCheckedRadioButtonId());
		// A saved id without auto login fills the form but starts no screen by itself.
		assertNull(nextStarted());

		// unticking the box forgets the id
		((CheckBox) again.findViewById(R.id.idSaveCheckBox)).setChecked(false);
		// Unticking alone clears the saved id, with no new login in between, so a fresh login
		// screen shows an empty id.
		assertEquals("", ((EditText) launch(LoginActivity.class).findViewById(R.id.idEditText)).getText().toString());
	}

	@Test
	public void autoLoginLogsInFromIntroByItself()
	{
		assertTrue(follow(login("pw1001", false, true)) instanceof MainActivity);
		// certNo and the request count are read before the new start; auto login must then send
		// requests and get a different certNo, so it really signs in again rather than reusing the
		// stored one.
		String certNo = PreferUtil.getPreferences(mContext, "certNo");
		long served = server().getRequestCount();

		Activity screen = follow(launch(IntroActivity.class));
		assertTrue(screen instanceof MainActivity);
		assertTrue(server().getRequestCount() > served);
		assertNotEquals(certNo, PreferUtil.getPreferences(mContext, "certNo"));
	}

	@Test
	public void refusedAutoLoginStaysOnLoginAndStopsAutoLogin()
	{
		assertTrue(follow(login("pw1001", false, true)) instanceof MainActivity);
		// the password was changed on the portal since
		student("s1001").getAsJsonObject("login").addProperty("passwd", "changed");

		// The password was changed on the server, so the intro's auto login is refused: the app
		// stays on login with a toast and clears autoLoginFlag and the stored userPassword, so the
		// next start does not retry.
		Activity screen = follow(launch(IntroActivity.class));
		assertTrue(screen instanceof LoginActivity);
		assertFalse(screen.isFinishing());
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertFalse(PreferUtil.getPreferencesBoolean(mContext, "autoLoginFlag"));
		assertEquals("", PreferUtil.getPreferences(mContext, "userPassword"));
	}

	private JsonObject student(String userId)
	{
		// Finds the student whose login.userid equals userId and returns it for the caller to
		// edit; an unknown id fails the test with AssertionError.
		for (com.google.gson.JsonElement e : server().getData().getAsJsonArray("students"))
			if (e.getAsJsonObject().getAsJsonObject("login").get("userid").getAsString().equals(userId))
				return e.getAsJsonObject();
		throw new AssertionError(userId);
	}

	@Test
	public void outdatedAppIsOfferedTheUpdateOrGoesOn()
	{
		// minversion 9.9 makes the login treat this app as outdated and show the update dialog.
		server().getData().getAsJsonObject("config").addProperty("minversion", "9.9");

		Activity login = login("pw1001", false, false);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(mContext.getString(R.string.button_update), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The update button opens the market page for the app package and finishes login.
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent market = nextStarted();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.dorvivia.mobilecontact", market.getDataString());
		assertTrue(login.isFinishing());

		login = login("pw1001", false, false);
		// The negative button of a second outdated login lets the login go on to MainActivity.
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(follow(login) instanceof MainActivity);
	}

	@Test
	public void findPagesLoadFromTheServer()
	{
		// userId s1002 is preset, so the find-password page gets it as the userid parameter, while
		// find-id only gets lang.
		PreferUtil.setPreferences(mContext, "userId", "s1002");
		Activity login = launch(LoginActivity.class);

		click(login.findViewById(R.id.findIdButton));
		// Both find pages are started from the same login activity, so follow(login) is called
		// after each click.
		Activity find = follow(login);
		assertTrue(find instanceof LoginFindActivity);
		assertEquals(mContext.getString(R.string.title_find_id), ((TextView) find.findViewById(R.id.titleTextView)).getText().toString());
		assertEquals(UrlConstants.HEADER + "find-id?lang=" + Common.getLocale(mContext), shadowOf((WebView) find.findViewById(R.id.findWebView)).getLastLoadedUrl());

		click(login.findViewById(R.id.findPasswordButton));
		find = follow(login);
		assertEquals(mContext.getString(R.string.title_find_password), ((TextView) find.findViewById(R.id.titleTextView)).getText().toString());
		assertEquals(UrlConstants.HEADER + "find-pw?lang=" + Common.getLocale(mContext) + "&userid=s1002", shadowOf((WebView) find.findViewById(R.id.findWebView)).getLastLoadedUrl());
	}

	@Test
	public void logoutReturnsToAnEmptyLoginThatDoesNotLogInAlone()
	{
		Activity main = follow(login("pw1001", true, true));
		assertTrue(main instanceof MainActivity);
		// Log out clears autoLoginFlag and saveIdFlag, so the login it returns to shows an empty
		// id and does not log in or finish by itself.
		click(main.findViewById(R.id.menuLogout));
		assertTrue(main.isFinishing());
		assertFalse(PreferUtil.getPreferencesBoolean(mContext, "autoLoginFlag"));
		assertFalse(PreferUtil.getPreferencesBoolean(mContext, "saveIdFlag"));
		Activity login = follow(main);
		assertTrue(login instanceof LoginActivity);
		assertEquals("", ((EditText) login.findViewById(R.id.idEditText)).getText().toString());
		assertFalse(login.isFinishing());
	}
}
