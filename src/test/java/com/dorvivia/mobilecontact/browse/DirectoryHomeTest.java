/*
 * Robolectric tests of the home course list, the sync that stores the whole directory, and the
 * menu entry for the current course home. Each test signs in against the test server, often edits
 * the server's data afterwards, and then drives the app by tapping views or by calling
 * MainActivity directly. It then checks the screen, toasts, dialogs and the local store read
 * through SnappyDbMgr. Resetting the server after sign-in drops the session, which one test uses
 * to get a refused request.
 */
package com.dorvivia.mobilecontact.browse;

import static com.dorvivia.mobilecontact.Harness.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.CourseData;
import com.dorvivia.mobilecontact.dto.FacultyData;
import com.dorvivia.mobilecontact.dto.StaffData;
import com.dorvivia.mobilecontact.dto.StudentData;
import com.dorvivia.mobilecontact.fragment.courselist.CourseListFragment;
import com.dorvivia.mobilecontact.fragment.courselist.MDCListFragment;
import com.dorvivia.mobilecontact.fragment.professorlist.ProfessorListFragment;
import com.dorvivia.mobilecontact.fragment.setting.AppUseSettingFragment;
import com.dorvivia.mobilecontact.fragment.setting.MyInfoSettingFragment;
import com.dorvivia.mobilecontact.fragment.subcourselist.SubgroupListFragment;
import com.google.gson.JsonObject;
import com.library.utils.PreferUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J7 the course groups at home, J8 the sync of the whole directory, J40 the menu's current course. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryHomeTest extends BrowseTestBase
{
	@Test
	public void homeListsTheCourseGroupsAndFetchesWhatChanged() throws Exception
	{
		// The first visit home lists Faculty and Staff first, then the courses, and stores all
		// four groups.
		signInAs("f2001");
		assertEquals(Arrays.asList("Faculty", "Staff", "College of Business", "Graduate School of Business"),
				titles(list(top(CourseListFragment.class))));
		assertEquals(4, SnappyDbMgr.getCourseData(mContext).size());

		// A professor's record changes and a course closes on the server; the next visit home follows both.
		data("faculty").get(1).getAsJsonObject().addProperty("email", "oh.new@school.example");
		// After the email edit, logs in from elsewhere so the server reports this member as
		// changed on the next home visit.
		otherDeviceLogsIn("f2002", "pw2002");
		// Removes the fourth course from the server; the home list and the store should both lose
		// it.
		data("courses").remove(3);
		// Returning home fetches only what changed. The updated email for member 2002 must reach
		// the store.
		tap(R.id.btnHome);
		assertEquals("oh.new@school.example", faculty("2002").getEmail());
		assertEquals(Arrays.asList("Faculty", "Staff", "College of Business"), titles(list(top(CourseListFragment.class))));
		// The closed course is removed from the store, not only hidden from the list.
		assertEquals(3, SnappyDbMgr.getCourseData(mContext).size());
	}

	@Test
	public void severalMdcCoursesShareOneRowForNonStudents()
	{
		// Adds two courses with the same fields as MBA except code and title, before sign-in, so
		// the first sync sees them.
		addCourse("AMP", "Advanced Management Program");
		addCourse("FMP", "Finance Management Program");
		signInAs("f2001");
		// For a professor, the two added courses collapse into one trailing "MDC" row.
		assertEquals(Arrays.asList("Faculty", "Staff", "College of Business", "Graduate School of Business", "MDC"),
				titles(list(top(CourseListFragment.class))));

		tapRow(list(top(CourseListFragment.class)), "MDC");
		assertEquals(Arrays.asList("Advanced Management Program", "Finance Management Program"), titles(list(top(MDCListFragment.class))));
		tapRow(list(top(MDCListFragment.class)), "Finance Management Program");
		// Picking a course in the MDC list opens its course home with that course's record in the
		// "data" argument.
		assertEquals("FMP", ((CourseData) top(SubgroupListFragment.class).getArguments().getSerializable("data")).getCourse());
	}

	@Test
	public void studentsSeeEachMdcCourseAsItsOwnRow()
	{
		addCourse("AMP", "Advanced Management Program");
		addCourse("FMP", "Finance Management Program");
		signInAs("s1001");
		// A student gets each course as its own row after Faculty and Staff. The expected order is
		// alphabetical by title.
		assertEquals(Arrays.asList("Faculty", "Staff", "Advanced Management Program", "College of Business", "Finance Management Program",
				"Graduate School of Business"), titles(list(top(CourseListFragment.class))));
	}

	@Test
	public void refusedGroupRequestShowsTheServersMessage() throws Exception
	{
		signInAs("f2001");
		// Resetting the server after sign-in leaves the app with a session the server no longer
		// knows.
		server().reset();
		tap(R.id.btnHome);
		// The toast shows the server's own refusal text, not a fixed app message.
		assertEquals("Your session is not valid. Please log in again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstRunSyncStoresTheDirectoryHomesTagsAndPhotos() throws Exception
	{
		signInAs("f2001");
		// The first sign-in sync sets firstRunFlag. The counts below come from the test server's
		// data.
		assertTrue(PreferUtil.getPreferencesBoolean(mContext, "firstRunFlag"));
		assertEquals(3, SnappyDbMgr.getClassData(mContext).size());
		assertEquals(3, SnappyDbMgr.getMajorData(mContext).size());
		assertEquals(2, SnappyDbMgr.getDepartmentData(mContext).size());
		assertEquals(2, SnappyDbMgr.getCourseHomeData(mContext, "CBA").getFaculty().size());
		assertEquals(1, SnappyDbMgr.getCourseHomeData(mContext, "MBA").getStaff().size());
		assertEquals("지도학생", SnappyDbMgr.getPrivateTagList(mContext).get(0).getTag());

		// Members of the professor's favourite class, with every faculty and staff member, and their photos on file.
		List<String> urls = new ArrayList<>();
		List<String> names = new ArrayList<>();
		// Only the members of the professor's favourite class are stored as students: 1001, 1002
		// and 1003.
		for (StudentData s : SnappyDbMgr.getStudentData(mContext))
		{
			names.add(s.getMemberidx());
			urls.add(s.getViewphotourl());
		}
		assertEquals(Arrays.asList("1001", "1002", "1003"), names);
		for (FacultyData f : SnappyDbMgr.getFacultyData(mContext))
			urls.add(f.getViewphotourl());
		for (StaffData s : SnappyDbMgr.getStaffData(mContext))
			urls.add(s.getViewphotourl());
		// 3 students plus every stored faculty and staff member give 9 photo URLs.
		assertEquals(9, urls.size());
		int saved = 0;
		for (String url : urls)
		{
			// Members without a photo have an empty URL, so no file is expected for them.
			if (url.isEmpty())
				continue;
			assertTrue(url, photoFile(url).length() > 0);
			saved++;
		}
		// 7 of the 9 URLs are non-empty, and each has a non-empty file saved on the device.
		assertEquals(7, saved);
	}

	@Test
	public void updateButtonSyncsAgainOnlineOnly()
	{
		signInAs("f2001");
		// Clones staff 3003 as a new member 3004 on the server after sign-in. Only a later sync
		// can store it.
		JsonObject newcomer = copyOf("staff", "memberidx", "3003");
		newcomer.addProperty("memberidx", "3004");
		newcomer.addProperty("name", "노유진");
		data("staff").add(newcomer);
		// Screen 10 is the app-use settings screen, which has an update button.
		mMain.setFragment(10);
		settle();
		click(find(top(AppUseSettingFragment.class), R.id.updateButton));
		// The update ran a full sync, so the store now has the fourth staff member.
		assertEquals(4, SnappyDbMgr.getStaffData(mContext).size());
		top(CourseListFragment.class);
		// After the sync the course list is on top with an empty back stack.
		assertEquals(0, mMain.getSupportFragmentManager().getBackStackEntryCount());

		// Removes the newcomer on the server again. Offline, this must not reach the store.
		data("staff").remove(3);
		PreferUtil.setPreferencesBoolean(mContext, "offlineMode", true);
		// Screen 7 is the my-info settings screen, whose update button is refused while offline.
		mMain.setFragment(7);
		settle();
		click(find(top(MyInfoSettingFragment.class), R.id.updateButton));
		assertEquals(mContext.getString(R.string.error_offline), ShadowToast.getTextOfLatestToast());
		// The store still has four staff, so the offline update did not sync.
		assertEquals(4, SnappyDbMgr.getStaffData(mContext).size());
	}

	@Test
	public void courseHomeFailureEndsTheSyncWithAnAlert()
	{
		signInAs("f2001");
		// Replaces one course's home with a plain string, so reading that home fails during the
		// sync.
		data("courses").get(3).getAsJsonObject().addProperty("home", "unreadable");
		mMain.setFragment(7);
		settle();
		click(find(top(MyInfoSettingFragment.class), R.id.updateButton));
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The sync stops with an alert telling the user to restart the app.
		assertTrue(texts(alert.getWindow().getDecorView()).contains("데이터 동기화중 오류가 발생하였습니다. 앱을 다시 시작해 주세요."));
		click(alert.getButton(DialogInterface.BUTTON_POSITIVE));
		// Confirming the alert finishes the main activity.
		assertTrue(mMain.isFinishing());
	}

	@Test
	public void menuRemembersAndReopensTheLastCourseHome()
	{
		signInAs("f2001");
		// The menu's current-course frame is hidden until a course home has been opened.
		View frame = mMain.findViewById(R.id.nowSelectedFrame);
		assertEquals(View.GONE, frame.getVisibility());
		tapRow(list(top(CourseListFragment.class)), "College of Business");
		assertEquals(View.VISIBLE, frame.getVisibility());
		// The frame names the opened course, followed by the contact label.
		assertEquals("College of Business " + mContext.getString(R.string.contact),
				((TextView) mMain.findViewById(R.id.nowSelectedCourseTextView)).getText().toString());

		tapRow(list(top(SubgroupListFragment.class)), mContext.getString(R.string.course_professor));
		top(ProfessorListFragment.class);
		// From a deeper screen, the menu entry goes back to that course's home. The home must be
		// the top back-stack entry and still hold CBA.
		tap(R.id.menuNowSelected);
		String topName = mMain.getSupportFragmentManager().getBackStackEntryAt(mMain.getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
		assertEquals(SubgroupListFragment.class.getName(), topName);
		assertEquals("CBA", ((CourseData) top(SubgroupListFragment.class).getArguments().getSerializable("data")).getCourse());
		assertEquals("CBA", mMain.getCourseData().getCourse());

		tap(R.id.btnHome);
		// Going home hides the frame and clears the activity's current course.
		assertEquals(View.GONE, frame.getVisibility());
		assertNull(mMain.getCourseData());
	}

	private FacultyData faculty(String idx)
	{
		// Looks up a stored faculty record by member id. A missing id fails the test with that id
		// as the message.
		for (FacultyData f : SnappyDbMgr.getFacultyData(mContext))
			if (f.getMemberidx().equals(idx))
				return f;
		throw new AssertionError(idx);
	}

	private static void addCourse(String code, String title)
	{
		// Starts from a copy of the MBA course so the new course has every field the app reads.
		// Only the code and English title are changed.
		JsonObject course = copyOf("courses", "course", "MBA");
		course.addProperty("course", code);
		course.addProperty("title_en", title);
		data("courses").add(course);
	}

	/** Another phone logs in as this member, which marks the member's record as changed. */
	private static void otherDeviceLogsIn(String userId, String password) throws Exception
	{
		// Posts a login form to the test server's getlogin endpoint, as a second device would.
		HttpURLConnection http = (HttpURLConnection) new URL(server().getBaseUrl() + "getlogin").openConnection();
		// Enabling output makes this request a POST with the form as its body.
		http.setDoOutput(true);
		// The body stream is closed before the response code is read, so the whole form is sent
		// first.
		try (OutputStream out = http.getOutputStream())
		{
			out.write(("type=portal&userid=" + userId + "&passwd=" + password).getBytes(StandardCharsets.UTF_8));
		}
		// A 200 response confirms the login was accepted and the member's record was marked
		// changed.
		assertEquals(200, http.getResponseCode());
		http.disconnect();
	}
}
