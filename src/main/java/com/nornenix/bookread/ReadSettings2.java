/*
 * Keeps an in-memory copy of the reader's settings and works out page sizes from the screen. On
 * first use it reads Android resources and the ReadSettings singleton, then derives screen width,
 * height and size units. Most setters update a field and write the value back through
 * ReadSettings, so both stay in step. A few values are held in memory only and are lost when reset
 * or release drops the shared instance, because the next getInstance loads everything again. The
 * long tail of methods are alternate names that forward to the core getters and setters, so
 * callers using either name see the same state.
 */
package com.nornenix.bookread;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.bookread.font.FontCache;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.AppConfig;
import com.nornenix.FileUtils;
import com.nornenix.NetworkUtil;

/**
 * Creating an instance reads everything at once, so values changed in ReadSettings by other code
 * are only seen here after reset or on the getters that read ReadSettings directly.
 */
public class ReadSettings2 {
    /**
     * Null until the first getInstance call, and null again after reset or release.
     */
    private static ReadSettings2 instance;

    /**
     * Used by the static initializers below, so the context from AppGlobals must already be set
     * when this class is first loaded, or class initialization fails.
     */
    private static int getDimenPixelSize(int resId) {
        return AppGlobals.getContext().getResources().getDimensionPixelSize(resId);
    }
    /**
     * These static finals are resolved once at class load and keep those pixel values for the life
     * of the process, even if resources change later.
     */
    public static final int scrollTitleMargin = getDimenPixelSize(R.dimen.scroll_title_margin);
    public static final int titleTextSize = getDimenPixelSize(R.dimen.title_default_text_size);
    public static final int bookContentTextSize = getDimenPixelSize(R.dimen.bookcontent_default_text_size);
    public static final int bookContentTextSizeDefault = getDimenPixelSize(R.dimen.bookcontent_default_text_size);

    public static float lineSpacingFactor = 1.6f;

    public static float paragraphSpacingFactor = 2.0f;
    public static float letterSpacingFactor = 0.5f;
    public static float boldFactor = 0.3f;

    public static int DEFAULT_SPACING = 2;
    public static int DEFAULT_MARGIN_SMALL = 8;
    public static int DEFAULT_MARGIN = 16;
    public static int DEFAULT_MARGIN_MEDIUM = 12;
    public static int DEFAULT_MARGIN_LARGE = 16;
    public static int DEFAULT_PADDING = 20;
    public static int DEFAULT_PADDING_LARGE = 25;
    public static int DEFAULT_HEIGHT = 30;

    private int navigationBarHeight;
    private int pagePaddingLeft;
    private int pagePaddingTopBottom;
    private boolean fullScreen;
    private boolean screenOn;
    private boolean leftHandMode;
    private boolean screenOrientationPortrait;
    private int settingLight;
    private int statusBarHeight;
    private int keepScreenTime;
    private int pagePaddingRight;
    private boolean autoBuy;
    private boolean nightMode;
    private boolean volumeEnabled;
    private boolean bookEdgeVisible;
    private boolean hideInfo;
    private boolean useSystemLight;
    private int settingNightLight;
    private int voiceSpeed;
    private int autoTurnPageSpeed;
    private boolean menuGuideFirstShow;
    private boolean simplifyDetailFirstShow;
    private int fontSize;
    private float paragraphSpaceSize;
    private float letterSpaceSize;
    private boolean paragraphCommentOpened;
    private float titleSizeUnit;
    private int cutoutHeight;
    private int pageTurnMode;
    private int autoPageTurning;
    private boolean menuBottomGuideFirstShow;
    private boolean settingMenuGuideFirstShow;
    private String typeface;
    private int pageTextSize;
    private float fontUnit;
    private float lineSpaceSize;
    private float boldSize;
    private boolean firstUseParagraphComment;
    private boolean firstShowParagraphCommentSwitch;
    private float density;
    private String themeName;
    private int screenWidth;
    private int screenHeight;
    private int scroll;
    private int lineSpace;
    private int paragraphSpace;
    private int leftRightSpace;
    private int upDownSpace;
    private int edgeWidth;
    private int screenBrightness;
    private boolean navigationBarFlag;
    /**
     * Zero means no system timeout has been saved; restoreScreenOffTimeout and
     * applyScreenOffTimeout(-2) write nothing in that case.
     */
    private int savedScreenOffTimeout = 0;
    /**
     * Starts true and is overwritten by loadSettings with the result of
     * DisplayUtil.hasNavigationBar.
     */
    private boolean navigationBarSupported = true;
    private boolean showNavigationBar = true;
    /**
     * Neither base value has a setter in this class, so they keep these starting values.
     */
    private int baseLineHeight = 150;
    private int baseLetterSpacing = 10;
    /**
     * Set to the page turn mode settled at the end of loadSettings; setLastPageTurningMode changes
     * it only in memory.
     */
    private int lastPageTurningMode;

    /**
     * The first call runs the constructor, which loads every setting, so the first caller pays the
     * full load cost.
     */
    public static ReadSettings2 getInstance() {
        if (instance == null) {
            instance = new ReadSettings2();
        }
        return instance;
    }

