/*
 * Robolectric tests that walk from the home course list into a course's home, its class tabs,
 * professors by major and staff by department, and check the rows each screen lists. Each test
 * signs in, taps rows by their text, and compares rows, titles or tab labels with the test
 * server's data. Some tests edit that data through data(...) after sign-in to show that a screen
 * fetches again, or turn on the "offlineMode" preference to show what comes from the local store.
 * After each back press, settle() runs before the next top() lookup.
 */
package com.dorvivia.mobilecontact.browse;

import static com.dorvivia.mobilecontact.Harness.*;
import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.fragment.courselist.CourseListFragment;
import com.dorvivia.mobilecontact.fragment.departmentlist.DepartmentListFragment;
import com.dorvivia.mobilecontact.fragment.majorlist.MajorListFragment;
import com.dorvivia.mobilecontact.fragment.professordetaillist.ProfessorDetailFragment;
import com.dorvivia.mobilecontact.fragment.professorlist.ProfessorListFragment;
import com.dorvivia.mobilecontact.fragment.staffdetaillist.StaffDetailFragment;
import com.dorvivia.mobilecontact.fragment.stafflist.StaffListFragment;
import com.dorvivia.mobilecontact.fragment.studentlist.StudentListFragment;
import com.dorvivia.mobilecontact.fragment.subcoursedetail.SubGroupDetailListFragment;
import com.dorvivia.mobilecontact.fragment.subcourselist.SubgroupListFragment;
import com.library.utils.PreferUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** J9 a course home, J10 a course's classes in tabs, J11 professors by major, J12 staff by department. */
@RunWith(RobolectricTestRunner.class)
public class CourseBrowseTest extends BrowseTestBase
{
	@Test
	public void courseHomeListsFacultyStaffAllAndFavouriteClasses()
	{
		// The server edit comes after sign-in, so the stored CBA home still has two faculty until
		// the course home is opened.
		signInAs("f2001");
		// The course home is fetched again when it opens: the server's CBA faculty is now one.
		data("courses").get(2).getAsJsonObject().getAsJsonObject("home").getAsJsonArray("faculty").remove(1);
		// Opening the course home triggers the refetch. The faculty row then counts one, while
		// staff stays at two.
		tapRow(list(top(CourseListFragment.class)), "College of Business");
		// The rows are expected in a fixed order: faculty, staff, the all-classes row, then the
		// favourite class with its member count, 3 here.
		assertEquals(Arrays.asList(
				getString(R.string.course_professor) + " / " + getString(R.string.professor) + " 1명",
				getString(R.string.course_staff) + " / " + getString(R.string.staff) + " 2명",
				"College of Business Contacts / " + getString(R.string.msg_course_all_data),
				"BS Class of 2021 / 3명"), rows(list(top(SubgroupListFragment.class))));
		// Shows that the refetched home also replaced the stored copy, not just the screen.
		assertEquals(1, SnappyDbMgr.getCourseHomeData(mContext, "CBA").getFaculty().size());

		// The faculty row lists each professor with a title line and an office phone line.
		tapRow(list(top(SubgroupListFragment.class)), getString(R.string.course_professor));
		assertEquals(Arrays.asList("한상철 / 학장\n02-555-2001"), rows(list(top(ProfessorListFragment.class))));
		// Going back returns to the course home list, which the next tapRow reads again through
		// top().
		mMain.onBackPressed();
		settle();
		tapRow(list(top(SubgroupListFragment.class)), getString(R.string.course_staff));
		assertEquals(Arrays.asList("배은영", "서지혜"), titles(list(top(StaffListFragment.class))));
		mMain.onBackPressed();
		settle();
		tapRow(list(top(SubgroupListFragment.class)), "BS Class of 2021");
		// A class opened from the course home is flagged as favourite. The same kind of class
		// opened from the tabs, in the next test, is not.
		assertTrue(top(StudentListFragment.class).getArguments().getBoolean("isFavorite"));
		assertEquals(Arrays.asList("김민준", "이서연", "박지훈"), titles(list(top(StudentListFragment.class))));
	}

