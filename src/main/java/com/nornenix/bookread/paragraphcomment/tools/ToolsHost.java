package com.nornenix.bookread.paragraphcomment.tools;

import android.app.Activity;
import android.widget.EditText;

import com.nornenix.bookread.paragraphcomment.tools.image.ImageItem;

import java.util.List;

/**
 * Given to each tool by setHost. It exposes the editor, activity, selected role, anonymous flag and
 * image selection.
 */
public interface ToolsHost {

    String getSelectedRoleId();

    EditText getEditText();

    Activity getActivity();

    boolean isAnonymous();

    void onImagesSelected(List<ImageItem> imageItems);
}