    /**
     * A directly constructed object loads its own copy and is separate from the shared instance
     * returned by getInstance.
     */
    public ReadSettings2() {
        loadSettings();
    }

    /**
     * References already handed out keep their old values; only later getInstance calls see a
     * freshly loaded object.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Resource sizes come first, then persisted values, then the full-screen lock override, then
     * the screen metrics, and last the page turn mode fix-ups.
     */
    private void loadSettings() {
        Resources resources = AppGlobals.getContext().getResources();
        this.density = resources.getDisplayMetrics().density;
        this.pageTextSize = resources.getDimensionPixelSize(R.dimen.page_text_size);
        this.pagePaddingLeft = resources.getDimensionPixelSize(R.dimen.page_padding_left);
        this.pagePaddingRight = resources.getDimensionPixelSize(R.dimen.page_padding_right);
        this.pagePaddingTopBottom = resources.getDimensionPixelSize(R.dimen.page_padding_top_bottom);
        this.edgeWidth = resources.getDimensionPixelSize(R.dimen.read_book_edge_width);
        this.menuGuideFirstShow = ReadSettings.getInstance().isMenuGuideFirstShow();
        this.menuBottomGuideFirstShow = ReadSettings.getInstance().isMenuBottomGuideFirstShow();
        this.settingMenuGuideFirstShow = ReadSettings.getInstance().isSettingMenuGuideFirstShow();
        this.simplifyDetailFirstShow = ReadSettings.getInstance().isSimplifyDetailFirstShow();
        this.lineSpace = ReadSettings.getInstance().getLineSpace();
        this.paragraphSpace = ReadSettings.getInstance().getParagraphSpace();
        this.leftRightSpace = ReadSettings.getInstance().getLeftRightSpace();
        this.upDownSpace = ReadSettings.getInstance().getUpDownSpace();
        this.fontSize = ReadSettings.getInstance().getTextSize();
        this.screenOrientationPortrait = ReadSettings.getInstance().isScreenOrientationPortrait();
        this.themeName = ReadSettings.getInstance().getThemeName();
        this.pageTurnMode = ReadSettings.getInstance().getPageTurnMode();
        this.keepScreenTime = ReadSettings.getInstance().getKeepScreenTime();
        this.nightMode = ReadSettings.getInstance().isNightMode();
        this.fullScreen = ReadSettings.getInstance().isFullScreen();
        // setFullScreen(false) also writes false to ReadSettings. That write matters because
        // updateScreenMetrics rereads the full-screen flag from there and would otherwise undo the
        // override.
        if (AppConfig.getInstance().isFullScreenLocked()) {
            setFullScreen(false);
        }
        this.showNavigationBar = ReadSettings.getInstance().isShowNavigationBar();
        this.volumeEnabled = ReadSettings.getInstance().isVolumeEnabled();
        this.screenOn = ReadSettings.getInstance().isScreenOn();
        this.bookEdgeVisible = ReadSettings.getInstance().isBookEdgeVisible();
        this.leftHandMode = ReadSettings.getInstance().isLeftHandMode();
        this.hideInfo = ReadSettings.getInstance().isHideInfo();
        this.useSystemLight = ReadSettings.getInstance().isUseSystemLight();
        this.settingNightLight = ReadSettings.getInstance().getSettingNightLight();
        this.settingLight = ReadSettings.getInstance().getSettingLight();
        this.voiceSpeed = ReadSettings.getInstance().getVoiceSpeed();
        this.autoTurnPageSpeed = ReadSettings.getInstance().getAutoTurnPageSpeed();
        this.autoPageTurning = ReadSettings.getInstance().getAutoPageTurning();
        this.scroll = ReadSettings.getInstance().getScroll();
        this.autoBuy = ReadSettings.getInstance().isAutoBuy();
        this.paragraphCommentOpened = ReadSettings.getInstance().isParagraphCommentOpened();
        this.firstUseParagraphComment = ReadSettings.getInstance().isFirstUseParagraphComment();
        this.firstShowParagraphCommentSwitch = ReadSettings.getInstance().isFirstShowParagraphCommentSwitch();
        this.typeface = ReadSettings.getInstance().getTypeface();
        this.cutoutHeight = DisplayUtil.getCutoutHeight();
        this.navigationBarFlag = ReadSettings.getInstance().isClickSysBtn();
        this.screenBrightness = ReadSettings.getInstance().getScreenBrightness();
        this.navigationBarSupported = DisplayUtil.hasNavigationBar();
        // This runs after the persisted values are loaded. It rereads orientation and full screen
        // from ReadSettings and replaces statusBarHeight, which setFullScreen may have set just
        // above.
        updateScreenMetrics();
        // page turn mode 3 is no longer offered, fall back to 2
        if (this.pageTurnMode == 3) {
            this.pageTurnMode = 2;
            ReadSettings.getInstance().setPageTurnMode(this.pageTurnMode);
        }
        // A stored special mode of 0 or more takes over once. For example, stored 2 with special 0
        // makes the current mode 0, saves 0 as the normal mode and clears special to -1, so the
        // next load keeps 0.
        int specialPageTurnMode = ReadSettings.getInstance().getSpecialPageTurnMode();
        if (specialPageTurnMode >= 0) {
            this.pageTurnMode = specialPageTurnMode;
            ReadSettings.getInstance().setPageTurnMode(this.pageTurnMode);
            ReadSettings.getInstance().setSpecialPageTurnMode(-1);
        }
        // Runs after both fix-ups, so the last mode starts as the mode actually in use.
        this.lastPageTurningMode = this.pageTurnMode;
    }

