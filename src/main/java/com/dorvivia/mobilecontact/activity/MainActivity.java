/*
 * Hosts every screen of the app in the single container R.id.mainFrame and drives navigation
 * between them. setFragment handles the numbered menu targets; each other set...Fragment method
 * builds an argument Bundle, adds a new fragment tagged with its class name, pushes a back stack
 * entry whose breadcrumb title names the screen, and sets the bottom button bar's visibility.
 * backStackChangedListener is registered only between onResume and onPause; it reads the top back
 * stack entry to update the header title, tell mMenuFragment the selected course, refresh the
 * revealed screen and show or hide the bottom bar. Server replies arrive through onReceived as the
 * NetworkBridge callback, where a sync reply hands off to SyncTask, which stores everything
 * through SnappyDbMgr off the main thread, then returns to home and starts saving photos. When the
 * offlineMode preference is set, onCreate registers aliveReceiver and starts AliveCheckService,
 * and onDestroy undoes both.
 */
package com.dorvivia.mobilecontact.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.util.AQUtility;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.api.API_GetAllPhotoUrlList;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.constants.Constants;
import com.dorvivia.mobilecontact.constants.UrlConstants;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.AllData;
import com.dorvivia.mobilecontact.dto.AttendCheckData;
import com.dorvivia.mobilecontact.dto.AttendMainListData;
import com.dorvivia.mobilecontact.dto.ClassData;
import com.dorvivia.mobilecontact.dto.CourseData;
import com.dorvivia.mobilecontact.dto.DepartmentData;
import com.dorvivia.mobilecontact.dto.FacultyData;
import com.dorvivia.mobilecontact.dto.MajorData;
import com.dorvivia.mobilecontact.dto.ResponseCourseHomeData;
import com.dorvivia.mobilecontact.dto.ResponsePrivateTagData;
import com.dorvivia.mobilecontact.dto.ResponseShareData;
import com.dorvivia.mobilecontact.dto.ResponseSyncData;
import com.dorvivia.mobilecontact.dto.SearchMemberData;
import com.dorvivia.mobilecontact.dto.StaffData;
import com.dorvivia.mobilecontact.dto.StudentData;
import com.dorvivia.mobilecontact.dto.TagData;
import com.dorvivia.mobilecontact.fragment.BaseFragment;
import com.dorvivia.mobilecontact.fragment.attend.AttendMainFragment;
import com.dorvivia.mobilecontact.fragment.attendcheck.AttendCameraFragment;
import com.dorvivia.mobilecontact.fragment.attendcheck.AttendCheckFragment;
import com.dorvivia.mobilecontact.fragment.attenddetail.AttendDetailFragment;
import com.dorvivia.mobilecontact.fragment.attendstaff.AttendStaffFragment;
import com.dorvivia.mobilecontact.fragment.courselist.CourseListFragment;
import com.dorvivia.mobilecontact.fragment.courselist.MDCListFragment;
import com.dorvivia.mobilecontact.fragment.departmentlist.DepartmentListFragment;
import com.dorvivia.mobilecontact.fragment.favorite.FavoriteListFragment;
import com.dorvivia.mobilecontact.fragment.help.HelpFragment;
import com.dorvivia.mobilecontact.fragment.majorlist.MajorListFragment;
import com.dorvivia.mobilecontact.fragment.modify.RequestModifyFragment;
import com.dorvivia.mobilecontact.fragment.notice.NoticeFragment;
import com.dorvivia.mobilecontact.fragment.professordetaillist.ProfessorDetailFragment;
import com.dorvivia.mobilecontact.fragment.professorlist.ProfessorListFragment;
import com.dorvivia.mobilecontact.fragment.push.PushFragment;
import com.dorvivia.mobilecontact.fragment.search.SearchDetailFragment;
import com.dorvivia.mobilecontact.fragment.search.SearchOptionFragment;
import com.dorvivia.mobilecontact.fragment.search.SearchResultListFragment;
import com.dorvivia.mobilecontact.fragment.search.SearchTagOptionFragment;
import com.dorvivia.mobilecontact.fragment.setting.AppUseSettingFragment;
import com.dorvivia.mobilecontact.fragment.setting.MyInfoSettingFragment;
import com.dorvivia.mobilecontact.fragment.setting.OpenInfoSettingFragment;
import com.dorvivia.mobilecontact.fragment.setting.ProfileSettingFragment;
import com.dorvivia.mobilecontact.fragment.sms.SmsFragment;
import com.dorvivia.mobilecontact.fragment.staffdetaillist.StaffDetailFragment;
import com.dorvivia.mobilecontact.fragment.stafflist.StaffListFragment;
import com.dorvivia.mobilecontact.fragment.studentdetaillist.StudentDetailFragment;
import com.dorvivia.mobilecontact.fragment.studentlist.StudentListFragment;
import com.dorvivia.mobilecontact.fragment.subcoursedetail.SubGroupDetailListFragment;
import com.dorvivia.mobilecontact.fragment.subcourselist.SubgroupListFragment;
import com.dorvivia.mobilecontact.fragment.taglist.TagListFragment;
import com.dorvivia.mobilecontact.fragment.terms.TermsFragment;
import com.dorvivia.mobilecontact.listener.FragmentFinishListener;
import com.dorvivia.mobilecontact.network.NetworkBridge;
import com.dorvivia.mobilecontact.network.NetworkMgr;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.dorvivia.mobilecontact.popup.PopupDialog;
import com.dorvivia.mobilecontact.popup.PopupImageNotice;
import com.dorvivia.mobilecontact.service.AliveCheckService;
import com.dorvivia.mobilecontact.utils.LogUtil;
import com.dorvivia.mobilecontact.utils.PhotoSaveAsync;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.library.popup.ProgressPopup;
import com.library.utils.JsonUtil;
import com.library.utils.PreferUtil;
import com.library.utils.SystemUtil;
import com.library.utils.TimeUtils;
import com.library.utils.ToastUtil;
import com.library.utils.UIHelper;
import com.library.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 메인 화면 드로어 레이드 및 상단 액션바를 구성하는 Activity
 * Android Layout Activity
 * 드로어 레이아웃 오픈 및 클로즈 메소드 
 * 서비스 구분 프래그먼트와 상단 레아아웃 각각의 메뉴 및 화면 표시를 위한 세팅 저장
 * 현재 선택된 서비스 이름 제목 표시를 담당
 * 각 메뉴 클릭시 해당하는 프래그먼트를 생성하여 view 띄우는 작업 수행
 * 하단 연락처 찾기 등는 탭 각각의 프래그먼트 id를 구분하여 onBottomButtonClickListener()메소드에서 처리 
 * backStackChangedListener스택에 쌓인 나의 서비스 프래그먼트 스택의 변화에 따라 제목 변경 및 관련 화면 재로딩 
 */
