package com.nornenix.bookcity.data;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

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

    /** Nothing is held by the base view; subclasses release what they bound. */
    @Override
    public void postUnBindView(BaseCell cell) {
    }
}
