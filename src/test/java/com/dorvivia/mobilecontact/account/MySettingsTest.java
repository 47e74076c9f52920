/*
 * Drives the settings screens of the main activity and checks that each change reaches both the
 * Harness server's member data and the app's local SnappyDb store. Each test signs in through
 * Harness, opens my settings from the menu fragment, then a sub-screen looked up by its class name
 * as fragment tag, and acts on its views. openProfile, open and choosePhoto hold that navigation,
 * while member and stored read back the server JSON and the local copy. mMain holds the activity,
 * and openProfile replaces it only when given an id. The photo tests write real JPEG files before
 * delivering each camera, crop or gallery result, so a picture exists when the app handles that
 * result.
 */
package com.dorvivia.mobilecontact.account;

import static com.dorvivia.mobilecontact.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dorvivia.mobilecontact.Harness;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.constants.Constants;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.FacultyData;
import com.dorvivia.mobilecontact.dto.ShareData;
import com.dorvivia.mobilecontact.dto.StudentData;
import com.dorvivia.mobilecontact.fragment.MenuFragment;
import com.dorvivia.mobilecontact.fragment.setting.MyInfoSettingFragment;
import com.dorvivia.mobilecontact.fragment.setting.OpenInfoSettingFragment;
import com.dorvivia.mobilecontact.fragment.setting.ProfileSettingFragment;
import com.dorvivia.mobilecontact.popup.PopupPhotoSelect;
import com.dorvivia.mobilecontact.service.PushListenerService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.library.utils.PreferUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** My settings: editing my profile (J33) and what I share per course (J34). */
@RunWith(RobolectricTestRunner.class)
public class MySettingsTest
{
	/**
	 * Application context, used for strings, preferences, the local store, the content resolver
	 * and the files folder.
	 */
	private Context mContext;
	/**
	 * Set by signIn, directly or through openProfile; every navigation helper looks fragments up
	 * on this activity, so it must be set before they run.
	 */
	private MainActivity mMain;

	@Before
	public void setUp() throws Exception
	{
		// Each test starts from a reset Harness server, since the tests assert on values they
		// themselves change there.
		Harness.server().reset();
		mContext = RuntimeEnvironment.getApplication();
		// FileProvider keeps the files folder it first saw; each test has a folder of its own
		java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		// The cache field is private and static, so it needs setAccessible and is read with
		// get(null); once the map is cleared, FileProvider builds its roots again from this test's
		// files folder.
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
	}

	@Test
	public void studentEditsProfileOnServerAndStoredData()
	{
		// Signs in a student with a portal login and the phone registered for that member, then
		// opens the profile editor, whose email field starts with the server's address.
		Fragment profile = openProfile("s1001", "pw1001", true, "01010001001");
		assertEquals("minjun@school.example", text(profile, R.id.emailEditText));
		type(profile, R.id.emailEditText, "minjun@mail.example");
		type(profile, R.id.krOfficeNameEditText, "한빛전자");
		type(profile, R.id.enOfficeNameEditText, "Hanbit Electronics");
		type(profile, R.id.phoneEditText, "02-555-7777");
		// Ticking this SNS box prefills its field with the site's base address, which the next
		// line replaces with a full profile address.
		click(profile.getView().findViewById(R.id.cbSns02));
		assertEquals("https://www.linkedin.com/in/", text(profile, R.id.editSns02));
		type(profile, R.id.editSns02, "https://www.linkedin.com/in/minjun");
		// Confirm sends the edits; closeAnswer then needs a result dialog to be showing and
		// presses its positive button.
		click(profile.getView().findViewById(R.id.confirmButton));
		closeAnswer();

		JsonObject me = member("students", "1001");
		assertEquals("minjun@mail.example", me.get("email").getAsString());
		assertEquals("한빛전자", me.get("company").getAsString());
		assertEquals("Hanbit Electronics", me.get("company_en").getAsString());
		assertEquals("02-555-7777", me.get("phone").getAsString());
		// The sns array is matched as raw JSON text, so url must come directly before use, and use
		// must be y; the message shows the whole array if the check fails.
		assertTrue(me.get("sns").toString(), me.get("sns").toString().contains("\"url\":\"https://www.linkedin.com/in/minjun\",\"use\":\"y\""));
		// An SNS entry that was not edited must survive the save.
		assertTrue(me.get("sns").toString().contains("https://www.facebook.com/minjun"));

		StudentData stored = stored("1001");
		assertEquals("minjun@mail.example", stored.getEmail());
		assertEquals("한빛전자", stored.getCompany());
		assertEquals("02-555-7777", stored.getPhone());
		// The local copy keeps all three SNS entries, not only the edited one.
		assertEquals(3, stored.getSns().size());
		// After a successful save the profile fragment is no longer in the fragment manager.
		assertNull(mMain.getSupportFragmentManager().findFragmentByTag(ProfileSettingFragment.class.getName()));
	}

