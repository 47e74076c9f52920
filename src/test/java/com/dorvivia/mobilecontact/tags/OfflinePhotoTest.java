/*
 * Checks the phone-save box in the app-use settings, which downloads every stored member's photo
 * into app storage and deletes them when unticked. setUp signs in, opens the settings and keeps
 * the checkbox, and photoFiles works out the expected file for each photo URL before any saving.
 * Turning the box on needs the confirm dialog and ends with a save_complete toast that
 * turnOnAndConfirm waits for, while cancelling or being offline leaves the box and photoSaveMode
 * off.
 */
package com.dorvivia.mobilecontact.tags;

import static com.dorvivia.mobilecontact.Harness.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;

import com.dorvivia.mobilecontact.Harness;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.api.API_GetAllPhotoUrlList;
import com.dorvivia.mobilecontact.fragment.setting.AppUseSettingFragment;
import com.dorvivia.mobilecontact.utils.MD5Crypto;
import com.library.utils.PreferUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Keeping every member's photo on the phone for offline use (J36). */
@RunWith(RobolectricTestRunner.class)
public class OfflinePhotoTest
{
	private MainActivity mMain;
	private CheckBox mBox;

	@Before
	public void setUp() throws Exception
	{
		Harness.server().reset();
		mMain = (MainActivity) signIn("s1001", "pw1001", true, "01010001001");
		mMain.setFragment(MainActivity.FRAGMENT_TYPE_APP_USE_SETTING);
		settle();
		// The checkbox is looked up inside the AppUseSettingFragment view, found by its class-name
		// tag after settle.
		Fragment settings = mMain.getSupportFragmentManager().findFragmentByTag(AppUseSettingFragment.class.getName());
		mBox = settings.getView().findViewById(R.id.phoneSaveCheckBox);
	}

	@Test
	public void photosAreSavedWhenTurnedOnAndDeletedWhenTurnedOff()
	{
		// The list is built before saving, so the same seven files are checked after each switch.
		List<File> photos = photoFiles();
		assertEquals(7, photos.size());
		turnOnAndConfirm();
		assertTrue(PreferUtil.getPreferencesBoolean(mMain, "photoSaveMode"));
		// Each expected file must exist with a length above zero once saving completes.
		for (File f : photos)
			assertTrue(f.getName(), f.length() > 0);

		// Unticking deletes the files straight away, with no dialog.
		click(mBox);
		assertFalse(PreferUtil.getPreferencesBoolean(mMain, "photoSaveMode"));
		for (File f : photos)
			assertFalse(f.getName(), f.exists());

		// Turning the box on a second time saves the same files again.
		turnOnAndConfirm();
		for (File f : photos)
			assertTrue(f.getName(), f.length() > 0);
	}

	@Test
	public void cancelledOrOfflineTheBoxFallsBackOff()
	{
		click(mBox);
		// The negative button of the confirm dialog leaves the box unchecked and photoSaveMode
		// false.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(mBox.isChecked());
		assertFalse(PreferUtil.getPreferencesBoolean(mMain, "photoSaveMode"));

		// While offline, ticking shows the offline error and the box falls back off without any
		// dialog.
		PreferUtil.setPreferencesBoolean(mMain, "offlineMode", true);
		click(mBox);
		assertFalse(mBox.isChecked());
		assertFalse(PreferUtil.getPreferencesBoolean(mMain, "photoSaveMode"));
		assertEquals(mMain.getString(R.string.error_offline), ShadowToast.getTextOfLatestToast());
	}

	private void turnOnAndConfirm()
	{
		// Earlier toasts are cleared so waitUntil only matches this round's save_complete; without
		// it the second round would match the first toast at once.
		ShadowToast.reset();
		click(mBox);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitUntil(() -> mMain.getString(R.string.save_complete).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** files/SNU/<MD5(url)> for the photo of every stored member who has one. */
	private List<File> photoFiles()
	{
		List<File> out = new ArrayList<>();
		// Empty URLs are skipped, so members without a photo add no file.
		for (String url : new API_GetAllPhotoUrlList(mMain).getList())
			if (!url.isEmpty())
				out.add(new File(mMain.getFilesDir(), "SNU/" + MD5Crypto.encrypt(url)));
		return out;
	}
}
