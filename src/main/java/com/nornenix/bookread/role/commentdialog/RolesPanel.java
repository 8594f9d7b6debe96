/*
 * Hosts the role pager for the comment dialog: a ViewPager of RoleListView pages, a page indicator
 * bound to it, and an explain button that opens a web page. Roles reach the pager only through the
 * five-argument constructor, which builds the adapter in init and then hands the roles to
 * loadRoles; the other constructors load nothing. Role data is applied in a posted runnable, so a
 * nightMode flag set by applyNightMode right after construction is still seen.
 */
package com.nornenix.bookread.role.commentdialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.nornenix.R;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.paragraphcomment.tools.EmoticonRadioGroup;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.ActivityHelper;
import com.nornenix.AppConstants;

import java.util.List;

public class RolesPanel extends RelativeLayout {
    private View contentView;
    private ViewPager viewPager;
    private EmoticonRadioGroup radioGroup;
    public boolean nightMode = false;
    private RolesViewPagerAdapter pagerAdapter;
    private String bookId;

    private void init(final Context context, RolesPanelListener listener) {
        contentView = LayoutInflater.from(context).inflate(R.layout.roles_panel, this);
        if (contentView == null) {
            return;
        }
        viewPager = (ViewPager) contentView.findViewById(R.id.emotion_viewpager);
        pagerAdapter = new RolesViewPagerAdapter(context, listener);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        radioGroup = (EmoticonRadioGroup) contentView.findViewById(R.id.emotion_radiogroup);
        // Binding the indicator to the pager lets it follow page changes; its dot count is set
        // later in applyRoles.
        radioGroup.setViewPager(viewPager);

        contentView.findViewById(R.id.explain).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be an Activity here, since openExplainPage needs one to start
                // the page.
                openExplainPage((Activity) context);
            }
        });
    }

    private void loadRoles(List<Entity.BookRole> roles, final String selectedRoleId) {
        // A null or empty list leaves the pager with zero pages.
        if (roles != null && !roles.isEmpty()) {
            applyRoles(roles, selectedRoleId);
        }
    }

    private void applyRoles(List<Entity.BookRole> roles, final String selectedRoleId) {
        if (roles != null && pagerAdapter != null) {
            // post defers the update to the view's message queue, so it runs after the constructor
            // returns and after any applyNightMode call made straight away.
            post(new Runnable() {
                @Override
                public void run() {
                    pagerAdapter.setAnonymous(nightMode);
                    pagerAdapter.setRoles(roles);
                    pagerAdapter.setSelectedRoleId(selectedRoleId);
                    pagerAdapter.notifyDataSetChanged();
                    // The indicator is sized only when there are at least two pages; for example,
                    // 25 portrait roles give 2 pages.
                    if (pagerAdapter.getCount() > 1)
                        radioGroup.setCount(pagerAdapter.getCount());
                }
            });
        }
    }

    public RolesPanel(Context context) {
        super(context);
        init(context, null);
        loadRoles(null, null);
    }

    /**
     * Opens the web explanation page with bookId appended as a query parameter; bookId is set only
     * by the five-argument constructor, and a null Activity does nothing.
     */
    public void openExplainPage(Activity context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, WebEmptyContainerActivity.class);
        intent.putExtra("web_activity_url",
                AppConstants.ROLE_DEC_URL + "&bookid=" + bookId);
        intent.putExtra("use_txt_close", false);
        intent.putExtra("web_is_set_title", true);
        intent.putExtra("refreshEnable", true);
        context.startActivity(intent);
        ActivityHelper.applyEnterAnimation(context);
    }

    public void applyNightMode() {
        if (contentView != null) {
            contentView.findViewById(R.id.root).setBackgroundColor(0xff333333);
        }
        radioGroup.enableGrayStyle();
        nightMode = true;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public RolesPanel(Context context, List<Entity.BookRole> roles, String selectedRoleId, String bookId, RolesPanelListener listener) {
        super(context);
        this.bookId = bookId;
        init(context, listener);
        loadRoles(roles, selectedRoleId);
    }

    public RolesPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
        loadRoles(null, null);
    }
}
