package com.nornenix.bookread.view.opengl;

/**
 * The book view BookActivity creates: it draws with the activity's renderer.
 */
public class DefaultBookView extends BookView {

    public DefaultBookView(BookActivity activity) {
        super(activity);
        activity.initRenderer();
        setRenderer(activity.getRenderer());
    }
}
