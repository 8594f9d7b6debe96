/*
 * Resolves the reading screen's colours and background bitmap from the current ReadTheme, held in
 * one field that setTheme replaces. Most getters follow the same order: night mode, read fresh
 * from ReadSettings2's read manager on every call, wins first; a null theme yields a fixed
 * default; a customized theme takes the user's custom font or background colour from the read
 * manager; otherwise a non-empty theme colour string is parsed with DisplayUtil.parseColor, with a
 * fixed fallback when it is empty. Several getters skip some of these steps, as noted on each.
 * applyTheme pushes the resolved background colour to the current activity's status bar.
 */
package com.nornenix.bookread.backround;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.app.AppGlobals;

public class ThemeColorProvider {
    /**
     * Opaque red that getRedColor returns in night mode, with no theme, and when the theme's red
     * string is empty.
     */
    public static final int RED_TINT = 0xFFCE0000;
    // Text and background in night mode.
    private static final int NIGHT_FONT_COLOR = 0xFF5F6C74;
    private static final int NIGHT_BACKGROUND_COLOR = 0xFF0E151C;
    /**
     * May be null, in which case the getters return their built-in defaults. Because most getters
     * check night mode before this field, switching night mode changes their results without a new
     * setTheme call.
     */
    private ReadTheme theme;

    /**
     * The semi-transparent highlight 0x552E4F51 covers night mode, no theme, customized themes and
     * an empty textHighlightColor; only a plain theme with that string set overrides it.
     */
    public int getTextHighlightColor() {

        if (ReadSettings2.getReadManager().isNightMode()) {
            return 0x552E4F51;
        }

        if (theme == null)
            return 0x552E4F51;
        if (theme.isCustomize()) {
            return 0x552E4F51;
        }
        if(TextUtils.isEmpty(theme.textHighlightColor)){
            return 0x552E4F51;
        }
        return DisplayUtil.parseColor(theme.textHighlightColor);
    }

    /**
     * True in night mode whatever the theme is; otherwise the theme decides, and a null theme
     * gives false.
     */
    public boolean hasColorBackground() {
        return ReadSettings2.getReadManager().isNightMode() || (theme != null && theme.isColorBackground());
    }

    public void setTheme(ReadTheme theme) {
        this.theme = theme;
    }

    /**
     * Uses getBackgroundColor, so in night mode the bar becomes NIGHT_BACKGROUND_COLOR and with no
     * theme it becomes white; nothing happens when AppGlobals has no current activity.
     */
    public void applyTheme() {
        // Only the current screen's status bar changes, to the page's background colour.
        if (AppGlobals.getActivity() != null) {
            AppGlobals.getActivity().getWindow().setStatusBarColor(getBackgroundColor());
        }

    }

    /**
     * Returns null with no theme, or when the theme's imageFileName maps to no drawable (a
     * resource id of 0 or less).
     */
    public Bitmap getBackgroundBitmap() {
        if (theme == null)
            return null;
        // Keys with the "personalized-" prefix are turned into an image path by BackgroundConst
        // and decoded from there; any other key looks up a packaged drawable by imageFileName.
        if (theme.key.startsWith("personalized-")) {
            //文件型的背景
            String imagePath = BackgroundConst.getPersonalizedPath(theme.key);
            return BackgroundConst.decodeBitmap(imagePath);
        } else {
            int resId = DisplayUtil.getDrawableResId(theme.imageFileName);
            if (resId > 0) {
                //有背景图的主题
                return BackgroundConst.decodeResource(AppGlobals.getApplication().getResources(),
                        resId);

            } else {
                return null;
            }
        }
    }

    /**
     * There is no customized-theme branch here; an empty buttonBorderColor falls back to the
     * theme's mainContentFontColor string, and no theme gives the translucent black 0x73000000.
     */
    public int getButtonBorderColor() {
        if (ReadSettings2.getReadManager().isNightMode()) {
            return NIGHT_FONT_COLOR;
        }
        if (theme == null)
            return 0x73000000;
        if (!TextUtils.isEmpty(theme.buttonBorderColor)) {
            return DisplayUtil.parseColor(theme.buttonBorderColor);
        }
        return DisplayUtil.parseColor(theme.mainContentFontColor);
    }

