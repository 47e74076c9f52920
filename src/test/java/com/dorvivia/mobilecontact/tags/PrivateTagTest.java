/*
 * Exercises private tags through the real screens under Robolectric, with each test signed in as
 * account f2001 against a freshly reset harness server. The tests open the student list, a
 * student's card and the tag popup by clicks. They then check the outcome in two places: the
 * server's JSON, where taglinks are joined to privatetags by tagid and owner, and the students
 * kept by SnappyDbMgr. serverTags and storedTags return sorted TreeSets, so each assertion
 * compares one fixed string whatever order the tags were saved in. Store checks go through
 * waitUntil, so the store may be updated after confirm returns.
 */
package com.dorvivia.mobilecontact.tags;

import static com.dorvivia.mobilecontact.Harness.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvivia.mobilecontact.Harness;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.ClassData;
import com.dorvivia.mobilecontact.dto.StudentData;
import com.dorvivia.mobilecontact.dto.TagData;
import com.dorvivia.mobilecontact.fragment.studentdetaillist.StudentDetailFragment;
import com.dorvivia.mobilecontact.fragment.studentlist.StudentListFragment;
import com.dorvivia.mobilecontact.popup.PopupDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.library.utils.PreferUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** Private tags on one member (SET_PERSON_TAG) and on several (SET_GROUP_TAG), J21. */
@RunWith(RobolectricTestRunner.class)
public class PrivateTagTest
{
	/**
	 * Application context, used for SnappyDbMgr reads and preference writes.
	 */
	private Context mContext;
	private MainActivity mMain;

	@Before
	public void setUp() throws Exception
	{
		// Resetting before signIn means the sign-in downloads unmodified server data, whatever an
		// earlier test changed.
		Harness.server().reset();
		mContext = RuntimeEnvironment.getApplication();
		mMain = (MainActivity) signIn("f2001", "pw2001", true, "01020002001");
	}

	@Test
	public void aTagTypedOnACardIsSavedOnTheServerAndInTheStore()
	{
		Dialog popup = cardTagPopup();
		((EditText) popup.findViewById(R.id.editTag)).setText("세미나");
		click(popup.findViewById(R.id.btnConfirm));

		// The member keeps the tag he already had, so the server set holds the typed tag plus that
		// one, in TreeSet order.
		assertEquals("[세미나, 지도학생]", serverTags("2001", "1001").toString());
		// Polled rather than asserted at once, because the stored copy may catch up only after the
		// server has changed.
		waitUntil(() -> storedTags("1001").size() == 2);
		assertEquals("[세미나, 지도학생]", storedTags("1001").toString());
		// The owner's stored private tag list must also gain the new name, not only the student
		// record.
		assertTrue(tagNames(SnappyDbMgr.getPrivateTagList(mContext)).contains("세미나"));
	}

	@Test
	public void removingTheLastChipClearsTheMembersTags()
	{
		Dialog popup = cardTagPopup();
		// The card shows one chip, which the previous test's two-tag result implies, so tapping
		// child 0 removes the member's only tag before confirm.
		click(((ViewGroup) popup.findViewById(R.id.flowLayout)).getChildAt(0));
		click(popup.findViewById(R.id.btnConfirm));

		assertEquals("[]", serverTags("2001", "1001").toString());
		// Another member linked to the same tag keeps it, so only this member's link is removed,
		// not the tag itself.
		assertEquals("[지도학생]", serverTags("2001", "1004").toString());
		waitUntil(() -> storedTags("1001").isEmpty());
	}

	/** Next or confirm on an empty field adds no blank tag. */
	@Test
	public void anEmptyFieldAddsNoTag()
	{
		Dialog popup = cardTagPopup();
		ViewGroup chips = popup.findViewById(R.id.flowLayout);
		// Counted first so that both the next action and confirm are compared with the starting
		// chip count.
		int shown = chips.getChildCount();
		((EditText) popup.findViewById(R.id.editTag)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_NEXT);
		assertEquals(shown, chips.getChildCount());
		click(popup.findViewById(R.id.btnConfirm));
		assertEquals(shown, chips.getChildCount());
	}

	/** An alert shown with a dismiss listener reports its dismissal. */
	@Test
	public void anAlertReportsItsDismissal()
	{
		boolean[] dismissed = { false };
		// Both listener methods are overridden, but only the DialogInterface one sets the flag, so
		// the test proves the dialog's own dismiss callback reaches the listener.
		PopupDialog alert = PopupDialog.showAlert(mMain, "", "알림", null, new PopupDialog.OnPopupDismissListener()
		{
			@Override
			public void OnDismiss()
			{
			}

			@Override
			public void onDismiss(android.content.DialogInterface dialog)
			{
				dismissed[0] = true;
			}
		});
		alert.dismiss();
		// Runs queued work so the dismiss callback has fired before the flag is read.
		settle();
		assertTrue(dismissed[0]);
	}

