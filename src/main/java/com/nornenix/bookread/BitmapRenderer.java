/*
 * Static helpers that paint bitmaps, labelled badges, rounded shapes and text onto an Android
 * Canvas for a reading page. Horizontal centring in several methods is done across
 * ReadSettings2.getSettings().getMinPadding(), and drawScaledBitmap also sizes and places itself
 * from the text size and top padding in the same settings. Label drawing runs as a chain:
 * drawResourceLabel or drawBitmapLabel places a scaled bitmap, then drawLabelDefault builds a
 * gradient, drawLabelWithStyle sizes the badge against a chosen corner, and drawRoundBox with
 * drawRoundBoxWithPaints fills it and centres the text. wrapLines splits text into lines that fit
 * a rectangle for drawWrappedText, and countLines applies the same width rule with no height
 * limit.
 */
package com.nornenix.bookread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.GlideHelper;
import com.nornenix.bookread.ReadSettings2;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields; every helper is static and draws straight onto the Canvas it is given.
 */
public class BitmapRenderer {

    /**
     * Handed to DrawableTarget by loadRoundedImage, so the caller can learn when the
     * asynchronously loaded image has been handled.
     */
    public interface ImageLoadCallback {

        void onSuccess();
    }

    static void drawGradient(Canvas canvas, Rect rect, int leftColor, int centerColor, int rightColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // With RIGHT_LEFT the first colour in the array sits at the right edge of the bounds and
        // the last at the left.
        gradientDrawable.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
        // OVAL limits the gradient to the ellipse inscribed in rect, not the whole rectangle.
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColors(new int[] {leftColor, centerColor, rightColor});
        gradientDrawable.setDither(true);
        gradientDrawable.setBounds(rect);
        gradientDrawable.draw(canvas);
    }

    /**
     * srcRect is null, so the whole bitmap is stretched into rectF. The label is drawn on whatever
     * rectangle drawBitmapInRect returns, and it is skipped when labelTxt is null or empty.
     */
    static RectF drawBitmapWithLabel(Canvas canvas, Bitmap bitmap, RectF rectF, String labelTxt, float labelTxtSize, Alignment alignment) {
        rectF = drawBitmapInRect(canvas, bitmap, null, rectF);
        if (!TextUtils.isEmpty(labelTxt)) {
            drawLabelDefault(canvas, rectF, labelTxt, labelTxtSize, alignment);
        }
        return rectF;
    }

    static void loadRoundedImage(Canvas canvas, Context context, RectF rectF, final String path, final  String labelTxt, final float labelTxtSize, final ImageLoadCallback callback) {
        DrawableTarget bitmapTarget = new DrawableTarget(context, canvas, rectF, labelTxt, labelTxtSize, callback);
        // Glide rounds the corners by 10 px and hands the bitmap to DrawableTarget, which does the
        // drawing. This method may return before anything is drawn.
        GlideHelper.withContext(context).load(path).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(bitmapTarget);
    }

    /**
     * Only the top two corners are curved and the bottom is square. With rect (0,0,100,50) and
     * radius 10 the path runs (0,10) to (10,0), along to (90,0), curves to (100,10), then down to
     * (100,50) and back to (0,50). The rectangle passed in is returned unchanged.
     */
    static RectF fillTopRoundedRect(Canvas canvas, RectF rectF, float radius, int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);

        Path path = new Path();
        path.moveTo(rectF.left, rectF.top+ radius);
        path.quadTo(rectF.left, rectF.top, rectF.left + radius, rectF.top);
        path.lineTo(rectF.right - radius, rectF.top);
        path.quadTo(rectF.right, rectF.top, rectF.right, rectF.top + radius);
        path.lineTo(rectF.right, rectF.bottom);
        path.lineTo(rectF.left, rectF.bottom);
        path.close();

        canvas.drawPath(path, paint);

