package com.nornenix.bookread.paragraphcomment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nornenix.R;
import com.nornenix.app.GlideHelper;
import com.nornenix.app.webservice.Entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentTextHelper {

    public static HashSet<Character> surrogates = new HashSet<Character>();

    static {
        surrogates.add('\uD83D');
        surrogates.add('\uD83C');
        surrogates.add('\uD83E');
    }

    private static HashMap<Integer, String> emojiCodes = new HashMap<>();

    static {
        emojiCodes.put(0x1f642, "01"); // Slightly Smiling Face
        emojiCodes.put(0x1f60d, "03"); // 花痴
        emojiCodes.put(0x1f60E, "04"); // 帅
    }

    public static String decodeUnicode(String text){
        String result = "";
        try {
            int num = text.indexOf("\\u");
            if(num == -1) return text;
            while( num != -1) {
                String hexDigits = text.substring(num + 2, num + 6);
                char ch = (char)Integer.parseInt(hexDigits, 16);
                if(num != 0) {
                    result += text.substring(0, num);
                }
                text = text.substring(num + 6);
                result += ch;
                num = text.indexOf("\\u");
            }
            result += text;
        }catch (Exception e){
            return result + text;
        }
        return result;
    }

    /**
     * Reports a width of drawable bounds.right + measured name + textSize/3. With right 40, a name
     * 60 wide and text size 30, that is 40 + 60 + 10 = 110.
     */
    public static class AvatarNameSpan extends ImageSpan {

        final private String name;

        public AvatarNameSpan(Drawable d, String name) {
            super(d);
            this.name = name;
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            canvas.save();
            Drawable drawable = getDrawable();
            Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
            // Places the drawable at the line top, shifted up by the font descent, so its bottom
            // does not reach below the text.
            float offsetY = top - Math.abs(fmi.descent);
            canvas.translate(x, offsetY);
            drawable.draw(canvas);

            if (!TextUtils.isEmpty(name)) {
                // Uses the same gap as getSize, so the drawn name lands inside the width the span
                // reported.
                float gap = paint.getTextSize() / 3;
                float dx = getDrawable().getBounds().right + gap;
                float dy = fmi.ascent - fmi.top - (fmi.bottom - fmi.descent);
                // -offsetY + top cancels the earlier translate back to the line top. The text size
                // and the metric difference then set the baseline for the name.
                dy = -offsetY + top + paint.getTextSize() + dy;
                canvas.drawText(name, dx, dy, paint);
            }

            // Pairs with save() so the translate does not carry over to later drawing on the same
            // canvas.
            canvas.restore();
        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
            if (!TextUtils.isEmpty(name)) {
                Rect bounds = getDrawable().getBounds();
                float gap = paint.getTextSize() / 3;
                return  (int) (bounds.right + paint.measureText(name) + gap);
            }
            return super.getSize(paint, text, start, end, fm);
        }
    }

    /**
     * Returns early for a null role. The nickname characters are inserted and then covered by an
     * ImageSpan, so the name stays in the text but displays as an avatar square of lineHeight*gain
     * pixels.
     */
    public static void insertAvatarSpan(Context baseContext, EditText textView, Entity.BookRole bookRole, float gain, boolean rundMode){

        if(bookRole == null ) return;
        String name = bookRole.Nickname;
        final Drawable d = baseContext
                .getResources().
                        getDrawable(R.drawable.default_avatar).mutate().getConstantState().newDrawable();

        final float lineHeight = measureLineHeight(textView.getTextSize());
        d.setBounds(0, 0,
                (int) (lineHeight * gain),
                (int) (lineHeight * gain));

        ImageSpan avatarSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);

        String commentAt = name;
        // insert edits the Editable in place and leaves the cursor after the inserted name. With
        // the cursor at 5 and "Ann", the selection becomes 8 and the span covers 5..8.
        SpannableString commentAtSS = new SpannableString(textView.getText().insert(textView.getSelectionStart(), commentAt));
        commentAtSS.setSpan(avatarSpan, textView.getSelectionStart() - commentAt.length(),
                textView.getSelectionStart(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Captured before setText, which resets the cursor; it is put back below.
        int selectionStart = textView.getSelectionStart();
        textView.setText(commentAtSS);
        if(rundMode) textView.requestFocus();
        textView.setSelection(selectionStart);

        // Clears any view callback on the drawable.
        d.setCallback(null);
    }

    public static String removeEmoji(String srcContent){
        String reg = "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]";
        Pattern emoji = Pattern.compile(reg,Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        Matcher emojiMatcher = emoji.matcher(srcContent);
        srcContent = emojiMatcher.replaceAll("");
        return srcContent;
    }

    /**
     * Uses a fresh Paint with the default typeface, so the result depends only on textSize. For
     * example top -28.5 and descent 7.2 give ceil(35.7) + 2 = 38.
     */
    public static int measureLineHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return (int) Math.ceil(
                fontMetrics.descent - fontMetrics.top)+2;
    }

    /**
     * Full-size avatar, and the EditText requests focus.
     */
    public static void insertAvatar(Context baseContext, EditText textView, Entity.BookRole bookRole) {
        insertAvatarSpan(baseContext, textView, bookRole, 1f, true);
    }

    public static void insertAvatar(Context baseContext, EditText textView, Entity.BookRole bookRole, boolean rundMode) {
        insertAvatarSpan(baseContext, textView, bookRole, 1f, rundMode);
    }

    /**
     * The stored text of a draft, ready to be put back into an input.
     */
    public static CharSequence buildSpannable(Context context, String text, float textSize) {
        return new SpannableString(text);
    }

    public static CharSequence ellipsize(Context context, CharSequence text, float width) {
        return null;
    }

    /**
     * Does nothing without an EditText or role. Any Throwable from starting the load is printed
     * rather than thrown.
     */
    public static void loadAvatar(Context context, EditText editText, Entity.BookRole bookRole){
        if(editText == null || bookRole ==  null) return;

        try{
            GlideHelper.withContext(context).load(bookRole.Portrait).circleCrop()
                    .into(new AvatarTarget(context, editText, bookRole));
        }catch (Throwable e){
            e.printStackTrace();
        }

    }

}
