/*
 * Replaces ListView's fast scroller with a drawn section index. setFastScrollEnabled only toggles
 * a flag, setAdapter caches the adapter's SectionIndexer and its sections, and draw paints the bar
 * over the finished list. A touch that starts inside the bar is taken by onInterceptTouchEvent,
 * and onTouchEvent then maps the finger's y to a section and jumps to it while mIndexing darkens
 * the bar. Sections are read only in setAdapter, so if the adapter's sections change, the adapter
 * must be set again.
 */
package com.library.indexlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 오른쪽 가장자리에 섹션 색인(ㄱ, ㄴ … / A, B …)을 그리는 ListView
 * 어댑터가 SectionIndexer 이고 setFastScrollEnabled(true)일 때 색인이 보이며, 색인을 누르거나 끌면
 * 그 섹션의 첫 항목으로 이동한다.
 */
public class IndexableListView extends ListView {

    private static final float INDEX_BAR_WIDTH_DP = 24f;
    private static final float INDEX_TEXT_SIZE_SP = 12f;

    // No field initializer: AbsListView's constructor may already call setFastScrollEnabled.
    private boolean mIndexEnabled;
    /**
     * True only from a down inside the bar until the matching up or cancel.
     */
    private boolean mIndexing;
    private SectionIndexer mIndexer;
    /**
     * A snapshot taken in setAdapter; later changes to the adapter's sections are not seen here.
     */
    private Object[] mSections;

    private Paint mBarPaint;
    private Paint mTextPaint;

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 기본 빠른 스크롤 대신 섹션 색인을 켜고 끈다.
     */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // super is not called, so the platform fast scroller is never turned on. Clearing
        // mIndexing ends any drag that is in progress.
        mIndexEnabled = enabled;
        mIndexing = false;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // A null adapter, or one that is not a SectionIndexer, clears both fields, which hides the
        // bar.
        if (adapter instanceof SectionIndexer) {
            mIndexer = (SectionIndexer) adapter;
            mSections = mIndexer.getSections();
        } else {
            mIndexer = null;
            mSections = null;
        }
    }

    private boolean hasIndexBar() {
        // An empty section array also hides the bar, which keeps the divisions by mSections.length
        // in draw and selectSection away from zero.
        return mIndexEnabled && mIndexer != null && mSections != null && mSections.length > 0;
    }

    private float getBarWidth() {
        // Converts to pixels: at a density of 2.0 the bar is 48 px wide.
        return INDEX_BAR_WIDTH_DP * getResources().getDisplayMetrics().density;
    }

    private float getBarTop() {
        return getPaddingTop();
    }

    private float getBarHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private boolean isInIndexBar(float x) {
        // Only x is checked, so a touch at any height within the bar's width counts.
        return hasIndexBar() && x >= getWidth() - getBarWidth();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!hasIndexBar()) {
            return;
        }

        float barWidth = getBarWidth();
        float left = getWidth() - barWidth;
        float top = getBarTop();
        float barHeight = getBarHeight();
        // A darker translucent fill while the finger is on the bar, a lighter one otherwise.
        mBarPaint.setColor(mIndexing ? 0x40000000 : 0x18000000);
        canvas.drawRect(left, top, getWidth(), top + barHeight, mBarPaint);

        // Example: a 520 px bar with 26 sections gives 20 px slots. The text is at most 90% of a
        // slot, here 18 px, so letters shrink on short lists instead of overlapping.
        float slot = barHeight / mSections.length;
        float textSize = Math.min(INDEX_TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity, slot * 0.9f);
        mTextPaint.setTextSize(textSize);
        // Each letter is centred in its own slot.
        float baseline = (slot - (mTextPaint.descent() + mTextPaint.ascent())) / 2;
        for (int i = 0; i < mSections.length; i++) {
            canvas.drawText(String.valueOf(mSections[i]), left + barWidth / 2, top + slot * i + baseline, mTextPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the down here stops child rows and the list's own scrolling from handling a touch
        // meant for the bar.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isInIndexBar(ev.getX())) {
            // Returning true sends this event and the rest of the gesture to onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (hasIndexBar()) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (isInIndexBar(ev.getX())) {
                        mIndexing = true;
                        selectSection(ev.getY());
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Once a drag has started in the bar it keeps tracking even if the finger
                    // leaves the bar, because selectSection clamps y.
                    if (mIndexing) {
                        selectSection(ev.getY());
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mIndexing) {
                        mIndexing = false;
                        invalidate();
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        // Touches outside the bar, and any touch while the bar is hidden, get the normal ListView
        // behaviour.
        return super.onTouchEvent(ev);
    }

    /**
     * y 위치의 섹션으로 이동
     */
    private void selectSection(float y) {
        // Example: a top of 0, a height of 520 and 26 sections make 20 px slots, so y = 130
        // selects section 6. A y of -30 gives -1, and a y below the bar gives more than 25, both
        // of which are clamped into the range 0 to 25.
        int section = (int) ((y - getBarTop()) / (getBarHeight() / mSections.length));
        section = Math.max(0, Math.min(mSections.length - 1, section));
        setSelection(mIndexer.getPositionForSection(section));
        invalidate();
    }
}
