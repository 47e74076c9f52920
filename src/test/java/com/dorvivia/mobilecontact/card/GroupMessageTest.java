/*
 * Tests how recipients are picked from member lists and how texts or mail are sent to them, both
 * through the full UI after a Harness sign-in and directly against the list adapters. The UI tests
 * open a class list with openClass, select rows with tapRow, and then inspect the intents that
 * were started or the test server's recorded data. A user with free SMS gets the in-app
 * SmsFragment, which posts to the server; other users get ACTION_SENDTO or a mail chooser. The
 * adapter tests set the signed-in user in preferences, build members by reflection, and read the
 * select count that the anonymous adapters write into the shared mCount field.
 */
package com.dorvivia.mobilecontact.card;

import static com.dorvivia.mobilecontact.Harness.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvivia.mobilecontact.Harness;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.ClassData;
import com.dorvivia.mobilecontact.dto.FacultyData;
import com.dorvivia.mobilecontact.dto.StaffData;
import com.dorvivia.mobilecontact.dto.StudentData;
import com.dorvivia.mobilecontact.fragment.professorlist.ProfessorListAdapter;
import com.dorvivia.mobilecontact.fragment.sms.SmsFragment;
import com.dorvivia.mobilecontact.fragment.stafflist.StaffListAdapter;
import com.dorvivia.mobilecontact.fragment.studentlist.StudentListAdapter;
import com.dorvivia.mobilecontact.fragment.studentlist.StudentListFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.library.utils.PreferUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Text or mail to several members of a class list: through the phone's apps for a user without
 * free SMS (s1001), through the school's server for one with it (f2001); and how the member
 * lists pick the recipients.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMessageTest
{
	/**
	 * Set by openClass; view, tapRow and openFreeSms read mMain or mList, so each UI test calls
	 * openClass first.
	 */
	private MainActivity mMain;
	private Fragment mList;
	/** The last count a list adapter reported. */
	private int mCount;

	@Before
	public void setUp() throws Exception
	{
		Harness.server().reset();
	}

	@Test
	public void selectedMembersGetOneSmsAndOneMail()
	{
		openClass("s1001", "pw1001", "01010001001", "CBA-BS-2021");

		click(view(R.id.sendSmsButton));
		tapRow("1002");
		tapRow("1001");
		click(view(R.id.confirmButton));
		// nextStarted returns the next started activity intent, or null when none is left;
		// openClass has already drained the earlier ones.
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The numbers do not come out in tap order: 1002 was tapped first but comes second, and
		// each number ends with a semicolon.
		assertEquals("smsto:010-1000-1001;010-1000-1002;", sms.getDataString());

		click(view(R.id.sendMailButton));
		tapRow("1002");
		tapRow("1003");
		click(view(R.id.confirmButton));
		// Mail goes through a chooser, and the wrapped ACTION_SEND intent carries the addresses.
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "seoyeon@school.example", "jihoon@school.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	/** An unshared number can't be picked, and confirming nothing keeps the selection open. */
	@Test
	public void selectionRefusesUnsharedNumbersAndAnEmptyChoice()
	{
		openClass("s1001", "pw1001", "01010001001", "CBA-BS-2021");
		click(view(R.id.sendSmsButton));
		tapRow("1003");
		// Tapping a member whose number is not shared shows the not-open toast instead of
		// selecting the member.
		assertEquals(mMain.getString(R.string.msg_not_open_info), ShadowToast.getTextOfLatestToast());

		click(view(R.id.confirmButton));
		assertEquals(mMain.getString(R.string.msg_please_select), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		// The confirm bar is still visible, so selection stays active after the empty confirm.
		assertEquals(View.VISIBLE, view(R.id.confirmLinearLayout).getVisibility());
	}

	@Test
	public void freeSmsGoesThroughTheServer()
	{
		openClass("f2001", "pw2001", "01020002001", "CBA-BS-2021");
		// This user has free SMS, so confirming opens SmsFragment instead of starting an intent,
		// as openFreeSms asserts.
		Fragment sms = openFreeSms("1002", "1003");
		assertEquals("010-1000-1002, 010-1000-1003", text(sms, R.id.sendTargetTextView));
		// The two radio buttons offer the sender's numbers as the callback; the second one is
		// chosen below.
		assertEquals("010-2000-2001", text(sms, R.id.rbSender1));
		assertEquals("02-555-2001", text(sms, R.id.rbSender2));

		((RadioButton) sms.getView().findViewById(R.id.rbSender2)).setChecked(true);
		((EditText) sms.getView().findViewById(R.id.sendMsgEditText)).setText("내일 휴강입니다");
		click(sms.getView().findViewById(R.id.mSendSmsButton));

		// The server's sentsms array records each accepted request, and index 0 is this send.
		JsonObject sent = server().getData().getAsJsonArray("sentsms").get(0).getAsJsonObject();
		assertEquals("2001", sent.get("memberidx").getAsString());
		assertEquals("02-555-2001", sent.get("callback").getAsString());
		// toString keeps the JSON form, so both the numbers and their order in the mobile array
		// are checked.
		assertEquals("[\"010-1000-1002\",\"010-1000-1003\"]", sent.get("mobile").toString());
		assertEquals("내일 휴강입니다", sent.get("text").getAsString());
		assertTrue(server().getSmsLog().contains("SMS 02-555-2001 -> 010-1000-1003: 내일 휴강입니다"));
		assertEquals(mMain.getString(R.string.msg_success_send_sms), ShadowToast.getTextOfLatestToast());
		// A successful send removes the fragment.
		assertFalse(sms.isAdded());
	}

	/**
	 * An empty text is not sent; a refusal from the server is shown and the screen stays; offline,
	 * the phone's SMS app is used.
	 */
	@Test
	public void freeSmsRefusalsAndOffline()
	{
		openClass("f2001", "pw2001", "01020002001", "CBA-BS-2021");
		Fragment sms = openFreeSms("1002");
		// The request count is taken before sending empty text; an unchanged count proves nothing
		// reached the server.
		long served = server().getRequestCount();
		click(sms.getView().findViewById(R.id.mSendSmsButton));
		assertEquals(served, server().getRequestCount());

		// Clearing free SMS for member 2001 on the server makes the server refuse the next send.
		for (JsonElement f : server().getData().getAsJsonArray("faculty"))
			if (f.getAsJsonObject().get("memberidx").getAsString().equals("2001"))
				f.getAsJsonObject().addProperty("freesms", "n");
		((EditText) sms.getView().findViewById(R.id.sendMsgEditText)).setText("공지");
		click(sms.getView().findViewById(R.id.mSendSmsButton));
		assertEquals(0, server().getData().getAsJsonArray("sentsms").size());
		assertTrue(sms.isAdded());
		String toast = ShadowToast.getTextOfLatestToast();
		assertNotEquals(mMain.getString(R.string.msg_success_send_sms), toast);
		assertFalse(toast.isEmpty());

		click(sms.getView().findViewById(R.id.cancelButton));
		assertFalse(sms.isAdded());
		// With offlineMode set, the same flow skips the fragment and hands the number to the
		// phone's SMS app.
		PreferUtil.setPreferencesBoolean(mMain, "offlineMode", true);
		click(view(R.id.sendSmsButton));
		tapRow("1002");
		click(view(R.id.confirmButton));
		assertEquals("smsto:010-1000-1002;", nextStarted().getDataString());
		assertNull(mMain.getSupportFragmentManager().findFragmentByTag(SmsFragment.class.getName()));
	}

	/** Without free SMS, twenty are the most: a 21st is refused by row and by box, but a selected row can still be let go. */
	@Test
	public void facultyAndStaffListsKeepTwentyRecipientsAndLetOneGo()
	{
		// The first member gets id 9000, the same as this user, so row 0 is the viewer's own row.
		user("9000");
		ProfessorListAdapter professors = professorAdapter();
		// Twenty-one members is one more than the limit.
		professors.setMemberList(members(FacultyData.class, "9000", "Kim", 21));
		professors.setSelectMode(true, 1);
		keepsTwenty(professors);
		StaffListAdapter staff = staffAdapter();
		staff.setMemberList(members(StaffData.class, "9001", "Kim", 21));
		staff.setSelectMode(true, 1);
		keepsTwenty(staff);

		// Exporting contacts, the own row's box is refused as its row is.
		professors.setSelectMode(true, 4);
		professors.setAllDeselect();
		tap(professors, 0, true);
		assertEquals(0, professors.getSelectedDatas().size());
	}

	/** Select all counts what is selected, hidden by a search or not, and deselect all lets the hidden go too. */
	@Test
	public void selectAllCountsAndDeselectAllClearsMembersHiddenBySearch()
	{
		user("9000");
		ProfessorListAdapter professors = professorAdapter();
		ArrayList<FacultyData> faculty = members(FacultyData.class, "9000", "Kim", 4);
		// The names become Park, Lee, Kim 2 and Kim 3, and Park is the viewer's own row.
		faculty.get(0).setName("Park");
		faculty.get(1).setName("Lee");
		professors.setMemberList(faculty);
		professors.setSelectMode(true, 3);
		professors.searchList("Lee");
		tap(professors, 0, false);
		professors.searchList("Kim");
		professors.setAllSelect();
		// Three means Lee, who was selected while the list showed only Lee, plus Kim 2 and Kim 3;
		// Lee is counted even though the Kim search hides him.
		assertEquals(3, mCount);
		professors.searchList("");
		professors.setAllSelect();
		// Still 3 with every row shown, because select all does not add Park, the viewer's own
		// row.
		assertEquals(3, mCount);
		professors.searchList("Kim");
		professors.setAllDeselect();
		// Deselecting under the Kim search clears Lee too, even though he is hidden.
		assertEquals(0, professors.getSelectedDatas().size());

		StaffListAdapter staff = staffAdapter();
		staff.setMemberList(members(StaffData.class, "9000", "Kim", 3));
		staff.setSelectMode(true, 3);
		staff.setAllSelect();
		// Three staff with the first one being the viewer leaves 2 after select all.
		assertEquals(2, mCount);
	}

	/**
	 * Select all passes over members without a number and stops at twenty, a tap past twenty is
	 * refused, deselect all clears members hidden by a search, and exporting, a box is refused as its
	 * row is. A list still to come can be selected and deselected.
	 */
	@Test
	public void classListSelectionKeepsItsRulesPastASearch()
	{
		user("9000");
		StudentListAdapter students = new StudentListAdapter(RuntimeEnvironment.getApplication(), new ClassData(), false)
		{
			public void onItemClick(ArrayList<StudentData> list, int position) {}
			public void onResultCount(int count) {}
			public void onCheckCount(int count) { mCount = count; }
		};
		// Select all and deselect all on a list with no members set must run without failing.
		students.setSelectMode(true, 1);
		students.setAllSelect();
		students.setAllDeselect();

		// The ids are 500 and then 1 to 24, so no row belongs to viewer 9000.
		ArrayList<StudentData> list = members(StudentData.class, "500", "Kim", 25);
		list.get(0).setName("Lee");
		list.get(1).setMobile(null);
		students.setMemberList(list);
		students.searchList("Lee");
		tap(students, 0, false);
		students.searchList("Kim");
		students.setAllSelect();
		// Twenty-one is Lee, tapped before the search, plus twenty from select all, which passed
		// over member 1 because he has no number.
		assertEquals(21, students.getSelectedDatas().size());
		assertFalse(list.get(1).isSelected);
		// Row 23 under the Kim search is beyond the twenty selected, so the tap is refused and the
		// count stays 21.
		tap(students, 23, false);
		assertEquals(21, students.getSelectedDatas().size());
		students.setAllDeselect();
		assertEquals(0, students.getSelectedDatas().size());

		students.setSelectMode(true, 4);
		students.searchList("");
		// With the search cleared, row 1 is the member without a number, and tapping his box is
		// refused just as tapping his row is.
		tap(students, 1, true);
		assertEquals(0, students.getSelectedDatas().size());
	}

	/** A faculty list adapter whose select count lands in mCount. */
	private ProfessorListAdapter professorAdapter()
	{
		return new ProfessorListAdapter(RuntimeEnvironment.getApplication(), false)
		{
			public void onItemClick(ArrayList<FacultyData> list, int position) {}
			public void onCheckCount(int count) { mCount = count; }
		};
	}

	/** A staff list adapter whose select count lands in mCount. */
	private StaffListAdapter staffAdapter()
	{
		return new StaffListAdapter(RuntimeEnvironment.getApplication(), false)
		{
			public void onItemClick(ArrayList<StaffData> list, int position) {}
			public void onCheckCount(int count) { mCount = count; }
		};
	}

	private void keepsTwenty(BaseAdapter adapter)
	{
		// Tapping rows 0 to 19 reaches the limit; re-tapping row 19 releases it (19), tapping it
		// again restores 20, and row 20's box is then refused with the limit toast and left
		// unchecked.
		for (int i = 0; i < 20; i++)
			tap(adapter, i, false);
		assertEquals(20, mCount);
		tap(adapter, 19, false);
		assertEquals(19, mCount);
		tap(adapter, 19, false);
		tap(adapter, 20, true);
		assertEquals(20, mCount);
		assertEquals(string(R.string.msg_limit_sms_count), ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBox) adapter.getView(20, null, null).findViewById(R.id.checkBox)).isChecked());
	}

	/** Taps a list row, or its box. */
	private static void tap(BaseAdapter adapter, int position, boolean box)
	{
		// getView with no convertView builds a fresh row bound to the member's current state, and
		// performClick runs that view's listener.
		View row = adapter.getView(position, null, null);
		(box ? row.findViewById(R.id.checkBox) : row).performClick();
	}

	/** Members "<name> 0".. with numbers 010-9-<n> and ids "1".., but the first id given. */
	private static <T> ArrayList<T> members(Class<T> type, String first, String name, int count)
	{
		// Reflection lets one builder serve FacultyData, StaffData and StudentData; a missing
		// setter or constructor fails the test with an AssertionError.
		ArrayList<T> list = new ArrayList<>();
		try
		{
			for (int i = 0; i < count; i++)
			{
				T member = type.getConstructor().newInstance();
				type.getMethod("setMemberidx", String.class).invoke(member, i == 0 ? first : String.valueOf(i));
				type.getMethod("setName", String.class).invoke(member, name + " " + i);
				type.getMethod("setMobile", String.class).invoke(member, "010-9-" + i);
				list.add(member);
			}
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
		return list;
	}

	/** The signed-in member, without free SMS. */
	private static void user(String memberIdx)
	{
		// Stores the user in the app's preferences, where the adapters look for the viewer's id,
		// member type and free-SMS flag.
		PreferUtil.setPreferences(RuntimeEnvironment.getApplication(), "memberIdx", memberIdx);
		PreferUtil.setPreferences(RuntimeEnvironment.getApplication(), "memberType", "faculty");
		PreferUtil.setPreferencesBoolean(RuntimeEnvironment.getApplication(), "freesmsable", false);
	}

	private static String string(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private Fragment openFreeSms(String... members)
	{
		click(view(R.id.sendSmsButton));
		for (String member : members)
			tapRow(member);
		click(view(R.id.confirmButton));
		assertNull(nextStarted());
		return mMain.getSupportFragmentManager().findFragmentByTag(SmsFragment.class.getName());
	}

	private void openClass(String id, String password, String phone, String classnumber)
	{
		mMain = (MainActivity) signIn(id, password, true, phone);
		// Drains the intents started during sign-in, so later nextStarted calls see only the ones
		// this test causes.
		while (nextStarted() != null)
			;
		for (ClassData c : SnappyDbMgr.getClassData(mMain))
			if (c.getClassnumber().equals(classnumber))
				mMain.setStudentListFragment(c, false);
		settle();
		mList = mMain.getSupportFragmentManager().findFragmentByTag(StudentListFragment.class.getName());
	}

	private View view(int id)
	{
		return mList.getView().findViewById(id);
	}

	private void tapRow(String memberidx)
	{
		ListView list = (ListView) view(R.id.listView);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			// The cast to StudentData limits tapRow to the class list; if no row has the id, the
			// test fails.
			if (((StudentData) adapter.getItem(i)).getMemberidx().equals(memberidx))
			{
				click(adapter.getView(i, null, list));
				return;
			}
		}
		fail("no row for " + memberidx);
	}

	private static String text(Fragment fragment, int id)
	{
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}
}
