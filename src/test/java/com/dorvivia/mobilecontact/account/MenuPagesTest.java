/*
 * Checks the web pages that main-screen menu items open for student s1001, plus the push switches,
 * the help popup and offline behaviour. setUp resets the server and signs in again before each
 * test. menu clicks an item in MenuFragment and finds the opened screen by its class-name tag.
 * loaded reads the URL a WebView was last asked to load from its Robolectric shadow, and fetch
 * downloads that URL from the server directly so the page content can be checked.
 */
package com.dorvivia.mobilecontact.account;

import static com.dorvivia.mobilecontact.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.dorvivia.mobilecontact.Harness;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.fragment.MenuFragment;
import com.dorvivia.mobilecontact.fragment.help.HelpFragment;
import com.dorvivia.mobilecontact.fragment.notice.NoticeFragment;
import com.dorvivia.mobilecontact.fragment.push.PushFragment;
import com.dorvivia.mobilecontact.fragment.setting.MyInfoSettingFragment;
import com.dorvivia.mobilecontact.fragment.terms.TermsFragment;
import com.dorvivia.mobilecontact.popup.PopupHelp;
import com.library.utils.PreferUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The menu's web pages: notices (J31), push inbox and switches (J32), terms (J38), help (J39). */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest
{
	private Context mContext;
	private MainActivity mMain;

	@Before
	public void setUp() throws Exception
	{
		Harness.server().reset();
		mContext = RuntimeEnvironment.getApplication();
		// The phone number given here is also part of the key expected in the page URLs.
		mMain = (MainActivity) signIn("s1001", "pw1001", true, "01010001001");
	}

	@Test
	public void noticesShowTheUsersCourseNotices() throws IOException
	{
		Uri url = Uri.parse(loaded(menu(R.id.menuNotice, NoticeFragment.class), R.id.webView));
		// Compares the URL without its query to the server base plus "notice". The parameters are
		// checked one by one below, so their order does not matter.
		assertEquals(server().getBaseUrl() + "notice", url.buildUpon().clearQuery().build().toString());
		assertEquals("s1001", url.getQueryParameter("userid"));
		assertEquals(Common.getLocale(mContext), url.getQueryParameter("lang"));
		// The key is Common.getHash of the user ID followed by the phone number that signIn
		// stored.
		assertEquals(Common.getHash("s1001" + "01010001001"), url.getQueryParameter("key"));
		String page = fetch(url.toString());
		assertTrue(page, page.contains("CBA opening gathering") && page.contains("System maintenance"));
		// Two notices must appear and a third must not, so the page has to filter notices for this
		// user.
		assertFalse(page, page.contains("EMBA workshop"));
	}

	@Test
	public void pushInboxShowsTheUsersMessages() throws IOException
	{
		Uri url = Uri.parse(loaded(menu(R.id.menuPush, PushFragment.class), R.id.webView));
		assertEquals(server().getBaseUrl() + "pushmessage", url.buildUpon().clearQuery().build().toString());
		assertEquals(Common.getHash("s1001" + "01010001001"), url.getQueryParameter("key"));
		assertTrue(fetch(url.toString()).contains("Check your Financial Management attendance."));
	}

	@Test
	public void pushSwitchesAreStoredAndShownAgain()
	{
		Fragment settings = menu(R.id.menuMySettings, MyInfoSettingFragment.class);
		// Two clicks, after which the stored switches are pushAlarm true, pushSound false and
		// pushVibrate true. The second vibrate click turns it back off.
		click(settings.getView().findViewById(R.id.notifyCheckBox));
		click(settings.getView().findViewById(R.id.vibrateCheckBox));
		assertTrue(PreferUtil.getPreferencesBoolean(mContext, "pushAlarm"));
		assertFalse(PreferUtil.getPreferencesBoolean(mContext, "pushSound"));
		assertTrue(PreferUtil.getPreferencesBoolean(mContext, "pushVibrate"));
		click(settings.getView().findViewById(R.id.vibrateCheckBox));
		assertFalse(PreferUtil.getPreferencesBoolean(mContext, "pushVibrate"));

		// Going back and reopening builds the settings screen again, so the ticks shown must come
		// from the stored preferences.
		mMain.onBackPressed();
		settle();
		settings = menu(R.id.menuMySettings, MyInfoSettingFragment.class);
		assertTrue(((CheckBox) settings.getView().findViewById(R.id.notifyCheckBox)).isChecked());
		assertFalse(((CheckBox) settings.getView().findViewById(R.id.vibrateCheckBox)).isChecked());
	}

	@Test
	public void termsShowTheServersThreePages() throws IOException
	{
		Fragment terms = menu(R.id.menuTerms, TermsFragment.class);
		// The two arrays are paired by index: each WebView must load the matching page name with a
		// lang parameter.
		int[] views = { R.id.termsWebView, R.id.privacyWebView, R.id.privacyOpenWebView };
		String[] pages = { "terms-of-use", "privacy-policy", "privacy-open" };
		for (int i = 0; i < views.length; i++)
		{
			String url = loaded(terms, views[i]);
			assertTrue(url, url.startsWith(server().getBaseUrl() + pages[i] + "?lang="));
			// Each page must contain the English title kept in the server's pages data.
			String title = server().getData().getAsJsonObject("pages").getAsJsonObject(pages[i]).get("title_en").getAsString();
			assertTrue(fetch(url).contains(title));
		}
	}

	@Test
	public void helpShowsTheUserGuide() throws IOException
	{
		String url = loaded(menu(R.id.menuHelp, HelpFragment.class), R.id.webView);
		assertTrue(url, url.startsWith(server().getBaseUrl() + "user-guide?lang="));
		String title = server().getData().getAsJsonObject("pages").getAsJsonObject("user-guide").get("title_en").getAsString();
		assertTrue(fetch(url).contains(title));
	}

	@Test
	public void helpPopupStopsOnceDontShowAgainIsTicked()
	{
		// Opening the first staff card shows the help popup when it has not been turned off.
		openStaffCard();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help instanceof PopupHelp && help.isShowing());
		click(help.findViewById(R.id.closeButton));
		// Closing without ticking leaves helpPopup false, so the popup shows again next time.
		assertFalse(PreferUtil.getPreferencesBoolean(mContext, "helpPopup"));

		mMain.onBackPressed();
		settle();
		openStaffCard();
		help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		((CheckBox) help.findViewById(R.id.againCheckBox)).setChecked(true);
		click(help.findViewById(R.id.closeButton));
		assertTrue(PreferUtil.getPreferencesBoolean(mContext, "helpPopup"));

		mMain.onBackPressed();
		settle();
		openStaffCard();
		// Counts every PopupHelp shown during the test: two means the third staff card opened
		// none.
		assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PopupHelp).count());
	}

	@Test
	public void offlineTheWebPagesStayClosed()
	{
		// With offlineMode set, each of the four clicks must leave its screen unopened. Only the
		// latest toast is checked.
		PreferUtil.setPreferencesBoolean(mContext, "offlineMode", true);
		for (int id : new int[] { R.id.menuNotice, R.id.menuPush, R.id.menuTerms, R.id.menuHelp })
			click(menuFragment().getView().findViewById(id));
		assertEquals(mContext.getString(R.string.error_offline), ShadowToast.getTextOfLatestToast());
		for (Class<?> type : new Class<?>[] { NoticeFragment.class, PushFragment.class, TermsFragment.class, HelpFragment.class })
			assertNull(mMain.getSupportFragmentManager().findFragmentByTag(type.getName()));
	}

	private void openStaffCard()
	{
		// Shows the staff detail for index 0 of the staff data stored on the device, with null as
		// the last argument.
		mMain.setStaffDetailListFragment(SnappyDbMgr.getStaffData(mContext), 0, null);
		settle();
	}

	private Fragment menuFragment()
	{
		return mMain.getSupportFragmentManager().findFragmentByTag(MenuFragment.class.getName());
	}

	private Fragment menu(int item, Class<? extends Fragment> screen)
	{
		click(menuFragment().getView().findViewById(item));
		Fragment shown = mMain.getSupportFragmentManager().findFragmentByTag(screen.getName());
		assertNotNull(shown);
		return shown;
	}

	private static String loaded(Fragment screen, int webView)
	{
		// The shadow only records the URL the WebView was asked to load. assertNotNull fails when
		// nothing was loaded.
		String url = shadowOf((WebView) screen.getView().findViewById(webView)).getLastLoadedUrl();
		assertNotNull(url);
		return url;
	}

	private static String fetch(String url) throws IOException
	{
		try (InputStream in = new URL(url).openStream())
		{
			// Reads the whole response and decodes it as UTF-8 so page texts can be searched.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
