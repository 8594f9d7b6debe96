package com.nornenix.bookread.view.render;

/**
 * Makes the renderer of BookActivity's view (see BookActivity.initRenderer).
 */
public final class RendererFactory {

    private RendererFactory() {
    }

    /** The plain renderer needs nothing loaded before it is made. */
    public static void init() {
    }

    public static GLRenderer create() {
        return new GLRenderer();
    }
}
