package com.nornenix;

import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

/**
 * How many lines a TextView's text takes at a given width, measured before the view is laid out
 * (the comment lists use it to decide whether to offer "全文").
 */
public final class TextLayoutUtils {

    public static int countLines(TextView textView, int width) {
        StaticLayout layout = new StaticLayout(textView.getText(), textView.getPaint(), Math.max(width, 0),
                Layout.Alignment.ALIGN_NORMAL, textView.getLineSpacingMultiplier(),
                textView.getLineSpacingExtra(), textView.getIncludeFontPadding());
        return layout.getLineCount();
    }

    public static int computeLineCount(TextView textView, int width) {
        return countLines(textView, width);
    }

    public static int getLineCount(TextView textView, int width) {
        return countLines(textView, width);
    }

    public static int measureLines(TextView textView, int width) {
        return countLines(textView, width);
    }

    public static int measureLinesHeight(TextView textView, int width) {
        return countLines(textView, width);
    }
}
