/*
 * Checks a class's student list on the directory screens, with its name search, student-type
 * filter and index bar, how classmates' shared fields show, and adding and removing a class
 * favourite on the server and in the local store. Tests that need more members or favourites add
 * them to the server data before signing in through BrowseTestBase. A class is reached either from
 * the favourites tab or from the course list, through openClassFromAllTab. favourites, storedClass
 * and storedStudents read the server and the store back after each tap.
 */
package com.dorvivia.mobilecontact.browse;

import static com.dorvivia.mobilecontact.Harness.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.ClassData;
import com.dorvivia.mobilecontact.dto.StudentData;
import com.dorvivia.mobilecontact.fragment.courselist.CourseListFragment;
import com.dorvivia.mobilecontact.fragment.favorite.FavoriteListFragment;
import com.dorvivia.mobilecontact.fragment.studentlist.StudentListFragment;
import com.dorvivia.mobilecontact.fragment.subcoursedetail.SubGroupDetailListFragment;
import com.dorvivia.mobilecontact.fragment.subcourselist.SubgroupListFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.library.utils.PreferUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J13 a class's students, J14 adding and removing a class favourite, J15 the favourites list. */
@RunWith(RobolectricTestRunner.class)
public class ClassStudentsTest extends BrowseTestBase
{
	@Test
	public void classListFiltersByNameAndStudentType()
	{
		// This member already has a favourite class on the server, so the favourites tab lists it.
		signInAs("f2001");
		tap(R.id.btnFavorite);
		tapRow(list(top(FavoriteListFragment.class)), "BS Class of 2021");
		StudentListFragment students = top(StudentListFragment.class);
		assertEquals(Arrays.asList("김민준", "이서연", "박지훈"), titles(list(students)));
		// The count label reads All with no filter and Searched once one applies.
		assertEquals("All 3members", text(students, R.id.tvResultCount));

		EditText name = (EditText) find(students, R.id.nameSearchEditText);
		name.setText("서연");
		click(find(students, R.id.searchButton));
		assertEquals(Arrays.asList("이서연"), titles(list(students)));

		// The type panel shows after the select box is tapped, with one checkbox per student type.
		ViewGroup types = (ViewGroup) find(students, R.id.frameCheckBox);
		click(find(students, R.id.frameSelectCb));
		assertEquals(View.VISIBLE, types.getVisibility());
		assertEquals(Arrays.asList("Regular", "Exchange"), texts(types));
		// Tapping the second type unchecks it and drops its students, leaving two.
		click(types.getChildAt(1));
		assertEquals(Arrays.asList("김민준", "박지훈"), titles(list(students)));
		assertEquals("Searched 2members", text(students, R.id.tvResultCount));

		// An empty name search shows the whole class; unchecking every type then shows no one, until a type is checked again.
		name.setText("");
		// The keyboard's search action runs the search as the button does; settle lets the list
		// refresh.
		name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		// The whole class of three shows again, since the empty name search also leaves the
		// unchecked type off.
		assertEquals(3, titles(list(students)).size());
		click(types.getChildAt(0));
		assertEquals(0, titles(list(students)).size());
		click(types.getChildAt(1));
		assertEquals(Arrays.asList("이서연"), titles(list(students)));
	}

	@Test
	public void indexBarJumpsToTheFirstNameOfALetter()
	{
		// Thirty copies of member 1003 with new ids 1100 to 1129; for i = 0 the names are 안가 and
		// Ahn A.
		for (int i = 0; i < 30; i++)
		{
			JsonObject student = copyOf("students", "memberidx", "1003");
			student.addProperty("memberidx", String.valueOf(1100 + i));
			// The names all share the initial ㅇ, and the assertions below place these thirty ahead
			// of the class's own members, so the first ㄱ name lands at position 30, past the top
			// of the list.
			student.addProperty("name", "안" + (char) ('가' + i));
			student.addProperty("name_en", "Ahn " + (char) ('A' + i));
			data("students").add(student);
		}
		signInAs("f2001");
		tap(R.id.btnFavorite);
		tapRow(list(top(FavoriteListFragment.class)), "BS Class of 2021");
		ListView list = list(top(StudentListFragment.class));
		assertEquals(0, list.getFirstVisiblePosition());

		// touchIndex taps the ㄱ slot of the index bar; the list scrolls so that position 30 is on
		// screen.
		touchIndex(list, mContext.getString(R.string.sections).indexOf('ㄱ'));
		assertTrue(list.getFirstVisiblePosition() > 0);
		// Position 30 holds the first student with a ㄱ initial.
		assertEquals("김민준", ((StudentData) list.getItemAtPosition(30)).getName());
		assertTrue(list.getFirstVisiblePosition() <= 30 && 30 <= list.getLastVisiblePosition());
		touchIndex(list, mContext.getString(R.string.sections).indexOf('ㅇ'));
		assertEquals(0, list.getFirstVisiblePosition());
	}