	@Test
	public void facultyEditsTelephone()
	{
		Fragment profile = openProfile("f2001", "pw2001", true, "01020002001");
		// Faculty profiles hide the company frame, and the phone field is saved to the server's
		// tel field rather than to phone.
		assertEquals(View.GONE, profile.getView().findViewById(R.id.companyinfoFrame).getVisibility());
		assertEquals("02-555-2001", text(profile, R.id.phoneEditText));
		type(profile, R.id.phoneEditText, "02-555-2999");
		type(profile, R.id.emailEditText, "han@mail.example");
		click(profile.getView().findViewById(R.id.confirmButton));
		closeAnswer();

		JsonObject me = member("faculty", "2001");
		assertEquals("02-555-2999", me.get("tel").getAsString());
		assertEquals("han@mail.example", me.get("email").getAsString());
		// The locally stored faculty record with this memberidx must carry the new number too.
		for (FacultyData f : SnappyDbMgr.getFacultyData(mContext))
			if (f.getMemberidx().equals("2001"))
				assertEquals("02-555-2999", f.getTel());
	}

	@Test
	public void quoteInCompanyIsRefusedAndNothingIsSent()
	{
		Fragment profile = openProfile("s1001", "pw1001", true, "01010001001");
		// A double quote in the English department field makes confirm show the invalid-character
		// toast, so the changed email never reaches the server and the profile screen stays open.
		type(profile, R.id.enDeptEditText, "R\"D");
		type(profile, R.id.emailEditText, "minjun@mail.example");
		click(profile.getView().findViewById(R.id.confirmButton));
		assertEquals(mContext.getString(R.string.error_invalid_char), ShadowToast.getTextOfLatestToast());
		assertEquals("minjun@school.example", member("students", "1001").get("email").getAsString());
		assertNotNull(mMain.getSupportFragmentManager().findFragmentByTag(ProfileSettingFragment.class.getName()));
	}

	@Test
	public void photoFromCameraIsCroppedAndUploadedThenDeleted() throws IOException
	{
		Fragment profile = openProfile("s1001", "pw1001", true, "01010001001");
		// Opens the photo popup from the thumbnail and picks the camera, which starts an image
		// capture for result.
		choosePhoto(profile, R.id.Camera);
		Intent camera = shadowOf(mMain).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result below carries no data intent, so the picture is written into the files
		// folder as pic.jpeg before the result is delivered; settle then lets the app start the
		// crop.
		writeJpeg(new File(mContext.getFilesDir(), "pic.jpeg"));
		shadowOf(mMain).receiveResult(camera, Activity.RESULT_OK, null);
		settle();
		Intent crop = shadowOf(mMain).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop output is likewise written as crop_image.jpeg before its result arrives.
		writeJpeg(new File(mContext.getFilesDir(), "crop_image.jpeg"));
		shadowOf(mMain).receiveResult(crop, Activity.RESULT_OK, new Intent());
		settle();
		click(profile.getView().findViewById(R.id.confirmButton));
		closeAnswer();
		String photo = member("students", "1001").get("photo").getAsString();
		// The upload gives the photo a new name on the server.
		assertNotEquals("s1001.png", photo);
		// The regex keeps what follows the last /photo/ up to any query, e.g. a stored URL ending
		// in /photo/abc.png?v=2 yields abc.png, which must equal the server's photo name.
		assertEquals(photo, stored("1001").getPhotourl().replaceAll(".*/photo/([^?]*).*", "$1"));

		// A null id reuses the session signed in above.
		profile = openProfile(null, null, false, null);
		choosePhoto(profile, R.id.Delete);
		// Choosing Delete clears the server's photo without pressing confirm.
		assertEquals("", member("students", "1001").get("photo").getAsString());
	}

