/*
 * Exercises the app-use settings screen after a real sign-in: the lock checkbox, the PIN change
 * row, the saved-id and auto-login boxes. Turning the lock on with no stored PIN goes through
 * PasswordActivity in setting mode, and its result is fed back to MainActivity with receiveResult
 * before the stored preferences and the box state are checked. Turning the lock off and on again
 * with a PIN already stored needs no PIN screen at all, and offline mode blocks the change. The
 * last test checks that the saved-id and auto-login choices decide where the next IntroActivity
 * launch ends up.
 */
package com.dorvivia.mobilecontact.start;

import static com.dorvivia.mobilecontact.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorvivia.mobilecontact.Harness;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.IntroActivity;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.activity.member.LoginActivity;
import com.dorvivia.mobilecontact.activity.password.PasswordActivity;
import com.library.utils.PreferUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app-use settings: the PIN lock, saved id and auto login (J35). */
@RunWith(RobolectricTestRunner.class)
public class AppUseSettingTest
{
	private Context mContext;

	/**
	 * Sets no preferences itself, so each test starts with the lock off and no stored PIN unless
	 * it sets them.
	 */
	@Before
	public void setUp() throws Exception
	{
		Harness.server().reset();
		mContext = RuntimeEnvironment.getApplication();
	}

	/** Logs in and opens the app-use settings. */
	private MainActivity settings()
	{
		MainActivity main = (MainActivity) signIn("s1001", "pw1001", true, "01010001001");
		// settle runs after the fragment switch and before any view is looked up on the returned
		// screen.
		main.setFragment(MainActivity.FRAGMENT_TYPE_APP_USE_SETTING);
		settle();
		return main;
	}

	private static void pin(Activity screen, String digits)
	{
		// The key table is rebuilt on every call; index i holds the id of digit i, so c - '0'
		// picks the key.
		int[] ids = { R.id.number0, R.id.number1, R.id.number2, R.id.number3, R.id.number4,
				R.id.number5, R.id.number6, R.id.number7, R.id.number8, R.id.number9 };
		for (char c : digits.toCharArray())
			click(visible(screen, ids[c - '0']));
	}

	@Test
	public void lockWithoutPinAsksToSetOne()
	{
		MainActivity main = settings();
		// With no PIN stored the box starts unchecked, and ticking it opens PasswordActivity in
		// setting mode instead of turning the lock on.
		CheckBox lock = (CheckBox) visible(main, R.id.passwordCheckBox);
		assertFalse(lock.isChecked());
		click(lock);

		Intent asked = nextStarted();
		assertEquals(PasswordActivity.class.getName(), asked.getComponent().getClassName());
		assertEquals(PasswordActivity.PASSWORD_SETTING, asked.getIntExtra("passwordType", -1));
		Activity password = launch(asked);
		// Setting mode takes the new PIN twice; both entries match, so the screen finishes with
		// RESULT_OK.
		pin(password, "2468");
		pin(password, "2468");
		assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
		shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);

		// After main receives RESULT_OK the PIN is stored, the lock is on, the box is ticked and
		// the change row is clickable.
		assertEquals("2468", PreferUtil.getPreferences(mContext, "offlinePassword"));
		assertTrue(PreferUtil.getPreferencesBoolean(mContext, "passwordMode"));
		assertTrue(lock.isChecked());
		assertTrue(visible(main, R.id.passwordChangeFrame).isClickable());
	}

	@Test
	public void leavingThePinSetupLeavesTheLockOff()
	{
		MainActivity main = settings();
		CheckBox lock = (CheckBox) visible(main, R.id.passwordCheckBox);
		click(lock);
		Intent asked = nextStarted();
		Activity password = launch(asked);
		// Back cancels the setup, and the PIN screen's own result code is forwarded, so main
		// reacts to whatever it really set: the lock stays off and the change row disabled.
		password.onBackPressed();
		shadowOf(main).receiveResult(asked, shadowOf(password).getResultCode(), null);

		assertFalse(lock.isChecked());
		assertFalse(PreferUtil.getPreferencesBoolean(mContext, "passwordMode"));
		assertFalse(visible(main, R.id.passwordChangeFrame).isClickable());
	}

	@Test
	public void lockTurnedOffKeepsThePinForLater()
	{
		// A stored PIN with the lock on makes the box start checked.
		PreferUtil.setPreferencesBoolean(mContext, "passwordMode", true);
		PreferUtil.setPreferences(mContext, "offlinePassword", "1234");
		MainActivity main = settings();
		CheckBox lock = (CheckBox) visible(main, R.id.passwordCheckBox);
		assertTrue(lock.isChecked());

		// Unticking turns the lock off at once, with no PIN screen, and disables the change row,
		// so a click on it starts nothing.
		click(lock);
		assertFalse(PreferUtil.getPreferencesBoolean(mContext, "passwordMode"));
		assertFalse(visible(main, R.id.passwordChangeFrame).isClickable());
		click(visible(main, R.id.passwordChangeFrame));
		assertNull(nextStarted());

		// Re-ticking while 1234 is still stored turns the lock back on directly, without asking
		// for a new PIN.
		click(lock);
		assertNull(nextStarted());
		assertTrue(PreferUtil.getPreferencesBoolean(mContext, "passwordMode"));
		assertTrue(visible(main, R.id.passwordChangeFrame).isClickable());
		assertEquals("1234", PreferUtil.getPreferences(mContext, "offlinePassword"));
	}

	@Test
	public void lockStaysOnWhileOffline()
	{
		PreferUtil.setPreferencesBoolean(mContext, "passwordMode", true);
		PreferUtil.setPreferences(mContext, "offlinePassword", "1234");
		MainActivity main = (MainActivity) signIn("s1001", "pw1001", true, "01010001001");
		// Offline mode is set after sign-in but before the settings open; ticking the box then
		// only shows the offline error and the lock stays on.
		PreferUtil.setPreferencesBoolean(mContext, "offlineMode", true);
		main.setFragment(MainActivity.FRAGMENT_TYPE_APP_USE_SETTING);
		settle();
		CheckBox lock = (CheckBox) visible(main, R.id.passwordCheckBox);
		click(lock);
		assertEquals(mContext.getString(R.string.error_offline), ShadowToast.getTextOfLatestToast());
		assertTrue(lock.isChecked());
		assertTrue(PreferUtil.getPreferencesBoolean(mContext, "passwordMode"));
	}

	@Test
	public void savedIdAndAutoLoginApplyToTheNextStart()
	{
		MainActivity main = settings();
		CheckBox autoLogin = (CheckBox) visible(main, R.id.autoLoginCheckBox);
		assertFalse(autoLogin.isChecked());
		click(visible(main, R.id.idSaveCheckBox));
		click(autoLogin);
		assertTrue(PreferUtil.getPreferencesBoolean(mContext, "saveIdFlag"));
		assertTrue(PreferUtil.getPreferencesBoolean(mContext, "autoLoginFlag"));
		// With auto login on, a fresh intro goes on by itself to MainActivity.
		assertTrue(follow(launch(IntroActivity.class)) instanceof MainActivity);

		// With auto login off but the id still saved, the next start stops at login with s1001
		// filled in.
		click(autoLogin);
		assertFalse(PreferUtil.getPreferencesBoolean(mContext, "autoLoginFlag"));
		Activity login = follow(launch(IntroActivity.class));
		assertTrue(login instanceof LoginActivity);
		assertEquals("s1001", ((EditText) login.findViewById(R.id.idEditText)).getText().toString());
	}
}