    public int getSettingNightLight() {
        return this.settingNightLight;
    }

    public int getPagePaddingLeft() {
        return this.pagePaddingLeft;
    }

    public int getPagePaddingTopBottom() {
        return this.pagePaddingTopBottom;
    }

    /**
     * Scales the stored space by the display density; a stored 10 at density 3.0 gives 30.0
     * pixels.
     */
    public float getScaledParagraphSpace() {
        return this.paragraphSpace * this.density;
    }

    /**
     * A null, empty or "system" name gives the default typeface. Any other name loads the file
     * from the FontCache path each call, with no caching here. Any Throwable deletes that file and
     * falls back to the default.
     */
    public Typeface getTypeface() {
        if (!TextUtils.isEmpty(this.typeface) && !this.typeface.equals("system")) {
            try {
                return Typeface.createFromFile(FontCache.getFontPath(this.typeface));
            } catch (Throwable th) {
                FileUtils.deleteFile(FontCache.getFontPath(this.typeface));
            }
        }
        return Typeface.DEFAULT;
    }

    public int getScreenBrightness() {
        return this.screenBrightness;
    }

    public int getScreenWidth() {
        return this.screenWidth;
    }

    public int getCutoutHeight() {
        return this.cutoutHeight;
    }

    public float getFontUnit() {
        return this.fontUnit;
    }

    /**
     * Nonzero only when the info bar is hidden. For example, pageTextSize 36 plus top-bottom
     * padding 48 gives 84; otherwise it returns 0.
     */
    public int getTotalPadding() {
        if (this.hideInfo) {
            return getPageTextSize() + getPagePaddingTopBottom();
        }
        return 0;
    }

    public int getPageTextSize() {
        return this.pageTextSize;
    }

    /**
     * The cast drops the fraction, so a unit of 51.43 returns 51.
     */
    public int getTitleSizeUnit() {
        return (int) this.titleSizeUnit;
    }

    public int getPagePaddingRight() {
        return this.pagePaddingRight;
    }

    public int getTitleTextSize() {
        return titleTextSize;
    }

    public int getPageTurnMode() {
        return this.pageTurnMode;
    }

    public int getParagraphSpace() {
        return this.paragraphSpace;
    }

    /**
     * The edge width is already in pixels, so it is added after the density scaling, not scaled
     * with it.
     */
    public float getScaledLeftRightSpace() {
        if (isBookEdgeVisible()) {
            return this.leftRightSpace * this.density + this.edgeWidth;
        }
        return this.leftRightSpace * this.density;
    }

    public int getScreenHeight() {
        return this.screenHeight;
    }

