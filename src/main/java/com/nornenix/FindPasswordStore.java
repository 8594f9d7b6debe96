/*
 * Persists one find-password user record in a private SharedPreferences file and reads it back, so
 * separate screens can share the account found in an earlier step. save writes all five fields
 * through one editor and commits them together, and load builds a fresh object from the same keys
 * with empty-string and zero defaults. getUserId reads only the id key, and clear empties the
 * file, after which load returns blanks. saveUser and getUser only forward to save and load.
 */
package com.nornenix;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;

public class FindPasswordStore {

	/**
	 * Every method opens this same file name, so they all read and write one shared record.
	 */
	private static final String PREFS_NAME = "findpw_user_info";

    private static final String KEY_USER_NAME = "user_name";

    private static final String KEY_USER_ID = "user_id";

    private static final String KEY_MOBILE = "mobile";

    private static final String KEY_HIDE_MOBILE = "hide_mobile";
    
    private static final String KEY_IS_BIND_PHONE = "is_bind_phone";


    public static void save(Entity.FindPasswordUser user) {
    		// A null user leaves any stored record untouched rather than clearing it.
    		if(user==null){
    			return;
    		}
        SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
     

            edit.putString(KEY_USER_NAME, user.UserName);
            edit.putString(KEY_USER_ID, user.Uid);
            edit.putString(KEY_MOBILE, user.Mobile);
            edit.putString(KEY_HIDE_MOBILE,user.HideMobile);
            edit.putInt(KEY_IS_BIND_PHONE,user.IsBanding);
        
        // commit writes synchronously before returning, so a load right after sees all five new
        // values.
        edit.commit();
    }

    public static Entity.FindPasswordUser load() {
		// load never returns null; with nothing stored each string is "" and IsBanding is 0.
		Entity.FindPasswordUser user = new Entity.FindPasswordUser();
		SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);           
        user.UserName = prefs.getString(KEY_USER_NAME, "");
        user.Uid = prefs.getString(KEY_USER_ID, "");
        user.Mobile = prefs.getString(KEY_MOBILE, "");
        user.HideMobile = prefs.getString(KEY_HIDE_MOBILE, "");
        user.IsBanding = prefs.getInt(KEY_IS_BIND_PHONE, 0);
           
        

        return user;
    }

    public static void clear() {
        AppGlobals.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Reads the same key that load puts in Uid, without building the whole object; "" when nothing
     * is saved.
     */
    public static String getUserId() {
        SharedPreferences prefs = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_USER_ID, "");
    }

    // The names the find-password screens use
    public static void saveUser(Entity.FindPasswordUser user) {
        save(user);
    }

    public static Entity.FindPasswordUser getUser() {
        return load();
    }
}
