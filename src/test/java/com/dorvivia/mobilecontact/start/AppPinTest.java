/*
 * Drives the app PIN screen under Robolectric, starting each test from a reset fake server and
 * from preferences that mark the device as certified, turn the lock on and store 1234 as the PIN.
 * The two start tests launch IntroActivity and take the PasswordActivity intent it starts. They
 * then run that screen and pass its result back to the intro through receiveResult, which decides
 * whether the intro goes on to login or closes. The change test signs in, opens the app-use
 * settings, and enters the old PIN once and the new one twice.
 */
package com.dorvivia.mobilecontact.start;

import static com.dorvivia.mobilecontact.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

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

/** The app PIN: asked at start when the lock is on, and changed from the settings (J5). */
@RunWith(RobolectricTestRunner.class)
public class AppPinTest
{
	/**
	 * Button ids indexed by digit value, so DIGITS[3] is the id of the 3 key; pin depends on this
	 * order.
	 */
	private static final int[] DIGITS = { R.id.number0, R.id.number1, R.id.number2, R.id.number3, R.id.number4,
			R.id.number5, R.id.number6, R.id.number7, R.id.number8, R.id.number9 };

	private Context mContext;

	@Before
	public void setUp() throws Exception
	{
		Harness.server().reset();
		mContext = RuntimeEnvironment.getApplication();
		// These three preferences are set before any launch, so the intro finds the lock on and
		// asks for a PIN; 1234 is the value every test here treats as correct.
		PreferUtil.setPreferencesBoolean(mContext, "certificatedFlag", true);
		PreferUtil.setPreferencesBoolean(mContext, "passwordMode", true);
		PreferUtil.setPreferences(mContext, "offlinePassword", "1234");
	}

	private static void pin(Activity screen, String digits)
	{
		// One key tap per character: c - '0' turns '7' into index 7, and any character outside
		// '0'..'9' gives an index outside the array and throws ArrayIndexOutOfBoundsException.
		for (char c : digits.toCharArray())
			click(visible(screen, DIGITS[c - '0']));
	}

	@Test
	public void startAsksThePinAndRefusesAWrongOne()
	{
		Activity intro = launch(IntroActivity.class);
		Intent asked = nextStarted();
		assertEquals(PasswordActivity.class.getName(), asked.getComponent().getClassName());
		// The from extra marks the PIN screen as opened at start, and the intro must stay alive to
		// receive its result.
		assertEquals("intro", asked.getStringExtra("from"));
		assertFalse(intro.isFinishing());

		Activity password = launch(asked);
		// A wrong PIN only raises a toast and leaves the screen open for another try.
		pin(password, "4321");
		assertEquals(mContext.getString(R.string.warning_wrong_password), ShadowToast.getTextOfLatestToast());
		assertFalse(password.isFinishing());

		pin(password, "1234");
		assertTrue(password.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
		// The PIN screen's RESULT_OK is handed to the intro, which must then open LoginActivity
		// and finish itself.
		shadowOf(intro).receiveResult(asked, Activity.RESULT_OK, null);
		assertTrue(follow(intro) instanceof LoginActivity);
		assertTrue(intro.isFinishing());
	}

	@Test
	public void leavingThePinScreenAtStartClosesTheApp()
	{
		Activity intro = launch(IntroActivity.class);
		Intent asked = nextStarted();
		Activity password = launch(asked);
		// Back on the PIN screen gives RESULT_CANCELED, and the intro, given that result, finishes
		// without starting anything else.
		password.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(password).getResultCode());
		shadowOf(intro).receiveResult(asked, Activity.RESULT_CANCELED, null);
		assertTrue(intro.isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void changeAsksTheOldPinThenTheNewOneTwice()
	{
		MainActivity main = (MainActivity) signIn("s1001", "pw1001", true, "01010001001");
		main.setFragment(MainActivity.FRAGMENT_TYPE_APP_USE_SETTING);
		settle();
		click(visible(main, R.id.passwordChangeFrame));
		Intent asked = nextStarted();
		assertEquals(PasswordActivity.class.getName(), asked.getComponent().getClassName());

		Activity password = launch(asked);
		// The old PIN must match before the setting page appears.
		pin(password, "1234");
		assertTrue(password.findViewById(R.id.pageSettingPassword1).isShown());
		pin(password, "5678");
		// 5679 differs from the held 5678, so the toast warns and the stored PIN stays 1234; the
		// following 5678 is then accepted as the confirmation, so the first new entry is kept
		// across the mismatch.
		pin(password, "5679");
		assertEquals(mContext.getString(R.string.warning_wrong_setting_password), ShadowToast.getTextOfLatestToast());
		assertEquals("1234", PreferUtil.getPreferences(mContext, "offlinePassword"));
		pin(password, "5678");
		assertEquals("5678", PreferUtil.getPreferences(mContext, "offlinePassword"));
		assertTrue(password.isFinishing());
		// Changing the PIN leaves the lock on.
		assertTrue(PreferUtil.getPreferencesBoolean(mContext, "passwordMode"));
	}
}