public class MainActivity extends BaseSlideActivity implements NetworkBridge {

    /**
     * Values accepted by setFragment as fragmentType, running from 1 to 12. Any other value
     * matches no case, so setFragment returns without touching the back stack, the title or the
     * bottom bar.
     */
    public static final int FRAGMENT_TYPE_HOME = 1; // 드로어 메뉴 홈
    public static final int FRAGMENT_TYPE_MAJOR = 2; // 교수 리스트
    public static final int FRAGMENT_TYPE_DEPARTMENT = 3; // 교직원 리스트
    public static final int FRAGMENT_TYPE_TERMS = 4; // 서비스 약관
    public static final int FRAGMENT_TYPE_HELP = 5; // 도움말
    public static final int FRAGMENT_TYPE_TAG_LIST = 6; // 태그
    public static final int FRAGMENT_TYPE_MY_INFO_SETTING = 7; // 개인 정보 설정
    public static final int FRAGMENT_TYPE_PROFILE_SETTING = 8; // 프로파일 설정
    public static final int FRAGMENT_TYPE_OPEN_INFO_SETTING = 9; // 공개 정보 설정
    public static final int FRAGMENT_TYPE_APP_USE_SETTING = 10; // 앱 사용자 설정
    public static final int FRAGMENT_TYPE_PUSH = 11; // 푸시
    public static final int FRAGMENT_TYPE_ATTEND = 12; // 출석

    /**
     * 학교 홈페이지 이동 이미지 버튼
     */
    private ImageButton newsButton;
    /**
     * 뒤로 가기 버튼
     */
    private ImageButton previousButton;
    /**
     * 서비스 이름 제목 표시 텍스트 뷰
     */
    private TextView titleTextView;
    /**
     * 하단 버튼 레이아웃
     */
    private LinearLayout bottomLinearLayout;

