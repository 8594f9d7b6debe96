/*
 * Lets a holder fetch a tool's view and ask whether it is selected.
 */
package com.nornenix.bookread.paragraphcomment.tools;

import android.view.View;

/**
 * 底部功能栏控件
 */
public interface ToolView {

    View getView();

    boolean isSelected();
}
