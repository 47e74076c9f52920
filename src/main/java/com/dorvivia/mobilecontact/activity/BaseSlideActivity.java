package com.dorvivia.mobilecontact.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorvivia.mobilecontact.fragment.MenuFragment;

/**
 * 슬라이드 메뉴(MenuFragment)를 가진 Activity
 * setContentView 로 넘긴 화면을 DrawerLayout 으로 감싸고, 왼쪽 메뉴 프레임에 MenuFragment 를 붙인다.
 * 메뉴 열기/닫기는 toggle(), closeSlidingmenu()로 하고, 메뉴가 열려 있으면 뒤로 가기는 메뉴부터 닫는다.
 */
public class BaseSlideActivity extends FragmentActivity {

    private static final String MENU_FRAGMENT_TAG = MenuFragment.class.getName();

    /**
     * 슬라이드 메뉴 프래그먼트 (setContentView 이후 생성)
     */
    protected MenuFragment mMenuFragment;

    private DrawerLayout mDrawerLayout;
    private FrameLayout mMenuFrame;

    /**
     * 화면 레이아웃을 DrawerLayout 의 본문으로 넣고, 그 위에 슬라이드 메뉴 프레임과 MenuFragment 를 붙인다.
     */
    @Override
    public void setContentView(int layoutResID) {
        mDrawerLayout = new DrawerLayout(this);
        // Inflated against the drawer so the content keeps the width and height its layout declares.
        mDrawerLayout.addView(getLayoutInflater().inflate(layoutResID, mDrawerLayout, false));

        // DrawerLayout keeps a margin on the open side, so MATCH_PARENT leaves the content edge visible.
        mMenuFrame = new FrameLayout(this);
        mMenuFrame.setId(View.generateViewId());
        mMenuFrame.setBackgroundColor(Color.WHITE);
        mMenuFrame.setClickable(true);
        mDrawerLayout.addView(mMenuFrame, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.START));

        super.setContentView(mDrawerLayout);

        // A menu restored from a saved state still points at the frame id of the old instance, so
        // it is replaced by a fresh one at once, before the fragments look up their containers.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment restored = fm.findFragmentByTag(MENU_FRAGMENT_TAG);
        if (restored != null) {
            ft.remove(restored);
        }
        mMenuFragment = new MenuFragment();
        ft.add(mMenuFrame.getId(), mMenuFragment, MENU_FRAGMENT_TAG);
        ft.commitNow();
    }

    /**
     * 슬라이드 메뉴 열기/닫기
     */
    public void toggle() {
        if (mDrawerLayout == null) {
            return;
        }
        if (mDrawerLayout.isDrawerOpen(mMenuFrame)) {
            mDrawerLayout.closeDrawer(mMenuFrame);
        } else {
            mDrawerLayout.openDrawer(mMenuFrame);
        }
    }

    /**
     * 슬라이드 메뉴 닫기
     */
    public void closeSlidingmenu() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mMenuFrame);
        }
    }

    private boolean isSlidingmenuOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mMenuFrame);
    }

    /**
     * 메뉴가 열려 있으면 뒤로 가기 키는 메뉴만 닫는다. (하위 Activity 의 onBackPressed 보다 먼저 처리)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isSlidingmenuOpen()) {
            closeSlidingmenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (isSlidingmenuOpen()) {
            closeSlidingmenu();
            return;
        }
        super.onBackPressed();
    }

    /**
     * @return 현재 Activity
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * @return 현재 Activity (Context)
     */
    public Context getContext() {
        return this;
    }
}
