/*
 * Stores the current skin's fields in the "skin" SharedPreferences file and reads them back
 * through one shared instance. saveSkin writes every Skin field under fixed keys, and getSkin
 * rebuilds a Skin with defaults for missing keys. The single-field getters read those same keys,
 * and clearSkin removes them. Writes use commit, so they finish before the method returns.
 */
package com.nornenix.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.nornenix.Logger;
import com.nornenix.Logger.LogConfig;
import com.nornenix.app.webservice.Entity.Skin;

public class SkinPrefs {

	private static SkinPrefs instance;
	private static final LogConfig log = new LogConfig() {
		@Override
		public String tag() {
			return SkinPrefs.class.getSimpleName();
		}

		@Override
		public int logLevel() {
			return Logger.DEBUG;
		}

	};

	private Context context;

	/**
	 * Lazily creates one shared instance that keeps the first context passed in.
	 */
	public static SkinPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new SkinPrefs(context);
		}
		return instance;
	}

	private SkinPrefs(Context context) {
		this.context = context;
	}

	/**
	 * Overwrites all seven keys in one commit; the key names must match those read in getSkin and
	 * the getters and removed in clearSkin.
	 */
	public void saveSkin(Skin skin) {
		SharedPreferences sp = context.getSharedPreferences("skin", 0);
		Editor editor = sp.edit();
		editor.putString("skin_name", skin.Name);
		editor.putInt("skin_level", skin.Level);
		editor.putBoolean("skin_enable", skin.Enable);
		editor.putString("skin_color", skin.SkinColor);
		editor.putString("skin_english_name", skin.EnglishName);
		editor.putString("skin_version", skin.SkinVersion);
		editor.putString("apk_version", skin.ApkVersion);
		editor.commit();
	}

	/**
	 * Writes an arbitrary string key into the same file as the skin fields.
	 */
	public void putValue(String key,String value){
		SharedPreferences sp = context.getSharedPreferences("skin", 0);
		Editor editor = sp.edit();
		editor.putString(key,value);
		editor.commit();
	}
	/**
	 * A missing key returns "1.0", the same default getSkin uses for both version keys.
	 */
	public String getValue(String key){
		SharedPreferences sp = context.getSharedPreferences("skin", 0);
		return sp.getString(key,"1.0");

	}

	/**
	 * With nothing saved, this returns a disabled skin with empty name, color and English name,
	 * level 1, and both versions "1.0".
	 */
	public Skin getSkin() {
		Logger.log(log,"readSkinResourcePath");
		Skin skin = new Skin();
		SharedPreferences sp = context.getSharedPreferences("skin", 0);
		skin.Name = sp.getString("skin_name", "");
		skin.Level = sp.getInt("skin_level", 1);
		skin.Enable = sp.getBoolean("skin_enable", false);
		skin.SkinColor = sp.getString("skin_color", "");
		skin.EnglishName = sp.getString("skin_english_name", "");
		skin.SkinVersion = sp.getString("skin_version", "1.0");
		skin.ApkVersion = sp.getString("apk_version", "1.0");
		return skin;
	}

	public boolean isSkinEnabled() {
		SharedPreferences sp = context.getSharedPreferences("skin", 0);
		return sp.getBoolean("skin_enable", false);
	}

	public String getEnglishName() {
		SharedPreferences sp = context.getSharedPreferences("skin", 0);
		return sp.getString("skin_english_name", "");
	}

	public String getSkinName(){
		SharedPreferences sp = context.getSharedPreferences("skin", 0);
		return sp.getString("skin_name","");
	}

	public String getSkinColor(){
		SharedPreferences sp = context.getSharedPreferences("skin", 0);
		return sp.getString("skin_color","");
	}

	/**
	 * Removes the saved skin keys in one commit, plus one extra key named by slotId when slotId is
	 * not empty.
	 */
	public void clearSkin(String slotId) {
		SharedPreferences sp = context.getSharedPreferences("skin", 0);
		Editor editor = sp.edit();
		editor.remove("skin_name");
		editor.remove("skin_level");
		editor.remove("skin_enable");
		editor.remove("skin_color");
		editor.remove("skin_english_name");
		editor.remove("skin_version");
		editor.remove("skin_name");
		editor.remove("apk_version");
		if(!"".equals(slotId)){
			editor.remove(slotId);
		}
		editor.commit();
	}

}
