package com.nornenix.bookread;

/**
 * Holds the reader's catalogue rows as BookDatabase.getCatalogItems builds them from CHAPTER.
 */
public class ReaderPageHolder {

    /**
     * One catalogue row: the chapter, its volume and its place in the list. oldRollId 999999
     * marks a notice chapter.
     */
    public static class CatalogItem {
        private String bookId;
        private String chapterId;
        private String chapterName;
        private int vip;
        private int level;
        private String volumeName;
        private int readState;
        private int loadState;
        private int oldRollId;
        private int commentTotal;
        private int index;

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public String getChapterId() {
            return chapterId;
        }

        public void setChapterId(String chapterId) {
            this.chapterId = chapterId;
        }

        public void setChapterName(String chapterName) {
            this.chapterName = chapterName;
        }

        public void setVip(int vip) {
            this.vip = vip;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setVolumeName(String volumeName) {
            this.volumeName = volumeName;
        }

        public void setReadState(int readState) {
            this.readState = readState;
        }

        public void setLoadState(int loadState) {
            this.loadState = loadState;
        }

        public int getOldRollId() {
            return oldRollId;
        }

        public void setOldRollId(int oldRollId) {
            this.oldRollId = oldRollId;
        }

        public void setCommentTotal(int commentTotal) {
            this.commentTotal = commentTotal;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
}
