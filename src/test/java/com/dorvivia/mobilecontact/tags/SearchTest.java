/*
 * Tests name search and tag search screens under Robolectric. Each test resets the harness server,
 * often edits its JSON before signing in so the phone downloads the change, then signs in as a
 * student or a faculty account and drives SearchOptionFragment or SearchTagOptionFragment by
 * clicks. Validation is checked through the latest toast, and results through
 * SearchResultListFragment, whose names are read row by row from its adapter. The last test builds
 * SearchResultListAdapter directly, with no activity, to check its selection limits. TagListTest's
 * static helpers open tag searches from the tag list.
 */
package com.dorvivia.mobilecontact.tags;

import static com.dorvivia.mobilecontact.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.mobilecontact.Harness;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.dto.SearchMemberData;
import com.dorvivia.mobilecontact.fragment.search.SearchDetailFragment;
import com.dorvivia.mobilecontact.fragment.search.SearchOptionFragment;
import com.dorvivia.mobilecontact.fragment.search.SearchResultListAdapter;
import com.dorvivia.mobilecontact.fragment.search.SearchResultListFragment;
import com.dorvivia.mobilecontact.fragment.search.SearchTagOptionFragment;
import com.dorvivia.mobilecontact.fragment.taglist.TagListFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.library.utils.PreferUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Searching members by name (J27) and by tag (J28). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest
{
	/**
	 * Assigned in each test, not in setUp, because server edits must happen before signIn.
	 */
	private MainActivity mMain;

	@Before
	public void setUp() throws Exception
	{
		Harness.server().reset();
	}

	@Test
	public void twoWordsOnTheServerFindOneMemberWhoseCardOpens()
	{
		// she is also in a class that the phone has not stored
		server().getData().getAsJsonArray("students").get(7).getAsJsonObject().getAsJsonArray("classes")
				.add(JsonParser.parseString("{\"course\":\"MBA\",\"subcourse\":\"EMBA\",\"classnumber\":\"MBA-EMBA-16\",\"year\":\"2025\",\"type\":\"F\",\"status\":\"재학\",\"status_en\":\"Enrolled\"}"));
		mMain = (MainActivity) signIn("s1001", "pw1001", true, "01010001001");
		Fragment search = openSearch();
		// Two words, the second in a field added by btnPlus; exactly one member matches both.
		words(search, "민", "윤지");
		click(search.getView().findViewById(R.id.searchButton));

		ListView results = results();
		assertEquals("[윤지민]", names(results).toString());
		click(results.getChildAt(0));
		Fragment card = fragment(SearchDetailFragment.class);
		// The card's English name proves the card opened for the found member.
		assertTrue(texts(card.getView()).contains("Yoon Jimin"));
	}

	@Test
	public void aChosenCourseLimitsTheSearchToItsStudents()
	{
		mMain = (MainActivity) signIn("s1001", "pw1001", true, "01010001001");
		Fragment search = openSearch();
		// Choosing a detail course before a course is refused with a toast.
		click(search.getView().findViewById(R.id.selectDetailCourseButton));
		assertEquals(mMain.getString(R.string.msg_must_choice_course), ShadowToast.getTextOfLatestToast());

		click(search.getView().findViewById(R.id.selectCourseButton));
		// Item 1 of the course dialog is the one whose label the button then shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		settle();
		assertEquals("College of Business", ((TextView) search.getView().findViewById(R.id.selectCourseButton)).getText().toString());
		words(search, "민");
		click(search.getView().findViewById(R.id.searchButton));
		assertEquals("[김민준]", names(results()).toString());
	}

	/** 정도윤 shares his mobile with the college but his email with his own class only. */
	@Test
	public void aCardSavesAnUnsharedEmailNotIntoTheContact()
	{
		// Overrides the email field of the fifth student's first share entry; signIn follows, so
		// the phone sees the change.
		server().getData().getAsJsonArray("students").get(4).getAsJsonObject().getAsJsonArray("share").get(0).getAsJsonObject().addProperty("email", "q");
		mMain = (MainActivity) signIn("s1001", "pw1001", true, "01010001001");
		Fragment search = openSearch();
		words(search, "도윤");
		click(search.getView().findViewById(R.id.searchButton));
		click(results().getChildAt(0));
		// Drains intents started so far, so the next nextStarted returns the contact insert
		// intent.
		while (nextStarted() != null)
			;
		click(fragment(SearchDetailFragment.class).getView().findViewById(R.id.addContactButton));
		Intent contact = nextStarted();
		assertEquals("010-1000-1005", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		// The phone is filled in while the email extra is absent.
		assertNull(contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
	}

	/** A subcourse code that another course also uses offers only the chosen course's classes. */
	@Test
	public void classChoicesKeepToTheChosenCourse()
	{
		// A second course reusing subcourse code BS; the class choices must still list only the
		// business course's BS class after the all-classes entry.
		server().getData().getAsJsonArray("classes").add(JsonParser.parseString(
				"{\"course\":\"MBA\",\"subcourse\":\"BS\",\"classno\":\"2019\",\"classnumber\":\"MBA-BS-2019\",\"title\":\"MBA 학부\",\"title_en\":\"MBA BS 2019\"}"));
		mMain = (MainActivity) signIn("s1001", "pw1001", true, "01010001001");
		String expected = "[" + mMain.getString(R.string.all_class) + ", BS Class of 2021]";
		assertEquals(expected, classChoices(openSearch()).toString());
		// Opens the tag search directly, so the same course and subcourse choices are checked on
		// the tag screen too.
		mMain.setTagSearchFragment(null, "public", "동");
		settle();
		assertEquals(expected, classChoices(fragment(SearchTagOptionFragment.class)).toString());
	}

	@Test
	public void offlineTheSearchIsForcedOntoTheStoredFavourites()
	{
		mMain = (MainActivity) signIn("s1001", "pw1001", true, "01010001001");
		// Set before the search screen opens, so the screen is built in offline mode.
		PreferUtil.setPreferencesBoolean(mMain, "offlineMode", true);
		Fragment search = openSearch();
		CheckBox favourites = search.getView().findViewById(R.id.inFavoriteCheckBox);
		assertTrue(favourites.isChecked());
		// Ticked and not clickable, so offline search cannot leave the stored members.
		assertFalse(favourites.isClickable());

		words(search, "민");
		click(search.getView().findViewById(R.id.searchButton));
		assertEquals("[김민준]", names(results()).toString());
	}

	@Test
	public void searchWordRules()
	{
		mMain = (MainActivity) signIn("s1001", "pw1001", true, "01010001001");
		Fragment search = openSearch();
		// No word typed gives the empty-word message.
		click(search.getView().findViewById(R.id.searchButton));
		assertEquals(mMain.getString(R.string.msg_word_empty), ShadowToast.getTextOfLatestToast());

		words(search, "민", "김");
		click(search.getView().findViewById(R.id.searchButton));
		assertEquals(mMain.getString(R.string.msg_word_empty), ShadowToast.getTextOfLatestToast());
		// Neither attempt opened a result list.
		assertNull(fragment(SearchResultListFragment.class));

		ViewGroup added = search.getView().findViewById(R.id.frameSearchAdd);
		// words added one field; the first tap here adds a second and the next is refused, leaving
		// 2 fields, and the toast names the limit of 3 words (main field plus two).
		click(search.getView().findViewById(R.id.btnPlus));
		click(search.getView().findViewById(R.id.btnPlus));
		assertEquals(2, added.getChildCount());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("3"));

		// Always removes the first added field until none is left.
		while (added.getChildCount() > 0)
			click(added.getChildAt(0).findViewById(R.id.btnMinus));
		words(search, "없는이름");
		click(search.getView().findViewById(R.id.searchButton));
		// A word matching nobody gives the no-result message and opens no list.
		assertEquals(mMain.getString(R.string.msg_result_nothing), ShadowToast.getTextOfLatestToast());
		assertNull(fragment(SearchResultListFragment.class));

		mMain.setTagSearchFragment(null, "public", "동");
		settle();
		// The tag search button with the screen as opened also gives the empty-word message.
		click(fragment(SearchTagOptionFragment.class).getView().findViewById(R.id.searchButton));
		assertEquals(mMain.getString(R.string.msg_word_empty), ShadowToast.getTextOfLatestToast());
		assertNull(fragment(SearchResultListFragment.class));
	}

	@Test
	public void aPublicTagFromTheTagListFindsEveryMemberWhoCarriesIt()
	{
		mMain = (MainActivity) signIn("f2001", "pw2001", true, "01020002001");
		// Tab 1 is the public tab; tapping its first tag fills the word field with the tag's
		// English name.
		Fragment search = tagSearchFromTagList(1);
		assertEquals("Alumni Association", ((TextView) search.getView().findViewById(R.id.searchWordEditText)).getText().toString());
		click(search.getView().findViewById(R.id.searchButton));
		assertEquals("[한상철, 강하은]", names(results()).toString());
	}

	@Test
	public void aTagTwoProfessorsCarryFindsBothAmongTheStoredMembers()
	{
		server().getData().getAsJsonArray("faculty").get(1).getAsJsonObject().getAsJsonArray("publictag")
				.add(JsonParser.parseString("{\"tag\":\"동문회\",\"tag_en\":\"Alumni Association\"}"));
		mMain = (MainActivity) signIn("f2001", "pw2001", true, "01020002001");
		Fragment search = tagSearchFromTagList(1);
		// Toggles the favourite box so the search runs over stored members.
		click(search.getView().findViewById(R.id.inFavoriteCheckBox));
		click(search.getView().findViewById(R.id.searchButton));
		assertEquals("[한상철, 오미경]", names(results()).toString());
	}

	@Test
	public void aTagOfEachKindThatTwoProfessorsAndTwoStaffCarryFindsAllFourAmongTheStoredMembers()
	{
		JsonObject data = server().getData();
		JsonArray faculty = data.getAsJsonArray("faculty"), staff = data.getAsJsonArray("staff");
		// Makes tag 9, owned by the signed-in professor, plus a lecture with the same four
		// members, and links and public tags for each of them, so all three tag kinds should
		// return the same four people.
		data.getAsJsonArray("privatetags").add(JsonParser.parseString("{\"tagid\":\"9\",\"owner\":\"2001\",\"tag\":\"위원회\"}"));
		data.getAsJsonArray("lectures").add(JsonParser.parseString("{\"subject\":\"위원회\",\"subject_en\":\"Board\",\"members\":[\"2002\",\"2003\",\"3001\",\"3002\"]}"));
		for (JsonElement m : new JsonElement[] { faculty.get(1), faculty.get(2), staff.get(0), staff.get(1) })
		{
			data.getAsJsonArray("taglinks").add(JsonParser.parseString("{\"tagid\":\"9\",\"memberidx\":\"" + m.getAsJsonObject().get("memberidx").getAsString() + "\"}"));
			m.getAsJsonObject().getAsJsonArray("publictag").add(JsonParser.parseString("{\"tag\":\"위원회\",\"tag_en\":\"Board\"}"));
		}
		mMain = (MainActivity) signIn("f2001", "pw2001", true, "01020002001");
		for (String type : new String[] { "private", "lecture", "public" })
		{
			mMain.setTagSearchFragment(null, type, "위원회");
			settle();
			Fragment search = fragment(SearchTagOptionFragment.class);
			click(search.getView().findViewById(R.id.inFavoriteCheckBox));
			click(search.getView().findViewById(R.id.searchButton));
			// The tag kind is the assertion message, so a failure names which kind broke.
			assertEquals(type, "[임재원, 문태호, 오미경, 서지혜]", names(results()).toString());
		}
	}

	@Test
	public void membersWhoseMajorOrDepartmentIsNotStoredAreFoundOnTheServerAndAmongTheStoredMembers()
	{
		JsonObject data = server().getData();
		JsonObject professor = data.getAsJsonArray("faculty").get(1).getAsJsonObject();
		JsonObject clerk = data.getAsJsonArray("staff").get(0).getAsJsonObject();
		// Gives a professor a major and a clerk a department code that the stored data does not
		// hold.
		professor.addProperty("major", "LAW");
		clerk.addProperty("deptcode", "LIB");
		for (JsonObject m : new JsonObject[] { professor, clerk })
			m.getAsJsonArray("publictag").add(JsonParser.parseString("{\"tag\":\"동문회\",\"tag_en\":\"Alumni Association\"}"));
		mMain = (MainActivity) signIn("f2001", "pw2001", true, "01020002001");
		for (boolean stored : new boolean[] { false, true })
		{
			mMain.setTagSearchFragment(null, "public", "동문회");
			settle();
			Fragment search = fragment(SearchTagOptionFragment.class);
			if (stored)
				click(search.getView().findViewById(R.id.inFavoriteCheckBox));
			click(search.getView().findViewById(R.id.searchButton));
			// The server search returns four members and the stored search three; the two changed
			// members are in both.
			assertEquals(stored ? "[한상철, 오미경, 서지혜]" : "[한상철, 강하은, 오미경, 서지혜]", names(results()).toString());
		}
	}

	/**
	 * Without free SMS, select all passes over members without a number and stops at twenty, a box
	 * past twenty is refused, and deselect all clears members hidden by a narrowing name too.
	 */
	@Test
	public void resultSelectionKeepsItsRulesPastANarrowingName()
	{
		PreferUtil.setPreferences(RuntimeEnvironment.getApplication(), "memberType", "faculty");
		// With free SMS off, members without a mobile number cannot be selected.
		PreferUtil.setPreferencesBoolean(RuntimeEnvironment.getApplication(), "freesmsable", false);
		ArrayList<SearchMemberData> list = new ArrayList<>();
		// Builds 25 members: index 0 is Lee, 1 to 24 are Kim 1 to Kim 24, and only Kim 1 has a
		// null mobile.
		for (int i = 0; i < 25; i++)
		{
			SearchMemberData member = new SearchMemberData();
			member.setMembertype("faculty");
			member.setMemberidx(String.valueOf(i));
			member.setName(i == 0 ? "Lee" : "Kim " + i);
			member.setMobile(i == 1 ? null : "010-9-" + i);
			list.add(member);
		}
		SearchResultListAdapter results = new SearchResultListAdapter(RuntimeEnvironment.getApplication(), list)
		{
			public void onItemClick(ArrayList<SearchMemberData> members, int index) {}
			public void onCheckCount(int count) {}
		};
		results.setSelectMode(true, 1);
		results.searchList("Lee");
		// Narrowed to Lee, row 0 is Lee, so one member is selected before the filter changes.
		results.getView(0, null, null).performClick();
		results.searchList("Kim");
		results.setAllSelect();
		// Select all over the Kim rows skips Kim 1 and stops after twenty (Kim 2 to Kim 21), so 1
		// + 20 = 21.
		assertEquals(21, results.getSelectedDatas().size());
		assertFalse(list.get(1).isSelected);
		// Row 23 of the Kim list is Kim 24, unselected; its tap is refused and the count stays 21.
		results.getView(23, null, null).findViewById(R.id.checkBox).performClick();
		assertEquals(21, results.getSelectedDatas().size());
		results.setAllDeselect();
		// Deselect all also clears Lee, who is hidden by the Kim filter.
		assertEquals(0, results.getSelectedDatas().size());
	}

	private Fragment openSearch()
	{
		click(mMain.findViewById(R.id.btnSearch));
		return fragment(SearchOptionFragment.class);
	}

	/** Opens the tag list, taps the first tag of a tab and returns the tag search screen. */
	private Fragment tagSearchFromTagList(int tab)
	{
		click(mMain.findViewById(R.id.btnTagList));
		Fragment tags = fragment(TagListFragment.class);
		TagListTest.tab(tags, tab);
		// Maps the tab to its list type: 0 lecture, 1 public, anything else private.
		click(TagListTest.list(tags, tab == 0 ? "lecture" : tab == 1 ? "public" : "private").getChildAt(0));
		return fragment(SearchTagOptionFragment.class);
	}

	/** Picks the College of Business and its BS programme, and lists what the class button offers. */
	private List<String> classChoices(Fragment screen)
	{
		click(screen.getView().findViewById(R.id.selectCourseButton));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		settle();
		click(screen.getView().findViewById(R.id.selectDetailCourseButton));
		List<String> subcourses = new ArrayList<>();
		for (CharSequence item : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems())
			subcourses.add(item.toString());
		// Picks the subcourse by its label, not by position, so the dialog's order does not
		// matter.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(subcourses.indexOf(mMain.getString(R.string.bs)));
		settle();
		click(screen.getView().findViewById(R.id.selectClassNumberButton));
		List<String> out = new ArrayList<>();
		for (CharSequence item : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems())
			out.add(item.toString());
		return out;
	}

	/** Types the main word, then each further word into a field that btnPlus adds. */
	private static void words(Fragment search, String main, String... more)
	{
		((EditText) search.getView().findViewById(R.id.searchWordEditText)).setText(main);
		// Each btnPlus tap appends a field, so the newest field is always the last child.
		ViewGroup added = search.getView().findViewById(R.id.frameSearchAdd);
		for (String word : more)
		{
			click(search.getView().findViewById(R.id.btnPlus));
			((EditText) added.getChildAt(added.getChildCount() - 1).findViewById(R.id.searchWordEditText)).setText(word);
		}
	}

	private ListView results()
	{
		Fragment list = fragment(SearchResultListFragment.class);
		// Fails with a clear message instead of a null pointer when no result list opened.
		assertNotNull("no result list", list);
		return list.getView().findViewById(R.id.listViewSearch);
	}

	private Fragment fragment(Class<?> type)
	{
		// Returns null when no fragment of this type is shown, which searchWordRules relies on.
		return mMain.getSupportFragmentManager().findFragmentByTag(type.getName());
	}

	/** The names on the rows of a result list, also those below the screen. */
	private static List<String> names(ListView list)
	{
		List<String> out = new ArrayList<>();
		// Builds every adapter row with getView, so rows below the screen count too, unlike row in
		// PrivateTagTest, which sees only laid-out rows.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.nameTextView)).getText().toString());
		return out;
	}
}