	/** After a save that failed (and dropped the cropped photo) the retry still saves. */
	@Test
	public void aSaveRetriedAfterAFailureGoesThrough() throws IOException
	{
		Fragment profile = openProfile("s1001", "pw1001", true, "01010001001");
		choosePhoto(profile, R.id.Camera);
		Intent camera = shadowOf(mMain).getNextStartedActivityForResult().intent;
		writeJpeg(new File(mContext.getFilesDir(), "pic.jpeg"));
		shadowOf(mMain).receiveResult(camera, Activity.RESULT_OK, null);
		settle();
		writeJpeg(new File(mContext.getFilesDir(), "crop_image.jpeg"));
		shadowOf(mMain).receiveResult(shadowOf(mMain).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		settle();
		// certNo is the certificate that sign-in stores; swapping in another value makes the save
		// below fail, so the server keeps the old email.
		String certNo = PreferUtil.getPreferences(mContext, "certNo");
		PreferUtil.setPreferences(mContext, "certNo", "expired");
		type(profile, R.id.emailEditText, "minjun@mail.example");
		click(profile.getView().findViewById(R.id.confirmButton));
		assertEquals("minjun@school.example", member("students", "1001").get("email").getAsString());

		// With the certificate restored, confirm alone saves the new email, without choosing the
		// photo again.
		PreferUtil.setPreferences(mContext, "certNo", certNo);
		click(profile.getView().findViewById(R.id.confirmButton));
		assertEquals("minjun@mail.example", member("students", "1001").get("email").getAsString());
	}

	/** A gallery app that gives no file path still hands the picture on to the crop. */
	@Test
	public void aPictureWithoutAFilePathIsCropped() throws IOException
	{
		Fragment profile = openProfile("s1001", "pw1001", true, "01010001001");
		choosePhoto(profile, R.id.Gallery);
		Intent gallery = shadowOf(mMain).getNextStartedActivityForResult().intent;
		// The picture sits in the cache folder and reaches the app only through a content URI
		// registered with the shadow content resolver, so the app gets no file path for it.
		File picture = new File(mContext.getCacheDir(), "picked");
		writeJpeg(picture);
		android.net.Uri picked = android.net.Uri.parse("content://media.example/picked/1");
		shadowOf(mContext.getContentResolver()).registerInputStream(picked, new java.io.FileInputStream(picture));
		shadowOf(mMain).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		settle();
		// The crop is started all the same.
		assertEquals("com.android.camera.action.CROP", shadowOf(mMain).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void shareChoiceGoesToServerAndStoredState()
	{
		mMain = (MainActivity) signIn("s1001", "pw1001", true, "01010001001");
		Fragment settings = open(MyInfoSettingFragment.class, R.id.menuMySettings);
		click(settings.getView().findViewById(R.id.publicSettingRelative));
		Fragment share = mMain.getSupportFragmentManager().findFragmentByTag(OpenInfoSettingFragment.class.getName());
		View row = ((ListView) share.getView().findViewById(R.id.listView)).getChildAt(0);
		// The first course row opens with radio2 checked.
		assertTrue(((RadioButton) row.findViewById(R.id.radio2)).isChecked());
		// Each radio click takes effect at once, with no confirm, on the server and in the local
		// share state.
		click(row.findViewById(R.id.radio0));
		click(row.findViewById(R.id.radio10));

		JsonObject cba = member("students", "1001").getAsJsonArray("share").get(0).getAsJsonObject();
		assertEquals("n", cba.get("mobile").getAsString());
		assertEquals("q", cba.get("birth").getAsString());
		assertEquals("y", cba.get("email").getAsString());
		ShareData stored = SnappyDbMgr.getMyInfoStateData(mContext).get(0);
		assertEquals("n", stored.getMobile());
		assertEquals("q", stored.getBirth());
		// The row is fetched again because the list may rebuild its views after the change; radio0
		// must now show as checked.
		row = ((ListView) share.getView().findViewById(R.id.listView)).getChildAt(0);
		assertTrue(((RadioButton) row.findViewById(R.id.radio0)).isChecked());
	}

	@Test
	public void offlineProfileAndSharingStayClosedAndFacultyHasNoSharing()
	{
		mMain = (MainActivity) signIn("f2001", "pw2001", true, "01020002001");
		Fragment settings = open(MyInfoSettingFragment.class, R.id.menuMySettings);
		// Faculty get no share row in my settings.
		assertEquals(View.GONE, settings.getView().findViewById(R.id.publicSettingRelative).getVisibility());
		// Offline mode is set after the settings screen opened, so the profile row refuses with a
		// toast and opens nothing.
		PreferUtil.setPreferencesBoolean(mContext, "offlineMode", true);
		click(settings.getView().findViewById(R.id.profileSettingRelative));
		assertEquals(mContext.getString(R.string.error_offline), ShadowToast.getTextOfLatestToast());
		assertNull(mMain.getSupportFragmentManager().findFragmentByTag(ProfileSettingFragment.class.getName()));
	}

	/** Push: the phone's id reaches the server, and a message shows as a notification only while "notify" is on. */
	@Test
	public void pushRegistersThePhoneAndNotifiesAsTheSwitchesSay()
	{
		mMain = (MainActivity) signIn("s1001", "pw1001", true, "01010001001");
		// Sign-in stores a non-empty push id in preferences and registers the same id on the
		// server for this user.
		String gcmId = PreferUtil.getPreferences(mContext, "gcmId");
		assertFalse(gcmId.isEmpty());
		assertEquals(gcmId, server().getPushId("s1001"));

		Fragment settings = open(MyInfoSettingFragment.class, R.id.menuMySettings);
		// One click each on notify, sound and vibrate, so that a push is shown as a notification.
		for (int id : new int[] { R.id.notifyCheckBox, R.id.soundCheckBox, R.id.vibrateCheckBox })
			click(settings.getView().findViewById(id));
		NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		push("재무관리 출석을 확인하세요.");
		// Exactly one notification, carrying the message text.
		assertEquals(1, shadowOf(manager).size());
		assertEquals("재무관리 출석을 확인하세요.", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());

		// cancelAll empties the manager, so the count below reflects only the second message;
		// clicking notify again turns notification off.
		manager.cancelAll();
		click(settings.getView().findViewById(R.id.notifyCheckBox));
		push("워크숍 참가 신청을 받습니다.");
		assertEquals(0, shadowOf(manager).size());
	}

	/** Delivers one message to the app's listener as the push service would. */
	private void push(String message)
	{
		// The from extra is the app's sender id, as a push from its own sender would carry, and
		// the message extra is the text to show.
		Intent intent = new Intent(mContext, PushListenerService.class).putExtra("from", Constants.GCM_SENDER_ID).putExtra("message", message);
		// Creates the listener service and starts it once with this intent (flags 0, start id 1).
		Robolectric.buildService(PushListenerService.class, intent).create().startCommand(0, 1);
	}

	/** Signs in (unless id is null) and opens my settings, then the profile screen. */
	private Fragment openProfile(String id, String password, boolean portal, String phone)
	{
		// With a null id, mMain and its sign-in are kept, so a session must already exist.
		if (id != null)
			mMain = (MainActivity) signIn(id, password, portal, phone);
		Fragment settings = open(MyInfoSettingFragment.class, R.id.menuMySettings);
		click(settings.getView().findViewById(R.id.profileSettingRelative));
		// The profile screen must have opened, or the test fails here.
		Fragment profile = mMain.getSupportFragmentManager().findFragmentByTag(ProfileSettingFragment.class.getName());
		assertNotNull(profile);
		return profile;
	}

	/**
	 * Taps a menu item and returns the screen it opened, found by its class name as tag; the test
	 * fails if it did not open.
	 */
	private Fragment open(Class<? extends Fragment> screen, int menuItem)
	{
		Fragment menu = mMain.getSupportFragmentManager().findFragmentByTag(MenuFragment.class.getName());
		click(menu.getView().findViewById(menuItem));
		Fragment shown = mMain.getSupportFragmentManager().findFragmentByTag(screen.getName());
		assertNotNull(shown);
		return shown;
	}

	private void choosePhoto(Fragment profile, int choice)
	{
		click(profile.getView().findViewById(R.id.thumbFrame));
		// The popup is the most recent dialog; the cast fails if another dialog was shown after
		// it.
		PopupPhotoSelect popup = (PopupPhotoSelect) ShadowDialog.getLatestDialog();
		click(popup.findViewById(choice));
	}

	private static void closeAnswer()
	{
		// Takes the most recent alert, requires it to be showing and presses its positive button.
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(answer.isShowing());
		click(answer.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	private StudentData stored(String idx)
	{
		// Finds the member in the local student store by memberidx, failing with an AssertionError
		// when it is not there.
		for (StudentData s : SnappyDbMgr.getStudentData(mContext))
			if (s.getMemberidx().equals(idx))
				return s;
		throw new AssertionError("not stored: " + idx);
	}

	private static JsonObject member(String list, String idx)
	{
		// Searches the named server array by memberidx and returns that entry, failing when none
		// matches.
		for (JsonElement e : server().getData().getAsJsonArray(list))
			if (e.getAsJsonObject().get("memberidx").getAsString().equals(idx))
				return e.getAsJsonObject();
		throw new AssertionError("no member " + idx);
	}

	private static void writeJpeg(File file) throws IOException
	{
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// A blank 48 by 48 bitmap compressed as JPEG at quality 90 gives a small but valid
			// image file.
			Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/**
	 * Sets the text directly on the EditText, without key events.
	 */
	private static void type(Fragment fragment, int id, String text)
	{
		((EditText) fragment.getView().findViewById(id)).setText(text);
	}

	private static String text(Fragment fragment, int id)
	{
		// The cast fails if the id is not an EditText.
		return ((EditText) fragment.getView().findViewById(id)).getText().toString();
	}
}
