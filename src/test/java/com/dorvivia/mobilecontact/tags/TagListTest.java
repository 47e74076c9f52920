/*
 * Tests the tag list screen, private tag deletion and the school home page button under
 * Robolectric. Each test resets the harness server and signs in as a student or faculty account.
 * The test then opens the tag list and reaches each tab's ListView through the tab and list
 * helpers, which SearchTest also uses. Deletion is driven by the bottom frame, a row tap and the
 * alert's positive button, and checked on the server's JSON, in the adapter and in SnappyDbMgr.
 * Changes made to the server data after sign-in show which screens read the server at the moment
 * they are shown.
 */
package com.dorvivia.mobilecontact.tags;

import static com.dorvivia.mobilecontact.Harness.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvivia.mobilecontact.Harness;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.StudentData;
import com.dorvivia.mobilecontact.fragment.search.SearchTagOptionFragment;
import com.dorvivia.mobilecontact.fragment.taglist.ChildListFragment;
import com.dorvivia.mobilecontact.fragment.taglist.TagListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonParser;
import com.library.utils.PreferUtil;

/** The tag list (J25), deleting a private tag (J26) and the school home page button (J42). */
@RunWith(RobolectricTestRunner.class)
public class TagListTest
{
	/**
	 * Assigned in each test after the server data is ready.
	 */
	private MainActivity mMain;

	@Before
	public void setUp() throws Exception
	{
		Harness.server().reset();
	}

	@Test
	public void newsButtonOpensTheSchoolHomePage()
	{
		mMain = (MainActivity) signIn("s1001", "pw1001", true, "01010001001");
		// Drains intents from sign-in so the next intent comes from the news button.
		while (nextStarted() != null)
			;
		click(mMain.findViewById(R.id.newsButton));
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://www.school.example/", intent.getDataString());
	}

	@Test
	public void tabsShowLecturePublicAndPrivateTagsAndATagOpensTheTagSearch()
	{
		mMain = (MainActivity) signIn("f2001", "pw2001", true, "01020002001");
		// Added after sign-in, yet the private tab lists it next to the existing tag, so that tab
		// reads the server when it is shown.
		server().getData().getAsJsonArray("privatetags").add(JsonParser.parseString("{\"tagid\":\"9\",\"owner\":\"2001\",\"tag\":\"연구실\"}"));
		click(mMain.findViewById(R.id.btnTagList));
		TagListFragment tags = (TagListFragment) mMain.getSupportFragmentManager().findFragmentByTag(TagListFragment.class.getName());
		assertNotNull(tags);

		assertEquals("[Financial Management]", texts(list(tags, "lecture")).toString());
		assertEquals("[Alumni Association]", texts(list(tags, "public")).toString());
		// The lecture and public lists are read without a tap, but the private list only after
		// tapping tab 2, because list needs the tab fragment's view to exist.
		tab(tags, 2);
		assertEquals("[연구실, 지도학생]", texts(list(tags, "private")).toString());

		click(list(tags, "public").getChildAt(0));
		SearchTagOptionFragment search = (SearchTagOptionFragment) mMain.getSupportFragmentManager().findFragmentByTag(SearchTagOptionFragment.class.getName());
		assertNotNull(search);
		assertEquals("public", search.getArguments().getString("type"));
		// The search receives the tab type and the tag's English name as arguments.
		assertEquals("Alumni Association", search.getArguments().getString("data"));
	}

	/** A tag list recreated from its saved state (as on turning the phone) shows the public tags that come after. */
	@Test
	public void aRecreatedTagListTakesThePublicTagsThatComeAfter()
	{
		mMain = (MainActivity) signIn("f2001", "pw2001", true, "01020002001");
		click(mMain.findViewById(R.id.btnTagList));
		android.support.v4.app.FragmentManager manager = mMain.getSupportFragmentManager();
		Fragment tags = manager.findFragmentByTag(TagListFragment.class.getName());
		TagListFragment again = new TagListFragment();
		// The new fragment starts from the old one's saved state, taken before the server gains a
		// public tag.
		again.setInitialSavedState(manager.saveFragmentInstanceState(tags));
		server().getData().getAsJsonArray("faculty").get(0).getAsJsonObject().getAsJsonArray("publictag")
				.add(JsonParser.parseString("{\"tag\":\"연구회\",\"tag_en\":\"Research Club\"}"));
		// commitNow swaps the fragments at once, so the recreated list must fetch again to show
		// the added tag.
		manager.beginTransaction().remove(tags).add(R.id.mainFrame, again, TagListFragment.class.getName()).commitNow();
		settle();
		assertEquals("[Alumni Association, Research Club]", texts(list(again, "public")).toString());
	}

