/*
 * Walks the start-up screens from the intro activity to the main activity: phone certification
 * with an SMS code, login, terms and a four-digit PIN, checking the preferences each step leaves
 * behind. Harness's launch and follow move from one started activity to the next, and the Harness
 * server hands out the SMS code and holds the member records. The last two tests sign in through
 * Harness.signIn with an id, password, login type and phone, to check a refused password and the
 * plain path to the main screen.
 */
package com.dorvivia.mobilecontact.activity;

import static com.dorvivia.mobilecontact.Harness.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorvivia.mobilecontact.Harness;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.member.LoginActivity;
import com.dorvivia.mobilecontact.activity.member.TermsActivity;
import com.dorvivia.mobilecontact.activity.password.PasswordActivity;
import com.library.utils.PreferUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start-up: certification, login, terms and the PIN, from the launcher to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest
{
	/**
	 * Application context, used to read the preferences the flow writes.
	 */
	private Context mContext;

	@Before
	public void setUp() throws Exception
	{
		// Each test starts from a reset Harness server.
		Harness.server().reset();
		mContext = RuntimeEnvironment.getApplication();
	}

	@Test
	public void firstRunCertifiesLogsInAcceptsTermsAndSetsPin()
	{
		Activity screen = follow(launch(IntroActivity.class));
		((EditText) screen.findViewById(R.id.phoneNumberEditText)).setText("01010001001");
		click(screen.findViewById(R.id.requestButton));
		// The server keeps the last SMS code it sent, which the test types in as the user would.
		String code = server().getLastSmsCode();
		assertNotNull(code);
		((EditText) screen.findViewById(R.id.certificationNumberEditText)).setText(code);
		click(screen.findViewById(R.id.comfirmButton));
		// Confirming the right code sets the certified flag.
		assertTrue(PreferUtil.getPreferencesBoolean(mContext, "certificatedFlag"));

		screen = follow(screen);
		assertTrue(screen instanceof LoginActivity);
		// Certification has already stored the user id that this phone number belongs to.
		assertEquals("s1001", PreferUtil.getPreferences(mContext, "userId"));
		((EditText) screen.findViewById(R.id.idEditText)).setText("s1001");
		((EditText) screen.findViewById(R.id.passwordEditText)).setText("pw1001");
		((android.widget.RadioGroup) screen.findViewById(R.id.idTypeRadioGroup)).check(R.id.idTypePortalRadioButton);
		click(screen.findViewById(R.id.loginButton));
		// A successful login stores a non-empty certificate number.
		assertFalse(PreferUtil.getPreferences(mContext, "certNo").isEmpty());

		screen = follow(screen);
		assertTrue(screen instanceof TermsActivity);
		Button agree = screen.findViewById(R.id.termsAgreeButton);
		((CheckBox) screen.findViewById(R.id.termsCheckBox)).setChecked(true);
		((CheckBox) screen.findViewById(R.id.privacyCheckBox)).setChecked(true);
		// With terms and privacy ticked but not the third box, agree stays disabled; it is tapped
		// only once all three are ticked.
		assertFalse(agree.isEnabled());
		((CheckBox) screen.findViewById(R.id.privacyOpenCheckBox)).setChecked(true);
		click(agree);

		screen = follow(screen);
		assertTrue(screen instanceof PasswordActivity);
		// The four digits are entered twice, as the PIN and then its confirmation.
		for (int i = 0; i < 2; i++)
			for (int id : new int[] { R.id.number1, R.id.number2, R.id.number3, R.id.number4 })
				click(visible(screen, id));
		// The PIN is saved as the offline password.
		assertEquals("1234", PreferUtil.getPreferences(mContext, "offlinePassword"));
		assertTrue(follow(screen) instanceof MainActivity);
	}

	/** After the server refuses a number, the corrected one on screen is requested and confirmed. */
	@Test
	public void correctedPhoneNumberIsRequestedAgain()
	{
		Activity screen = follow(launch(IntroActivity.class));
		EditText phone = screen.findViewById(R.id.phoneNumberEditText);
		phone.setText("01099999999");
		click(screen.findViewById(R.id.requestButton));
		// A number the server does not know gets no SMS code.
		assertNull(server().getLastSmsCode());
		// The second request sends the field's current text, so the corrected number gets a code.
		phone.setText("01010001002");
		click(screen.findViewById(R.id.requestButton));
		((EditText) screen.findViewById(R.id.certificationNumberEditText)).setText(server().getLastSmsCode());
		click(screen.findViewById(R.id.comfirmButton));
		// The certified member is the one the corrected number belongs to.
		assertEquals("s1002", PreferUtil.getPreferences(mContext, "userId"));
	}

	@Test
	public void wrongPasswordIsRefused()
	{
		Activity screen = signIn("s1001", "wrong", true, "01010001001");
		assertTrue(screen instanceof LoginActivity);
		assertFalse(screen.isFinishing());
		// A refused login leaves the certificate empty, keeps the login screen open and shows a
		// toast.
		assertEquals("", PreferUtil.getPreferences(mContext, "certNo"));
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void returningUserReachesMain()
	{
		assertTrue(signIn("s1001", "pw1001", true, "01010001001") instanceof MainActivity);
	}
}
