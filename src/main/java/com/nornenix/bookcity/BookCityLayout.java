/*
 * Holds screen-dependent sizes in static fields, all set by initDimensions from the screen width
 * that DisplayUtil reports. Some are plain fractions of that width. Some take those fractions as
 * dp values and convert them to pixels with the display density. The rest scale a content width
 * that is 85% of the screen. initDimensions must run before any field or getter is read, since
 * every value is zero until then, and it must run again if the width changes. Each step truncates
 * to int instead of rounding.
 */
package com.nornenix.bookcity;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.nornenix.bookread.DisplayUtil;

public class BookCityLayout {


    private static int dpCornerRadius;



    private static int dpHeaderHeight;


    private static int dpFooterHeight;



    /**
     * Share of screen width used for cardWidth: 216 on a 1080 px screen.
     */
    private static final float smallRatio =  0.20f;

    /**
     * Multiplier in initDimensions that turns a width into a larger related size, for example 288
     * × 1.357 = 390.8, stored as 390.
     */
    public static final float scaleFactor = 1.357f;

    public static int dpTitleSize;

    public static int dpSubtitleSize;

    public static int microGap;

    public static int FontSize24;

    public static int FontSize26;

    public static int tinyGap;

    //封面大选区宽度
    public static int coverWidthA;
    private static int cardWidth;
    public static int coverHeightA;
    public static int coverHeightB;
    public static int thumbWidthA;
    public static int thumbHeightA;
    public static int thumbWidthB;


    public static int thumbHeightB;

    //封面大选区占屏幕宽度的比例
    public static final float ratioLarge =  0.2666667F;

    //封面小选区占屏幕宽度的比例
    public static final float ratioMedium =  0.199074F;

    public static int columnCountA;

    public static int columnCountB;

    public static int pagePaddingA ;

    private static int pagePaddingB ;
    public static int rowGapA;
    public static int rowGapB;
    public static int rowGapC;
    public static int rowGapD;
    public static int rowGapE;
    public static int rowGapF;

    public static int rowGapG;

    private static int cellHeight;
    private static int lineHeight;
    private static int margin;
    private static int padding;
    private static int panelHeight;
    private static int columnWidth;
    public static int dpSmallPadding;
    public static int dpMediumPadding;
    public static int dpTextSizeSmall;
    public static int dpTextSizeMedium;
    public static int dpLineHeight;
    public static int dpIconSize;
    public static int dpListSpacing;
    public static int dpSectionSpacing;
    public static int dpCoverWidth;
    public static int dpBadgeWidth;
    public static int dpBadgeHeight;
    public static int dpBookWidth;
    public static int dpBookHeight;
    public static int dpCardPadding;
    public static int dpRowHeightA;
    public static int dpRowHeightB;
    private static int cover_width_small;
    private static int cover_height_small;
    private static int icon_size;
    private static int contentWidth;
    private static int picture_width;
    private static int picture_height;
    private static int badge_size;



