/*
 * Draws reader pages onto bitmaps: positioned text lines, bold titles, comment bubbles, a chapter
 * comment box, an activity badge and a top bar. For non-text chapter states it draws a book detail
 * page, a cover page or a purchase panel instead. drawPage and renderPage point one shared Canvas
 * at their target with setBitmap, and one ReaderPaint is switched between presets with applyStyle
 * before each element. While drawing, tappable areas and button labels are stored into the model's
 * PageContent under its key constants. The theme background is held through a soft reference and
 * reloaded when it has been cleared. After release the paint is null, so drawPage and renderPage
 * return early until updateMetrics creates a new one.
 */
package com.nornenix.bookread;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.ReadActivity;
import com.nornenix.bookread.ChapterEndInfo;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.SerializableRect;
import com.nornenix.bookread.backround.BackgroundConst;
import com.nornenix.bookread.backround.ReadTheme;
import com.nornenix.bookread.ReadModel;
import com.nornenix.bookread.Chapter;
import com.nornenix.bookread.LineChunk;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookread.view.PageMode;
import com.nornenix.UserSession;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBusWrapper;
import org.greenrobot.eventbus.OpenReadMenuEvent;

/**
 * Renders a page of text into a Bitmap.
 */
public class PageRenderer {
    /**
     * Logging settings passed to every Logger call in this class: debug level, with the simple
     * class name as the tag.
     */
    protected static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.DEBUG_LEVEL;
        }
        @Override
        public String tag() {
            return PageRenderer.class.getSimpleName();
        }
    };

    /**
     * Model that supplies theme colors, book info, the current chapter, view size and the
     * PageContent into which this class writes tap areas and labels.
     */
    private final ReadModel source;
    /**
     * Reused for all drawing. drawPage and renderPage call setBitmap on it, so helpers that draw
     * on this field rather than on a parameter (detail page, cover page, comment box, bubbles,
     * badge) draw onto the bitmap that was set most recently.
     */
    private final Canvas canvas = new Canvas();
    /**
     * Shared paint whose presets are chosen with applyStyle(n). Many methods change size, bold,
     * color or style and leave them changed, so each drawing step sets everything it relies on
     * first.
     */
    private ReaderPaint paint;

    /**
     * Font metrics, according to the font settings
     */
    private float normalAscent, boldAscent;
    private float normalDescent, boldDescent;
    private float normalFallbackDescent = -188;
    private float boldFallbackDescent = -188;
    /**
     * Set by updateMetrics to ceil(descent - top) of the normal style, so it always holds a whole
     * number. Example: descent 9.2 and top -38.6 give ceil(47.8) = 48.
     */
    private float lineHeight;

    /**
     * 背景
     */
    private SoftReference<Bitmap> backgroundRef;
    /**
     * Used for resources and shared preferences, and cast to ReadActivity in notifyReadProgress,
     * so drawing a top bar requires this to be a ReadActivity.
     */
    private final Context context;

    /**
     * Stroke width, button height and corner radius are read once from dimension resources in
     * initResources and are not re-read later.
     */
    private float strokeWidth;
    private int payButtonHeight;
    private int radius;
    /**
     * Main button area laid out by layoutButtonRect. The retry, login and subscribe buttons, the
     * button tip and the check-box row of the purchase panel are all positioned from it.
     */
    private RectF buttonRect = null;

    /**
     * Width of "..." in style 5. It is measured on the first top-bar draw while it is still 0, and
     * later calls reuse that value.
     */
    private int ellipsisWidth = 0;

    /**
     * Created on the first paragraph-comment draw, with a text size of 2.5% of the display width
     * at that moment; its color is reset for every bubble.
     */
    private TextPaint countPaint;
    /**
     * Copied from the PageContent in renderPage and updateChapterType.
     */
    private int chapterType;

    /**
     * Bounds of the first bubble recorded while the bubble tip is enabled. drawParagraphComments
     * resets it to null on every call, so it refers only to the page drawn last.
     */
    private Rect firstParagraphRect;
    /**
     * Per-page data: title, text, ids, chapter status and progress, plus string and rectangle maps
     * keyed by the constants below. The renderer fills the maps while drawing so tap handling can
     * look areas up by key.
     */
    public static class PageContent {
        /**
         * arbitrary text elements, keyed by name
         */
        private HashMap<String, String> texts = new HashMap<>();

        /**
         * arbitrary areas, keyed by name
         */
        private HashMap<String, RectF> rects = new HashMap<String, RectF>();

        /**
         * Stays null until addParagraphs is first called; clearParagraphs empties it but keeps the
         * list.
         */
        private List<Entity.Paragraph> paragraphs;

        private String title;
        private String author;
        private String text;
        private String chapterId;
        private String bookId;
        /**
         * -100 matches none of the status values tested by the renderer. renderPage therefore
         * sends it to drawAccountPanel, which only registers the main button rect for it.
         */
        private int chapterType = -100;
        private float progress;

        /**
         * Keys shared by the rects and texts maps. One key can name both a tap area and its label,
         * as MAIN_BUTTON_KEY does.
         */
        public final static String PAY_BUTTON_KEY = "pay_button_key";
        public final static String MAIN_BUTTON_KEY = "main_button_key";
        public final static String RETRY_BUTTON_KEY = "retry_button_key";
        public final static String CHAPTER_COMMENT_KEY = "chapter_comment_key";
        public final static String BATCH_BUY_KEY = "batch_buy_key";
        public final static String HYPER_LINK_KEY = "hyper_link_key";
        public final static String CHECK_BOX_KEY = "check_box_key";
        public final static String WHOLE_BOOK_SUBSCRIBE_KEY = "whole_book_subscribe_key";
        public final static String BAOYUE_KEY = "baoyue_key";
        public final static String BAOYUE_OPEN_KEY = "baoyue_open_key";
        public final static String BAOYUE_QUESTION_KEY = "baoyue_question_key";
        public final static String TEJIA_KEY = "tejia_key";
        public final static String BUTTON_TIP_KEY = "button_tip_key";

        public final static String ADD_TO_BOOKSHELF_KEY = "add_to_bookshelf";
        public final static String AUTHOR_NAME_KEY = "author_name";
        public final static String MORE_BOOK_INTRODUCTION_KEY = "more_book_introduction";

        public void setChapterId(String id) {
            chapterId = id;
        }

        /**
         * Appends to the same list on every call, so callers clear it first to avoid keeping stale
         * entries. Passing null makes addAll throw a NullPointerException.
         */
        public void addParagraphs(List<Entity.Paragraph> list) {
            if (paragraphs == null) {
                paragraphs = new ArrayList<>();
            }
            paragraphs.addAll(list);
        }

        public void clearParagraphs() {
            if (paragraphs != null) paragraphs.clear();
        }

        /**
         * Returns null for an empty key or a key that has no stored area.
         */
        public RectF getRect(String key) {
            RectF rect = null;
            if (!TextUtils.isEmpty(key) && rects != null)
                rect = rects.get(key);
            return rect;
        }

        public int getChapterType() {
            return chapterType;
        }

        public String getText() {
            return text;
        }

        public float getProgress() {
            return progress;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        /**
         * Empty keys are ignored, but a null value is stored as it is, so getRect can return null
         * for a key that is present.
         */
        public void putRect(String key, RectF value) {
            if (rects != null && !TextUtils.isEmpty(key))
                rects.put(key, value);
        }

        public void setChapterType(int status) {
            this.chapterType = status;
        }

        public void setProgress(float progress) {
            this.progress = progress;
        }

        public void clearRects() {
            rects.clear();
        }

        public void clearTexts() {
            if (texts != null)
                texts.clear();
        }

        public String getBookId() {
            return bookId;
        }

        /**
         * Returns "" only for an empty key. For a key that was never stored, HashMap.get gives
         * null, so callers must handle both.
         */
        public String getString(String key) {
            String ret = "";
            if (!TextUtils.isEmpty(key) && texts !=null) {
                ret = texts.get(key);
            }

            return ret;
        }

        public String getAuthor() {
            return author;
        }

        public String getTitle() {
            return title;
        }

        public List<Entity.Paragraph> getParagraphs() {
            return paragraphs;
        }

        public String getChapterId() {
            return chapterId;
        }

        public void removeRect(String key) {
            if (rects != null && !TextUtils.isEmpty(key)) {
                rects.remove(key);
            }
        }

        /**
         * Empty or null values are ignored rather than stored, so a key keeps its previous value.
         * For example, passing a null tip leaves an earlier BUTTON_TIP_KEY text in place.
         */
        public void putString(String key, String value) {
            if (texts != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                texts.put(key, value);
            }
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * initResources reads the button dimensions and lays out buttonRect from the screen size that
     * ReadSettings2 reports now. Font metrics stay at zero until updateMetrics is called.
     */
    public PageRenderer(Context context, ReadModel source) {
        this.context = context;
        this.source = source;
        this.initResources();
    }

    /**
     * After this, drawPage, renderPage and drawTopBarElements return early because the paint is
     * null; updateMetrics creates a new paint.
     */
    public void release() {
        paint = null;
        recycleBackground();
    }

    /**
     * Recycles the cached bitmap only if it is still reachable and not already recycled, then
     * clears and drops the reference so loadBackground starts from nothing.
     */
    private void recycleBackground() {
        if (backgroundRef != null) {
            Bitmap bmp = backgroundRef.get();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
            backgroundRef.clear();
            backgroundRef = null;
        }
    }

    /**
     * Does nothing when the theme has no key, which leaves any earlier background in place. Keys
     * starting with "personalized-" load from assets; other themes resolve a resource id from
     * imageFileName, and an id of 0 or less leaves no background. A previous bitmap is recycled
     * first.
     */
    private void loadBackground() {
        ReadTheme theme = source.getThemeColors().getTheme();
        if (theme != null && !TextUtils.isEmpty(theme.key)) {
            if (backgroundRef != null) {
                Bitmap bitmap = backgroundRef.get();
                if (bitmap != null) {
                    bitmap.recycle();
                    backgroundRef.clear();
                    backgroundRef = null;
                }
            }
            if (theme.key.startsWith("personalized-")) {
                String name = BackgroundConst.getPersonalizedAssetPath(theme.key);
                backgroundRef = new SoftReference<>(loadAssetBitmap(name));
            } else {
                int id = DisplayUtil.getResourceId(theme.imageFileName);
                if (id > 0) {
                    backgroundRef = new SoftReference<>(loadResourceBitmap(context.getResources(), id));
                } else {
                    backgroundRef = null;
                }
            }
        }
    }

    private Bitmap loadResourceBitmap(Resources resources, int id) {
        return BackgroundConst.decodeResource(resources, id);
    }

    private Bitmap loadAssetBitmap(String name) {
        return BackgroundConst.decodeAsset(name);
    }

    /**
     * Splits the text into lines that fit beside an icon of the given width.
     */
    private List<String> splitLines(String txt, int bw) {
        // Returns an empty list for empty text. The width limit leaves room for an icon of width
        // bw and two text sizes of margin. Example: screen 1080, bw 60, text size 40 gives ww 940.
        // With every char 40 wide, the total reaches 960 at index 23, so the first line holds 23
        // chars (920) and the next starts at index 23.
        List<String> ret = new ArrayList<String>();

        final int size = txt.length();
        int start = 0;
        float total = 0;
        float[] ws = new float[size];
        paint.getTextWidths(txt, ws);

        final float ww = ReadSettings2.getInstance().getScreenWidth() - bw - paint.getTextSize() * 2;
        for(int i=0; i<size; i++) {
            total += ws[i];
            // The char whose width reaches the limit starts the next line, and the running total
            // restarts from that char's width.
            if(total >= ww) {
                ret.add(txt.substring(start, i));
                start = i;
                total = ws[i];
            }
        }

        // rest chars
        if(start < size) {
            ret.add(txt.substring(start));
        }

        return ret;
    }

    /**
     * Sums the rounded-up widths of the chars. At the first index where the sum reaches w, it cuts
     * before that char and appends "...". Null, empty or fitting text comes back unchanged.
     * Example: chars 30 wide and w 100 give sums 30, 60, 90, 120, so three chars plus "..." are
     * kept.
     */
    private String ellipsize(Paint p, String txt, int w) {
        if(txt == null || txt.length() <= 0) return txt;

        final int size = txt.length();

        int width = 0;
        float[] ws = new float[size];
        p.getTextWidths(txt, ws);

        for(int i=0; i<size; i++){
            width += Math.ceil(ws[i]);
            if(width >= w) {
                txt = txt.substring(0, i) + "...";
                break;
            }
        }

        return txt;
    }

    /**
     * read a bitmap from Android resource.
     */
    public Bitmap loadBitmap(int resourceId) {
        // RGB_565 stores two bytes per pixel and no alpha. Any Throwable, including an
        // out-of-memory error or a missing resource, makes this return null, so callers must check
        // the result.
        try {
            final BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            o.inJustDecodeBounds = false;
            o.inPurgeable = true;
            o.inInputShareable = true;
            try (InputStream in = AppGlobals.getContext().getResources().openRawResource(resourceId)) {
                return BitmapFactory.decodeStream(in, null, o);
            }
        } catch(Throwable t) {
            return null;
        }
    }

    /**
     * Requires the context's resources and ReadSettings2's screen size to be available at
     * construction time. The paint is created here, before layoutButtonRect, which uses only
     * settings and dimensions.
     */
    private void initResources() {
        Resources rs = context.getResources();

        payButtonHeight = rs.getDimensionPixelSize(R.dimen.page_pay_button_height);
        radius = rs.getDimensionPixelSize(R.dimen.button_radian);
        strokeWidth = rs.getDimensionPixelSize(R.dimen.line_height_one);

        paint = new ReaderPaint();

        ReadSettings2 settings = ReadSettings2.getInstance();
        layoutButtonRect(settings.getScreenHeight(), settings.getScreenWidth());
    }

    public float getDescent(boolean boldStyle) {
        return boldStyle ? boldDescent : normalDescent;
    }

    /**
     * Measures with style 0 scaled by 1.2, the same scale drawTitleLine uses for titles. It
     * restores the text size afterwards and returns the count from getTextWidths. widths needs at
     * least text.length() entries.
     */
    public int measureBoldText(String text, float [] widths) {
        paint.applyStyle(0);
        float origin = paint.getTextSize();
        paint.setTextSize(origin * 1.2f);

        final int count = paint.getTextWidths(text, widths);

        paint.setTextSize(origin);

        return count;
    }

    /**
     * Draws the content text in style 5, ellipsized to the width between the side paddings less
     * the ellipsis width, because ellipsize does not count the "..." it adds. The baseline is
     * placed so the glyph top sits at paddingTop() plus getPaddingTop(). Example: 20 and 40 with
     * bounds top -30 give y = 90.
     */
    public void drawTopBarElements(Canvas canvas, PageContent content) {
        if (paint == null || content == null || TextUtils.isEmpty(content.getText())) return;
        paint.applyStyle(5);
        if(ellipsisWidth == 0)
            ellipsisWidth = measureTextWidth(paint, "...");

        float w = ReadSettings2.getInstance().getScreenWidth() - ReadSettings2.getInstance().getPaddingLeft() - ReadSettings2.getInstance().getPaddingRight() - ellipsisWidth;
        String text = ellipsize(paint, content.getText(), (int) w);
        Rect out = new Rect();
        if (text != null) {
            paint.getTextBounds(text, 0, text.length(), out );
            Logger.info(LOG_CONFIG, "drawTopBarElements---->title y: " + ReadSettings2.getInstance().paddingTop() + ", " + out.top);
            float y = ReadSettings2.getInstance().paddingTop() - out.top + ReadSettings2.getInstance().getPaddingTop();
            // For monthly-buy books, a title equal to this fixed four-character label is drawn as
            // an empty string.
            if ((source.getBookInfo().getMonthlyBuy() == 1)) {
                if (!TextUtils.isEmpty(text) && text.length() == 4)
                   if (text.equals("版权信息")) {
                       text = "";
                   }
            }

            canvas.drawText(text, ReadSettings2.getInstance().getPaddingLeft(), y, paint);
        }
    }

    /**
     * The top bar is skipped in scroll mode or when the header is hidden. Read progress is
     * reported only when the bar is drawn.
     */
    private void drawTopBarIfNeeded(Canvas canvas, PageContent content) {
        if (PageMode.fromValue(ReadSettings2.getInstance().getPageMode()) != PageMode.MODE_SCROLL
                && ReadSettings2.getInstance().isHeaderVisible()) {
            drawTopBarElements(canvas, content);

            notifyReadProgress(content);
        }
    }

    /**
     * Sums rounded-up char widths, so the result is at least measureText's width. Null or empty
     * text gives 0.
     */
    private int measureTextWidth(Paint p, String txt) {
        int ret = 0;
        if(txt != null && txt.length() > 0) {
            final int size = txt.length();
            float[] ws = new float[size];
            p.getTextWidths(txt, ws);
            for(int i=0; i<size; i++){
                ret += Math.ceil(ws[i]);
            }
        }
        return ret;
    }

    /**
     * Repaints a button in place, for example to show a pressed state. It clears the button area,
     * including the border stroke, to transparent, then redraws the page background unless in
     * scroll mode. It draws the tip, the optional selected fill, the rounded border, and finally
     * the stored label centered on the screen width.
     */
    public void drawButton(Canvas canvas, boolean selected, String key, PageContent content) {

        RectF rect = content.getRect(key);
        if (rect != null) {
            canvas.save();

            // Clipping to the rect grown by one stroke width limits the CLEAR and the background
            // redraw to the button, leaving the rest of the page intact.
            canvas.clipRect(rect.left - strokeWidth, rect.top - strokeWidth,
                    rect.right + strokeWidth, rect.bottom + strokeWidth);

            // clear the area, including the rounded rect border
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);

            // In scroll mode the cleared area is left transparent instead of being repainted with
            // the background.
            if (ReadSettings2.getInstance().getPageMode() != PageMode.MODE_SCROLL.ordinal()) {
                drawBackground(canvas);
            }
        }

        drawButtonTip(canvas);

        // selected area
        if (selected) {
            paint.setColor(source.getThemeColors().getButtonSolidColor(selected));
            paint.setStyle(Paint.Style.FILL);

            // Insetting the fill by half a stroke keeps it inside the border line drawn next.
            final float gap = strokeWidth / 2f;
            final RectF fill = new RectF(rect.left + gap, rect.top + gap, rect.right - gap, rect.bottom - gap);

            canvas.drawRect(fill, paint);
        }

        // When the main label equals this fixed string, both the border and the label are drawn in
        // a fixed red instead of the theme colors.
        if ("新人专享福利".equals(content.getString(PageContent.MAIN_BUTTON_KEY))) {
            paint.setColor(0xffce0000);
        } else {
            paint.setColor(source.getThemeColors().getButtonBorderColor());
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        drawRoundRectWith(canvas, rect, radius, paint);

        paint.setStyle(Paint.Style.FILL);
        canvas.restore();

        paint.applyStyle(2);

        float startY = content.getRect(key).top;
        String text = content.getString(key);

        if (!TextUtils.isEmpty(text)) {
            if ("新人专享福利".equals(text)) {
                paint.setColor(0xffce0000);
            } else {
                paint.setColor(source.getThemeColors().getDefaultButtonColor());
            }
            float len = paint.measureText(text);

            int startX = (int) (ReadSettings2.getInstance().getScreenWidth() - len) / 2;

            // The extra room above the ascent minus the extra room below the descent. The baseline
            // is top + (button height + text size) / 2 minus this value. Example: height 120 and
            // size 40 give top + 80 - ajustedBound.
            int ajustedBound = (int)(paint.getFontMetrics().ascent-paint.getFontMetrics().top - (paint.getFontMetrics().bottom-paint.getFontMetrics().descent));
            // move the text to the rect center
            canvas.drawText(text, startX, startY + (payButtonHeight + paint.getTextSize()) / 2f - ajustedBound, paint);
        }
    }

    /**
     * Draws the book detail page onto the shared canvas. It first clears every stored rect so no
     * tap areas from the previous page remain, then registers the author, question,
     * more-introduction and add-to-shelf areas as they are drawn. Any exception is printed and
     * ends the drawing, keeping whatever was drawn before it.
     */
    private void drawSimplifyDetail() {
        try {
            source.getPageContent().clearRects();
            paint.applyStyle(0);
            paint.getTextSize();
            int screenWidth = ReadSettings2.getInstance().getDisplayWidth();
            int screenHeight = ReadSettings2.getInstance().getScreenHeight();

            // 1. draw cover
            float coverRatio = 1.357f;
            // Sizes follow the screen. Example: screen height 2200 gives a cover 400 tall and 400
            // / 1.357 ≈ 294.8 wide, centered horizontally.
            float coverTextSize = screenWidth / 35f;
            float coverHeight = screenHeight / 5.5f;
            float coverWidth = coverHeight / coverRatio;

            final RectF coverRectF = new RectF();
            coverRectF.left = (screenWidth - coverWidth) / 2;
            coverRectF.right = coverRectF.left + coverWidth;
            coverRectF.top = ReadSettings2.getInstance().getScreenPadding() + coverHeight / 3.5f;
            coverRectF.bottom = coverRectF.top + coverHeight;

            String url = source.getBookInfo().getCoverUrl();
            if (TextUtils.isEmpty(url)) {
                url = NetworkUtil.toImageUrl(source.getBookInfo().getCover());
            }
            Logger.debug(LOG_CONFIG, "----drawSimplifyDetail-------->image url---->" + url);
            // The cover image loads asynchronously. onSuccess invalidates the read view so the
            // page is drawn again, this time with the image.
            BitmapRenderer.loadRoundedImage(canvas, context, coverRectF, url,
                    source.getBookInfo().getMonthly() == 1? "包月" : null, coverTextSize,
                    new BitmapRenderer.ImageLoadCallback() {
                        @Override
                        public void onSuccess() {
                            source.getReadView().postInvalidate();
                        }
                    });

            // draw text, title
            float textSize = coverHeight / 6f;
            String title = source.getBookInfo().getBookName();
            // Titles longer than 13 chars are cut to 13 plus a single ellipsis char.
            if (title != null && title.length() > 13) {
                title = title.substring(0, 13) + "…";
            }
            float titleTop = coverRectF.bottom + textSize * 1.7f;
            BitmapRenderer.drawCenteredText(canvas, title, textSize, source.getThemeColors().getChapterFontColor(), titleTop);

            // 2. draw author, etc.
            float tagTextSize = screenWidth / 25f;
            final RectF authorRectF = BitmapRenderer.drawTwoPartText(canvas, source.getBookInfo().getBookAuthor(),
                    TextUtils.isEmpty(source.getBookInfo().getAuthorLevelName()) ? "" : source.getBookInfo().getAuthorLevelName(),
                    0xFF6890C9, source.getThemeColors().getMainContentFontColor(), tagTextSize, tagTextSize,
                    0f, titleTop + tagTextSize * 2, BitmapRenderer.Alignment.CENTER);
            source.getPageContent().putRect(PageContent.AUTHOR_NAME_KEY, authorRectF);

            // 3. draw category, word count and read count
            double wordCount = 0;
            // parseDouble throws on text that is not numeric. The outer catch then stops the rest
            // of the page from drawing.
            if (!TextUtils.isEmpty(source.getBookInfo().getWords())) {
                wordCount = Double.parseDouble(source.getBookInfo().getWords());
            }
            double recomCount = 0;
            if (!TextUtils.isEmpty(source.getBookInfo().getClicks())) {
                recomCount = Double.parseDouble(source.getBookInfo().getClicks());
            }
            DecimalFormat format = new DecimalFormat("0.0");
            // Counts are divided by 10000. "0.0" then keeps one decimal: 123456 prints 12.3 and
            // 5000 prints 0.5.
            wordCount /= 10000;
            recomCount /= 10000;
            String categorySummary = source.getBookInfo().getCategory() + "・" + format.format(wordCount) + "万字・"
                    + format.format(recomCount) + "万人阅读";
            BitmapRenderer.drawCenteredText(canvas, categorySummary, tagTextSize, source.getThemeColors().getMainContentFontColor(),
                    titleTop + tagTextSize * 4);

            if (!TextUtils.isEmpty(source.getBookInfo().getEndBaoyueTime())) {
                Bitmap questionIcon = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.question_circle)).getBitmap();
                questionIcon = NetworkUtil.tint(questionIcon, source.getThemeColors().getAllBookFreeTipColor());
                RectF questionRect = BitmapRenderer.drawTextWithIcon(canvas,
                        source.getBookInfo().getEndBaoyueTime(), source.getThemeColors().getAllBookFreeTipColor(),
                        screenWidth / 30f,
                        0f,
                        titleTop + tagTextSize * 6,
                        questionIcon);
                source.getPageContent().putRect(PageContent.BAOYUE_QUESTION_KEY, questionRect);
            }

            // draw bottom box
            float boxHeight = titleTop + tagTextSize * 7;
            float boxBottom = ReadSettings2.getInstance().getScreenHeight();
            RectF boxRect = new RectF(0, boxHeight, screenWidth, boxBottom);
            // The box runs from below the summary line to the bottom of the screen, with only its
            // top corners rounded.
            BitmapRenderer.fillTopRoundedRect(canvas, boxRect, 100f,
                    source.getThemeColors().getFlagBackgroundColor());

            // draw preview part of description
            RectF cardRect = new RectF(boxRect.left + screenWidth/18f, boxRect.top + screenWidth/28f * 3.5f,
                    boxRect.right - screenWidth/18f,
                    boxRect.bottom - ReadSettings2.getInstance().getScreenPadding() - tagTextSize * 3.5f);
            BitmapRenderer.strokeRoundRect(canvas, cardRect, 50f, source.getThemeColors().getFlagTextColor());

            // draw outer box to write title '简介'
            float sectionTextSize = screenWidth / 20f;
            BitmapRenderer.drawTextAt(canvas, "简介", sectionTextSize,
                    source.getThemeColors().getChapterFontColor(), cardRect.left, cardRect.top - screenWidth / 30f);

            if (!TextUtils.isEmpty(source.getBookInfo().getKeyword())) {
                // Tags are split on "|" and only the last five are considered.
                String[] items = source.getBookInfo().getKeyword().split("\\|");

                NetworkUtil.normalizeTags(items);

                float baseXBox = cardRect.top - screenWidth/30f;
                float tagTextSize2 = screenWidth/28f;
                float tagVSize = tagTextSize2 * 1.5f;
                float paddingW = tagTextSize2 * 0.7f;

                RectF rect = null;
                // Tags are laid out from right to left. The first one drawn ends at the card's
                // right edge, and each later one sits a paddingW gap further left. The loop stops
                // once a tag would enter the two section-text widths kept for the heading. Width
                // is estimated as chars × size + 1.7 × size; for example size 30 and 2 chars give
                // 111.
                for (int i = items.length > 5? items.length - 5 : 0; i < items.length; i++) {
                    if (TextUtils.isEmpty(items[i])) continue;
                    float w = items[i].length() * tagTextSize2 + tagTextSize2 * 1.7f;

                    // i == 0 is only reached when there are five tags or fewer; rect == null
                    // covers the first drawn tag otherwise, and also follows a skipped empty first
                    // item.
                    if (i == 0 || rect == null) {
                        rect = new RectF(cardRect.right - w, baseXBox - tagVSize, cardRect.right, baseXBox);
                    } else {
                        rect = new RectF(rect.left - w - paddingW, rect.top, rect.left - paddingW, rect.bottom);
                    }

                    if (rect.left < cardRect.left + sectionTextSize * 2) break;

                    BitmapRenderer.drawRoundBox(canvas, rect, rect.height()/2,
                            items[i], tagTextSize2, source.getThemeColors().getFlagTextColor(), source.getThemeColors().getAlphaMaskColor(), null);
                }
            }

            // draw preview content.
            RectF previewRect = new RectF(cardRect.left + 50, cardRect.top + 50, cardRect.right - 50, cardRect.bottom - 50);
            float descTextSize = screenWidth / 23f;
            float nextBlockBottom = BitmapRenderer.drawWrappedText(canvas, previewRect,
                    source.getBookInfo().getIntroduction(), descTextSize, source.getThemeColors().getMainContentFontColor());
            // A positive return from drawWrappedText adds a gradient strip and a down-arrow icon
            // near the bottom of the text, and registers the tap area that expands the
            // introduction.
            if (nextBlockBottom > 0) {
                int arrowPosX;
                int arrowPosY;
                float arrowBottom;
                // With a zero arrow background color, the strip reaches one description text size
                // below the returned bottom; otherwise it ends at that bottom.
                if (source.getThemeColors().getDownArrowBackgroundColor() == 0) {
                    arrowPosX = (int) (previewRect.right - previewRect.width()/4);
                    arrowBottom = nextBlockBottom + descTextSize;
                    arrowPosY = (int) (arrowBottom - screenWidth * 1.45/22);
                } else {
                    arrowPosX = (int) (previewRect.right - previewRect.width()/4);
                    arrowBottom = nextBlockBottom;
                    arrowPosY = (int) (nextBlockBottom - screenWidth * 1.45/22);
                }
                Rect clearRect = new Rect(arrowPosX, arrowPosY, (int) cardRect.right, (int) arrowBottom);
                BitmapRenderer.drawGradient(canvas, clearRect, source.getThemeColors().getDownArrowBackgroundColor(), source.getThemeColors().getDownArrowBackgroundColor(), 0);

                Bitmap bmp = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.down)).getBitmap();
                bmp = NetworkUtil.tint(bmp, source.getThemeColors().getChapterFontColor());
                float moreX = previewRect.right - bmp.getWidth();
                float moreY = clearRect.bottom - bmp.getHeight();
                canvas.drawBitmap(bmp, moreX, moreY, paint);

                // Tap area around the icon: one icon width to the left and above it, and two
                // widths or heights to the right and below, which is larger than the icon itself.
                RectF moreRect = new RectF();
                moreRect.left = moreX - bmp.getWidth();
                moreRect.top = moreY - bmp.getWidth();
                moreRect.right = moreX + bmp.getWidth() * 2;
                moreRect.bottom = moreY + bmp.getHeight() * 2;

                source.getPageContent().putRect(PageContent.MORE_BOOK_INTRODUCTION_KEY, moreRect);
            }

            // adding book to bookshelf
            if (AppGlobals.getBookRepository().isInBookshelf(UserSession.getUserId(), source.getBookId())) {
                BitmapRenderer.drawCenteredText(canvas, "已加入书架", tagTextSize,
                        source.getThemeColors().getMainContentFontColor(), cardRect.bottom + tagTextSize * 2);
            } else {
                RectF addShelfRect = BitmapRenderer.drawUnderlinedText(canvas, "加入书架 随时阅读", tagTextSize,
                    0xFF6890C9, 0f, cardRect.bottom + tagTextSize * 2, null);
                source.getPageContent().putRect(PageContent.ADD_TO_BOOKSHELF_KEY, addShelfRect);
            }

            // The first render of this page marks it shown and posts the menu event.
            if(ReadSettings2.getInstance().isSimplifyDetailFirstShow()) {
                ReadSettings2.getInstance().setSimplifyDetailFirstShow(false);
                EventBusWrapper.post(new OpenReadMenuEvent());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Layout is derived from screen width with integer division, so the order of operations
     * matters. Example: width 1080 gives a name size of 67, an author size of 67 / 3 × 2 = 44, x =
     * 134 − 44 = 90, and a detail size of 67 / 5 × 3 = 39.
     */
    private void drawCoverPage() {
        try {
            paint.applyStyle(0);
            float textSize = paint.getTextSize();
            int w = 0, h = 0;
            if (ReadSettings2.getInstance().isLandscape()) {
                w = ReadSettings2.getInstance().getScreenWidth();
                h = ReadSettings2.getInstance().getScreenHeight();
            } else {
                w = ReadSettings2.getInstance().getScreenWidth();
                h = ReadSettings2.getInstance().getScreenHeight();
            }
            int startTextY = h / 4;
            int bookNameTextSize = w / 16;
            int authorTextSize = bookNameTextSize / 3 * 2;
            int startTextX = bookNameTextSize * 2 - authorTextSize;
            paint.setTextSize(bookNameTextSize);
            paint.setFakeBoldText(true);
            String bookName = source.getBookInfo().getBookName();
            if (bookName != null && bookName.length() > 13) {
                bookName = bookName.substring(0, 13) + "…";
            }
            canvas.drawText(bookName != null? bookName : "", startTextX, startTextY, paint);
            paint.setFakeBoldText(false);
            paint.setTextSize(authorTextSize);
            String authorName = source.getBookInfo().getBookAuthor();
            canvas.drawText(authorName != null? authorName : "", startTextX, startTextY + bookNameTextSize +  authorTextSize, paint);
            paint.setTextSize(textSize);

            int recommendY;
            if (ReadSettings2.getInstance().isLandscape()) {
                // The details start five sixths down the height in landscape and four sixths in
                // portrait. Example: h 2200 gives 366 × 4 = 1464 in portrait.
                recommendY = h / 6 * 5;
            } else {
                recommendY = h / 6 * 4;
            }

            int recommendTextSize = bookNameTextSize / 5 * 3;
            paint.applyStyle(5);
            // The style-5 size is saved here so the paint is left at that size, not the detail
            // size, when the method ends.
            textSize = paint.getTextSize();
            paint.setTextSize(recommendTextSize);
            if (!TextUtils.isEmpty(source.getBookInfo().getWords())) {
                canvas.drawText(source.getBookInfo().getWords(),startTextX, recommendY, paint);
            }
            if (!TextUtils.isEmpty(source.getBookInfo().getAssess())) {
                canvas.drawText(source.getBookInfo().getAssess(), startTextX, recommendY + recommendTextSize * 2, paint);
            }
            if (!TextUtils.isEmpty(source.getBookInfo().getClicks())) {
                canvas.drawText(source.getBookInfo().getClicks(), startTextX, recommendY + recommendTextSize * 5, paint);
            }
            paint.setTextSize(textSize);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * A null or recycled bitmap, for example after the soft reference was cleared under memory
     * pressure, triggers a reload from the theme. Whatever loads is stretched to the model's view
     * size.
     */
    private void drawBitmapBackground(Canvas canvas, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            loadBackground();
            bitmap = backgroundRef != null ? backgroundRef.get() : null;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            Rect bounds = new Rect(0, 0, source.getViewWidth(), source.getViewHeight());
            canvas.drawBitmap(bitmap, null, bounds, null);
        }
    }

    private void drawRoundRectWith(Canvas canvas, RectF rect, int radius, Paint brush) {
        canvas.drawRoundRect(rect, radius, radius, brush);
    }

    /**
     * Draws the retry button in buttonRect and stores its label under MAIN_BUTTON_KEY. It returns
     * the button top so drawLabelText can place the status text above it.
     */
    private int drawRetryButton(Canvas canvas, PageContent content) {
        paint.setAntiAlias(true);
        paint.setColor(source.getThemeColors().getButtonBorderColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        drawRoundRectWith(canvas, buttonRect, radius, paint);

        paint.setStyle(Paint.Style.FILL);

        paint.applyStyle(2);

        String text = "重试";
        content.putString(PageContent.MAIN_BUTTON_KEY, text);
        int startX = (int) (ReadSettings2.getInstance().getScreenWidth() - paint.measureText(text)) / 2;

        int a = (int)(paint.getFontMetrics().ascent-paint.getFontMetrics().top - (paint.getFontMetrics().bottom-paint.getFontMetrics().descent));
        float actBottom = buttonRect.top + (payButtonHeight + paint.getTextSize()) /2f - a;
        canvas.drawText(text, startX, actBottom, paint);

        return (int) buttonRect.top;
    }

    /**
     * Same layout as the retry button, but with the login label. The label is stored under
     * MAIN_BUTTON_KEY for tap handling.
     */
    private int drawPayButton(Canvas canvas, PageContent content) {
        paint.setAntiAlias(true);
        paint.setColor(source.getThemeColors().getButtonBorderColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        drawRoundRectWith(canvas, buttonRect, radius, paint);

        paint.setStyle(Paint.Style.FILL);

        paint.applyStyle(2);

        String text = "登录后继续阅读";
        content.putString(PageContent.MAIN_BUTTON_KEY, text);
        int startX = (int) (ReadSettings2.getInstance().getScreenWidth() - paint.measureText(text)) / 2;

        int a = (int)(paint.getFontMetrics().ascent-paint.getFontMetrics().top - (paint.getFontMetrics().bottom-paint.getFontMetrics().descent));
        float actBottom = buttonRect.top + (payButtonHeight + paint.getTextSize()) /2f - a;
        canvas.drawText(text, startX, actBottom, paint);

        return (int) buttonRect.top;
    }
    /**
     * Draws the whole-book offer button in nextRect and registers it under
     * WHOLE_BOOK_SUBSCRIBE_KEY. It has a dark left section holding a two-line tag, the bold price
     * and the struck-through old price. It returns the button bottom for the layout below.
     */
    private float drawWholeBookPrice(Canvas canvas, Entity.UserInfo info, RectF nextRect) {
        paint.setAntiAlias(true);
        paint.setColor(0xff000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        drawRoundRectWith(canvas, nextRect, radius, paint);
        source.getPageContent().putRect(PageContent.WHOLE_BOOK_SUBSCRIBE_KEY, nextRect);

        paint.setStyle(Paint.Style.FILL);
        paint.applyStyle(2);

        paint.setColor(0x8ff0f0f0);
        RectF newRect = new RectF(nextRect.left + strokeWidth/2, nextRect.top + strokeWidth/2,
                nextRect.right - strokeWidth/2, nextRect.bottom - strokeWidth/2);
        drawRoundRectWith(canvas, newRect, radius, paint);

        paint.setColor(0xff333333);
        // left 1/n area
        float divisor = 6.6f;
        // The left section is 1/6.6 of the width. Example: width 660 gives a 100-pixel section.
        float outXRight = nextRect.left + nextRect.width()/divisor;
        RectF fillRect = new RectF(nextRect.left, nextRect.top, outXRight, nextRect.bottom);
        drawRoundRectWith(canvas, fillRect, radius, paint);

        // cover right part (top corner)
        canvas.drawRect(fillRect.right - radius, fillRect.top, fillRect.right,
                fillRect.top + radius, paint);
        // bottom
        canvas.drawRect(fillRect.right - radius, fillRect.bottom - radius, fillRect.right,
                fillRect.bottom, paint);

        paint.setColor(0xff000000);
        paint.setFakeBoldText(true);
        // Three quarters of the centering offset, which moves the price left of true center in the
        // right-hand part.
        float aCharLen = (nextRect.right - fillRect.right - paint.measureText(info.WholeBookPrice))/2 * 0.75f;
        float outBottomY = paint.getFontMetrics().ascent - paint.getFontMetrics().top - (paint.getFontMetrics().bottom - paint.getFontMetrics().descent);
        float priceY = nextRect.top + (payButtonHeight - paint.getTextSize() - ReadSettings2.getInstance().getContentTextSize() * 1.2f) / 2 + paint.getTextSize() - outBottomY;
        canvas.drawText(info.WholeBookPrice, outXRight + aCharLen, priceY, paint);

        paint.setColor(0xffbfa773);
        float tempSize = paint.getTextSize();
        paint.setTextSize(tempSize * 1.1f);
        paint.setFakeBoldText(false);
        float deltaWidth = paint.measureText("全本");

        float innerXRight = nextRect.left + (nextRect.width()/divisor - deltaWidth) / 2;
        float innerOutY = nextRect.top + (payButtonHeight - paint.getTextSize() * 2) / 2 + paint.getTextSize() - outBottomY * 2;
        canvas.drawText("全本", innerXRight, innerOutY, paint);
        canvas.drawText("特惠", innerXRight, innerOutY + paint.getTextSize(), paint);

        int font = 5;
        paint.applyStyle(font);
        paint.setColor(0x5f000000);
        float original = paint.measureText(info.WholeBookOldPrice);
        float oldPriceX = outXRight + (nextRect.right - outXRight - original) / 2 * 0.75f;
        float oldPriceY = priceY + paint.getTextSize() + paint.getTextSize()/5;

        canvas.drawText(info.WholeBookOldPrice, oldPriceX, oldPriceY, paint);
        // Places the strike line about halfway up the old price text.
        float strikeY = oldPriceY - paint.getTextSize() / 2 + outBottomY;
        canvas.drawLine(oldPriceX, strikeY, oldPriceX + original, strikeY, paint);

        return nextRect.bottom;
    }

    /**
     * Draws the monthly-open button and registers it under BAOYUE_OPEN_KEY. When an end time is
     * present, it also draws that text with a red question icon below the button and registers the
     * text-plus-icon area under BAOYUE_QUESTION_KEY. It returns the lower edge of whatever it drew
     * last.
     */
    private float drawWholeBookButton(Canvas canvas, Entity.UserInfo info, RectF nextRect) {
        paint.setAntiAlias(true);
        paint.setColor(0x4f6e4d26);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        drawRoundRectWith(canvas, nextRect, radius, paint);

        source.getPageContent().putRect(PageContent.BAOYUE_OPEN_KEY, nextRect);

        paint.setStyle(Paint.Style.FILL);
        paint.applyStyle(2);

        paint.setColor(0x5fe5d0a0);
        RectF newRect = new RectF(nextRect.left + strokeWidth/2, nextRect.top + strokeWidth/2,
                nextRect.right - strokeWidth/2, nextRect.bottom - strokeWidth/2);
        drawRoundRectWith(canvas, newRect, radius, paint);

        String ratioInfo = info.OpenBaoyueButtonText;
        float ratioXRight = nextRect.left + (nextRect.width() - paint.measureText(ratioInfo)) / 2;
        float ratioBottomY = paint.getFontMetrics().ascent - paint.getFontMetrics().top - (paint.getFontMetrics().bottom - paint.getFontMetrics().descent);

        float ratioY = nextRect.top + (payButtonHeight + paint.getTextSize()) / 2 - ratioBottomY;
        paint.setColor(0xff6e4d26);
        canvas.drawText(ratioInfo, ratioXRight, ratioY, paint);

        if (!TextUtils.isEmpty(info.EndBaoyueTime)) {
            Bitmap bmp = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.question_circle)).getBitmap();
            bmp = NetworkUtil.tint(bmp, 0xffce0000);

            paint.applyStyle(7);
            paint.setColor(0xffce0000);

            float endTimeTextRight = paint.measureText(info.EndBaoyueTime);
            float textLeft = nextRect.left + (nextRect.width() - endTimeTextRight - bmp.getWidth()) / 2;
            float bottom = nextRect.bottom + paint.getTextSize() * 1.5f;
            canvas.drawText(info.EndBaoyueTime, textLeft, bottom, paint);
            float textRightPos = textLeft + endTimeTextRight + paint.getTextSize()/4;
            float questionBottom = bottom - paint.getTextSize();
            canvas.drawBitmap(bmp, textRightPos, questionBottom, null);

            RectF questionRect = new RectF();
            questionRect.left = textLeft;
            questionRect.top = questionBottom;
            questionRect.right = textLeft + endTimeTextRight + bmp.getWidth();
            questionRect.bottom = questionBottom + bmp.getHeight();
            source.getPageContent().putRect(PageContent.BAOYUE_QUESTION_KEY, questionRect);

            return questionRect.bottom;
        } else {
            return nextRect.bottom;
        }
    }

   /**
    * Draws only when the model says the chapter must be paid for and a tip is stored. It places a
    * red badge in the top-right corner inside buttonRect. Afterwards it resets size, bold and
    * color to the body text settings, so later text in the caller uses those values.
    */
   private void drawButtonTip(Canvas canvas) {
        String tip = source.getPageContent().getString(PageContent.BUTTON_TIP_KEY);
        if (source.isNeedPayed() && !TextUtils.isEmpty(tip)) {
            if (ReadSettings2.getInstance().isLandscape()) {
                paint.setTextSize(ReadSettings2.getInstance().getScreenWidth()/35f);
            } else {
                paint.setTextSize(ReadSettings2.getInstance().getScreenHeight()/35f);
            }
            paint.setFakeBoldText(true);
            float tipTextLength = paint.measureText(tip);
            RectF tipRect = new RectF();
            tipRect.right = buttonRect.right - strokeWidth;
            tipRect.left = tipRect.right - tipTextLength - DisplayUtil.dp(6);
            tipRect.top = buttonRect.top + strokeWidth;
            tipRect.bottom = tipRect.top + paint.getTextSize() + DisplayUtil.dp(6);
            paint.setColor(Color.RED);
            drawRoundRectWith(canvas, tipRect, radius, paint);

            paint.setColor(Color.WHITE);
            float a = (paint.getFontMetrics().ascent-paint.getFontMetrics().top);
            canvas.drawText(
                    tip,
                    tipRect.left + DisplayUtil.dp(3),
                    tipRect.bottom - a - DisplayUtil.dp(3),
                    paint);
            paint.setFakeBoldText(false);
            paint.setTextSize(ReadSettings2.getInstance().getTextSize());
            paint.setColor(source.getThemeColors().getMainContentFontColor());
        }
    }

    /**
     * Draws the chapter comment box below the last line on the shared canvas and registers it
     * under CHAPTER_COMMENT_KEY, returning its bottom. It returns -1 without drawing when layout
     * is not ready, and for states -10 and -4, where it also removes that key. A null line places
     * the box at the default top position.
     */
    private float computeLineTop(LineChunk line) {
        float ret = -1;

        if (!source.isLayoutReady()) return ret;

        final int state = source.getCurrentChapter().getState();
        if (state == -10 || state == -4) {
            source.getPageContent().removeRect(PageContent.CHAPTER_COMMENT_KEY);

            return ret;
        }

        float startX, startY;
        if(line != null) {
            startX = line.getOffsets()[0];
            // The box starts 1.5 line heights below the y of the line's first character position.
            startY = line.getOffsets()[1] + line.height * 1.5f;
        } else {
            startX = ReadSettings2.getInstance().getPaddingLeft();
            startY = ReadSettings2.getInstance().getPaddingTop() + ReadSettings2.getInstance().getLineSpace() * 3f;
        }

        final RectF outRect = new RectF();
        outRect.left = startX;
        // The right edge mirrors the left margin, so the box is centered horizontally.
        outRect.right = ReadSettings2.getInstance().getScreenWidth() - startX;
        outRect.top = startY;
        outRect.bottom = startY + DisplayUtil.dp(ReadSettings2.DEFAULT_HEIGHT) + DisplayUtil.dp(ReadSettings2.DEFAULT_MARGIN_SMALL) * 2;

        // box border
        paint.setColor(0x50ffffff);
        paint.setStyle(Paint.Style.FILL);
        drawRoundRectWith(canvas, outRect, radius, paint);

        int font = 8;
        paint.applyStyle(font);
        float a = (paint.getFontMetrics().ascent-paint.getFontMetrics().top - (paint.getFontMetrics().bottom-paint.getFontMetrics().descent));
        float lBottom = outRect.bottom - (outRect.height() - paint.getTextSize())/2 - Math.abs(a * 2);
        canvas.drawText("读完本章，说两句", outRect.left + DisplayUtil.dp(ReadSettings2.DEFAULT_MARGIN_MEDIUM), lBottom, paint);

        float innerWidth = DisplayUtil.dp(ReadSettings2.DEFAULT_HEIGHT);
        RectF rightRect = new RectF();
        rightRect.left = outRect.right - innerWidth - DisplayUtil.dp(ReadSettings2.DEFAULT_MARGIN_MEDIUM);
        rightRect.right = rightRect.left + innerWidth;
        rightRect.top = outRect.top + (outRect.height() - innerWidth) / 2;
        rightRect.bottom = rightRect.top + innerWidth;
        Bitmap rightArrow = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.read_right_arrow)).getBitmap();
        canvas.drawBitmap(rightArrow, null, rightRect, null);

        font = 5;
        paint.applyStyle(font);
        paint.setTextSize(ReadSettings2.getInstance().getBodyTextSize());
        String batchBuyText = null;
        // A positive count shows the number with a fixed suffix in the theme digit color.
        // Otherwise a fixed prompt is shown, using a fixed dark red in night mode.
        if(source.getCurrentChapter().getChapterCommentTotal() > 0) {
            batchBuyText = source.getCurrentChapter().getChapterCommentTotal() + "条";
            paint.setColor(source.getThemeColors().getChapterCommentRightDigitColor());
        } else {
            if (ReadSettings2.getInstance().isNightMode()) {
                paint.setColor(0xFF750000);
            } else {
                paint.setColor(source.getThemeColors().getChapterCommentButtonRightFontColor());
            }
            batchBuyText = "赶快抢沙发！";
        }
        float comTextLen = paint.measureText(batchBuyText);
        a = (paint.getFontMetrics().ascent-paint.getFontMetrics().top - (paint.getFontMetrics().bottom-paint.getFontMetrics().descent));
        lBottom = outRect.bottom - (outRect.height() - paint.getTextSize())/2 - Math.abs(a * 1.4f);
        // The right text ends one arrow width to the left of the arrow's left edge.
        canvas.drawText(batchBuyText, rightRect.left - innerWidth - comTextLen, lBottom, paint);

        source.getPageContent().putRect(PageContent.CHAPTER_COMMENT_KEY, outRect);

        return outRect.bottom;
    }

    private void drawAccountPanel(Canvas canvas, PageContent content) {
        try {
            // The main button rect is registered before dispatching, so it stays registered even
            // for statuses that draw nothing.
            source.getPageContent().putRect(PageContent.MAIN_BUTTON_KEY, buttonRect);
            canvas.save();

            final int status = content.getChapterType();
            // Statuses -7, -6, -2 and -1 get a retry button with its label above; -4 gets the
            // purchase panel. -10, or a user id of "0", gets the login button. Any other status
            // draws nothing. Exceptions are printed.
            if (status == -7 || status == -6 || status == -2 || status == -1) {
                drawLabelText(canvas, drawRetryButton(canvas, content), content);
            } else if (status == -4) {
                drawAccountPanelText(canvas, content);
            } else if (status == -10
                    || "0".equals(UserSession.getUserId())) {
                drawPayButton(canvas, content);
            }

            canvas.restore();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Lays out the purchase panel around buttonRect. Above it go the auto-subscribe check box, the
     * balance line, the price line and an optional free-book tip; below it go an optional offer
     * button, the batch-buy link and the activity badge. Without user info it draws nothing and
     * returns two thirds of the screen height.
     */
    private int drawAccountPanelText(Canvas canvas, PageContent content) {
        Entity.UserInfo info = source.getCurrentChapter().getUserInfo();
        if (info == null) {
            int rightArrowBottom = ReadSettings2.getInstance().getScreenHeight() / 3 * 2;
            return rightArrowBottom;
        }

        paint.setAntiAlias(true);
        paint.setColor(source.getThemeColors().getButtonBorderColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        drawRoundRectWith(canvas, buttonRect, radius, paint);

        paint.setStyle(Paint.Style.FILL);

        paint.applyStyle(2);

        String accountInfo = "余额：" + info.Account + "书币+" + info.Yuanbao + "元宝+" + info.Tiyanbi + "体验币";
        String text = "订阅本章";
        // When Recharge is 1, the balance shows only the coin amount and the button label asks to
        // recharge.
        if (info.Recharge == 1) {
            accountInfo = "余额：" + info.Account + "书币";
            text = "余额不足，充值并订阅";
        }
        content.putString(PageContent.MAIN_BUTTON_KEY, text);
        int startX = (int) (ReadSettings2.getInstance().getScreenWidth() - paint.measureText(text)) / 2;

        int a = (int) (paint.getFontMetrics().ascent - paint.getFontMetrics().top - (paint.getFontMetrics().bottom - paint.getFontMetrics().descent));
        float actBottom = buttonRect.top + (payButtonHeight + paint.getTextSize()) / 2f - a;
        canvas.drawText(text, startX, actBottom, paint);

        paint.applyStyle(7);

        String tip = null;
        // The red-package tip needs Recharge other than 1, and the first-recharge tip needs
        // Recharge of 1. When neither applies, tip stays null and putString ignores it, keeping
        // any previously stored tip.
        if (info.Recharge != 1 && info.RedPackage == 1) {
            tip = "可抢订阅红包";
        } else if (info.Recharge == 1 && info.FirstRecharge == 1) {
            tip = "首充双倍";
        }
        source.getPageContent().putString(PageContent.BUTTON_TIP_KEY, tip);
        drawButtonTip(canvas);

        Bitmap bitmap = null;
        if (info.AutoBuy == 1) {
            bitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.check_on)).getBitmap();
        } else {
            bitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.check_off)).getBitmap();
        }

        // The check-box row sits 2.2 icon heights above the button, and its text uses the style-7
        // size or whatever drawButtonTip left.
        float checkTop = buttonRect.top - bitmap.getHeight() * 2.2f;
        canvas.drawBitmap(bitmap, buttonRect.left, checkTop, null);
        paint.setColor(source.getThemeColors().getChapterFontColor());
        canvas.drawText("下次别再提醒直接订阅（个人中心-设置可关闭）",
                buttonRect.left + paint.getTextSize() + DisplayUtil.dp(5),
                checkTop + paint.getTextSize(), paint);
        RectF checkBox = new RectF();
        // The tap area is wider and taller than the icon: 10dp more to the left, 20dp more width
        // and 30dp more height.
        checkBox.left = buttonRect.left - DisplayUtil.dp(10);
        checkBox.top = checkTop;
        checkBox.right = checkBox.left + bitmap.getWidth() + DisplayUtil.dp(20);
        checkBox.bottom = checkBox.top + bitmap.getHeight() + DisplayUtil.dp(30);
        source.getPageContent().putRect(PageContent.CHECK_BOX_KEY, checkBox);

        float pricePartTop = checkTop - DisplayUtil.dp(13);

        canvas.drawText(accountInfo, buttonRect.left, pricePartTop, paint);

        float priceTextGap = DisplayUtil.dp(10);
        String priceText = "价格：";
        float priceTextLen = paint.measureText(priceText);
        float priceTextX = buttonRect.left;
        // The price line sits one text size plus a 10dp gap above the balance line. priceDeltaY
        // puts a strike line through the middle of the price.
        float priceTextY = pricePartTop - paint.getTextSize() - priceTextGap;
        float priceDeltaY = priceTextY - paint.getTextSize() / 2 + a;

        canvas.drawText(priceText, priceTextX, priceTextY, paint);
        canvas.drawText(info.Price, priceTextX + priceTextLen, priceTextY, paint);
        if (!TextUtils.isEmpty(info.Discount) && !"0".equals(info.Discount)) {
            float deltaLen = paint.measureText(info.Price);
            float len = deltaLen;
            canvas.drawLine(priceTextX + priceTextLen, priceDeltaY, priceTextX + priceTextLen + len, priceDeltaY, paint);
            // The discount is in tenths. 80 prints as 8 and 85 as 8.5. A value that is not an
            // integer throws, which drawAccountPanel catches, and the rest of the panel is not
            // drawn.
            int discount = Integer.valueOf(info.Discount);
            String discountInfo = "";
            if (discount % 10 == 0) {
                discountInfo = " " + info.DiscountPrice + "（限时" + (discount/10) + "折）";
            } else {
                discountInfo = " " + info.DiscountPrice + "（限时" + (discount/10.0f) + "折）";
            }

            paint.setColor(source.getThemeColors().getChapterFontColor());
            paint.setFakeBoldText(true);
            canvas.drawText(discountInfo,
                    priceTextX + priceTextLen + deltaLen,
                    priceTextY, paint);
            paint.setFakeBoldText(false);
        } else if (info.DiscountPrice != null && !info.DiscountPrice.equals(info.Price)) {
            float deltaLen = paint.measureText(info.Price);
            canvas.drawLine(priceTextX + priceTextLen, priceDeltaY,
                    priceTextX + priceTextLen + deltaLen, priceDeltaY, paint);
            paint.setFakeBoldText(true);
            canvas.drawText(" " + info.DiscountPrice,
                    priceTextX + priceTextLen + deltaLen,
                    priceTextY, paint);
            paint.setFakeBoldText(false);
        }
        // tips
        if (!TextUtils.isEmpty(source.getCurrentChapter().getAllBookFreeTip())) {
            String tipText = source.getCurrentChapter().getAllBookFreeTip();
            float tipX = (ReadSettings2.getInstance().getScreenWidth() - paint.measureText(tipText)) / 2;
            float tipY = priceTextY - paint.getTextSize() * 4;
            float tipBound = (paint.getFontMetrics().ascent-paint.getFontMetrics().top - (paint.getFontMetrics().bottom-paint.getFontMetrics().descent));
            paint.setColor(source.getThemeColors().getAllBookFreeTipColor());
            canvas.drawText(tipText, tipX, tipY - tipBound, paint);
        }

        float spMinY = buttonRect.bottom;

        // In landscape the offer button goes one text size below the main button. In portrait it
        // starts four text sizes right of the check-box text's width and half a text size below
        // the button.
        if (!TextUtils.isEmpty(info.OpenBaoyueButtonText) || !TextUtils.isEmpty(info.WholeBookPrice)) {
            RectF nextRect = new RectF();
            if (ReadSettings2.getInstance().isLandscape()) {
                nextRect.left = buttonRect.left;
                nextRect.top = spMinY + paint.getTextSize() * 1;
            } else {
                float len = paint.measureText("下次别再提醒直接订阅（个人中心-设置可关闭）");
                nextRect.left = buttonRect.left + len + paint.getTextSize() * 4;
                nextRect.top = buttonRect.bottom + paint.getTextSize()/2;
            }
            nextRect.right = buttonRect.right;
            nextRect.bottom = nextRect.top + payButtonHeight;
            // When both are present, the monthly-open text wins over the whole-book price.
            if (!TextUtils.isEmpty(info.OpenBaoyueButtonText)) {
                spMinY = drawWholeBookButton(canvas, info, nextRect);
            } else if (!TextUtils.isEmpty(info.WholeBookPrice)) {
                spMinY = drawWholeBookPrice(canvas, info, nextRect);
            }
        }

        int font;
        String isBaoyue = null;
        boolean isTejia = (!TextUtils.isEmpty(info.SpecialPrice) && !"0".equals(info.SpecialPrice));
        if (info.BaoyueBook == 1 && isTejia) {
            isBaoyue = "批量订阅章节";
        } else {
            isBaoyue = "批量订阅VIP章节";
        }

        // The link's text size is 1/27 of the display width, and the link sits two of those sizes
        // below the lowest element drawn so far.
        float size6Delta = ReadSettings2.getInstance().getDisplayWidth() / 27f;
        float startBatchBuyY = spMinY + size6Delta * 2;
        RectF batchRect = BitmapRenderer.drawUnderlinedText(canvas, isBaoyue, size6Delta, 0xFF6890C9, 0f, startBatchBuyY, null);
        source.getPageContent().putRect(PageContent.BATCH_BUY_KEY, batchRect);

        if (hasValidBookInfo()) {
            font = 6;
            paint.applyStyle(font);
            float topHeight = paint.getTextSize();
            float right = paint.measureText(source.getReadConfig().description);
            // A negative delta means the description will not fit on one line next to the icon, so
            // one more line of height is reserved.
            float delta = ReadSettings2.getInstance().getScreenWidth() - right - paint.getTextSize() * 5;
            if (delta < 0) {
                topHeight += paint.getTextSize();
            }
            // Centers the badge between the batch link and the screen bottom, then raises it by
            // the reserved height; it is used only when positive. Example: screen 2200, link 1600
            // and height 40 give (560) / 2 + 1560 = 1840.
            float diffTop = (ReadSettings2.getInstance().getScreenHeight() - startBatchBuyY - topHeight) / 2 + startBatchBuyY - topHeight;
            if (diffTop > 0) {
                startBatchBuyY = diffTop;
            }
            drawActivityBadge(startBatchBuyY);
        }
        return (int) buttonRect.top;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public float getAscent(boolean boldStyle) {
        return boldStyle ? boldAscent : normalAscent;

    }

    /**
     * cls is used as the screen height and cliLeft as the width, as initResources passes them.
     * Landscape top is (cls − h) / 3 × 2 + h, portrait (cls − h) / 5 × 3. Example: 2200 and h 120
     * give 1506 or 1248. A left padding below the default margin is raised to it, with a matching
     * right edge.
     */
    public void layoutButtonRect(int cls, int cliLeft) {
        int startY = 0;
        if (ReadSettings2.getInstance().isLandscape()) {
            startY = (cls - payButtonHeight) / 3 * 2 + payButtonHeight;
        } else {
            startY = (cls - payButtonHeight) / 5 * 3;
        }

        buttonRect = new RectF();
        buttonRect.left = ReadSettings2.getInstance().getPaddingLeft();
        buttonRect.top = startY;
        buttonRect.right = cliLeft - ReadSettings2.getInstance().getPaddingRight();
        buttonRect.bottom = startY + payButtonHeight;
        if (buttonRect.left < DisplayUtil.dp(ReadSettings2.DEFAULT_MARGIN)) {
            buttonRect.left = DisplayUtil.dp(ReadSettings2.DEFAULT_MARGIN);
            buttonRect.right = cliLeft - DisplayUtil.dp(ReadSettings2.DEFAULT_MARGIN);
        }
    }

    /**
     * Draws the chapter's laid-out lines onto bitmap, then the comment bubbles, then the comment
     * box below the last line, then the activity badge below that. With no lines or an unusable
     * bitmap, only the box and badge are drawn at default positions, on the bitmap the shared
     * canvas already targets.
     */
    public void drawPage(Bitmap bitmap, Chapter chapter) {
        List<LineChunk> lines = chapter.getLineChunks();
        if (paint == null) return;
        if (lines == null || lines.isEmpty() || bitmap == null || bitmap.isRecycled() || paint == null) {
            updateLinkRect(null, computeLineTop(null));
            return ;
        }

        // render in placeholder bitmap
        canvas.setBitmap(bitmap);

        //default style
        paint.applyStyle(0);
        // Title lines use the larger bold style; the others use the style-0 paint set just above.
        for(LineChunk line : lines) {
            if(line.isTitle)
                drawTitleLine(line);
            else
                drawLineChunk(line);
        }

        drawParagraphComments(chapter.getParagraphs());

        final float top = computeLineTop(lines.get(lines.size() - 1));
        updateLinkRect(lines.get(lines.size() - 1), top);
    }

    /**
     * Uses style 0, the preset body lines are drawn with, so widths match drawLineChunk. widths
     * needs at least text.length() entries.
     */
    public int measureTextWidths(String text, float [] widths) {
        paint.applyStyle(0);
        return paint.getTextWidths(text, widths);
    }

    /**
     * Applies the model's current theme to the paint and reloads the theme background.
     */
    public void reset() {
        paint.setTheme(source.getThemeColors());

        loadBackground();
    }

    /**
     * Recycles a reachable cached bitmap and loads the current theme's background again.
     */
    public void refreshBackground(int status) {
        if (backgroundRef != null) {
            Bitmap bmp = backgroundRef.get();
            if (bmp != null) {
                bmp.recycle();
                backgroundRef.clear();
                backgroundRef = null;
            }
        }
        loadBackground();
    }

    public Rect getFirstParagraphRect() {
        return firstParagraphRect;
    }

    /**
     * Color themes fill the canvas. Image themes draw the cached bitmap, reloading it if it was
     * collected, but draw nothing when no background reference exists at all.
     */
    public void drawBackground(Canvas canvas) {
        if (source.getThemeColors().hasColorBackground()) {
            canvas.drawColor(source.getThemeColors().getBackgroundColor());
        } else {
            if (this.backgroundRef != null) {
                drawBitmapBackground(canvas, backgroundRef.get());
            }
        }
    }

    /**
     * Uses its own Canvas, so the shared canvas keeps its target. Unlike drawBackground, a missing
     * reference still leads to a load attempt.
     */
    public void drawBackgroundOn(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            Canvas canvas = new Canvas(bmp);
            if (source.getThemeColors().hasColorBackground()) {
                canvas.drawColor(source.getThemeColors().getBackgroundColor());
            } else {
                drawBitmapBackground(canvas, backgroundRef != null ? backgroundRef.get() : null);
            }
        }
    }

    /**
     * After the top bar, type 1 draws nothing more. Type -14 draws the detail page for books with
     * both monthly-buy and monthly set to 1, and the cover page otherwise. Every other type goes
     * to drawAccountPanel.
     */
    public void renderPage(Bitmap dstBitmap, PageContent content) {
        if(dstBitmap == null || dstBitmap.isRecycled() || paint == null) return;

        chapterType = content.getChapterType();
        // target bitmap
        canvas.setBitmap(dstBitmap);

        Logger.info(LOG_CONFIG, "renderPageElements--->chapter type: " + chapterType + ", " + dstBitmap.getHeight() + ", "
            + canvas.getHeight());
        drawTopBarIfNeeded(canvas, content);

        if (chapterType != 1) {
            if (chapterType == -14) {
                if ((source.getBookInfo().getMonthlyBuy() == 1)
                        && source.getBookInfo().getMonthly() == 1) {
                    drawSimplifyDetail();
                } else {
                    drawCoverPage();
                }
            } else {
                drawAccountPanel(canvas, content);
            }
        }
    }

    /**
     * Draws the status label for the content's chapter type, centered, a fixed margin above
     * bottom. It returns a y one text height above the label for anything stacked higher.
     */
    private int drawLabelText(Canvas canvas, int bottom, PageContent content) {
        paint.applyStyle(3);

        int index = mapStatusToIndex(content.getChapterType());

        String text = getRenderLabel(index);
        int newBottom = bottom - context.getResources().getDimensionPixelSize(R.dimen.page_pay_tip_margin_bottom);

        boolean validText = !TextUtils.isEmpty(text);
        if (validText) {
            float startX = (ReadSettings2.getInstance().getScreenWidth() - paint.measureText(text)) / 2;
            canvas.drawText(text, startX, newBottom, paint);
        }
        int textHeight = DisplayUtil.getTextHeight(paint.getTextSize());
        return newBottom - textHeight;
    }

    public void onStart() {

    }

    public void onStop() {

    }

    /**
     * index comes from mapStatusToIndex, which gives 0 to 6, so the string array needs at least
     * seven entries.
     */
    private String getRenderLabel(int index) {
        String[] stringTypes = context.getResources().getStringArray(R.array.reader_render_label_text_array);
        return stringTypes[index];
    }

    // maps a chapter status to an entry of reader_render_label_text_array
    private int mapStatusToIndex(int status) {
        // Statuses not listed, such as -6 from the retry branch, use entry 0.
        int ret = 0;
        switch (status) {
            case -11:
                ret = 1;
                break;
            case -7:
                ret = 2;
                break;
            case -2:
                ret = 3;
                break;
            case -1:
                ret = 4;
                break;
            case -12:
                ret = 5;
                break;
            case -10:
                ret = 6;
                break;
        }
        return ret;
    }
    /**
     * Returns true only when the stored flag for the current handedness is false. Missing keys
     * default to true and so give false.
     */
    private boolean shouldShowVerticalTip() {
        SharedPreferences prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("has_bookcontenthelp_vertical_right_shown", true)
                && !ReadSettings2.getInstance().isLeftHanded()) {
            return true;
        }
        return !prefs.getBoolean("has_bookcontenthelp_vertical_left_shown", true)
                && ReadSettings2.getInstance().isLeftHanded();
    }

    /**
     * Draws the activity icon, chosen by mode 0 or any other mode, followed by the description.
     * Text that fits goes on one centered line; otherwise it wraps from the icon's right edge. A
     * full-width HYPER_LINK_KEY area is registered from startY down to the last baseline.
     */
    private void drawActivityBadge(float startY) {
        if (!hasValidBookInfo()) return;
        ChapterEndInfo info = source.getReadConfig();
        Bitmap bitmap;
        if (info.mode == 0) {
            bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.read_yuepiao)).getBitmap();
        } else {
            bitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.huodong)).getBitmap();
        }

        paint.applyStyle(6);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float startX = paint.getTextSize();
        final float len = paint.measureText(info.description) + bitmap.getWidth();
        // Example: screen 1080, text size 40 as the margin, and text plus icon 700 give delta 300.
        // Half of that, 150, moves the start to 190.
        float delta = ReadSettings2.getInstance().getScreenWidth() - len - startX* 2;
        boolean fitWindow = delta >= 0;
        List<String> items = null;
        if (fitWindow) {
            delta /= 2;
            startX += delta;
        } else {
            items = splitLines(info.description, bitmap.getWidth());
        }

        float iconLeft = startX;
        startX += bitmap.getWidth();
        float textSize = paint.getTextSize();
        // When the icon is taller than the text plus descent, the baseline moves down by half the
        // difference to center the text on the icon. Example: icon 60, size 40 and descent 10 put
        // the baseline at startY + 45.
        float inversePartLen = bitmap.getHeight() - textSize - metrics.descent;
        float textBottom = startY + textSize;
        if (inversePartLen > 0) {
            textBottom += inversePartLen / 2;
        }

        canvas.drawBitmap(bitmap, iconLeft, startY, null);
        if (!fitWindow) {
            for (String str : items) {
                canvas.drawText(str, startX, textBottom, paint);
                textBottom += textSize * 1.5;
            }
            // Undoes the last step so textBottom is the last line's baseline, not one line below
            // it.
            textBottom -= textSize * 1.5;
        } else {
            canvas.drawText(info.description, startX, textBottom, paint);
        }

        RectF linkRect = new RectF();
        linkRect.left = 0;
        linkRect.top = startY;
        linkRect.right = ReadSettings2.getInstance().getScreenWidth();
        linkRect.bottom = textBottom;
        source.getPageContent().putRect(PageContent.HYPER_LINK_KEY, linkRect);
    }

    /**
     * For states -10 and -4 it removes the link area and draws no badge. A negative top, meaning
     * no comment box, puts the badge at the default top or two line heights below the last line.
     * Otherwise the badge goes one line height below the box, or the default offset below it when
     * line is null.
     */
    private void updateLinkRect(LineChunk line, float top) {
        final int state = source.getCurrentChapter().getState();

        if (state == -10 || state == -4) {
            source.getPageContent().removeRect(PageContent.HYPER_LINK_KEY);

            return ;
        }

        float startY = top;
        if (top < 0) {
            if (line == null) {
                startY = ReadSettings2.getInstance().getPaddingTop() + ReadSettings2.getInstance().getLineSpace() * 3f;
            } else {
                startY = line.getOffsets()[1] + line.height * 2;
            }
        } else {
            if (line != null) {
                startY = startY + line.height;
            } else {
                startY = startY + (ReadSettings2.getInstance().getLineSpace() * 3f + ReadSettings2.getInstance().getPaddingTop());
            }
        }
        drawActivityBadge(startY);
    }

    /**
     * Skipped when paragraph comments are off or the list is null or empty. Bubbles are drawn only
     * for paragraphs with a positive count, and each paragraph's bubbleRect is set for tap
     * handling. The stored paragraphs are cleared first and the full list is added at the end, so
     * PageContent holds this page's paragraphs.
     */
    private void drawParagraphComments(List<Entity.Paragraph> paragraphs) {
        if(!ReadSettings2.getInstance().isParagraphCommentEnabled() || paragraphs == null || paragraphs.isEmpty() || canvas == null)
            return;

        if(countPaint == null) {
            countPaint = new TextPaint();
            countPaint.setColor(0xff999999);
            countPaint.setTextSize(ReadSettings2.getInstance().getDisplayWidth() * 0.025f);
            countPaint.setTypeface(Typeface.DEFAULT_BOLD);
            countPaint.setAntiAlias(true);
        }

        source.getPageContent().clearParagraphs();
        firstParagraphRect = null;

        for(Entity.Paragraph paragraph : paragraphs) {
            if(paragraph.Count <= 0) continue;

            final BitmapDrawable drawable;
            // Hot paragraphs use the hot icon, paragraphs with the user's own comment use the
            // brown icon, and the rest use the gray icon tinted with the theme bubble color.
            if(paragraph.isHot()) {
                drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.paragraph_comment_hot);
            } else if(paragraph.hasSelf()) {
                drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.paragraph_comment_brown);
            } else {
                BitmapDrawable comment_gray = (BitmapDrawable) context.getResources().getDrawable(R.drawable.paragraph_comment_gray);
                drawable = DisplayUtil.tint(comment_gray, source.getThemeColors().getParagraphCommentBubbleColor());
            }

            final SerializableRect bubbleRect = new SerializableRect();
            if (paragraph.isTitle) {
                // The bubble starts one icon width past the paragraph end, plus 6dp for titles or
                // 2.5dp otherwise. It is an icon width plus 2dp wide and is pulled left when it
                // would pass the screen edge. Example: screen 1080 and right 1100 move it 20 left.
                bubbleRect.left = (int) paragraph.endX + drawable.getIntrinsicWidth() + DisplayUtil.dp(6);
            } else {
                bubbleRect.left = (int) paragraph.endX + drawable.getIntrinsicWidth() + DisplayUtil.dp(2.5f);
            }
            bubbleRect.right = bubbleRect.left + drawable.getIntrinsicWidth() + DisplayUtil.dp(2);
            if (bubbleRect.right > ReadSettings2.getInstance().getScreenWidth()) {
                bubbleRect.left -= (bubbleRect.right - ReadSettings2.getInstance().getScreenWidth());
                bubbleRect.right = ReadSettings2.getInstance().getScreenWidth();
            }

            // The bubble's bottom lines up with the paragraph's end y.
            bubbleRect.top = (int) paragraph.endY - drawable.getIntrinsicHeight();
            bubbleRect.bottom = bubbleRect.top + drawable.getIntrinsicHeight();

            paragraph.bubbleRect = bubbleRect;
            drawable.setBounds(new Rect(bubbleRect.left, bubbleRect.top, bubbleRect.right, bubbleRect.bottom));
            drawable.draw(canvas);

            // The first bubble is recorded only while the tip setting is on. When the vertical tip
            // applies, the setting is switched off before the popup is requested, so the popup is
            // shown at most once.
            if(firstParagraphRect == null && ReadSettings2.getInstance().isCommentBubbleTipEnabled()) {
                firstParagraphRect = new Rect(bubbleRect.left, bubbleRect.top, bubbleRect.right, bubbleRect.bottom);
                if(shouldShowVerticalTip()) {
                    ReadSettings2.getInstance().setCommentBubbleTipEnabled(false);
                    source.showCommentPopup(700);
                }
            }

            String countString = String.valueOf(paragraph.Count);
            // Counts above 99 show as "99+", and hot paragraphs show this fixed label instead of a
            // number.
            if (paragraph.Count > 99) {
                countString = "99+";
            }
            if (paragraph.isHot()) {
                countString = "热";
            }
            if (!TextUtils.isEmpty(countString)) {
                countPaint.getTextBounds(countString, 0, countString.length(), new Rect());
                float left = bubbleRect.left + (bubbleRect.width() - countPaint.measureText(countString)) / 2;
                // Vertically centers the text size in the bubble, then raises it by twice the
                // difference between the room above the ascent and the room below the descent; hot
                // labels are lowered by 0.3 text sizes.
                float bottom = bubbleRect.bottom - (bubbleRect.height() - countPaint.getTextSize()) / 2;
                float a = (countPaint.getFontMetrics().ascent - countPaint.getFontMetrics().top - (countPaint.getFontMetrics().bottom - countPaint.getFontMetrics().descent));
                bottom -= Math.abs(a * 2);

                if(paragraph.isHot()) {
                    countPaint.setColor(0xfff29ea1);
                    bottom += countPaint.getTextSize() * 0.3f;
                } else if (paragraph.hasSelf()) {
                    countPaint.setColor(0xFFC49F76);
                } else {
                    countPaint.setColor(source.getThemeColors().getParagraphCommentBubbleFontColor());
                }

                canvas.drawText(countString, left, bottom, countPaint);
            }
        }

        source.getPageContent().addParagraphs(paragraphs);

        // Reached when the tip is on but no bubble was recorded, for example when every count is
        // zero. It draws an empty brown bubble at the first paragraph so the tip has a target; the
        // early return guarantees that paragraph exists.
        if(firstParagraphRect == null && ReadSettings2.getInstance().isCommentBubbleTipEnabled()) {
            // just show the first comment without marker
            final BitmapDrawable onlyTip = (BitmapDrawable) context.getResources().getDrawable(R.drawable.paragraph_comment_brown);
            final SerializableRect onlyTipRect = new SerializableRect();
            final Entity.Paragraph p = paragraphs.get(0);

            if (p.isTitle) {
                onlyTipRect.left = (int) p.endX + onlyTip.getIntrinsicWidth() + DisplayUtil.dp(6);
            } else {
                onlyTipRect.left = (int) p.endX + onlyTip.getIntrinsicWidth() + DisplayUtil.dp(2.5f);
            }
            onlyTipRect.right = onlyTipRect.left + onlyTip.getIntrinsicWidth() + DisplayUtil.dp(2);

            if (onlyTipRect.right > ReadSettings2.getInstance().getScreenWidth()) {
                onlyTipRect.left -= (onlyTipRect.right - ReadSettings2.getInstance().getScreenWidth());
                onlyTipRect.right = ReadSettings2.getInstance().getScreenWidth();
            }

            onlyTipRect.top = (int) p.endY - onlyTip.getIntrinsicHeight();
            onlyTipRect.bottom = onlyTipRect.top + onlyTip.getIntrinsicHeight();

            p.bubbleRect = onlyTipRect;
            onlyTip.setBounds(new Rect(onlyTipRect.left, onlyTipRect.top, onlyTipRect.right, onlyTipRect.bottom));
            onlyTip.draw(canvas);

            firstParagraphRect = new Rect(onlyTipRect.left, onlyTipRect.top, onlyTipRect.right, onlyTipRect.bottom);
            if(shouldShowVerticalTip()) {
                ReadSettings2.getInstance().setCommentBubbleTipEnabled(false);
                source.showCommentPopup(700);
            }
        }
    }

    /**
     * An exception while drawing one line is printed and only that line is lost.
     */
    private void drawLineChunk(LineChunk line) {
        try {
            this.drawCharsWithPositions(canvas, line.text, line.getOffsets(), paint);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Draws a title line at 1.2 times the size in fake bold, matching measureBoldText and the bold
     * metrics. The last title line gets a 2.6-pixel rule across the padded width; stroke width,
     * bold and size are restored afterwards.
     */
    private void drawTitleLine(LineChunk line) {
        try {
            final float ts = paint.getTextSize();
            paint.setTextSize(ts * 1.2f);
            paint.setFakeBoldText(true);
            this.drawCharsWithPositions(canvas, line.text, line.getOffsets(), paint);
            if(line.isLastLine) {
                float dw = paint.getStrokeWidth();
                // The rule sits a third of the bold text height below the baseline. Example:
                // ascent -45 and descent 12 give 57 / 3 = 19 below.
                float hy = line.getOffsets()[1] + (boldDescent - boldAscent) / 3;

                paint.setStrokeWidth(2.6f);
                canvas.drawLine(ReadSettings2.getInstance().getPaddingLeft(), hy,
                    ReadSettings2.getInstance().getScreenWidth() - ReadSettings2.getInstance().getPaddingRight(), hy, paint);
                paint.setStrokeWidth(dw);
            }
            paint.setFakeBoldText(false);
            paint.setTextSize(ts);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void drawCharsWithPositions(@NonNull Canvas canvas, @NonNull String text, @NonNull @Size(multiple = 2) float [] positions, @NonNull Paint paint) {
        drawCharsPositions(canvas, text.toCharArray(), 0, text.length(), positions, paint);
    }

    /**
     * positions holds an x,y pair for each char. Chars are drawn one at a time, each at its
     * laid-out position. It throws when index is negative, the range passes the array end, or
     * there are fewer than 2 × count positions.
     */
    private void drawCharsPositions(@NonNull Canvas canvas, @NonNull char [] chars, int index, int count, @NonNull @Size(multiple = 2) float [] positions, @NonNull Paint paint) {
        if (index < 0 || (index + count) > chars.length || count*2 > positions.length) {
            throw new IndexOutOfBoundsException();
        }

        for (int i = 0; i < count; i++) {
            canvas.drawText(chars, index + i, 1, positions[i*2], positions[i*2 + 1], paint);
        }
    }

    /**
     * Creates the paint again if release dropped it, then reads the normal metrics from style 0
     * and the bold metrics at 1.2 times the size with fake bold, matching drawTitleLine. The text
     * size is restored at the end. It must run after font settings change, or line height and
     * ascents will not match the paint.
     */
    public void updateMetrics() {
        if(paint == null) paint = new ReaderPaint();

        paint.applyStyle(0);

        final Paint.FontMetrics fmNormal = paint.getFontMetrics();
        normalAscent = fmNormal.ascent;
        normalDescent = fmNormal.descent;
        lineHeight = (int)Math.ceil(normalDescent - fmNormal.top);

        float origin = paint.getTextSize();
        paint.setTextSize(origin * 1.2f);
        paint.setFakeBoldText(true);
        final Paint.FontMetrics fmBold = paint.getFontMetrics();
        boldAscent = fmBold.ascent;
        boldDescent = fmBold.descent;
        // -188 marks a fallback descent that has not been measured yet. Each fallback is measured
        // once, at ReadSettings2.bookContentTextSizeDefault, and then kept for later calls whatever the
        // current font size is. The bold one is measured here while fake bold is still on, which
        // is why it comes before the setFakeBoldText(false) below.
        if (boldFallbackDescent == -188f) {
            paint.setTextSize(ReadSettings2.bookContentTextSizeDefault * 1.2f);
            boldFallbackDescent = paint.getFontMetrics().descent;
        }

        paint.setFakeBoldText(false);
        if (normalFallbackDescent == -188f) {
            paint.setTextSize(ReadSettings2.bookContentTextSizeDefault);
            normalFallbackDescent = paint.getFontMetrics().descent;
        }

        paint.setTextSize(origin);
    }

    /**
     * Null content is ignored. Otherwise context is cast to ReadActivity, which throws for any
     * other context type.
     */
    public void notifyReadProgress(PageContent content) {
        if (content != null)
            ((ReadActivity) context).updateProgress(content.getProgress());
    }

    /**
     * Records the content's chapter type and reports its progress without drawing anything.
     */
    public void updateChapterType(PageContent content) {
        chapterType = content.getChapterType();
        notifyReadProgress(content);
    }

    /**
     * True only when the model is ready and its chapter-end config exists with non-empty
     * description and title. Both places that draw the activity badge check this first.
     */
    private boolean hasValidBookInfo() {
        ChapterEndInfo info;
        if (!source.isReady()) return false;

        info = source.getReadConfig();
        boolean ret = info != null;
        if (ret) {
            ret = !TextUtils.isEmpty(info.description) && !TextUtils.isEmpty(info.title);
        }
        return ret;
    }
}