    /**
     * 상단 메뉴 토글, 학교 홈페이지 연결, 뒤로 가기 처리
     */
    private View.OnClickListener onTopButtonClickListener = new View.OnClickListener() {

        // Shared by the three header buttons and dispatched on the clicked view's id. The previous
        // button calls onBackPressed instead of popping directly, so the header back button
        // follows the same rules as the system back key, including letting list screens consume
        // it.
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.menuButton:
                    // toggle comes from BaseSlideActivity and opens or closes the slide menu.
                    toggle();
                    break;

                case R.id.newsButton:
                    // ACTION_VIEW with an https Uri hands the address to whichever installed app
                    // handles web links, usually a browser; this activity stays underneath it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.school.example/"));
                    startActivity(intent);
                    break;

                case R.id.previousButton:
                    onBackPressed();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 상단 메뉴 버튼
     */
    private ImageButton menuButton;
    /**
     * 하단 연락처 찾기 버튼
     */
    private Button btnSearch;
    /**
     * 하단 태그 리스트 버튼
     */
    private Button btnTagList;
    /**
     * 하단 즐겨찾는 버튼 전역변수
     */
    private Button btnFavorite;
    /**
     * 하단 홈 버튼 전역변수
     */
    private Button btnHome;
    /**
     * 출석 버튼 변수
     */
    private Button btnAttend;

    /**
     * 하단 버튼 리스너 각각의 버튼의 id마다 다른 메소드 처리 로직 처리 
     */
    private View.OnClickListener onBottomButtonClickListener = new View.OnClickListener() {

        // Each bottom button either opens a numbered screen through setFragment or calls a
        // dedicated navigation method. The bar is hidden or shown by those methods and by
        // backStackChangedListener, not here.
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnSearch: // 연락처 찾기
                    // course stays null when the menu fragment is absent or has no chosen course;
                    // the search screen then receives a null "course" argument and an empty "data"
                    // string.
                    CourseData course = null;
                    if (mMenuFragment != null) {
                        course = mMenuFragment.getCourseData();
                    }
                    setSearchFragment(course, "");
                    break;

                case R.id.btnTagList: // 태그 리스트
                    setFragment(FRAGMENT_TYPE_TAG_LIST);
                    break;

                case R.id.btnHome: // 홈으로 돌아 가기
                    // Home pops the whole back stack, so this button returns to the course list
                    // from any depth in one tap.
                    setFragment(FRAGMENT_TYPE_HOME);
                    break;

                case R.id.btnFavorite: // 즐겨찾기
                    setFavoriteFragment();
                    break;

                case R.id.btnAttend: // 출석 체크
                    setFragment(FRAGMENT_TYPE_ATTEND);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 백 스택 탑 처리 로직 매뉴 구분 프래그먼트와 과목 선택 타이틀 출력 로직 처리부
     */
    private FragmentManager.OnBackStackChangedListener backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {

        @Override
        public void onBackStackChanged() {
            // A non-empty stack means some screen sits above the home course list, which is placed
            // by replace without a back stack entry and so never appears here.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // The top entry is at index count - 1; for example, with three screens stacked it
                // is entry 2.
                FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);
                // The breadcrumb title was set by the navigation method that pushed this entry, so
                // the header shows the same text that method chose, such as a course title in
                // Korean or English.
                String title = (String) backStackEntry.getBreadCrumbTitle();
                // The entry name equals the fragment tag (its class name) for every screen except
                // the two search option screens, whose entry is named "SEARCH_OPTION". For those,
                // findFragmentByTag finds nothing, no instanceof test matches, and the bottom bar
                // is hidden.
                String tag = backStackEntry.getName();
                setTitleText(title);
                if (mMenuFragment != null) {
                    // mMenuFragment receives the breadcrumb title as the selected course even when
                    // the top screen is not a course, for example a settings or search title.
                    mMenuFragment.setUserSelectedCourse(title);
                }

                // Screens are added on top rather than replacing the one below, so the fragment
                // revealed by a pop was never recreated; these explicit refresh calls reload its
                // data after changes made on the screen that was just popped.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment instanceof SubgroupListFragment) {
                    SubgroupListFragment subgroupListFragment = (SubgroupListFragment) fragment;
                    if (subgroupListFragment != null) {
                        subgroupListFragment.refresh();
                    }
                } else if (fragment instanceof FavoriteListFragment) {
                    FavoriteListFragment favoriteListFragment = (FavoriteListFragment) fragment;
                    if (favoriteListFragment != null) {
                        favoriteListFragment.refresh();
                    }
                } else if (fragment instanceof MyInfoSettingFragment) {
                    MyInfoSettingFragment myInfoSettingFragment = (MyInfoSettingFragment) fragment;
                    if (myInfoSettingFragment != null) {
                        myInfoSettingFragment.setImage();
                    }
                }

                // Only these five list screens keep the bottom bar; every other top screen, and
                // any top entry whose fragment is not found by tag, hides it.
                if (fragment instanceof MajorListFragment || fragment instanceof DepartmentListFragment || fragment instanceof SubgroupListFragment || fragment instanceof FavoriteListFragment
                        || fragment instanceof MDCListFragment) {
                    bottomLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLinearLayout.setVisibility(View.GONE);
                }
            } else {
                // An empty stack means only the home course list remains, so the header returns to
                // the group selection prompt and the menu fragment forgets the chosen course;
                // after this, getCourseData returns null.
                setTitleText(getString(R.string.group_select));
                if (mMenuFragment != null) {
                    mMenuFragment.setUserSelectedCourse("");
                    mMenuFragment.setNowSelectedCourseView(false, "");
                    mMenuFragment.setCourseData(null);
                }
                bottomLinearLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    // aliveReceiver 등록 및 AliveCheckService 실행 여부 (오프라인 모드로 시작한 경우)
    private boolean mAliveCheck;

    /**
     * 온라인 전환 여부를 묻고, 확인 시 오프라인 모드를 해제한 뒤 인트로 화면부터 다시 시작
     */
    private BroadcastReceiver aliveReceiver = new BroadcastReceiver() {

        // Any broadcast with the action registered in onCreate shows the confirmation; dismissing
        // it with anything but OK leaves offline mode and this activity as they are.
        @Override
        public void onReceive(Context context, Intent intent) {
            PopupDialog.showConfirm(getActivity(), "온라인 전환", "온라인으로 전환하시겠습니까?", new PopupDialog.OnPopupCloseListener() {
                @Override
                public void OnClose(int result) {
                    if (result == PopupDialog.BUTTON_OK) {
                        // Clearing offlineMode before restarting means the next onCreate of this
                        // activity skips the receiver and service setup.
                        PreferUtil.setPreferencesBoolean(getActivity(), "offlineMode", false);
                        Intent introIntent = new Intent(getActivity(), IntroActivity.class);
                        startActivity(introIntent);
                        // finish leads to onDestroy, which unregisters this receiver and stops
                        // AliveCheckService because mAliveCheck is still true.
                        finish();
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity__main);

        // Must run before initLayout and settingLayout, which use bottomLinearLayout, the header
        // views and the bottom buttons.
        UIHelper.mappingViews(getActivity());

        // The AQuery cache directory sits under the app's internal files directory; clearCache
        // later cleans this cache.
        String dirString = getActivity().getFilesDir().getAbsolutePath() + "/SNU/";
        File newDir = new File(dirString);
        AQUtility.setCacheDir(newDir);

        // initLayout runs first so the home course list is in the container before settingLayout
        // attaches listeners; settingLayout then sets the header to the group selection prompt.
        initLayout();
        settingLayout();

        // The share settings and push registration requests are made only when a network is
        // available at creation; they are not retried later in this class.
        if (SystemUtil.isNetworkConnected(getActivity(), false)) {
            requestShareInfo();
            requestGcmID();
        }

        // IMAGE_NOTICE holds the notice content and IMAGE_NOTICE_CHECK a date string; this class
        // reads but never writes either key.
        String imgNoti = PreferUtil.getPreferences(this, "IMAGE_NOTICE");
        String date = PreferUtil.getPreferences(this, "IMAGE_NOTICE_CHECK");
        if (Common.isNotNullString(imgNoti)) {
            String today = TimeUtils.getLogTime(System.currentTimeMillis());
            // The popup appears whenever the stored check date differs from today's getLogTime
            // string, including when no date has been stored yet, so it shows at most once per day
            // only if something else records the date.
            if (!today.equals(date)) {
                PopupImageNotice.showDialog(this);
            }
        }

        // 오프라인 모드: 네트워크 복구를 감시하는 서비스를 시작하고, 그 알림을 aliveReceiver 로 받는다.
        mAliveCheck = PreferUtil.getPreferencesBoolean(this, "offlineMode");
        // mAliveCheck is read once here and reused in onDestroy, so registration and
        // unregistration stay paired even if the preference changes while the activity lives.
        if (mAliveCheck) {
            IntentFilter aliveFilter = new IntentFilter("SNU.AliveCheckService");
            // From API 33, registerReceiver accepts an export flag; RECEIVER_NOT_EXPORTED limits
            // delivery to broadcasts from this app. Older versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(aliveReceiver, aliveFilter, Context.RECEIVER_NOT_EXPORTED);
            else registerReceiver(aliveReceiver, aliveFilter);
            // The service watches for network recovery; its broadcast with the action above
            // reaches aliveReceiver.
            startService(new Intent(this, AliveCheckService.class));
        }
    }

    @Override
    protected void onDestroy() {
        if (mAliveCheck) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, which is why this is guarded by the same flag used in onCreate.
            unregisterReceiver(aliveReceiver);
            stopService(new Intent(this, AliveCheckService.class));
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // User info in the menu is reloaded on every resume, for example after returning from
        // another activity.
        refreshUserData();
        // The listener is attached here and removed in onPause, so back stack changes made while
        // paused do not update the title or bottom bar until a later change occurs.
        getSupportFragmentManager().addOnBackStackChangedListener(backStackChangedListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackChangedListener);
    }

    /**
     * Decides whether back is consumed inside a list screen, pops one screen, or falls through to
     * the default behavior that leaves the activity.
     */
    @Override
    public void onBackPressed() {
        //목록 프래그먼트가 자체 뒤로 가기를 처리하면 백 스택을 유지
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);
                String tag = backStackEntry.getName();
                // The top entry's name is used as a tag; it matches the fragment for every screen
                // except the search option screens, which then skip the goBack checks.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);

                if (fragment instanceof ProfessorListFragment) {
                    ProfessorListFragment listFragment = (ProfessorListFragment) fragment;
                    // goBack returning true means the list screen handled back internally, so the
                    // back stack stays unchanged.
                    if (listFragment.goBack()) {
                        return;
                    }
                } else if (fragment instanceof StaffListFragment) {
                    StaffListFragment listFragment = (StaffListFragment) fragment;
                    if (listFragment.goBack()) {
                        return;
                    }
                } else if (fragment instanceof StudentListFragment) {
                    StudentListFragment listFragment = (StudentListFragment) fragment;
                    if (listFragment.goBack()) {
                        return;
                    }
                }
            }
            // popBackStackImmediate completes the pop before returning, so the count checked next
            // already reflects it and backStackChangedListener has already run.
            getSupportFragmentManager().popBackStackImmediate();
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {

                // After the last pop only the home course list remains; it was added by replace
                // without a back stack entry and was not recreated, so it is refreshed explicitly.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(CourseListFragment.class.getName());
                if (fragment instanceof CourseListFragment) {
                    CourseListFragment courseListFragment = (CourseListFragment) fragment;
                    if (courseListFragment != null) {
                        courseListFragment.refresh();
                    }
                }

            }
        } else {
            // With nothing stacked, the default handling finishes the activity.
            super.onBackPressed();
        }
    }

    /**
     * 모든 프래그먼트를 백 스택에서 pop 하여 삭제하는 메소드 에러가 발생시 Exception 처리 부
     */
    private void allPopBackStack() {
        // The count is read once before the loop because each pop shrinks it; popping that many
        // times empties the stack, and a failed pop is logged and the loop continues with the next
        // one.
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackCount > 0) {
            for (int i = 0; i < backStackCount; i++) {
                try {
                    getSupportFragmentManager().popBackStackImmediate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 레이아웃 생성시 초기 위치
     *
     */
    private void initLayout() {
        // Startup begins at the home course list with an empty back stack.
        setFragment(FRAGMENT_TYPE_HOME);
    }

    private void settingLayout() {
        menuButton.setOnClickListener(onTopButtonClickListener);
        newsButton.setOnClickListener(onTopButtonClickListener);
        previousButton.setOnClickListener(onTopButtonClickListener);

        // Same prompt text that backStackChangedListener restores when the stack becomes empty.
        setTitleText(getString(R.string.group_select));

        btnHome.setOnClickListener(onBottomButtonClickListener);
        btnFavorite.setOnClickListener(onBottomButtonClickListener);
        btnSearch.setOnClickListener(onBottomButtonClickListener);
        btnTagList.setOnClickListener(onBottomButtonClickListener);
        btnAttend.setOnClickListener(onBottomButtonClickListener);

        // Only an exact "y" shows the attendance button; any other stored value leaves its
        // visibility as the layout defines it.
        String state = PreferUtil.getPreferences(getActivity(), "attend");
        if (state.equals("y"))
            btnAttend.setVisibility(View.VISIBLE);

    }

    /**
     * 푸시 서버 등록 메소드
     *
     */
    private void registGcmID() {
        // Sends the gcmId stored by requestGcmID. onReceived has no branch for SET_PUSH_ID, so a
        // successful reply causes no further action while a failure shows a toast.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("pushid", PreferUtil.getPreferences(this, "gcmId"));
        new NetworkMgr(getContext(), TR_ID.SET_PUSH_ID, params, this);
    }

    /**
     * 푸시 등록 ID 요청: 메인 스레드 밖에서 받아 gcmId 로 저장하고 서버에 등록한다.
     */
    private void requestGcmID() {
        // register performs network work and blocks, so it runs in doInBackground; onPostExecute
        // runs on the main thread with the returned id.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    return GoogleCloudMessaging.getInstance(getApplicationContext()).register(Constants.GCM_SENDER_ID);
                } catch (IOException e) {
                    LogUtil.err(e, "GCM ERROR");
                    // A null result makes onPostExecute skip both storing and server registration.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String gcmId) {
                // An empty or null id is neither stored nor sent, so any previously stored gcmId
                // stays as it was.
                if (Common.isNotNullString(gcmId)) {
                    PreferUtil.setPreferences(getActivity(), "gcmId", gcmId);
                    registGcmID();
                }
            }
        }.execute();
    }

    /**
     * 공유 설정 정보 요청
     */
    private void requestShareInfo() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // No parameters are sent; the reply is handled by the GET_SHARE branch of onReceived,
        // which stores the sharing state through SnappyDbMgr.
        new NetworkMgr(getContext(), TR_ID.GET_SHARE, params, this);
    }

    private void requestPrivateTagData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Called only after a successful sync reply; the reply is sorted by tag name and stored in
        // the GET_ALL_PRIVATE_TAG branch of onReceived.
        new NetworkMgr(getContext(), TR_ID.GET_ALL_PRIVATE_TAG, params, this, false);
    }

    /**
     * 캐시 클리어
     *
     */
    public void clearCache() {
        // Cleaning runs only when this activity is the root of its task, so an instance started
        // above another activity leaves the cache alone.
        if (isTaskRoot()) {
            AQUtility.cleanCacheAsync(getActivity());
        }
    }

    /**
     * 상단 제목 텍스트 설정
     *
     * @param titleMsg
     */
    public void setTitleText(String titleMsg) {
        titleTextView.setText(titleMsg);
    }

    public String getTitleText() {
        // Returns the header text as currently shown, which may have been set by
        // backStackChangedListener from a breadcrumb title.
        return titleTextView.getText().toString();
    }

    /**
     * @return 과목 정보 반환
     */
    public CourseData getCourseData() {
        // Delegates to the menu fragment; null when the menu is absent or after the back stack
        // empties.
        if (mMenuFragment != null) {
            return mMenuFragment.getCourseData();
        }
        return null;
    }

    /**
     * int형으로 각각의 홈, 즐겨찾기, 연락처 등의 프래그먼트를 mainFrame 뷰에 로딩 및 Layout 연계
     *
     * @param fragmentType
     */
    public void setFragment(int fragmentType) {
        // isHome switches the transaction to replace without a back stack entry; every other case
        // adds on top and pushes an entry named by the fragment class.
        boolean isHome = false;
        BaseFragment fragment = null;
        String title = "";

        switch (fragmentType) {
            //홈
            case FRAGMENT_TYPE_HOME:
                // Choosing home first pops every back stack entry and then puts a fresh course
                // list in place of the earlier one, without a back stack entry. Home therefore
                // always ends with an empty stack and one course list.
                fragment = new CourseListFragment();
                isHome = true;
                allPopBackStack();
                bottomLinearLayout.setVisibility(View.VISIBLE);
                break;
            //교수님 검색
            case FRAGMENT_TYPE_MAJOR:
                fragment = new MajorListFragment();
                title = getString(R.string.professors);
                bottomLinearLayout.setVisibility(View.VISIBLE);
                break;
            //교직원 검색
            case FRAGMENT_TYPE_DEPARTMENT:
                fragment = new DepartmentListFragment();
                title = getString(R.string.staff);
                bottomLinearLayout.setVisibility(View.VISIBLE);
                break;
            //서비스 이용 약관
            case FRAGMENT_TYPE_TERMS:
                fragment = new TermsFragment();
                title = getString(R.string.title_terms_privacy);
                bottomLinearLayout.setVisibility(View.GONE);
                break;
            //도움말
            case FRAGMENT_TYPE_HELP:
                fragment = new HelpFragment();
                title = getString(R.string.title_help);
                bottomLinearLayout.setVisibility(View.GONE);
                break;
            //태그 리스트
            case FRAGMENT_TYPE_TAG_LIST:
                fragment = new TagListFragment();
                title = getString(R.string.title_tag);
                bottomLinearLayout.setVisibility(View.GONE);
                break;
            //개인 정보 설정
            case FRAGMENT_TYPE_MY_INFO_SETTING:
                fragment = new MyInfoSettingFragment();
                title = getString(R.string.title_my_info_setting);
                bottomLinearLayout.setVisibility(View.GONE);
                break;
            //프로필 설정
            case FRAGMENT_TYPE_PROFILE_SETTING:
                fragment = new ProfileSettingFragment();
                title = getString(R.string.profile_setting);
                bottomLinearLayout.setVisibility(View.GONE);
                break;
            //회원 정보 공개 범위 설정
            case FRAGMENT_TYPE_OPEN_INFO_SETTING:
                fragment = new OpenInfoSettingFragment();
                title = getString(R.string.public_info_setting);
                bottomLinearLayout.setVisibility(View.GONE);
                break;
            //사용자 환경 설정
            case FRAGMENT_TYPE_APP_USE_SETTING:
                fragment = new AppUseSettingFragment();
                title = getString(R.string.app_use_style_setting);
                bottomLinearLayout.setVisibility(View.GONE);
                break;
            //푸시 알림
            case FRAGMENT_TYPE_PUSH:
                fragment = new PushFragment();
                title = getString(R.string.title_alarm);
                bottomLinearLayout.setVisibility(View.GONE);
                break;
            case FRAGMENT_TYPE_ATTEND:
                // A memberType of "staff" in any letter case opens the staff attendance screen;
                // any other value, including an empty one, opens the main attendance screen.
                String memberType = PreferUtil.getPreferences(getActivity(), "memberType");
                if (memberType.equalsIgnoreCase("staff")) {
                    fragment = new AttendStaffFragment();
                } else {
                    fragment = new AttendMainFragment();
                }
                title = getString(R.string.attend_btn);
                bottomLinearLayout.setVisibility(View.GONE);
                break;
            default:
                fragment = null;
                break;
        }
        // Reached only for an unknown fragmentType; nothing is committed and the bottom bar
        // visibility is left unchanged.
        if (fragment == null)
            return;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // replace removes the fragments in mainFrame, leaving only the new course list; add keeps
        // the current screens alive underneath so a pop reveals them unchanged.
        if (isHome) ft.replace(R.id.mainFrame, fragment, fragment.getClass().getName());
        else ft.add(R.id.mainFrame, fragment, fragment.getClass().getName());
        if (!isHome) {
            // The entry name equals the tag, which lets backStackChangedListener and onBackPressed
            // find this fragment by the top entry's name.
            ft.addToBackStack(fragment.getClass().getName());
            // The header is not set here for non-home screens; backStackChangedListener copies
            // this breadcrumb title into it once the commit runs.
            ft.setBreadCrumbTitle(title);
        } else {
            //홈 분기시 과목 선택 문구 출력
            setTitleText(getString(R.string.group_select));
        }
        try{
            // commitAllowingStateLoss also succeeds after the activity state is saved, for example
            // when SyncTask finishes while the app is in the background; the other navigation
            // methods use commit, which throws in that state.
            ft.commitAllowingStateLoss();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 교수님 리스트 프래그먼트로 이동
     *
     * @param majorData
     */
    public void setProfessorListFragment(Object majorData) {
        // Accepts MajorData or ClassData; any other object leaves the Bundle empty and the
        // breadcrumb title empty.
        Bundle bundle = new Bundle();

        String title = "";

        if (majorData instanceof MajorData) {
            MajorData major = (MajorData) majorData;
            bundle.putSerializable("data", major);
            // Common.isKorean selects the Korean title, otherwise the English title_en field is
            // used; the same choice appears in the other title-building methods.
            if (Common.isKorean(this)) {
                title = major.getTitle();
            } else {
                title = major.getTitle_en();
            }
        } else if (majorData instanceof ClassData) {
            ClassData classData = (ClassData) majorData;
            bundle.putSerializable("data", classData);
            if (Common.isKorean(this)) {
                title = classData.getTitle();
            } else {
                title = classData.getTitle_en();
            }
        }

        Fragment fragment = new ProfessorListFragment();
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.mainFrame, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        ft.setBreadCrumbTitle(title);
        ft.commit();

        // Hidden here directly; backStackChangedListener also hides it once the transaction runs,
        // since ProfessorListFragment is not one of the bar's list screens.
        bottomLinearLayout.setVisibility(View.GONE);

    }

    /**
     * 교수 상세 페이지 이동
     *
     * @param list
     * @param position
     * @param title
     */
    public void setProfessorDetailListFragment(ArrayList<FacultyData> list, int position, String title) {
        // The whole list and the start position are passed so the detail screen can move between
        // members of the list.
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", list);
        bundle.putInt("position", position);

        Fragment fragment = new ProfessorDetailFragment();
        fragment.setArguments(bundle);

        String ptitle = "";
        if (Common.isNotNullString(title)) {
            ptitle = title;
        } else {
            // Without a caller title, the breadcrumb falls back to the major name of the member at
            // position, so position must be a valid index into list.
            ptitle = list.get(position).getMajorName();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.mainFrame, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        ft.setBreadCrumbTitle(ptitle);
        ft.commit();

        bottomLinearLayout.setVisibility(View.GONE);
    }

    /**
     * @param staffData
     * 교직원 프래그먼트에서 직원 리스트 출력 화면으로 이동
     */
    public void setStaffListFragment(Object staffData) {
        Bundle bundle = new Bundle();

        String title = "";

        // Same handling as setProfessorListFragment: DepartmentData or ClassData fill "data" and
        // the title, anything else gives an empty Bundle and title.
        if (staffData instanceof DepartmentData) {
            DepartmentData department = (DepartmentData) staffData;
            bundle.putSerializable("data", department);
            if (Common.isKorean(this)) {
                title = department.getTitle();
            } else {
                title = department.getTitle_en();
            }
        } else if (staffData instanceof ClassData) {
            ClassData classData = (ClassData) staffData;
            bundle.putSerializable("data", classData);
            if (Common.isKorean(this)) {
                title = classData.getTitle();
            } else {
                title = classData.getTitle_en();
            }
        }

        Fragment fragment = new StaffListFragment();
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.mainFrame, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        ft.setBreadCrumbTitle(title);
        ft.commit();
        bottomLinearLayout.setVisibility(View.GONE);

    }

    /**
     * @param list
     * @param position
     * @param title
     * 직원 상세 화면 이동
     */
    public void setStaffDetailListFragment(ArrayList<StaffData> list, int position, String title) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", list);
        bundle.putInt("position", position);

        Fragment fragment = new StaffDetailFragment();
        fragment.setArguments(bundle);
        String ptitle = "";
        if (Common.isNotNullString(title)) {
            ptitle = title;
        } else {
            // Without a caller title, the breadcrumb falls back to the department name of the
            // staff member at position, which must be a valid index.
            ptitle = list.get(position).getDeptname();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.mainFrame, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        ft.setBreadCrumbTitle(ptitle);
        ft.commit();
        bottomLinearLayout.setVisibility(View.GONE);

    }

    /**
     * @param courseData
     * 과정 홈 리스트 프래그먼트 이동
     */
    public void setCourseHomeFragment(CourseData courseData) {
        // Opens a course home and records it in the menu fragment, which is the source of the
        // course that the bottom search button passes on.
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", courseData);

        Fragment fragment = new SubgroupListFragment();
        fragment.setArguments(bundle);

        String title = "";
        if (Common.isKorean(this)) {
            title = courseData.getTitle();
        } else {
            title = courseData.getTitle_en();
        }

        if (mMenuFragment != null) {
            // The menu label is the course title, a space and the contact string; for a title "X"
            // and a contact string "Y" it reads "X Y".
            String conatct = title + " " + getString(R.string.contact);
            mMenuFragment.setNowSelectedCourseView(true, conatct);
            mMenuFragment.setCourseData(courseData);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.mainFrame, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        ft.setBreadCrumbTitle(title);
        ft.commit();
        // Course home is one of the screens backStackChangedListener keeps the bottom bar for, so
        // the bar stays visible after later pops back here.
        bottomLinearLayout.setVisibility(View.VISIBLE);

    }

    /**
     * @param courseData
     * 과정 리스트 프래그먼트 이동
     */
    public void setCourseHomeAllFragment(ClassData courseData) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", courseData);

        // SubGroupDetailListFragment is not in the listener's list of bar screens, so although the
        // bar is shown here, the listener hides it when this entry becomes the top.
        Fragment fragment = new SubGroupDetailListFragment();
        fragment.setArguments(bundle);

        String title = "";
        if (Common.isKorean(this)) {
            title = courseData.getTitle();
        } else {
            title = courseData.getTitle_en();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.mainFrame, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        ft.setBreadCrumbTitle(title);
        ft.commit();

        bottomLinearLayout.setVisibility(View.VISIBLE);

    }

    /**
     * 수강생 리스트 화면으로 이동
     *
     * @param classData
     * @param isFavorite
     */
    public void setStudentListFragment(ClassData classData, boolean isFavorite) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", classData);
        // isFavorite is forwarded unchanged under "isFavorite" for the student list to read.
        bundle.putBoolean("isFavorite", isFavorite);

        Fragment fragment = new StudentListFragment();
        fragment.setArguments(bundle);

        String title = "";
        if (Common.isKorean(this)) {
            title = classData.getTitle();
        } else {
            title = classData.getTitle_en();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.mainFrame, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        ft.setBreadCrumbTitle(title);
        ft.commit();

        bottomLinearLayout.setVisibility(View.GONE);

    }

    /**
     * # 학생 상세 리스트 이동
     *
     * @param studentData
     * @param position
     * @param classData
     */
    public void setStudentDetailListFragment(ArrayList<StudentData> studentData, int position, ClassData classData) {
        Bundle bundle = new Bundle();
        // Unlike the other detail screens, the member list goes under "list" and the class under
        // "data".
        bundle.putSerializable("list", studentData);
        bundle.putSerializable("data", classData);
        bundle.putInt("position", position);

        Fragment fragment = new StudentDetailFragment();
        fragment.setArguments(bundle);

        String title = "";
        if (Common.isKorean(this)) {
            title = classData.getTitle();
        } else {
            title = classData.getTitle_en();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.mainFrame, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        ft.setBreadCrumbTitle(title);
        ft.commit();

        bottomLinearLayout.setVisibility(View.GONE);

    }

    /**
     * @param courseData
     * 공지 사항 이동
     */
    public void setNoticeFragment(CourseData courseData) {
        // The breadcrumb is the fixed notice title, not the course title.
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", courseData);

        Fragment fragment = new NoticeFragment();
        fragment.setArguments(bundle);

        String title = getString(R.string.title_notice);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.mainFrame, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        ft.setBreadCrumbTitle(title);
        ft.commit();

        bottomLinearLayout.setVisibility(View.GONE);
    }

    /**
     * 태그 검색 이동
     *
     * @param course
     * @param type
     * @param data
     */
    public void setTagSearchFragment(CourseData course, String type, String data) {
        // Same argument keys as setSearchFragment plus "type", but it opens the tag search option
        // screen.
        Bundle bundle = new Bundle();
        bundle.putSerializable("course", course);
        bundle.putString("type", type);
        bundle.putString("data", data);

        Fragment fragment = new SearchTagOptionFragment();
        fragment.setArguments(bundle);

        String s_title = getString(R.string.title_search_contact);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.mainFrame, fragment, fragment.getClass().getName());
        // The entry is named "SEARCH_OPTION" rather than the class name, so a lookup by entry name
        // finds no fragment and backStackChangedListener hides the bottom bar for this screen.
        ft.addToBackStack("SEARCH_OPTION");
        ft.setBreadCrumbTitle(s_title);
        ft.commit();

        bottomLinearLayout.setVisibility(View.GONE);

    }

    /**
     * 연락처 찾기 이동
     *
     * @param courseData
     * @param title
     */
    public void setSearchFragment(CourseData courseData, String title) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("course", courseData);
        // The string passed as title is stored under "data", not used as the breadcrumb; the
        // bottom search button passes an empty string.
        bundle.putString("data", title);

        Fragment fragment = new SearchOptionFragment();
        fragment.setArguments(bundle);

        String s_title = getString(R.string.title_search_contact);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.mainFrame, fragment, fragment.getClass().getName());
        // Shares the "SEARCH_OPTION" entry name with setTagSearchFragment, so both search option
        // screens carry the same back stack name.
        ft.addToBackStack("SEARCH_OPTION");
        ft.setBreadCrumbTitle(s_title);
        ft.commit();

        bottomLinearLayout.setVisibility(View.GONE);
    }

    /**
     * @param searchData
     * @param searchKeyword
     * 검색 리스트 이동
     */
    public void setSearchListFragment(ArrayList<SearchMemberData> searchData, String searchKeyword) {

        String title = getString(R.string.title_search_contact);

        Bundle bundle = new Bundle();
        // Results and the keyword travel together so the result list can show what was searched
        // for.
        bundle.putSerializable("data", searchData);
        bundle.putString("keyword", searchKeyword);

        Fragment fragment = new SearchResultListFragment();
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.mainFrame, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        ft.setBreadCrumbTitle(title);
        ft.commit();

        bottomLinearLayout.setVisibility(View.GONE);

    }

    /**
     * @param datas
     * @param position
     * 검색 결과 상세 페이지
     */
    public void setSearchDetailFragment(ArrayList<SearchMemberData> datas, int position) {

        // The detail screen receives the whole result list and a start position, keeping the
        // search title as breadcrumb.
        String title = getString(R.string.title_search_contact);

        Bundle bundle = new Bundle();
        bundle.putSerializable("data", datas);
        bundle.putInt("position", position);

        Fragment fragment = new SearchDetailFragment();
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.mainFrame, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        ft.setBreadCrumbTitle(title);
        ft.commit();

        bottomLinearLayout.setVisibility(View.GONE);

    }

    /**
     * 변경 요청 화면 이동
     *
     * @param data
     */
    public void setModifyFragment(Object data) {
        Bundle bundle = new Bundle();

        // Callers must pass SearchMemberData or StudentData; any other non-null object fails the
        // cast with ClassCastException, while null takes the else branch and is stored as null.
        if (data instanceof SearchMemberData) {
            SearchMemberData saveData = (SearchMemberData) data;
            bundle.putSerializable("data", saveData);
        } else {
            StudentData saveData = (StudentData) data;
            bundle.putSerializable("data", saveData);
        }

        Fragment fragment = new RequestModifyFragment();
        fragment.setArguments(bundle);

        String title = getString(R.string.request_modify);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.mainFrame, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        ft.setBreadCrumbTitle(title);
        ft.commit();

        bottomLinearLayout.setVisibility(View.GONE);

    }

    /**
     * @param array
     * 다중 문자보내기
     */
    public void setFreeSmsFragment(ArrayList<String> array) {

        String title = getString(R.string.send_msg);

        Bundle bundle = new Bundle();
        // Stored with putStringArrayList, so the list of strings is passed as given under "data".
        bundle.putStringArrayList("data", array);

        Fragment fragment = new SmsFragment();
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.mainFrame, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        ft.setBreadCrumbTitle(title);
        ft.commit();

        bottomLinearLayout.setVisibility(View.GONE);

    }

    /**
     * 즐겨찾기 이동
     */
    public void setFavoriteFragment() {
        // Takes no arguments; the breadcrumb reuses the favorite button string and the bar stays
        // visible, matching backStackChangedListener's rule for favorite lists.
        Fragment fragment = new FavoriteListFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.mainFrame, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        ft.setBreadCrumbTitle(getString(R.string.button_favorite_add));
        ft.commit();

        bottomLinearLayout.setVisibility(View.VISIBLE);

    }

    /**
     * @param course
     * MDC 리스트 이동
     */
    public void setMDCListFragment(ArrayList<CourseData> course) {
        Fragment fragment = new MDCListFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("list", course);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.mainFrame, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        // The breadcrumb is the fixed text "MDC" in every language.
        ft.setBreadCrumbTitle("MDC");
        ft.commit();

        bottomLinearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * @param data
     * 출석 상세 화면으로 이동
     */
    public void setAttendDetailFragment(AttendMainListData data) {
        // Attendance screens all use the attendance button text as breadcrumb and hide the bottom
        // bar.
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);

        Fragment fragment = new AttendDetailFragment();
        fragment.setArguments(bundle);

        String title = getString(R.string.attend_btn);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.mainFrame, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        ft.setBreadCrumbTitle(title);
        ft.commit();

        bottomLinearLayout.setVisibility(View.GONE);

    }

    /**
     * @param data
     * @param listener
     * 출석 체크 화면으로 이동
     */
    public void setAttendCheckFragment(AttendMainListData data, FragmentFinishListener listener) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);

        AttendCheckFragment fragment = new AttendCheckFragment();
        // The listener is given before commit, so the fragment has it from the time it starts
        // running.
        fragment.setFragmentFinishListener(listener);
        fragment.setArguments(bundle);

        String title = getString(R.string.attend_btn);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.mainFrame, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        ft.setBreadCrumbTitle(title);
        ft.commit();

        bottomLinearLayout.setVisibility(View.GONE);

    }

    /**
     * Opens the attendance camera screen for one attendance check item, passing the finish
     * listener through before the fragment is committed; the breadcrumb is the attendance button
     * text and the bottom bar is hidden.
     */
    public void setAttendCameraFragment(AttendCheckData data, FragmentFinishListener listener) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);

        AttendCameraFragment fragment = new AttendCameraFragment();
        fragment.setFragmentFinishListener(listener);
        fragment.setArguments(bundle);

        String title = getString(R.string.attend_btn);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.mainFrame, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getClass().getName());
        ft.setBreadCrumbTitle(title);
        ft.commit();

