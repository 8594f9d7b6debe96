/*
 * Caches paginated chapters for the up-down reader, keyed by chapter index. Catalog entries sit in
 * a SparseArray that is only emptied by clear, while paginators live in the bounded access-ordered
 * map. getGroupById looks up the catalog entry, rebuilds an evicted paginator from it and
 * re-paginates one marked dirty. setDataSource must run before loadCatalog or any paginator
 * creation, because both read dataSource. The line helpers fill a page across one neighbouring
 * chapter, join paragraph text and apply comment-count changes.
 */
package com.nornenix.bookread.view.updown;

import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.CatalogItem;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpDownCache {
    // Access-ordered; only the three most recently used chapters are kept.
    private LinkedHashMap<Integer, ChapterPaginator> groups = new LinkedHashMap<Integer, ChapterPaginator>(3, .75f, true){
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, ChapterPaginator> eldest) {
            return size() > 3;
        }
    };
    /**
     * Never trimmed, so an entry outlives its evicted paginator and lets getGroupById rebuild it.
     */
    private SparseArray<CatalogItem> catalogInfos = new SparseArray<>();

    private ReadPagePresenter dataSource;

    public void clear() {
        groups.clear();
        catalogInfos.clear();
    }

    public void loadCatalog(int index) {
        // Out-of-range indices are ignored, so callers may pass index - 1 or the size unchecked.
        if (index >= 0 && index < dataSource.getCatalogSize()) {
            CatalogItem cataLogInfo = catalogInfos.get(index);
            if (cataLogInfo == null) {
                cataLogInfo = dataSource.getCatalogItem(index);
            }
            addCatalog(cataLogInfo);
        }
    }

    public boolean hasGroup(int index) {
        return groups != null && groups.get(index) != null;
    }

    public CatalogItem getCatalog(int index) {
        return catalogInfos.get(index);
    }

    public ChapterPaginator getGroupById(int index) {
        CatalogItem cataLogInfo = catalogInfos.get(index);
        return getGroup(cataLogInfo);
    }

    public void addCatalog(CatalogItem cataLogInfo) {
        // Synchronized so that concurrent adds for one index create a single paginator. Any
        // exception is printed and swallowed; if the constructor throws, the catalog entry stays
        // cached without a group.
        synchronized (this) {
            if (cataLogInfo != null) {
                Log.w("UpDownCache", "cache00000000000000---------------->cataLogInfo: " + cataLogInfo.getName());
                try {
                    if (catalogInfos.get(cataLogInfo.getIndex()) == null) {
                        catalogInfos.put(cataLogInfo.getIndex(), cataLogInfo);
                    }
                    // This put may evict another chapter; its CatalogItem remains, so the chapter
                    // can be rebuilt later.
                    if (!groups.containsKey(cataLogInfo.getIndex())) {
                        ChapterPaginator group = new ChapterPaginator(dataSource, cataLogInfo);
                        groups.put(cataLogInfo.getIndex(), group);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int getCount() {
        if(dataSource != null) {
            return dataSource.getCatalogSize();
        }
        return 0;
    }

    public int getLineIndexAt(int groupId, float y) {
        ChapterPaginator group = getGroupById(groupId);
        return group != null ? group.lineIndexAt(y) : 0;
    }

    /**
     * The first argument is used as a chapter index. The result is null when that chapter has no
     * cached catalog entry.
     */
    public TextLine getLine(int curLineIndex, int index) {
        ChapterPaginator group = getGroupById(curLineIndex);
        return group != null ? group.getLine(index) : null;
    }

    /**
     * Collects the lines after line, then continues into the next chapter. Each line gets the
     * running y as its left padding before its marginHeight is added: margins 40 and 30 give
     * paddings 0 and 40. A line that is too wide ends a walk and is not added. Overflowing lines
     * still advance y but are left out. A null line gives an empty list.
     */
    public List<TextLine> getNextLines(TextLine line, boolean includeCurrent) {
        ArrayList<TextLine> lines = new ArrayList<>();
        if (line == null) {
            return lines;
        }
        int cursor = line.getPageInfo().getChapterIndex();
        ChapterPaginator group = getGroupById(cursor);
        // indent serves as the line's position within its chapter.
        int index = includeCurrent ? line.indent : line.indent + 1;
        int y = 0;
        while (index < group.getLineCount()) {
            line = group.getLine(index++);
            line.setLeftPadding(y);
            y += line.marginHeight;
            if (line.isTooWide()) {
                break;
            }
            if (!line.isOverflowing()) {
                lines.add(line);
            }
        }
        if (!line.isTooWide() || lines.size() == 0) {
            ChapterPaginator nextGroup = getGroupById(line.getPageInfo().getChapterIndex() + 1);
            if (nextGroup != null) {
                index = 0;
                while (index < nextGroup.getLineCount()) {
                    line = nextGroup.getLine(index++);
                    line.setLeftPadding(y);
                    y += line.marginHeight;
                    if (line.isTooWide()) {
                        break;
                    }
                    if (!line.isOverflowing()) {
                        lines.add(line);
                    }
                }
            }
        }
        return lines;
    }

    /**
     * line must be non-null. The walk starts at it, and padding counts down from the
     * page height: height 1000 with margins 40 and 30 gives 960, then 930.
     */
    public List<TextLine> getPreviousLines(TextLine line) {
        List<TextLine> lines = new ArrayList<>();
        ChapterPaginator group = getGroupById(line.getPageInfo().getChapterIndex());
        int y = PageLayout.getInstance().pageHeight;
        int index = line.indent;
        // The walk includes line itself; an overflowing line ends the walk and is dropped.
        while (index >= 0) {
            line = group.getLine(index--);
            y -= line.marginHeight;
            line.setLeftPadding(y);
            if (line.isOverflowing()) {
                break;
            }
            lines.add(line);
        }
        // The previous chapter is read unless the walk ended on an overflowing line after
        // collecting something. y carries on from where the first walk stopped.
        if (!line.isOverflowing() || lines.size() == 0) {
            group = getGroupById(line.getPageInfo().getChapterIndex() - 1);
            if (group != null) {
                index = group.getLineCount();
                while (--index >= 0) {
                    line = group.getLine(index);
                    y -= line.marginHeight;
                    line.setLeftPadding(y);
                    if (line.isOverflowing()) {
                        break;
                    }
                    lines.add(line);
                }
            }
        }
        Collections.reverse(lines);
        return lines;
    }

    public String getLineText(int curLineIndex, int index) {
        ChapterPaginator group = getGroupById(curLineIndex);
        if (group == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        TextLine line = group.getLine(index);
        int fontSize = line.fontSize;
        // Up.
        int i = index + 1;
        while (--i >= 0) {
            // Get.
            line = group.getLine(i);
            // Same fontSize.
            if (fontSize != line.fontSize) {
                break;
            }
            builder.insert(0, line.getText());
        }
        // Down.
        i = index;
        int lineCount = group.getLineCount();
        while (++i < lineCount) {
            // Get.
            line = group.getLine(i);
            // Same fontSize.
            if (fontSize != line.fontSize) {
                break;
            }
            builder.append(line.getText());
        }
        return builder.toString();
    }

    /**
     * Only sets flags: each cached paginator is re-paginated on its next getGroup. Evicted
     * chapters are unaffected.
     */
    public void markAllDirty() {
        Iterator<Map.Entry<Integer, ChapterPaginator>> iterator = groups.entrySet().iterator();
        while (iterator.hasNext()) {
            iterator.next().getValue().contentEmpty = true;
        }
    }

    public ChapterPaginator getGroup(CatalogItem cataLogInfo) {
        if (cataLogInfo == null) {
            return null;
        }
        // On this access-ordered map, get counts as a use, so reading a chapter keeps it among
        // those retained.
        ChapterPaginator group = groups.get(cataLogInfo.getIndex());
        if (group == null) {
            try {
                Log.e("UpDownCache", "getGroup111111111111---------------->group: " + group + ", " + cataLogInfo.getName());
                addCatalog(cataLogInfo);
                group = groups.get(cataLogInfo.getIndex());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // A paginator created on this path is returned without the contentEmpty check. Null
            // comes back if creation failed.
            return group;
        }
        if (group.contentEmpty) {
            Log.i("UpDownCache", "getGroup3333333333---------------->");
            group.paginate();
        }
        return group;
    }

    public void setDataSource(ReadPagePresenter presenter) {
        this.dataSource = presenter;
    }

    /**
     * Applies a count change to the run of lines from lineIndex that share its fontSize value.
     * Only lines with showComments are changed. A missing paragraph is first created from fontSize
     * and the chapter cursor, then registered with addParagraph. With increment 1, a Count of 4
     * becomes 5.
     */
    public void updateLine(int chapterIndex, int lineIndex, int increment, boolean isMyLike) {
        ChapterPaginator group = getGroupById(chapterIndex);
        if(group == null) {
            return;
        }
        TextLine line = group.getLine(lineIndex);
        int fontSize = line.fontSize;
        int index = lineIndex;
        while (index < group.getLineCount()) {
            line = group.getLine(index++);
            if(fontSize != line.fontSize) {
                break;
            }
            if (line.showComments) {
                if(line.paragraph == null) {
                    line.paragraph = new Entity.Paragraph();
                    line.paragraph.PID = fontSize;
                    line.paragraph.index = fontSize;
                    line.paragraph.BookID = group.getCursor().getBookId();
                    line.paragraph.ChapterID = group.getCursor().getId();
                    group.addParagraph(line.paragraph);
                }
                line.paragraph.Count += increment;
                line.paragraph.setHasSelf(isMyLike);
            }
        }
        // An empty paragraph list is saved as null rather than as JSON.
        ParagraphCommentApi.saveLineComments(group.getCursor().getBookId(), group.getCursor().getId(), group.getParagraphs().isEmpty() ? null : new Gson().toJson(group.getParagraphs()));
        Log.w("UpDownCache", "updateLine---------------->" + chapterIndex + ", " + lineIndex + ", " + increment + ", " + isMyLike);
    }
}
