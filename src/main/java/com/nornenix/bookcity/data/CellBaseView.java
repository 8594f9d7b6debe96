package com.nornenix.bookcity.data;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle;

/**
 * Base of the book city's Tangram cell views. Tangram creates a cell view from its Context,
 * calls cellInited once for a new cell, postBindView each time the view shows a cell and
 * postUnBindView when the view is released. Subclasses inflate their layout into this frame.
 */
public abstract class CellBaseView extends FrameLayout implements ITangramViewLifeCycle {

    public CellBaseView(@NonNull Context context) {
        super(context);
    }

    public CellBaseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CellBaseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public abstract void cellInited(BaseCell cell);

    @Override
    public abstract void postBindView(BaseCell cell);

    /**
     * Sets a cell's text colour param on the view. A param the cell leaves out ("") keeps the
     * layout's colour; one that is given must be a string Color.parseColor accepts, or it throws.
     */
    protected static void applyTextColor(TextView view, String color) {
        if (!TextUtils.isEmpty(color)) view.setTextColor(Color.parseColor(color));
    }

    /** Nothing is held by the base view; subclasses release what they bound. */
    @Override
    public void postUnBindView(BaseCell cell) {
    }
}