        bottomLinearLayout.setVisibility(View.GONE);

    }

    /**
     * 사용자 정보 갱신
     *
     */
    public void refreshUserData() {
        // Does nothing when there is no menu fragment.
        if (mMenuFragment != null) {
            mMenuFragment.loadUserInfo();
        }
    }

    /**
     * 키보드 감추기
     *
     */
    public void hideKeyboard() {
        // Hides the keyboard attached to the currently focused view, which may be null when
        // nothing has focus.
        Utils.hideSoftKeyboard(getCurrentFocus());
    }

    /**
     * 데이터 동기화
     * AsyncTask를 사용한 동기화
     */
    public void sync() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The resource id is the progress message for this request; the reply arrives in
        // onReceived as SYNC_INIT_DATA.
        new NetworkMgr(this, TR_ID.SYNC_INIT_DATA, params, this, R.string.progeress_sync);
    }

    /**
     * Dispatches on trid; on failure the same toast handling applies to every request type,
     * including those without a success branch here.
     */
    @Override
    public void onReceived(boolean isSuccess, TR_ID trid, JSONObject result) {
        if (isSuccess) {
            if (trid == TR_ID.SYNC_INIT_DATA) {
                // Parsing and storage run in SyncTask off the main thread; the private tag request
                // starts at the same time and does not wait for SyncTask.
                new SyncTask().execute(result);
                requestPrivateTagData();
            } else if (trid == TR_ID.GET_SHARE) {
                Gson gson = new Gson();
                ResponseShareData res = gson.fromJson(result.toString(), ResponseShareData.class);
                // Stores the sharing state from the reply; nothing on screen is refreshed here.
                SnappyDbMgr.putMyInfoStateData(getContext(), res.getData());
            } else if (trid == TR_ID.GET_ALL_PRIVATE_TAG) {
                Gson gson = new Gson();
                ResponsePrivateTagData res = gson.fromJson(result.toString(), ResponsePrivateTagData.class);
                // Tags are ordered with Sort4Tag before storage, so readers of the stored list get
                // it already sorted.
                Collections.sort(res.getData(), new Sort4Tag());
                SnappyDbMgr.putPrivateTagList(getContext(), res.getData());

            }
        } else {
            // A failed reply with a body shows its errmsg field as a short toast; without a body a
            // long network error toast is shown.
            if (result != null) {
                ToastUtil.shortToast(MainActivity.this, JsonUtil.getJsonString(result, "errmsg"));
            } else {
                ToastUtil.longToast(MainActivity.this, R.string.error_network);
            }
        }
    }

    /**
     * Orders tags by their tag text with a Collator for the default locale instead of raw char
     * codes: "apple" sorts before "Banana", whereas String.compareTo would put "Banana" first
     * because 'B' (66) is below 'a' (97).
     */
    private class Sort4Tag implements Comparator<TagData> {
        /**
         * Collator.getInstance uses the default locale at the time the comparator is created.
         */
        private final Collator mCollator = Collator.getInstance();


        @Override
        public int compare(TagData tagData, TagData t1) {
            return mCollator.compare(tagData.getTag(), t1.getTag());
        }
    }

    /**
     * 스마트폰 데이터 초기 동기화 작업
     * SyncTask
     * AsyncTask 실행
     * PostExecute 는 데이터 동기화 작업 종료
     * 동기화 성공 시 사진 저장 작업 실행
     */
    private class SyncTask extends AsyncTask<JSONObject, Void, Integer> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the main thread.
         */
        ProgressPopup progressPopup;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressPopup = new ProgressPopup(MainActivity.this,"동기화중...");
            progressPopup.show();
        }

        @Override
        protected Integer doInBackground(JSONObject... results) {
            Gson gson = new Gson();
            // Only the first argument is used; execute is called with the single sync reply.
            ResponseSyncData res = gson.fromJson(results[0].toString(), ResponseSyncData.class);

            // A reply without data returns -1, which leads onPostExecute to show the error alert
            // and finish.
            if (res.getData() == null) {
                return -1;
            }

            AllData allData= res.getData();

            // A failed bulk store stops here, before firstRunFlag is set.
            if (!SnappyDbMgr.putAllData(getContext(), allData)) {
                return -1;
            }
            // Set once the base data is stored and before course home data is fetched, so it stays
            // true even if a later course fetch fails.
            PreferUtil.setPreferencesBoolean(getContext(), "firstRunFlag", true);

            // aq.sync blocks until each request completes, which is acceptable here because
            // doInBackground runs off the main thread; courses are fetched one at a time in stored
            // order.
            AQuery aq = new AQuery(getActivity());
            for (CourseData item : SnappyDbMgr.getCourseData(getContext())) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("lang", Common.getLocale(getActivity()));
                // The phone number is sent only as its hash under "scode".
                params.put("scode", Common.getHash(Common.getPhoneNumber(getActivity())));
                params.put("certno", PreferUtil.getPreferences(getActivity(), "certNo"));
                params.put("userid", PreferUtil.getPreferences(getActivity(), "userId"));
                params.put("course", item.getCourse());

                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                String url = UrlConstants.HEADER + UrlConstants.URL_GET_COURSE_HOME;
                cb.url(url).params(params).type(JSONObject.class);

                aq.sync(cb);

                // getResult is null when the request fails, so rawData.toString throws and is
                // caught below like a parse error.
                JSONObject rawData = cb.getResult();
                try {
                    Gson gsonCh = new Gson();
                    ResponseCourseHomeData courseHome = gsonCh.fromJson(rawData.toString(), ResponseCourseHomeData.class);
                    SnappyDbMgr.putCourseHomeData(getActivity(), item.getCourse(), courseHome.getData());
                    LogUtil.pointI(item.getCourse() + " --> 과정홈 데이터 받아옴");
                } catch (Exception e) {
                    LogUtil.point("과정홈 데이터를 불러오는 도중 오류가 발생");
                    e.printStackTrace();
                    // The first failing course ends the task with -1; courses after it are not
                    // fetched, while course home data already stored stays stored.
                    return -1;
                }
            }
            // 0 means the base data and every course's home data were stored.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            progressPopup.dismiss();

            // On success the menu reloads user info, setFragment returns to a fresh home list with
            // an empty back stack, and photos from the stored URL list are saved in a separate
            // task.
            if (status.intValue() == 0) {
                mMenuFragment.loadUserInfo();
                setFragment(FRAGMENT_TYPE_HOME);
                API_GetAllPhotoUrlList api_getAllPhotoUrlList = new API_GetAllPhotoUrlList(getActivity());
                ArrayList<String> urlList = api_getAllPhotoUrlList.getList();
                new PhotoSaveAsync(getActivity(), urlList, false).execute();
            } else {

                // Any failure shows an alert, and closing it finishes the activity so the app
                // restarts from scratch.
                PopupDialog.showAlert(getActivity(), "오류", "데이터 동기화중 오류가 발생하였습니다. 앱을 다시 시작해 주세요.", new PopupDialog.OnPopupCloseListener() {
                    @Override
                    public void OnClose(int result) {
                        finish();
                    }
                });
            }
        }
    }

    public void setPushButton(boolean value) {
    }
}