    /**
     * Saves the current system timeout so it can be written back later. On any exception the
     * previously saved value is kept.
     */
    public void loadScreenOffTimeout() {
        try {
            this.savedScreenOffTimeout = DisplayUtil.getSystemInt(AppGlobals.getContext().getContentResolver(), "screen_off_timeout");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getScreenShortSide() {
        return Math.min(this.screenWidth, this.screenHeight);
    }

    public int getStatusBarHeight() {
        return this.statusBarHeight;
    }

    public int getFontSize() {
        return this.fontSize;
    }

    public String getThemeName() {
        return this.themeName;
    }

    /**
     * The orientation setting decides which side counts as width. For a screen of 1080 by 2340,
     * portrait gives width 1080 and height 2340, and landscape gives width 2340 and height 1080,
     * whatever order DisplayUtil returns them in.
     */
    public void updateScreenMetrics() {
        int[] screenSize = DisplayUtil.getScreenSize();
        // portrait: width is the shorter side, landscape: width is the longer side
        this.screenOrientationPortrait = ReadSettings.getInstance().isScreenOrientationPortrait();
        if (this.screenOrientationPortrait) {
            if (screenSize[0] < screenSize[1]) {
                this.screenWidth = screenSize[0];
                this.screenHeight = screenSize[1];
            } else {
                this.screenWidth = screenSize[1];
                this.screenHeight = screenSize[0];
            }
        } else if (screenSize[0] < screenSize[1]) {
            this.screenWidth = screenSize[1];
            this.screenHeight = screenSize[0];
        } else {
            this.screenWidth = screenSize[0];
            this.screenHeight = screenSize[1];
        }
        // Full screen means no status bar, so its height is 0; otherwise the real bar height is
        // read again.
        this.fullScreen = ReadSettings.getInstance().isFullScreen();
        if (this.fullScreen) {
            this.statusBarHeight = 0;
        } else {
            this.statusBarHeight = DisplayUtil.getStatusBarHeight();
        }
        // The special padding is nonzero only in portrait. It is added after the swap, so it
        // always lengthens the height.
        this.screenHeight += getPortraitSpecialPadding();
        // Every size unit scales from the shorter side after padding. At width 1080 this gives
        // fontUnit 38.57, titleSizeUnit 51.43, paragraphSpaceSize about 40.32, lineSpaceSize about
        // 31.68, letterSpaceSize about 36.0 and boldSize 51.84. A square screen takes the else
        // branch, which gives the same result.
        if (this.screenHeight > this.screenWidth) {
            this.fontUnit = this.screenWidth / 28.0f;
            this.paragraphSpaceSize = this.screenWidth * 0.037333f;
            this.lineSpaceSize = this.screenWidth * 0.029333f;
            this.letterSpaceSize = this.screenWidth * 0.033333f;
            this.boldSize = this.screenWidth * 0.048f;
            this.titleSizeUnit = this.screenWidth / 21.0f;
        } else {
            this.fontUnit = this.screenHeight / 28.0f;
            this.paragraphSpaceSize = this.screenHeight * 0.037333f;
            this.lineSpaceSize = this.screenHeight * 0.029333f;
            this.letterSpaceSize = this.screenHeight * 0.033333f;
            this.boldSize = this.screenHeight * 0.048f;
            this.titleSizeUnit = this.screenHeight / 21.0f;
        }
    }

    public int getEdgeWidth() {
        return this.edgeWidth;
    }

    public float getLetterSpaceSize() {
        return this.letterSpaceSize;
    }

    public int getCustomFontColor() {
        return ReadSettings.getInstance().getCustomFontColor();
    }

    public int getSettingLight() {
        return this.settingLight;
    }

    public float getDensity() {
        return this.density;
    }

    /**
     * Unlike most getters, this one refreshes the field from ReadSettings on each call, so it
     * reflects writes made elsewhere.
     */
    public int getKeepScreenTime() {
        this.keepScreenTime = ReadSettings.getInstance().getKeepScreenTime();
        return this.keepScreenTime;
    }

    public int getLeftRightSpace() {
        return this.leftRightSpace;
    }

    public int getLineSpace() {
        return this.lineSpace;
    }

    public int getNavigationBarHeight() {
        return this.navigationBarHeight;
    }

    public int getAutoPageTurning() {
        return this.autoPageTurning;
    }

    public int getAutoTurnPageSpeed() {
        return this.autoTurnPageSpeed;
    }

    public float getParagraphSpaceSize() {
        return this.paragraphSpaceSize;
    }

    public float getLineSpaceSize() {
        return this.lineSpaceSize;
    }

    public float getBoldSize() {
        return this.boldSize;
    }

    public int getCustomBackgroundColor() {
        return ReadSettings.getInstance().getCustomBackgroundColor();
    }

    public int getScroll() {
        return this.scroll;
    }

    /**
     * Same base as getScaledLeftRightSpace, plus the configured special padding in landscape when
     * the special margin is on. For example, space 16 at density 3 with a visible 12-pixel edge
     * gives 60; in landscape with special padding 40 it gives 100.
     */
    public float getHorizontalPadding() {
        float padding;
        if (isBookEdgeVisible()) {
            padding = this.leftRightSpace * this.density + this.edgeWidth;
        } else {
            padding = this.leftRightSpace * this.density;
        }
        return !this.screenOrientationPortrait && AppConfig.getInstance().isSpecialMarginEnabled()
                ? padding + AppConfig.getInstance().getSpecialPadding() : padding;
    }

    public float getScaledLineSpace() {
        return this.lineSpace * this.density;
    }

    public int getBaseLineHeight() {
        return this.baseLineHeight;
    }

    public int getBaseLetterSpacing() {
        return this.baseLetterSpacing;
    }

    public boolean isUseSystemLight() {
        return this.useSystemLight;
    }

    public boolean isVolumeEnabled() {
        return this.volumeEnabled;
    }

    /**
     * No field is cached here; the date lives only in ReadSettings and is compared in
     * isFreeTimeLeftToastDateCurrent.
     */
    public void setFreeTimeLeftToastDate(String date) {
        ReadSettings.getInstance().setFreeTimeLeftToastDate(date);
    }

    public void setAutoBuy(boolean autoBuy) {
        this.autoBuy = autoBuy;
        ReadSettings.getInstance().setAutoBuy(autoBuy);
    }

    public void setAutoPageTurning(int autoPageTurning) {
        this.autoPageTurning = autoPageTurning;
        ReadSettings.getInstance().setAutoPageTurning(autoPageTurning);
    }

    public void setAutoTurnPageSpeed(int autoTurnPageSpeed) {
        this.autoTurnPageSpeed = autoTurnPageSpeed;
        ReadSettings.getInstance().setAutoTurnPageSpeed(autoTurnPageSpeed);
    }

    public void setBookEdgeVisible(boolean bookEdgeVisible) {
        this.bookEdgeVisible = bookEdgeVisible;
        ReadSettings.getInstance().setBookEdgeVisible(bookEdgeVisible);
    }

    public void setSettingLight(int settingLight) {
        this.settingLight = settingLight;
        ReadSettings.getInstance().setSettingLight(settingLight);
    }

    public void setSettingNightLight(int nightLight) {
        this.settingNightLight = nightLight;
        ReadSettings.getInstance().setSettingNightLight(nightLight);
    }

    public void setNavigationBarFlag(boolean navigationBarFlag) {
        this.navigationBarFlag = navigationBarFlag;
        ReadSettings.getInstance().setClickSysBtn(navigationBarFlag);
    }

    /**
     * Held in memory only. Every scaled getter uses the new density at once, and the next load
     * restores the display density.
     */
    public void setDensity(float density) {
        this.density = density;
    }

    public void setHideInfo(boolean hideInfo) {
        this.hideInfo = hideInfo;
        ReadSettings.getInstance().setHideInfo(hideInfo);
    }

    public void setFirstShowParagraphCommentSwitch(boolean firstShowParagraphCommentSwitch) {
        this.firstShowParagraphCommentSwitch = firstShowParagraphCommentSwitch;
        ReadSettings.getInstance().setFirstShowParagraphCommentSwitch(firstShowParagraphCommentSwitch);
    }

    public void setFirstUseParagraphComment(boolean firstUseParagraphComment) {
        this.firstUseParagraphComment = firstUseParagraphComment;
        ReadSettings.getInstance().setFirstUseParagraphComment(firstUseParagraphComment);
    }

    /**
     * The status bar height is recomputed right away. Screen height and the size units stay as
     * they are until updateScreenMetrics runs.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        ReadSettings.getInstance().setFullScreen(fullScreen);
        setStatusBarHeight(this.fullScreen ? 0 : DisplayUtil.getStatusBarHeight());
    }

    public void setLeftHandMode(boolean leftHandMode) {
        this.leftHandMode = leftHandMode;
        ReadSettings.getInstance().setLeftHandMode(leftHandMode);
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        ReadSettings.getInstance().setNightMode(nightMode);
    }

    public void setScreenOn(boolean screenOn) {
        this.screenOn = screenOn;
        ReadSettings.getInstance().setScreenOn(screenOn);
    }

    public void setScroll(int scroll) {
        this.scroll = scroll;
        ReadSettings.getInstance().setScroll(scroll);
    }

    /**
     * Held in memory only, unlike most setters, so the next load takes the value from ReadSettings
     * again.
     */
    public void setShowNavigationBar(boolean showNavigationBar) {
        this.showNavigationBar = showNavigationBar;
    }

    public void setUseSystemLight(boolean useSystemLight) {
        this.useSystemLight = useSystemLight;
        ReadSettings.getInstance().setUseSystemLight(useSystemLight);
    }

    public void setKeepScreenTime(int keepScreenTime) {
        this.keepScreenTime = keepScreenTime;
        ReadSettings.getInstance().setKeepScreenTime(keepScreenTime);
    }

    public void setLeftRightSpace(int leftRightSpace) {
        this.leftRightSpace = leftRightSpace;
        ReadSettings.getInstance().setLeftRightSpace(leftRightSpace);
    }

    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
        ReadSettings.getInstance().setLineSpace(lineSpace);
    }

    public void setMenuBottomGuideFirstShow(boolean menuBottomGuideFirstShow) {
        this.menuBottomGuideFirstShow = menuBottomGuideFirstShow;
        ReadSettings.getInstance().setMenuBottomGuideFirstShow(menuBottomGuideFirstShow);
    }

    /**
     * The same int as getTotalPadding, widened to float.
     */
    public float getTotalPaddingValue() {
        return getTotalPadding();
    }

    public void setMenuGuideFirstShow(boolean isShow) {
        this.menuGuideFirstShow = isShow;
        ReadSettings.getInstance().setMenuGuideFirstShow(isShow);
    }

    public String getTypefaceName() {
        return this.typeface;
    }

    /**
     * Held in memory only, and not set by loadSettings, so it stays 0 until a caller sets it.
     */
    public void setNavigationBarHeight(int height) {
        this.navigationBarHeight = height;
        System.out.println("ReadSettings------------->setNavigationBarHeight------>mNavigationBarHeight: " + this.navigationBarHeight);
    }

    public float getScaledUpDownSpace() {
        return this.upDownSpace * this.density;
    }

    public void setPageTurnMode(int pageTurnMode) {
        this.pageTurnMode = pageTurnMode;
        ReadSettings.getInstance().setPageTurnMode(pageTurnMode);
    }

    public int getUpDownSpace() {
        return this.upDownSpace;
    }

    public void setParagraphCommentOpened(boolean paragraphCommentOpened) {
        this.paragraphCommentOpened = paragraphCommentOpened;
        ReadSettings.getInstance().setParagraphCommentOpened(paragraphCommentOpened);
    }

    public int getVoiceSpeed() {
        return this.voiceSpeed;
    }

    public void setParagraphSpace(int paragraphSpace) {
        this.paragraphSpace = paragraphSpace;
        ReadSettings.getInstance().setParagraphSpace(paragraphSpace);
    }

    public boolean isNavigationBarSupported() {
        return this.navigationBarSupported;
    }

    public void setScreenBrightness(int screenBrightness) {
        this.screenBrightness = screenBrightness;
        ReadSettings.getInstance().setScreenBrightness(screenBrightness);
    }

    /**
     * Nonzero only in landscape with special padding enabled, and it logs each time it returns the
     * padding.
     */
    public int getLandscapeSpecialPadding() {
        if (!this.screenOrientationPortrait && AppConfig.getInstance().isSpecialPaddingEnabled()) {
            Log.w("ReadSettings", "--------specialPadding-------->" + this.fullScreen + ", " + this.screenOrientationPortrait + ", " + AppConfig.getInstance().getSpecialPadding());
            return AppConfig.getInstance().getSpecialPadding();
        }
        return 0;
    }

    /**
     * Overwrites only the field; the size units are not recomputed, and the next
     * updateScreenMetrics replaces this value.
     */
    public void setScreenHeight(int height) {
        this.screenHeight = height;
    }

    /**
     * Persists the orientation but does not swap width and height. updateScreenMetrics rereads the
     * orientation from ReadSettings, so calling it afterwards picks up the change.
     */
    public void setScreenOrientationPortrait(boolean screenOrientationPortrait) {
        this.screenOrientationPortrait = screenOrientationPortrait;
        ReadSettings.getInstance().setScreenOrientationPortrait(screenOrientationPortrait);
    }

    /**
     * True only when the network key is non-empty and equals the stored date. An empty key, or a
     * stored value that differs or is null, gives false.
     */
    public boolean isFreeTimeLeftToastDateCurrent() {
        String key = NetworkUtil.getNetworkKey();
        String freeTimeLeftToastDate = ReadSettings.getInstance().getFreeTimeLeftToastDate();
        return !TextUtils.isEmpty(key) && key.equals(freeTimeLeftToastDate);
    }

    /**
     * Writes the saved system timeout back only if loadScreenOffTimeout stored a nonzero value.
     */
    public void restoreScreenOffTimeout() {
        if (this.savedScreenOffTimeout != 0) {
            DisplayUtil.putSystemInt(AppGlobals.getContext().getContentResolver(), "screen_off_timeout", this.savedScreenOffTimeout);
        }
    }

    public boolean isAutoBuy() {
        return this.autoBuy;
    }

    /**
     * With a saved 30000, applyScreenOffTimeout(-2) writes 30000, and with nothing saved it writes
     * nothing. applyScreenOffTimeout(60000) writes 60000 and leaves the saved value unchanged.
     */
    public void applyScreenOffTimeout(int timeout) {
        // -2 restores the timeout saved earlier
        int value = timeout == -2 ? this.savedScreenOffTimeout : timeout;
        if (timeout == -2 && value == 0) {
            return;
        }
        DisplayUtil.putSystemInt(AppGlobals.getContext().getContentResolver(), "screen_off_timeout", value);
    }

    public boolean isBookEdgeVisible() {
        return this.bookEdgeVisible;
    }

    /**
     * Like setScreenHeight, this only overwrites the field until the next updateScreenMetrics.
     */
    public void setScreenWidth(int width) {
        this.screenWidth = width;
    }

    public boolean isNavigationBarFlag() {
        return this.navigationBarFlag;
    }

    public void setSettingMenuGuideFirstShow(boolean isShow) {
        this.settingMenuGuideFirstShow = isShow;
        ReadSettings.getInstance().setSettingMenuGuideFirstShow(isShow);
    }

    public boolean isFirstShowParagraphCommentSwitch() {
        return this.firstShowParagraphCommentSwitch;
    }

    public void setSimplifyDetailFirstShow(boolean isShow) {
        this.simplifyDetailFirstShow = isShow;
        ReadSettings.getInstance().setSimplifyDetailFirstShow(isShow);
    }

    public boolean isFirstUseParagraphComment() {
        return this.firstUseParagraphComment;
    }

    /**
     * Does not change the current mode; the value is picked up and cleared on the next
     * loadSettings.
     */
    public void setSpecialPageTurnMode(int pageTurnMode) {
        ReadSettings.getInstance().setSpecialPageTurnMode(pageTurnMode);
    }

    public boolean isFullScreen() {
        return this.fullScreen;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    public boolean isHideInfo() {
        return this.hideInfo;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        ReadSettings.getInstance().setTextSize(fontSize);
    }

    public boolean isLeftHandMode() {
        return this.leftHandMode;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
        ReadSettings.getInstance().setThemeName(themeName);
    }

    public boolean isMenuBottomGuideFirstShow() {
        return this.menuBottomGuideFirstShow;
    }

    /**
     * Persists first, then updates the field that getTypeface reads on its next call.
     */
    public void setTypefaceName(String typeface) {
        ReadSettings.getInstance().setTypeface(typeface);
        this.typeface = typeface;
    }

    public boolean isMenuGuideFirstShow() {
        return this.menuGuideFirstShow;
    }

    public void setUpDownSpace(int upDownSpace) {
        this.upDownSpace = upDownSpace;
        ReadSettings.getInstance().setUpDownSpace(upDownSpace);
    }

    public boolean isNightMode() {
        return this.nightMode;
    }

    public void setVoiceSpeed(int voiceSpeed) {
        this.voiceSpeed = voiceSpeed;
        ReadSettings.getInstance().setVoiceSpeed(this.voiceSpeed);
    }

    public boolean isParagraphCommentOpened() {
        return this.paragraphCommentOpened;
    }

    public void setVolumeEnabled(boolean volumeEnabled) {
        this.volumeEnabled = volumeEnabled;
        ReadSettings.getInstance().setVolumeEnabled(volumeEnabled);
    }

    public boolean isScreenOn() {
        return this.screenOn;
    }

    /**
     * updateScreenMetrics calls this after setting the orientation, so the padding matches the
     * orientation it has just read.
     */
    public int getPortraitSpecialPadding() {
        if (this.screenOrientationPortrait && AppConfig.getInstance().isSpecialPaddingEnabled()) {
            Log.w("ReadSettings", "--------specialPadding-------->" + this.fullScreen + ", " + this.screenOrientationPortrait + ", " + AppConfig.getInstance().getSpecialPadding());
            return AppConfig.getInstance().getSpecialPadding();
        }
        return 0;
    }

    public boolean isScreenOrientationPortrait() {
        return this.screenOrientationPortrait;
    }

    public boolean isSettingMenuGuideFirstShow() {
        return this.settingMenuGuideFirstShow;
    }

    public boolean isShowNavigationBar() {
        return this.showNavigationBar;
    }

    public boolean isSimplifyDetailFirstShow() {
        return this.simplifyDetailFirstShow;
    }

    /**
     * The reader's callers reach the shared settings under these names too.
     */
    public static ReadSettings2 getReadManager() {
        return getInstance();
    }

    public static ReadSettings2 getSettings() {
        return getInstance();
    }

    /**
     * The shorter screen side, the base the reader scales its sizes from.
     */
    public int getMinPadding() {
        return getScreenShortSide();
    }

    /**
     * The special padding at the top in portrait; getSpecialPadding gives the landscape one.
     */
    public int getPaddingTop() {
        return getPortraitSpecialPadding();
    }

    public int getSpecialPadding() {
        return getLandscapeSpecialPadding();
    }

    public int paddingTop() {
        return getPagePaddingTopBottom();
    }

    public float getPaddingLeft() {
        return getHorizontalPadding();
    }

    public float getPaddingRight() {
        return getHorizontalPadding();
    }

    /**
     * Forwards to the stored font size.
     */
    public int getScreenPadding() {
        return getFontSize();
    }

    public int getTextSize() {
        return getFontSize();
    }

    public int getBodyTextSize() {
        return getFontSize();
    }

    public int getTitleSize() {
        return getTitleTextSize();
    }

    public int getDisplayWidth() {
        return getScreenWidth();
    }

    public int getNotificationBarHeight() {
        return getStatusBarHeight();
    }

    public int getPageMode() {
        return getPageTurnMode();
    }

    public int getPageTurningMode() {
        return getPageTurnMode();
    }

    public boolean isLandscape() {
        return !isScreenOrientationPortrait();
    }

    public boolean isPortrait() {
        return isScreenOrientationPortrait();
    }

    /**
     * True means portrait, matching isScreenOrientationPortrait.
     */
    public boolean getScreenDirection() {
        return isScreenOrientationPortrait();
    }

    public void setScreenDirection(boolean portrait) {
        setScreenOrientationPortrait(portrait);
    }

    /**
     * True when full screen is on, which is also when statusBarHeight is kept at 0.
     */
    public boolean isStatusBarHidden() {
        return isFullScreen();
    }

    public boolean isInfoBarVisible() {
        return !isHideInfo();
    }

    public void setInfoBarVisible(boolean visible) {
        setHideInfo(!visible);
    }

    public boolean isDayMode() {
        return !isNightMode();
    }

    public boolean isParagraphCommentOn() {
        return isParagraphCommentOpened();
    }

    public boolean isParagraphCommentEnabled() {
        return isParagraphCommentOpened();
    }

    public boolean isVolumeTurnPage() {
        return isVolumeEnabled();
    }

    public boolean isVolumeKeyPaging() {
        return isVolumeEnabled();
    }

    public void setVolumeKeyPaging(boolean enabled) {
        setVolumeEnabled(enabled);
    }

    public boolean isLeftHandTurnPage() {
        return isLeftHandMode();
    }

    public boolean isLeftHanded() {
        return isLeftHandMode();
    }

    public boolean isBookEdgeShown() {
        return isBookEdgeVisible();
    }

    public boolean isLightAlwaysOn() {
        return isScreenOn();
    }

    public boolean isKeepScreenOn() {
        return isScreenOn();
    }

    public void setKeepScreenPref(boolean screenOn) {
        setScreenOn(screenOn);
    }

    /**
     * The getter returns the stored keep-screen preference, while setScreenOffTimeout writes the
     * system setting. Setting a value here does not change what this returns.
     */
    public int getScreenOffTimeout() {
        return getKeepScreenTime();
    }

    public void setScreenOffTimeout(int timeout) {
        applyScreenOffTimeout(timeout);
    }

    public boolean isFollowSystemBrightness() {
        return isUseSystemLight();
    }

    public boolean isSystemBrightness() {
        return isUseSystemLight();
    }

    public boolean isAutoBrightness() {
        return isUseSystemLight();
    }

    public void setFollowSystemBrightness(boolean follow) {
        setUseSystemLight(follow);
    }

    public void setAutoBrightness(boolean follow) {
        setUseSystemLight(follow);
    }

    public int getBrightness() {
        return getSettingLight();
    }

    public int getDayBrightness() {
        return getSettingLight();
    }

    public void setBrightness(int light) {
        setSettingLight(light);
    }

    public int getNightBrightness() {
        return getSettingNightLight();
    }

    public void setNightBrightness(int light) {
        setSettingNightLight(light);
    }

    public int getAutoReadSpeed() {
        return getAutoTurnPageSpeed();
    }

    public int getAutoTurnSpeed() {
        return getAutoTurnPageSpeed();
    }

    public int getAutoReadMode() {
        return getAutoPageTurning();
    }

    public String getFontFamilyName() {
        return getThemeKey();
    }

    public String getFontKey() {
        return getTypefaceName();
    }

    public void setFontName(String typeface) {
        setTypefaceName(typeface);
    }

    public String getThemeKey() {
        return getThemeName();
    }

    public void saveThemeKey(String themeName) {
        setThemeName(themeName);
    }

    public int getFontColor() {
        return getCustomFontColor();
    }

    public int getBackgroundColor() {
        return getCustomBackgroundColor();
    }

    /**
     * Written straight to ReadSettings with no cached field, so getFontColor reads the new value
     * back at once.
     */
    public void setFontColor(int color) {
        ReadSettings.getInstance().setCustomFontColor(color);
    }

    /**
     * Same pattern as setFontColor; getBackgroundColor reads it back through ReadSettings.
     */
    public void setBackgroundColor(int color) {
        ReadSettings.getInstance().setCustomBackgroundColor(color);
    }

    public boolean isSettingGuideEnabled() {
        return isSettingMenuGuideFirstShow();
    }

    public void setSettingGuideEnabled(boolean isShow) {
        setSettingMenuGuideFirstShow(isShow);
    }

    public void setShowMenuSettingGuide(boolean isShow) {
        setSettingMenuGuideFirstShow(isShow);
    }

    public int getLineSpacing() {
        return getLineSpace();
    }

    public int getParagraphSpacing() {
        return getParagraphSpace();
    }

    public void setPageMode(int pageTurnMode) {
        setPageTurnMode(pageTurnMode);
    }

    public void savePageMode(int pageTurnMode) {
        setPageTurnMode(pageTurnMode);
    }

    public void setPageTurningMode(int pageTurnMode) {
        setPageTurnMode(pageTurnMode);
    }

    /**
     * The mode to come back to when a load finds one stored (-1 clears it), see loadSettings.
     */
    public void setSavedPageMode(int pageTurnMode) {
        setSpecialPageTurnMode(pageTurnMode);
    }

    /**
     * The mode in use before voice or auto reading took over, held in memory.
     */
    public int getLastPageTurningMode() {
        return this.lastPageTurningMode;
    }

    /**
     * Held in memory only; a reload resets it to the mode loaded at that time.
     */
    public void setLastPageTurningMode(int pageTurnMode) {
        this.lastPageTurningMode = pageTurnMode;
    }

    public void setAutoPageTurningMode(int autoPageTurning) {
        setAutoPageTurning(autoPageTurning);
    }

    public void setLineSpacing(int lineSpace) {
        setLineSpace(lineSpace);
    }

    public boolean isProgressVisible() {
        return !isHideInfo();
    }

    public boolean isHeaderVisible() {
        return !isHideInfo();
    }

    public String getFontPath() {
        return getTypefaceName();
    }

    public void setParagraphCommentOn(boolean opened) {
        setParagraphCommentOpened(opened);
    }

    /**
     * The paragraph comment tip is skipped once comments have been used.
     */
    public boolean isTipSkipped() {
        return !isFirstUseParagraphComment();
    }

    /**
     * The flag is stored inverted: passing true stores false as the first-use flag.
     */
    public void setTipSkipped(boolean skipped) {
        setFirstUseParagraphComment(!skipped);
    }

    public boolean isCommentBubbleTipEnabled() {
        return isFirstShowParagraphCommentSwitch();
    }

    public void setCommentBubbleTipEnabled(boolean enabled) {
        setFirstShowParagraphCommentSwitch(enabled);
    }

    /**
     * Text around the chapter's purchase and link areas takes the screen-scaled unit.
     */
    public float getContentTextSize() {
        return getFontUnit();
    }

    public float getSmallTextSize() {
        return getFontUnit();
    }

    /**
     * Same as reset: drops the shared instance so the next getInstance reloads every setting.
     */
    public static void release() {
        reset();
    }

    public float getLeftPad() {
        return getHorizontalPadding();
    }

    public float getRightPad() {
        return getHorizontalPadding();
    }

    public int getPageWidth() {
        return getScreenWidth();
    }

    public int getPageHeight() {
        return getScreenHeight();
    }

    /**
     * Only stores the day brightness setting through setSettingLight; nothing here changes the
     * window itself.
     */
    public void setWindowBrightness(int light) {
        setSettingLight(light);
    }

    /**
     * Forwards to setUseSystemLight, which also persists the choice.
     */
    public void setAutoBrightnessValue(boolean follow) {
        setUseSystemLight(follow);
    }
}
