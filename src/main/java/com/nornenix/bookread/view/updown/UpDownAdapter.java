/*
 * Adapts chapters and their text lines held in an UpDownCache to an expandable list: each group is
 * a chapter and each child is a TextLine. Group rows are hidden placeholders, so only line rows
 * are visible. getChildView picks a row view from the line's layoutType. Types 6, 10, 11, 7 and 8
 * get inflated views with holders, filled from the ReadPagePresenter's book info, theme and page
 * state. Every other type gets an UpDownLineView that draws the line itself. Clicks go to the
 * ReadViewEventListener set through setLine, and setUpDownCache should come before setBookData so
 * the cache also gets the data source.
 */
package com.nornenix.bookread.view.updown;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornenix.NetworkUtil;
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

import java.text.DecimalFormat;
import java.util.List;

/**
 * Holds no rows of its own: group and child counts, items and types all come from upDownCache.
 * With no cache the list reports zero groups and zero children, so binding never runs.
 */
public class UpDownAdapter extends BaseExpandableListAdapter {

    /**
     * Source of chapters and lines, and null until setUpDownCache is called. Every accessor below
     * checks for null and then returns 0, null or false instead of reading from it.
     */
    private UpDownCache upDownCache;

    /**
     * Does nothing, because the cache, the presenter and the listener all arrive later through
     * setters. getChildView reads bookData and the listener without null checks on most paths, so
     * both must be set before special rows are bound.
     */
    public UpDownAdapter() {

    }
    /**
     * Supplies book info, theme colors, page state and the Activity context. It is read on every
     * bind of row types 6, 10, 11, 7 and 8, and setBookData also forwards it to the cache.
     */
    private ReadPagePresenter bookData;
    /**
     * One holder class shared by four row types: end link, chapter comment, order and retry. Each
     * type fills only the fields its layout has, and the rest stay null. This works because a
     * recycled view is reused only by the branch whose view class matches, so a holder is never
     * read for fields its branch did not fill.
     */
    private class OrderViewHolder{
        public TextView titleText;
        public TextView subtitleText;
        public TextView chapterName;
        public TextView chapterContent;
        public LinearLayout priceLayout;
        public TextView priceText;
        public TextView discountPriceText;
        public TextView priceTxt;

        public TextView balanceText;
        public TextView batchBuyText;
        public Button orderButton;
        public CheckBox autoBuyCheckBox;
        public LinearLayout otherChoiceLayout;
        public TextView baoyueText;
        public TextView promoText;
        public TextView allBookFreeTip;
        public TextView huodongText;
        public ImageView huodongIcon;
        public LinearLayout endHuodongLayout;
        public LinearLayout openBaoyueLayout;
        public TextView openBaoyueText;
        public TextView endBaoyueTime;
        public RelativeLayout wholeBookSubscribeLayout;
        public TextView wholeBookPrice;
        public TextView wholeBookOldPrice;
        public TextView buyTipText;
        public View marginLayout;
        public TextView tipText;
        public TextView commentTip;
        public TextView commentCount;
        public RelativeLayout chapterCommentLayout;
    }

    /**
     * Filled with one of two field sets, chosen at inflation by the simplified-page test in
     * getChildView. The fields of the other set stay null, and the null-ness of coverImage is what
     * the recycling check reads.
     */
    private class CopyrightViewHolder{
        public TextView bookName;
        public TextView authorName;
        public TextView authorLevel;
        public TextView coverFlag;
        public TextView copyrightText;
        public TextView copyrightLaw;
        public TextView copyrightEnterprise;
        public TextView bookStatus;
        public TextView endBaoyueTimeText;
        public ImageView endBaoyueQuestionImage;
        public LinearLayout labelLayout;
        public View introductionLayout;
        public TextView introductionText;
        public ImageView downArrow;
        public TextView introductionTip;
        public TextView addToBookshelfText;
        public ImageView coverImage;
        public View endBaoyueTimeLayout;
    }

    public int getScrollPosition(int pageIndex, float percent){
        if(percent==0 || upDownCache == null){
            return 0;
        }
        else {
            return upDownCache.getLineIndexAt(pageIndex, percent);
        }
    }

    /**
     * Looks the chapter up by raw group position. getChildrenCount instead first maps the position
     * through bookData.getCatalogItem, so the two can return different groups for the same
     * position.
     */
    public ChapterPaginator getGroupItem(int groupPosition) {
        if (upDownCache == null) return null;
        return upDownCache.getGroupById(groupPosition);
    }

    /**
     * Reports whether the cache currently holds a group for this position, and false whenever no
     * cache is set.
     */
    public boolean isGroupOpen(int groupPosition){
        if(upDownCache!=null){
            return upDownCache.hasGroup(groupPosition);
        }
        return false;
    }

    /**
     * Only swaps the reference. It neither hands the current bookData to the new cache nor
     * notifies the list, so a caller that replaces the cache should call setBookData and
     * refreshData afterwards.
     */
    public void setUpDownCache(UpDownCache cache){
        upDownCache = cache;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return "";
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        if(view==null){
            view = new View(viewGroup.getContext());
            view.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public TextLine getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition,childPosition);
    }

    public UpDownCache getUpDownCache() {
        return upDownCache;
    }

    /**
     * Returns null without a cache. getChildView and getChildType both go through this method, so
     * a null line there means either no cache or no line at that position.
     */
    public TextLine getChildItem(int groupPosition, int childPosition) {
        if(upDownCache == null) return null;
        return upDownCache.getLine(groupPosition,childPosition);
    }

    /**
     * Resolves the line at the given position first, then asks the cache for the lines after it,
     * passing true. It returns null without a cache.
     */
    public List<TextLine> getChildItems(int groupPosition, int childPosition) {
        if(upDownCache == null) return null;
        return upDownCache.getNextLines(getChildItem(groupPosition,childPosition),true);
    }

    /**
     * Layout is re-measured first so the lines the cache rebuilds after markAllDirty use the new
     * measurements. The list is notified even without a cache so it redraws with its current
     * counts.
     */
    public void refreshData(){
        PageLayout.getInstance().measure();
        if(upDownCache!=null) {
            upDownCache.markAllDirty();
        }
        notifyDataSetChanged();
    }

