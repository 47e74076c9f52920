/*
 * Drives the contact export of a class list and of a faculty list through the real activity and
 * fragments, while Robolectric routes the ContactsContract authority to PhoneContacts, an
 * in-memory provider whose tables the assertions then read directly. Each test signs in through
 * the Harness helpers and opens a list. It then runs the export flow twice: export button,
 * selection, confirm, the dialog's positive button, and a wait for the save-complete toast.
 * Finally it checks that only one contact exists, with the expected name, numbers, mail, photo and
 * group. setUp resets the shared test server and registers a fresh provider before each test, so
 * no rows carry over between tests.
 */
package com.dorvivia.mobilecontact.card;

import static com.dorvivia.mobilecontact.Harness.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.dorvivia.mobilecontact.Harness;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.ClassData;
import com.dorvivia.mobilecontact.dto.MajorData;
import com.dorvivia.mobilecontact.fragment.professorlist.ProfessorListFragment;
import com.dorvivia.mobilecontact.fragment.studentlist.StudentListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Export of a class list into the phone's contacts, as far as the viewer may see the numbers. */
@RunWith(RobolectricTestRunner.class)
public class ContactExportTest
{
	private PhoneContacts mContacts;

	@Before
	public void setUp() throws Exception
	{
		// Resetting the server first keeps data written by an earlier test from changing what
		// signIn loads.
		Harness.server().reset();
		// Registering under ContactsContract.AUTHORITY sends the app's contacts calls to this
		// provider rather than the platform's, and a new instance per test starts from empty
		// tables.
		mContacts = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	@Test
	public void exportWritesTheSharedMembersIntoAGroup()
	{
		// Signs in as a student, then picks the class from the data stored locally at sign-in by
		// matching its class number.
		MainActivity main = (MainActivity) signIn("s1001", "pw1001", true, "01010001001");
		for (ClassData c : SnappyDbMgr.getClassData(main))
			if (c.getClassnumber().equals("CBA-BS-2021"))
				main.setStudentListFragment(c, false);
		// Lets the fragment transaction and pending work finish, so the list fragment can be found
		// by its class-name tag.
		settle();
		Fragment list = main.getSupportFragmentManager().findFragmentByTag(StudentListFragment.class.getName());
		// Read here because the export writes the title into the name suffix and the group title
		// checked below.
		String title = main.getTitleText();
		assertFalse(title.isEmpty());

		// exported twice: the second time updates the same contact
		for (int i = 0; i < 2; i++)
		{
			// Clearing the toasts makes waitUntil wait for this pass's save-complete toast, not
			// the one left by the first pass.
			ShadowToast.reset();
			click(list.getView().findViewById(R.id.exportContactButton));
			// "select all" leaves out himself and 1003, who shares no number
			click(list.getView().findViewById(R.id.deselectAllButton));
			click(list.getView().findViewById(R.id.confirmButton));
			AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
			click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
			// The export completes asynchronously, so the loop moves on only after the
			// save-complete toast appears.
			waitUntil(() -> main.getString(R.string.save_complete).equals(ShadowToast.getTextOfLatestToast()));
		}

		// A single name row after two passes shows that the second export updated the contact
		// instead of inserting a new one.
		List<ContentValues> names = mContacts.rows(StructuredName.CONTENT_ITEM_TYPE);
		assertEquals(1, names.size());
		ContentValues name = names.get(0);
		assertEquals("이서연", name.getAsString(StructuredName.GIVEN_NAME));
		// The suffix is " - " followed by the screen title, so a title "X" must give " - X".
		assertEquals(" - " + title, name.getAsString(StructuredName.SUFFIX));
		// The raw contact id ties the phone rows below to this one contact.
		String raw = name.getAsString(Data.RAW_CONTACT_ID);

		List<String> numbers = new ArrayList<>();
		// Only mobile-type rows of that raw contact are kept, so a single-element list means the
		// number was not written twice.
		for (ContentValues phone : mContacts.rows(Phone.CONTENT_ITEM_TYPE))
			if (raw.equals(phone.getAsString(Data.RAW_CONTACT_ID)) && phone.getAsInteger(Phone.TYPE) == Phone.TYPE_MOBILE)
				numbers.add(phone.getAsString(Phone.NUMBER));
		assertEquals(List.of("010-1000-1002"), numbers);
		assertEquals("seoyeon@school.example", mContacts.rows(Email.CONTENT_ITEM_TYPE).get(0).getAsString(Email.DATA));
		assertNotNull(mContacts.rows(Photo.CONTENT_ITEM_TYPE).get(0).get(Photo.PHOTO));
		// GROUP_ROW_ID points at a groups row, and groupTitle resolves it to the title the export
		// wrote.
		String group = mContacts.rows(GroupMembership.CONTENT_ITEM_TYPE).get(0).getAsString(GroupMembership.GROUP_ROW_ID);
		assertEquals("AcmeGroup " + title, mContacts.groupTitle(group));
	}

	/** A professor exported twice is updated in place, not added again. */
	@Test
	public void exportingAgainUpdatesTheSameContact()
	{
		// Signs in as a faculty member and opens the faculty list for one major from the locally
		// stored majors.
		MainActivity main = (MainActivity) signIn("t3001", "pw3001", false, "01030003001");
		for (MajorData major : SnappyDbMgr.getMajorData(main))
			if (major.getMajor().equals("ACC"))
				main.setProfessorListFragment(major);
		settle();
		Fragment list = main.getSupportFragmentManager().findFragmentByTag(ProfessorListFragment.class.getName());
		for (int i = 0; i < 2; i++)
		{
			ShadowToast.reset();
			click(list.getView().findViewById(R.id.exportContactButton));
			ListView rows = list.getView().findViewById(R.id.listView);
			// Clicking the first row's view selects that professor for export.
			click(rows.getAdapter().getView(0, null, rows));
			click(list.getView().findViewById(R.id.confirmButton));
			click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
			waitUntil(() -> main.getString(R.string.save_complete).equals(ShadowToast.getTextOfLatestToast()));
		}

		// One raw contact after two exports shows that the second pass found the first contact and
		// updated it.
		assertEquals(1, mContacts.count("raw_contacts"));
		List<ContentValues> names = mContacts.rows(StructuredName.CONTENT_ITEM_TYPE);
		assertEquals(1, names.size());
		assertEquals("오미경", names.get(0).getAsString(StructuredName.DISPLAY_NAME));
		// The number is counted across all phone rows, so a duplicate would show up as 2.
		assertEquals(1, mContacts.rows(Phone.CONTENT_ITEM_TYPE).stream().filter(p -> "010-2000-2002".equals(p.getAsString(Phone.NUMBER))).count());
	}

	/**
	 * The phone's contacts provider for the tests: raw contacts, their data rows and groups in an
	 * in-memory SQLite database, with the column names of ContactsContract.
	 */
	public static class PhoneContacts extends ContentProvider
	{
		/**
		 * Created in onCreate and kept for the provider's lifetime; every query and write in the
		 * tests goes through it.
		 */
		private SQLiteDatabase mDb;

		@Override
		public boolean onCreate()
		{
			// create(null) opens a database held only in memory, so it disappears with the
			// provider.
			mDb = SQLiteDatabase.create(null);
			mDb.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type TEXT, account_name TEXT, aggregation_mode INTEGER)");
			// The data table gets data1 to data15, matching the ContactsContract.Data columns.
			StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT");
			for (int i = 1; i <= 15; i++)
				data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
			mDb.execSQL(data.append(")").toString());
			// Rows inserted without the deleted column hold 0 rather than null.
			mDb.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT, group_visible INTEGER, deleted INTEGER DEFAULT 0, account_name TEXT, account_type TEXT)");
			return true;
		}

