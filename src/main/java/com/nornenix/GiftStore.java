/*
 * Caches the latest gift notice in the "gift" preferences file and rebuilds an Entity.Gift from
 * it. save copies nine string fields and stamps SpaceTime with the current clock instead of taking
 * the gift's own SpaceTime. load fills every field from the same keys, falling back to "0" for
 * most strings, a fixed date string for NoticeTime and 0 for SpaceTime. The class has no clear
 * method.
 */
package com.nornenix;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;

public class GiftStore {
    private static final String PREFS_NAME = "gift";
    private static final String KEY_MAX_ID = "max_id";
    private static final String KEY_TIPPING_USER_NAME = "tipping_user_name";
    private static final String KEY_TIPPING_USER_ID = "tipping_user_id";
    private static final String KEY_BOOK_NAME = "book_name";
    private static final String KEY_BOOK_ID = "book_id";
    private static final String KEY_GIFT_NAME = "gift_name";
    private static final String KEY_GIFT_ID = "gift_id";
    private static final String KEY_NOTICE_TIME = "notice_time";
    private static final String KEY_URL = "url";
    private static final String KEY_SPACE_TIME = "space_time";

    /**
     * load never returns null; before the first save every string except NoticeTime comes back as
     * "0".
     */
    public static Entity.Gift load() {
        Entity.Gift gift = new Entity.Gift();
        SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        gift.MaxID = prefs.getString(KEY_MAX_ID, "0");
        gift.UserName = prefs.getString(KEY_TIPPING_USER_NAME, "0");
        gift.UserID = prefs.getString(KEY_TIPPING_USER_ID, "0");
        gift.BookName = prefs.getString(KEY_BOOK_NAME, "0");
        gift.BookID = prefs.getString(KEY_BOOK_ID, "0");
        gift.GiftName = prefs.getString(KEY_GIFT_NAME, "0");
        gift.GiftID = prefs.getString(KEY_GIFT_ID, "0");
        gift.NoticeTime = prefs.getString(KEY_NOTICE_TIME, "2019-07-01");
        gift.Url = prefs.getString(KEY_URL, "0");
        // save always writes the current time, so SpaceTime is 0 only when nothing was ever saved.
        // Otherwise now minus SpaceTime is the age of the cache: saved at 1000000 ms and read at
        // 1060000 ms gives 60000 ms, one minute.
        gift.SpaceTime = prefs.getLong(KEY_SPACE_TIME, 0L);

        return gift;
    }

    /**
     * The gift's fields are read directly, so the caller must pass a non-null gift.
     */
    public static void save(Entity.Gift gift) {
        SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // All ten keys go through one editor, so the single commit below publishes them together.
        edit.putString(KEY_MAX_ID, gift.MaxID);
        edit.putString(KEY_TIPPING_USER_NAME, gift.UserName);
        edit.putString(KEY_TIPPING_USER_ID, gift.UserID);
        edit.putString(KEY_BOOK_NAME, gift.BookName);
        edit.putString(KEY_BOOK_ID, gift.BookID);
        edit.putString(KEY_GIFT_NAME, gift.GiftName);
        edit.putString(KEY_GIFT_ID, gift.GiftID);
        edit.putString(KEY_NOTICE_TIME, gift.NoticeTime);
        edit.putString(KEY_URL, gift.Url);
        // Store when this gift notice was saved
        edit.putLong(KEY_SPACE_TIME, System.currentTimeMillis());

        edit.commit();
    }

}