	@Test
	public void sharedFieldsFollowTheClassmatesOnlyRule()
	{
		// Student 1005's first share entry gets email q before sign-in; the rows below show how
		// shared fields then read inside and outside the viewer's class.
		shareOf("1005").addProperty("email", "q");
		signInAs("s1001");
		tapRow(list(top(CourseListFragment.class)), "College of Business");
		tapRow(list(top(SubgroupListFragment.class)), "BS Class of 2021");
		StudentListFragment own = top(StudentListFragment.class);
		assertTrue(rows(list(own)).contains("박지훈 / jihoon@school.example"));
		// The favourite star is hidden in the member's own class and shown in another.
		assertEquals(View.GONE, find(own, R.id.favoriteButton).getVisibility());

		mMain.onBackPressed();
		settle();
		openClassFromAllTab("MS Class of 2023");
		StudentListFragment other = top(StudentListFragment.class);
		// Rows are joined with " / ", and one text holds both company and email across a line
		// break.
		assertEquals(Arrays.asList("최수아 / 한빛회계법인 | 감사본부\nsua@school.example", "정도윤"), rows(list(other)));
		assertEquals(View.VISIBLE, find(other, R.id.favoriteButton).getVisibility());
	}

	@Test
	public void favouriteIsAddedAndRemovedOnTheServerAndInTheStore()
	{
		// favourites leaves out member 2001's favourite, so this list starts empty.
		signInAs("f2002");
		openClassFromAllTab("MS Class of 2023");
		View star = find(top(StudentListFragment.class), R.id.favoriteButton);
		click(star);
		// Adding puts the class on the server's favourites, marks the stored class y and saves its
		// two students locally.
		assertEquals(Arrays.asList("2002 CBA-MS-2023"), favourites());
		assertEquals("y", storedClass("CBA-MS-2023").getFavyn());
		assertEquals(Arrays.asList("1004", "1005"), storedStudents());

		click(star);
		assertEquals(0, favourites().size());
		assertEquals("n", storedClass("CBA-MS-2023").getFavyn());

		// Offline, the star only shows a toast and changes nothing on the server.
		PreferUtil.setPreferencesBoolean(mContext, "offlineMode", true);
		click(star);
		assertEquals(mContext.getString(R.string.error_offline), ShadowToast.getTextOfLatestToast());
		assertEquals(0, favourites().size());
	}

