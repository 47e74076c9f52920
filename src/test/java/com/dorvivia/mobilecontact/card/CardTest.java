/*
 * Tests of a member's detail card: opening it from a list, the first-time help, the photo viewer,
 * the call, SMS, mail, contact, invite and SNS intents, memos and correction requests. Unlike the
 * browse tests, this class keeps its own MainActivity field and helpers. Lists are opened by
 * calling MainActivity's set...Fragment methods with records from the local store, and rows are
 * tapped by member id. Each test resets the server first, reads the card page from the detail
 * fragment's ViewPager, collects started intents with nextStarted(), and checks what reached the
 * server in its "memos" and "requests" arrays.
 */
package com.dorvivia.mobilecontact.card;

import static com.dorvivia.mobilecontact.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.mobilecontact.Harness;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.activity.PhotoActivity;
import com.dorvivia.mobilecontact.constants.Constants;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.ClassData;
import com.dorvivia.mobilecontact.dto.DepartmentData;
import com.dorvivia.mobilecontact.dto.FacultyData;
import com.dorvivia.mobilecontact.dto.MajorData;
import com.dorvivia.mobilecontact.dto.StaffData;
import com.dorvivia.mobilecontact.dto.StudentData;
import com.dorvivia.mobilecontact.fragment.modify.RequestModifyFragment;
import com.dorvivia.mobilecontact.fragment.professordetaillist.ProfessorDetailFragment;
import com.dorvivia.mobilecontact.fragment.professorlist.ProfessorListFragment;
import com.dorvivia.mobilecontact.fragment.search.SearchTagOptionFragment;
import com.dorvivia.mobilecontact.fragment.setting.ProfileSettingFragment;
import com.dorvivia.mobilecontact.fragment.staffdetaillist.StaffDetailFragment;
import com.dorvivia.mobilecontact.fragment.stafflist.StaffListFragment;
import com.dorvivia.mobilecontact.fragment.studentdetaillist.StudentDetailFragment;
import com.dorvivia.mobilecontact.fragment.studentlist.StudentListFragment;
import com.dorvivia.mobilecontact.popup.PopupHelp;
import com.dorvivia.mobilecontact.popup.PopupMemo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.library.utils.PreferUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * A member's card: opening it, the help, the photo, calling and writing from it, inviting,
 * memos and correction requests. Student s1001 looks at his class CBA-BS-2021, where 1002 shares
 * her mobile with the class only ("q") and 1003 shares no mobile.
 */
@RunWith(RobolectricTestRunner.class)
public class CardTest
{
	/**
	 * Set by signInAs; every helper reads the fragment manager, store and resources through it, so
	 * it is null before sign-in.
	 */
	private MainActivity mMain;

	@Before
	public void setUp() throws Exception
	{
		// A fresh server per test keeps memos and requests from other tests out. only() needs
		// exactly one match, and one test expects no requests at all.
		Harness.server().reset();
	}

	@Test
	public void cardOpensFromTheListShowsTheHelpOnceAndZoomsThePhoto()
	{
		// Opens class CBA-BS-2021 as student s1001 and taps member 1002, who shares her mobile
		// with the class.
		Fragment list = openClass("s1001", "pw1001", "01010001001", "CBA-BS-2021");
		tapRow(list, "1002");
		Fragment card = card(StudentDetailFragment.class);
		assertEquals("이서연", text(card, R.id.detailNameTextView));
		assertEquals("010-1000-1002", text(card, R.id.mobileTextView));

		// The help popup appears the first time a card opens.
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help instanceof PopupHelp && help.isShowing());
		((CheckBox) help.findViewById(R.id.againCheckBox)).setChecked(true);
		click(help.findViewById(R.id.closeButton));
		assertFalse(help.isShowing());
		assertTrue(PreferUtil.getPreferencesBoolean(mMain, "helpPopup"));