    /**
     * Same steps as getMainContentFontColor but reading chapterCommentButtonRightDigitFontColor,
     * with black when that string is empty.
     */
    public int getChapterCommentRightDigitColor() {
        if (ReadSettings2.getReadManager().isNightMode()) {
            return NIGHT_FONT_COLOR;
        }
        if (theme == null)
            return Color.BLACK;
        if (theme.isCustomize()) {
            return ReadSettings2.getReadManager().getCustomFontColor();
        }
        int color = Color.BLACK;
        if (!TextUtils.isEmpty(theme.chapterCommentButtonRightDigitFontColor)) {
            color = DisplayUtil.parseColor(theme.chapterCommentButtonRightDigitFontColor);
        }
        return color;
    }

    /**
     * Transparent 0x00000000 is the fallback for no theme or an empty downArrowBackgroundColor, so
     * only night mode or a theme string gives the arrow a visible background.
     */
    public int getDownArrowBackgroundColor() {
        if (ReadSettings2.getReadManager().isNightMode()) {
            return 0xFF5F6C74;
        }
        if (theme == null)
            return 0x00000000;
        if (!TextUtils.isEmpty(theme.downArrowBackgroundColor))
            return DisplayUtil.parseColor(theme.downArrowBackgroundColor);
        else
            return 0x00000000;
    }

    /**
     * Night mode uses a faint white 0x15FFFFFF; otherwise the stronger 0x5FFFFFFF applies unless
     * the theme sets flagBackgroundColor. Customized themes get no special case.
     */
    public int getFlagBackgroundColor() {
        if (ReadSettings2.getReadManager().isNightMode()) {
            return 0x15FFFFFF;
        }
        if (theme == null)
            return 0x5FFFFFFF;
        if (!TextUtils.isEmpty(theme.flagBackgroundColor))
            return DisplayUtil.parseColor(theme.flagBackgroundColor);
        else
            return 0x5FFFFFFF;
    }

    /**
     * Text colour chain: night grey, black with no theme, the read manager's custom font colour
     * for customized themes, then the theme's mainContentFontColor or black. getChapterFontColor
     * follows exactly the same steps and fields.
     */
    public int getMainContentFontColor() {
        if (ReadSettings2.getReadManager().isNightMode()) {
            return NIGHT_FONT_COLOR;
        }
        if (theme == null)
            return Color.BLACK;
        if (theme.isCustomize()) {
            return ReadSettings2.getReadManager().getCustomFontColor();
        }
        int color = Color.BLACK;
        if (!TextUtils.isEmpty(theme.mainContentFontColor)) {
            color = DisplayUtil.parseColor(theme.mainContentFontColor);
        }
        return color;
    }

    /**
     * No theme colour string is read here; only night mode and a customized theme change the
     * translucent black 0x73000000.
     */
    public int getDefaultButtonColor() {
        if (ReadSettings2.getReadManager().isNightMode()) {
            return NIGHT_FONT_COLOR;
        }
        if (theme == null)
            return 0x73000000;
        if (theme.isCustomize()) {
            return ReadSettings2.getReadManager().getCustomFontColor();
        }

        return 0x73000000;
    }

    public int getBackgroundColor() {
        int bitmapColor;
        if (ReadSettings2.getReadManager().isNightMode()) {
            return NIGHT_BACKGROUND_COLOR;
        }
        if (theme == null)
            return Color.WHITE;
        if (theme.isCustomize()) {
            bitmapColor = ReadSettings2.getReadManager().getCustomBackgroundColor();
            // A custom colour of 0 (fully transparent) falls back to white, and opaque white stays
            // white; e.g. 0xFFF5E6C8 is returned unchanged while 0x00000000 becomes Color.WHITE.
            return bitmapColor != 0x00000000 && bitmapColor != 0xFFFFFFFF ? bitmapColor : Color.WHITE;
        }
        if (!TextUtils.isEmpty(theme.backgroundColor)) {
            return DisplayUtil.parseColor(theme.backgroundColor);
        } else {
            return Color.WHITE;
        }
    }

