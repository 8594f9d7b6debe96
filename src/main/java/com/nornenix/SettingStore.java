/*
 * Keeps three shelf display settings in the "setting" file: a sort type, a grid-mode flag and a
 * selected tab index. Each getter opens the file and reads one key with its own default, and each
 * setter writes one key and commits synchronously, so the next get returns the new value.
 * getSortType and getSortMode both forward to getFavSortType and so read the same key.
 */
package com.nornenix;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornenix.app.AppGlobals;

public class SettingStore {

    private static final String PREFS_NAME = "setting";

    private static final String KEY_FAV_SORT_TYPE = "favsorttype";

    private static final String KEY_BOOKSHELF_GRID_MODE = "bookshelf_grid_mode";

    private static final String KEY_SHELF_TAB_INDEX = "shelf_tab_index";

    public static int getFavSortType() {
        SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns 2 until setFavSortType has stored a value; callers give the number its meaning.
        return prefs.getInt(KEY_FAV_SORT_TYPE, 2);
    }

    public static void setFavSortType(int sortType) {
        SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // No range check is made; any int is stored and returned unchanged.
        edit.putInt(KEY_FAV_SORT_TYPE, sortType);
        edit.commit();
    }

    public static void setShelfTabIndex(int index) {
        SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(KEY_SHELF_TAB_INDEX, index);
        edit.commit();
    }

    public static boolean isBookshelfGridMode() {
        SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // false, meaning the non-grid layout, until setBookshelfGridMode(true) is called.
        return prefs.getBoolean(KEY_BOOKSHELF_GRID_MODE, false);
    }

    public static int getShelfTabIndex() {
        SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns 0 until a tab is saved. The value is not checked against the number of tabs, so
        // the caller must bound it.
        return prefs.getInt(KEY_SHELF_TAB_INDEX, 0);
    }

    public static void setBookshelfGridMode(boolean gridMode) {
        SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_BOOKSHELF_GRID_MODE, gridMode);
        edit.commit();
    }

    // The names the shelf uses for its sort order
    public static int getSortType() {
        // Both aliases return the same stored value, so setFavSortType changes all three getters
        // at once.
        return getFavSortType();
    }

    public static int getSortMode() {
        return getFavSortType();
    }
}