		click(card.getView().findViewById(R.id.btnPhotoZoom));
		// The zoom button starts the photo viewer with the member's photo URL in the "data" extra.
		Intent zoom = nextStarted();
		assertEquals(PhotoActivity.class.getName(), zoom.getComponent().getClassName());
		assertTrue(zoom.getStringExtra("data").endsWith("/photo/s1002.png"));
		// Launching the viewer and pressing close must finish that activity.
		Activity photo = launch(zoom);
		click(photo.findViewById(R.id.btnClose));
		assertTrue(photo.isFinishing());

		mMain.onBackPressed();
		settle();
		// The second card opens after helpPopup was stored, so no new help popup may be showing.
		tapRow(list, "1003");
		assertEquals("박지훈", text(card(StudentDetailFragment.class), R.id.detailNameTextView));
		Dialog last = ShadowDialog.getLatestDialog();
		assertFalse(last instanceof PopupHelp && last.isShowing());
	}

	@Test
	public void cardCallsWritesMailsSavesAndOpensSns()
	{
		tapRow(openClass("s1001", "pw1001", "01010001001", "CBA-BS-2021"), "1002");
		Fragment detail = mMain.getSupportFragmentManager().findFragmentByTag(StudentDetailFragment.class.getName());

		// Calling opens the dialer with the number as shown, dashes included, rather than placing
		// the call.
		click(detail.getView().findViewById(R.id.sendCallButton));
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:010-1000-1002", call.getDataString());

		click(detail.getView().findViewById(R.id.sendSmsButton));
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:010-1000-1002", sms.getDataString());

		click(detail.getView().findViewById(R.id.sendMailButton));
		// Mail is sent through a chooser, so the SEND intent is unwrapped from it before it is
		// checked.
		Intent mail = chosen(nextStarted());
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "seoyeon@school.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// Adding a contact first downloads the photo. The contact screen intent must still follow,
		// carrying name, phone and email extras.
		click(detail.getView().findViewById(R.id.addContactButton));
		Intent contact = nextStarted();
		assertNotNull("no contact screen after the photo download", contact);
		assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, contact.getAction());
		assertEquals("이서연", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("010-1000-1002", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertEquals("seoyeon@school.example", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

		// his own card (swiped to) shows his Facebook page
		Fragment own = swipeTo("1001");
		View facebook = own.getView().findViewById(R.id.btnSns01);
		assertEquals(View.VISIBLE, facebook.getVisibility());
		click(facebook);
		Intent sns = nextStarted();
		assertEquals(Intent.ACTION_VIEW, sns.getAction());
		assertEquals("https://www.facebook.com/minjun", sns.getDataString());
	}

	@Test
	public void professorCardOffersOfficeOrMobileAndItsOwnSnsSite()
	{
		// Signs in as t3001 with portal false, then opens the ACC major's professor list straight
		// from the stored majors.
		signInAs("t3001", "pw3001", false, "01030003001");
		for (MajorData major : SnappyDbMgr.getMajorData(mMain))
			if (major.getMajor().equals("ACC"))
				mMain.setProfessorListFragment(major);
		settle();
		tapRow(mMain.getSupportFragmentManager().findFragmentByTag(ProfessorListFragment.class.getName()), "2002");
		Fragment detail = mMain.getSupportFragmentManager().findFragmentByTag(ProfessorDetailFragment.class.getName());

		click(detail.getView().findViewById(R.id.sendCallButton));
		// This professor has both an office number and a mobile number, so calling first offers
		// them as a choice list, office first.
		AlertDialog numbers = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("02-555-2002", "010-2000-2002"), items(numbers));
		// Item 1 is the mobile, which is what gets dialed.
		shadowOf(numbers).clickOnItem(1);
		settle();
		assertEquals("tel:010-2000-2002", nextStarted().getDataString());

		// her only site is Twitter, the third button
		Fragment card = card(ProfessorDetailFragment.class);
		// She has only the third SNS site, so the first button is hidden and the third opens that
		// site.
		assertEquals(View.GONE, card.getView().findViewById(R.id.btnSns01).getVisibility());
		click(card.getView().findViewById(R.id.btnSns03));
		assertEquals("https://twitter.com/ohmk", nextStarted().getDataString());
	}

	/** Opened without a member list, the professor card's add-contact and tag buttons do nothing. */
	@Test
	public void professorCardWithoutAListIgnoresItsButtons()
	{
		signInAs("t3001", "pw3001", false, "01030003001");
		// Builds a detail fragment with an empty bundle, so it has no member list behind it.
		ProfessorDetailFragment empty = new ProfessorDetailFragment();
		empty.setArguments(new android.os.Bundle());
		// commitNow attaches it at once, so its view exists for the clicks below.
		mMain.getSupportFragmentManager().beginTransaction().add(R.id.mainFrame, empty).commitNow();
		// The dialog shown before the clicks is kept, so the test can show that the tag button
		// opened nothing new.
		Dialog before = ShadowDialog.getLatestDialog();
		click(empty.getView().findViewById(R.id.addContactButton));
		click(empty.getView().findViewById(R.id.addTagBottomButton));
		// Neither button may start an intent or show a dialog.
		assertNull(nextStarted());
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void inviteByKakaoShareOrSms()
	{
		tapRow(openClass("s1001", "pw1001", "01010001001", "CBA-BS-2021"), "1002");
		Fragment card = card(StudentDetailFragment.class);

		click(card.getView().findViewById(R.id.inviteButton));
		// A member who shares a mobile can be invited by messenger share or by SMS, in that order.
		AlertDialog ways = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList(mMain.getString(R.string.button_invite_kakao), mMain.getString(R.string.button_invite_sms)), items(ways));
		shadowOf(ways).clickOnItem(0);
		settle();
		// The share intent's text has the invite message with the iOS store link. A caution toast
		// is shown alongside it.
		Intent kakao = nextStarted();
		assertEquals(Intent.ACTION_SEND, kakao.getAction());
		assertTrue(kakao.getStringExtra(Intent.EXTRA_TEXT).contains(mMain.getString(R.string.msg_invite_kakao)));
		assertTrue(kakao.getStringExtra(Intent.EXTRA_TEXT).contains("iOS: " + Constants.MARKET_URL_IOS));
		assertEquals(mMain.getString(R.string.msg_invite_kakao_caution), ShadowToast.getTextOfLatestToast());

		click(card.getView().findViewById(R.id.inviteButton));
		// The invite menu is opened again and its second item picked. The SMS goes to the member's
		// number, with the invite text as sms_body.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		settle();
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:010-1000-1002", sms.getDataString());
		assertEquals(mMain.getString(R.string.msg_invite), sms.getStringExtra("sms_body"));
	}

	@Test
	public void staffInviteLinksTheAppStore()
	{
		// Signs in as the student through the portal and opens staff member 3001 in department
		// ADM.
		signInAs("s1001", "pw1001", true, "01010001001");
		tapRow(openDepartment("ADM"), "3001");
		click(card(StaffDetailFragment.class).getView().findViewById(R.id.inviteButton));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		settle();
		// Inviting a staff member by share also carries the iOS store link.
		assertTrue(nextStarted().getStringExtra(Intent.EXTRA_TEXT).contains("iOS: " + Constants.MARKET_URL_IOS));
	}

	/** The staff card's public tag opens the tag search. */
	@Test
	public void staffPublicTagOpensTheTagSearch()
	{
		// Adds a public tag to the first staff record before sign-in, so the synced card shows it.
		server().getData().getAsJsonArray("staff").get(0).getAsJsonObject().getAsJsonArray("publictag")
				.add(com.google.gson.JsonParser.parseString("{\"tag\":\"동문회\",\"tag_en\":\"Alumni Association\"}"));
		signInAs("s1001", "pw1001", true, "01010001001");
		tapRow(openDepartment("ADM"), "3001");
		click(card(StaffDetailFragment.class).getView().findViewById(R.id.publicFrame));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		settle();
		Fragment search = mMain.getSupportFragmentManager().findFragmentByTag(SearchTagOptionFragment.class.getName());
		// Picking the tag opens the tag search with the tag's English text as its "data" argument.
		assertEquals("Alumni Association", search.getArguments().getString("data"));
	}

	/** What the card offers follows the member's sharing and who he is. */
	@Test
	public void cardFollowsSharingAndOwnership()
	{
		tapRow(openClass("s1001", "pw1001", "01010001001", "CBA-BS-2021"), "1002");
		Fragment detail = mMain.getSupportFragmentManager().findFragmentByTag(StudentDetailFragment.class.getName());
		// The call, SMS, mail and contact buttons live on the outer detail fragment, so they are
		// read from it while the pages change.
		assertTrue(detail.getView().findViewById(R.id.sendCallButton).isClickable());

		// 1003 shares no mobile: no number, no call, SMS or save; mail (class only) stays
		Fragment card = swipeTo("1003");
		// Member 1003's page hides the mobile frame, and the outer call, SMS and contact buttons
		// stop responding.
		assertEquals(View.GONE, card.getView().findViewById(R.id.mobileFrame).getVisibility());
		for (int id : new int[] { R.id.sendCallButton, R.id.sendSmsButton, R.id.addContactButton })
			assertFalse(detail.getView().findViewById(id).isClickable());
		assertTrue(detail.getView().findViewById(R.id.sendMailButton).isClickable());
		click(card.getView().findViewById(R.id.inviteButton));
		// Without a mobile, only the messenger invite is offered.
		assertEquals(Arrays.asList(mMain.getString(R.string.button_invite_kakao)), items((AlertDialog) ShadowDialog.getLatestDialog()));

		// his own card: he has the app, and "modify" edits his own profile
		card = swipeTo("1001");
		// His own page hides invite, since he already uses the app. Modify opens his profile
		// settings instead of a correction request.
		assertEquals(View.GONE, card.getView().findViewById(R.id.inviteButton).getVisibility());
		click(card.getView().findViewById(R.id.modifyButton));
		assertNotNull(mMain.getSupportFragmentManager().findFragmentByTag(ProfileSettingFragment.class.getName()));
		assertNull(mMain.getSupportFragmentManager().findFragmentByTag(RequestModifyFragment.class.getName()));

		// a student calls the staff's office directly and gets no SMS button
		tapRow(openDepartment("ADM"), "3001");
		Fragment staff = mMain.getSupportFragmentManager().findFragmentByTag(StaffDetailFragment.class.getName());
		assertEquals(View.GONE, staff.getView().findViewById(R.id.sendSmsButton).getVisibility());
		// Drains any intents already started, so the next one read is the call.
		while (nextStarted() != null)
			;
		click(staff.getView().findViewById(R.id.sendCallButton));
		// The student dials the staff member's office number directly, with no choice of numbers.
		assertEquals("tel:02-555-3001", nextStarted().getDataString());
	}

	@Test
	public void memoIsSavedOnTheServerAndKept()
	{
		tapRow(openClass("s1001", "pw1001", "01010001001", "CBA-BS-2021"), "1002");
		Fragment card = card(StudentDetailFragment.class);

		click(card.getView().findViewById(R.id.tvMemo));
		PopupMemo popup = (PopupMemo) ShadowDialog.getLatestDialog();
		((EditText) popup.findViewById(R.id.editMemo)).setText(" 스터디 조장 ");
		// Confirming closes the popup and saves the memo on the server under owner 1001 for member
		// 1002.
		click(popup.findViewById(R.id.btnConfirm));

		assertFalse(popup.isShowing());
		JsonObject memo = only(server().getData().getAsJsonArray("memos"), "owner", "1001");
		assertEquals("1002", memo.get("memberidx").getAsString());
		assertEquals("스터디 조장", memo.get("memo").getAsString());
		assertEquals("스터디 조장", text(card, R.id.tvMemo));
		// The stored student record for 1002 also carries the new memo.
		for (StudentData s : SnappyDbMgr.getStudentData(mMain))
			if (s.getMemberidx().equals("1002"))
				assertEquals("스터디 조장", s.getMemo());
	}

	@Test
	public void correctionRequestReachesTheServer()
	{
		tapRow(openClass("s1001", "pw1001", "01010001001", "CBA-BS-2021"), "1002");
		// Modify on another member's card opens a correction request, not profile settings.
		click(card(StudentDetailFragment.class).getView().findViewById(R.id.modifyButton));

		Fragment modify = mMain.getSupportFragmentManager().findFragmentByTag(RequestModifyFragment.class.getName());
		// The request screen shows the member's English name and current details.
		assertEquals("Lee Seoyeon", text(modify, R.id.nameTextView));
		assertTrue(text(modify, R.id.modifyinfomaitionTextView).contains("seoyeon@school.example"));
		((EditText) modify.getView().findViewById(R.id.modifyEditText)).setText("휴대폰 번호가 바뀌었습니다");
		click(modify.getView().findViewById(R.id.confirmButton));

		// The request is stored once on the server, from 1001 about 1002, with the typed text.
		JsonObject request = only(server().getData().getAsJsonArray("requests"), "from", "1001");
		assertEquals("1002", request.get("memberidx").getAsString());
		assertEquals("휴대폰 번호가 바뀌었습니다", request.get("text").getAsString());
		assertEquals(mMain.getString(R.string.msg_success_req_modify), ShadowToast.getTextOfLatestToast());
		// A successful request shows the success toast and removes the request screen.
		assertFalse(modify.isAdded());
	}

	/** A memo with a quote, an empty correction and offline mode send nothing. */
	@Test
	public void cardRefusesWhatItCannotSend()
	{
		tapRow(openClass("s1001", "pw1001", "01010001001", "CBA-BS-2021"), "1002");
		Fragment card = card(StudentDetailFragment.class);

		click(card.getView().findViewById(R.id.tvMemo));
		PopupMemo popup = (PopupMemo) ShadowDialog.getLatestDialog();
		((EditText) popup.findViewById(R.id.editMemo)).setText("it's");
		click(popup.findViewById(R.id.btnConfirm));
		assertTrue(popup.isShowing());
		assertEquals(mMain.getString(R.string.error_invalid_char), ShadowToast.getTextOfLatestToast());
		click(popup.findViewById(R.id.btnCancel));

		click(card.getView().findViewById(R.id.modifyButton));
		Fragment modify = mMain.getSupportFragmentManager().findFragmentByTag(RequestModifyFragment.class.getName());
		// The request count is taken before the click. An empty correction sends nothing, and the
		// screen stays open.
		long served = server().getRequestCount();
		click(modify.getView().findViewById(R.id.confirmButton));
		assertEquals(served, server().getRequestCount());
		assertTrue(modify.isAdded());
		click(modify.getView().findViewById(R.id.cancelButton));

		PreferUtil.setPreferencesBoolean(mMain, "offlineMode", true);
		// Toasts are cleared before each offline click, so each check sees only the toast from
		// that click.
		ShadowToast.reset();
		Dialog before = ShadowDialog.getLatestDialog();
		// Offline, the memo opens no popup and only shows the offline toast.
		click(card.getView().findViewById(R.id.tvMemo));
		assertSame(before, ShadowDialog.getLatestDialog());
		assertEquals(mMain.getString(R.string.error_offline), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// Offline, modify opens no request screen.
		click(card.getView().findViewById(R.id.modifyButton));
		assertNull(mMain.getSupportFragmentManager().findFragmentByTag(RequestModifyFragment.class.getName()));
		assertEquals(mMain.getString(R.string.error_offline), ShadowToast.getTextOfLatestToast());
		// Nothing from this test reached the server: no memo by 1001 and no requests.
		assertFalse(server().getData().getAsJsonArray("memos").toString().contains("\"owner\":\"1001\""));
		assertEquals(0, server().getData().getAsJsonArray("requests").size());
	}

	private void signInAs(String id, String password, boolean portal, String phone)
	{
		// Signs in through the harness and keeps the activity for the helpers.
		mMain = (MainActivity) signIn(id, password, portal, phone);
		// Drains the intents started during sign-in, so each test's nextStarted() sees only
		// intents from its own clicks.
		while (nextStarted() != null)
			;
	}

	/** Signs in and opens the student list of one class as the course screens would. */
	private Fragment openClass(String id, String password, String phone, String classnumber)
	{
		signInAs(id, password, true, phone);
		// Opens the list with isFavorite false, as a class reached from the tabs would be. A class
		// number that is not stored opens nothing.
		for (ClassData c : SnappyDbMgr.getClassData(mMain))
			if (c.getClassnumber().equals(classnumber))
				mMain.setStudentListFragment(c, false);
		settle();
		return mMain.getSupportFragmentManager().findFragmentByTag(StudentListFragment.class.getName());
	}

	/** Taps the list row of one member. */
	private Fragment openDepartment(String deptcode)
	{
		// Opens the staff list of the stored department with this code, and returns that list
		// found by its class-name tag; no row is tapped here.
		for (DepartmentData department : SnappyDbMgr.getDepartmentData(mMain))
			if (department.getDeptcode().equals(deptcode))
				mMain.setStaffListFragment(department);
		settle();
		return mMain.getSupportFragmentManager().findFragmentByTag(StaffListFragment.class.getName());
	}

	private void tapRow(Fragment list, String memberidx)
	{
		ListView view = list.getView().findViewById(R.id.listView);
		ListAdapter adapter = view.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			Object item = adapter.getItem(i);
			// Rows hold student, faculty or staff records; any other item would fail the staff
			// cast.
			String idx = item instanceof StudentData ? ((StudentData) item).getMemberidx()
					: item instanceof FacultyData ? ((FacultyData) item).getMemberidx() : ((StaffData) item).getMemberidx();
			if (idx.equals(memberidx))
			{
				// Clicks a freshly built view for that row, so the row's own click handler opens
				// the card.
				click(adapter.getView(i, null, view));
				return;
			}
		}
		// Fails with the member id when no row matches.
		fail("no row for " + memberidx);
	}

	/** The page of the card that is shown. */
	private Fragment card(Class<? extends Fragment> detail)
	{
		// Finds the detail fragment by its class-name tag and returns the page at the pager's
		// current position.
		ViewPager pager = mMain.getSupportFragmentManager().findFragmentByTag(detail.getName()).getView().findViewById(R.id.pager);
		return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
	}

	/** Swipes the student card to one member's page. */
	private Fragment swipeTo(String memberidx)
	{
		// Works only on the student card, since each page is cast to the child student page to
		// read its member.
		ViewPager pager = mMain.getSupportFragmentManager().findFragmentByTag(StudentDetailFragment.class.getName()).getView().findViewById(R.id.pager);
		FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			if (((com.dorvivia.mobilecontact.fragment.studentdetaillist.ChildStudentDetailFragment) adapter.getItem(i)).getMember().getMemberidx().equals(memberidx))
			{
				// Moves the pager to that member and settles, so the page and the outer buttons
				// reflect that member before it is returned.
				pager.setCurrentItem(i);
				settle();
				return adapter.getItem(i);
			}
		}
		throw new AssertionError("no page for " + memberidx);
	}

	private static String text(Fragment fragment, int id)
	{
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}

	private static java.util.List<String> items(AlertDialog dialog)
	{
		java.util.List<String> out = new java.util.ArrayList<>();
		// Reads the dialog's list items through its Robolectric shadow, in display order, as plain
		// strings.
		for (CharSequence item : shadowOf(dialog).getItems())
			out.add(item.toString());
		return out;
	}

	private static Intent chosen(Intent chooser)
	{
		// Fails if the intent is not a chooser, then returns the intent it wraps.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static JsonObject only(com.google.gson.JsonArray rows, String key, String value)
	{
		// Finds exactly one row whose key has the given value. A second match fails with "more
		// than one", and no match fails too.
		JsonObject found = null;
		for (JsonElement e : rows)
		{
			if (e.getAsJsonObject().get(key).getAsString().equals(value))
			{
				assertNull("more than one", found);
				found = e.getAsJsonObject();
			}
		}
		assertNotNull(found);
		return found;
	}
}
