package com.nornenix.bookread.view.updown;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.GlideHelper;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.BookInfo;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookread.paragraphcomment.ChapterCommentActivity;
import com.nornenix.bookread.BitmapRenderer;
import com.nornenix.bookread.view.ReadViewEventListener;
import com.nornenix.bookread.view.updown.lineview.ChapterCommentView;
import com.nornenix.bookread.view.updown.lineview.CopyrightView;
import com.nornenix.bookread.view.updown.lineview.EndLinkView;
import com.nornenix.bookread.view.updown.lineview.OrderView;
import com.nornenix.bookread.view.updown.lineview.RetryView;
import com.nornenix.bookread.view.updown.lineview.UpDownLineView;
import com.nornenix.UserSession;
import com.nornenix.NetworkUtil;

import java.text.DecimalFormat;
import java.util.List;

public class UpDownAdapter2 extends BaseExpandableListAdapter {
    /**
     * Cache of paginated chapters and their lines. Every lookup in this adapter goes through it,
     * and each one falls back to 0, null or false while it is unset, so the list renders empty
     * rather than failing before a cache arrives.
     */
    private UpDownCache dataSource;
    /**
     * Receives the actions raised from rows built in getChildView, such as retry, payment,
     * recharge, author page, bookshelf and read-end actions. The handlers read this field when the
     * click happens, not when the row is bound.
     */
    private ReadViewEventListener listener;
    /**
     * Supplies theme colors, book info, page state and the Activity context used while binding
     * rows. getChildrenCount also uses it to map a group position to a catalog item before asking
     * the cache.
     */
    private ReadPagePresenter reader;

    /**
     * Converts a fraction of a group's height into a child index by asking the cache. A fraction
     * of exactly 0, or an unset cache, returns 0 (the first child) without any lookup. Any other
     * value, including 1.0, is left to the cache's getLineIndexAt.
     */
    public int getChildrenOffset(int group, float pctInGroup) {
        return (pctInGroup == 0.0f || this.dataSource == null) ? 0 : this.dataSource.getLineIndexAt(group, pctInGroup);
    }

    /**
     * Returns the paginated chapter for a group position straight from the cache, or null before a
     * cache is set. The comment row below uses it to read the chapter's comment total.
     */
    public ChapterPaginator getChapterItem(int groupPosition) {
        if (this.dataSource != null) {
            return this.dataSource.getGroupById(groupPosition);
        }
        return null;
    }

    /**
     * Delegates to the cache's hasGroup check for the given position and reports false while no
     * cache is set.
     */
    public boolean isChildLocked(int groupPosition) {
        if (this.dataSource != null) {
            return this.dataSource.hasGroup(groupPosition);
        }
        return false;
    }

    /**
     * Only stores the cache. Unlike setReader, it does not hand the reader to the cache, so the
     * order of the two setters matters. It also triggers no redraw; callers need refreshData or
     * another notify for the list to pick up the new cache.
     */
    public void setDataSource(UpDownCache dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Group rows carry no data of their own. The value returned here is a constant empty
        // string, and getGroupView draws an invisible placeholder instead of using it.
        return "";
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Log.i("ExpandableListAdapter", "getChildrenCount---------->" + groupPosition);
        if (this.dataSource != null && this.reader != null) {
            // The child count looks the chapter up through reader.getCatalogItem, while
            // getChildItem passes groupPosition straight to the cache. It returns 0 until both the
            // cache and the reader are set, and also when the mapped chapter is not cached.
            ChapterPaginator group = this.dataSource.getGroup(this.reader.getCatalogItem(groupPosition));
            if (group != null) {
                return group.getLineCount();
            }
        }
        return 0;
    }

    @Override
    public TextLine getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    public UpDownCache getDataSource() {
        return this.dataSource;
    }

    /**
     * Reads the line at a child position of a group from the cache, passing the pair through
     * unchanged. A null result is tolerated by getChildType, which maps it to type 0, and by the
     * position stamping at the top of getChildView.
     */
    public TextLine getChildItem(int groupPosition, int childPosition) {
        if (this.dataSource != null) {
            return this.dataSource.getLine(groupPosition, childPosition);
        }
        return null;
    }

