/*
 * Base class for popup list entries, with factory methods that pick a concrete subclass and preset
 * its state; the simpler factories delegate down to createStyledItem. Each item creates its own
 * view in createView and fills it in bindView. An adapter registers itself through setAdapter
 * together with the item's position, so notifyChanged can ask it to refresh that row.
 */
package com.nornenix.view.popupwindow;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public abstract class PopupItem {
    /**
     * View type, 1 unless setType changes it.
     */
    protected int type = 1;
    /**
     * Held weakly so an item does not keep a discarded adapter alive.
     */
    private WeakReference<PopupBuilder.PopupAdapter> adapterRef;
    private int position;
    private String tag;

    /**
     * @param icon               图标
     * @param selectedIcon       item被选中时图标
     * @param selectedTitleColor 被选中时字体颜色
     * @param title              标题
     * @param hideMode           隐藏模式
     * @return 返回组合的item
     */
    public static AbstractPopupItem createCompoundItem(Drawable icon, Drawable selectedIcon,
                                                       @ColorInt int selectedTitleColor, CharSequence title,
                                                       int hideMode) {
        AbstractPopupItem drawObject;
        if (hideMode == AbstractPopupItem.HIDE_MODE_GONE) {
            //如果当隐藏模式为消失时，创建垂直的popup item
            drawObject = new VerticalPopupItem(icon, title);
        } else {
            // Any other hide mode gets an action item without an indicator.
            drawObject = new ActionPopupItem(icon, title, false);
        }
        drawObject.setHideMode(hideMode);
        drawObject.setSelectedTitleColor(selectedTitleColor);
        drawObject.setSelectedIcon(selectedIcon);
        return drawObject;
    }

    public static AbstractPopupItem createStyledItem(@Nullable Drawable icon, CharSequence title, boolean indicator, boolean checked) {
        ActionPopupItem popupItem = new ActionPopupItem(icon, title, indicator);
        popupItem.setChecked(checked);
        return popupItem;
    }

    public static TwoPartTitleItem createTwoPartTitleItem(String imageUrl, CharSequence title, CharSequence subtitle) {
        TwoPartTitleItem popupItem = new TwoPartTitleItem(title, subtitle);
        popupItem.setImageUrl(imageUrl);
        return popupItem;
    }

    public static AbstractPopupItem createIconItem(@Nullable Drawable icon, CharSequence title) {
        // Same as createIconTextItem with no indicator, which in turn is createStyledItem left
        // unchecked.
        return createIconTextItem(icon, title, false);
    }

    public static AbstractPopupItem createIconTextItem(@Nullable Drawable icon, CharSequence title, boolean indicator) {
        return createStyledItem(icon, title, indicator, false);
    }

    public static CustomViewItem createViewItem(View view) {
        return new CustomViewItem(view);
    }

    public static MessagePopupItem createTextItem(CharSequence text) {
        MessagePopupItem textPopupItem = new MessagePopupItem();
        textPopupItem.setMessage(text);
        return textPopupItem;
    }

    /**
     * Called after createView to push the item's state into the views that createView made.
     */
    public abstract void bindView();

    public String getTag() {
        return tag;
    }

    public void notifyChanged() {
        // Does nothing if no adapter was set or the adapter has been collected. Otherwise it
        // refreshes the position recorded at setAdapter, so setAdapter must be called again if the
        // item moves.
        if (adapterRef == null || adapterRef.get() == null) {
            return;
        }
        adapterRef.get().notifyItemChanged(position);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setAdapter(PopupBuilder.PopupAdapter adapter, int position) {
        this.adapterRef = new WeakReference<>(adapter);
        this.position = position;
    }

    public void setType(int type) {
        this.type = type;
    }

    public abstract View createView(@NonNull ViewGroup parent, int viewType);
}
