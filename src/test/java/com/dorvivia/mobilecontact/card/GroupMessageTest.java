package com.dorvivia.mobilecontact.card;

import static com.dorvivia.mobilecontact.Harness.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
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
import com.dorvivia.mobilecontact.dto.StudentData;
import com.dorvivia.mobilecontact.fragment.sms.SmsFragment;
import com.dorvivia.mobilecontact.fragment.studentlist.StudentListFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.library.utils.PreferUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Text or mail to several members of a class list: through the phone's apps for a user without
 * free SMS (s1001), through the school's server for one with it (f2001).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMessageTest
{
	private MainActivity mMain;
	private Fragment mList;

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
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:010-1000-1001;010-1000-1002;", sms.getDataString());

		click(view(R.id.sendMailButton));
		tapRow("1002");
		tapRow("1003");
		click(view(R.id.confirmButton));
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
		assertEquals(mMain.getString(R.string.msg_not_open_info), ShadowToast.getTextOfLatestToast());

		click(view(R.id.confirmButton));
		assertEquals(mMain.getString(R.string.msg_please_select), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		assertEquals(View.VISIBLE, view(R.id.confirmLinearLayout).getVisibility());
	}

	@Test
	public void freeSmsGoesThroughTheServer()
	{
		openClass("f2001", "pw2001", "01020002001", "CBA-BS-2021");
		Fragment sms = openFreeSms("1002", "1003");
		assertEquals("010-1000-1002, 010-1000-1003", text(sms, R.id.sendTargetTextView));
		assertEquals("010-2000-2001", text(sms, R.id.rbSender1));
		assertEquals("02-555-2001", text(sms, R.id.rbSender2));

		((RadioButton) sms.getView().findViewById(R.id.rbSender2)).setChecked(true);
		((EditText) sms.getView().findViewById(R.id.sendMsgEditText)).setText("내일 휴강입니다");
		click(sms.getView().findViewById(R.id.mSendSmsButton));

		JsonObject sent = server().getData().getAsJsonArray("sentsms").get(0).getAsJsonObject();
		assertEquals("2001", sent.get("memberidx").getAsString());
		assertEquals("02-555-2001", sent.get("callback").getAsString());
		assertEquals("[\"010-1000-1002\",\"010-1000-1003\"]", sent.get("mobile").toString());
		assertEquals("내일 휴강입니다", sent.get("text").getAsString());
		assertTrue(server().getSmsLog().contains("SMS 02-555-2001 -> 010-1000-1003: 내일 휴강입니다"));
		assertEquals(mMain.getString(R.string.msg_success_send_sms), ShadowToast.getTextOfLatestToast());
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
		long served = server().getRequestCount();
		click(sms.getView().findViewById(R.id.mSendSmsButton));
		assertEquals(served, server().getRequestCount());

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
		PreferUtil.setPreferencesBoolean(mMain, "offlineMode", true);
		click(view(R.id.sendSmsButton));
		tapRow("1002");
		click(view(R.id.confirmButton));
		assertEquals("smsto:010-1000-1002;", nextStarted().getDataString());
		assertNull(mMain.getSupportFragmentManager().findFragmentByTag(SmsFragment.class.getName()));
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