    /**
     * First resolves the line at the given position, then asks the cache for the lines that follow
     * it, passing the true flag unchanged. Returns null only when no cache is set. If the position
     * has no line, the cache receives null as the starting line.
     */
    public List<TextLine> getNextLines(int groupPosition, int childPosition) {
        if (this.dataSource != null) {
            return this.dataSource.getNextLines(getChildItem(groupPosition, childPosition), true);
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return (long) childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public void noop() {
    }

    /**
     * Re-measures the shared PageLayout singleton before marking every cached chapter dirty and
     * notifying the list, so the rebind that follows happens after the new measurement. The
     * measure step and the notify both run even when no cache is set; only the dirty marking is
     * skipped.
     */
    public void refreshData() {
        PageLayout.getInstance().measure();
        if (this.dataSource != null) {
            this.dataSource.markAllDirty();
        }
        notifyDataSetChanged();
    }

    public void setListener(ReadViewEventListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the reader and, when a cache already exists, hands the reader to the cache as its
     * data source. If setDataSource is called after this, the cache does not receive the reader
     * through this path.
     */
    public void setReader(ReadPagePresenter reader) {
        this.reader = reader;
        if (this.dataSource != null) {
            this.dataSource.setDataSource(reader);
        }
    }

    /**
     * Forwards the group, child, viewport center and include flag to the cache's updateLine, then
     * notifies the list. With no cache set the call does nothing at all, not even a redraw.
     */
    public void updateChapter(int group, int child, int viewportCenter, boolean include) {
        if (this.dataSource != null) {
            this.dataSource.updateLine(group, child, viewportCenter, include);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        TextLine line = getChildItem(groupPosition, childPosition);
        if (line != null) {
            return line.layoutType;
        }
        return 0;
    }

    @Override
    public int getChildTypeCount() {
        return UpDownConstants.STATE_VALUES.length;
    }

    @Override
    public int getGroupCount() {
        if (this.dataSource != null) {
            return this.dataSource.getCount();
        }
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new View(parent.getContext());
            convertView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextLine line = getChild(groupPosition, childPosition);
        int childType = getChildType(groupPosition, childPosition);
        if (line != null) {
            // The line is stamped with its current group and child positions before binding. The
            // comment row's click handler later reads lineIndex from it to open comments for this
            // group.
            line.lineIndex = groupPosition;
            line.pageIndex = childPosition;
        }
        if (childType == 10) {
            final CopyrightHolder ch;
            CopyrightView view;
            if (convertView instanceof CopyrightView && (((CopyrightHolder) convertView.getTag()).coverImage != null) == this.reader.getBookInfo().isSimplified()) {
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
                // The width is written straight into the existing params object. setLayoutParams
                // is called only when the height differs from the line's marginHeight, and that
                // call also carries the new width.
                if (params.width != parent.getWidth()) {
                    params.width = parent.getWidth();
                }
                if (!(line == null || params.height == line.marginHeight)) {
                    params.height = line.marginHeight;
                    convertView.setLayoutParams(params);
                }
                ch = (CopyrightHolder) convertView.getTag();
                view = (CopyrightView) convertView;
            } else {
                ch = new CopyrightHolder();
                // Inflated with a null parent, so the root layout params from the XML are dropped.
                // The AbsListView params set next then decide the row size. With a null line, no
                // explicit size is set here.
                view = (CopyrightView) LayoutInflater.from(AppGlobals.getContext()).inflate(R.layout.read_updown_copyright_layout, null);
                if (line != null) {
                    view.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(), line.marginHeight));
                }
                // Which holder fields get filled depends on isSimplified at inflation time. A row
                // is only recycled when its holder matches the current flag.
                if (this.reader.getBookInfo().isSimplified()) {
                    view.findViewById(R.id.simplify_detail_layout).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.copyright_layout).setVisibility(View.GONE);
                    ch.coverImage = (ImageView) view.findViewById(R.id.cover_img);
                    ch.coverFlagTv = (TextView) view.findViewById(R.id.cover_flag_tv);
                    ch.bookName = (TextView) view.findViewById(R.id.simplify_book_name);
                    ch.authorName = (TextView) view.findViewById(R.id.simplify_author_name);
                    ch.simplifyAuthorLevelName = (TextView) view.findViewById(R.id.simplify_author_level_name);
                    ch.bookStatus = (TextView) view.findViewById(R.id.book_status);
                    ch.endBaoyueTimeTv = (TextView) view.findViewById(R.id.end_baoyue_time_tv);
                    ch.endBaoyueTimeTv.setTextColor(this.reader.getTheme().getAccentColor());
                    ch.endBaoyueTimeQuestionImg = (ImageView) view.findViewById(R.id.end_baoyue_time_question_img);
                    ch.endBaoyueTimeLayout = view.findViewById(R.id.end_baoyue_time_layout);
                    ch.labelLayout = (LinearLayout) view.findViewById(R.id.label_layout);
                    ch.introductionTv = (TextView) view.findViewById(R.id.introduction_tv);
                    // Text sizes in this row are given in pixels (unit 0) and scale with
                    // getMinPadding. The introduction uses a twenty-third of it and the bookshelf
                    // prompt a twenty-fifth; for a min padding of 1080 that is about 47 px and
                    // 43.2 px.
                    ch.introductionTv.setTextSize(0, ((float) ReadSettings2.getInstance().getMinPadding()) / 23.0f);
                    ch.downArrowImg = (ImageView) view.findViewById(R.id.down_arrow_img);
                    ch.introductionTipTv = (TextView) view.findViewById(R.id.introduction_tip_tv);
                    ch.introductionLayout = view.findViewById(R.id.introduction_layout);
                    ch.addToBookshelfTv = (TextView) view.findViewById(R.id.add_to_bookshelf_tv);
                    ch.addToBookshelfTv.setTextSize(0, ((float) ReadSettings2.getInstance().getMinPadding()) / 25.0f);
                } else {
                    ch.bookName = (TextView) view.findViewById(R.id.book_name);
                    ch.authorName = (TextView) view.findViewById(R.id.author_name);
                    ch.copyright = (TextView) view.findViewById(R.id.copyright);
                    ch.copyrightLaw = (TextView) view.findViewById(R.id.copyright_law);
                    ch.copyrightEnterprise = (TextView) view.findViewById(R.id.copyright_enterprise);
                }
                view.setTag(ch);
            }
            // Name and author are bound for both variants, because both inflation paths fill these
            // two holder fields. The simplified branch below then overrides the author color and
            // sizes.
            ch.bookName.setText(this.reader.getBookInfo().getBookName());
            ch.bookName.setTextColor(this.reader.getTheme().getTextColor());
            ch.authorName.setText(this.reader.getBookInfo().getAuthorName());
            ch.authorName.setTextColor(this.reader.getTheme().getTextColor());
            if (!this.reader.getBookInfo().isSimplified()) {
                if (!TextUtils.isEmpty(this.reader.getBookInfo().getEnterpriseName())) {
                    ch.copyrightEnterprise.setText(this.reader.getBookInfo().getEnterpriseName());
                }
                if (!TextUtils.isEmpty(this.reader.getBookInfo().getCopyrightLaw())) {
                    ch.copyrightLaw.setText(this.reader.getBookInfo().getCopyrightLaw());
                }
                if (!TextUtils.isEmpty(this.reader.getBookInfo().getCopyright())) {
                    ch.copyright.setText(this.reader.getBookInfo().getCopyright());
                }
                ch.copyright.setTextColor(this.reader.getTheme().getSubTextColor());
                ch.copyrightLaw.setTextColor(this.reader.getTheme().getSubTextColor());
                ch.copyrightEnterprise.setTextColor(this.reader.getTheme().getSubTextColor());
            } else {
                BookInfo bookInfo = this.reader.getBookInfo();
                // Cover size derives from screen width: the height is width / 5.5, and the width
                // is that height / 1.357. For a 1080 px screen, 1080 / 5.5 = 196.36, truncated to
                // 196, and 196 / 1.357 = 144.4, truncated to 144. The image gets these as explicit
                // RelativeLayout params.
                int coverHeight = (int) (((float) ReadSettings2.getInstance().getScreenWidth()) / 5.5f);
                int coverWidth = (int) (((float) coverHeight) / 1.357f);
                ch.coverImage.setLayoutParams(new RelativeLayout.LayoutParams(coverWidth, coverHeight));
                String coverUrl = bookInfo.getCoverUrl();
                // A book without a cover URL gets the default URL that NetworkUtil builds from its
                // book id, so the Glide request is made with that URL instead of an empty string.
                if (TextUtils.isEmpty(coverUrl)) {
                    coverUrl = NetworkUtil.getDefaultCoverUrl(bookInfo.getBookId());
                }
                GlideHelper.withContext(AppGlobals.getApplication()).load(coverUrl).into(ch.coverImage);
                float titleSize = ((float) coverWidth) / 4.5f;
                ch.bookName.setTextSize(0, titleSize);
                // The cover flag badge shows only when getCoverFlag returns exactly 1; any other
                // value hides it.
                ch.coverFlagTv.setVisibility(bookInfo.getCoverFlag() == 1 ? View.VISIBLE : View.GONE);
                ch.coverFlagTv.setTextSize(0, ((float) coverWidth) / 10.0f);
                ch.authorName.setTextColor(-9924407);
                float authorSize = ((float) coverWidth) / 7.3f;
                ch.authorName.setTextSize(0, authorSize);
                // The handler captures this call's line. Because every bind sets a fresh listener,
                // a recycled row reports the book id and chapter index of the line it was last
                // bound to.
                ch.authorName.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        UpDownAdapter2.this.listener.openAuthorPage(line.getPageInfo().bookId(), line.getPageInfo().getChapterIndex());
                    }
                });
                ch.simplifyAuthorLevelName.setTextSize(0, authorSize);
                ch.bookStatus.setTextSize(0, authorSize);
                // An empty author level hides its view. Otherwise the level text is shown in the
                // theme's secondary text color; visibility is set both ways because the row may be
                // recycled.
                if (TextUtils.isEmpty(bookInfo.getAuthorLevel())) {
                    ch.simplifyAuthorLevelName.setVisibility(View.GONE);
                } else {
                    ch.simplifyAuthorLevelName.setVisibility(View.VISIBLE);
                    ch.simplifyAuthorLevelName.setText(bookInfo.getAuthorLevel());
                    ch.simplifyAuthorLevelName.setTextColor(this.reader.getTheme().getSubTextColor());
                }
                // Both counts stay 0 when the book leaves them empty. A non-empty value that is
                // not a number makes Double.parseDouble throw NumberFormatException, which is not
                // caught here.
                double wordCount = 0.0d;
                double readerCount = 0.0d;
                if (!TextUtils.isEmpty(bookInfo.getWordCount())) {
                    wordCount = Double.parseDouble(bookInfo.getWordCount());
                }
                if (!TextUtils.isEmpty(bookInfo.getReaderCount())) {
                    readerCount = Double.parseDouble(bookInfo.getReaderCount());
                }
                DecimalFormat decimalFormat = new DecimalFormat("#.0");
                // Values of 10000 or more are shown in units of ten thousand. For example, 1234567
                // becomes 123.4567, which the "#.0" format prints as "123.5". Smaller values are
                // printed undivided, with the plain unit.
                String wordUnit = "字・";
                String readerUnit = "人阅读";
                if (wordCount >= 10000.0d) {
                    wordCount /= 10000.0d;
                    wordUnit = "万字・";
                }
                if (readerCount >= 10000.0d) {
                    readerCount /= 10000.0d;
                    readerUnit = "万人阅读";
                }
                // The status line joins the category, the formatted word count and the formatted
                // reader count with the ・ separator. The one-decimal format also applies to
                // undivided values, so 9999 prints as "9999.0" and 0 prints as ".0".
                ch.bookStatus.setText((bookInfo.getCategory() + "・") + decimalFormat.format(wordCount) + wordUnit + decimalFormat.format(readerCount) + readerUnit);
                ch.bookStatus.setTextColor(this.reader.getTheme().getSubTextColor());
                // The book-level end time block appears only when the book provides a value. Its
                // question icon is the question_circle bitmap tinted with the accent color.
                // Tapping the block asks the listener for the monthly explanation with this line's
                // book id and chapter index.
                if (!(TextUtils.isEmpty(bookInfo.getEndBaoyueTime()) || ch.endBaoyueTimeTv == null)) {
                    ch.endBaoyueTimeLayout.setVisibility(View.VISIBLE);
                    ch.endBaoyueTimeTv.setText(bookInfo.getEndBaoyueTime());
                    ch.endBaoyueTimeQuestionImg.setImageBitmap(NetworkUtil.tintBitmap(((BitmapDrawable) view.getContext().getResources().getDrawable(R.drawable.question_circle)).getBitmap(), this.reader.getTheme().getAccentColor()));
                    ch.endBaoyueTimeLayout.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            UpDownAdapter2.this.listener.showMonthlyExplain(line.getPageInfo().bookId(), line.getPageInfo().getChapterIndex());
                        }
                    });
                }
                if (!TextUtils.isEmpty(bookInfo.getLabels())) {
                    ch.labelLayout.setVisibility(View.VISIBLE);
                    // Old label views are removed before rebuilding; without this, a recycled row
                    // would append new labels after the previous bind's labels.
                    ch.labelLayout.removeAllViews();
                    Resources res = view.getContext().getResources();
                    float labelTextSize = ((float) ReadSettings2.getInstance().getMinPadding()) / 28.0f;
                    int margin = res.getDimensionPixelSize(R.dimen.dp7);
                    // Labels arrive as a |-separated string. At most four non-empty labels are
                    // added, and the loop stops at the first label that would push the running
                    // character total past 14. Empty entries are skipped without counting.
                    // Example: "ab|cdefgh|ijklmn|o" gives totals 2, 8 and 14, then 15 at the
                    // fourth label, so three labels are shown.
                    String[] labels = bookInfo.getLabels().split("\\|");
                    int labelAmount = 1;
                    int labelTextSum = 0;
                    for (int index = 0; index < labels.length && labelAmount <= 4; index++) {
                        if (!TextUtils.isEmpty(labels[index])) {
                            labelTextSum += labels[index].length();
                            if (labelTextSum > 14) {
                                break;
                            }
                            TextView labelView = new TextView(view.getContext());
                            labelView.setTextColor(this.reader.getTheme().getTagColor());
                            labelView.setTextSize(0, labelTextSize);
                            labelView.setPadding(margin, res.getDimensionPixelSize(R.dimen.dp2), margin, res.getDimensionPixelSize(R.dimen.dp2));
                            labelView.setText(labels[index]);
                            // Each label gets its own tinted copy of the rounded background in the
                            // theme's border color. -2 for both params is WRAP_CONTENT, and the
                            // right margin reuses the dp7 value used for horizontal padding.
                            Drawable bg = NetworkUtil.tintDrawable(AppGlobals.getApplication().getResources().getDrawable(R.drawable.round_alpha_black), this.reader.getTheme().getBorderColor());
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                            layoutParams.rightMargin = margin;
                            labelView.setLayoutParams(layoutParams);
                            labelView.setBackground(bg);
                            ch.labelLayout.addView(labelView);
                            labelAmount++;
                        }
                    }
                }
                // The introduction block background and its tip color are themed on every bind,
                // even when the book has no introduction to show.
                ch.introductionLayout.setBackground(NetworkUtil.tintDrawable(AppGlobals.getApplication().getResources().getDrawable(R.drawable.corners_book_detail_bg), this.reader.getTheme().getDetailBgColor()));
                ch.introductionTipTv.setTextColor(this.reader.getTheme().getTextColor());
                // The introduction is bound only when the book has one and a line is available,
                // because the wide layout sizes it from the line's marginHeight.
                if (!TextUtils.isEmpty(bookInfo.getIntroduction()) && line != null) {
                    Resources resources = view.getContext().getResources();
                    if (ReadSettings2.getInstance().isWideLayout()) {
                        int topMarginOfPulisher = resources.getDimensionPixelSize(R.dimen.dp15);
                        float topMarginOfBookName = (float) resources.getDimensionPixelSize(R.dimen.dp20);
                        float introTextSize = ((float) ReadSettings2.getInstance().getMinPadding()) / 23.0f;
                        // space left for the introduction below cover, title, author lines and margins
                        float maxIntroHeight = ((((((float) line.marginHeight) - ((float) coverHeight)) - titleSize) - (2.0f * authorSize)) - (13.0f * topMarginOfBookName)) - ((float) topMarginOfPulisher);
                        // The available text width is the parent width minus a dp30 allowance. The
                        // same width is passed to countLines, so the measured line count matches
                        // how the text view wraps.
                        float introLineWith = ((float) parent.getWidth()) - ((float) resources.getDimensionPixelSize(R.dimen.dp30));
                        // maxLines is the available height divided by one line's height (the dp3
                        // spacing plus the text size), truncated. Example: 400 px of room with 6
                        // px spacing and 47 px text gives 400 / 53 = 7.5, so 7 lines.
                        int maxLines = (int) (maxIntroHeight / (resources.getDimensionPixelSize(R.dimen.dp3) + introTextSize));
                        ch.introductionTv.setTextColor(this.reader.getTheme().getSubTextColor());
                        ch.introductionTv.setText(bookInfo.getIntroduction());
                        // countLines measures the full introduction with the same width, line
                        // height and paint. When the result exceeds maxLines, the down arrow is
                        // shown in the theme text color, and tapping it calls the listener's
                        // showAuthorIntro with the book id.
                        int introLines = BitmapRenderer.countLines(bookInfo.getIntroduction(), introLineWith, (float) (resources.getDimensionPixelSize(R.dimen.dp3) + introTextSize), ch.introductionTv.getPaint());
                        ch.introductionTv.setMaxLines(maxLines);
                        Log.i("UpDownAdapter", "---getChildView------>maxLines: " + maxLines + ", allLines: " + introLines);
                        if (introLines > maxLines) {
                            ch.downArrowImg.setVisibility(View.VISIBLE);
                            ch.downArrowImg.setImageBitmap(NetworkUtil.tintBitmap(((BitmapDrawable) resources.getDrawable(R.drawable.down)).getBitmap(), this.reader.getTheme().getTextColor()));
                            ch.downArrowImg.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    UpDownAdapter2.this.listener.showAuthorIntro(line.getPageInfo().bookId());
                                }
                            });
                        }
                    } else {
                        // Outside the wide layout the introduction is cut to a single line and the
                        // arrow is hidden, though its tinted bitmap and click handler are still
                        // set.
                        ch.introductionTv.setMaxLines(1);
                        ch.introductionTv.setTextColor(this.reader.getTheme().getSubTextColor());
                        ch.introductionTv.setText(bookInfo.getIntroduction());
                        ch.downArrowImg.setVisibility(View.GONE);
                        ch.downArrowImg.setImageBitmap(NetworkUtil.tintBitmap(((BitmapDrawable) resources.getDrawable(R.drawable.down)).getBitmap(), this.reader.getTheme().getTextColor()));
                        ch.downArrowImg.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                UpDownAdapter2.this.listener.showAuthorIntro(line.getPageInfo().bookId());
                            }
                        });
                    }
                }
                // Bookshelf membership is looked up for the current user id on every bind. Only
                // the not-yet-added case gets the underlined prompt and a click handler that calls
                // addToBookcase with the line's book id and chapter index.
                if (AppGlobals.getBookshelfManager().isInBookshelf(UserSession.getUserId(), bookInfo.getBookId())) {
                    ch.addToBookshelfTv.setText("已加入书架");
                    ch.addToBookshelfTv.setTextColor(this.reader.getTheme().getSubTextColor());
                } else {
                    SpannableString addText = new SpannableString("加入书架 随时阅读");
                    addText.setSpan(new UnderlineSpan(), 0, addText.length(), 17);
                    ch.addToBookshelfTv.setText(addText);
                    ch.addToBookshelfTv.setTextColor(-9924407);
                    ch.addToBookshelfTv.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            UpDownAdapter2.this.listener.addToBookcase(line.getPageInfo().bookId(), line.getPageInfo().getChapterIndex());
                        }
                    });
                }
            }
            view.setLine(line);
            return view;
        } else if (childType == 11) {
            // Chapter comment entry. The count comes from the cached chapter for this group. A
            // total of 0, or a missing chapter, shows the prompt text in the muted color instead
            // of a count followed by 条.
            final ChapterCommentHolder ch2;
            ChapterCommentView chapterCommentView;
            if (convertView instanceof ChapterCommentView) {
                AbsListView.LayoutParams params2 = (AbsListView.LayoutParams) convertView.getLayoutParams();
                if (params2.width != parent.getWidth()) {
                    params2.width = parent.getWidth();
                }
                if (!(line == null || params2.height == line.marginHeight)) {
                    params2.height = line.marginHeight;
                    convertView.setLayoutParams(params2);
                }
                ch2 = (ChapterCommentHolder) convertView.getTag();
                chapterCommentView = (ChapterCommentView) convertView;
            } else {
                ch2 = new ChapterCommentHolder();
                chapterCommentView = (ChapterCommentView) LayoutInflater.from(AppGlobals.getContext()).inflate(R.layout.read_updown_chapter_comment, null);
                if (line != null) {
                    chapterCommentView.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(), line.marginHeight));
                }
                ch2.commentTip = (TextView) chapterCommentView.findViewById(R.id.tv_comment_tip);
                ch2.commentCount = (TextView) chapterCommentView.findViewById(R.id.tv_comment_count);
                ch2.chapterCommentLayout = (RelativeLayout) chapterCommentView.findViewById(R.id.rl_chapter_comment);
                chapterCommentView.setTag(ch2);
            }
            ch2.commentTip.setTextColor(this.reader.getTheme().getCommentTipColor());
            ch2.commentTip.setTextSize(0, ReadSettings2.getInstance().getCommentTipTextSize());
            ChapterPaginator chapterItem = getChapterItem(groupPosition);
            int commentTotal = chapterItem != null ? chapterItem.getCommentTotal() : 0;
            String text = null;
            if (commentTotal > 0) {
                text = commentTotal + "条";
                ch2.commentCount.setTextColor(this.reader.getTheme().getCommentCountColor());
            } else {
                text = "赶快抢沙发！";
                ch2.commentCount.setTextColor(this.reader.getTheme().getMutedColor());
            }
            ch2.commentCount.setTextSize(0, ReadSettings2.getInstance().getCommentCountTextSize());
            ch2.commentCount.setText(text);
            // The click handler checks the line, its page info and the reader before use. It opens
            // ChapterCommentActivity with the group index stamped on the line at the top of this
            // method. The reader's context is cast to Activity for that start call.
            ch2.chapterCommentLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (!(line == null || line.getPageInfo() == null || UpDownAdapter2.this.reader == null)) {
                        ChapterCommentActivity.startWithGroupPosition((Activity) UpDownAdapter2.this.reader.getContext(), line.getPageInfo().bookId(), line.getPageInfo().chapterId(), line.getPageInfo().getChapterName(), line.lineIndex);
                    }
                }
            });
            chapterCommentView.setLine(line);
            return chapterCommentView;
        } else if (childType == 6) {
            // End link row. It reuses ChapterCommentHolder and fills only the link text, icon and
            // container. Both the text and the icon open the read-end screen through the listener.
            final ChapterCommentHolder ch3;
            EndLinkView endLinkView;
            if (convertView instanceof EndLinkView) {
                AbsListView.LayoutParams params3 = (AbsListView.LayoutParams) convertView.getLayoutParams();
                if (params3.width != parent.getWidth()) {
                    params3.width = parent.getWidth();
                }
                if (!(line == null || params3.height == line.marginHeight)) {
                    params3.height = line.marginHeight;
                    convertView.setLayoutParams(params3);
                }
                ch3 = (ChapterCommentHolder) convertView.getTag();
                endLinkView = (EndLinkView) convertView;
            } else {
                ch3 = new ChapterCommentHolder();
                endLinkView = (EndLinkView) LayoutInflater.from(AppGlobals.getContext()).inflate(R.layout.read_updown_chapter_end_link, null);
                if (line != null) {
                    endLinkView.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(), line.marginHeight));
                }
                ch3.linkText = (TextView) endLinkView.findViewById(R.id.link_txt);
                ch3.iconView = (ImageView) endLinkView.findViewById(R.id.link_icon);
                ch3.endContainer = (LinearLayout) endLinkView.findViewById(R.id.end_link);
                endLinkView.setTag(ch3);
            }
            ch3.linkText.setTextSize(0, ReadSettings2.getInstance().getSmallTextSize());
            ch3.linkText.setText(line.getTitle());
            // The line's isJustified flag doubles here as the icon switch between huodong and
            // read_yuepiao. The purchase row's footer below repeats the same choice.
            if (line.isJustified()) {
                ch3.iconView.setImageResource(R.drawable.huodong);
            } else {
                ch3.iconView.setImageResource(R.drawable.read_yuepiao);
            }
            ch3.linkText.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    UpDownAdapter2.this.listener.showReadEndActivity();
                }
            });
            ch3.iconView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    UpDownAdapter2.this.listener.showReadEndActivity();
                }
            });
            endLinkView.setLine(line);
            return endLinkView;
        } else if (childType == 7) {
            // Purchase panel. It also uses ChapterCommentHolder and looks up every subview once at
            // inflation. Both the unsuffixed and the Land variants of the monthly and whole-book
            // blocks are held, and the bind below fills one set and hides the other.
            final ChapterCommentHolder ch4;
            OrderView orderView;
            if (convertView instanceof OrderView) {
                AbsListView.LayoutParams params4 = (AbsListView.LayoutParams) convertView.getLayoutParams();
                if (params4.width != parent.getWidth()) {
                    params4.width = parent.getWidth();
                }
                if (!(line == null || params4.height == line.marginHeight)) {
                    params4.height = line.marginHeight;
                    convertView.setLayoutParams(params4);
                }
                ch4 = (ChapterCommentHolder) convertView.getTag();
                orderView = (OrderView) convertView;
            } else {
                ch4 = new ChapterCommentHolder();
                orderView = (OrderView) LayoutInflater.from(AppGlobals.getContext()).inflate(R.layout.read_updown_order_layout, null);
                if (line != null) {
                    orderView.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(), line.marginHeight));
                }
                ch4.chapterName = (TextView) orderView.findViewById(R.id.chapter_name);
                ch4.chapterContent = (TextView) orderView.findViewById(R.id.chapter_content);
                ch4.marginLayout = orderView.findViewById(R.id.margin_layout);
                ch4.priceLayout = (LinearLayout) orderView.findViewById(R.id.price_layout);
                ch4.price = (TextView) orderView.findViewById(R.id.price);
                ch4.priceTxt = (TextView) orderView.findViewById(R.id.price_txt);
                ch4.discountPrice = (TextView) orderView.findViewById(R.id.discount_price);
                ch4.balance = (TextView) orderView.findViewById(R.id.balance);
                ch4.buyBtnTip = (TextView) orderView.findViewById(R.id.buy_btn_tip);
                ch4.orderButton = (Button) orderView.findViewById(R.id.order_btn);
                ch4.autoBuyCheckBox = (CheckBox) orderView.findViewById(R.id.auto_buy_check_box);
                ch4.otherChoice = (LinearLayout) orderView.findViewById(R.id.other_choice);
                ch4.batchBuy = (TextView) orderView.findViewById(R.id.batch_buy);
                ch4.batchBuy.setTextColor(-9924407);
                // The batch subscription text, its underline span and its color are set only at
                // inflation, because they never change between binds.
                SpannableString msp = new SpannableString("批量订阅VIP章节");
                msp.setSpan(new UnderlineSpan(), 0, msp.length(), 17);
                ch4.batchBuy.setText(msp);
                ch4.baoyueTv = (TextView) orderView.findViewById(R.id.baoyue);
                ch4.specialPriceTv = (TextView) orderView.findViewById(R.id.tejia);
                ch4.allBookFreeTip = (TextView) orderView.findViewById(R.id.all_book_free_tip);
                ch4.linkText = (TextView) orderView.findViewById(R.id.huodong_txt);
                ch4.iconView = (ImageView) orderView.findViewById(R.id.huodong_icon);
                ch4.endContainer = (LinearLayout) orderView.findViewById(R.id.end_huodong);
                ch4.openBaoyueLayout = (LinearLayout) orderView.findViewById(R.id.open_baoyue_layout);
                ch4.openBaoyueTv = (TextView) orderView.findViewById(R.id.open_baoyue_tv);
                ch4.endBaoyueTime = (TextView) orderView.findViewById(R.id.end_baoyue_time);
                ch4.wholeBookSubscribeLayout = (RelativeLayout) orderView.findViewById(R.id.whole_book_subscribe_layout);
                ch4.wholeBookPrice = (TextView) orderView.findViewById(R.id.whole_book_subscribe_price);
                ch4.wholeBookOldPrice = (TextView) orderView.findViewById(R.id.whole_book_subscribe_old_price);
                ch4.openBaoyueLayoutLand = (LinearLayout) orderView.findViewById(R.id.open_baoyue_layout_land);
                ch4.openBaoyueTvLand = (TextView) orderView.findViewById(R.id.open_baoyue_tv_land);
                ch4.endBaoyueTimeLand = (TextView) orderView.findViewById(R.id.end_baoyue_time_land);
                ch4.wholeBookSubscribeLayoutLand = (RelativeLayout) orderView.findViewById(R.id.whole_book_subscribe_layout_land);
                ch4.wholeBookPriceLand = (TextView) orderView.findViewById(R.id.whole_book_subscribe_price_land);
                ch4.wholeBookOldPriceLand = (TextView) orderView.findViewById(R.id.whole_book_subscribe_old_price_land);
                orderView.setTag(ch4);
            }
            // A user id of "0" gets the login variant: every price and purchase block is hidden
            // and the spacer is shown. The button records the line's chapter index as pending, or
            // -1 when no line or page info exists, then sets clickNewWelfare and raises the
            // welfare click.
            if ("0".equals(UserSession.getUserId())) {
                ch4.priceLayout.setVisibility(View.GONE);
                ch4.balance.setVisibility(View.GONE);
                ch4.autoBuyCheckBox.setVisibility(View.GONE);
                ch4.otherChoice.setVisibility(View.GONE);
                ch4.allBookFreeTip.setVisibility(View.GONE);
                ch4.openBaoyueLayout.setVisibility(View.GONE);
                ch4.wholeBookSubscribeLayout.setVisibility(View.GONE);
                ch4.openBaoyueLayoutLand.setVisibility(View.GONE);
                ch4.wholeBookSubscribeLayoutLand.setVisibility(View.GONE);
                ch4.marginLayout.setVisibility(View.VISIBLE);
                ch4.orderButton.setText("登录后继续阅读");
                ch4.orderButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        if (!(UpDownAdapter2.this.reader == null || line == null || line.getPageInfo() == null)) {
                            UpDownAdapter2.this.reader.setPendingChapterIndex(line.getPageInfo().getChapterIndex());
                        } else if (UpDownAdapter2.this.reader != null) {
                            UpDownAdapter2.this.reader.setPendingChapterIndex(-1);
                        }
                        ReadApplicationLike.clickNewWelfare = true;
                        UpDownAdapter2.this.listener.onWelfareClick();
                    }
                });
            } else {
                // In this branch the purchase blocks are shown again. This is needed because the
                // login variant hides them on the same view class, and a recycled row may come
                // from that variant.
                ch4.priceLayout.setVisibility(View.VISIBLE);
                ch4.balance.setVisibility(View.VISIBLE);
                ch4.autoBuyCheckBox.setVisibility(View.VISIBLE);
                ch4.otherChoice.setVisibility(View.VISIBLE);
                ch4.marginLayout.setVisibility(View.GONE);
                ch4.priceTxt.setTextColor(this.reader.getTheme().getSubTextColor());
                ch4.price.setTextColor(this.reader.getTheme().getSubTextColor());
                ch4.discountPrice.setTextColor(this.reader.getTheme().getTextColor());
                ch4.balance.setTextColor(this.reader.getTheme().getSubTextColor());
                ch4.autoBuyCheckBox.setTextColor(this.reader.getTheme().getTextColor());
                ch4.baoyueTv.setTextColor(this.reader.getTheme().getTextColor());
                ch4.specialPriceTv.setTextColor(this.reader.getTheme().getTextColor());
                // A non-empty extra string on the line becomes the free-book tip. The tip's
                // visibility also decides the margins chosen further down for the price block.
                if (TextUtils.isEmpty(line.getExtra())) {
                    ch4.allBookFreeTip.setVisibility(View.GONE);
                } else {
                    ch4.allBookFreeTip.setVisibility(View.VISIBLE);
                    ch4.allBookFreeTip.setText(line.getExtra());
                }
                // Account data arrives on the line. When it is null, the price, balance and button
                // text keep whatever the view last held, and only the batch link below is rebound.
                Entity.UserInfo user = line.getUser();
                if (user != null) {
                    // Recharge equal to 1 switches the button to the recharge flow, passing the
                    // chapter index and the auto-buy box as 1 or 0. Any other value shows the
                    // combined balance and pays for this chapter with the book id, chapter id,
                    // chapter index and the same box value.
                    if (user.Recharge == 1) {
                        ch4.balance.setText("余额：" + user.Account + "潇湘币");
                        ch4.orderButton.setText("余额不足，请先充值");
                        ch4.orderButton.setOnClickListener(new OnClickListener() {
                            public void onClick(View view) {
                                UpDownAdapter2.this.listener.openRecharge(line.getPageInfo().getChapterIndex(), ch4.autoBuyCheckBox.isChecked() ? 1 : 0);
                            }
                        });
                    } else {
                        ch4.balance.setText("余额：" + user.Account + "潇湘币+" + user.Yuanbao + "元宝+" + user.Tiyanbi + "体验币");
                        ch4.orderButton.setText("订阅本章");
                        ch4.orderButton.setOnClickListener(new OnClickListener() {
                            public void onClick(View view) {
                                UpDownAdapter2.this.listener.onPayButtonClick(line.getPageInfo().bookId(), line.getPageInfo().chapterId(), line.getPageInfo().getChapterIndex(), ch4.autoBuyCheckBox.isChecked() ? 1 : 0);
                            }
                        });
                    }
                    // Badge precedence: the red package tip needs Recharge other than 1 and
                    // RedPackage 1. The first-recharge tip needs Recharge 1 and FirstRecharge 1.
                    // Every other combination hides the badge; for example, Recharge 1, RedPackage
                    // 1 and FirstRecharge 0 hides it.
                    if (user.Recharge != 1 && user.RedPackage == 1) {
                        ch4.buyBtnTip.setVisibility(View.VISIBLE);
                        ch4.buyBtnTip.setText("可抢订阅红包");
                        ch4.buyBtnTip.setTextColor(-16777216);
                        ch4.buyBtnTip.setBackgroundColor(-1862270977);
                    } else if (user.Recharge != 1 || user.FirstRecharge != 1) {
                        ch4.buyBtnTip.setVisibility(View.GONE);
                    } else {
                        ch4.buyBtnTip.setVisibility(View.VISIBLE);
                        ch4.buyBtnTip.setText("首充双倍");
                        ch4.buyBtnTip.setTextColor(-1);
                        ch4.buyBtnTip.setBackgroundColor(-3276800);
                    }
                    // Without a discount percentage (empty or "0"), the original price is struck
                    // through only when it differs from DiscountPrice. 16 is
                    // Paint.STRIKE_THRU_TEXT_FLAG, and clearing it for equal prices removes a
                    // strike left from an earlier bind. A null Price takes the struck-through
                    // path.
                    if (TextUtils.isEmpty(user.Discount) || "0".equals(user.Discount)) {
                        String str = user.Price;
                        if (str != null && str.equals(user.DiscountPrice)) {
                            ch4.price.getPaint().setFlags(ch4.price.getPaint().getFlags() & ~16);
                            ch4.price.setText(user.Price);
                            ch4.discountPrice.setText(null);
                        } else {
                            ch4.price.setText(user.Price);
                            ch4.price.getPaint().setFlags(16);
                            ch4.discountPrice.setText(user.DiscountPrice);
                        }
                    } else {
                        ch4.price.setText(user.Price);
                        ch4.price.getPaint().setFlags(16);
                        // The discount is parsed as an integer in tenths. A multiple of ten prints
                        // as a whole number and other values as a float, so 80 shows 8 and 85
                        // shows 8.5. A non-numeric value makes Integer.valueOf throw
                        // NumberFormatException.
                        int discount = Integer.valueOf(user.Discount).intValue();
                        if (discount % 10 == 0) {
                            ch4.discountPrice.setText(user.DiscountPrice + "（限时" + (discount / 10) + "折）");
                        } else {
                            ch4.discountPrice.setText(user.DiscountPrice + "（限时" + (((float) discount) / 10.0f) + "折）");
                        }
                    }
                    // The special price entry and the monthly entry are updated only when there is
                    // neither an open button text nor a whole-book price. Otherwise both views
                    // keep the visibility and handlers from their previous bind.
                    if (TextUtils.isEmpty(user.OpenBaoyueButtonText) && TextUtils.isEmpty(user.WholeBookPrice)) {
                        if (!TextUtils.isEmpty(user.SpecialPrice) && !"0".equals(user.SpecialPrice)) {
                            ch4.specialPriceTv.setVisibility(View.VISIBLE);
                            ch4.specialPriceTv.setText("全本特价" + user.SpecialPrice + "潇湘币");
                            ch4.specialPriceTv.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    UpDownAdapter2.this.listener.onWholeBookClick(line.getPageInfo().bookId(), line.getPageInfo().getChapterIndex());
                                }
                            });
                        } else {
                            ch4.specialPriceTv.setVisibility(View.GONE);
                        }
                        // BaoyueBook equal to 1 shows the entry, and tapping it calls
                        // purchaseMonthly with the chapter index; any other value hides it.
                        if (user.BaoyueBook == 1) {
                            ch4.baoyueTv.setVisibility(View.VISIBLE);
                            ch4.baoyueTv.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    UpDownAdapter2.this.listener.purchaseMonthly(line.getPageInfo().getChapterIndex());
                                }
                            });
                        } else {
                            ch4.baoyueTv.setVisibility(View.GONE);
                        }
                    }
                    // The checkbox is set from AutoBuy == 1 on each bind. The pay and recharge
                    // handlers read the box's state at click time, so a user's change after
                    // binding is what gets sent.
                    ch4.autoBuyCheckBox.setChecked(user.AutoBuy == 1);
                    View baoyueLayout;
                    View wholeBookLayout;
                    TextView endBaoyueTimeView;
                    TextView openBaoyueView;
                    TextView wholeBookPriceView;
                    TextView wholeBookOldPriceView;
                    // isWideLayout picks which set of blocks is used. The wide layout uses the
                    // unsuffixed views and hides the Land ones; otherwise the Land views are used
                    // and the unsuffixed ones hidden. The six locals let the code below fill
                    // either set the same way.
                    if (ReadSettings2.getInstance().isWideLayout()) {
                        ch4.openBaoyueLayoutLand.setVisibility(View.GONE);
                        ch4.wholeBookSubscribeLayoutLand.setVisibility(View.GONE);
                        baoyueLayout = ch4.openBaoyueLayout;
                        wholeBookLayout = ch4.wholeBookSubscribeLayout;
                        endBaoyueTimeView = ch4.endBaoyueTime;
                        openBaoyueView = ch4.openBaoyueTv;
                        wholeBookPriceView = ch4.wholeBookPrice;
                        wholeBookOldPriceView = ch4.wholeBookOldPrice;
                    } else {
                        ch4.openBaoyueLayout.setVisibility(View.GONE);
                        ch4.wholeBookSubscribeLayout.setVisibility(View.GONE);
                        baoyueLayout = ch4.openBaoyueLayoutLand;
                        wholeBookLayout = ch4.wholeBookSubscribeLayoutLand;
                        endBaoyueTimeView = ch4.endBaoyueTimeLand;
                        openBaoyueView = ch4.openBaoyueTvLand;
                        wholeBookPriceView = ch4.wholeBookPriceLand;
                        wholeBookOldPriceView = ch4.wholeBookOldPriceLand;
                    }
                    // A non-empty OpenBaoyueButtonText takes priority: the monthly block is shown
                    // and the whole-book block's visibility is not touched. The whole-book block
                    // shows only when there is no such text and WholeBookPrice is non-empty, with
                    // the old price struck through.
                    if (TextUtils.isEmpty(user.OpenBaoyueButtonText)) {
                        baoyueLayout.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(user.WholeBookPrice)) {
                            wholeBookLayout.setVisibility(View.GONE);
                        } else {
                            wholeBookLayout.setVisibility(View.VISIBLE);
                            wholeBookLayout.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    UpDownAdapter2.this.listener.onWholeBookClick(line.getPageInfo().bookId(), line.getPageInfo().getChapterIndex());
                                }
                            });
                            wholeBookPriceView.setText(user.WholeBookPrice);
                            wholeBookOldPriceView.setText(user.WholeBookOldPrice);
                            wholeBookOldPriceView.getPaint().setFlags(16);
                        }
                    } else {
                        baoyueLayout.setVisibility(View.VISIBLE);
                        // The end time inside the monthly block appears only when the account data
                        // carries one. Tapping it shows the monthly explanation, and the button
                        // itself calls buyMonthly.
                        if (TextUtils.isEmpty(user.EndBaoyueTime)) {
                            endBaoyueTimeView.setVisibility(View.GONE);
                        } else {
                            endBaoyueTimeView.setVisibility(View.VISIBLE);
                            endBaoyueTimeView.setText(user.EndBaoyueTime);
                            endBaoyueTimeView.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    UpDownAdapter2.this.listener.showMonthlyExplain(line.getPageInfo().bookId(), line.getPageInfo().getChapterIndex());
                                }
                            });
                        }
                        openBaoyueView.setText(user.OpenBaoyueButtonText);
                        openBaoyueView.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                UpDownAdapter2.this.listener.buyMonthly(line.getPageInfo().bookId(), line.getPageInfo().getChapterIndex());
                            }
                        });
                    }
                }
                // The batch link is rebound for every signed-in user, with or without account
                // data, using the line's book id and chapter index.
                ch4.batchBuy.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        UpDownAdapter2.this.listener.subscribeBatch(line.getPageInfo().bookId(), line.getPageInfo().getChapterIndex());
                    }
                });
            }
            // The chapter name and body preview are bound for both the login and signed-in
            // variants. The preview text comes from the reader's page state, not from the line.
            ch4.chapterName.setText(line.getPageInfo().getChapterName());
            ch4.chapterName.setTextColor(this.reader.getTheme().getTextColor());
            LinearLayout.LayoutParams lp;
            LinearLayout.LayoutParams autoPayParams;
            // Wide layout spacing: five preview lines and larger gaps. The price block is pushed
            // 100 dp down when no free tip is shown and 30 dp when it is. Otherwise there is one
            // preview line and gaps of 15 dp or less. The tip's visibility has to be settled above
            // before these checks run.
            if (ReadSettings2.getInstance().isWideLayout()) {
                lp = (LinearLayout.LayoutParams) ch4.chapterContent.getLayoutParams();
                lp.setMargins(0, DisplayUtil.dpToPx(30.0f), 0, 0);
                ch4.chapterContent.setLayoutParams(lp);
                ch4.chapterContent.setMaxLines(5);
                if (ch4.allBookFreeTip.getVisibility() == View.VISIBLE) {
                    lp = (LinearLayout.LayoutParams) ch4.allBookFreeTip.getLayoutParams();
                    lp.setMargins(0, DisplayUtil.dpToPx(70.0f), 0, DisplayUtil.dpToPx(5.0f));
                    ch4.allBookFreeTip.setLayoutParams(lp);
                }
                lp = (LinearLayout.LayoutParams) ch4.priceLayout.getLayoutParams();
                if (ch4.allBookFreeTip.getVisibility() == View.VISIBLE) {
                    lp.setMargins(0, DisplayUtil.dpToPx(30.0f), 0, DisplayUtil.dpToPx(5.0f));
                } else {
                    lp.setMargins(0, DisplayUtil.dpToPx(100.0f), 0, DisplayUtil.dpToPx(5.0f));
                }
                ch4.priceLayout.setLayoutParams(lp);
                autoPayParams = (LinearLayout.LayoutParams) ch4.autoBuyCheckBox.getLayoutParams();
                autoPayParams.setMargins(0, DisplayUtil.dpToPx(15.0f), 0, DisplayUtil.dpToPx(15.0f));
                ch4.autoBuyCheckBox.setLayoutParams(autoPayParams);
            } else {
                lp = (LinearLayout.LayoutParams) ch4.chapterContent.getLayoutParams();
                lp.setMargins(0, DisplayUtil.dpToPx(8.0f), 0, 0);
                ch4.chapterContent.setLayoutParams(lp);
                ch4.chapterContent.setMaxLines(1);
                if (ch4.allBookFreeTip.getVisibility() == View.VISIBLE) {
                    lp = (LinearLayout.LayoutParams) ch4.allBookFreeTip.getLayoutParams();
                    lp.setMargins(0, DisplayUtil.dpToPx(15.0f), 0, DisplayUtil.dpToPx(5.0f));
                    ch4.allBookFreeTip.setLayoutParams(lp);
                }
                lp = (LinearLayout.LayoutParams) ch4.priceLayout.getLayoutParams();
                if (ch4.allBookFreeTip.getVisibility() == View.VISIBLE) {
                    lp.setMargins(0, 0, 0, DisplayUtil.dpToPx(2.0f));
                } else {
                    lp.setMargins(0, DisplayUtil.dpToPx(8.0f), 0, DisplayUtil.dpToPx(2.0f));
                }
                ch4.priceLayout.setLayoutParams(lp);
                autoPayParams = (LinearLayout.LayoutParams) ch4.autoBuyCheckBox.getLayoutParams();
                autoPayParams.setMargins(0, DisplayUtil.dpToPx(5.0f), 0, DisplayUtil.dpToPx(5.0f));
                ch4.autoBuyCheckBox.setLayoutParams(autoPayParams);
            }
            ch4.chapterContent.setText(this.reader.getPageState().getChapterContent());
            ch4.chapterContent.setTextColor(this.reader.getTheme().getTextColor());
            ch4.allBookFreeTip.setTextSize(0, ReadSettings2.getInstance().getSmallTextSize());
            ch4.allBookFreeTip.setTextColor(this.reader.getTheme().getPriceColor());
            ch4.price.setTextSize(0, ReadSettings2.getInstance().getSmallTextSize());
            ch4.discountPrice.setTextSize(0, ReadSettings2.getInstance().getSmallTextSize());
            ch4.balance.setTextSize(0, ReadSettings2.getInstance().getSmallTextSize());
            ch4.batchBuy.setTextSize(0, ReadSettings2.getInstance().getSmallTextSize());
            ch4.baoyueTv.setTextSize(0, ReadSettings2.getInstance().getSmallTextSize());
            ch4.specialPriceTv.setTextSize(0, ReadSettings2.getInstance().getSmallTextSize());
            ch4.orderButton.setTextSize(0, ReadSettings2.getInstance().getButtonTextSize());
            ch4.orderButton.setTextColor(this.reader.getTheme().getTextColor());
            // The button background is a fresh tinted copy of read_order_btn in the theme's order
            // button color, set on each bind so theme changes reach recycled rows.
            ch4.orderButton.setBackground(NetworkUtil.tintDrawable(AppGlobals.getApplication().getResources().getDrawable(R.drawable.read_order_btn), this.reader.getTheme().getOrderBtnColor()));
            ch4.autoBuyCheckBox.setTextSize(0, ReadSettings2.getInstance().getSmallTextSize());
            // The footer inside the purchase panel appears only when the line has a title. It uses
            // the same icon rule and read-end action as the standalone end link row.
            if (TextUtils.isEmpty(line.getTitle())) {
                ch4.endContainer.setVisibility(View.GONE);
            } else {
                ch4.endContainer.setVisibility(View.VISIBLE);
                ch4.linkText.setTextSize(0, ReadSettings2.getInstance().getSmallTextSize());
                ch4.linkText.setText(line.getTitle());
                if (line.isJustified()) {
                    ch4.iconView.setImageResource(R.drawable.huodong);
                } else {
                    ch4.iconView.setImageResource(R.drawable.read_yuepiao);
                }
                ch4.linkText.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        UpDownAdapter2.this.listener.showReadEndActivity();
                    }
                });
                ch4.iconView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        UpDownAdapter2.this.listener.showReadEndActivity();
                    }
                });
            }
            orderView.setLine(line);
            return orderView;
        } else if (childType == 8) {
            // Retry row. An error code of -1 from the reader's page state selects the first tip
            // text, and any other code the second. The button asks the listener to retry the
            // line's chapter index.
            final ChapterCommentHolder ch5;
            RetryView retryView;
            if (convertView instanceof RetryView) {
                AbsListView.LayoutParams params5 = (AbsListView.LayoutParams) convertView.getLayoutParams();
                if (params5.width != parent.getWidth()) {
                    params5.width = parent.getWidth();
                }
                if (!(line == null || params5.height == line.marginHeight)) {
                    params5.height = line.marginHeight;
                    convertView.setLayoutParams(params5);
                }
                ch5 = (ChapterCommentHolder) convertView.getTag();
                retryView = (RetryView) convertView;
            } else {
                ch5 = new ChapterCommentHolder();
                retryView = (RetryView) LayoutInflater.from(AppGlobals.getContext()).inflate(R.layout.read_updown_retry_layout, null);
                if (line != null) {
                    retryView.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(), line.marginHeight));
                }
                ch5.chapterName = (TextView) retryView.findViewById(R.id.chapter_name);
                ch5.tip = (TextView) retryView.findViewById(R.id.tip);
                ch5.orderButton = (Button) retryView.findViewById(R.id.order_btn);
                retryView.setTag(ch5);
            }
            if (this.reader.getPageState().getErrorCode() == -1) {
                ch5.tip.setText("章节内容获取失败");
            } else {
                ch5.tip.setText("网络异常，请检查您的网络");
            }
            ch5.orderButton.setText("重试");
            ch5.chapterName.setText(line.getPageInfo().getChapterName());
            ch5.chapterName.setTextColor(this.reader.getTheme().getTextColor());
            ch5.tip.setTextColor(this.reader.getTheme().getSubTextColor());
            ch5.orderButton.setTextColor(this.reader.getTheme().getTextColor());
            ch5.orderButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    UpDownAdapter2.this.listener.onRetryClick(line.getPageInfo().getChapterIndex());
                }
            });
            retryView.setLine(line);
            return retryView;
        } else {
            // Any other type is a plain text line drawn by UpDownLineView. A new view receives the
            // cache once, at creation. A recycled view keeps the cache it was created with, so a
            // later setDataSource call does not reach views already built.
            UpDownLineView lineView;
            if (convertView instanceof UpDownLineView) {
                AbsListView.LayoutParams params6 = (AbsListView.LayoutParams) convertView.getLayoutParams();
                if (params6.width != parent.getWidth()) {
                    params6.width = parent.getWidth();
                }
                if (!(line == null || params6.height == line.marginHeight)) {
                    params6.height = line.marginHeight;
                    convertView.setLayoutParams(params6);
                }
                lineView = (UpDownLineView) convertView;
            } else {
                lineView = new UpDownLineView(parent.getContext());
                lineView.setUpDownCache(this.dataSource);
                if (line != null) {
                    lineView.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(), line.marginHeight));
                }
            }
            lineView.setLine(line);
            return lineView;
        }
    }

    /**
     * Shared view holder for the comment, end link, purchase and retry rows. Each branch fills
     * only the fields its layout has, so the other fields stay null on that row's holder. Reuse is
     * decided by view class, so a holder is only read by the branch that created it.
     */
    private class ChapterCommentHolder {
        public ImageView iconView;
        public TextView commentTip;
        public LinearLayout openBaoyueLayout;
        public RelativeLayout wholeBookSubscribeLayout;
        public TextView wholeBookOldPrice;
        public TextView openBaoyueTvLand;
        public TextView wholeBookPriceLand;
        public TextView wholeBookOldPriceLand;
        public LinearLayout endContainer;
        public RelativeLayout chapterCommentLayout;
        public TextView commentCount;
        public TextView openBaoyueTv;
        public TextView endBaoyueTime;
        public TextView wholeBookPrice;
        public LinearLayout openBaoyueLayoutLand;
        public TextView endBaoyueTimeLand;
        public RelativeLayout wholeBookSubscribeLayoutLand;
        public View marginLayout;
        public TextView authorName;
        public TextView statusTv;
        public TextView chapterName;
        public TextView tip;
        public TextView buyBtnTip;
        public TextView batchBuy;
        public Button orderButton;
        public TextView linkText;
        public LinearLayout priceLayout;
        public LinearLayout otherChoice;
        public TextView balanceTip;
        public TextView price;
        public TextView discountPrice;
        public TextView balance;
        public TextView chapterContent;
        public TextView priceTxt;
        public TextView titleTv;
        public TextView specialPriceTv;
        public TextView baoyueTv;
        public TextView allBookFreeTip;
        public TextView subtitle;
        public CheckBox autoBuyCheckBox;
    }

    private class CopyrightHolder {
        public ImageView coverImage;
        public TextView authorName;
        public TextView bookStatus;
        public View endBaoyueTimeLayout;
        public TextView introductionTv;
        public View introductionLayout;
        public TextView copyright;
        public TextView copyrightLaw;
        public TextView coverFlagTv;
        public TextView bookName;
        public TextView simplifyAuthorLevelName;
        public TextView endBaoyueTimeTv;
        public ImageView endBaoyueTimeQuestionImg;
        public LinearLayout labelLayout;
        public TextView introductionTipTv;
        public ImageView downArrowImg;
        public TextView addToBookshelfTv;
        public TextView copyrightEnterprise;
    }
}
