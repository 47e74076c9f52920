/*
 * Drives a four-digit PIN keypad inside a given layout. Ten digit buttons feed settingNumber,
 * which stores the digit at mCurrentIndex and swaps that slot's dot image for a star; when the
 * fourth digit lands, the digits are joined into a string and passed to the subclass through
 * onInputSuccess. The right bottom button works as backspace through clear(int), and the left one
 * calls the onLeftButtonClick hook. Subclasses set the info text and left-button visibility and
 * decide what a completed entry means.
 */
package com.dorvivia.mobilecontact.activity.password;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivia.mobilecontact.R;

public abstract class PageBase {

  /**
   * Index i holds the button for digit i+1, with zero last; the click listener maps ids to digits
   * by switch, not by position.
   */
  private static final int[] INPUT_NUMBER_IMAGE_BUTTON_ID = new int[] {
      R.id.number1, R.id.number2, R.id.number3, R.id.number4, R.id.number5,
      R.id.number6, R.id.number7, R.id.number8, R.id.number9, R.id.number0 };
  /**
   * Dots mark empty slots and stars filled ones; both arrays hold four ids to match the four-digit
   * buffer.
   */
  private static final int[] INPUT_NUMBER_DOT_IMAGE_VIEW_ID = new int[] {
      R.id.numberDotImageView1, R.id.numberDotImageView2,
      R.id.numberDotImageView3, R.id.numberDotImageView4 };
  private static final int[] INPUT_NUMBER_STAR_IMAGE_VIEW_ID = new int[] {
      R.id.numberStarImageView1, R.id.numberStarImageView2,
      R.id.numberStarImageView3, R.id.numberStarImageView4 };

  private View mLayout;
  private TextView mInfoTextView;
  private ImageView[] mNumberDotImageView = new ImageView[INPUT_NUMBER_DOT_IMAGE_VIEW_ID.length];
  private ImageView[] mNumberStarImageView = new ImageView[INPUT_NUMBER_STAR_IMAGE_VIEW_ID.length];

  /**
   * Number of digits entered so far, from 0 to 4; it is also the slot the next digit goes into.
   */
  private int mCurrentIndex = 0;
  private int[] mPassword = new int[4];

  /**
   * Field initializers, including both click listeners, run before this body, so initLayout can
   * attach them; a subclass overriding initLayout would run before its own fields are set.
   */
  public PageBase(Context context, View layout) {
    mLayout = layout;
    initLayout();
  }

  protected void initLayout() {
    mInfoTextView = (TextView) mLayout.findViewById(R.id.infoTextView);
    int size = INPUT_NUMBER_STAR_IMAGE_VIEW_ID.length;
    for (int i = 0; i < size; i++) {
      mNumberStarImageView[i] =
          (ImageView) mLayout.findViewById(INPUT_NUMBER_STAR_IMAGE_VIEW_ID[i]);
    }

    size = INPUT_NUMBER_IMAGE_BUTTON_ID.length;
    for (int i = 0; i < size; i++) {
      mLayout.findViewById(INPUT_NUMBER_IMAGE_BUTTON_ID[i]).setOnClickListener(
          mNumberButtonClickListener);
    }

    size = INPUT_NUMBER_DOT_IMAGE_VIEW_ID.length;
    for (int i = 0; i < size; i++) {
      mNumberDotImageView[i] =
          (ImageView) mLayout.findViewById(INPUT_NUMBER_DOT_IMAGE_VIEW_ID[i]);
    }

    mLayout.findViewById(R.id.bottomLeftButton).setOnClickListener(
        mBottomButtonClickListener);
    mLayout.findViewById(R.id.bottomRightButton).setOnClickListener(
        mBottomButtonClickListener);
  }

  /**
   * Resets only the display and the index; old digits in mPassword stay until new presses
   * overwrite them.
   */
  protected void clear() {
    mCurrentIndex = 0;
    int size = INPUT_NUMBER_STAR_IMAGE_VIEW_ID.length;
    for (int i = 0; i < size; i++) {
      mNumberStarImageView[i].setVisibility(View.GONE);
    }

    size = INPUT_NUMBER_DOT_IMAGE_VIEW_ID.length;
    for (int i = 0; i < size; i++) {
      mNumberDotImageView[i].setVisibility(View.VISIBLE);
    }

  }

  /**
   * Keeps the first index digits and blanks the rest. Example: with three digits entered, the back
   * button calls clear(2), turning slot 2 back to a dot and leaving two digits. An index of 0 or
   * below, as when back is pressed with zero or one digit, falls through to a full clear.
   */
  protected void clear(int index) {
    if (index <= 0) {
      clear();
      return;
    }

    int size = INPUT_NUMBER_STAR_IMAGE_VIEW_ID.length;
    for (int i = index; i < size; i++) {
      mNumberStarImageView[i].setVisibility(View.GONE);
    }

    size = INPUT_NUMBER_DOT_IMAGE_VIEW_ID.length;
    for (int i = index; i < size; i++) {
      mNumberDotImageView[i].setVisibility(View.VISIBLE);
    }
    mCurrentIndex = index;
  }

  /**
   * The completion check sits in finally, so it runs after every press, even when the array write
   * throws; once the index reaches 4 it stays there until clear or the back key lowers it.
   * Example: presses 1, 0, 2, 5 yield "1025".
   */
  protected void settingNumber(int number) {
    try {
      mPassword[mCurrentIndex] = number;
      mNumberDotImageView[mCurrentIndex].setVisibility(View.GONE);
      mNumberStarImageView[mCurrentIndex++].setVisibility(View.VISIBLE);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (mCurrentIndex >= 4) {
        onInputSuccess("" + mPassword[0] + mPassword[1] + mPassword[2]
            + mPassword[3]);
      }
    }
  }

  protected abstract void onInputSuccess(String password);

  protected void setInfoText(String text) {
    mInfoTextView.setText(text);
  }

  protected void setLeftButtonVisibility(int visibility) {
    mLayout.findViewById(R.id.bottomLeftButton).setVisibility(visibility);
  }

  /**
   * Does nothing by default; a page that uses the left button overrides it.
   */
  protected void onLeftButtonClick() {

  }

  public View getLayout() {
    return mLayout;
  }

  public boolean isVisible() {
    return mLayout.getVisibility() == View.VISIBLE;
  }

  private OnClickListener mNumberButtonClickListener = new OnClickListener() {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.number0:
          settingNumber(0);
          break;
        case R.id.number1:
          settingNumber(1);
          break;
        case R.id.number2:
          settingNumber(2);
          break;
        case R.id.number3:
          settingNumber(3);
          break;
        case R.id.number4:
          settingNumber(4);
          break;
        case R.id.number5:
          settingNumber(5);
          break;
        case R.id.number6:
          settingNumber(6);
          break;
        case R.id.number7:
          settingNumber(7);
          break;
        case R.id.number8:
          settingNumber(8);
          break;
        case R.id.number9:
          settingNumber(9);
          break;
      }
    }
  };

  private OnClickListener mBottomButtonClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.bottomLeftButton:
          onLeftButtonClick();
          break;
        case R.id.bottomRightButton:
          // Backspace: drops the last entered digit.
          clear(mCurrentIndex - 1);
          break;
      }
    }
  };

}
