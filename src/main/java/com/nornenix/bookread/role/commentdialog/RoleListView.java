/*
 * Shows one page of book roles as a grid of circular avatars with names, highlights the selected
 * role and reports avatar taps. RolesViewPagerAdapter creates one per pager page and passes its
 * page size as spanCount. It then calls setRoles and registers itself as the
 * OnRoleSelectedListener. The inner adapter reads the selected id both when binding and when a tap
 * happens, and a tap on the selected role reports null, so the same avatar toggles the selection
 * off.
 */
package com.nornenix.bookread.role.commentdialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornenix.R;
import com.nornenix.app.GlideHelper;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.view.RecyclerViewItemDecoration;

import java.util.List;

public class RoleListView extends RelativeLayout {

    public Context context;
    public View rootView;
    private RoleAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Both constructors replace the -1 before init reads it.
     */
    private int spanCount = -1;
    private boolean anonymous;

    private void init(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.role_list, this);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Columns are half the span count, so a 20-role page lays out as 10 columns by 2 rows and
        // a 10-role page as 5 by 2.
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount / 2));
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(0, ReadSettings2.getInstance().getMinPadding() / 23));
        adapter = new RoleAdapter();
        recyclerView.setAdapter(adapter);
    }

    class RoleAdapter extends RecyclerView.Adapter<RoleViewHolder> {

        private List<Entity.BookRole> roles;
        /**
         * Compared against each role's getId() to pick the highlighted item; null highlights none.
         */
        private String selectedRoleId;

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @NonNull
        @Override
        public RoleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RoleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.role_item, parent, false));
        }

        /**
         * Returns null for positions at or past the count instead of throwing, and
         * onBindViewHolder treats that as nothing to bind.
         */
        public Entity.BookRole getRole(int position) {
            if (position < getItemCount())
                return roles.get(position);
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RoleViewHolder holder, int position) {
            final Entity.BookRole role;
            if ((role = getRole(position)) == null)
                return;

            // Name colour and pressed state are updated only when the role has a nickname, so a
            // recycled holder keeps its earlier state for roles without one.
            if (!TextUtils.isEmpty(role.Nickname)) {
                holder.nameView.setText(role.Nickname);
                if (TextUtils.equals(selectedRoleId, role.getId())) {
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.pink_f81));
                    holder.avatarView.setPressed(true);
                } else {
                    holder.nameView.setTextColor(Color.BLACK);
                    holder.avatarView.setPressed(false);
                }
            }

            if (!TextUtils.isEmpty(role.Portrait)) {
                GlideHelper.withContext(context).load(role.Portrait).circleCrop().into(holder.avatarView);
            }
            holder.avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (roleSelectedListener != null) {
                        // selectedRoleId is read when the tap happens, not at bind time; tapping
                        // the highlighted role reports null so the listener can clear the
                        // selection.
                        if (TextUtils.equals(selectedRoleId, role.getId())) {
                            roleSelectedListener.onRoleSelected(null);
                        } else {
                            roleSelectedListener.onRoleSelected(role);
                        }
                    }
                }
            });
        }

        /**
         * Only stores the data; callers must call notifyDataSetChanged afterwards, as setRoles
         * does.
         */
        public void updateRoles(List<Entity.BookRole> roles, String selectedRoleId) {
            this.roles = roles;
            this.selectedRoleId = selectedRoleId;
        }

        @Override
        public int getItemCount() {
            return roles.size();
        }
    }

    static class RoleViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView avatarView;

        public RoleViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            avatarView = itemView.findViewById(R.id.avatar);
        }
    }

    public RoleListView(Context context, int spanCount) {
        super(context);
        this.spanCount = spanCount;
        init(context);
    }

    /**
     * A null list is ignored and the previous roles stay shown; otherwise the adapter takes the
     * new list and rebinds every item.
     */
    public void setRoles(List<Entity.BookRole> roles, String selectedRoleId, boolean anonymous) {
        if (roles == null)
            return;
        this.anonymous = anonymous;
        if (adapter != null) {
            adapter.updateRoles(roles, selectedRoleId);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Used when inflated from XML; picks the same landscape and portrait counts as
     * RolesViewPagerAdapter's page size.
     */
    public RoleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (ReadSettings2.getInstance().isLandscape()) {
            spanCount = 10;
        } else {
            spanCount = 20;
        }
        init(context);
    }

    private OnRoleSelectedListener roleSelectedListener;

    public void setOnRoleSelectedListener(OnRoleSelectedListener roleSelectedListener) {
        this.roleSelectedListener = roleSelectedListener;
    }

    public interface OnRoleSelectedListener {
        void onRoleSelected(Entity.BookRole role);
    }
}
