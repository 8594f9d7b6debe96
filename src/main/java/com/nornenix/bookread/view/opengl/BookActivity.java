/*
 * Activity that shows a DefaultBookView as its whole content. It passes resume and pause to that
 * view before calling the base lifecycle methods. A renderer exists only after initRenderer runs,
 * so getRenderer returns null until then.
 */
package com.nornenix.bookread.view.opengl;

import android.app.Activity;
import android.os.Bundle;

import com.nornenix.bookread.view.render.GLRenderer;
import com.nornenix.bookread.view.render.RendererFactory;

public class BookActivity extends Activity {
    private BookView view = null;
    private GLRenderer renderer = null;

    /**
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		view = new DefaultBookView(this);
        setContentView(view);
    }
    
	/**
	 * @see android.app.Activity#onResume()
	 */
    @Override
    protected void onResume() {
	    // The view is assigned in onCreate. The null check guards against calls made before that
	    // happens.
	    if (view != null) {
    	  view.onResume();
	    }
    	super.onResume();
    }

	/**
	 * @see android.app.Activity#onPause()
	 */
    @Override
    protected void onPause() {
    	if (view != null) {
    	  view.onPause();
	    }
    	super.onPause();
    }

    /**
     * @return the view
     */
	public final BookView getView() {
		return this.view;
	}

    public final void initRenderer() {
    	// The factory is initialised before create is called. Each call replaces any renderer made
    	// earlier.
    	RendererFactory.init();
    	this.renderer = RendererFactory.create();
    }
    
    /**
     * @return the renderer
     */
	public final GLRenderer getRenderer() {
		return this.renderer;
	}
}
