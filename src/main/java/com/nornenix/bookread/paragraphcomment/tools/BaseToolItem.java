/*
 * Base for one tool in the comment bar: it builds a single item view from a layout once a host is
 * set, then redraws it from the subclass's icon, label and tips getters. Subclasses supply the
 * resources through the abstract getters. setHost, setEnabled, refresh and the view getters decide
 * when the shared ViewHolder is created or refreshed. The enabled flag and isStateful choose which
 * icon and label set the view shows.
 */
package com.nornenix.bookread.paragraphcomment.tools;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.bookread.paragraphcomment.tools.image.ImageItem;

public abstract class BaseToolItem implements ToolView {


    /**
     * Holds the inflated item view with its icon, tips badge and label, and reads the outer item's
     * state again on each redraw.
     */
    protected class ViewHolder {
        public ImageView icon;

        public ImageView tipsIcon;

        public TextView label;

        public View     view;

        ViewHolder(View view) {
            this.icon = ((ImageView) view.findViewById(R.id.tools_icon));
            this.tipsIcon = ((ImageView) view.findViewById(R.id.tools_tips));
            this.label = ((TextView) view.findViewById(R.id.tools_msg));
            this.view = view;
        }

        static void refreshHolder(ViewHolder holder) {
            holder.updateView();
        }

        /**
         * Picks one of three sets: the plain getters when the item is not stateful, the active
         * ones when it is stateful and enabled, and the disabled ones otherwise; an empty or null
         * label hides the label view rather than showing blank text.
         */
        private void updateView() {
            if (!BaseToolItem.this.isStateful()) {
                this.icon.setImageResource(BaseToolItem.this.getIcon());
                if (TextUtils.isEmpty(BaseToolItem.this.getLabel())) {
                    this.label.setVisibility(View.GONE);
                } else {
                    this.label.setVisibility(View.VISIBLE);
                    this.label.setText(BaseToolItem.this.getLabel());
                }
            } else if (BaseToolItem.this.enabled) {
                this.icon.setImageResource(BaseToolItem.this.getActiveIcon());
                if (TextUtils.isEmpty(BaseToolItem.this.getActiveLabel())) {
                    this.label.setVisibility(View.GONE);
                } else {
                    this.label.setVisibility(View.VISIBLE);
                    this.label.setText(BaseToolItem.this.getActiveLabel());
                }
            } else {
                if (TextUtils.isEmpty(BaseToolItem.this.getDisabledLabel())) {
                    this.label.setVisibility(View.GONE);
                } else {
                    this.label.setVisibility(View.VISIBLE);
                    this.label.setText(BaseToolItem.this.getDisabledLabel());
                }
                this.icon.setImageResource(BaseToolItem.this.getDisabledIcon());
            }
            if (BaseToolItem.this.hasTips()) {
                this.tipsIcon.setVisibility(View.VISIBLE);
            } else {
                this.tipsIcon.setVisibility(View.GONE);
            }
        }
    }

    protected abstract String getActiveLabel();

    protected abstract int getDisabledIcon();

    protected abstract String getDisabledLabel();

    protected abstract String getLabel();

    protected abstract int getActiveIcon();

    protected abstract int getIcon();

    protected abstract boolean hasTips();

    protected ToolsHost host;

    protected boolean  selected;

    protected ViewHolder viewHolder;

    public boolean            enabled;

    private String            title;

    public BaseToolItem(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Width is 16dp converted to pixels and the second value is 0, so at density 2 this gives {32,
     * 0}.
     */
    public int[] getIconSize() {
        return new int[] { this.dpToPx(16.0f), 0 };
    }

    /**
     * Does nothing until setHost has given a host and the application exists. The view is inflated
     * once and then reused, and any Throwable raised here is printed and swallowed, so callers
     * never see it.
     */
    public void updateHolder() {
        try {
            if (this.host != null && AppGlobals.getApplication() != null) {
                if (this.viewHolder == null) {
                    this.viewHolder = new ViewHolder(
                            View.inflate(AppGlobals.getApplication(), R.layout.read_comment_dialog_tools_item, null));
                }
                ViewHolder.refreshHolder(this.viewHolder);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean isDismissOnClick() {
        return false;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    /**
     * True for an item whose view opens in place of the keyboard; false for one that only
     * switches on and off.
     */
    public boolean isToggleable() {
        return false;
    }

    /**
     * The item's button in the comment bar. getView gives the same view unless a subclass gives
     * its panel there.
     */
    public View getButton() {
        // Without a host, updateHolder leaves viewHolder null and the next line throws
        // NullPointerException, so setHost must come first.
        this.updateHolder();
        return this.viewHolder.view;
    }

    /**
     * 是否可选中
     */
    public boolean isStateful() {
        return true;
    }

    public void onImageChanged(ImageItem imageItem) {

    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void refresh() {
        this.updateHolder();
    }

    public int dpToPx(float dp) {
        // The cast truncates, so 16dp at density 1.5 gives 24.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, AppGlobals.getApplication().getResources().getDisplayMetrics());
    }

    public String getTitle() {
        return this.title;
    }

    public View getView() {
        // Has the same precondition as getButton: setHost must be called before this.
        this.updateHolder();
        return this.viewHolder.view;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHost(ToolsHost host) {
        this.host = host;
    }

    public boolean setEnabled(boolean enabled) {
        // The view is redrawn at once only if it already exists; otherwise the new state shows
        // when the view is first built. The result is always false here.
        this.enabled = enabled;
        if (this.viewHolder != null) {
            ViewHolder.refreshHolder(this.viewHolder);
        }
        return false;
    }

}