	@Test
	public void aPrivateTagIsDeletedOnTheServerAndFromEveryStoredMember()
	{
		mMain = (MainActivity) signIn("f2001", "pw2001", true, "01020002001");
		click(mMain.findViewById(R.id.btnTagList));
		Fragment tags = mMain.getSupportFragmentManager().findFragmentByTag(TagListFragment.class.getName());
		tab(tags, 2);
		ListView list = list(tags, "private");
		// The bottom frame next to the list enters delete mode, the row tap asks for confirmation,
		// and the positive button deletes.
		click(((View) list.getParent()).findViewById(R.id.frameBottom));
		click(list.getChildAt(0));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));

		// One private tag and its links are present before; after deletion both server arrays are
		// empty.
		assertEquals(0, server().getData().getAsJsonArray("privatetags").size());
		assertEquals(0, server().getData().getAsJsonArray("taglinks").size());
		assertEquals(0, list.getAdapter().getCount());
		Context context = RuntimeEnvironment.getApplication();
		// Polled because the store may be cleared after the server call returns; every stored
		// student must then have no private tag.
		waitUntil(() -> SnappyDbMgr.getPrivateTagList(context).isEmpty());
		for (StudentData s : SnappyDbMgr.getStudentData(context))
			assertTrue(s.getName(), s.getPrivatetag().isEmpty());
	}

	@Test
	public void aTagDeletedElsewhereStaysListedWithTheServersMessage()
	{
		mMain = (MainActivity) signIn("f2001", "pw2001", true, "01020002001");
		click(mMain.findViewById(R.id.btnTagList));
		Fragment tags = mMain.getSupportFragmentManager().findFragmentByTag(TagListFragment.class.getName());
		tab(tags, 2);
		// Removed on the server after the tab is shown, so the delete request fails; the row and
		// the stored tag remain and a non-empty server message is shown.
		server().getData().getAsJsonArray("privatetags").remove(0);
		ListView list = list(tags, "private");
		click(((View) list.getParent()).findViewById(R.id.frameBottom));
		click(list.getChildAt(0));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));

		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, SnappyDbMgr.getPrivateTagList(RuntimeEnvironment.getApplication()).size());
		assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
	}

	@Test
	public void deleteModeIsRefusedOffline()
	{
		mMain = (MainActivity) signIn("f2001", "pw2001", true, "01020002001");
		click(mMain.findViewById(R.id.btnTagList));
		Fragment tags = mMain.getSupportFragmentManager().findFragmentByTag(TagListFragment.class.getName());
		tab(tags, 2);
		// Set after the private tab is shown, so only the delete action meets offline mode.
		PreferUtil.setPreferencesBoolean(mMain, "offlineMode", true);
		ListView list = list(tags, "private");
		click(((View) list.getParent()).findViewById(R.id.frameBottom));
		click(list.getChildAt(0));

		assertEquals(mMain.getString(R.string.error_offline), ShadowToast.getTextOfLatestToast());
		// Offline, delete mode is refused, and the row tap opens the tag search instead of
		// deleting.
		assertNotNull(mMain.getSupportFragmentManager().findFragmentByTag(SearchTagOptionFragment.class.getName()));
		assertEquals(1, server().getData().getAsJsonArray("privatetags").size());
	}

	/** Taps the tab strip's tab at this index. */
	static void tab(Fragment tagList, int index)
	{
		// The tabs sit inside the strip's first child, so the index counts within that inner
		// group.
		ViewGroup strip = (ViewGroup) tagList.getView().findViewById(R.id.indicator);
		click(((ViewGroup) strip.getChildAt(0)).getChildAt(index));
	}

	/** The list of the tab whose ChildListFragment has this type. */
	static ListView list(Fragment tagList, String type)
	{
		// Child fragments are matched by their type argument, and only those with a view, so an
		// unvisited tab counts as missing.
		for (Fragment f : tagList.getChildFragmentManager().getFragments())
			if (f instanceof ChildListFragment && type.equals(f.getArguments().getString("type")) && f.getView() != null)
				return (ListView) f.getView().findViewById(R.id.listView);
		throw new AssertionError("no tab " + type);
	}
}
