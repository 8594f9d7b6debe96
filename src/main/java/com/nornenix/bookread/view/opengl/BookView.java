package com.nornenix.bookread.view.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The surface BookActivity shows: a GL view that the activity resumes and pauses with itself.
 */
public abstract class BookView extends GLSurfaceView {

    public BookView(Context context) {
        super(context);
    }
}