    /**
     * Customized themes return the custom background colour as is, without the
     * transparent-to-white substitution getBackgroundColor applies; other themes default to
     * 0xFFE7DCC9.
     */
    public int getSimulateBackSideColor() {
        if (ReadSettings2.getReadManager().isNightMode()) {
            return 0xFF001421;
        }
        if (theme == null)
            return 0xFFE7DCC9;
        if (theme.isCustomize()) {
            return ReadSettings2.getReadManager().getCustomBackgroundColor();
        }
        if (!TextUtils.isEmpty(theme.simulateBackSideColor)) {
            return DisplayUtil.parseColor(theme.simulateBackSideColor);
        } else
            return 0xFFE7DCC9;
    }

    /**
     * For a non-customized theme with an empty allBookFreeTipColor, the call below reruns night,
     * null and customized checks that have already failed here, so it yields pageHeaderFontColor
     * or else mainContentFontColor.
     */
    public int getAllBookFreeTipColor() {
        if (ReadSettings2.getReadManager().isNightMode()) {
            return NIGHT_FONT_COLOR;
        }
        if (theme == null)
            return Color.BLACK;
        if (theme.isCustomize()) {
            return ReadSettings2.getReadManager().getCustomFontColor();
        }

        if (!TextUtils.isEmpty(theme.allBookFreeTipColor)) {
            return DisplayUtil.parseColor(theme.allBookFreeTipColor);
        }else
            return getPageHeaderFontColor();
    }

    /**
     * Night mode and no theme both give 0x5FFFFFFF, the same value as an empty alphaMaskColor, so
     * only a theme string changes the mask.
     */
    public int getAlphaMaskColor() {
        if (ReadSettings2.getReadManager().isNightMode()) {
            return 0x5FFFFFFF;
        }
        if (theme == null)
            return 0x5FFFFFFF;
        if (!TextUtils.isEmpty(theme.alphaMaskColor)) {
            return DisplayUtil.parseColor(theme.alphaMaskColor);
        } else
            return 0x5FFFFFFF;
    }

    /**
     * Ignores night mode and customization. Both theme strings must be non-empty to be used;
     * otherwise the defaults are 0x1A000000 when clicked and 0x4C000000 when not, e.g. a theme
     * with only buttonSolidColor set still gets 0x4C000000.
     */
    public int getButtonSolidColor(boolean isClick) {
        if (theme == null || TextUtils.isEmpty(theme.buttonClickedSolidColor)
                || TextUtils.isEmpty(theme.buttonSolidColor)) {
            return isClick ? 0x1A000000 : 0x4C000000;
        }
        return DisplayUtil.parseColor(isClick ? theme.buttonClickedSolidColor : theme.buttonSolidColor);
    }

    public int getChapterFontColor() {
        if (ReadSettings2.getReadManager().isNightMode()) {
            return NIGHT_FONT_COLOR;
        }
        if (theme == null)
            return Color.BLACK;
        if (theme.isCustomize()) {
            return ReadSettings2.getReadManager().getCustomFontColor();
        }
        int color = Color.BLACK;
        if (!TextUtils.isEmpty(theme.mainContentFontColor)) {
            color = DisplayUtil.parseColor(theme.mainContentFontColor);
        }
        return color;
    }

    public int getChapterCommentButtonFontColor() {
        if (ReadSettings2.getReadManager().isNightMode()) {
            return NIGHT_FONT_COLOR;
        }
        if (theme == null)
            return Color.BLACK;
        if (theme.isCustomize()) {
            return ReadSettings2.getReadManager().getCustomFontColor();
        }
        int color = Color.BLACK;
        if (!TextUtils.isEmpty(theme.chapterCommentButtonFontColor)) {
            color = DisplayUtil.parseColor(theme.chapterCommentButtonFontColor);
        }
        return color;
    }

    /**
     * Night mode uses the darker red 0xFF750000, and customized themes keep the default red
     * 0xFFEA0000 rather than the custom font colour.
     */
    public int getChapterCommentButtonRightFontColor() {
        if (ReadSettings2.getReadManager().isNightMode()) {
            return 0xFF750000;
        }
        if (theme == null)
            return 0xFFEA0000;
        if (theme.isCustomize()) {
            return 0xFFEA0000;
        }
        int color = 0xFFEA0000;
        if (!TextUtils.isEmpty(theme.chapterCommentButtonRightFontColor)) {
            color = DisplayUtil.parseColor(theme.chapterCommentButtonRightFontColor);
        }
        return color;
    }

