/*
 * Reads and writes the reader's display, page-turn, brightness, voice and first-show flags in the
 * private SharedPreferences file named setting. Each getter reads the file at call time and falls
 * back either to a literal or to a default field declared at the end of the class. Each setter
 * goes through one of the save helpers, which apply the change. A shared instance comes from
 * getInstance and is rebuilt after resetInstance.
 */
package com.nornenix.bookread;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornenix.app.AppGlobals;

/**
 * 阅读页设置项
 *
 */
public class ReadSettings {

	/**
	 * Filled in the constructor; every getter and save helper goes through it.
	 */
	private SharedPreferences prefs = null;
	/**
	 * Lazily created shared instance, cleared by resetInstance.
	 */
	private static ReadSettings instance = null;
	/**
	 * Public so other code can open the same file, as getPrefs does.
	 */
	public static final String PREFS_NAME = "setting";
	private final String menuGuideFirstShowKey = "ismenuguidefirstshow";
	private final String menuBottomGuideFirstShowKey = "ismenubottomguidefirstshow";
	private final String settingMenuGuideFirstShowKey = "issettingmenuguidefirstshow";
	private final String themeKey = "theme_key";
	private final String fullScreenKey = "isfullscreen";
	private final String showNavigationBarKey = "isshownavigationbar";
	private final String screenBrightnessKey = "screenbrightness";
	private final String clickSysBtnKey = "clicksysbtn";
	private final String volumeEnabledKey = "isvolumeenabled";
	private final String pageTurnModeKey = "pageturnmode";
	private final String specialPageTurnModeKey = "special_page_turn_mode";
	private final String autoPageTurningKey = "autopageturning";
	private final String autoTurnPageSpeedKey = "auto_turn_page_speed";
	private final String screenOrientationPortraitKey = "screenOrientation_portrait";
	private final String keepScreenTimeKey = "keepscreentime";
	private final String textSizeKey = "textsize";
	private final String hintNightLightKey = "ishintnightlight";
	private final String firstUseNightModeKey = "first_use_night_mode";


