/*
 * Saves a student, faculty or staff record into the Android contacts provider as one batch of
 * ContentProviderOperations. Each saveContacts overload first counts structured-name data rows
 * whose display name equals the record's name. Exactly one match selects UPDATE mode against that
 * row's raw contact id, while zero or several matches select INSERT mode and create a new raw
 * contact. In INSERT mode the raw-contact insert is operation 0 and every data row back-references
 * its result; in UPDATE mode rows are selected by raw contact id and mimetype. Group ids come from
 * getGroupId, which may create the group in its own batch before the main batch runs, and a failed
 * main batch is printed and shown as a toast.
 */
package com.dorvivia.mobilecontact.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.widget.Toast;

import com.dorvivia.mobilecontact.dto.FacultyData;
import com.dorvivia.mobilecontact.dto.StaffData;
import com.dorvivia.mobilecontact.dto.StudentData;

import java.util.ArrayList;


/**
 * Holds no instance state; every method works only on its arguments and the contacts provider.
 */
public class ContactsUtil {
	/**
	 * Values for the local mode variable in each saveContacts; mode starts at 0 but is always set
	 * to one of these before any operation is built.
	 */
	private final static int INSERT = 1;
	private final static int UPDATE = 2;
	
	/**
	 * Student overload: part feeds both the name suffix and the group title, and photo may be
	 * null. A null name, mobile, phone, email, photo or part leaves that row out of the batch. The
	 * name row is written only when a new raw contact is created; in UPDATE mode existing phone,
	 * email, photo and organization rows are overwritten in place.
	 */
	public void saveContacts(Context context, String part, StudentData data, byte[] photo) {
		String name = data.getName();
		
		// 연락처 존재하는지 체크
		String rawContactsId = "";
		int mode = 0;
		// Counts name rows, not people: a count of 1 updates, while 0 (new person) and 2 or more
		// (ambiguous name) both insert. Example: two existing rows with the same display name give
		// 2, so a third contact is created rather than choosing one of them to change.
		int ifContactCount = existContactNameCount(context, name);
		if(ifContactCount == 1) {
			// 이름이 같은 연락처가 한명인 경우
			mode = UPDATE;
			// With a count of 1 the first row is the only match, so its raw contact id names the
			// contact to update; in INSERT mode the id stays an empty string and is not used.
			rawContactsId = existContactNameId(context, name);
		} else {
			// 1. 처음 입력하는 경우
			// 2. 여러명인 경우(이름 중복)
			mode = INSERT;
		}
		
		// Order matters: in INSERT mode the raw-contact insert must stay at index 0, because every
		// later data insert takes its raw contact id from result 0 through withValueBackReference.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		// INSERT : raw_contacts 테이블에 데이터 삽입
		if(mode == INSERT) {
			// Null account type and name keep the raw contact off any sync account, and disabled
			// aggregation stops the provider from joining it to other raw contacts.
			ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null)
				.withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED)
				.build());
		}
		
		if(name != null) {
			// The name is written only on insert, with the bare name as the display name that the
			// existence check looks for. In UPDATE mode the contact was found by this very name.
			if(mode == INSERT) {
				// INSERT : data 테이블에 데이터 삽입
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DISPLAY_NAME, name)
					.withValue(StructuredName.GIVEN_NAME, name)
					.withValue(StructuredName.SUFFIX, " - " + part)
					.build());
			}
		}
		
		// An update only rewrites an existing row; if the matched contact has no mobile row, the
		// selection hits zero rows and nothing is added.
		if(data.getMobile() != null) {
			if(mode == INSERT) {
				// INSERT : data 테이블에 데이터 삽입
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, data.getMobile())
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
					.build());
			} else {
				// UPDATE : data 테이블에 데이터 업데이트
				String whereClause = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + Phone.TYPE + "=?";
				// Phone.TYPE holds an integer, so the mobile type constant is passed as its
				// decimal string to fit the String[] selection arguments.
				String[] whereParams = new String[]{rawContactsId, Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_MOBILE)};
				ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
					.withSelection(whereClause, whereParams)
					.withValue(Phone.NUMBER, data.getMobile())
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
					.build());
			}
		}
		
		// The phone field becomes a second Phone row told apart from the mobile row only by
		// TYPE_WORK, in both modes.
		if(data.getPhone() != null) {
			if(mode == INSERT) {
				// INSERT : data 테이블에 데이터 삽입
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, data.getPhone())
					.withValue(Phone.TYPE, Phone.TYPE_WORK)
					.build());
			} else {
				// UPDATE : data 테이블에 데이터 업데이트
				String whereClause = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + Phone.TYPE + "=?";
				String[] whereParams = new String[]{rawContactsId, Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_WORK)};
				ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
					.withSelection(whereClause, whereParams)
					.withValue(Phone.NUMBER, data.getPhone())
					.withValue(Phone.TYPE, Phone.TYPE_WORK)
					.build());
			}
		}
		
		if(data.getEmail() != null) {
			if(mode == INSERT) {
				// INSERT : data 테이블에 데이터 삽입
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
					.withValue(Email.DATA, data.getEmail())
					.withValue(Email.TYPE, Email.TYPE_WORK)
					.build());
			} else {
				// UPDATE : data 테이블에 데이터 업데이트
				String whereClause = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";
				// Unlike the phone selections this one has no TYPE term, so every email row of the
				// raw contact is rewritten with the new address and marked as work.
				String[] whereParams = new String[]{rawContactsId, Email.CONTENT_ITEM_TYPE};
				ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
					.withSelection(whereClause, whereParams)
					.withValue(Email.DATA, data.getEmail())
					.withValue(Email.TYPE, Email.TYPE_WORK)
					.build());
			}
		}
		
		// The photo bytes go into Photo.PHOTO as given; a null array leaves any existing photo
		// untouched.
		if(photo != null) {
			if(mode == INSERT) {
				// INSERT : data 테이블에 데이터 삽입
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
					.withValue(Photo.PHOTO, photo)
					.build());
			} else {
				// UPDATE : data 테이블에 데이터 업데이트
				String whereClause = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";
				// Selects every photo row of the raw contact, so all of them receive the same
				// bytes.
				String[] whereParams = new String[]{rawContactsId, Photo.CONTENT_ITEM_TYPE};
				ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
					.withSelection(whereClause, whereParams)
					.withValue(Photo.PHOTO, photo)
					.build());
			}
		}
		
		// modify and insert group
		if(part != null) {
			// getGroupId runs while the list is being built, before this batch is applied, and may
			// create the group through its own batch; if it cannot find or create one it returns
			// null.
			if(mode == INSERT) {
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
					.withValue(GroupMembership.GROUP_ROW_ID, getGroupId(context, part))
					.build());
			} else {
				// Both modes insert a membership row; UPDATE mode first deletes the same membership,
				// so saving again keeps one row. No back reference exists in UPDATE mode, so the raw
				// contact id is given directly.
				String groupId = getGroupId(context, part);
				ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
					.withSelection(Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=?",
						new String[]{rawContactsId, GroupMembership.CONTENT_ITEM_TYPE, groupId})
					.build());
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValue(Data.RAW_CONTACT_ID, rawContactsId)
					.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
					.withValue(GroupMembership.GROUP_ROW_ID, groupId)
					.build());				
			}
		}
		
		// company, department, title
		if("".equals(data.getCompany()) == false || "".equals(data.getDepartment()) == false || "".equals(data.getTitle()) == false) {
			// Null getters are replaced by empty strings so the row always carries all three
			// columns. A null field counts as non-empty in the test above, because comparing the
			// empty string with null yields false.
			if(mode == INSERT) {
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
					.withValue(Organization.COMPANY, data.getCompany() != null ? data.getCompany() : "")
					.withValue(Organization.DEPARTMENT, data.getDepartment() != null ? data.getDepartment() : "")
					.withValue(Organization.TITLE, data.getTitle() != null ? data.getTitle() : "")
					.withValue(Organization.TYPE, Organization.TYPE_WORK)
					.build());				
			} else {
				// UPDATE : data 테이블에 데이터 업데이트
				String whereClause = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";
				String[] whereParams = new String[]{rawContactsId, Organization.CONTENT_ITEM_TYPE};
				// Rewrites every organization row of the raw contact; a contact with no such row
				// gets none.
				ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
					.withSelection(whereClause, whereParams)
					.withValue(Organization.COMPANY, data.getCompany() != null ? data.getCompany() : "")
					.withValue(Organization.DEPARTMENT, data.getDepartment() != null ? data.getDepartment() : "")
					.withValue(Organization.TITLE, data.getTitle() != null ? data.getTitle() : "")
					.withValue(Organization.TYPE, Organization.TYPE_WORK)
					.build());				
			}
		}
		
		try {
			// All operations go to the contacts authority in one call; a RemoteException or
			// OperationApplicationException lands in the catch below.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch(Exception e) {
			e.printStackTrace();
			// Toast.makeText needs a thread with a Looper, so the toast is shown from the main one.
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show());
		}
	}
	
	/**
	 * Faculty overload: same flow and mode choice as the student one, but the name row carries
	 * only the display name, the work phone comes from getTel, and the organization row holds the
	 * major name as company.
	 */
	public void saveContacts(Context context, String part, FacultyData data, byte[] photo) {
		String name = data.getName();
		
		// 연락처 존재하는지 체크
		String rawContactsId = "";
		int mode = 0;
		// Same rule: exactly one row with this display name means update, zero or several mean
		// insert.
		int ifContactCount = existContactNameCount(context, name);
		if(ifContactCount == 1) {
			// 이름이 같은 연락처가 한명인 경우
			mode = UPDATE;
			rawContactsId = existContactNameId(context, name);
		} else {
			// 1. 처음 입력하는 경우
			// 2. 여러명인 경우(이름 중복)
			mode = INSERT;
		}
		
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		// INSERT : raw_contacts 테이블에 데이터 삽입
		if(mode == INSERT) {
			ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null)
				.withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED)
				.build());
		}
		
		// The name is never rewritten in UPDATE mode, since the contact was located by this exact
		// display name.
		if(name != null) {
			if(mode == INSERT) {
				// INSERT : data 테이블에 데이터 삽입
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DISPLAY_NAME, name)
					.build());
			}
		}
		
		if(data.getMobile() != null) {
			if(mode == INSERT) {
				// INSERT : data 테이블에 데이터 삽입
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, data.getMobile())
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
					.build());
			} else {
				// UPDATE : data 테이블에 데이터 업데이트
				String whereClause = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + Phone.TYPE + "=?";
				String[] whereParams = new String[]{rawContactsId, Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_MOBILE)};
				ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
					.withSelection(whereClause, whereParams)
					.withValue(Phone.NUMBER, data.getMobile())
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
					.build());
			}
		}
		
		// getTel fills the TYPE_WORK phone row, the slot the student overload fills from getPhone.
		if(data.getTel() != null) {
			if(mode == INSERT) {
				// INSERT : data 테이블에 데이터 삽입
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, data.getTel())
					.withValue(Phone.TYPE, Phone.TYPE_WORK)
					.build());
			} else {
				// UPDATE : data 테이블에 데이터 업데이트
				String whereClause = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + Phone.TYPE + "=?";
				String[] whereParams = new String[]{rawContactsId, Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_WORK)};
				ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
					.withSelection(whereClause, whereParams)
					.withValue(Phone.NUMBER, data.getTel())
					.withValue(Phone.TYPE, Phone.TYPE_WORK)
					.build());
			}
		}
		
		if(data.getEmail() != null) {
			if(mode == INSERT) {
				// INSERT : data 테이블에 데이터 삽입
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
					.withValue(Email.DATA, data.getEmail())
					.withValue(Email.TYPE, Email.TYPE_WORK)
					.build());
			} else {
				// UPDATE : data 테이블에 데이터 업데이트
				String whereClause = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";
				// No TYPE term, so all email rows of the contact are rewritten.
				String[] whereParams = new String[]{rawContactsId, Email.CONTENT_ITEM_TYPE};
				ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
					.withSelection(whereClause, whereParams)
					.withValue(Email.DATA, data.getEmail())
					.withValue(Email.TYPE, Email.TYPE_WORK)
					.build());
			}
		}
		
		if(photo != null) {
			if(mode == INSERT) {
				// INSERT : data 테이블에 데이터 삽입
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
					.withValue(Photo.PHOTO, photo)
					.build());
			} else {
				// UPDATE : data 테이블에 데이터 업데이트
				String whereClause = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";
				String[] whereParams = new String[]{rawContactsId, Photo.CONTENT_ITEM_TYPE};
				ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
					.withSelection(whereClause, whereParams)
					.withValue(Photo.PHOTO, photo)
					.build());
			}
		}
		
		// modify and insert group
		if(part != null) {
			if(mode == INSERT) {
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
					.withValue(GroupMembership.GROUP_ROW_ID, getGroupId(context, part))
					.build());
			} else {
				// As in the student overload, UPDATE deletes this membership and inserts it again,
				// so repeated saves leave one row; the delete must stay ahead of the insert in the
				// list.
				String groupId = getGroupId(context, part);
				ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
					.withSelection(Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=?",
						new String[]{rawContactsId, GroupMembership.CONTENT_ITEM_TYPE, groupId})
					.build());
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValue(Data.RAW_CONTACT_ID, rawContactsId)
					.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
					.withValue(GroupMembership.GROUP_ROW_ID, groupId)
					.build());				
			}
		}
		
		// organization: major name as company
		if("".equals(data.getMajorName()) == false) {
			// Reached unless the major name is exactly the empty string; a null major name passes
			// the test and is written as a null company.
			if(mode == INSERT) {
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
					.withValue(Organization.COMPANY, data.getMajorName())
					.withValue(Organization.TYPE, Organization.TYPE_WORK)
					.build());				
			} else {
				// UPDATE : data 테이블에 데이터 업데이트
				String whereClause = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";
				String[] whereParams = new String[]{rawContactsId, Organization.CONTENT_ITEM_TYPE};
				// Only company and type are set, so department and title already on the row keep
				// their values.
				ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
					.withSelection(whereClause, whereParams)
					.withValue(Organization.COMPANY, data.getMajorName())
					.withValue(Organization.TYPE, Organization.TYPE_WORK)
					.build());				
			}
		}
		
		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch(Exception e) {
			e.printStackTrace();
			// Posting to the main looper lets the toast be shown even when saveContacts runs off
			// the main thread.
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show());
		}
	}
	
	/**
	 * Staff overload: same flow as the other two; getTel is the work phone, and the organization
	 * row uses the office as company and the department name as title.
	 */
	public void saveContacts(Context context, String part, StaffData data, byte[] photo) {
		String name = data.getName();
		
		// 연락처 존재하는지 체크
		String rawContactsId = "";
		int mode = 0;
		// Mode choice matches the other overloads: one name row updates, zero or several insert.
		int ifContactCount = existContactNameCount(context, name);
		if(ifContactCount == 1) {
			// 이름이 같은 연락처가 한명인 경우
			mode = UPDATE;
			rawContactsId = existContactNameId(context, name);
		} else {
			// 1. 처음 입력하는 경우
			// 2. 여러명인 경우(이름 중복)
			mode = INSERT;
		}
		
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		// INSERT : raw_contacts 테이블에 데이터 삽입
		if(mode == INSERT) {
			// Index 0 again: every back reference below points at the result of this raw-contact
			// insert.
			ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null)
				.withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED)
				.build());
		}
		
		if(name != null) {
			if(mode == INSERT) {
				// INSERT : data 테이블에 데이터 삽입
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DISPLAY_NAME, name)
					.build());
			}
		}
		
		if(data.getMobile() != null) {
			if(mode == INSERT) {
				// INSERT : data 테이블에 데이터 삽입
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, data.getMobile())
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
					.build());
			} else {
				// UPDATE : data 테이블에 데이터 업데이트
				String whereClause = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + Phone.TYPE + "=?";
				String[] whereParams = new String[]{rawContactsId, Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_MOBILE)};
				ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
					.withSelection(whereClause, whereParams)
					.withValue(Phone.NUMBER, data.getMobile())
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
					.build());
			}
		}
		
		// getTel is stored as the work phone, kept apart from the mobile row by TYPE.
		if(data.getTel() != null) {
			if(mode == INSERT) {
				// INSERT : data 테이블에 데이터 삽입
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, data.getTel())
					.withValue(Phone.TYPE, Phone.TYPE_WORK)
					.build());
			} else {
				// UPDATE : data 테이블에 데이터 업데이트
				String whereClause = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + Phone.TYPE + "=?";
				String[] whereParams = new String[]{rawContactsId, Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_WORK)};
				ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
					.withSelection(whereClause, whereParams)
					.withValue(Phone.NUMBER, data.getTel())
					.withValue(Phone.TYPE, Phone.TYPE_WORK)
					.build());
			}
		}
		
		if(data.getEmail() != null) {
			if(mode == INSERT) {
				// INSERT : data 테이블에 데이터 삽입
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
					.withValue(Email.DATA, data.getEmail())
					.withValue(Email.TYPE, Email.TYPE_WORK)
					.build());
			} else {
				// UPDATE : data 테이블에 데이터 업데이트
				String whereClause = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";
				String[] whereParams = new String[]{rawContactsId, Email.CONTENT_ITEM_TYPE};
				ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
					.withSelection(whereClause, whereParams)
					.withValue(Email.DATA, data.getEmail())
					.withValue(Email.TYPE, Email.TYPE_WORK)
					.build());
			}
		}
		
		if(photo != null) {
			if(mode == INSERT) {
				// INSERT : data 테이블에 데이터 삽입
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
					.withValue(Photo.PHOTO, photo)
					.build());
			} else {
				// UPDATE : data 테이블에 데이터 업데이트
				String whereClause = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";
				String[] whereParams = new String[]{rawContactsId, Photo.CONTENT_ITEM_TYPE};
				ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
					.withSelection(whereClause, whereParams)
					.withValue(Photo.PHOTO, photo)
					.build());
			}
		}
		
		// modify and insert group
		if(part != null) {
			if(mode == INSERT) {
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
					.withValue(GroupMembership.GROUP_ROW_ID, getGroupId(context, part))
					.build());
			} else {
				// Deleting and then inserting the same membership keeps one row per group after
				// repeated saves.
				String groupId = getGroupId(context, part);
				ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
					.withSelection(Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=?",
						new String[]{rawContactsId, GroupMembership.CONTENT_ITEM_TYPE, groupId})
					.build());
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValue(Data.RAW_CONTACT_ID, rawContactsId)
					.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
					.withValue(GroupMembership.GROUP_ROW_ID, groupId)
					.build());				
			}
		}
		
		// organization: office as company, department name as title
		if("".equals(data.getOffice()) == false) {
			// Runs unless the office is exactly the empty string; the department name goes into
			// TITLE, not DEPARTMENT.
			if(mode == INSERT) {
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
					.withValue(Organization.COMPANY, data.getOffice())
					.withValue(Organization.TYPE, Organization.TYPE_WORK)
					.withValue(Organization.TITLE, data.getDeptname())
					.withValue(Organization.TYPE, Organization.TYPE_WORK)
					.build());				
			} else {
				// UPDATE : data 테이블에 데이터 업데이트
				String whereClause = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";
				String[] whereParams = new String[]{rawContactsId, Organization.CONTENT_ITEM_TYPE};
				// Overwrites company and title on every organization row of the contact, leaving
				// DEPARTMENT as it was.
				ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
					.withSelection(whereClause, whereParams)
					.withValue(Organization.COMPANY, data.getOffice())
					.withValue(Organization.TYPE, Organization.TYPE_WORK)
					.withValue(Organization.TITLE, data.getDeptname())
					.withValue(Organization.TYPE, Organization.TYPE_WORK)
					.build());				
			}
		}

		try {
			// One provider call for the whole list; failures are printed and toasted, not returned
			// to the caller.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch(Exception e) {
			e.printStackTrace();
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show());
		}
	}
	
	/**
	 * Returns the _id column of the first Data row whose structured-name display name equals name,
	 * or -1 when there is none. Contacts._ID is the plain _id column, so on the Data table it
	 * reads the data row id, not a contact id.
	 */
	private int ifContact(Context context, String name) {
		String sql = StructuredName.DISPLAY_NAME + "=? and " + ContactsContract.Data.MIMETYPE + "=?";
		String[] params = new String[] {name, StructuredName.CONTENT_ITEM_TYPE};
		
		Cursor c = context.getContentResolver()
			.query(ContactsContract.Data.CONTENT_URI, null, sql, params, null);
		// moveToFirst must come before any read; with an empty cursor the count is 0 and the loop
		// never reads.
		c.moveToFirst();
		int count = c.getCount();
		// Logs the match count at error level, framed by LogUtil.point.
		LogUtil.point(count);
		
		// -1 when no row carries the given name
		int findID = -1;
		
		for(int i = 0; i < count; i++) {
			int id = c.getInt(c.getColumnIndex(Contacts._ID));
			String findName = c.getString(c.getColumnIndex(StructuredName.DISPLAY_NAME));
			if(findName.equals(name)) {
				findID = id;
				break;
			}
			c.moveToNext();
		}
		
		c.close();
		
		return findID;
	}
	
	/**
	 * Counts structured-name Data rows whose display name equals name exactly, case included; a
	 * null cursor counts as 0. saveContacts turns a result of 1 into UPDATE mode.
	 */
	private int existContactNameCount(Context context, String name) {
		int cnt = 0;
		
		String sql = StructuredName.DISPLAY_NAME + "=? and " + ContactsContract.Data.MIMETYPE + "=?";
		String[] params = new String[] {name, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
		
		Cursor c = context.getContentResolver()
			.query(ContactsContract.Data.CONTENT_URI, null, sql, params, null);

		if(c != null) {
			cnt = c.getCount();
			c.close();
		}
		
		return cnt;
	}
	
	/**
	 * Returns the raw contact id, as a string, of the first matching structured-name row, or an
	 * empty string when the cursor is null or empty. The string goes straight into the UPDATE
	 * selections as the raw contact id argument.
	 */
	private String existContactNameId(Context context, String name) {
		String rawContactsId = "";
		
		String sql = StructuredName.DISPLAY_NAME + "=? and " + ContactsContract.Data.MIMETYPE + "=?";
		String[] params = new String[] {name, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
		
		Cursor c = context.getContentResolver()
			.query(ContactsContract.Data.CONTENT_URI, null, sql, params, null);
		
		if(c != null) {
			int cnt = c.getCount();
			c.moveToFirst();
			if(cnt > 0) {
				rawContactsId = c.getString(c.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
				LogUtil.pointI(rawContactsId);
				c.close();
				
				return rawContactsId;
			}
		}
		
		return rawContactsId;
	}
	
	/**
	 * Counts mobile numbers equal to mobile across all contacts that have a structured-name row
	 * with this display name. Example: two such name rows, each on a contact with one matching
	 * mobile row, give 2. mobile must not be null, and the comparison is exact, so numbers
	 * formatted differently do not match.
	 */
	private int existContactNameMobileCount(Context context, String name, String mobile) {
		int count = 0;
		
		String sql = StructuredName.DISPLAY_NAME + "=? and " + ContactsContract.Data.MIMETYPE + "=?";
		String[] params = new String[] {name, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
		Cursor c = context.getContentResolver()
		        .query(ContactsContract.Data.CONTENT_URI, null, sql, params, null);
		
		if(c != null) {
			int cnt = c.getCount();
			c.moveToFirst();
			for(int i = 0; i < cnt; i++) {
				// Reads contact_id, the aggregate contact, so the phone query covers every raw
				// contact joined into it, not only the one holding this name row.
				String findID = c.getString(c.getColumnIndex(Phone.CONTACT_ID));
				
				Cursor phones = context.getContentResolver()
					.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=? and " + Data.MIMETYPE + "=? and " + Phone.TYPE + "=?", new String[] {findID, Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_MOBILE)}, null);
				phones.moveToFirst();
				int pCount = phones.getCount();
				
				for(int j = 0; j < pCount; j++) {
					if(mobile.equals(phones.getString(phones.getColumnIndex(Phone.NUMBER)))) {
						count++;
					}
					
					phones.moveToNext();
				}
				c.moveToNext();
			}
			c.close();
		}
		
		return count;
	}
	
	/**
	 * Scans every undeleted, visible group and returns the _id of the first whose title equals
	 * strGroupName exactly, or null when none does; the title match is done in Java, not in the
	 * query.
	 */
	private String ifGroup(Context context, String strGroupName) {
		// null when no visible group has the given title
		String id = null;
		// DELETED and GROUP_VISIBLE are integer flags, passed as the strings 0 and 1 to select
		// groups that are not deleted and are visible.
		String sql = Groups.DELETED + "=? and " + Groups.GROUP_VISIBLE + "=?";
		String[] params = new String[] {"0", "1"};
		Cursor c = context.getContentResolver()
			.query(Groups.CONTENT_URI, null, sql, params, null);
		c.moveToFirst();
		int count = c.getCount();
		
		for(int i = 0; i < count; i++) {
			String groupId = c.getString(c.getColumnIndex(Groups._ID));
			String groupName = c.getString(c.getColumnIndex(Groups.TITLE));
			if(groupName.equals(strGroupName)) {
				id = groupId;
				break;
			}
			c.moveToNext();
		}
		
		c.close();
		return id;
	}
	
	/**
	 * Builds the group title from a fixed prefix, a space and part, creates the group when no
	 * visible one has that title, and returns the provider's id string for it. Example: the first
	 * call for a part finds nothing, inserts the group, and the second lookup returns its new id;
	 * later calls find it on the first lookup. Returns null if creation fails.
	 */
	private String getGroupId(Context context, String part) {
		String strGroupName = "AcmeGroup " + part;
		
		if(ifGroup(context, strGroupName) == null) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			
			ops.add(ContentProviderOperation
				.newInsert(Groups.CONTENT_URI)
				.withValue(Groups.TITLE, strGroupName)
				.withValue(Groups.GROUP_VISIBLE, true)
				.withValue(Groups.ACCOUNT_NAME, strGroupName)
				.withValue(Groups.ACCOUNT_TYPE, strGroupName)
				.build());
			
			// The group gets its own batch so it exists and has an id before the membership row
			// that uses it is built.
			try {
				context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			} catch(Exception e) {
				// A failure is only printed; the lookup below then finds no group and returns
				// null.
				e.printStackTrace();
			}
		}
		
		// The batch result is not read; a second lookup by title fetches the id the provider
		// assigned.
		return ifGroup(context, strGroupName);
	}
}
