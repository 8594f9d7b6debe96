/*
 * Gson type token for List<Entity.ReadBackgroundImageInfo>, used to parse the saved background
 * JSON before stale cached image files are deleted.
 */
package com.nornenix.bookread.backround;

import com.google.gson.reflect.TypeToken;
import com.nornenix.app.webservice.Entity;

import java.util.List;

class CachedKeysTypeToken extends TypeToken<List<Entity.ReadBackgroundImageInfo>> {
    final RefreshDataRunnable runnable;

    CachedKeysTypeToken(RefreshDataRunnable runnable)
    {
        super();
        this.runnable = runnable;
    }
}
