/*
 * Drives the attendance screens as a signed-in user through Harness and checks both the UI and the
 * attendance records kept in the server's data. Before each test the server data is reset, the
 * server clock is pinned to 9:30 today and fine location is granted. Student tests open the
 * attendance list and then the check screen. scan then delivers a location fix, taps in or out,
 * hands a QR result straight to the scanner fragment and closes the answer dialog. Staff tests
 * choose options from list dialogs through pick and read the rows with texts.
 */
package com.dorvivia.mobilecontact.account;

import static com.dorvivia.mobilecontact.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.dorvivia.mobilecontact.Harness;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.fragment.attend.AttendMainFragment;
import com.dorvivia.mobilecontact.fragment.attendcheck.AttendCameraFragment;
import com.dorvivia.mobilecontact.fragment.attendcheck.AttendCheckFragment;
import com.dorvivia.mobilecontact.fragment.attendcheck.FullScannerFragment;
import com.dorvivia.mobilecontact.fragment.attenddetail.AttendDetailFragment;
import com.dorvivia.mobilecontact.fragment.attendstaff.AttendStaffFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

/** Attendance: the student's check in and out with location and QR (J29), the staff overview (J30). */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest
{
	/**
	 * Sent as the device's position in scan. This exact point is recorded with outofbound "n".
	 * Adding 0.01 degrees of latitude, roughly 1.1 km north, is recorded as "y".
	 */
	private static final double CLASS_LAT = 37.4651, CLASS_LON = 126.9507;

	@Before
	public void setUp() throws Exception
	{
		// The server is started once per JVM and shared by every test, so its data is reset here.
		// The 9:30 clock is what the check-in assertions expect, e.g. intime "09:30".
		Harness.server().reset();
		server().setNow(LocalDate.now().atTime(9, 30));
		// Granted before sign-in, so the check screen has the permission and never asks for it.
		// locationAllowedWhenAskedStartsTheFixes denies it first to see the request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@After
	public void tearDown()
	{
		// Clears the pinned clock so later test classes that share this server see the real time
		// again.
		server().setNow(null);
	}

	@Test
	public void studentChecksInAndOutByQrInTheClassroom()
	{
		MainActivity main = openAttendance("s1001", "pw1001", true, "01010001001");
		AttendCheckFragment check = openCheck(main);

		// scan leaves the check screen open with the answer dialog closed. The record is then read
		// from the server data by timeidx "102" and memberidx "1001".
		scan(main, check, R.id.btnIn, CLASS_LAT, CLASS_LON, "FIN301-102-IN");
		JsonObject record = record("102", "1001");
		assertEquals("09:30", str(record, "intime"));
		assertEquals("n", str(record, "outofbound"));
		assertEquals("09:30", text(check, R.id.tvInTime));

		// Moving the clock before the check-out makes outtime (11:55) distinguishable from intime
		// (09:30).
		server().setNow(LocalDate.now().atTime(11, 55));
		scan(main, check, R.id.btnOut, CLASS_LAT, CLASS_LON, "FIN301-102-OUT");
		assertEquals("11:55", str(record("102", "1001"), "outtime"));
		assertEquals("11:55", text(check, R.id.tvOutTime));
		assertEquals(View.VISIBLE, check.getView().findViewById(R.id.llEmpty).getVisibility());
	}

	@Test
	public void farFromTheClassroomIsRecordedOutOfBound()
	{
		MainActivity main = openAttendance("s1002", "pw1002", true, "01010001002");
		scan(main, openCheck(main), R.id.btnIn, CLASS_LAT + 0.01, CLASS_LON, "FIN301-102-IN");
		assertEquals("y", str(record("102", "1002"), "outofbound"));
	}

	@Test
	public void wrongQrIsRefusedAndNothingIsRecorded()
	{
		MainActivity main = openAttendance("s1001", "pw1001", true, "01010001001");
		AttendCheckFragment check = openCheck(main);
		// First an out scan with no check-in before it, then an in scan with a different QR value.
		// scan still requires an answer dialog and a closed camera each time, yet no record exists
		// afterwards.
		scan(main, check, R.id.btnOut, CLASS_LAT, CLASS_LON, "FIN301-102-OUT");
		scan(main, check, R.id.btnIn, CLASS_LAT, CLASS_LON, "MBA510-202-IN");
		assertNull(record("102", "1001"));
		assertNull(fragment(main, AttendCameraFragment.class));
	}

	@Test
	public void locationAllowedWhenAskedStartsTheFixes()
	{
		// Denied before the check screen opens, so opening it has to ask. The request is read back
		// from the activity's shadow.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity main = openAttendance("s1001", "pw1001", true, "01010001001");
		AttendCheckFragment check = openCheck(main);
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		assertArrayEquals(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, asked.requestedPermissions);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The test grants the permission in the shadow first, so later permission checks pass. It
		// then calls the callback the system would call after the user accepts.
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		scan(main, check, R.id.btnIn, CLASS_LAT, CLASS_LON, "FIN301-102-IN");
		assertEquals("09:30", str(record("102", "1001"), "intime"));
	}

	@Test
	public void noFixYetKeepsTheCameraClosed()
	{
		MainActivity main = openAttendance("s1001", "pw1001", true, "01010001001");
		// No location was simulated, so the app has no fix when the in button is tapped.
		click(openCheck(main).getView().findViewById(R.id.btnIn));
		assertNull(fragment(main, AttendCameraFragment.class));
		assertEquals(main.getString(R.string.waiting_location), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void outsideClassTimeTheCheckIsClosed()
	{
		// At 14:00 the list screen disables its attend button.
		server().setNow(LocalDate.now().atTime(14, 0));
		MainActivity main = openAttendance("s1001", "pw1001", true, "01010001001");
		Fragment list = fragment(main, AttendMainFragment.class);
		assertFalse(list.getView().findViewById(R.id.btnAttend).isEnabled());
		// performClick runs the click listener even on a disabled view. This forces the check
		// screen open so its closed state (llInOut gone, the message) can be checked.
		click(list.getView().findViewById(R.id.btnAttend));
		AttendCheckFragment check = fragment(main, AttendCheckFragment.class);
		assertEquals(View.GONE, check.getView().findViewById(R.id.llInOut).getVisibility());
		assertTrue(text(check, R.id.tvEmptyMsg).contains("09:00"));
	}

	@Test
	public void detailListsEachHeldSession()
	{
		MainActivity main = openAttendance("s1001", "pw1001", true, "01010001001");
		click(fragment(main, AttendMainFragment.class).getView().findViewById(R.id.btnDetail));
		Fragment detail = fragment(main, AttendDetailFragment.class);
		List<String> rows = texts(detail.getView().findViewById(R.id.listView));
		// texts flattens every visible text in the list, so these assertions only show that the
		// date seven days ago, the time and the status appear somewhere among the rows.
		assertTrue(rows.toString(), rows.contains(LocalDate.now().minusDays(7).toString()));
		assertTrue(rows.toString(), rows.contains("08:58"));
		assertTrue(rows.toString(), rows.contains("Present"));
	}

	@Test
	public void staffPicksLectureAndDateAndSeesTheList()
	{
		// portal false makes signIn tick the business ID radio button instead of the portal one.
		MainActivity main = openAttendance("t3001", "pw3001", false, "01030003001");
		Fragment staff = fragment(main, AttendStaffFragment.class);
		assertNotNull(staff);
		assertEquals("Financial Management / Han Sangcheol", text(staff, R.id.tvOption1));
		assertTrue(texts(staff.getView().findViewById(R.id.listView)).contains("Kim Minjun"));

		// Item 1 of the lecture dialog. The label and the rows are checked after the server
		// answers for that lecture.
		pick(staff, R.id.rlOption1, 1);
		assertTrue(text(staff, R.id.tvOption1).startsWith("Leadership"));
		List<String> rows = texts(staff.getView().findViewById(R.id.listView));
		assertTrue(rows.toString(), rows.size() > 0 && !rows.contains("Kim Minjun"));

		// Item 0 of the date dialog is expected to be the session seven days ago.
		pick(staff, R.id.rlOption2, 0);
		assertTrue(text(staff, R.id.tvOption2).startsWith(LocalDate.now().minusDays(7).toString()));
		rows = texts(staff.getView().findViewById(R.id.listView));
		assertTrue(rows.toString(), rows.contains("18:55") && rows.contains("21:20"));
	}

	/** A lecture list that comes back after an empty answer is shown again. */
	@Test
	public void staffListShowsAgainAfterAnEmptyAnswer()
	{
		MainActivity main = openAttendance("t3001", "pw3001", false, "01030003001");
		Fragment staff = fragment(main, AttendStaffFragment.class);
		// The array is the server's own data and is edited in place, so the next request sees no
		// lectures. deepCopy keeps the entries so they can be put back.
		com.google.gson.JsonArray lectures = server().getData().getAsJsonArray("lectures");
		com.google.gson.JsonArray all = lectures.deepCopy();
		while (lectures.size() > 0)
			lectures.remove(0);
		pick(staff, R.id.rlOption1, 1);
		assertEquals(View.VISIBLE, staff.getView().findViewById(R.id.tvEmptyMsg).getVisibility());
		lectures.addAll(all);
		// The same pick again, after the data is restored, must hide the empty message and show
		// the content frame again.
		pick(staff, R.id.rlOption1, 1);
		assertEquals(View.GONE, staff.getView().findViewById(R.id.tvEmptyMsg).getVisibility());
		assertEquals(View.VISIBLE, staff.getView().findViewById(R.id.contentFrame).getVisibility());
	}

	private MainActivity openAttendance(String id, String password, boolean portal, String phone)
	{
		// signIn returns the last activity reached, and the cast requires it to be the main
		// screen.
		MainActivity main = (MainActivity) signIn(id, password, portal, phone);
		View button = main.findViewById(R.id.btnAttend);
		// The button has to be visible for this user; otherwise the click would test nothing.
		assertEquals(View.VISIBLE, button.getVisibility());
		click(button);
		return main;
	}

	private AttendCheckFragment openCheck(MainActivity main)
	{
		// This btnAttend is looked up in the list fragment's view. It is not the main screen's
		// button of the same id clicked in openAttendance.
		click(fragment(main, AttendMainFragment.class).getView().findViewById(R.id.btnAttend));
		AttendCheckFragment check = fragment(main, AttendCheckFragment.class);
		assertNotNull(check);
		return check;
	}

	/** Walks to the spot, taps in or out, and shows the QR value to the camera; closes the answer. */
	private void scan(MainActivity main, AttendCheckFragment check, int button, double lat, double lon, String qr)
	{
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		// The fix carries the current wall time and elapsed-realtime stamp.
		here.setTime(System.currentTimeMillis());
		here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// Advances the main looper's clock by two seconds and runs the work that falls due, before
		// the fix is delivered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The shadow LocationManager hands the fix to the listeners registered with it, and settle
		// lets the app process it.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		settle();
		click(check.getView().findViewById(button));
		AttendCameraFragment camera = fragment(main, AttendCameraFragment.class);
		assertNotNull(camera);
		FullScannerFragment scanner = (FullScannerFragment) camera.getChildFragmentManager().findFragmentById(R.id.scanner_fragment);
		// Bypasses the camera by giving the scanner fragment a decoded QR Result, with no raw
		// bytes and no result points.
		scanner.handleResult(new Result(qr, null, null, BarcodeFormat.QR_CODE));
		settle();
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(answer.isShowing());
		// Confirming the answer must also close the camera fragment, which the next line checks.
		click(answer.getButton(AlertDialog.BUTTON_POSITIVE));
		assertNull(fragment(main, AttendCameraFragment.class));
	}

	private void pick(Fragment screen, int option, int item)
	{
		click(screen.getView().findViewById(option));
		// Clicks the item in the list dialog that the option opened. settle waits for the
		// resulting server request and the screen update.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		settle();
	}

	private static JsonObject record(String timeidx, String memberidx)
	{
		// Linear search over the server's attendance array for the entry whose timeidx and
		// memberidx both match as strings. It returns null when there is none, e.g. before any
		// scan.
		for (JsonElement e : server().getData().getAsJsonArray("attendance"))
			if (str(e.getAsJsonObject(), "timeidx").equals(timeidx) && str(e.getAsJsonObject(), "memberidx").equals(memberidx))
				return e.getAsJsonObject();
		return null;
	}

	static String str(JsonObject o, String key)
	{
		// Returns null for a missing object or key. getAsString also turns a JSON number into its
		// text.
		return o == null || !o.has(key) ? null : o.get(key).getAsString();
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type)
	{
		// Finds fragments by a tag equal to their class name. The result is null when no such
		// fragment is added, which several tests assert.
		return (T) activity.getSupportFragmentManager().findFragmentByTag(type.getName());
	}

	static String text(Fragment fragment, int id)
	{
		// Assumes the view with this id is a TextView; any other view type throws
		// ClassCastException.
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}
}