    /**
     * Holds nothing to free. The cache and the presenter are owned and released elsewhere.
     */
    public void release(){
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Receives every click action from the special rows: opening pages, paying, recharging,
     * retrying and adding to the bookshelf. The click listeners call it without a null check.
     */
    private ReadViewEventListener line;

    public void setLine(ReadViewEventListener listener) {
        this.line = listener;
    }

    /**
     * Also forwards the presenter to the cache when one is already set. If the cache is set later,
     * it gets no data source from here, which is why the order of these two setters matters.
     */
    public void setBookData(ReadPagePresenter bookData) {
        this.bookData = bookData;
        if(upDownCache!= null) {
            upDownCache.setDataSource(bookData);
        }
    }

    /**
     * Lets the cache re-lay the given line and page for the given width, then redraws the list.
     * Without a cache nothing happens and the list is not notified.
     */
    public void updateReadState(int lineIndex, int pageIndex, int width, boolean isRefresh) {
        if(upDownCache!= null) {
            upDownCache.updateLine(lineIndex, pageIndex, width, isRefresh);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        TextLine line = getChildItem(groupPosition,childPosition);
        if(line!=null){
            return line.layoutType;
        }
        return 0;
    }

    @Override
    public int getChildTypeCount() {
        return UpDownConstants.STATE_VALUES.length;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        final TextLine textLine = getChild(groupPosition, childPosition);
        int type = getChildType(groupPosition, childPosition);
        // Writes the list coordinates back into the shared line object. The chapter comment click
        // below reads lineIndex to learn which group the row belongs to.
        if(textLine!=null){
            textLine.lineIndex = groupPosition;
            textLine.pageIndex = childPosition;
        }

        // Type 6 rows use an EndLinkView that shows only a title with an icon.
        if(type ==6){
            EndLinkView layout;
            OrderViewHolder olderHolder;
            // A recycled row keeps its old layout params. Width is matched to the list and height
            // to the line's marginHeight, since the same view may have shown a line of a different
            // height.
            if (view instanceof EndLinkView) {
                android.widget.AbsListView.LayoutParams layoutParam = (android.widget.AbsListView.LayoutParams) view
                        .getLayoutParams();

                // The width is changed on the params object without calling setLayoutParams, so it
                // takes effect only when a height change also triggers setLayoutParams or some
                // later layout pass does.
                if (layoutParam.width != viewGroup.getWidth()) {
                    layoutParam.width = viewGroup.getWidth();
                }
                if (textLine != null) {
                    // setLayoutParams is called only when the height really differs, which avoids
                    // a relayout request on every bind of a row that already fits.
                    if (layoutParam.height != textLine.marginHeight) {
                        layoutParam.height = textLine.marginHeight;
                        view.setLayoutParams(layoutParam);
                    }
                }

                olderHolder = (OrderViewHolder) view
                        .getTag();
                layout = (EndLinkView) view;
            } else {
                olderHolder = new OrderViewHolder();
                // Inflated with a null parent, so no list layout params are attached; that is why
                // they are created here from the list width and the line height.
                layout = (EndLinkView) LayoutInflater.from(AppGlobals.getContext()).inflate(R.layout.read_updown_chapter_end_link, null);
                if (textLine != null) {
                    layout.setLayoutParams(new AbsListView.LayoutParams(
                            viewGroup.getWidth(), textLine.marginHeight));
                }

                olderHolder.huodongText = (TextView) layout.findViewById(R.id.link_txt);
                olderHolder.huodongIcon = (ImageView) layout.findViewById(R.id.link_icon);
                olderHolder.endHuodongLayout = (LinearLayout) layout.findViewById(R.id.end_link);
                layout.setTag(olderHolder);
            }

            // The link text follows the reader's content text size, so it scales with the font
            // setting just like ordinary lines.
            olderHolder.huodongText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ReadSettings2.getInstance().getContentTextSize());
            olderHolder.huodongText.setText(textLine.getTitle());
            // isJustified picks the icon: true shows the huodong drawable and false shows
            // read_yuepiao.
            if (textLine.isJustified()) {
                olderHolder.huodongIcon.setImageResource(R.drawable.huodong);
            } else {
                olderHolder.huodongIcon.setImageResource(R.drawable.read_yuepiao);

            }
            // Text and icon both open the same end activity, so either one can be tapped.
            olderHolder.huodongText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    line.showReadEndActivity();
                }
            });
            olderHolder.huodongIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    line.showReadEndActivity();
                }
            });
            // The line is handed to the view after all children are bound, so the view sees the
            // final state of the row.
            layout.setLine(textLine);
            return layout;
        } else if (type == 10) { // 版权
            CopyrightView layout;
            CopyrightViewHolder olderHolder;
            // coverImage is filled only by the simplified branch, so its null-ness shows which
            // form a recycled view was built for. A view whose form differs from the current test
            // is inflated afresh instead.
            if (view instanceof CopyrightView && (((CopyrightViewHolder) view.getTag()).coverImage != null)
                    == (this.bookData.getBookInfo().getMonthlyBuy() == 1 && this.bookData.getBookInfo().getMonthly() == 1)) {
                android.widget.AbsListView.LayoutParams layoutParam = (android.widget.AbsListView.LayoutParams) view
                        .getLayoutParams();

                if (layoutParam.width != viewGroup.getWidth()) {
                    layoutParam.width = viewGroup.getWidth();
                }
                if (textLine != null) {
                    if (layoutParam.height != textLine.marginHeight) {
                        layoutParam.height = textLine.marginHeight;
                        view.setLayoutParams(layoutParam);
                    }
                }

                olderHolder = (CopyrightViewHolder) view
                        .getTag();
                layout = (CopyrightView) view;
            } else {
                olderHolder = new CopyrightViewHolder();
                // The same layout file holds both forms, and the branch below shows one container
                // and hides the other.
                layout = (CopyrightView) LayoutInflater.from(AppGlobals.getContext()).inflate(R.layout.read_updown_copyright_layout, null);
                if (textLine != null) {
                    layout.setLayoutParams(new AbsListView.LayoutParams(
                            viewGroup.getWidth(), textLine.marginHeight));
                }

                // The holder fields filled here depend on the simplified-page test at inflation
                // time. A view is only recycled when its holder matches the current result of
                // that test.
                if ((this.bookData.getBookInfo().getMonthlyBuy() == 1 && this.bookData.getBookInfo().getMonthly() == 1)) {
                    layout.findViewById(R.id.simplify_detail_layout).setVisibility(View.VISIBLE);
                    layout.findViewById(R.id.copyright_layout).setVisibility(View.GONE);

                    olderHolder.coverImage = (ImageView) layout.findViewById(R.id.cover_img);
                    olderHolder.coverFlag = (TextView) layout.findViewById(R.id.cover_flag_tv);
                    olderHolder.bookName = (TextView) layout.findViewById(R.id.simplify_book_name);
                    olderHolder.authorName = (TextView) layout.findViewById(R.id.simplify_author_name);
                    olderHolder.authorLevel = (TextView) layout.findViewById(R.id.simplify_author_level_name);
                    olderHolder.bookStatus = (TextView) layout.findViewById(R.id.book_status);
                    olderHolder.endBaoyueTimeText = (TextView) layout.findViewById(R.id.end_baoyue_time_tv);
                    // The red color is applied only when the view is inflated, so a theme change
                    // reaches this text only on views created afterwards.
                    olderHolder.endBaoyueTimeText.setTextColor(this.bookData.getTheme().getRedColor());
                    olderHolder.endBaoyueQuestionImage = (ImageView) layout.findViewById(R.id.end_baoyue_time_question_img);
                    olderHolder.endBaoyueTimeLayout = layout.findViewById(R.id.end_baoyue_time_layout);
                    olderHolder.labelLayout = (LinearLayout) layout.findViewById(R.id.label_layout);
                    olderHolder.introductionText = (TextView) layout.findViewById(R.id.introduction_tv);
                    // Introduction size is derived from the minimum padding, for example 690px /
                    // 23 = 30px.
                    olderHolder.introductionText.setTextSize(TypedValue.COMPLEX_UNIT_PX,ReadSettings2.getInstance().getMinPadding()/23f);
                    olderHolder.downArrow = (ImageView) layout.findViewById(R.id.down_arrow_img);
                    olderHolder.introductionTip = (TextView) layout.findViewById(R.id.introduction_tip_tv);
                    olderHolder.introductionLayout = layout.findViewById(R.id.introduction_layout);
                    olderHolder.addToBookshelfText = (TextView) layout.findViewById(R.id.add_to_bookshelf_tv);
                    olderHolder.addToBookshelfText.setTextSize(TypedValue.COMPLEX_UNIT_PX,ReadSettings2.getInstance().getMinPadding()/25f);

                } else {
                    // The plain form needs only five text fields, and the simplified fields stay
                    // null.
                    olderHolder.bookName = (TextView) layout.findViewById(R.id.book_name);
                    olderHolder.authorName = (TextView) layout.findViewById(R.id.author_name);
                    olderHolder.copyrightText = (TextView) layout.findViewById(R.id.copyright);
                    olderHolder.copyrightLaw = (TextView) layout.findViewById(R.id.copyright_law);
                    olderHolder.copyrightEnterprise = (TextView) layout.findViewById(R.id.copyright_enterprise);
                }
                layout.setTag(olderHolder);
            }

            // Name and author are set for both forms. The simplified branch below then overrides
            // their sizes and, for the author, the color.
            olderHolder.bookName.setText(this.bookData.getBookInfo().getBookName());
            olderHolder.bookName.setTextColor(this.bookData.getTheme().getMainContentFontColor());
            olderHolder.authorName.setText(this.bookData.getBookInfo().getAuthorName());
            olderHolder.authorName.setTextColor(this.bookData.getTheme().getMainContentFontColor());

            if((this.bookData.getBookInfo().getMonthlyBuy() == 1 && this.bookData.getBookInfo().getMonthly() == 1)){
                BookInfo bookInfo = this.bookData.getBookInfo();

                // The cover is sized from the screen width. For example, a 1080px screen gives
                // width 196 and height 144. RelativeLayout.LayoutParams takes width first, so the
                // image is given 144 wide and 196 tall.
                int width = (int) (ReadSettings2.getInstance().getScreenWidth()/5.5f);
                int height = (int) (width/1.357f);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(height,width);
                olderHolder.coverImage.setLayoutParams(layoutParams);
                // An empty cover URL falls back to one built from the book id.
                String url = bookInfo.getCoverUrl();
                if(TextUtils.isEmpty(url)){
                    url = NetworkUtil.buildCoverUrl(bookInfo.getBookId());
                }

                GlideHelper.withContext(AppGlobals.getApplication()).load(url).into(olderHolder.coverImage);
                // The book name is scaled from the cover height, for example 144 / 4.5 = 32px.
                // Author, level and status use height / 7.3, about 19px.
                olderHolder.bookName.setTextSize(TypedValue.COMPLEX_UNIT_PX,height/4.5f);
                // A VIP value of exactly 1 shows the cover flag. Any other value hides it.
                olderHolder.coverFlag.setVisibility(bookInfo.getVip() == 1 ? View.VISIBLE : View.GONE);
                olderHolder.coverFlag.setTextSize(TypedValue.COMPLEX_UNIT_PX,height/10f);
                olderHolder.authorName.setTextColor(0xFF6890C9);
                olderHolder.authorName.setTextSize(TypedValue.COMPLEX_UNIT_PX,height/7.3f);
                // The author name opens the author page for this line's book id and chapter index.
                olderHolder.authorName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        line.openAuthorPage(textLine.getPageInfo().getBookId(),textLine.getPageInfo().getIndex());
                    }
                });
                olderHolder.authorLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX,height/7.3f);
                olderHolder.bookStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX,height/7.3f);
                // An empty level name hides the level view. Otherwise it is shown again, because a
                // recycled view may have hidden it.
                if (TextUtils.isEmpty(bookInfo.getAuthorLevelName())) {
                    olderHolder.authorLevel.setVisibility(View.GONE);
                } else {
                    olderHolder.authorLevel.setVisibility(View.VISIBLE);
                    olderHolder.authorLevel.setText(bookInfo.getAuthorLevelName());
                    olderHolder.authorLevel.setTextColor(this.bookData.getTheme().getPageHeaderFontColor());
                }
                // Both counts default to 0 when their text is empty. Non-numeric text makes
                // Double.parseDouble throw NumberFormatException out of this bind.
                double wordCount = 0, audienceCount = 0;

                if (!TextUtils.isEmpty(bookInfo.getWords())) {
                    wordCount = Double.parseDouble(bookInfo.getWords());
                }
                if (!TextUtils.isEmpty(bookInfo.getClicks())) {
                    audienceCount = Double.parseDouble(bookInfo.getClicks());
                }

                // The pattern keeps one decimal and no forced leading digit. So 12.3456 becomes
                // "12.3", 800 becomes "800.0", and 0 becomes ".0".
                DecimalFormat df = new DecimalFormat("#.0");
                String wordUnit = "字\u30fb", audienceUnit = "人阅读";
                // Counts of 10000 and up are divided by 10000 and switch to the larger unit, for
                // example 123456 words becomes "12.3" with that unit.
                if (wordCount >= 10000) {
                    wordCount = wordCount / 10000;
                    wordUnit = "万字\u30fb";
                }

                if (audienceCount >= 10000) {
                    audienceCount = audienceCount / 10000;
                    audienceUnit = "万人阅读";
                }
                // The status line joins category, word count and read count with the same
                // separator character.
                String text = bookInfo.getCategory()+"\u30fb"
                        + df.format(wordCount) + wordUnit
                        + df.format(audienceCount) + audienceUnit;
                olderHolder.bookStatus.setText(text);
                olderHolder.bookStatus.setTextColor(this.bookData.getTheme().getPageHeaderFontColor());
                // The end-time row is filled only when there is text and the holder has the view,
                // which it does only in the simplified form.
                if(!TextUtils.isEmpty(bookInfo.getEndBaoyueTime()) && olderHolder.endBaoyueTimeText != null){
                    olderHolder.endBaoyueTimeLayout.setVisibility(View.VISIBLE);
                    olderHolder.endBaoyueTimeText.setText(bookInfo.getEndBaoyueTime());

                    // The question icon is taken as a bitmap, tinted with the theme's red color
                    // and then set on the image view.
                    Bitmap bitmap = ((BitmapDrawable)layout.getContext().getResources().getDrawable(R.drawable.question_circle)).getBitmap();
                    olderHolder.endBaoyueQuestionImage.setImageBitmap(NetworkUtil.tintBitmap(bitmap,this.bookData.getTheme().getRedColor()));
                    olderHolder.endBaoyueTimeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            line.showMonthlyExplain(textLine.getPageInfo().getBookId(),textLine.getPageInfo().getIndex());
                        }
                    });

                }

                if(!TextUtils.isEmpty(bookInfo.getKeyword())){
                    olderHolder.labelLayout.setVisibility(View.VISIBLE);
                    // Labels from an earlier bind of a recycled view are cleared before new ones
                    // are added.
                    olderHolder.labelLayout.removeAllViews();
                    Resources resources = layout.getContext().getResources();
                    float fontSize = ReadSettings2.getInstance().getMinPadding()/28f;
                    int margin = resources.getDimensionPixelSize(R.dimen.dp7);
                    // The pipe is escaped because split takes a regular expression. Empty pieces,
                    // such as those between doubled pipes, are skipped below.
                    String[] labels = bookInfo.getKeyword().split("\\|");
                    // at most 4 labels and 14 characters in total
                    int count = 1;
                    int labelCount = 0;
                    // count starts at 1 and the loop stops once it passes 4, and skipped empty
                    // pieces do not raise it. For example, pieces of length 3, 8 and 5 give 3,
                    // then 11, then 16 > 14, so only the first two are added.
                    for(int index = 0;index<labels.length;index++){
                        if(count>4){
                            break;
                        }
                        if(TextUtils.isEmpty(labels[index])){
                            continue;
                        }
                        if((labelCount+labels[index].length())>14){
                            break;
                        }
                        TextView label = new TextView(layout.getContext());
                        label.setTextColor(this.bookData.getTheme().getPageHeaderFontColor());
                        label.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);
                        label.setPadding(
                                margin,
                                resources.getDimensionPixelSize(R.dimen.dp2),
                                margin,
                                resources.getDimensionPixelSize(R.dimen.dp2));
                        label.setText(labels[index]);
                        // Each label gets its own tinted copy of the rounded background in the
                        // theme's button border color.
                        Drawable drawable = NetworkUtil.tintDrawable(AppGlobals.getApplication().getResources().getDrawable(R.drawable.round_alpha_black),this.bookData.getTheme().getButtonBorderColor());
                        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        labelParams.rightMargin = margin;
                        label.setLayoutParams(labelParams);
                        label.setBackground(drawable);
                        olderHolder.labelLayout.addView(label);
                        count++;
                        labelCount = labelCount+labels[index].length();
                    }
                }

                // The intro background is tinted with the theme's flag background color on every
                // bind, so theme changes show on recycled views.
                Drawable drawable = AppGlobals.getApplication().getResources().getDrawable(R.drawable.corners_book_detail_bg);
                drawable = NetworkUtil.tintDrawable(drawable,this.bookData.getTheme().getFlagBackgroundColor());
                olderHolder.introductionLayout.setBackground(drawable);
                olderHolder.introductionTip.setTextColor(this.bookData.getTheme().getMainContentFontColor());

                // With an empty intro or no line, the intro text and arrow keep whatever the view
                // last showed.
                if(!TextUtils.isEmpty(bookInfo.getIntro()) && textLine!=null){
                    Resources resources = layout.getContext().getResources();
                    // In landscape the intro gets as many lines as fit in the space left below the
                    // header. The arrow appears only when the text needs more.
                    if(ReadSettings2.getInstance().isLandscape()){
                        float margin = resources.getDimensionPixelSize(R.dimen.dp15);
                        float lineSpacingExtra = resources.getDimensionPixelSize(R.dimen.dp20);
                        float fontSize = ReadSettings2.getInstance().getMinPadding()/23f;
                        float bookNameSize = height/4.5f;
                        // Subtracts the cover size, the name and two info rows, thirteen line
                        // spacings and one margin from the row height. The result can be zero or
                        // negative on short rows.
                        float introductionHeight = textLine.marginHeight - width - bookNameSize - height/7.3f*2 - lineSpacingExtra*13f-margin;
                        float subWidth = viewGroup.getWidth() - resources.getDimensionPixelSize(R.dimen.dp30);
                        float introductionLineHeight = fontSize + resources.getDimensionPixelSize(R.dimen.dp3);
                        // The fraction is truncated, for example 300px of space and 33px lines
                        // give 9 lines.
                        int maxLines = (int) (introductionHeight / introductionLineHeight);
                        olderHolder.introductionText.setTextColor(this.bookData.getTheme().getPageHeaderFontColor());
                        olderHolder.introductionText.setText(bookInfo.getIntro());
                        // Counts how many lines the full intro would take at the text view's paint
                        // and width, to compare with maxLines.
                        int allLines = BitmapRenderer.countLines(bookInfo.getIntro(),subWidth,introductionLineHeight,olderHolder.introductionText.getPaint());
                        olderHolder.introductionText.setMaxLines(maxLines);
                        Log.i("UpDownAdapter","---getChildView------>maxLines: " + maxLines+", allLines: "+allLines);
                        // The arrow is shown only when the intro overflows. When it fits, the
                        // visibility is not changed here.
                        if(allLines > maxLines){
                            olderHolder.downArrow.setVisibility(View.VISIBLE);
                            Bitmap arrowBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.down)).getBitmap();
                            Bitmap tintedArrow = NetworkUtil.tintBitmap(arrowBitmap,this.bookData.getTheme().getMainContentFontColor());
                            olderHolder.downArrow.setImageBitmap(tintedArrow);
                            olderHolder.downArrow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    line.showAuthorIntro(textLine.getPageInfo().getBookId());
                                }
                            });
                        }
                    } else {
                        // Portrait always shows one intro line and hides the arrow. The arrow
                        // listener is still set, although the arrow is not visible.
                        olderHolder.introductionText.setMaxLines(1);
                        olderHolder.introductionText.setTextColor(this.bookData.getTheme().getPageHeaderFontColor());
                        olderHolder.introductionText.setText(bookInfo.getIntro());
                        olderHolder.downArrow.setVisibility(View.GONE);
                        Bitmap arrowBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.down)).getBitmap();
                        Bitmap tintedArrow = NetworkUtil.tintBitmap(arrowBitmap,this.bookData.getTheme().getMainContentFontColor());
                        olderHolder.downArrow.setImageBitmap(tintedArrow);
                        olderHolder.downArrow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                line.showAuthorIntro(textLine.getPageInfo().getBookId());
                            }
                        });
                    }
                }

                // A book already on the user's shelf shows fixed text with no click action. The
                // listener is cleared so a recycled view does not keep the add action.
                if(AppGlobals.getDataManager().isBookAdded(UserSession.getUserId(),bookInfo.getBookId())){
                    olderHolder.addToBookshelfText.setText("已加入书架");
                    olderHolder.addToBookshelfText.setTextColor(this.bookData.getTheme().getPageHeaderFontColor());
                    olderHolder.addToBookshelfText.setOnClickListener(null);
                } else {
                    SpannableString spannableString = new SpannableString("加入书架 随时阅读");
                    // Underlines the whole add-to-shelf text, start to end.
                    spannableString.setSpan(new UnderlineSpan(),0,spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    olderHolder.addToBookshelfText.setText(spannableString);
                    olderHolder.addToBookshelfText.setTextColor(0xFF6890C9);
                    olderHolder.addToBookshelfText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            line.addToBookcase(textLine.getPageInfo().getBookId(),textLine.getPageInfo().getIndex());
                        }
                    });
                }
            } else {

                if (!TextUtils.isEmpty(this.bookData.getBookInfo().getEnterprise())) {
                    olderHolder.copyrightEnterprise.setText(this.bookData.getBookInfo().getEnterprise());
                }

                if (!TextUtils.isEmpty(this.bookData.getBookInfo().getCopyrightLaw())) {
                    olderHolder.copyrightLaw.setText(this.bookData.getBookInfo().getCopyrightLaw());
                }

                if (!TextUtils.isEmpty(this.bookData.getBookInfo().getCopyright())) {
                    olderHolder.copyrightText.setText(this.bookData.getBookInfo().getCopyright());
                }


                // Colors are set on every bind, so these follow theme changes even when the text
                // did not change.
                olderHolder.copyrightText.setTextColor(this.bookData.getTheme().getPageHeaderFontColor());
                olderHolder.copyrightLaw.setTextColor(this.bookData.getTheme().getPageHeaderFontColor());
                olderHolder.copyrightEnterprise.setTextColor(this.bookData.getTheme().getPageHeaderFontColor());
            }

            layout.setLine(textLine);

            return layout;
        } else if (type == 11) { // 章节评论

            // Type 11 rows use a ChapterCommentView showing a tip and the chapter's comment count.
            ChapterCommentView layout;
            OrderViewHolder olderHolder;
            if (view instanceof ChapterCommentView) {
                android.widget.AbsListView.LayoutParams layoutParam = (android.widget.AbsListView.LayoutParams) view
                        .getLayoutParams();

                if (layoutParam.width != viewGroup.getWidth()) {
                    layoutParam.width = viewGroup.getWidth();
                }
                if (textLine != null) {
                    if (layoutParam.height != textLine.marginHeight) {
                        layoutParam.height = textLine.marginHeight;
                        view.setLayoutParams(layoutParam);
                    }
                }

                olderHolder = (OrderViewHolder) view
                        .getTag();
                layout = (ChapterCommentView) view;
            } else {
                olderHolder = new OrderViewHolder();
                layout = (ChapterCommentView) LayoutInflater.from(AppGlobals.getContext()).inflate(R.layout.read_updown_chapter_comment, null);
                if (textLine != null) {
                    layout.setLayoutParams(new AbsListView.LayoutParams(
                            viewGroup.getWidth(), textLine.marginHeight));
                }

                olderHolder.commentTip = (TextView) layout.findViewById(R.id.tv_comment_tip);
                olderHolder.commentCount = (TextView) layout.findViewById(R.id.tv_comment_count);
                olderHolder.chapterCommentLayout = (RelativeLayout) layout.findViewById(R.id.rl_chapter_comment);

                layout.setTag(olderHolder);
            }

            // Tip and count use the page text size, not the content size used by ordinary lines.
            olderHolder.commentTip.setTextColor(bookData.getTheme().getChapterCommentButtonFontColor());
            olderHolder.commentTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, ReadSettings2.getInstance().getPageTextSize());

            // The chapter is looked up by raw group position, and a missing chapter counts as zero
            // comments.
            ChapterPaginator chapter = getGroupItem(groupPosition);
            int commentTotal = 0;
            if (chapter != null) {
                commentTotal = chapter.getCommentTotal();
            }
            // Zero comments shows fixed text in the right-digit color. A positive total shows the
            // number with a suffix, for example 12 gives "12条", in the right-font color.
            String commentStr = "赶快抢沙发！";
            if (commentTotal > 0) {
                commentStr = commentTotal + "条";
                olderHolder.commentCount.setTextColor(bookData.getTheme().getChapterCommentButtonRightFontColor());
            } else {
                olderHolder.commentCount.setTextColor(bookData.getTheme().getChapterCommentRightDigitColor());
            }
            olderHolder.commentCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, ReadSettings2.getInstance().getPageTextSize());
            olderHolder.commentCount.setText(commentStr);

            olderHolder.chapterCommentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each value is null-checked here because the click may come long after the
                    // bind.
                    if (textLine != null && textLine.getPageInfo() != null && bookData != null) {

                        // The presenter's context is cast to Activity to start the comment screen.
                        // lineIndex was set to the group position at the start of this bind.
                        ChapterCommentActivity.startWithGroupPosition((Activity) bookData.getContext(),
                                textLine.getPageInfo().getBookId(),
                                textLine.getPageInfo().getId(),
                                textLine.getPageInfo().getName(),
                                textLine.lineIndex
                        );
                    }
                }
            });
            layout.setLine(textLine);

            return layout;
        } else if (type ==7){ //章节中间加订阅
            // Type 7 rows use an OrderView holding the purchase controls for a chapter.
            OrderView layout;
            // Final so the click listeners below can read the auto-buy checkbox state at click
            // time.
            final OrderViewHolder olderHolder;
            if (view instanceof OrderView) {
                android.widget.AbsListView.LayoutParams layoutParam = (android.widget.AbsListView.LayoutParams) view
                        .getLayoutParams();

                if (layoutParam.width != viewGroup.getWidth()) {
                    layoutParam.width = viewGroup.getWidth();
                }
                if (textLine != null) {
                    if (layoutParam.height != textLine.marginHeight) {
                        layoutParam.height = textLine.marginHeight;
                        view.setLayoutParams(layoutParam);
                    }
                }

                olderHolder = (OrderViewHolder) view
                        .getTag();
                layout = (OrderView) view;
            } else {
                olderHolder = new OrderViewHolder();
                layout = (OrderView) LayoutInflater.from(AppGlobals.getContext()).inflate(R.layout.read_updown_order_layout, null);
                if (textLine != null) {
                    layout.setLayoutParams(new AbsListView.LayoutParams(
                            viewGroup.getWidth(), textLine.marginHeight));
                }

                olderHolder.chapterName = (TextView) layout.findViewById(R.id.chapter_name);
                olderHolder.chapterContent = (TextView) layout.findViewById(R.id.chapter_content);
                olderHolder.marginLayout = layout.findViewById(R.id.margin_layout);
                olderHolder.priceLayout = (LinearLayout) layout.findViewById(R.id.price_layout);
                olderHolder.priceText = (TextView) layout.findViewById(R.id.price);
                olderHolder.priceTxt = (TextView) layout.findViewById(R.id.price_txt);
                olderHolder.discountPriceText = (TextView) layout.findViewById(R.id.discount_price);
                olderHolder.balanceText = (TextView) layout.findViewById(R.id.balance);
                olderHolder.buyTipText = (TextView) layout.findViewById(R.id.buy_btn_tip);
                olderHolder.orderButton = (Button) layout.findViewById(R.id.order_btn);
                olderHolder.autoBuyCheckBox = (CheckBox) layout.findViewById(R.id.auto_buy_check_box);
                olderHolder.otherChoiceLayout = (LinearLayout) layout.findViewById(R.id.other_choice);
                olderHolder.batchBuyText = (TextView) layout.findViewById(R.id.batch_buy);
                // The batch-buy text, its underline and its color are set only at inflation, and
                // recycled views keep them.
                olderHolder.batchBuyText.setTextColor(0xFF6890C9);
                SpannableString spannableString = new SpannableString("批量订阅VIP章节");
                spannableString.setSpan(new UnderlineSpan(),0,spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                olderHolder.batchBuyText.setText(spannableString);
                olderHolder.baoyueText = (TextView) layout.findViewById(R.id.baoyue);
                olderHolder.promoText = (TextView) layout.findViewById(R.id.tejia);
                olderHolder.allBookFreeTip = (TextView) layout.findViewById(R.id.all_book_free_tip);
                olderHolder.huodongText = (TextView) layout.findViewById(R.id.huodong_txt);
                olderHolder.huodongIcon = (ImageView) layout.findViewById(R.id.huodong_icon);
                olderHolder.endHuodongLayout = (LinearLayout) layout.findViewById(R.id.end_huodong);
                olderHolder.openBaoyueLayout = (LinearLayout) layout.findViewById(R.id.open_baoyue_layout);
                olderHolder.openBaoyueText = (TextView) layout.findViewById(R.id.open_baoyue_tv);
                olderHolder.endBaoyueTime = (TextView) layout.findViewById(R.id.end_baoyue_time);
                olderHolder.wholeBookSubscribeLayout = (RelativeLayout) layout.findViewById(R.id.whole_book_subscribe_layout);
                olderHolder.wholeBookPrice = (TextView) layout.findViewById(R.id.whole_book_subscribe_price);
                olderHolder.wholeBookOldPrice = (TextView) layout.findViewById(R.id.whole_book_subscribe_old_price);
                layout.setTag(olderHolder);
            }

            // A user id of "0" hides the price, balance, auto-buy, other-choice, free-tip, open
            // and whole-book sections. The button then leads to onWelfareClick instead of a
            // purchase.
            if ("0".equals(UserSession.getUserId())) {
                olderHolder.priceLayout.setVisibility(View.GONE);
                olderHolder.balanceText.setVisibility(View.GONE);
                olderHolder.autoBuyCheckBox.setVisibility(View.GONE);
                olderHolder.otherChoiceLayout.setVisibility(View.GONE);
                olderHolder.allBookFreeTip.setVisibility(View.GONE);
                olderHolder.openBaoyueLayout.setVisibility(View.GONE);
                olderHolder.wholeBookSubscribeLayout.setVisibility(View.GONE);

                olderHolder.marginLayout.setVisibility(View.VISIBLE);
                olderHolder.orderButton.setText("登录后继续阅读");
                // The chapter index is recorded on the presenter before the listener is called,
                // and -1 is used when the line has no page info.
                olderHolder.orderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(bookData!=null) {
                            if(textLine!=null && textLine.getPageInfo()!=null){
                                bookData.setPendingChapterIndex(textLine.getPageInfo().getIndex());
                            } else {
                                bookData.setPendingChapterIndex(-1);
                            }
                        }
                        // The static flag is set before the listener runs, so the handler can
                        // already see it.
                        ReadApplicationLike.clickNewWelfare = true;
                        line.onWelfareClick();
                    }
                });
            } else {
                // The sections hidden in the other branch are made visible again, which recycled
                // views need. The free tip and the open and whole-book sections are decided
                // further down.
                olderHolder.priceLayout.setVisibility(View.VISIBLE);
                olderHolder.balanceText.setVisibility(View.VISIBLE);
                olderHolder.autoBuyCheckBox.setVisibility(View.VISIBLE);
                olderHolder.otherChoiceLayout.setVisibility(View.VISIBLE);

                olderHolder.marginLayout.setVisibility(View.GONE);
                olderHolder.priceTxt.setTextColor(this.bookData.getTheme().getMainContentFontColor());

                olderHolder.priceText.setTextColor(this.bookData.getTheme().getMainContentFontColor());
                olderHolder.discountPriceText.setTextColor(this.bookData.getTheme().getMainContentFontColor());

                olderHolder.balanceText.setTextColor(this.bookData.getTheme().getMainContentFontColor());
                olderHolder.autoBuyCheckBox.setTextColor(this.bookData.getTheme().getMainContentFontColor());
                olderHolder.baoyueText.setTextColor(this.bookData.getTheme().getMainContentFontColor());
                olderHolder.promoText.setTextColor(this.bookData.getTheme().getMainContentFontColor());

                // Non-empty extra text on the line is shown as the free tip, and empty text hides
                // it.
                if(!TextUtils.isEmpty(textLine.getExtra())){
                    olderHolder.allBookFreeTip.setVisibility(View.VISIBLE);
                    olderHolder.allBookFreeTip.setText(textLine.getExtra());

                } else {
                    olderHolder.allBookFreeTip.setVisibility(View.GONE);

                }

                // Without user info, balance, price, tip, promo and button text are left
                // untouched. Only the batch-buy listener below is set.
                Entity.UserInfo user = textLine.getUser();
                if (user != null) {
                    // Recharge == 1 switches the button to a recharge action that shows only the
                    // first balance. Any other value shows all three balances and the subscribe
                    // action.
                    if (user.Recharge == 1) {
                        olderHolder.balanceText.setText("余额：" + user.Account + "潇湘币");
                        olderHolder.orderButton.setText("余额不足，请先充值");
                        olderHolder.orderButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The auto-buy state is passed as 1 or 0, read when the button is
                                // clicked rather than when the row is bound.
                                line.openRecharge(textLine.getPageInfo().getIndex(),olderHolder.autoBuyCheckBox.isChecked() ? 1:0);
                            }
                        });
                    } else {
                        olderHolder.balanceText.setText("余额：" + user.Account + "潇湘币+" + user.Yuanbao + "元宝+" + user.Tiyanbi + "体验币");
                        olderHolder.orderButton.setText("订阅本章");
                        olderHolder.orderButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                line.onPayButtonClick(textLine.getPageInfo().getBookId(),
                                        textLine.getPageInfo().getId(),
                                        textLine.getPageInfo().getIndex(),olderHolder.autoBuyCheckBox.isChecked() ? 1:0);
                            }
                        });
                    }

                    // The tip shows one style when Recharge and FirstRecharge are both 1, and the
                    // other style when Recharge is not 1 but RedPackage is 1. It is hidden
                    // otherwise.
                    if (user.Recharge == 1 || user.RedPackage != 1) {
                        if (user.Recharge == 1 && user.FirstRecharge == 1) {
                            olderHolder.buyTipText.setVisibility(View.VISIBLE);
                            olderHolder.buyTipText.setText("首充双倍");
                            olderHolder.buyTipText.setTextColor(0xFFFFFFFF);
                            olderHolder.buyTipText.setBackgroundColor(0xFFCE0000);
                        } else {
                            olderHolder.buyTipText.setVisibility(View.GONE);
                        }
                    } else {
                        olderHolder.buyTipText.setVisibility(View.VISIBLE);
                        olderHolder.buyTipText.setText("可抢订阅红包");
                        olderHolder.buyTipText.setTextColor(0xFF000000);
                        olderHolder.buyTipText.setBackgroundColor(0x90FFFFFF);
                    }

                    // A Discount other than empty or "0" strikes through the full price and shows
                    // the discounted price with a derived rate.
                    if (!TextUtils.isEmpty(user.Discount) && !"0".equals(user.Discount)) {
                        olderHolder.priceText.setText(user.Price);
                        // setFlags replaces the paint's whole flag set with strike-through only,
                        // while the branch at 807 clears just that one bit.
                        olderHolder.priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        // Integer.valueOf throws NumberFormatException on non-numeric text.
                        int discount = Integer.valueOf(user.Discount);
                        // The rate is discount / 10. "80" is a whole multiple of 10 and prints as
                        // 8 with integer division, while "85" prints as 8.5 with float division.
                        if (discount % 10 == 0) {
                            olderHolder.discountPriceText.setText(user.DiscountPrice + "（限时" + discount / 10 + "折）");
                        } else {
                            olderHolder.discountPriceText.setText(user.DiscountPrice + "（限时" + discount / 10f + "折）");
                        }
                    } else {
                        // Equal prices show one plain price and clear the second text. Different
                        // prices show both, with the first struck through.
                        if (user.Price != null && user.Price.equals(user.DiscountPrice)) {
                            olderHolder.priceText.getPaint().setFlags(olderHolder.priceText.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                            olderHolder.priceText.setText(user.Price);
                            olderHolder.discountPriceText.setText(null);
                        } else {
                            olderHolder.priceText.setText(user.Price);
                            olderHolder.priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            olderHolder.discountPriceText.setText(user.DiscountPrice);
                        }
                    }

                    // The promo and the other offer text are updated only when neither the
                    // open-button text nor a whole-book price is present. Otherwise they keep
                    // their last state.
                    if (TextUtils.isEmpty(user.OpenBaoyueButtonText) && TextUtils.isEmpty(user.WholeBookPrice)) {
                        // The promo is shown only when the special price is neither empty nor "0".
                        boolean flag = !(TextUtils.isEmpty(user.SpecialPrice) || "0".equals(user.SpecialPrice));
                        if (flag) {
                            olderHolder.promoText.setVisibility(View.VISIBLE);
                            olderHolder.promoText.setText("全本特价" + user.SpecialPrice + "潇湘币");
                            olderHolder.promoText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    line.onWholeBookClick(textLine.getPageInfo().getBookId(),textLine.getPageInfo().getIndex());
                                }
                            });
                        } else {
                            olderHolder.promoText.setVisibility(View.GONE);
                        }

                        // The offer text is shown only when BaoyueBook is exactly 1, and its click
                        // passes just the chapter index.
                        if (user.BaoyueBook == 1) {
                            olderHolder.baoyueText.setVisibility(View.VISIBLE);
                            olderHolder.baoyueText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    line.purchaseMonthly(textLine.getPageInfo().getIndex());
                                }
                            });
                        } else {
                            olderHolder.baoyueText.setVisibility(View.GONE);
                        }
                    }
                    // The checkbox is set from the user info on each bind, so a recycled row does
                    // not keep the previous chapter's tick.
                    olderHolder.autoBuyCheckBox.setChecked(user.AutoBuy == 1);

                    // An open-button text takes precedence: when it is present the whole-book
                    // section is not touched. Otherwise the whole-book section shows only with a
                    // non-empty price.
                    if(TextUtils.isEmpty(user.OpenBaoyueButtonText)){
                        olderHolder.openBaoyueLayout.setVisibility(View.GONE);
                        if(TextUtils.isEmpty(user.WholeBookPrice)){
                            olderHolder.wholeBookSubscribeLayout.setVisibility(View.GONE);
                        } else {
                            olderHolder.wholeBookSubscribeLayout.setVisibility(View.VISIBLE);
                            olderHolder.wholeBookSubscribeLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    line.onWholeBookClick(textLine.getPageInfo().getBookId(),textLine.getPageInfo().getIndex());
                                }
                            });
                            olderHolder.wholeBookPrice.setText(user.WholeBookPrice);
                            olderHolder.wholeBookOldPrice.setText(user.WholeBookOldPrice);
                            // The old whole-book price is struck through, using setFlags, which
                            // replaces the paint's other flags.
                            olderHolder.wholeBookOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    } else {
                        olderHolder.openBaoyueLayout.setVisibility(View.VISIBLE);

                        if(TextUtils.isEmpty(user.EndBaoyueTime)){
                            olderHolder.endBaoyueTime.setVisibility(View.GONE);
                        } else {
                            olderHolder.endBaoyueTime.setVisibility(View.VISIBLE);
                            olderHolder.endBaoyueTime.setText(user.EndBaoyueTime);
                            olderHolder.endBaoyueTime.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    line.showMonthlyExplain(textLine.getPageInfo().getBookId(),textLine.getPageInfo().getIndex());
                                }
                            });
                        }
                        olderHolder.openBaoyueText.setText(user.OpenBaoyueButtonText);
                        olderHolder.openBaoyueText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                line.buyMonthly(textLine.getPageInfo().getBookId(),textLine.getPageInfo().getIndex());
                            }
                        });
                    }
                }

                // Batch buy is wired for every user id other than "0", even when the line carries
                // no user info.
                olderHolder.batchBuyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        line.subscribeBatch(textLine.getPageInfo().getBookId(),textLine.getPageInfo().getIndex());
                    }
                });
            }

            // Runs for every type 7 row, including the "0" user branch. It uses getPageInfo
            // without a null check.
            olderHolder.chapterName.setText(textLine.getPageInfo().getName());
            olderHolder.chapterName.setTextColor(this.bookData.getTheme().getMainContentFontColor());

            // Landscape gives the chapter text five lines and larger gaps, and portrait one line
            // with smaller gaps. Both read allBookFreeTip's visibility, so they must run after it
            // is set above.
            if(ReadSettings2.getInstance().isLandscape()) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) olderHolder.chapterContent.getLayoutParams();
                layoutParams.setMargins(0, DisplayUtil.dpToPx(30.0f),0,0);
                olderHolder.chapterContent.setLayoutParams(layoutParams);
                olderHolder.chapterContent.setMaxLines(5);
                if (olderHolder.allBookFreeTip.getVisibility() == View.VISIBLE) {
                    layoutParams = (LinearLayout.LayoutParams) olderHolder.allBookFreeTip.getLayoutParams();
                    layoutParams.setMargins(0, DisplayUtil.dpToPx(70.0f), 0, DisplayUtil.dpToPx(5.0f));
                    olderHolder.allBookFreeTip.setLayoutParams(layoutParams);
                }
                layoutParams = (LinearLayout.LayoutParams) olderHolder.priceLayout.getLayoutParams();
                // A visible free tip takes space, so the price block then gets a smaller top
                // margin: 30dp instead of 100dp in landscape.
                if (olderHolder.allBookFreeTip.getVisibility() == View.VISIBLE) {
                    layoutParams.setMargins(0, DisplayUtil.dpToPx(30.0f), 0, DisplayUtil.dpToPx(5.0f));
                } else {
                    layoutParams.setMargins(0, DisplayUtil.dpToPx(100.0f), 0, DisplayUtil.dpToPx(5.0f));
                }
                olderHolder.priceLayout.setLayoutParams(layoutParams);
                layoutParams = (LinearLayout.LayoutParams) olderHolder.autoBuyCheckBox.getLayoutParams();
                layoutParams.setMargins(0, DisplayUtil.dpToPx(15.0f), 0, DisplayUtil.dpToPx(15.0f));
                olderHolder.autoBuyCheckBox.setLayoutParams(layoutParams);
            } else {
                // Portrait: the price block gets no top margin when the free tip is visible, and
                // 8dp when it is not.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) olderHolder.chapterContent.getLayoutParams();
                layoutParams.setMargins(0, DisplayUtil.dpToPx(8.0f),0,0);
                olderHolder.chapterContent.setLayoutParams(layoutParams);
                olderHolder.chapterContent.setMaxLines(1);
                if (olderHolder.allBookFreeTip.getVisibility() == View.VISIBLE) {
                    layoutParams = (LinearLayout.LayoutParams) olderHolder.allBookFreeTip.getLayoutParams();
                    layoutParams.setMargins(0, DisplayUtil.dpToPx(15.0f), 0, DisplayUtil.dpToPx(5.0f));
                    olderHolder.allBookFreeTip.setLayoutParams(layoutParams);
                }
                layoutParams = (LinearLayout.LayoutParams) olderHolder.priceLayout.getLayoutParams();
                if (olderHolder.allBookFreeTip.getVisibility() == View.VISIBLE) {
                    layoutParams.setMargins(0, 0, 0, DisplayUtil.dpToPx(2.0f));
                } else {
                    layoutParams.setMargins(0, DisplayUtil.dpToPx(8.0f), 0, DisplayUtil.dpToPx(2.0f));
                }
                olderHolder.priceLayout.setLayoutParams(layoutParams);
                layoutParams = (LinearLayout.LayoutParams) olderHolder.autoBuyCheckBox.getLayoutParams();
                layoutParams.setMargins(0, DisplayUtil.dpToPx(5.0f), 0, DisplayUtil.dpToPx(5.0f));
                olderHolder.autoBuyCheckBox.setLayoutParams(layoutParams);
            }

            // The chapter content shows the presenter's page footer text, not text taken from the
            // line.
            olderHolder.chapterContent.setText(this.bookData.getPageState().getPageFooter());
            olderHolder.chapterContent.setTextColor(this.bookData.getTheme().getMainContentFontColor());
            olderHolder.allBookFreeTip.setTextSize(TypedValue.COMPLEX_UNIT_PX,ReadSettings2.getInstance().getContentTextSize());
            olderHolder.allBookFreeTip.setTextColor(this.bookData.getTheme().getAllBookFreeTipColor());
            olderHolder.priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX,ReadSettings2.getInstance().getContentTextSize());
            olderHolder.discountPriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX,ReadSettings2.getInstance().getContentTextSize());
            olderHolder.balanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX,ReadSettings2.getInstance().getContentTextSize());
            olderHolder.batchBuyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,ReadSettings2.getInstance().getContentTextSize());
            olderHolder.baoyueText.setTextSize(TypedValue.COMPLEX_UNIT_PX,ReadSettings2.getInstance().getContentTextSize());
            olderHolder.promoText.setTextSize(TypedValue.COMPLEX_UNIT_PX,ReadSettings2.getInstance().getContentTextSize());
            olderHolder.orderButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,ReadSettings2.getInstance().getPageTextSize());
            // The button background is a tinted copy of the order button drawable in the theme's
            // default button color, applied on every bind.
            Drawable drawable = AppGlobals.getApplication().getResources().getDrawable(R.drawable.read_order_btn);
            olderHolder.orderButton.setTextColor(this.bookData.getTheme().getMainContentFontColor());
            drawable = NetworkUtil.tintDrawable(drawable,this.bookData.getTheme().getDefaultButtonColor());
            olderHolder.orderButton.setBackground(drawable);
            olderHolder.autoBuyCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,ReadSettings2.getInstance().getContentTextSize());

            // A non-empty title shows the same link row as type 6 with the same icon choice and
            // actions. An empty title hides the row.
            if(!TextUtils.isEmpty(textLine.getTitle())){
                olderHolder.endHuodongLayout.setVisibility(View.VISIBLE);
                olderHolder.huodongText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ReadSettings2.getInstance().getContentTextSize());
                olderHolder.huodongText.setText(textLine.getTitle());
                if(textLine.isJustified()){
                    olderHolder.huodongIcon.setImageResource(R.drawable.huodong);
                } else {
                    olderHolder.huodongIcon.setImageResource(R.drawable.read_yuepiao);

                }
                olderHolder.huodongText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        line.showReadEndActivity();
                    }
                });
                olderHolder.huodongIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        line.showReadEndActivity();
                    }
                });
            } else {
                olderHolder.endHuodongLayout.setVisibility(View.GONE);
            }

            layout.setLine(textLine);
            return layout;
        } else if(type == 8){
            RetryView layout;
            OrderViewHolder olderHolder;
            if (view instanceof RetryView) {
                android.widget.AbsListView.LayoutParams layoutParam = (android.widget.AbsListView.LayoutParams) view
                        .getLayoutParams();

                if (layoutParam.width != viewGroup.getWidth()) {
                    layoutParam.width = viewGroup.getWidth();
                }
                if (textLine != null) {
                    if (layoutParam.height != textLine.marginHeight) {
                        layoutParam.height = textLine.marginHeight;
                        view.setLayoutParams(layoutParam);
                    }
                }

                olderHolder = (OrderViewHolder) view
                        .getTag();
                layout = (RetryView) view;

            } else {
                olderHolder = new OrderViewHolder();
                layout = (RetryView) LayoutInflater.from(AppGlobals.getContext()).inflate(R.layout.read_updown_retry_layout, null);
                if (textLine != null) {
                    layout.setLayoutParams(new AbsListView.LayoutParams(
                            viewGroup.getWidth(), textLine.marginHeight));
                }

                // Only three holder fields are used by this row, and the rest stay null.
                olderHolder.chapterName = (TextView) layout.findViewById(R.id.chapter_name);
                olderHolder.tipText = (TextView) layout.findViewById(R.id.tip);
                olderHolder.orderButton = (Button) layout.findViewById(R.id.order_btn);



                layout.setTag(olderHolder);
            }

            // A page state of -1 selects the first message, and any other state selects the
            // second.
            if(bookData.getPageState().getState() == -1){
                olderHolder.tipText.setText("章节内容获取失败");
            } else {
                olderHolder.tipText.setText("网络异常，请检查您的网络");
            }

            olderHolder.orderButton.setText("重试");

            olderHolder.chapterName.setText(textLine.getPageInfo().getName());
            olderHolder.chapterName.setTextColor(this.bookData.getTheme().getMainContentFontColor());
            olderHolder.tipText.setTextColor(this.bookData.getTheme().getPageHeaderFontColor());
            olderHolder.orderButton.setTextColor(this.bookData.getTheme().getMainContentFontColor());
            // Retry passes the chapter index of this line to the listener.
            olderHolder.orderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    line.onRetryClick(textLine.getPageInfo().getIndex());
                }
            });

            layout.setLine(textLine);
            return layout;
        } else {

            // All other types use an UpDownLineView that draws the line from the cache. No holder
            // is used.
            UpDownLineView layout;
            if (view instanceof UpDownLineView) {
                android.widget.AbsListView.LayoutParams layoutParam = (android.widget.AbsListView.LayoutParams) view
                        .getLayoutParams();
                if (layoutParam.width != viewGroup.getWidth()) {
                    layoutParam.width = viewGroup.getWidth();
                }
                // With a null line the recycled view is reused without resizing.
                if (textLine != null) {
                    if (layoutParam.height != textLine.marginHeight) {
                        layoutParam.height = textLine.marginHeight;
                        view.setLayoutParams(layoutParam);
                    }
                    layout = (UpDownLineView) view;
                } else {
                    layout = (UpDownLineView) view;
                }
            } else {
                layout = new UpDownLineView(viewGroup.getContext());
                // The cache is passed only when the view is created. A recycled view keeps the
                // cache it was created with even after setUpDownCache replaces it.
                layout.setUpDownCache(this.upDownCache);
                if (textLine != null) {
                    layout.setLayoutParams(new AbsListView.LayoutParams(
                            viewGroup.getWidth(), textLine.marginHeight));
                }
            }

            layout.setLine(textLine);

            return layout;
        }

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Log.i("ExpandableListAdapter","getChildrenCount---------->"+groupPosition);
        if(UpDownAdapter.this.upDownCache!=null && bookData!=null) {
            // The list position is translated through bookData.getCatalogItem before the lookup,
            // unlike getGroupItem, which looks up the position directly. The result is 0 when the
            // cache, bookData or the group is missing.
            ChapterPaginator group = upDownCache.getGroup(bookData.getCatalogItem(groupPosition));
            if (group != null) {

                return group.getLineCount();
            } else {
                return 0;
            }
        } else{
            return 0;
        }
    }

    @Override
    public int getGroupCount() {
        if (upDownCache != null) {
            return upDownCache.getCount();
        }
        return 0;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

}
