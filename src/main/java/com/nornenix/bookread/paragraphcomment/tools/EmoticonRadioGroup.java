/*
 * Row of page-indicator dots for a ViewPager. setCount grows or trims the dots to the page count,
 * and onPageSelected checks the dot for the selected page. setViewPager registers the group as the
 * pager's listener and should come before setCount, because the first dot is only checked when a
 * pager is set. grayStyle is read when a dot is built, so enableGrayStyle must be called before
 * setCount to style the new dots.
 */
package com.nornenix.bookread.paragraphcomment.tools;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.nornenix.R;

public class EmoticonRadioGroup extends RadioGroup implements ViewPager.OnPageChangeListener {
    private ViewPager pager;

    public boolean    recent;

    /**
     * Only count 2 gets a drawable and stays clickable. Each dot is a 10dp square with 3dp margins
     * on both sides.
     */
    private RadioButton createButton(int count) {
        RadioButton radio = new EmoticonRadioButton(this, getContext());
        if (count == 2) {
            if (this.grayStyle) {
                radio.setButtonDrawable(R.drawable.emoticon_radio_button_gray);
            } else {
                radio.setButtonDrawable(R.drawable.emoticon_radio_button_light);
            }
        }
        radio.setGravity(Gravity.CENTER);
        Resources resources = super.getContext().getResources();
        // 10dp converted to pixels, for example 20 at density 2. The variable is reused below for
        // the 3dp margin, which is 6 at density 2.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, resources.getDisplayMetrics());
        LayoutParams params = new LayoutParams(left, left);
        params.gravity = Gravity.CENTER;
        params.rightMargin = (left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, resources.getDisplayMetrics()));
        params.leftMargin = left;
        radio.setLayoutParams(params);
        radio.setClickable(true);
        if (count != 2) {
            radio.setClickable(false);
            radio.setFocusable(false);
        }
        return radio;
    }

    /**
     * Built while the fields initialise, before grayStyle's initializer runs, so it always takes
     * the light drawable. setCount removes it if it was ever added.
     */
    private RadioButton firstButton = this.createButton(2);

    public boolean grayStyle = false;

    public EmoticonRadioGroup(Context context) {
        super(context);
    }

    public EmoticonRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        super.removeView(this.firstButton);
        int childCount = this.getChildCount();
        int index;
        int i;
        // Example: with 3 dots, count 5 adds 2 new ones at the end, while count 1 removes index 2
        // and then index 1.
        if (count > childCount) {
            for (i = 0; i < count - childCount; ++i) {
                super.addView(this.createButton(2));
            }
        } else if (count < childCount) {
            for (index = childCount - 1; index >= count; --index) {
                super.removeViewAt(index);
            }
        }

        if (count > 0 && this.pager != null) {
            ((RadioButton) super.getChildAt(0)).setChecked(true);
        }

        for (index = 0; index < this.getChildCount(); ++index) {
            super.getChildAt(index).setVisibility(View.VISIBLE);
        }

    }

    public void enableGrayStyle() {
        this.grayStyle = true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(
            int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // getChildAt gives null for a position past the last dot, so pages beyond the dot count
        // leave the check unchanged.
        RadioButton button = (RadioButton) super.getChildAt(position);
        if (button != null) {
            button.setChecked(true);
        }
    }

    public void setRecent(boolean recent) {
        this.recent = recent;
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
        }
    }
}