	private final String customBackgroundColorKey = "customize_background_Color";
	private final String customFontColorKey = "customize_font_Color";
	private final String typefaceKey = "typeface";
	private final String settingLightKey = "setting_light";
	private final String settingNightLightKey = "setting_night_light";
	private final String hideInfoKey = "ishideinfo";
	private final String hideBookEdgeKey = "ishidebookedge";
	private final String bookEdgeVisibilityKey = "book_edge_visibility";
	private final String screenOnKey = "isscreenon";
	private final String useSystemLightKey = "use_system_light";
	private final String leftHandModeKey = "islefthandmode";
	private final String clickEnabledKey = "isclickenabled";
	private final String lineSpaceKey = "linespace";
	private final String paragraphSpaceKey = "paragraphspace";
	private final String leftRightSpaceKey = "leftrightspace";
	private final String upDownSpaceKey = "updownspace";
	private final String scrollKey = "isscroll";
	private final String voiceSpeechKey = "voiceSpeech";
	private final String voiceSpeedKey = "voiceSpeed";
	private final String voiceVolumeKey = "voiceVolume";
	private final String autoBuyKey="is_auto_buy";
	private final String paragraphCommentOpenedKey="is_paragraph_comment_opened";
	private final String firstUseParagraphCommentKey="is_first_use_paragraph_comment";//第一次使用段友吐槽
	private final String firstShowParagraphCommentSwitchKey="is_first_show_paragraph_comment_switch";//第一次显示段友吐槽开关
	private final String freeTimeLeftToastDateKey = "all_book_free_time_left_toast_date";//包月免费阅读时长不足提醒当日已提示
	private final String simplifyDetailFirstShowKey="is_simplify_detail_first_show";//第一次进入简化模式详情页
	private final String nightTipKey = "is_night_tip_enabled";
	/**
	 * Public, unlike the other keys, so the night-mode flag can be read from the setting file
	 * outside this class.
	 */
	public static final String NIGHT_MODE_KEY="isnightmode";

	
	/**
	 * prefs is always null when this body runs, so each new instance looks up the setting file
	 * through AppGlobals' context; the public constructor lets callers build instances apart from
	 * the shared one, all over the same file.
	 */
	public ReadSettings(){
		if(prefs == null){
			prefs = AppGlobals.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
	}

	private void saveBoolean(final String key, final boolean value) {
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a getter called right after sees the new value.
		prefs.edit().putBoolean(key, value).apply();
	}

	private void saveFloat(final String key, final float value) {
		prefs.edit().putFloat(key, value).apply();
	}

	private void saveInt(final String key, final int value) {
		prefs.edit().putInt(key, value).apply();
	}

	private void saveString(final String key, final String value) {
		prefs.edit().putString(key, value).apply();

	}
	/**
	 * The next getInstance builds a fresh object; references already held keep working on the same
	 * file.
	 */
	public static void resetInstance(){
		instance=null;
	}
	/**
	 * The in-memory settings, which some callers reach through this class.
	 */
	public static ReadSettings2 getReadSettings(){
		return ReadSettings2.getInstance();
	}
	public static ReadSettings getInstance(){
		// Built on the first call and reused until resetInstance.
		if(instance == null){
			instance = new ReadSettings();
		}
		return instance;
	}

	public int getUpDownSpace() {
		// Falls back to the upDownSpace field, 30, when the key was never saved.
		return prefs.getInt(upDownSpaceKey, upDownSpace);
	}
	public int getVoiceVolume() {
		return prefs.getInt(voiceVolumeKey, voiceVolume);
	}
	public boolean isBookEdgeVisible(){
		return prefs.getBoolean(bookEdgeVisibilityKey, bookEdgeVisible);
	}
	public boolean isFirstShowParagraphCommentSwitch(){
		// The paragraph-comment flags, including whether comments are opened, default to true.
		return prefs.getBoolean(firstShowParagraphCommentSwitchKey, true);
	}
	public boolean isFullScreen(){
		// Full screen, portrait orientation, navigation bar and the guide flags default to true
		// until a setter stores false.
		return prefs.getBoolean(fullScreenKey, true);
	}
	public boolean isHideInfo() {
		return prefs.getBoolean(hideInfoKey, hideInfo);
	}
	public boolean isMenuGuideFirstShow(){
		return prefs.getBoolean(menuGuideFirstShowKey, true);
	}
	public boolean isNightMode(){
		// Defaults to the nightMode field, false.
		return prefs.getBoolean(NIGHT_MODE_KEY, nightMode);
	}
	public boolean isScreenOrientationPortrait(){
		return prefs.getBoolean(screenOrientationPortraitKey, true);
	}
	public boolean isSimplifyDetailFirstShow() {
		return prefs.getBoolean(simplifyDetailFirstShowKey, true);
	}
	public String getVoiceSpeech() {
		return prefs.getString(voiceSpeechKey, voiceSpeech);
	}
	public int getVoiceSpeed() {
		return prefs.getInt(voiceSpeedKey, voiceSpeed);
	}
	public boolean isAutoBuy(){
		// Auto-buy stays off until setAutoBuy(true) is stored.
		return prefs.getBoolean(autoBuyKey, autoBuy);
	}
	public boolean isClickEnabled() {
		return prefs.getBoolean(clickEnabledKey, clickEnabled);
	}
	public boolean isClickSysBtn() {
		return prefs.getBoolean(clickSysBtnKey, true);
	}
	public boolean isFirstUseParagraphComment(){
		return prefs.getBoolean(firstUseParagraphCommentKey, true);
	}
	public boolean isHintNightLight(){
		return prefs.getBoolean(hintNightLightKey, hintNightLight);
	}
	public boolean isLeftHandMode() {
		// Left-hand mode defaults to the leftHandMode field, false; click handling defaults to
		// clickEnabled, true.
		return prefs.getBoolean(leftHandModeKey, leftHandMode);
	}

	public boolean isMenuBottomGuideFirstShow(){
		return prefs.getBoolean(menuBottomGuideFirstShowKey, true);
	}
	public boolean isParagraphCommentOpened(){
		return prefs.getBoolean(paragraphCommentOpenedKey, true);
	}

	public boolean isScreenOn() {
		return prefs.getBoolean(screenOnKey, screenOn);
	}
	public boolean isSettingMenuGuideFirstShow(){
		return prefs.getBoolean(settingMenuGuideFirstShowKey, true);
	}
	public boolean isShowNavigationBar() {
		return prefs.getBoolean(showNavigationBarKey, true);
	}

	public boolean isFirstUseNightMode() {
		return prefs.getBoolean(firstUseNightModeKey,true);
	}

	public int getAutoTurnPageSpeed() {
		// Without a saved speed, 6 is returned.
		return prefs.getInt(autoTurnPageSpeedKey, 6);
	}
	public int getSettingLight() {
		return prefs.getInt(settingLightKey,settingLight);
	}
	public int getCustomFontColor() {
		return prefs.getInt(customFontColorKey, customFontColor);
	}
	/**
	 * Reads from whatever preferences the caller passes, not from this instance's file.
	 */
	public int getIntFrom(final SharedPreferences from,final String key, final int defValue){
		return from.getInt(key, defValue);
	}
	public int getKeepScreenTime() {
		return prefs.getInt(keepScreenTimeKey, keepScreenTime);
	}
	public int getPageTurnMode(){
		return prefs.getInt(pageTurnModeKey, defaultPageTurnMode);
	}
	public int getParagraphSpace(){
		return prefs.getInt(paragraphSpaceKey, paragraphSpace);
	}
	public int getSpecialPageTurnMode(){
		// -1 means no special page-turn mode has been stored.
		return prefs.getInt(specialPageTurnModeKey, -1);
	}
	public String getTypeface() {
		return prefs.getString(typefaceKey, "system");
	}
	public String getFreeTimeLeftToastDate() {
		// Null until setFreeTimeLeftToastDate stores a value.
		return prefs.getString(freeTimeLeftToastDateKey,null);
	}
	public int getAutoPageTurning(){
		return prefs.getInt(autoPageTurningKey, 0);
	}
	public boolean getBooleanFrom(final SharedPreferences from,final String key, final boolean defValue){
		return from.getBoolean(key, defValue);
	}
	public int getSettingNightLight() {
		return prefs.getInt(settingNightLightKey,settingNightLight );
	}
	public int getCustomBackgroundColor() {
		return prefs.getInt(customBackgroundColorKey, customBackgroundColor);
	}
	
	public int getScroll() {
		// Read as an int defaulting to 0; setScroll writes the same key as an int.
		return prefs.getInt(scrollKey, 0);
	}
	public int getLeftRightSpace() {
		return prefs.getInt(leftRightSpaceKey, leftRightSpace);
	}
	public int getLineSpace(){
		return prefs.getInt(lineSpaceKey, lineSpace);
	}
	public int getScreenBrightness() {
		// Brightness defaults to 60 when nothing is stored.
		return prefs.getInt(screenBrightnessKey, 60);
	}

	public SharedPreferences getPrefs(){
		// Fetches the file again from the app context instead of returning the cached prefs; both
		// refer to the same named file.
		return AppGlobals.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	public int getTextSize() {
		// The fallback is read from the static ReadSettings2.bookContentTextSize at call time, so
		// a change there alters the size seen by users who never saved one.
		return prefs.getInt(textSizeKey, ReadSettings2.bookContentTextSize);
	}

	public String getThemeName(){
		// Theme and typeface fall back to the names parchment and system.
		return prefs.getString(themeKey, "parchment");
	}

	public void setShowNavigationBar(final boolean show) {
		saveBoolean(showNavigationBarKey, show);
	}
	public void setVolumeEnabled(final boolean enabled) {
		// Read back by isVolumeEnabled, which defaults to true when nothing is stored.
		saveBoolean(volumeEnabledKey, enabled);
	}
	public void setKeepScreenTime(final int time) {
		// Once saved, this replaces the keepScreenTime field default of 300000, which
		// getKeepScreenTime uses only while the key is absent.
		saveInt(keepScreenTimeKey, time);
		
	}
	public void setLeftHandMode(final boolean isLeftHand) {
		saveBoolean(leftHandModeKey, isLeftHand);
		
	}
	public void setLeftRightSpace(final int leftRightSpace) {
		saveInt(leftRightSpaceKey, leftRightSpace);
	}
	public void setLineSpace(final int lineSpace) {
		saveInt(lineSpaceKey, lineSpace);
	}
	public void setMenuBottomGuideFirstShow(final boolean isFirst){
		saveBoolean(menuBottomGuideFirstShowKey, isFirst);
	}
	public void setMenuGuideFirstShow(final boolean isFirst){
		saveBoolean(menuGuideFirstShowKey, isFirst);
	}

	public void setPageTurnMode(final int pageTurnMode) {
		saveInt(pageTurnModeKey, pageTurnMode);
	}

	public void setParagraphCommentOpened(boolean isParagraphCommentOpened){
		saveBoolean(paragraphCommentOpenedKey, isParagraphCommentOpened);
	}
	public void setParagraphSpace(final int paragraphSpace) {
		saveInt(paragraphSpaceKey, paragraphSpace);
	}
	
	public void setScreenBrightness(final int progress) {
		saveInt(screenBrightnessKey, progress);
	}
	public void setScreenOn(final boolean screenOn) {
		saveBoolean(screenOnKey, screenOn);
	}

	public void setScreenOrientationPortrait(final boolean portrait) {
		saveBoolean(screenOrientationPortraitKey, portrait);
	}

	public void setSettingMenuGuideFirstShow(final boolean isFirst){
		saveBoolean(settingMenuGuideFirstShowKey, isFirst);
	}

	public void setSimplifyDetailFirstShow(final boolean first){
		saveBoolean(simplifyDetailFirstShowKey, first);
	}
	/**
	 * The reading menu's tip that night mode can also be switched in the personal centre is shown
	 * until this is cleared.
	 */
	public boolean isNightTipEnabled() {
		return prefs.getBoolean(nightTipKey, true);
	}
	public void setNightTipEnabled(final boolean enabled) {
		saveBoolean(nightTipKey, enabled);
	}

	public void setSpecialPageTurnMode(final int mode){
		saveInt(specialPageTurnModeKey, mode);
	}

	public void setTextSize(final int size) {
		saveInt(textSizeKey, size);

	}

	public void setThemeName(final String name){
		saveString(themeKey, name);
	}

	public void setTypeface(final String typeface) {
		saveString(typefaceKey, typeface);
	}
	public void setUpDownSpace(final int upDownSpace) {
		saveInt(upDownSpaceKey, upDownSpace);
	}

	public void setUseSystemLight(final boolean useSystemLight) {
		saveBoolean(useSystemLightKey, useSystemLight);
	}

	public void setVoiceSpeech(final String voiceSpeech) {
		saveString(voiceSpeechKey, voiceSpeech);
	}
	public void setVoiceSpeed(final int speed) {
		saveInt(voiceSpeedKey, speed);
	}
	public void setVoiceVolume(final int voiceVolume) {
		saveInt(voiceVolumeKey, voiceVolume);
	}
	public boolean isUseSystemLight() {
		// Defaults to the useSystemLight field, true.
		return prefs.getBoolean(useSystemLightKey, useSystemLight);
	}
	public boolean isVolumeEnabled(){
		return prefs.getBoolean(volumeEnabledKey, true);
	}

	public void setFreeTimeLeftToastDate(final String date){
		// Passing null removes the key, so getFreeTimeLeftToastDate returns its null default
		// again.
		saveString(freeTimeLeftToastDateKey, date);
	}
	
	
	public void setAutoBuy(final boolean autoBuy) {
		saveBoolean(autoBuyKey, autoBuy);
	}
	public void setAutoPageTurning(final int autoScroll){
		saveInt(autoPageTurningKey, autoScroll);
	}
	public void setAutoTurnPageSpeed(final int speed) {
		saveInt(autoTurnPageSpeedKey, speed);
	}
	
	public void setBookEdgeVisible(final boolean isVisible){
		saveBoolean(bookEdgeVisibilityKey, isVisible);
	}
	
	public void setSettingLight(final int settingLight) {
		saveInt(settingLightKey, settingLight);
	}
	public void setSettingNightLight(final int settingNightLight) {
		saveInt(settingNightLightKey, settingNightLight);
	}




	public void setClickEnabled(final boolean clickEnabled) {
		saveBoolean(clickEnabledKey, clickEnabled);
	}
	public void setClickSysBtn(final boolean clickSysBtn){
		saveBoolean(clickSysBtnKey,clickSysBtn);
	}
	public void setCustomBackgroundColor(final int customBackgroundColor) {
		saveInt(customBackgroundColorKey, customBackgroundColor);
	}
	public void setCustomFontColor(final int customFontColor) {
		saveInt(customFontColorKey, customFontColor);
	}
	
	public void setFirstUseNightMode(final boolean isFirstUseNightMode) {
		saveBoolean(firstUseNightModeKey, isFirstUseNightMode);
	}
	public void setHintNightLight(final boolean conlorHintNightLight) {
		saveBoolean(hintNightLightKey, conlorHintNightLight);
	}

	public void setHideInfo(final boolean isHideInfo) {
		saveBoolean(hideInfoKey, isHideInfo);
		
	}

	public void setFirstShowParagraphCommentSwitch(boolean b){
		saveBoolean(firstShowParagraphCommentSwitchKey, b);
	}

	public void setFirstUseParagraphComment(boolean b){
		saveBoolean(firstUseParagraphCommentKey, b);
	}

	public void setFullScreen(final boolean isFullScreen) {
		saveBoolean(fullScreenKey, isFullScreen);
	}

	public void setNightMode(final boolean isNightMode){
		saveBoolean(NIGHT_MODE_KEY, isNightMode);
	}

	public void setScroll(final int isScroll) {
		saveInt(scrollKey, isScroll);
		
	}

	/**
	 * Fallbacks for getters whose keys were never saved; field initializers run before the
	 * constructor body, so these are set before any getter can read them even though they sit
	 * last.
	 */
	private boolean nightMode = false;
	private int defaultPageTurnMode = 2;
	/**
	 * Opaque white background and opaque black text as Android ARGB colour ints.
	 */
	private int customBackgroundColor = 0xffffffff;
	private int customFontColor=0xff000000;
	private final int keepScreenTime=300000;
	private boolean hintNightLight=true;
	private boolean screenOn =false;
	private boolean hideInfo=true;
	private boolean bookEdgeVisible=false;
	private boolean useSystemLight = true;
	/**
	 * Day and night brightness levels both default to 15.
	 */
	private int settingLight = 15;
	private int settingNightLight =15;
	private boolean leftHandMode =false;
	private boolean clickEnabled =true;
	private boolean autoBuy =false;
	/**
	 * Voice name returned by getVoiceSpeech until one is saved; speed and volume below default to
	 * 50.
	 */
	private String voiceSpeech = "xiaoyan";
	private int voiceSpeed =50;
	private int voiceVolume =50;
	private int lineSpace =8;
	private int paragraphSpace =16;
	private int upDownSpace =30;
	private int leftRightSpace =25;

}
