/*
 * Tests switching between online and offline: by the settings radios, when login finds no network,
 * and when the network comes back while offline. Going offline needs the PIN lock; the guide popup
 * must be confirmed, and then a restart dialog finishes main. The restarted intro asks for the PIN
 * and reaches an offline main that shows the stored course list without any server request and
 * starts AliveCheckService. Returning online always asks first and restarts through IntroActivity.
 * The network is taken down through the shadow ConnectivityManager, and the service is driven
 * directly with Robolectric.buildService.
 */
package com.dorvivia.mobilecontact.start;

import static com.dorvivia.mobilecontact.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvivia.mobilecontact.Harness;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.IntroActivity;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.activity.member.LoginActivity;
import com.dorvivia.mobilecontact.activity.password.PasswordActivity;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.fragment.courselist.CourseListFragment;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.dorvivia.mobilecontact.popup.PopupOfflineGuideText;
import com.dorvivia.mobilecontact.service.AliveCheckService;
import com.library.utils.PreferUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Switching offline and back online, by hand, for want of a network, and when it returns (J37). */
@RunWith(RobolectricTestRunner.class)
public class OfflineModeTest
{
	private Context mContext;

	@Before
	public void setUp() throws Exception
	{
		Harness.server().reset();
		mContext = RuntimeEnvironment.getApplication();
	}

	private void lockWithPin()
	{
		// Turns the lock on with PIN 1234; the off radio refuses without it.
		PreferUtil.setPreferencesBoolean(mContext, "passwordMode", true);
		PreferUtil.setPreferences(mContext, "offlinePassword", "1234");
	}

	private static void pin(Activity screen, String digits)
	{
		int[] ids = { R.id.number0, R.id.number1, R.id.number2, R.id.number3, R.id.number4,
				R.id.number5, R.id.number6, R.id.number7, R.id.number8, R.id.number9 };
		for (char c : digits.toCharArray())
			click(visible(screen, ids[c - '0']));
	}

	private static void openSettings(MainActivity main)
	{
		main.setFragment(MainActivity.FRAGMENT_TYPE_APP_USE_SETTING);
		settle();
	}