	/**
	 * The all row of a course opens its classes grouped into one pager page per programme, with a
	 * tab strip above.
	 */
	@Test
	public void allRowShowsTheCoursesClassesInTabsAndOpensAClass()
	{
		signInAs("f2001");
		tapRow(list(top(CourseListFragment.class)), "College of Business");
		tapRow(list(top(SubgroupListFragment.class)), "College of Business Contacts");
		SubGroupDetailListFragment classes = top(SubGroupDetailListFragment.class);
		// The tab strip is shown only when the course has more than one programme. Here there are
		// three: BS, MS and DR.
		View tabs = find(classes, R.id.indicator);
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals(Arrays.asList(getString(R.string.bs), getString(R.string.ms), getString(R.string.dr)), texts(tabs));
		ViewPager pager = (ViewPager) find(classes, R.id.pager);
		// Clicks the second child of the strip's first child, which is tab index 1. The pager is
		// expected to follow to page 1.
		click(((android.view.ViewGroup) ((android.view.ViewGroup) tabs).getChildAt(0)).getChildAt(1));
		assertEquals(1, pager.getCurrentItem());
		// Page 1 holds only the MS classes, each with its member count.
		assertEquals(Arrays.asList("MS Class of 2023 / 2명"), rows(list(page(classes, 1))));
		tapRow(list(page(classes, 1)), "MS Class of 2023");
		StudentListFragment students = top(StudentListFragment.class);
		// Unlike the favourite class opened from the course home, a class picked from the tabs
		// opens with isFavorite false.
		assertFalse(students.getArguments().getBoolean("isFavorite"));
		assertEquals(Arrays.asList("최수아", "정도윤"), titles(list(students)));

		// A course with one programme gets one page and no tab strip.
		tap(R.id.btnHome);
		// home puts its course list in place of the earlier one
		assertEquals(1, mMain.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CourseListFragment).count());
		// This course has a single programme, so its detail screen is expected to have one page
		// and no tab strip.
		tapRow(list(top(CourseListFragment.class)), "Graduate School of Business");
		tapRow(list(top(SubgroupListFragment.class)), "Graduate School of Business Contacts");
		classes = top(SubGroupDetailListFragment.class);
		// With one programme the strip is GONE, and page 0 carries all the classes.
		assertEquals(View.GONE, find(classes, R.id.indicator).getVisibility());
		assertEquals(Arrays.asList("EMBA 15th / 3명"), rows(list(page(classes, 0))));
	}

	@Test
	public void offlineCourseHomeComesFromTheStoreAndAllIsRefused() throws Exception
	{
		// Signing in first fills the local store. The reset right after drops the server state, so
		// nothing below can come from the server.
		signInAs("f2001");
		server().reset();
		PreferUtil.setPreferencesBoolean(mContext, "offlineMode", true);
		tap(R.id.btnHome);
		// All four home rows (Faculty, Staff and two courses) come from the store while offline.
		assertEquals(4, titles(list(top(CourseListFragment.class))).size());
		tapRow(list(top(CourseListFragment.class)), "College of Business");
		// The course home keeps its four rows offline: faculty, staff, all and the favourite
		// class.
		assertEquals(4, rows(list(top(SubgroupListFragment.class))).size());
		tapRow(list(top(SubgroupListFragment.class)), "College of Business Contacts");
		// The all row needs the server, so offline it shows the offline toast and adds no detail
		// fragment.
		assertEquals(getString(R.string.error_offline), ShadowToast.getTextOfLatestToast());
		assertNull(mMain.getSupportFragmentManager().findFragmentByTag(SubGroupDetailListFragment.class.getName()));
	}

	/** Offline the class tabs come from the stored classes of every course; a BS class of MBA stays out of CBA's. */
	@Test
	public void offlineClassTabsKeepToTheirCourse()
	{
		// Before sign-in, clones the CBA BS class into an MBA BS class. The sync then stores a BS
		// class under a second course.
		com.google.gson.JsonObject mbaBs = copyOf("classes", "classnumber", "CBA-BS-2021");
		mbaBs.addProperty("course", "MBA");
		mbaBs.addProperty("classnumber", "MBA-BS-2019");
		mbaBs.addProperty("classno", "2019");
		data("classes").add(mbaBs);
		signInAs("f2001");
		PreferUtil.setPreferencesBoolean(mContext, "offlineMode", true);
		// Opens the all screen straight from the stored class, so no server call is involved once
		// offline.
		openAllOf("CBA-BS-2021");
		// CBA's first tab still lists only its own BS class; the MBA BS class is kept out.
		assertEquals(Arrays.asList("BS Class of 2021 / 3명"), rows(list(page(top(SubGroupDetailListFragment.class), 0))));
		mMain.onBackPressed();
		settle();
		openAllOf("MBA-EMBA-15");
		// MBA's tabs now show EMBA and BS, because the added BS class belongs to MBA.
		assertEquals(Arrays.asList("EMBA", getString(R.string.bs)), texts(find(top(SubGroupDetailListFragment.class), R.id.indicator)));
	}

	/**
	 * Opens the all screen for the stored class with this number. If none matches, nothing opens;
	 * a duplicate number would open it twice.
	 */
	private void openAllOf(String classnumber)
	{
		for (com.dorvivia.mobilecontact.dto.ClassData c : SnappyDbMgr.getClassData(mContext))
			if (c.getClassnumber().equals(classnumber))
				mMain.setCourseHomeAllFragment(c);
		settle();
	}

	@Test
	public void majorsListTheirProfessorsAndOpenACard()
	{
		// The Faculty group row leads to majors, headed by an "All professors" row.
		signInAs("f2001");
		tapRow(list(top(CourseListFragment.class)), "Faculty");
		assertEquals(Arrays.asList("All professors", "Finance", "Accounting", "Strategy"), titles(list(top(MajorListFragment.class))));
		tapRow(list(top(MajorListFragment.class)), "All professors");
		assertEquals(Arrays.asList("한상철", "임재원", "오미경"), titles(list(top(ProfessorListFragment.class))));
		mMain.onBackPressed();
		settle();
		tapRow(list(top(MajorListFragment.class)), "Finance");
		// A major's list shows each professor with the major name and email on the second line.
		assertEquals(Arrays.asList("한상철 / Finance\nhan@school.example"), rows(list(top(ProfessorListFragment.class))));
		tapRow(list(top(ProfessorListFragment.class)), "한상철");
		assertTrue(texts(top(ProfessorDetailFragment.class).getView()).contains("한상철"));
	}

	@Test
	public void departmentsListTheirStaffAndOpenACard()
	{
		signInAs("f2001");
		// The Staff group row leads to departments, headed by an "All Staff members" row.
		tapRow(list(top(CourseListFragment.class)), "Staff");
		assertEquals(Arrays.asList("All Staff members", "Academic Affairs", "IT Services"), titles(list(top(DepartmentListFragment.class))));
		tapRow(list(top(DepartmentListFragment.class)), "IT Services");
		assertEquals(Arrays.asList("문태호"), titles(list(top(StaffListFragment.class))));
		tapRow(list(top(StaffListFragment.class)), "문태호");
		assertTrue(texts(top(StaffDetailFragment.class).getView()).contains("문태호"));
	}

	@Test
	public void studentsGetNoBulkContactButtonsOnFacultyAndStaffLists()
	{
		// Signs in as a student, whose faculty and staff lists are expected to hide the bulk
		// buttons.
		signInAs("s1001");
		tap(R.id.menuProf);
		tapRow(list(top(MajorListFragment.class)), "All professors");
		assertGone(top(ProfessorListFragment.class));
		tap(R.id.menuStaf);
		tapRow(list(top(DepartmentListFragment.class)), "All Staff members");
		assertGone(top(StaffListFragment.class));
	}

	/**
	 * Checks that SMS, mail and export are hidden while add-tag stays visible. It also checks that
	 * the list still shows all three members, so hiding buttons does not filter rows.
	 */
	private static void assertGone(Fragment list)
	{
		for (int id : new int[] { R.id.sendSmsButton, R.id.sendMailButton, R.id.exportContactButton })
			assertEquals(View.GONE, find(list, id).getVisibility());
		assertEquals(View.VISIBLE, find(list, R.id.addTagButton).getVisibility());
		assertEquals(3, rows(list(list)).size());
	}

	/** The page fragment of the class tabs at this position. */
	private static Fragment page(SubGroupDetailListFragment classes, int position)
	{
		// Asks the adapter for the fragment at this position, as the pager itself would, so pages
		// other than the current one can be read.
		ViewPager pager = (ViewPager) find(classes, R.id.pager);
		return (Fragment) pager.getAdapter().instantiateItem(pager, position);
	}

	private String getString(int id)
	{
		// Resolves a string resource through the test context, so expected texts match the app's
		// locale.
		return mContext.getString(id);
	}
}