        return rectF;
    }

    static void drawTopLeftLabel(Canvas canvas, RectF rectF, String labelTxt, float labelTxtSize) {
        drawLabelDefault(canvas, rectF, labelTxt, labelTxtSize, Alignment.LEFT_TOP);
    }

    /**
     * y is the text baseline, as with Canvas.drawText. A null canvas or empty text draws nothing.
     */
    static void drawTextAt(Canvas canvas, String txt, float textSize, int color, float x, float y) {
        if (canvas == null || TextUtils.isEmpty(txt))
            return;

        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setColor(color);

        canvas.drawText(txt, x, y, paint);
    }

    static float drawWrappedText(Canvas canvas, RectF rectF, String innerTxt, float textSize, int textColor) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        paint.setTextSize(textSize);

        // The first baseline sits one textSize below the rectangle's top, so the first line's
        // glyphs start near rectF.top.
        float shiftX = rectF.left, shiftY = rectF.top + textSize;
        float lineSpaceCorrection = textSize /3f;
        // Line pitch is four thirds of the text size; at size 30 the gap is 10 and lines are 40
        // apart.
        float lineHeight = textSize+lineSpaceCorrection;

        List<String> innerTxtArray = new ArrayList<String>();
        // wrapLines fills the list with normalised, indented text and reports whether some text
        // did not fit the rectangle's height.
        boolean hasRest = wrapLines(innerTxtArray, innerTxt, lineSpaceCorrection, rectF, paint);
        if (!innerTxtArray.isEmpty()) {
            for (String text : innerTxtArray) {
                canvas.drawText(text, shiftX, shiftY, paint);
                shiftY = shiftY + lineHeight;
            }
        }

        // After the loop shiftY is the baseline of the next, undrawn line. So with size 30, top 0
        // and three lines drawn at 30, 70 and 110, shiftY is 150 and the result is 150 - 40 +
        // 13.33 = 123.33, just below the last line. -1 means all the text fitted.
        return hasRest ? (shiftY-lineHeight+lineHeight/3): -1.0f;
    }

    static RectF drawTextWithIcon(Canvas canvas, String text, int textColor, float textSize, float textShiftX
            , float textShiftY, Bitmap iconBitmap) {
        if (canvas == null || TextUtils.isEmpty(text))
            return null;

        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);

        float textWidth = paint.measureText(text);
        // Text and icon together are centred across getMinPadding() and then moved by textShiftX.
        // With 1080, text width 200, icon width 40 and shift 0, the text starts at 420.
        float textShiftLeft = textShiftX + (ReadSettings2.getSettings().getMinPadding() - textWidth - iconBitmap.getWidth())/2.0f;
        canvas.drawText(text, textShiftLeft, textShiftY,  paint);
        // The icon follows the text after a gap of a quarter of the text size, with its top one
        // text size above the baseline.
        canvas.drawBitmap(iconBitmap, textShiftLeft + textWidth + paint.getTextSize() / 4, textShiftY - paint.getTextSize(), null);

        RectF rect = new RectF();
        rect.left = textShiftLeft;
        rect.top = textShiftY - paint.getTextSize();
        // The returned width is text plus icon without the gap, and the height is the icon's
        // height. iconBitmap is read without a null check, so the caller must supply one.
        rect.right = textShiftLeft + textWidth + iconBitmap.getWidth();
        rect.bottom = rect.top + iconBitmap.getHeight();
        return rect;
    }

    static RectF drawScaledBitmap(Canvas canvas, Bitmap bitmap){
        if (bitmap == null || bitmap.isRecycled())
            return null;

        int lineOffsetX = ReadSettings2.getSettings().getMinPadding();

        float textSize = ReadSettings2.getSettings().getTextSize();
        // The height comes from the text size and the width keeps the bitmap's aspect ratio: size
        // 55 with a 200x100 bitmap gives ratio 0.5, height 10 and width 20.
        float ratio = bitmap.getHeight() / (float) bitmap.getWidth();
        float height = textSize / 5.5f;
        float width = height / ratio;

        RectF rectF = new RectF();

        // Centred horizontally across getMinPadding(). With 1080 and width 20, left is 530 and the
        // top sits 120 below getPaddingTop().
        rectF.left = ((float)lineOffsetX-width)/2.0f;
        rectF.right = rectF.left+width;
        rectF.top = ReadSettings2.getSettings().getPaddingTop() + ((float)lineOffsetX)/9.0f;
        rectF.bottom = rectF.top + height;

        return drawBitmapInRect(canvas, bitmap, null, rectF);
    }

    static boolean wrapLines(List<String> outerTxtArray, String innerTxt, float lineSpaceCorrection, RectF rectF, Paint textPaint) {
        if (TextUtils.isEmpty(innerTxt))
            return false;

        // Normalises before measuring: ASCII and ideographic spaces are removed, pairs of newlines
        // collapse once (three become two), <p> becomes a newline, and every line start, including
        // the first, gets two ideographic spaces as a paragraph indent. The <p> step runs after
        // the collapse, so "<p>\n" still leaves two newlines.
        String text = "\u3000\u3000" + innerTxt.replaceAll(" ", "")
                .replaceAll("\u3000", "")
                .replaceAll("\n\n", "\n")
                .replaceAll("<p>", "\n")
                .replaceAll("\n", "\n\u3000\u3000");
        int length = text.length();
        float[] textWidths = new float[length];
        // One advance per char, so the loop below can add widths by index without measuring again.
        textPaint.getTextWidths(text, textWidths);
        float fillWidth = rectF.width();
        float fillHeight = rectF.height();
        float lineHeight = textPaint.getTextSize() + lineSpaceCorrection;
        float drawnHeight = 0.0f, cacheWidth = 0f;
        int from = 0;
        char mChar;
        // Lines are appended to the caller's list, which is not cleared here.
        for (int i = 0; i < length; i++) {
            mChar = text.charAt(i);
            // A newline ends the current line and is itself dropped from the output.
            if (mChar == '\n') {
                outerTxtArray.add(text.substring(from, i));
                drawnHeight += lineHeight;
                cacheWidth = 0;
                from = i + 1;
                // A line is kept only while one more would still fit: with fillHeight 100 and
                // lineHeight 40 the second line brings drawnHeight to 80, 80 + 40 exceeds 100, so
                // two lines are kept and true is returned.
                if (drawnHeight + lineHeight > fillHeight)
                    return true;
            } else {
                cacheWidth += textWidths[i];
                // Breaks before char i once the running width plus a quarter of that char reaches
                // the width. With width 100 and chars 20 wide, the fifth char gives 100 + 5 and
                // starts the next line, so each line holds four.
                if ((cacheWidth + textWidths[i] / 4.0f) >= fillWidth) {
                    outerTxtArray.add(text.substring(from, i));
                    drawnHeight += lineHeight;
                    cacheWidth = textWidths[i];
                    from = i;
                    if (drawnHeight + lineHeight > fillHeight)
                        return true;
                }
            }
        }
        // The tail is added only if it fits the height; if not, true reports text left over.
        if (from < length) {
            if (drawnHeight + lineHeight > fillHeight)
                return true;
            outerTxtArray.add(text.substring(from));
        }
        return false;
    }

    /**
     * Returns null without drawing for a null rectangle or a null or recycled bitmap. Otherwise
     * the bitmap is scaled to fill dstRect exactly, without keeping its aspect ratio.
     */
    static RectF drawBitmapInRect(Canvas canvas, Bitmap bitmap, Rect srcRect, RectF dstRect) {
        if (dstRect == null || bitmap == null || bitmap.isRecycled())
            return null;

        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        return dstRect;
    }

    static RectF drawResourceLabel(Canvas canvas, int resId, String labelTxt, float labelTxtSize, Alignment alignment) {
        // The cast needs the resource to be a bitmap drawable; any other drawable type throws
        // ClassCastException.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) AppGlobals.getContext().getResources().getDrawable(resId);
        return drawBitmapLabel(canvas, bitmapDrawable.getBitmap(), labelTxt, labelTxtSize, alignment);
    }

    static RectF drawBitmapLabel(Canvas canvas, Bitmap labelImg, String labelTxt, float labelTxtSize, Alignment alignment) {
        // The returned rectangle is where drawScaledBitmap put the image, and the label is
        // anchored to it.
        RectF outerLabelRect1 = drawScaledBitmap(canvas, labelImg);
        drawLabelDefault(canvas, outerLabelRect1, labelTxt, labelTxtSize, alignment);
        return outerLabelRect1;
    }

    static void drawRoundBox(Canvas canvas, RectF labelRect1, float roundOffset, String label, float txtSize, int textColor, int backColor, GradientDrawable gradientDrawable) {
        Paint mFilterPaint = new Paint();
        mFilterPaint.setStyle(Paint.Style.FILL);
        mFilterPaint.setAntiAlias(true);
        mFilterPaint.setColor(backColor);

        Paint txtPaint = new Paint();
        txtPaint.setTextAlign(Paint.Align.LEFT);
        txtPaint.setTextSize(txtSize);
        txtPaint.setAntiAlias(true);
        txtPaint.setColor(textColor);

        drawRoundBoxWithPaints(canvas, labelRect1, roundOffset, label, mFilterPaint, txtPaint, gradientDrawable);
    }

    /**
     * When a gradient is given it fills the box with its own shape and corners, so paintBg and
     * roundOffset play no part; the bounds are truncated to whole pixels.
     */
    static void drawRoundBoxWithPaints(Canvas canvas, RectF labelRect1, float roundOffset, String label, Paint paintBg, Paint paintTxt, GradientDrawable gradientDrawable) {
        if (gradientDrawable == null)
            canvas.drawRoundRect(labelRect1, roundOffset, roundOffset, paintBg);
        else {
            gradientDrawable.setBounds(new Rect((int) labelRect1.left, (int) labelRect1.top, (int) labelRect1.right, (int) labelRect1.bottom));
            gradientDrawable.draw(canvas);
        }

        // Difference between the padding above the ascent (ascent minus top) and below the descent
        // (bottom minus descent), used to nudge the baseline for fonts with uneven padding.
        float offsetKern = paintTxt.getFontMetrics().ascent - paintTxt.getFontMetrics().top - (paintTxt.getFontMetrics().bottom - paintTxt.getFontMetrics().descent);
        float x1 = labelRect1.left + (labelRect1.width() - paintTxt.measureText(label)) / 2f;
        // With the correction at zero, a box from 0 to 40 and size 30 puts the baseline at 5 + 30
        // = 35, leaving a 5 px margin above the glyphs.
        float y1 = labelRect1.top + (labelRect1.height() - paintTxt.getTextSize() - offsetKern) / 2f + paintTxt.getTextSize() - offsetKern;
        canvas.drawText(label, x1, y1, paintTxt);
    }

    /**
     * Only the four corner values change placement in drawLabelWithStyle; any other value leaves
     * the label rectangle at all zeros.
     */
    enum Alignment {
        CENTER(0), LEFT(1), RIGHT(2), TOP(3), BOTTOM(4), LEFT_TOP(5), RIGHT_TOP(6), LEFT_BOTTOM(7), RIGHT_BOTTOM(8);
        final int resultLocation;

        Alignment(int location) {
            resultLocation = location;
        }
    }

    static void drawLabelDefault(Canvas canvas, RectF rectF, String labelTxt, float labelTxtSize, Alignment alignment) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // The radii come in x,y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only top-left and bottom-right are rounded.
        gradientDrawable.setCornerRadii(new float[]{10, 10, 0, 0, 10, 10, 0, 0});
        gradientDrawable.setColors(new int[] {0xffe8cc9a, 0xffefd59f, 0xfffee1b3});
        gradientDrawable.setDither(true);
        // Since a gradient is passed on, the badge is filled with it rather than with the solid
        // colour given here.
        drawLabelWithStyle(canvas, rectF, labelTxt, labelTxtSize, Color.BLACK, 0xffeaca95 , alignment, gradientDrawable);
    }

    /**
     * Each quadratic curve has its control point inside the rectangle at (corner ± radius), so the
     * corners are scooped inward rather than rounded outward. Only the outline is drawn.
     */
    static void strokeRoundRect(Canvas canvas, RectF rectF, float radius, int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);

        Path path = new Path();
        path.moveTo(rectF.left, rectF.top + radius);
        path.quadTo(rectF.left + radius, rectF.top + radius, rectF.left + radius, rectF.top);
        path.lineTo(rectF.right - radius, rectF.top);
        path.quadTo(rectF.right - radius, rectF.top + radius, rectF.right, rectF.top + radius);
        path.lineTo(rectF.right, rectF.bottom - radius);
        path.quadTo(rectF.right - radius, rectF.bottom - radius, rectF.right - radius, rectF.bottom);
        path.lineTo(rectF.left + radius, rectF.bottom);
        path.quadTo(rectF.left + radius, rectF.bottom - radius, rectF.left, rectF.bottom - radius);
        path.close();

        canvas.drawPath(path, paint);
    }

    static void drawLabelWithStyle(Canvas canvas, RectF rectF, String labelTxt, float labelTxtSize, int labelColor, int labelBackColor, Alignment alignment, GradientDrawable gradientDrawable) {
        RectF labelRect = new RectF();
        float offsetNumber = ReadSettings2.getSettings().getMinPadding();
        // Width assumes each char is about one text size wide, plus a margin of
        // getMinPadding()/70. Three chars at size 30 with 1050 give 90 + 15 = 105 wide and 30 + 15
        // = 45 tall.
        float width = labelTxt.length() * labelTxtSize + offsetNumber / 70.f;
        switch (alignment) {
            case LEFT_BOTTOM:
                // Each corner case pins the badge to that corner of rectF and grows it inward.
                labelRect.left = rectF.left;
                labelRect.right = rectF.left + width;
                labelRect.bottom = rectF.bottom;
                labelRect.top = labelRect.bottom - labelTxtSize - offsetNumber / 70.0f;
                break;
            case RIGHT_BOTTOM:
                labelRect.right = rectF.right;
                labelRect.left = labelRect.right - width;
                labelRect.bottom = rectF.bottom;
                labelRect.top = labelRect.bottom - labelTxtSize - offsetNumber / 70.0f;
                break;
            case LEFT_TOP:
                labelRect.left = rectF.left;
                labelRect.right = rectF.left + width;
                labelRect.top = rectF.top;
                labelRect.bottom = labelRect.top + labelTxtSize + offsetNumber / 70.0f;
                break;
            case RIGHT_TOP:
                labelRect.right = rectF.right;
                labelRect.left = labelRect.right - width;
                labelRect.top = rectF.top;
                labelRect.bottom = labelRect.top + labelTxtSize + offsetNumber / 70.0f;
                break;
            default:
                break;
        }

        // Corner radius 0 is passed; the rounding comes from the gradient's own radii.
        drawRoundBox(canvas, labelRect, 0, labelTxt, labelTxtSize, labelColor, labelBackColor, gradientDrawable);
    }

    /*
    水平居中绘制文字
     */
    static void drawCenteredText(Canvas canvas, String text, float textSize, int color, float textBottom) {
        if (canvas == null || TextUtils.isEmpty(text))
            return;

        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setColor(color);

        // textBottom is the baseline, and the left edge centres the measured width across
        // getMinPadding().
        canvas.drawText(text, (ReadSettings2.getSettings().getMinPadding() - paint.measureText(text)) / 2.0f, textBottom, paint);
    }

    static RectF drawTextWithResIcon(Canvas canvas, String name, int textColor, float textSize, int textShiftX, int textShiftY, int resID) {
        if (canvas == null || TextUtils.isEmpty(name))
            return null;
        BitmapDrawable drawable = (BitmapDrawable) AppGlobals.getContext().getResources().getDrawable(resID);
        // The int shifts are widened to float for drawTextWithIcon; the resource must be a bitmap
        // drawable.
        return drawTextWithIcon(canvas, name, textColor, textSize, textShiftX, textShiftY, drawable.getBitmap());
    }

    static RectF drawUnderlinedText(Canvas canvas, String text, float textSize, int color, float textShiftX, float textShiftY, Paint paint) {
        if (canvas == null || TextUtils.isEmpty(text))
            return null;

        // A Paint passed in is used as is and keeps the alignment, size and colour set below after
        // this returns.
        if (paint == null)
            paint = new Paint();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setColor(color);

        float textWidth = paint.measureText(text);
        // A textShiftX of zero or below means centre across getMinPadding().
        float textShiftLeft = textShiftX > 0 ? textShiftX : (ReadSettings2.getSettings().getMinPadding() - textWidth) / 2.0f;
        canvas.drawText(text, textShiftLeft, textShiftY,  paint);
        int lineOffest = 5;
        // The underline sits a fifth of the text size below the baseline and uses the same paint,
        // colour included.
        canvas.drawLine(textShiftLeft, textShiftY + paint.getTextSize() / lineOffest, textShiftLeft + textWidth, textShiftY + paint.getTextSize() / lineOffest, paint);

        RectF rect = new RectF();
        rect.left = textShiftLeft;
        rect.top = textShiftY + paint.getTextSize() / lineOffest - paint.getTextSize();
        rect.right = textShiftLeft + textWidth;
        // The rectangle runs from one text size above the underline down to the underline: size 30
        // at baseline 100 gives top 76 and bottom 106.
        rect.bottom = textShiftY + paint.getTextSize() / lineOffest;
        return rect;
    }

    /*
    绘制两段文字,中间以全角空格间隔
     */
    static RectF drawTwoPartText(Canvas canvas, String part1, String part2, int color1, int color2, float tSize1, float tSize2, float textShiftX, float textShiftY, Alignment alignment) {
        // A null part draws nothing; an empty part2 gets no separator and draws no second text.
        if (canvas == null || part1 == null || part2 == null)
            return null;

        String text = part1;

        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(tSize1);
        paint.setColor(color1);

        if (!TextUtils.isEmpty(part2))
            text += "　";

        float textShiftLeft = textShiftX;
        if (alignment == Alignment.CENTER) {
            // Centring measures both parts at tSize1, so when tSize2 differs the pair is only
            // roughly centred. Any alignment other than CENTER starts at textShiftX.
            textShiftLeft = (ReadSettings2.getSettings().getMinPadding() - paint.measureText(text+part2)) / 2.0f;
        }

        canvas.drawText(text, textShiftLeft, textShiftY,  paint);
        float textWidth1 = paint.measureText(text);
        paint.setTextSize(tSize2);
        paint.setColor(color2);
        // part2 starts where the first part and its separator end, on the same baseline.
        canvas.drawText(part2, textShiftLeft + textWidth1, textShiftY, paint);

        RectF rect = new RectF();
        rect.left = textShiftLeft;
        rect.right = textShiftLeft + textWidth1;
        // The returned rectangle covers only the first part and separator, from one tSize1 above
        // the baseline down to it.
        rect.top = textShiftY - tSize1;
        rect.bottom = textShiftY;
        return rect;
    }

    //简单算法，仅适用部分情况
    static public int countLines(final String inputStr, float containerWidth, float lineSpaceCorrection, Paint textPaint) {
        // Unlike wrapLines the input is measured as given: no normalisation, no indent and no
        // height limit.
        if (TextUtils.isEmpty(inputStr))
            return 0;

        List<String> outerTxtArray = new ArrayList<String>();
        int length = inputStr.length();
        float[] textWidths = new float[length];
        textPaint.getTextWidths(inputStr, textWidths);

        float fillWidth = containerWidth;
        float cacheWidth = 0f;
        int from = 0;
        char mChar;
        for (int i = 0; i < length; i++) {
            mChar = inputStr.charAt(i);
            if (mChar == '\n') {
                outerTxtArray.add(inputStr.substring(from, i));
                cacheWidth = 0;
                from = i + 1;
            } else {
                cacheWidth += textWidths[i];
                // Same break rule as wrapLines: the char that pushes the width plus a quarter of
                // itself to the limit opens the next line.
                if ((cacheWidth + textWidths[i] / 4.0f) >= fillWidth) {
                    outerTxtArray.add(inputStr.substring(from, i));
                    cacheWidth = textWidths[i];
                    from = i;
                }
            }
        }
        // A string ending in a newline adds no empty tail, so "ab\n" counts as one line, while
        // "\n" alone counts one empty line.
        if (from < length)
            outerTxtArray.add(inputStr.substring(from));
        return outerTxtArray.size();
    }
}