		/** raw_contacts, data (also data/phones) or groups. */
		private static String table(Uri uri)
		{
			// Only the first path segment is used, so a trailing id, as in raw_contacts/5, does
			// not filter rows.
			return uri.getPathSegments().get(0);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// Selection and args reach SQLite unchanged, with no grouping or having.
			return mDb.query(table(uri), projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			// Works on a copy, so adding contact_id does not change the caller's ContentValues.
			ContentValues row = new ContentValues(values);
			if (table(uri).equals("data"))
				row.put("contact_id", values.getAsLong(Data.RAW_CONTACT_ID));
			// insertOrThrow throws on a failed insert instead of returning -1, so the returned URI
			// carries a real row id.
			return ContentUris.withAppendedId(uri, mDb.insertOrThrow(table(uri), null, row));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return mDb.update(table(uri), values, selection, args);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return mDb.delete(table(uri), selection, args);
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		/**
		 * Returns every data row of one MIME type in _id order, as ContentValues the tests read by
		 * column name.
		 */
		List<ContentValues> rows(String mimetype)
		{
			List<ContentValues> out = new ArrayList<>();
			try (Cursor c = mDb.query("data", null, "mimetype=?", new String[] { mimetype }, null, null, "_id"))
			{
				while (c.moveToNext())
				{
					ContentValues row = new ContentValues();
					android.database.DatabaseUtils.cursorRowToContentValues(c, row);
					// Re-reads data15 as bytes when it holds a blob, so the photo assertion sees
					// the stored bytes.
					if (c.getType(c.getColumnIndex("data15")) == Cursor.FIELD_TYPE_BLOB)
						row.put("data15", c.getBlob(c.getColumnIndex("data15")));
					out.add(row);
				}
			}
			return out;
		}

		long count(String table)
		{
			// Counts all rows of the named table, with no filter.
			return android.database.DatabaseUtils.queryNumEntries(mDb, table);
		}

		String groupTitle(String id)
		{
			try (Cursor c = mDb.query("groups", new String[] { "title" }, "_id=?", new String[] { id }, null, null, null))
			{
				// Returns null when no group has that id, so the title assertion fails instead of
				// throwing.
				return c.moveToFirst() ? c.getString(0) : null;
			}
		}
	}
}
