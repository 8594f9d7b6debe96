/*
 * Splits the role list into RoleListView grids for a ViewPager and keeps the selected role id
 * across pages. The adapter is both the pager adapter and the listener for every page. A tap on
 * any page therefore goes to RolesPanelListener first, then updates selectedRoleId and rebuilds
 * all pages.
 */
package com.nornenix.bookread.role.commentdialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.ReadSettings2;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RolesViewPagerAdapter extends PagerAdapter implements RoleListView.OnRoleSelectedListener {
    /**
     * Roles per page: 10 in landscape and 20 in portrait, read once at construction.
     */
    private int pageSize;
    private boolean anonymous = false;
    private List<Entity.BookRole> roles;
    private String selectedRoleId;
    private Context context;
    private RolesPanelListener listener;

    public RolesViewPagerAdapter(Context context, RolesPanelListener listener) {
        this.context = context;
        this.listener = listener;
        if (ReadSettings2.getInstance().isLandscape()) {
            pageSize = 10;
        } else {
            pageSize = 20;
        }
    }

    @Override
    public void onRoleSelected(Entity.BookRole role) {
        if (listener == null)
            return;
        listener.onRoleClicked(role);
        // Selection is cleared when posting anonymously or when roles are not allowed, which
        // matches the cases where the tab attaches no role.
        if (role == null || listener.isAnonymousPosting() || !listener.allowsRoles()) {
            selectedRoleId = null;
        } else {
            selectedRoleId = role.getId();
        }
        notifyDataSetChanged();
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public void setRoles(List<Entity.BookRole> roles) {
        this.roles = roles;
    }

    public void setSelectedRoleId(String selectedRoleId) {
        this.selectedRoleId = selectedRoleId;
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        if (roles == null || roles.size() == 0)
            return 0;
        // Rounds up so that a partial page counts; for example, 45 roles with pageSize 20 give
        // ceil(2.25) = 3 pages.
        return (int) Math.ceil(roles.size() * 1.0f / pageSize);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        RoleListView roleListView = new RoleListView(context, pageSize);
        roleListView.setOnRoleSelectedListener(this);
        roleListView.setRoles(getPage(roles, position), selectedRoleId, anonymous);
        container.addView(roleListView);
        return roleListView;
    }

    private List<Entity.BookRole> getPage(List<Entity.BookRole> list, int page) {
        int offset = page * pageSize;
        // Page 2 of 45 roles: offset 40, end min(60, 45) = 45, so subList(40, 45) holds 5 roles;
        // an offset past the end yields null.
        if (offset <= list.size() - 1) {
            int size = Math.min((page + 1) * pageSize, list.size());
            return list.subList(page * pageSize, size);
        }
        return null;
    }

    @Override
    public int getItemPosition(@NotNull Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, which is how a
        // new selectedRoleId reaches the highlights.
        return POSITION_NONE;
    }
}