    /**
     * Night mode is not checked, so the link stays blue 0xFF2894FF, or the theme's
     * endLinkFontColor, in every mode.
     */
    public int getEndLinkFontColor() {
        if (theme == null)
            return 0xFF2894FF;
        int color = 0xFF2894FF;
        if (!TextUtils.isEmpty(theme.endLinkFontColor)) {
            color = DisplayUtil.parseColor(theme.endLinkFontColor);
        }
        return color;
    }

    /**
     * No customized-theme branch: customized themes still use flagTextColor, or black when it is
     * empty.
     */
    public int getFlagTextColor() {
        if (ReadSettings2.getReadManager().isNightMode()) {
            return NIGHT_FONT_COLOR;
        }
        if (theme == null)
            return Color.BLACK;
        int color = Color.BLACK;
        if (!TextUtils.isEmpty(theme.flagTextColor)) {
            color = DisplayUtil.parseColor(theme.flagTextColor);
        }
        return color;
    }

    public int getPageHeaderFontColor() {
        if (ReadSettings2.getReadManager().isNightMode()) {
            return NIGHT_FONT_COLOR;
        }
        if (theme == null)
            return Color.BLACK;
        if (theme.isCustomize()) {
            return ReadSettings2.getReadManager().getCustomFontColor();
        }
        int color = Color.BLACK;
        if (!TextUtils.isEmpty(theme.pageHeaderFontColor)) {
            color = DisplayUtil.parseColor(theme.pageHeaderFontColor);
            return color;
        }
        // An empty pageHeaderFontColor falls back to parsing the theme's mainContentFontColor
        // string directly.
        return DisplayUtil.parseColor(theme.mainContentFontColor);
    }

    /**
     * For customized themes the bubble takes the theme's own mainContentFontColor string, not the
     * read manager's custom font colour; grey 0xFF8E8E8E fills every other gap.
     */
    public int getParagraphCommentBubbleColor() {
        if (ReadSettings2.getReadManager().isNightMode()) {
            return NIGHT_FONT_COLOR;
        }
        if (theme == null)
            return 0xFF8E8E8E;
        if (theme.isCustomize()) {
            if (!TextUtils.isEmpty(theme.mainContentFontColor)) {
                return DisplayUtil.parseColor(theme.mainContentFontColor);
            } else {
                return 0xFF8E8E8E;
            }
        }
        int color = 0xFF8E8E8E;
        if (!TextUtils.isEmpty(theme.paragraphCommentBubbleColor)) {
            color = DisplayUtil.parseColor(theme.paragraphCommentBubbleColor);
        }
        return color;
    }

    public int getParagraphCommentBubbleFontColor() {
        if (ReadSettings2.getReadManager().isNightMode()) {
            return NIGHT_FONT_COLOR;
        }
        if (theme == null)
            return 0xFF8E8E8E;
        if (theme.isCustomize()) {
            if (!TextUtils.isEmpty(theme.mainContentFontColor)) {
                return DisplayUtil.parseColor(theme.mainContentFontColor);
            } else {
                return 0xFF8E8E8E;
            }
        }
        // For non-customized themes the chain is bubble font colour, then bubble colour, then
        // grey; e.g. a theme with only paragraphCommentBubbleColor set draws the bubble text in
        // that same colour.
        if (!TextUtils.isEmpty(theme.paragraphCommentBubbleFontColor)) {
            return DisplayUtil.parseColor(theme.paragraphCommentBubbleFontColor);
        } else if (!TextUtils.isEmpty(theme.paragraphCommentBubbleColor)) {
            return DisplayUtil.parseColor(theme.paragraphCommentBubbleColor);
        }
        return 0xFF8E8E8E;
    }

    public ReadTheme getTheme() {
        return theme;
    }

    /**
     * Night mode keeps RED_TINT rather than a dimmed red; only a non-night theme with a non-empty
     * red string changes the result.
     */
    public int getRedColor() {
        if (ReadSettings2.getReadManager().isNightMode()) {
            return RED_TINT;
        }
        if (theme == null)
            return RED_TINT;
        int color = RED_TINT;
        if (!TextUtils.isEmpty(theme.red)) {
            color = DisplayUtil.parseColor(theme.red);
        }
        return color;
    }
}