	private static AlertDialog popup()
	{
		// The latest dialog cast to AlertDialog, which throws ClassCastException if the newest
		// dialog is of another kind, so call it only right after such a dialog appears.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String message(Dialog dialog)
	{
		// Reads the tv_msg text of a dialog, which is where these tests find the restart and
		// online prompts.
		return ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString();
	}

	/** The texts of the course list that home shows (the last one added). */
	private static List<String> home(MainActivity main)
	{
		// findFragmentByTag returns the last fragment added under that tag; a missing fragment or
		// view makes this throw NullPointerException.
		return texts(main.getSupportFragmentManager().findFragmentByTag(CourseListFragment.class.getName()).getView());
	}

	private static boolean offRadio(Activity main)
	{
		return ((RadioButton) visible(main, R.id.offRadio)).isChecked();
	}

	@Test
	public void offlineNeedsTheLock()
	{
		// Without a PIN the off radio only shows msg_must_set_password, stays unchecked and opens
		// no offline guide.
		MainActivity main = (MainActivity) signIn("s1001", "pw1001", true, "01010001001");
		openSettings(main);
		click(visible(main, R.id.offRadio));
		assertEquals(mContext.getString(R.string.msg_must_set_password), ShadowToast.getTextOfLatestToast());
		assertFalse(offRadio(main));
		assertFalse(PreferUtil.getPreferencesBoolean(mContext, "offlineMode"));
		assertFalse(ShadowDialog.getLatestDialog() instanceof PopupOfflineGuideText);
	}

	@Test
	public void offlineRestartsBehindThePinAndShowsTheStoredDirectory()
	{
		lockWithPin();
		MainActivity main = (MainActivity) signIn("s1001", "pw1001", true, "01010001001");
		// The course list texts are captured while online, so the offline start can be compared
		// with them.
		List<String> home = home(main);
		openSettings(main);

		// the guide can be declined
		click(visible(main, R.id.offRadio));
		// The guide's cancel button leaves offlineMode false and the off radio unchecked.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton));
		assertFalse(PreferUtil.getPreferencesBoolean(mContext, "offlineMode"));
		assertFalse(offRadio(main));

		click(visible(main, R.id.offRadio));
		assertTrue(ShadowDialog.getLatestDialog() instanceof PopupOfflineGuideText);
		// Confirming the guide sets offlineMode and shows the restart message, and its positive
		// button finishes main.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton));
		assertTrue(PreferUtil.getPreferencesBoolean(mContext, "offlineMode"));
		assertEquals(mContext.getString(R.string.msg_restart_offline), message(popup()));
		click(popup().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(main.isFinishing());

		// Requests are counted from here, because the offline start must reach the server zero
		// times.
		long served = server().getRequestCount();
		// The intent main started is launched as the new intro, which asks for the PIN with from
		// set to intro.
		Activity intro = launch(nextStarted());
		assertTrue(intro instanceof IntroActivity);
		Intent asked = nextStarted();
		assertEquals("intro", asked.getStringExtra("from"));
		pin(launch(asked), "1234");
		shadowOf(intro).receiveResult(asked, Activity.RESULT_OK, null);
		Activity offline = follow(intro);
		assertTrue(offline instanceof MainActivity);
		// Offline main shows the same course list from storage, sends no request and starts
		// AliveCheckService.
		assertEquals(home, home((MainActivity) offline));
		assertEquals(served, server().getRequestCount());
		assertEquals(AliveCheckService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aSyncReplyMissingItsListsKeepsTheStoredDirectory() throws Exception
	{
		MainActivity main = (MainActivity) signIn("s1001", "pw1001", true, "01010001001");
		assertEquals(3, SnappyDbMgr.getFacultyData(mContext).size());
		// A sync reply whose data holds only an empty classes list must not wipe the three stored
		// faculty entries.
		main.onReceived(true, TR_ID.SYNC_INIT_DATA, new JSONObject("{\"result\":\"0\",\"data\":{\"classes\":[]}}"));
		settle();
		assertEquals(3, SnappyDbMgr.getFacultyData(mContext).size());
	}

	@Test
	public void onlineRadioAsksThenRestartsOnline()
	{
		lockWithPin();
		MainActivity main = (MainActivity) signIn("s1001", "pw1001", true, "01010001001");
		PreferUtil.setPreferencesBoolean(mContext, "offlineMode", true);
		openSettings(main);
		assertTrue(offRadio(main));

		// The online radio asks with msg_restart; the negative button keeps the off radio checked
		// and offlineMode on.
		click(visible(main, R.id.onRadio));
		assertEquals(mContext.getString(R.string.msg_restart), message(popup()));
		click(popup().getButton(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(offRadio(main));
		assertTrue(PreferUtil.getPreferencesBoolean(mContext, "offlineMode"));

		click(visible(main, R.id.onRadio));
		// The positive button clears offlineMode, finishes main and restarts through
		// IntroActivity.
		click(popup().getButton(DialogInterface.BUTTON_POSITIVE));
		assertFalse(PreferUtil.getPreferencesBoolean(mContext, "offlineMode"));
		assertTrue(main.isFinishing());
		assertEquals(IntroActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void noNetworkLeadsToThePinAndOfflineMain()
	{
		lockWithPin();
		PreferUtil.setPreferences(mContext, "test", "01010001001");
		PreferUtil.setPreferencesBoolean(mContext, "certificatedFlag", true);
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected Wi-Fi network stands as the active network, so the login button finds no
		// connection.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		long served = server().getRequestCount();

		Activity login = launch(LoginActivity.class);
		((EditText) login.findViewById(R.id.idEditText)).setText("s1001");
		((EditText) login.findViewById(R.id.passwordEditText)).setText("pw1001");
		click(login.findViewById(R.id.loginButton));
		// The positive button of the no-network popup ends the login and opens the PIN screen with
		// from set to auto.
		click(popup().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(login.isFinishing());

		Intent asked = nextStarted();
		assertEquals(PasswordActivity.class.getName(), asked.getComponent().getClassName());
		assertEquals("auto", asked.getStringExtra("from"));
		Activity password = launch(asked);
		// The PIN screen shows its own popup first, which is confirmed before the keys are
		// pressed.
		assertTrue(popup().isShowing());
		click(popup().getButton(DialogInterface.BUTTON_POSITIVE));
		pin(password, "1234");
		// The correct PIN turns offlineMode on and starts MainActivity, still with no server
		// request.
		assertTrue(PreferUtil.getPreferencesBoolean(mContext, "offlineMode"));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(served, server().getRequestCount());
	}

	@Test
	public void serviceStartedAgainWhileOfflineKeepsWaiting()
	{
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the network down, the service is created, started twice with ids 1 and 2, then
		// destroyed; the test passes only if none of these steps throws.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		// a second offline main screen starts the service again while the network is still down
		Robolectric.buildService(AliveCheckService.class).create().startCommand(0, 1).startCommand(0, 2).destroy();
	}

	@Test
	public void returningNetworkOffersToGoOnline()
	{
		assertTrue(signIn("s1001", "pw1001", true, "01010001001") instanceof MainActivity);
		PreferUtil.setPreferencesBoolean(mContext, "offlineMode", true);
		Activity offline = launch(MainActivity.class);
		// before holds the dialog shown before the service starts, so waitUntil waits for a newer
		// dialog rather than matching the old one.
		Dialog before = ShadowDialog.getLatestDialog();

		// the service started by the offline main screen notices the network
		Robolectric.buildService(AliveCheckService.class).create().startCommand(0, 1);
		waitUntil(() -> ShadowDialog.getLatestDialog() != before);
		// The prompt is compared as a literal string, not read from the resources.
		assertEquals("온라인으로 전환하시겠습니까?", message(popup()));
		// Declining keeps offlineMode on and the offline main open.
		click(popup().getButton(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(PreferUtil.getPreferencesBoolean(mContext, "offlineMode"));
		assertFalse(offline.isFinishing());

		// Broadcasting the SNU.AliveCheckService action to the offline main brings the prompt
		// back; settle runs before its positive button is pressed.
		offline.sendBroadcast(new Intent("SNU.AliveCheckService"));
		settle();
		click(popup().getButton(DialogInterface.BUTTON_POSITIVE));
		// Accepting clears offlineMode, finishes the offline main and restarts through
		// IntroActivity.
		assertFalse(PreferUtil.getPreferencesBoolean(mContext, "offlineMode"));
		assertTrue(offline.isFinishing());
		assertEquals(IntroActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