	@Test
	public void taggingIsRefusedOffline()
	{
		ListView list = studentList("CBA-BS-2021");
		// Set after the list is built, so the list itself loads normally and only the tag actions
		// meet offline mode.
		PreferUtil.setPreferencesBoolean(mContext, "offlineMode", true);
		click(visible(mMain, R.id.addTagButton));
		assertEquals(mMain.getString(R.string.error_offline), ShadowToast.getTextOfLatestToast());
		// The selection bar never appears, so select mode was not entered.
		assertEquals(View.GONE, mMain.findViewById(R.id.selectCountLinearLayout).getVisibility());

		// Cleared so the next assertion can only pass on a toast raised by the card's button.
		ShadowToast.reset();
		click(row(list, "김민준"));
		Fragment detail = mMain.getSupportFragmentManager().findFragmentByTag(StudentDetailFragment.class.getName());
		// Kept so assertSame can prove the card's button opened no new dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		click(detail.getView().findViewById(R.id.addTagBottomButton));
		assertEquals(mMain.getString(R.string.error_offline), ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void selectedMembersGetAStoredTag()
	{
		ListView list = studentList("CBA-BS-2021");
		// The add-tag button enters select mode, the two row taps select members, and confirm
		// opens the group tag popup.
		click(visible(mMain, R.id.addTagButton));
		click(row(list, "이서연"));
		click(row(list, "김민준"));
		click(visible(mMain, R.id.confirmButton));

		Dialog popup = ShadowDialog.getLatestDialog();
		ListView known = popup.findViewById(R.id.listView);
		// Ticks the first known tag and types a new one; both selected members are then expected
		// to hold the same two-tag set.
		click(known.getChildAt(0).findViewById(R.id.cbTag));
		((EditText) popup.findViewById(R.id.editTag)).setText("스터디");
		click(popup.findViewById(R.id.btnConfirm));

		for (String idx : new String[] { "1001", "1002" })
		{
			assertEquals("[스터디, 지도학생]", serverTags("2001", idx).toString());
			assertEquals("[스터디, 지도학생]", storedTags(idx).toString());
		}
		// An unselected member gets nothing.
		assertEquals("[]", serverTags("2001", "1003").toString());
	}

	/** 최수아 joined his favourite class after the phone's last update, so she is not stored on it. */
	@Test
	public void aSelectionWithAnUnstoredStudentStillUpdatesTheStoredOnes()
	{
		JsonArray students = server().getData().getAsJsonArray("students");
		// Copies the first student's first class into the fourth student's classes on the server
		// only; setUp has already signed in, so the store does not list her in that class.
		students.get(3).getAsJsonObject().getAsJsonArray("classes").add(students.get(0).getAsJsonObject().getAsJsonArray("classes").get(0));
		ListView list = studentList("CBA-BS-2021");
		click(visible(mMain, R.id.addTagButton));
		click(row(list, "김민준"));
		click(row(list, "최수아"));
		click(visible(mMain, R.id.confirmButton));

		Dialog popup = ShadowDialog.getLatestDialog();
		click(((ListView) popup.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.cbTag));
		((EditText) popup.findViewById(R.id.editTag)).setText("스터디");
		click(popup.findViewById(R.id.btnConfirm));
		// The unstored member is still tagged on the server, and the stored one still gets the tag
		// locally.
		assertEquals("[스터디, 지도학생]", serverTags("2001", "1004").toString());
		assertEquals("[스터디, 지도학생]", storedTags("1001").toString());
	}

	/** 김민준's card in CBA-BS-2021, its tag popup opened. */
	private Dialog cardTagPopup()
	{
		click(row(studentList("CBA-BS-2021"), "김민준"));
		// Fragments are found by their class name used as the fragment tag.
		Fragment detail = mMain.getSupportFragmentManager().findFragmentByTag(StudentDetailFragment.class.getName());
		click(detail.getView().findViewById(R.id.addTagBottomButton));
		return ShadowDialog.getLatestDialog();
	}

	private ListView studentList(String classnumber)
	{
		for (ClassData c : SnappyDbMgr.getClassData(mContext))
			if (c.getClassnumber().equals(classnumber))
				mMain.setStudentListFragment(c, false);
		// Runs the pending fragment transaction so the list fragment and its rows exist before
		// lookup.
		settle();
		Fragment f = mMain.getSupportFragmentManager().findFragmentByTag(StudentListFragment.class.getName());
		return (ListView) f.getView().findViewById(R.id.listView);
	}

	/** The shown row of a list that carries this text. */
	static View row(ListView list, String text)
	{
		// Scans only the rows currently laid out, not every adapter item; the error reports both
		// counts so an off-screen row can be told apart from a missing one.
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		throw new AssertionError("no row " + text + " in " + texts(list) + " children " + list.getChildCount() + " count " + list.getCount());
	}

	/** The owner's tags on a member on the server, sorted. */
	static TreeSet<String> serverTags(String owner, String memberidx)
	{
		// Joins each link to every private tag: a link with a given tagid and memberidx
		// contributes that tag's name only when the tag has the same tagid and the given owner.
		// tagid is compared with JsonElement equality, so both arrays must store it as the same
		// JSON type.
		JsonObject db = server().getData();
		// The TreeSet sorts the names and drops duplicates, so a tag linked twice counts once.
		TreeSet<String> out = new TreeSet<>();
		for (JsonElement l : db.getAsJsonArray("taglinks"))
			for (JsonElement t : db.getAsJsonArray("privatetags"))
				if (l.getAsJsonObject().get("memberidx").getAsString().equals(memberidx)
						&& t.getAsJsonObject().get("tagid").equals(l.getAsJsonObject().get("tagid"))
						&& t.getAsJsonObject().get("owner").getAsString().equals(owner))
					out.add(t.getAsJsonObject().get("tag").getAsString());
		return out;
	}

	/** The tags the app stored on a student, sorted. */
	TreeSet<String> storedTags(String memberidx)
	{
		// The first stored student with this memberidx wins; an unstored member fails loudly
		// instead of looking untagged.
		for (StudentData s : SnappyDbMgr.getStudentData(mContext))
			if (s.getMemberidx().equals(memberidx))
				return new TreeSet<>(tagNames(s.getPrivatetag()));
		throw new AssertionError("no student " + memberidx);
	}

	static List<String> tagNames(List<TagData> tags)
	{
		// Keeps the input order; an empty list gives an empty list.
		List<String> out = new ArrayList<>();
		for (TagData t : tags)
			out.add(t.getTag());
		return out;
	}
}
