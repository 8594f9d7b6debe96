package androidx.recyclerview.widget;

import android.content.Context;

/**
 * The layout manager the reverse overlay views look for by type: a LinearLayoutManager as it is.
 */
public class LinearLayoutManager2 extends LinearLayoutManager {

    public LinearLayoutManager2(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
