package com.nornenix.bookread.paragraphcomment.tools;

import android.app.Activity;
import android.widget.EditText;

import com.nornenix.bookread.paragraphcomment.tools.image.ImageItem;

import java.util.List;

/**
 * Given to each tool by setHost. It exposes the editor, activity, text and image selection.
 */
public interface ToolsHost {

    String getContent();

    EditText getEditText();

    Activity getActivity();

    boolean isRecent();

    void onImagesSelected(List<ImageItem> imageItems);
}
