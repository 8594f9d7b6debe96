package com.nornenix.bookread.paragraphcomment;

import android.app.Dialog;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The comment dialogs on screen: a CustomDialog joins when shown and leaves when dismissed. Held
 * weakly, so a dialog that is never dismissed is not kept alive.
 */
final class DialogTracker {

    static final Set<Dialog> showing = Collections.newSetFromMap(new WeakHashMap<Dialog, Boolean>());

    private DialogTracker() {
    }

    static void remove(Dialog dialog) {
        showing.remove(dialog);
    }
}
