/*
 * Shows a dialog that pages through skin preview images in a ViewPager, with one dot indicator per
 * page, a name label and a close button. The constructor picks the image source from skinType: 0
 * uses the local imageResIds array, and any other value splits imageUrl on commas into imageUrls.
 * An empty imageUrl turns the type into -1, which means zero pages. It then calls show(), which
 * leads to onCreate building the views. getCount, createIndicators and createPageView all read the
 * same skinType and lists, and currentPage is shared between the dot builder and the page
 * listener.
 */
package com.nornenix.theme;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.ToastUtil;
import com.nornenix.view.BaseDialog;

import java.util.ArrayList;

public class SkinDisplayDialog extends BaseDialog {
    private Context context;
    private String displayName;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private MyPagerAdapter adapter;
    private int viewPagerWidth;
    private int viewPagerHeight;
    private int indicatorMarginRight;
    /**
     * Index of the selected page; starts at 0 and is updated by the page-change listener so the
     * previous dot can be turned off.
     */
    private int currentPage = 0;
    private int skinType = 0;// 0:default,-1:none,other:net
    /**
     * Remote preview URLs for any non-zero skinType, filled from the comma-split constructor
     * argument.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();
    private ImageView[] indicators;
    private LinearLayout closeButton;
    private TextView nameView;
    /**
     * Local preview drawables for skinType 0; the array is empty, so that case yields zero pages
     * and no dots.
     */
    private int[] imageResIds = new int[]{};

    /**
     * Holds a page's image view and is stored as that page view's tag.
     */
    class ViewHolder {
        ImageView image;
    }

    public SkinDisplayDialog(Context context, String imageUrl, int skinType, String displayName) {
        super(context);
        this.context = context;
        setCanceledOnTouchOutside(true);
        this.skinType = skinType;
        this.displayName = displayName;
        // Only non-default skins read imageUrl; an empty one becomes -1 so getCount returns 0 and
        // no dots are built.
        if (skinType != 0) {
            if (TextUtils.isEmpty(imageUrl)) {
                this.skinType = -1;
                ToastUtil.show("没有主题展示");
            } else {
                if (imageUrls != null) {
                    imageUrls.clear();
                } else {
                    imageUrls = new ArrayList<String>();
                }
                // Example: "a.png,b.png" gives two URLs and two pages; split drops trailing empty
                // entries, so "a.png," gives one.
                String[] urls = imageUrl.split(",");
                for (int i = 0; i < urls.length; i++) {
                    imageUrls.add(urls[i]);
                }
            }
        }

        try {
            // Shows only for a live Activity; a finishing Activity returns without showing, and a
            // non-Activity context fails the cast and lands in the catch, which dismisses.
            if (!(context != null && !((Activity) context).isFinishing())) {
                return;
            }

            // show() leads to onCreate, where the views are looked up and the pager is built.
            show();
        } catch (Throwable t) {
            dismiss();
            t.printStackTrace();
        }
    }


    @Override
    protected View getContentView() {
        return View.inflate(context, R.layout.skin_display, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPager = (ViewPager) findViewById(R.id.gallery_viewpager);
        closeButton = (LinearLayout) findViewById(R.id.display_close);
        nameView = (TextView) findViewById(R.id.display_name);
        indicatorLayout = (LinearLayout) findViewById(R.id.dis_indicator_layout);
        // The dot spacing reuses a cover-layout dimension as each dot's right margin.
        indicatorMarginRight = context.getResources().getDimensionPixelSize(R.dimen.book_cover_layout_margin_top);
        int viewPagerMagin = context.getResources().getDimensionPixelSize(R.dimen.skin_viewpager_margin);
        int screenWidth = DisplayUtil.getScreenWidth();
        int screenHeight = DisplayUtil.getScreenHeight();
        // The pager takes half the screen in each direction, e.g. a 1080x1920 screen gives a
        // 540x960 pager; the width is reused for each page image.
        viewPagerWidth = (int) (1.0f * screenWidth * 1 / 2);
        viewPagerHeight = (int) (1.0 * screenHeight * 1 / 2);

        LinearLayout.LayoutParams params = null;
        viewPager.measure(0, 0);
        // The cast assumes the pager's parent is a LinearLayout; new params are created only when
        // the view has none yet.
        params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(viewPagerWidth, viewPagerHeight);
        } else {
            params.width = viewPagerWidth;
            params.height = viewPagerHeight;
        }
        viewPager.setPageMargin(viewPagerMagin);
        viewPager.setLayoutParams(params);
        adapter = new MyPagerAdapter(viewPager);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPage);
        // The dot count mirrors getCount's three-way choice, so each page has exactly one
        // indicator.
        if (skinType == 0) {
            createIndicators(imageResIds.length);
        } else if (skinType == -1) {
            createIndicators(0);
        } else {
            createIndicators(imageUrls.size());
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int oldPage = currentPage;
                currentPage = position;
                // Turns off the previous dot before lighting the new one, so only the selected
                // page's dot stays enabled.
                indicators[oldPage].setEnabled(false);
                indicators[currentPage].setEnabled(true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        nameView.setText(displayName);
    }

    /**
     * Rebuilds the dot row from scratch. Every dot except the last gets the right margin, so there
     * is no trailing gap. All dots start disabled, and then the one at currentPage is enabled.
     */
    private void createIndicators(int count) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, indicatorMarginRight, 0);

        indicators = new ImageView[count];
        indicatorLayout.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(context);
            if (i < count - 1) {
                imageView.setLayoutParams(params);
            }
            imageView.setBackgroundResource(R.drawable.indicator);
            imageView.setEnabled(false);
            imageView.setTag(i);
            indicators[i] = imageView;
            indicatorLayout.addView(imageView);
        }
        // Guard for an empty row: with count 0 there is no dot to enable.
        if (currentPage < count) {
            indicators[currentPage].setEnabled(true);
        }
    }

    /**
     * Builds a fresh page view for each position and removes it on destroy; the views themselves
     * serve as page keys, which is why isViewFromObject compares identity.
     */
    public class MyPagerAdapter extends PagerAdapter {
        private final ViewPager pager;

        public MyPagerAdapter(ViewPager viewPager) {
            pager = viewPager;
        }

        @Override
        public int getCount() {

            // Same choice as the dot count: local ids for 0, none for -1, otherwise the remote URL
            // list.
            return skinType == 0 ? imageResIds.length : skinType == -1 ? 0 : imageUrls.size();

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = createPageView(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Inflates one page and sizes its image to the pager width at full height, centered to fit. It
     * then loads either the local drawable or the remote URL for that position, and tags the view
     * with its holder.
     */
    private View createPageView(int position) {
        ViewHolder viewHolder = new ViewHolder();
        View view = getLayoutInflater().inflate(R.layout.skin_viewpager_item, null);
        viewHolder.image = (ImageView) view.findViewById(R.id.image);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.image.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(viewPagerWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            params.width = viewPagerWidth;
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        viewHolder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        viewHolder.image.setLayoutParams(params);
        if (skinType == 0) {
            viewHolder.image.setImageResource(imageResIds[position]);
        } else {
            ImageUtils.doLoadImageUrl(viewHolder.image, imageUrls.get(position));
        }
        view.setTag(viewHolder);
        return view;
    }
}