    // Every size is derived from the screen width
    public static void initDimensions(Context context) {
        // Each call reads the width again and overwrites every value below.
        int screenWidth = DisplayUtil.getScreenWidth();


        // On a 1080 px screen: coverWidthA is 1080 × 0.2666667 = 288, and columnCountA is 288 ×
        // 1.357, which truncates to 390.
        coverWidthA = (int)(screenWidth * ratioLarge);
        columnCountA = (int)(coverWidthA * scaleFactor);
        // 1080 × 0.199074 = 214.99992 in float, which truncates to 214, so pagePaddingA is 214 ×
        // 1.357 = 290.
        columnCountB = (int)(screenWidth * ratioMedium);
        pagePaddingA = (int) (columnCountB * scaleFactor);
        // 216 × 1.357 = 293.1, so pagePaddingB is 293.
        cardWidth = (int)(screenWidth * smallRatio);
        pagePaddingB = (int) (cardWidth * scaleFactor);
        // Truncation, not rounding: 1080 × 0.0657407 = 70.99996, which gives 70.
        coverHeightA = (int)( screenWidth * 0.0657407);
        rowGapA = (int)( screenWidth * 0.061333);
        coverHeightB = (int)( screenWidth * 0.050925);
        rowGapB = (int)( screenWidth * 0.049074);
        rowGapC = (int)( screenWidth * 0.0486111);
        thumbWidthA = (int)( screenWidth * 0.0444444);
        thumbHeightA = (int)( screenWidth * 0.0416667);
        rowGapD = (int)( screenWidth * 0.038888);
        rowGapE = (int)( screenWidth * 0.037037);
        thumbWidthB = (int)( screenWidth * 0.036111);
        rowGapF = (int)( screenWidth * 0.0334475);
        rowGapG = (int)( screenWidth * 0.033333);
        thumbHeightB = (int)( screenWidth * 0.0324074);
        tinyGap = (int)( screenWidth * 0.030555);
        dpTitleSize = (int)( screenWidth * 0.029629);
        dpSubtitleSize = (int)( screenWidth * 0.027778);
        microGap = (int)( screenWidth * 0.025);
        // Text sizes of 24 and 26 px on a 1080 px wide screen.
        FontSize24 = (int)( screenWidth * 24 / 1080f);
        FontSize26 = (int)( screenWidth * 26 / 1080f);
        // Half the width minus thumbHeightA: on 1080 px that is 540 − 45 = 495.
        dpRowHeightA = (int)( screenWidth * 0.5 - thumbHeightA);

        // The values below take the pixel sizes above as dp and multiply them by the display
        // density. At density 3, coverHeightA's 70 becomes 210.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        dpSmallPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, coverHeightA,metrics);
        dpRowHeightB = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, coverHeightB,metrics);
        dpBadgeWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rowGapB,metrics);
        dpTextSizeSmall = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, thumbHeightA ,metrics);
        dpBookWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rowGapD,metrics);
        dpTextSizeMedium = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rowGapE,metrics);
        dpBookHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, thumbWidthB,metrics);
        dpCardPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rowGapF,metrics);
        dpLineHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rowGapG,metrics);
        dpIconSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, thumbHeightB,metrics);
        dpListSpacing = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tinyGap,metrics);
        dpSectionSpacing = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpTitleSize,metrics);


        dpCoverWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSubtitleSize,metrics);

        // Integer division: 1080 / 29 = 37 and 1080 / 23 = 46.
        dpHeaderHeight = screenWidth / 29;
        dpFooterHeight = screenWidth / 23;
        dpCornerRadius = screenWidth / 28;
        cellHeight = screenWidth / 26;
        lineHeight = screenWidth / 29;
        margin = screenWidth / 32;
        padding =screenWidth / 34;
        // The multiply comes before the divide, so 1080 × 4 / 5 = 864. columnWidth then rounds up:
        // 864 / 3.75 = 230.4, which becomes 231.
        panelHeight =screenWidth * 4 / 5;
        columnWidth =(int)Math.ceil(panelHeight / 3.75);
        // On 1080 px this gives 918, and the sizes below scale it: 918 × 213 / 673 = 290, 918 ×
        // 472 / 658 = 658, and 918 × 123 / 658 = 171.
        contentWidth = (int)(screenWidth * 0.85f);
        cover_width_small = (int) (contentWidth * 213.0F / 673.0F);
        cover_height_small = (int) (contentWidth * 472.0F / 658.0F);
        icon_size = (int) (contentWidth * 123.0F / 658.0F);
        // With 918: picture_width is 294, picture_height is 656 and badge_size is 214.
        picture_width = (int) (contentWidth * 215.0F / 671.0F);
        picture_height = (int) (contentWidth * 472.0F / 660.0F);
        badge_size = (int) (contentWidth * 154.0F / 660.0F);
    }

    /**
     * The getters return the private values as they are, so each returns 0 until initDimensions
     * has run.
     */
    public static int getPagePaddingB() {
        return pagePaddingB;
    }

    public static int getCoverWidth() {
        return cover_width_small;
    }

    public static int getDpHeaderHeight() {
        return dpHeaderHeight;
    }

    public static int getCellHeight() {
        return cellHeight;
    }

    public static int getPadding() {
        return padding;
    }

    public static int getCoverHeight() {
        return cover_height_small;
    }

    public static int getIconSize() {
        return icon_size;
    }

    public static int getContentWidth() {
        return contentWidth;
    }

    public static int getLineHeight() {
        return lineHeight;
    }

    public static int getMargin() {
        return margin;
    }

    public static int getPictureWidth() {
        return picture_width;
    }

    public static int getPictureHeight() {
        return picture_height;
    }

    public static int getCardWidth() {
        return cardWidth;
    }

    public static int getDpFooterHeight() {
        return dpFooterHeight;
    }

    public static int getDpCornerRadius() {
        return dpCornerRadius;
    }

    public static int getCoverHeightB() {
        return coverHeightB;
    }

    public static int getColumnWidth() {
        return columnWidth;
    }

    public static int getPanelHeight() {
        return panelHeight;
    }

    public static int getBadgeSize() {
        return badge_size;
    }
}
