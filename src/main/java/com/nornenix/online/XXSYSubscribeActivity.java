/*
 * Opens the chapter subscription page in the base web activity. The URL is built from the bookid
 * and chapterid extras, and the title is fixed. The pause and destroy overrides only call the base
 * class.
 */
package com.nornenix.online;

import android.os.Bundle;

import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.app.base.XXSYWebBaseActivity;

/**
 * @ClassName: XXSYSubscribeActivity
 * @Description: 作品订阅
 */
public class XXSYSubscribeActivity extends XXSYWebBaseActivity {
	private static final Logger.LogConfig logger = new Logger.LogConfig() {

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return XXSYSubscribeActivity.class.getSimpleName();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String bookId = getIntent().getStringExtra("bookid");
        String chapterId = getIntent().getStringExtra("chapterid");
        // Extras are joined without URL-encoding. For example, bookid 12 and chapterid 34 give
        // BASE_URL/Chapter/DingYue?bookid=12&chapterid=34, and a missing extra appears as the text
        // null.
        setUrl(AppConstants.BASE_URL + "/Chapter/DingYue?bookid=" + bookId + "&chapterid=" + chapterId);
        setTitle("作品订阅");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
