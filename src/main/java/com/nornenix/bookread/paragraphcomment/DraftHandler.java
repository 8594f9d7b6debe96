/*
 * Keeps paragraph-comment drafts in an in-memory map per table and mirrors them into an SQLite
 * table. A caller builds a Draft holder with a table name, then goes through the static helpers,
 * which forward to the holder's private methods. Those methods read and update the holder's
 * synchronized cache, and hand database work either to the singleton's synchronized query methods
 * on the calling thread or to tasks on the shared executor. Reads re-arm the holder's canSave flag
 * and each save clears it, so one save is accepted per read. Many paths call release, which drops
 * the singleton so the next getInstance builds a fresh handler and database helper.
 */
package com.nornenix.bookread.paragraphcomment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.nornenix.app.AppGlobals;
import com.nornenix.app.BaseDbHelper;
import com.nornenix.UserSession;
import com.nornenix.bookread.BaseTask;
import com.nornenix.bookread.net.TaskExecutor;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DraftHandler {

    /**
     * Serves two roles: a holder built with a table name that owns the cache map and the canSave
     * flag, and a plain record (key, text, role data, timestamp) built by the private constructor
     * for cache entries and query results.
     */
    public static class Draft {

        /**
         * Set back to true by getCachedText and getOrLoad and cleared by each save attempt; while
         * it is false, save only calls release and returns, so a second save with no read in
         * between writes nothing.
         */
        private boolean canSave = true;

        /**
         * Maps cache key to record for this holder's table; it is synchronized so executor tasks
         * and callers can share it, and it may hold null for keys whose table lookup found
         * nothing.
         */
        public volatile Map<String, Draft> cache = Collections.synchronizedMap(new HashMap<String, Draft>());

        /**
         * Set only by the public constructor; records built with the private constructor leave it
         * null.
         */
        public String tableName; //table name

        public String key;

        public String draft; // the draft content
        public String roleId; //user ID
        public String roleName; //user name

        /**
         * Filled from the last_modify column, or set to the current time when save adds a new
         * entry; an in-place update by save leaves it unchanged.
         */
        public Date lastModify; //latest modify time
        public String roleAvatar;

        /**
         * 删除草稿
         *
         */
        private void removeDraft(final String key) {
            // key 为空，直接不管
            if (TextUtils.isEmpty(key)) {
                return;
            }

            // Only keys already in the cache are deleted, so a key whose row exists in the table
            // but was never loaded is left untouched. The cache entry goes first so that reads see
            // it gone at once, while the row delete runs later on the executor.
            Draft existDraft = cache.get(key);
            if (existDraft != null) {
                // 缓存中存在则删除
                cache.remove(key);
                TaskExecutor.getExecutor().execute(new BaseTask() {

                    @Override
                    public void run() {
                        getInstance().deleteDraft(tableName, key);
                    }
                });
                Log.d("DraftHandler", "直接删除草稿成功---> " + key + " : " + draft);
            }
        }


        /**
         * 从 cache 里面获取，如果获取不到，从数据库 加载
         *
         * @param key cacheKey
         * @return Draft
         */
        private Draft getOrLoad( String key) {
            if (TextUtils.isEmpty(key)) {
                return null;
            }

            // Reading re-arms saving for this holder, even when the cache misses.
            canSave = true;
            Draft draft = cache.get(key);
            if (draft == null) {
                // The lookup runs on the calling thread; a miss stores null, and because get
                // returns null either way, the next call queries the table again.
                draft = getInstance().queryDraft(tableName, key);
                cache.put(key, draft);
            }
            return draft;
        }

        /**
         * 载入所有草稿
         */
        private void loadAll() {
            // Without a valid session nothing is loaded and the cache keeps its current entries.
            if (!UserSession.isSessionValid()) {
                return;
            }
            TaskExecutor.getExecutor().execute(new BaseTask() {

                @Override
                public void run() {
                    // The cache is cleared and filled on the executor thread under the cache's
                    // lock, so a save or read on the UI thread while the load runs waits for it
                    // and is neither wiped nor replaced by it.
                    synchronized (cache) {
                        cache.clear();
                        List<Draft> draftList = getInstance().queryAll(tableName);
                        if (draftList != null && !draftList.isEmpty()) {
                            // Rows sharing a key overwrite each other, so the last one the cursor
                            // returns wins; with no rows the cache is left empty and no message is
                            // sent.
                            for (Draft draft : draftList) {
                                cache.put(draft.key, draft);
                            }
                            Log.d("DraftHandler", "查询草稿成功---> " + draftList.size() + "条");
                            new Handler(Looper.getMainLooper()).sendEmptyMessage(6000022);
                        }
                    }
                }
            });
        }

        /**
         * Saves without role data; the three role fields go through as null.
         */
        private void save(String key, String drafts) {
            save(key, drafts, null, null, null);
        }

        /**
         * 保存草稿到数据库，目标是一次性存储
         *
         * @param key      cacheKey
         * @param drafts   草稿
         * @param roleId   用户id
         * @param roleName 用户名
         */
        private void save( String key, String drafts, String roleId, final String roleName,String  roleAvatar) {
            // A save after an earlier save with no read in between writes nothing and only
            // releases the singleton.
            if (!canSave) {
                getInstance().release();
                return;
            }

            // 标记为已存储，读取草稿后才可再次存储
            canSave = false;

            // key 为空，存储失败
            if (TextUtils.isEmpty(key)) {
                getInstance().release();
                return;
            }

            // Text is trimmed again so that whitespace-only input counts as empty; for example "
            // " becomes "", which deletes the draft if the key is cached.
            final String draft = drafts != null ? drafts.trim() : "";
            Draft existDraft = cache.get(key);

            // Only the cache decides between update and insert, so a key with a stored row that
            // was never loaded into the cache takes the insert branch.
            if (existDraft != null) {
                // 草稿为空的话直接删除
                if (TextUtils.isEmpty(draft)) {
                    cache.remove(key);
                    TaskExecutor.getExecutor().execute(new BaseTask() {
                        @Override
                        public void run() {
                            getInstance().deleteDraft(tableName, key);
                        }
                    });
                    Log.d("DraftHandler", "删除草稿成功---> " + key);
                }
                // 草稿没有变化的话，直接返回
                else if (TextUtils.equals(existDraft.draft, draft)) {
                    // For example, a cached "hello" saved again as " hello " trims to the same
                    // text, so no task is queued.
                    Log.d("DraftHandler", "草稿无更新不操作---> " + key + " : " + draft);
                    getInstance().release();
                }
                // 更新草稿到数据库
                else {
                    // Only the text of the cached record changes here; its role fields and
                    // lastModify keep their old values, while the update task gets the new role
                    // data.
                    existDraft.draft = draft;
                    TaskExecutor.getExecutor().execute(new RoleUpdateTask(this, key, draft, roleId, roleName,roleAvatar));
                    Log.d("DraftHandler", "更新草稿成功---> " + key + " : " + draft);
                }

            } else {
                // 不存在的草稿不做处理
                if (TextUtils.isEmpty(draft)) {
                    getInstance().release();
                    return;
                }
                // 存储草稿到缓存
                Draft saveDraft = new Draft();
                // The new record takes the role data and the current time, so the cache reflects
                // the insert before the executor task writes the row.
                saveDraft.key = key;
                saveDraft.draft = draft;
                saveDraft.roleId = roleId;
                saveDraft.roleName = roleName;
                saveDraft.roleAvatar = roleAvatar;
                saveDraft.lastModify = new Date();
                cache.put(key, saveDraft);
                // 插入草稿到数据库
                TaskExecutor.getExecutor().execute(new RoleInsertTask(this, key, draft, roleId, roleName,roleAvatar));
                Log.d("DraftHandler", "新增草稿成功---> " + key + " : " + draft);
            }
        }


        /**
         * 从 cache 里面获取，如果获取不到，从数据库 加载
         *
         * @param key cacheKey
         * @return String
         */
        private String loadDraftText(String key) {
            // An empty key returns "" without touching canSave; any other key re-arms saving
            // through getCachedText.
            if (TextUtils.isEmpty(key)) {
                return "";
            }

            String existDraft = getCachedText(key);
            // Null and empty cached text both fall through to a synchronous table lookup; when no
            // row exists, the method returns the cached value, which may be null.
            if (TextUtils.isEmpty(existDraft)) {
                Draft draft = getInstance().queryDraft(tableName, key);
                if (draft != null) {
                    cache.put(key, draft);
                    existDraft = draft.draft;
                }
            }
            return existDraft;
        }

        /**
         * 直接根据 key 获取，不去数据库查询
         *
         * @param key cacheKey
         * @return draft
         */
        private String getCachedText(String key) {
            // Re-arms saving before the key check, so even an empty key allows the next save.
            canSave = true;
            if (TextUtils.isEmpty(key)) {
                return null;
            }

            // Never queries the table; a missing entry or a null entry yields null.
            Draft draft = cache.get(key);
            return draft != null ? draft.draft : null;
        }

        /**
         * Used for records; leaves tableName null and skips the table-name check.
         */
        private Draft() {
        }

        public Draft(String tableName) {
            this.tableName = tableName;
            if (TextUtils.isEmpty(tableName)) {
                throw new IllegalArgumentException("指定要查询的草稿数据库表名不能为空");
            }
        }
    }

    /**
     * Created with the handler and closed after every query or write; each operation calls
     * getWritableDatabase again.
     */
    private BaseDbHelper dbHelper;
    /**
     * Volatile so the double-checked lock in getInstance never hands out a half-built handler, and
     * so release can clear it from any thread.
     */
    private static volatile DraftHandler instance;

    public DraftHandler() {
        dbHelper = new RoleDbHelper(this, ParagraphCommentConfig.draftDbPath, null, 3);
    }

    public static DraftHandler getInstance() {
        // The outer check skips the lock once an instance exists; the inner check stops two
        // threads that both saw null from building two handlers.
        if (instance == null) {
            synchronized (DraftHandler.class) {
                if (instance == null) {
                    instance = new DraftHandler();
                }
            }
        }
        return instance;
    }

    /**
     * 恢复指定 cacheKey 的草稿，如果当前 view 里面有内容，则不恢复草稿
     *
     * @param draft    Draft object
     * @param view     TextView
     * @param cacheKey cacheKey
     */
    public static void restoreDraft(Draft draft, TextView view, String cacheKey) {
        if (view != null && draft != null) {
            // 如果当前 view 为空，则获取草稿显示
            if (TextUtils.isEmpty(view.getText())) {
                // Reads only the cache, never the table, so the draft appears only if an earlier
                // load put it there; the call also re-arms saving.
                String existDraft = draft.getCachedText( cacheKey);
                existDraft = existDraft != null ? existDraft.trim() : "";

                if (!TextUtils.isEmpty(existDraft)) {
                    Context context = AppGlobals.getApplication();
                    // The text is rebuilt as a spannable using the application context and the
                    // view's current text size.
                    view.setText(CommentTextHelper.buildSpannable(context, existDraft, view.getTextSize()));
                    if (view.getEditableText() != null) {
                        // Places the cursor at the end of the restored text, at the trimmed
                        // draft's length.
                        Selection.setSelection(view.getEditableText(), existDraft.length());
                    }
                    Log.d("DraftHandler", "恢复草稿成功---> " + cacheKey + " : " + existDraft);
                }
            }
        }
    }

    /**
     * 从 cache 里面获取，如果获取不到，从数据库 加载
     *
     * @param draft    Draft object
     * @param cacheKey cacheKey
     * @return String
     */
    public static String getDraftText(Draft draft,String cacheKey) {
        if ( draft == null) {
            return "";
        }
        // May query the table on the calling thread when the cache lacks the key; a null result
        // becomes "".
        String existDraft = draft.loadDraftText(cacheKey);
        return existDraft != null ? existDraft.trim() : "";
    }


    /**
     * 从 cache 里面获取，如果获取不到，从数据库 加载
     *
     * @param draft    Draft object
     * @param cacheKey cacheKey
     * @return Draft
     */
    public static Draft getDraftItem(Draft draft,String cacheKey) {
        if ( draft == null) {
            return null;
        }
        // Returns null for a null holder, an empty key, or a key with no row.
        return draft.getOrLoad(cacheKey);
    }

    /**
     * 保存草稿到数据库，目标是一次性存储
     *
     * @param draftItem 草稿对象
     * @param textView  view
     * @param cacheKey  cacheKey
     */
    public static void saveViewDraft(Draft draftItem,TextView textView, String cacheKey) {
        // A null view or holder does nothing and, unlike saveDraftWithRole, does not release the
        // singleton.
        if (textView != null && draftItem != null ) {
            saveDraft(draftItem, textView.getText().toString(), cacheKey);
        }
    }

    /**
     * 保存草稿到数据库，目标是一次性存储
     *
     * @param draftItem 草稿对象
     * @param draft     草稿
     * @param cacheKey  cacheKey
     */
    public static void saveDraft(Draft draftItem,String draft, String cacheKey) {
        saveDraftWithRole(draftItem, draft, cacheKey, null, null, null);
    }

    /**
     * 保存带用户信息的草稿到数据库，目标是一次性存储
     *
     * @param draftItem  草稿对象
     * @param draft      草稿
     * @param cacheKey   cacheKey
     * @param roleId     用户id
     * @param roleName   用户名
     * @param roleAvatar 用户头像
     */
    public static void saveDraftWithRole(Draft draftItem, String draft, String cacheKey, String roleId, String roleName, String roleAvatar) {
        // A null draft or holder only releases the singleton; otherwise the text is trimmed here
        // and again inside save.
        if (draft != null && draftItem != null) {
            draftItem.save(cacheKey, draft.trim(), roleId, roleName, roleAvatar);
        } else {
            getInstance().release();
        }
    }

    /**
     * 删除草稿
     *
     * @param draftItem 草稿对象
     * @param cacheKey  cacheKey
     */
    public static void removeDraft( Draft draftItem,String cacheKey) {
        if (draftItem != null) {
            draftItem.removeDraft(cacheKey);
        }
    }

    /**
     * 载入指定草稿箱数据
     *
     * @param draftItem 草稿对象
     */
    public static void loadAll( Draft draftItem) {
        if (draftItem != null) {
            draftItem.loadAll();
        }
    }

    /**
     * 清除单例实例
     */
    public void release() {
        // Only clears the static reference, under the same lock getInstance uses; the old handler
        // and its helper stay usable by any thread still holding them, and the next getInstance
        // builds new ones.
        synchronized (DraftHandler.class) {
            instance = null;
        }
    }

    /**
     * Synchronized on this handler, so it excludes only other synchronized calls on the same
     * instance.
     */
    private synchronized Draft queryDraft( String tableName, String key) {
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Any failure while opening or querying is printed and leaves the cursor null, so the
            // method returns null just as for a missing key.
            SQLiteDatabase dbRead = dbHelper.getWritableDatabase();
            cursor = dbRead.query(tableName,
                    new String[]{"key", "draft", "role_id", "role_name", "role_avatar", "last_modify"},
                    "key = ?", new String[]{key}, null, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Only the first matching row is read, because the key column is not unique.
        if (cursor != null && cursor.moveToFirst()) {
            Draft draft = new Draft();
            draft.key = cursor.getString(cursor.getColumnIndex("key"));
            draft.draft = cursor.getString(cursor.getColumnIndex("draft"));
            draft.roleId = cursor.getString(cursor.getColumnIndex("role_id"));
            draft.roleName = cursor.getString(cursor.getColumnIndex("role_name"));
            draft.roleAvatar = cursor.getString(cursor.getColumnIndex("role_avatar"));
            // An unparseable timestamp leaves lastModify null.
            draft.lastModify = parseDate(cursor.getString(cursor.getColumnIndex("last_modify")));

            // The cursor and helper are closed on both the found path and the not-found path.
            closeCursor(cursor);
            closeDb(dbHelper);
            return draft;
        }
        closeCursor(cursor);
        closeDb(dbHelper);
        return null;
    }


    /**
     * Returns null only for an empty table name; a failed query or an empty table gives an empty
     * list.
     */
    private synchronized List<Draft> queryAll(String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        List<Draft> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase dbRead = dbHelper.getWritableDatabase();
            cursor = dbRead.query(tableName,
                    new String[]{"key", "draft", "role_id", "role_name", "role_avatar", "last_modify"},
                    null, null, null, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Draft draft = new Draft();
                draft.key = cursor.getString(cursor.getColumnIndex("key"));
                draft.draft = cursor.getString(cursor.getColumnIndex("draft"));
                draft.roleId = cursor.getString(cursor.getColumnIndex("role_id"));
                draft.roleName = cursor.getString(cursor.getColumnIndex("role_name"));
                draft.roleAvatar = cursor.getString(cursor.getColumnIndex("role_avatar"));
                draft.lastModify = parseDate(cursor.getString(cursor.getColumnIndex("last_modify")));

                list.add(draft);
            } while (cursor.moveToNext());
            closeCursor(cursor);
            closeDb(dbHelper);
            return list;
        }
        closeCursor(cursor);
        closeDb(dbHelper);
        return list;
    }

    private synchronized void deleteDraft( String tableName, String key) {
        // Releases the singleton first; this call still finishes on its own helper, and the next
        // getInstance gets a fresh handler.
        release();
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(key)) {
            return;
        }

        try {
            SQLiteDatabase dbWrite = dbHelper.getWritableDatabase();
            // Deletes every row with the key, including duplicates.
            dbWrite.delete(tableName, "key = ?", new String[]{key});
        } catch (Throwable e) {
            Log.e("DraftHandler", tableName + " delete with exception : " + e.getMessage());
            e.printStackTrace();
        }
        closeDb(dbHelper);
    }

    /**
     * Stores text without role data.
     */
    private synchronized void putDraft(String tableName, String key, String draft) {
        insertOrUpdate(tableName, key, draft, null, null,null);
    }

    /**
     * Writes one draft row, choosing between update and insert by first querying for the key.
     */
    synchronized void insertOrUpdate(String tableName, String key, String draft, String roleId, String roleName,String roleAvatar) {
        release();
        synchronized (this) {
            // Empty draft text is never stored here, so clearing a draft has to go through
            // deleteDraft.
            if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(key) || TextUtils.isEmpty(draft)) {
                return;
            }
            SQLiteDatabase writeDb = null;
            try {
                writeDb = dbHelper.getWritableDatabase();
            } catch ( Throwable e) {
                e.printStackTrace();
            }

            // Without a database nothing is written, but the helper is still closed.
            if (writeDb == null) {
                closeDb(dbHelper);
                return;
            }
            ContentValues newValues = new ContentValues();
            newValues.put("key", key);
            newValues.put("draft", draft);
            newValues.put("role_id", roleId);
            newValues.put("role_name", roleName);
            newValues.put("role_avatar", roleAvatar);
            // The timestamp uses the same pattern parseDate reads, so the stored value comes back
            // into lastModify.
            newValues.put("last_modify", formatDate( new Date()));

            // Update changes every row with the key; insert happens only when no row with that key
            // exists.
            Cursor cursor = writeDb.query(tableName, null, "key = ?", new String[]{key}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                writeDb.update(tableName, newValues, "key = ?", new String[]{key});
            } else {
                writeDb.insert(tableName, null, newValues);
            }
            closeCursor(cursor);
            closeDb(dbHelper);
        }
    }

    /**
     * Close failures are printed and swallowed, so callers always reach their return.
     */
    private void closeDb( BaseDbHelper dbHelper ) {
        if (dbHelper != null) {
            try {
                dbHelper.close();
            } catch ( Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skips null or already closed cursors; failures are printed and swallowed.
     */
    private void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 建表语句
     *
     * @param dbName 表名
     * @return 建表语句
     */
    String createTableSql(String dbName) {
        // The table name is concatenated into the SQL. The key column has no unique constraint, so
        // one row per key depends on insertOrUpdate querying before it inserts. The columns match
        // those read by queryDraft and queryAll.
        return "create table if not exists " + dbName + " ("
                + "_id integer primary key autoincrement,"
                + "key text,"
                + "draft text,"
                + "role_id text,"
                + "role_name text,"
                + "role_avatar text,"
                + "last_modify text"
                + ");";
    }

    /**
     * 转换日期 yyyy-MM-dd HH:mm:ss 格式
     */
    private Date parseDate(String date) {
        Date parseDate = null;
        try {
            // A new formatter is built per call because SimpleDateFormat instances must not be
            // shared across threads; the pattern and locale must stay equal to formatDate's.
            parseDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date);
        } catch (ParseException e) {
            // A ParseException is logged, and the method returns null.
            Log.e("DraftHandler", e.getMessage());
            e.printStackTrace();
        }
        return parseDate;
    }

    private String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }
}
