/*
 * Renders message text in which recognized pieces become spans. setRecognizedText first rewrites
 * <Action uri="…">…</Action> markup into plain text covered by LinkSpans. Then, if each of its
 * flags is on, it turns [fn=N] tags into emoji images, marks web URLs starting with "http" as
 * ActionSpans and marks 5-to-16-digit runs as NumberSpans. Every clickable span reports through
 * the shared listener field, and LinkMovementMethod is installed only when a pass finds a match
 * and click events are requested. truncateToLine and truncateWithSpan cut the laid-out text after
 * a line count, and the ellipsize methods post them until a layout exists.
 */
package com.nornenix.view.popupwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息TextView控件
 */
public class MessageTextView extends AppCompatTextView {
    /**
     * Read by the spans at click time, so it can be set or replaced after the text is shown; while
     * it is null, clicks do nothing.
     */
    public OnTextClickListener listener;

    // 是否识别整数
    private boolean recognizeNum = true;
    // 是否识别动作链接
    private boolean recognizeActionUrl = true;
    // 是否识别链接
    private boolean recognizeLink = true;
    // 是否识别表情
    private boolean recognizeExpression = true;
    // 是否仅有表情
    private boolean emojiOnly = false;


    /**
     * Before the first layout getLineCount() is 0, so the truncation is posted to run after the
     * pending layout pass; exceptions are printed, not rethrown.
     */
    public void ellipsizeAfterLayout(final int line) {
        try {
            if (getLineCount() > 0) {
                truncateToLine(line);
            } else {
                post(() -> truncateToLine(line));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same deferral as ellipsizeAfterLayout, for the truncation that puts an image span on the
     * first character.
     */
    public void ellipsizeWithSpanAfterLayout(final int line, final ImageSpan span) {
        try {
            if (getLineCount() > 0) {
                truncateWithSpan(line, span);
            } else {
                post(() -> truncateWithSpan(line, span));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置识别文本
     *
     * @param text           文本
     * @param withClickEvent 是否具备点击事件
     */
    public void setRecognizedText(String text, boolean withClickEvent) {
        // Null text leaves the current text unchanged.
        if (null == text) {
            return;
        }
        try {
            // Action markup is parsed first because it rewrites the string; the later passes only
            // add spans over that final text and use its offsets.
            SpannableString spString = parseActions(text, withClickEvent);

            if (recognizeExpression) {
                addEmojiSpans(spString);
            }
            if (recognizeLink) {
                linkifyUrls(spString, withClickEvent);
            }
            if (recognizeNum) {
                markNumbers(spString, withClickEvent);
            }

            // super.setText takes the CharSequence overload, so this class's
            // setText(SpannableString) does not run the emoji pass a second time.
            super.setText(spString);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the raw text is shown, markup included.
            super.setText(text);
        }
    }

    public MessageTextView(Context context) {
        this(context, null);
    }

    public MessageTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after super so that the style resolved from attrs is already set on the view.
        applyTypeface();
    }

    public void truncateWithSpan(int line, ImageSpan span) {
        if (getLineCount() <= line) {
            return;
        }
        int end = getLayout().getLineEnd(line - 1) - 2;

        CharSequence text = getText();
        int selEnd = 0;
        if (text != null) {
            String textStr = text.toString();

            int lastClose = textStr.lastIndexOf("]");
            int lastOpen = textStr.lastIndexOf("[f");
            if (lastOpen > 0 && lastClose < lastOpen) {
                end = Math.min(end, lastOpen);
            }
            selEnd = text.length();
        }
        if (end > 0 && end < selEnd) {
            SpannableString spannableString = new SpannableString(text.subSequence(0, end) + "...");
            spannableString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Resolves to setText(SpannableString), so emoji tags in the kept text get image spans
            // again.
            setText(spannableString);
        }
    }

    /**
     * Same cut as truncateWithSpan but with three characters reserved before the line end, e.g. a
     * line ending at offset 40 keeps 37 characters plus "...".
     */
    public void truncateToLine(int length) {
        if (getLineCount() <= length) {
            return;
        }

        int end = getLayout().getLineEnd(length - 1) - 3;

        CharSequence text = getText();
        int selEnd = 0;
        if (text != null) {
            String textStr = text.toString();

            int lastClose = textStr.lastIndexOf("]");
            int lastOpen = textStr.lastIndexOf("[f");
            if (lastOpen > 0 && lastClose < lastOpen) {
                end = Math.min(end, lastOpen);
            }

            selEnd = text.length();
        }

        if (end > 0 && end < selEnd) {
            // The concatenation is a String, so this goes through setText(String) and the emoji
            // tags are rendered again.
            setText(text.subSequence(0, end) + "...");
        }
    }

    public void setListener(OnTextClickListener listener) {
        this.listener = listener;
    }

    /**
     * Like the other recognition flags, this takes effect only on the next setRecognizedText call.
     */
    public void setRecognitionActionUrl(boolean recognitionActionUrl) {
        this.recognizeActionUrl = recognitionActionUrl;
    }

    public void setRecognitionExpression(boolean recognitionExpression) {
        this.recognizeExpression = recognitionExpression;
    }

    public void setRecognitionLink(boolean recognitionLink) {
        this.recognizeLink = recognitionLink;
    }

    public void setRecognitionNum(boolean recognitionNum) {
        this.recognizeNum = recognitionNum;
    }

    /**
     * onActionClick receives web URLs found by linkifyUrls, and onLinkClick receives the uri
     * attribute of Action markup.
     */
    public interface OnTextClickListener {
        /**
         * 点击网页链接
         *
         * @param imgUrl 链接
         */
        void onActionClick(String imgUrl);

        /**
         * 点击事件
         *
         * @param num 数字
         */
        void onNumberClick(String num);

        /**
         * 点击事件
         *
         * @param url 链接
         */
        void onLinkClick(String url);
    }

    /**
     * 正则识别url
     */
    private void linkifyUrls(SpannableString spanString, boolean withClickEvent) {
        // Only Patterns.WEB_URL matches that begin with "http" are kept, so a bare domain such as
        // "example.com" stays plain text.
        ArrayList<String> links = new ArrayList<>();
        String rule = spanString.toString();
        Matcher matcher = Patterns.WEB_URL.matcher(rule);
        while (matcher.find()) {
            String link = matcher.group();
            if (link.startsWith("http")) {
                links.add(link);
            }
        }
        if (links.size() > 0 && withClickEvent) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        for (String link : links) {
            // Each span is placed at the first occurrence of the link text, so a URL that appears
            // twice is spanned twice at that same first position.
            final int index = rule.indexOf(link);
            spanString.setSpan(new ActionSpan(link), index, index + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Each match replaces the whole tag with its inner text and records the inner text, the uri
     * and where the tag began. Because the tag is located with indexOf in the rewritten string,
     * that position is where the inner text now starts. Example: a<Action uri="x">go</Action>b
     * becomes "agob" with a span on [1,3) for "x". The lazy groups stop at the first closing quote
     * and the first </Action>.
     */
    private SpannableString parseActions(String actions, boolean withClickEvent) {
        ArrayList<String> results = new ArrayList<>();
        ArrayList<String> links = new ArrayList<>();
        ArrayList<Integer> indexs = new ArrayList<>();
        if (recognizeActionUrl) {
            String rule = "<Action uri=\"([\\s\\S]+?)\">([\\s\\S]+?)</Action>";
            Pattern pattern = Pattern.compile(rule);
            Matcher matcher = pattern.matcher(actions);
            while (matcher.find()) {
                String result = matcher.group(2);
                String link = matcher.group(1);
                String needFilter = matcher.group();
                int found = actions.indexOf(needFilter);
                indexs.add(found);
                actions = actions.substring(0, found) + result + actions.substring(found + needFilter.length());
                links.add(link);
                results.add(result);
            }
            if (results.size() > 0 && withClickEvent) {
                setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        // Spans are attached only after all rewriting is finished, using the positions recorded
        // during the loop.
        SpannableString spanString = new SpannableString(actions);
        for (int i = 0, length = results.size(); i < length; i++) {
            int index = indexs.get(i);
            spanString.setSpan(new LinkSpan(links.get(i)), index, index + results.get(i).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanString;
    }

    private void markNumbers(SpannableString spanString, boolean withClickEvent) {
        ArrayList<String> numbers = new ArrayList<>();
        String rule = spanString.toString();
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(rule);
        while (matcher.find()) {
            String number = matcher.group();
            // Runs shorter than 5 digits (e.g. "1234") or longer than 16 digits are not marked.
            if (number.length() > 16 || number.length() < 5) {
                continue;
            }
            numbers.add(number);
        }
        if (numbers.size() > 0 && withClickEvent) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        for (String number : numbers) {
            // indexOf can also hit inside a longer digit run. The probes below skip an occurrence
            // when the string one character longer on the right (endsHere) or on the left (startsHere)
            // still parses as a long. For example, "12345" at the start of "123456" is skipped. A
            // substring out of range throws and counts as not parsing.
            int prev = rule.indexOf(number);
            while (true) {
                boolean endsHere = true;
                boolean startsHere = true;
                // At position 0 there is no character on the left, so only the right-hand probe
                // runs.
                if (prev == 0) {
                    try {
                        Long.parseLong(rule.substring(prev, prev + number.length() + 1));
                        endsHere = false;
                    } catch (Exception ignored) {
                    }
                }else {
                    try {
                        Long.parseLong(rule.substring(prev, prev + number.length() + 1));
                        endsHere = false;
                    } catch (Exception ignored) {
                    }
                    try {
                        // A sign counts as part of the parse, so in "-12345" the left probe
                        // succeeds and the number is not marked.
                        Long.parseLong(rule.substring(prev - 1, prev + number.length()));
                        startsHere = false;
                    } catch (Exception ignored) {
                    }
                }
                if (endsHere && startsHere) {
                    spanString.setSpan(new NumberSpan(number), prev, prev + number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // Searching from prev + 1 visits every occurrence of the number; a number listed
                // twice walks the same occurrences and sets equal spans again.
                int index = rule.indexOf(number, prev + 1);
                if (index != -1) {
                    prev = index;
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Passes the matched digit string to onNumberClick.
     */
    private class NumberSpan extends ClickableSpan {
        private String url;

        NumberSpan(String url) {
            this.url = url;
        }

        public void onClick(View textView) {
            if (null != listener) {
                listener.onNumberClick(url);
            }
        }

        /**
         * Not calling super drops ClickableSpan's default link color and underline; only this
         * fixed color is applied.
         */
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xFF6F88BF);
        }
    }

    /**
     * Carries a web URL found by linkifyUrls to onActionClick.
     */
    private class ActionSpan extends ClickableSpan {
        private String link;

        ActionSpan(String url) {
            this.link = url;
        }

        public void onClick(View textView) {
            if (null != listener) {
                listener.onActionClick(link);
            }
        }

        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xFF6F88BF);
        }
    }

    /**
     * Carries the uri of Action markup to onLinkClick.
     */
    private class LinkSpan extends ClickableSpan {
        private String url;

        LinkSpan(String url) {
            this.url = url;
        }

        public void onClick(View textView) {
            if (null != listener) {
                listener.onLinkClick(url);
            }
        }

        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xFF6F88BF);
        }
    }

    /**
     * Image span that draws its drawable with a vertical offset of its own instead of ImageSpan's
     * default placement.
     */
    public class EmojiSpan extends ImageSpan {

        Drawable drawable;  //要画出来的表情图片

        public EmojiSpan(Drawable b, int verticalAlignment) {
            super(b, verticalAlignment);
            drawable = b;
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x,
                         int top, int y, int bottom, @NonNull Paint paint) {
            try {
                Rect b = drawable.getBounds();
                canvas.save();
                // By default the drawable's bottom bound sits on the line's bottom.
                int transY = bottom - b.bottom;  //图片居下放置
                // addEmojiSpans always passes ALIGN_BASELINE, which centers the drawable between
                // top and bottom instead; e.g. top 0, bottom 60 and bounds 3..45 give 30 - 21 = 9.
                if (mVerticalAlignment == ALIGN_BASELINE) transY = (bottom - top) / 2 + top - (b.bottom - b.top) / 2;    // 居中对齐

                canvas.translate(x, transY);
                drawable.draw(canvas);
                canvas.restore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 给TextView 设置字型
     */
    private void applyTypeface() {
        // A normal style gets the PopupFonts symbol typeface with a 1.1 spacing multiplier, and a
        // bold style gets PopupFonts.getTypeface() with 0.9. The spacing is applied even when the
        // typeface is null. Other styles, such as italic, are left unchanged.
        int style = Typeface.NORMAL;
        Typeface tf = getTypeface();
        if (tf != null) {
            style = tf.getStyle();
        }
        if (style == Typeface.NORMAL) {
            if (PopupFonts.getSymbolTypeface() != null) {
                setTypeface(PopupFonts.getSymbolTypeface());
            }
            setLineSpacing(0, 1.1f);
        } else if (style == Typeface.BOLD) {
            if (PopupFonts.getTypeface() != null) {
                setTypeface(PopupFonts.getTypeface());
            }
            setLineSpacing(0, 0.9f);
        }
    }

    /**
     * Null is ignored. Calls whose argument is typed as CharSequence go to TextView.setText and
     * skip emoji parsing.
     */
    public void setText(String text) {
        if (null != text) {
            setText(new SpannableString(text));
        }
    }

    public void setText(SpannableString spanString) {
        if (null != spanString) {
            addEmojiSpans(spanString);
            super.setText(spanString);
        }
    }


    /**
     * Checks the tags [fn=1] to [fn=60]. Each occurrence is covered by an EmojiSpan whose bitmap
     * comes from PopupFonts.getBitmap with the same number. "[fn=1]" does not match inside
     * "[fn=10]" because the closing bracket must follow at once.
     */
    private void addEmojiSpans(SpannableString spanString) {
        String text = spanString.toString();
        String remaining = new String(text);
        int textSize = (int) getPaint().getTextSize();

        for (int i = 0; i < 60; i++) {
            String tag = emojiTag(i);
            if (text.contains(tag)) {
                int prev = text.indexOf(emojiTag(i));
                do {
                    BitmapDrawable dr = new BitmapDrawable(getContext().getResources(), PopupFonts.getBitmap(getContext(), i + 1));
                    // With text size 40, the image is 40 wide and spans y 3 to 45, slightly below
                    // the text box.
                    dr.setBounds(0, 3, textSize, textSize + 5);

                    EmojiSpan span = new EmojiSpan(dr, ImageSpan.ALIGN_BASELINE);
                    spanString.setSpan(span, prev, prev + tag.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                    int index = text.indexOf(tag, prev + 1);
                    // replace removes every copy of the tag at once; repeating it for later
                    // occurrences changes nothing.
                    remaining = remaining.replace(tag, "");
                    if (index != -1) {
                        prev = index;
                    } else {
                        break;
                    }
                } while (true);
            }
        }

        // emojiOnly becomes true when nothing but tags remain, e.g. "[fn=2][fn=2]", and also for
        // empty text.
        if (remaining.length() == 0) {
            emojiOnly = true;
        } else {
            emojiOnly = false;
        }
    }

    /**
     * Maps a zero-based index to its one-based tag, e.g. 0 gives "[fn=1]".
     */
    private String emojiTag(int index) {
        return "[fn=" + (index + 1) + "]";
    }
}
