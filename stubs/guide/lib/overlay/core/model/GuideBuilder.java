/*
 * Stand-in for GuideBuilder of the newbie-guide overlay library the app names
 * guide.lib.overlay.core, which no registry serves: one page of a guide, a layout drawn next to a
 * target view.
 */
package guide.lib.overlay.core.model;

import android.view.View;

public class GuideBuilder {

    private View target;
    private int layoutId;

    public static GuideBuilder newBuilder() {
        return new GuideBuilder();
    }

    public GuideBuilder setTarget(View target) {
        this.target = target;
        return this;
    }

    public GuideBuilder setLayout(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public View getTarget() {
        return target;
    }

    public int getLayout() {
        return layoutId;
    }
}