	@Test
	public void photoSaveModeAsksFirstAndSavesTheClassPhotos() throws Exception
	{
		signInAs("f2002");
		// With photo save mode on, the star asks first.
		PreferUtil.setPreferencesBoolean(mContext, "photoSaveMode", true);
		openClassFromAllTab("MS Class of 2023");
		View star = find(top(StudentListFragment.class), R.id.favoriteButton);
		click(star);
		// The negative button cancels, so no favourite is added.
		click(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(0, favourites().size());

		click(star);
		click(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		// The positive button adds the favourite, shows the save toast and writes each stored
		// student's photo to the file photoFile names, non-empty.
		assertEquals(Arrays.asList("2002 CBA-MS-2023"), favourites());
		assertEquals(mContext.getString(R.string.save_complete), ShadowToast.getTextOfLatestToast());
		for (StudentData s : SnappyDbMgr.getStudentData(mContext))
			assertTrue(s.getName(), photoFile(s.getViewphotourl()).length() > 0);
	}

	@Test
	public void favouritesListIsOrderedByProgrammeAndFollowsRemovals()
	{
		// Two more favourites of member 2001 are put on the server before sign-in; the tab lists
		// BS, MS, then EMBA, not the order they were added in.
		addFavourite("MBA", "EMBA", "MBA-EMBA-15");
		addFavourite("CBA", "MS", "CBA-MS-2023");
		signInAs("f2001");
		tap(R.id.btnFavorite);
		assertEquals(Arrays.asList("BS Class of 2021", "MS Class of 2023", "EMBA 15th"), titles(list(top(FavoriteListFragment.class))));

		// The class opens from the store: a student the server has since dropped is still listed.
		data("students").remove(7);
		tapRow(list(top(FavoriteListFragment.class)), "EMBA 15th");
		assertEquals(Arrays.asList("조현우", "강하은", "윤지민"), titles(list(top(StudentListFragment.class))));

		// The star removes this favourite; going back shows the list without it.
		click(find(top(StudentListFragment.class), R.id.favoriteButton));
		mMain.onBackPressed();
		settle();
		assertEquals(Arrays.asList("BS Class of 2021", "MS Class of 2023"), titles(list(top(FavoriteListFragment.class))));
	}

	private void openClassFromAllTab(String title)
	{
		// Goes home, through the college and its contacts subgroup, to the second pager page,
		// whose list holds the classes.
		tap(R.id.btnHome);
		tapRow(list(top(CourseListFragment.class)), "College of Business");
		tapRow(list(top(SubgroupListFragment.class)), "College of Business Contacts");
		ViewPager pager = (ViewPager) find(top(SubGroupDetailListFragment.class), R.id.pager);
		// settle lets the pager set up the new page before its list is read.
		pager.setCurrentItem(1);
		settle();
		// instantiateItem returns the page 1 fragment, whose list is then tapped.
		tapRow(list((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 1)), title);
	}

	private static void touchIndex(ListView list, int section)
	{
		// The index bar has one slot per character of the sections string.
		int sections = list.getContext().getString(R.string.sections).length();
		float x = list.getWidth() - 2;
		// x is two pixels in from the right edge; y is the middle of the section's slot when the
		// height inside the padding is split equally, e.g. a 1400 pixel inner height and 14
		// sections put section 0 at 50 pixels below the top padding.
		float y = list.getPaddingTop() + (section + 0.5f) * (list.getHeight() - list.getPaddingTop() - list.getPaddingBottom()) / sections;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 10 ms apart, make the tap; settle then lets the list
		// finish scrolling.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	private static String text(StudentListFragment fragment, int id)
	{
		return ((TextView) find(fragment, id)).getText().toString();
	}

	/** The server's favourites as "owner classnumber". */
	private static List<String> favourites()
	{
		List<String> out = new ArrayList<>();
		for (JsonElement e : data("favorites"))
			out.add(e.getAsJsonObject().get("owner").getAsString() + " " + e.getAsJsonObject().get("classnumber").getAsString());
		// Drops member 2001's own favourite, so the list holds only favourites the test adds.
		out.remove("2001 CBA-BS-2021");
		return out;
	}

	private ClassData storedClass(String classnumber)
	{
		for (ClassData c : SnappyDbMgr.getClassData(mContext))
			if (c.getClassnumber().equals(classnumber))
				return c;
		// Fails when no class with that number is in the local store.
		throw new AssertionError(classnumber);
	}

	private List<String> storedStudents()
	{
		List<String> out = new ArrayList<>();
		for (StudentData s : SnappyDbMgr.getStudentData(mContext))
			out.add(s.getMemberidx());
		return out;
	}

	private static JsonObject shareOf(String memberidx)
	{
		// Returns the server's first share object of that student, so changes made to it reach the
		// server's data.
		for (JsonElement e : data("students"))
			if (e.getAsJsonObject().get("memberidx").getAsString().equals(memberidx))
				return e.getAsJsonObject().getAsJsonArray("share").get(0).getAsJsonObject();
		throw new AssertionError(memberidx);
	}

	private static void addFavourite(String course, String subcourse, String classnumber)
	{
		JsonObject f = new JsonObject();
		// The favourite belongs to member 2001 and is appended to the server's favourites list.
		f.addProperty("owner", "2001");
		f.addProperty("course", course);
		f.addProperty("subcourse", subcourse);
		f.addProperty("classnumber", classnumber);
		data("favorites").add(f);
	}
}
