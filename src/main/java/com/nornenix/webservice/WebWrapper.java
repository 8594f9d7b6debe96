/*
 * Wraps each book-service call in a request type, a response type and an abstract callback, and
 * runs the call on one shared pool of 64 threads, so the caller returns at once while WebService
 * performs the request and reports through the callback. BaseRequest subclasses carry a method
 * name that DeviceInfo signs two ways. NewBaseRequest subclasses encode every parameter and sign
 * the joined name=value pairs. Three batch helpers chain single requests, issuing each next
 * request only from the previous callback and advancing a mutable index held in the batch request
 * object, so one such object must not drive two batches at once.
 */
package com.nornenix.webservice;

import com.nornenix.bookread.DeviceInfo;
import com.nornenix.Logger;
import com.nornenix.app.Entity;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * All members are static, so the logger config, the thread pool and every wrapper method are
 * shared process-wide, and no instance is ever needed.
 */
public class WebWrapper {
    /**
     * Logger configuration passed to every Logger call in this class; the tag groups this class's
     * output, and the level is handed to Logger as returned here.
     */
    static final Logger.LogConfig L = new Logger.LogConfig() {
        @Override
        public String tag() {
            return "WebWrapper";
        }

        @Override
        public int logLevel() {
            return 0;
        }
    };
    //==============================================================================================
    // 获取书籍详情
    //==============================================================================================
    public static class GetBookListReq extends WebService.BaseRequest {

        public GetBookListReq(String ids, String userid) {
            this.ids = ids;
            this.userid = userid;
            // The method name must be assigned before the two sign lines below, because both
            // signatures are derived from the method string alone; the ids and userid values take
            // no part in either signature.
            this.method = "book.getlist";
             /*init params end*/
            this.sign = DeviceInfo.signMethod(method);
            this.sign2 = DeviceInfo.signMethodAlt(method);
        }

        public String ids;
        public String userid;
    }

    /**
     * Filled from the server reply by WebService; Data holds the books, and Code and Message come
     * from the base response type and are read by the batch helpers.
     */
    public static class GetBookListRsp extends WebService.BaseConcreteResponse {
        public ArrayList<Entity.Book> Data;
        public String Attachments;
    }

    /**
     * The callback receives a transport or local error code plus the response, which may be null,
     * so implementations must check rsp before reading Data.
     */
    public static abstract class GetBookListCb extends WebService.BaseCallback {
        public abstract void onGetBookList(int errCode/*网络和自己错误码 different*/, GetBookListRsp rsp/*nullable*/);
    }

    /**
     * Returns immediately after queuing a task; the request and the callback run later on a pool
     * thread, and if all 64 threads are busy the task waits in the pool's queue.
     */
    public static void getBookList(final GetBookListReq req, final GetBookListCb cb) {
        /*单独开线程*/
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                WebService.getBookList(req, cb);
            }
        });
    }

    //==============================================================================================
    // 删除收藏书籍
    //==============================================================================================
    public static class DeleteBookcaseReq extends WebService.BaseRequest {

        /**
         * Same pattern as the other BaseRequest types: the fields are stored, then sign and sign2
         * are computed from the method name only.
         */
        public DeleteBookcaseReq(String userid, String bookid, int site) {
            this.userid = userid;
            this.bookid = bookid;
            this.site = site;
            this.method = "bookcase.delete";
             /*init params end*/
            this.sign = DeviceInfo.signMethod(method);
            this.sign2 = DeviceInfo.signMethodAlt(method);
        }

        public String userid;
        public String bookid;
        public int site;
    }

    public static class DeleteBookcaseRsp extends WebService.BaseConcreteResponse {
        public String Data;
        public String Attachments;
    }

    public static abstract class DeleteBookcaseCb extends WebService.BaseCallback {
        public abstract void onDeleteBookcase(int errCode/*网络和自己错误码 different*/, DeleteBookcaseRsp rsp/*nullable*/);
    }

    /**
     * Queues the delete on the shared pool; the result arrives only through cb.onDeleteBookcase.
     */
    public static void deleteBookcase(final DeleteBookcaseReq req, final DeleteBookcaseCb cb) {
        /*单独开线程*/
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                WebService.deleteBookcase(req, cb);
            }
        });
    }

    //==============================================================================================
    // 获取收藏书籍
    //==============================================================================================
    public static class GetBookcaseListReq extends WebService.BaseRequest {

        /**
         * index and size are passed through unchanged as request fields; no range check happens
         * here, so any limits come from the server.
         */
        public GetBookcaseListReq(String userid, int index, int size) {
            this.userid = userid;
            this.index = index;
            this.size = size;
            this.method = "bookcase.get";
             /*init params end*/
            this.sign = DeviceInfo.signMethod(method);
            this.sign2 = DeviceInfo.signMethodAlt(method);
        }

        public String userid;
        public int index;
        public int size;
    }

    public static class GetBookcaseListRsp extends WebService.BaseConcreteResponse {
        public ArrayList<Entity.Book> Data;
        public String Attachments;
    }

    public static abstract class GetBookcaseListCb extends WebService.BaseCallback {
        public abstract void onGetBookcaseList(int errCode/*网络和自己错误码 different*/, GetBookcaseListRsp rsp/*nullable*/);
    }

    /**
     * Asynchronous like the other wrappers; the caller gets nothing back, and the list arrives in
     * cb.
     */
    public static void getBookcaseList(final GetBookcaseListReq req, final GetBookcaseListCb cb) {
        /*单独开线程*/
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                WebService.getBookcaseList(req, cb);
            }
        });
    }

    //==============================================================================================
    // 收藏书籍
    //==============================================================================================
    public static class SetBookcaseReq extends WebService.BaseRequest {

        /**
         * Note the argument order, chapterid first, which differs from the field order below;
         * batchSetBookcase relies on it by passing "0" first.
         */
        public SetBookcaseReq(String chapterid, String userid, String bookid, int site) {
            this.userid = userid;
            this.bookid = bookid;
            this.chapterid = chapterid;
            this.site = site;
            this.method = "bookcase.set";
             /*init params end*/
            this.sign = DeviceInfo.signMethod(method);
            this.sign2 = DeviceInfo.signMethodAlt(method);
        }

        public String userid;
        public String bookid;
        public String chapterid;
        public int site;
    }

    public static class SetBookcaseRsp extends WebService.BaseConcreteResponse {
        public String Data;
        public String Attachments;
    }

    public static abstract class SetBookcaseCb extends WebService.BaseCallback {
        public abstract void onSetBookcase(int errCode/*网络和自己错误码 different*/, SetBookcaseRsp rsp/*nullable*/);
    }

    /**
     * index is the position of the next book to submit and is incremented in place by
     * batchSetBookcase after each success, so after a run it holds how far the batch got.
     */
    public static class BatchSetBookcaseReq {
        public BatchSetBookcaseReq(String userid, String[] bookids, int index) {
            this.userid = userid;
            this.bookids = bookids;
            this.index = index;
        }
        public String userid;
        public String[] bookids;
        public int index;
    }
    /**
     * Called once per batch: success is true only when every book was submitted, and msg carries
     * the index reached.
     */
    public static abstract class BatchSetBookcaseCb {
        public abstract void onBatchSetBookcase(boolean success, String msg);
    }
    /**
     * Submits bookids one at a time by recursion from the success callback, reporting each success
     * to cb and the final outcome to batchCb exactly once. Example with three ids and index 0:
     * book 0 succeeds, index becomes 1, the next call sends book 1, and so on until index reaches
     * 3 and batchCb gets true with "3". A failure at book 1 stops the chain and batchCb gets false
     * with "1".
     */
    public static void batchSetBookcase(final BatchSetBookcaseReq req, final BatchSetBookcaseCb batchCb, final SetBookcaseCb cb) {
        // An empty or null id array is reported as a failure straight away on the caller's thread,
        // before anything is queued.
        if (req.bookids == null || req.bookids.length == 0) {
            batchCb.onBatchSetBookcase(false, "没有需要收藏的书籍");
            return;
        } else if (req.index >= req.bookids.length) {
            batchCb.onBatchSetBookcase(true, req.index + "");
            return;
        }
        // Only the id at the current cursor is sent; later ids wait until this request's callback
        // advances the cursor.
        String bookid = req.bookids[req.index];
        // Each book is submitted with chapter "0" and site 6, regardless of what the batch caller
        // holds.
        WebWrapper.setBookcase(new SetBookcaseReq("0", req.userid, bookid, 6), new SetBookcaseCb() {
            @Override
            public void onSetBookcase(int errCode, SetBookcaseRsp rsp) {
                // Only errCode is checked here; a zero code counts as success even if the response
                // body carries a non-zero Code.
                if (errCode == 0) {
                    cb.onSetBookcase(0, rsp);
                    // The cursor is advanced before recursing, so the next call reads the
                    // following id; swapping these two lines would resubmit the same book forever.
                    req.index++;
                    batchSetBookcase(req, batchCb, cb);
                } else {
                    String msg = null;
                    if (errCode == 9998) {
                        msg = "网络错误，请稍后重试";
                    } else if (errCode == 9997) {
                        msg = "网络缓慢，连接超时";
                    } else if (errCode == 9996) {
                        msg = "未知错误";
                    } else if (rsp != null && rsp.Code != 0) {
                        msg = rsp.Message.toString();
                    } else {
                        msg = "未知错误";
                    }
                    // The failure report carries the index of the book that failed, not the
                    // message chosen above.
                    batchCb.onBatchSetBookcase(false, req.index+"");
                }
            }
        });
    }
    /**
     * Single-book entry point that batchSetBookcase also uses; it queues the request and returns.
     */
    public static void setBookcase(final SetBookcaseReq req, final SetBookcaseCb cb) {
        /*单独开线程*/
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                WebService.setBookcase(req, cb);
            }
        });
    }
    /**
     * Plain holder that is not sent to the server; index is the cursor that batchDownload advances
     * after each fetched chapter.
     */
    public static class GetAllChapteDetailReq {
        public GetAllChapteDetailReq(String userId, String bookId, String[] chapterIds, int index) {
            this.userId = userId;
            this.bookId = bookId;
            this.chapterIds = chapterIds;
            this.index = index;
        }
        public String userId;
        public String bookId;
        public String[] chapterIds;
        public int index;
    }

    /**
     * Receives the single final outcome of a batchDownload run: true with a fixed message, or
     * false with an error text.
     */
    public static abstract class GetAllChapteDetailCb {
        public abstract void onGetALLChapteDetail(boolean success, String msg);
    }
    /**
     * Fetches chapterIds strictly one after another, since each next fetch is queued from the
     * previous callback, and stops at the first failure. For three ids starting at 0, aChapterCb
     * gets counts 1, 2 and 3 in turn, then allChaptersCb gets true.
     */
    public static void batchDownload(final GetAllChapteDetailReq req, final GetAllChapteDetailCb allChaptersCb, final GetChapteDetailCb aChapterCb){
        // A null or empty id list fails at once on the calling thread, so no pool task is queued.
        if (req.chapterIds == null || req.chapterIds.length == 0) {
            allChaptersCb.onGetALLChapteDetail(false, "没有需要下载的章节");
            return;
        } else if (req.index >= req.chapterIds.length) {
            allChaptersCb.onGetALLChapteDetail(true, "下载成功");
            return;
        }
        String chapterId = req.chapterIds[req.index];
        // Every chapter is requested with a null update time and ahead set to "0"; the null passes
        // through GetChapteDetailReq unchanged.
        WebWrapper.getChapteDetail(new GetChapteDetailReq(req.userId, chapterId, null, "0"), new GetChapteDetailCb() {
            @Override
            public void onGetChapteDetail(int errCode, GetChapteDetailRsp rsp) {
                // Success here needs both a zero transport code and a zero Code in the response
                // body, unlike batchSetBookcase, which checks only errCode.
                if (errCode == 0 && rsp.Code == 0) {
                    // The first argument is not an error code here: it is the count of chapters
                    // fetched so far, one more than the zero-based index just completed.
                    aChapterCb.onGetChapteDetail(req.index + 1, rsp);
                    // Advancing the cursor before the recursive call is what moves the chain to
                    // the next id.
                    req.index++;
                    batchDownload(req, allChaptersCb, aChapterCb);
                } else {
                    String msg = null;
                    if (errCode == 9998) {
                        msg = "网络错误，请稍后重试";
                    } else if (errCode == 9997) {
                        msg = "网络缓慢，连接超时";
                    } else if (errCode == 9996) {
                        msg = "未知错误";
                    } else if (rsp != null && rsp.Code != 0) {
                        msg = rsp.Message.toString();
                    } else {
                        msg = "未知错误";
                    }
                    // For errors 9998, 9997 and 9996 a fixed text was chosen above; otherwise the
                    // server's Message is used when Code is non-zero, and a fixed fallback text in
                    // every other case.
                    allChaptersCb.onGetALLChapteDetail(false, msg);
                }
            }
        });
    }

//==============================================================================================
    // 获取章节详情
    //==============================================================================================
    public static class GetChapteDetailReq extends WebService.BaseRequest {

        /**
         * The argument order is userid then chapterid, while the fields below are listed chapterid
         * first.
         */
        public GetChapteDetailReq(String userid, String chapterid, String updatetime, String ahead) {
            this.chapterid = chapterid;
            this.userid = userid;
            // Spaces in updatetime are replaced by %20 so the value can be placed in a request as
            // is; for example "a b" becomes "a%20b", and null stays null.
            this.updatetime = updatetime == null ? null : updatetime.replace(" ", "%20");
            this.ahead = ahead;
            this.method = "chapter.get.detail";
             /*init params end*/
            this.sign = DeviceInfo.signMethod(method);
            this.sign2 = DeviceInfo.signMethodAlt(method);
        }

        public String chapterid;
        public String userid;
        public String updatetime;
        public String ahead;
    }

    /**
     * Attachments is an int in this response, unlike the String Attachments of the other
     * responses, so the server value must be numeric for it to be filled.
     */
    public static class GetChapteDetailRsp extends WebService.BaseConcreteResponse {
        public Entity.Chapter Data;
        public int Attachments;
    }

    public static abstract class GetChapteDetailCb extends WebService.BaseCallback {
        public abstract void onGetChapteDetail(int errCode/*网络和自己错误码 different*/, GetChapteDetailRsp rsp/*nullable*/);
    }

    /**
     * Queues the chapter request; batchDownload calls this once per chapter, so a batch uses one
     * pool task at a time.
     */
    public static void getChapteDetail(final GetChapteDetailReq req, final GetChapteDetailCb cb) {
        /*单独开线程*/
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                WebService.getChapterDetail(req, cb);
            }
        });
    }

    //==============================================================================================
    // 获取用户信息
    //==============================================================================================
    public static class GetUserInfoByIdReq extends WebService.BaseRequest {

        /**
         * Only userid is sent; as with the other BaseRequest types, the signature covers the
         * method name only.
         */
        public GetUserInfoByIdReq(String userid) {
            this.userid = userid;
            this.method = "user.get";
             /*init params end*/
            this.sign = DeviceInfo.signMethod(method);
            this.sign2 = DeviceInfo.signMethodAlt(method);
        }

        public String userid;
    }

    public static class GetUserInfoByIdRsp extends WebService.BaseConcreteResponse {
        public Entity.User Data;
        public String Attachments;
    }

    public static abstract class GetUserInfoByIdCb extends WebService.BaseCallback {
        public abstract void onGetUserInfoById(int errCode/*网络和自己错误码 different*/, GetUserInfoByIdRsp rsp/*nullable*/);
    }

    public static void getUserInfoById(final GetUserInfoByIdReq req, final GetUserInfoByIdCb cb) {
        /*单独开线程*/
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                WebService.getUserInfoById(req, cb);
            }
        });
    }

    //==============================================================================================
    // 获取书籍目录
    //==============================================================================================
    public static class GetBookDirectoryReq extends WebService.BaseRequest {

        public GetBookDirectoryReq(String bookid, String updatetime, String userid) {
            this.bookid = bookid;
            this.userid = userid;
            // Same space escaping as GetChapteDetailReq; a null updatetime is kept null, not
            // turned into a string.
            this.updatetime = updatetime == null ? null : updatetime.replace(" ", "%20");
            this.method = "book.get.directorybylastupdatetime";
             /*init params end*/
            this.sign = DeviceInfo.signMethod(method);
            this.sign2 = DeviceInfo.signMethodAlt(method);
        }

        public String bookid;
        public String userid;
        public String updatetime;
    }

    public static class GetBookDirectoryRsp extends WebService.BaseConcreteResponse {
        public ArrayList<Entity.Chapter> Data;
        public String Attachments;
    }

    public static abstract class GetBookDirectoryCb extends WebService.BaseCallback {
        public abstract void onGetBookDirectory(int errCode/*网络和自己错误码 different*/, GetBookDirectoryRsp rsp/*nullable*/);
    }

    public static void getBookDirectory(final GetBookDirectoryReq req, final GetBookDirectoryCb cb) {
        /*单独开线程*/
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                WebService.getBookDirectory(req, cb);
            }
        });
    }

    //==============================================================================================
    // 获取推荐书籍列表
    //==============================================================================================
    public static class GetRecommendReq extends WebService.BaseRequest {

        /**
         * count is stored as an int here, whereas GetYangwenBooksReq turns its count into an
         * encoded string.
         */
        public GetRecommendReq(int count, String userid) {
            this.userid = userid;
            this.count = count;
            this.method = "book.client.recommendtion";
             /*init params end*/
            this.sign = DeviceInfo.signMethod(method);
            this.sign2 = DeviceInfo.signMethodAlt(method);
        }

        public int count;
        public String userid;
    }

    public static class GetRecommendRsp extends WebService.BaseConcreteResponse {
        public ArrayList<Entity.Book> Data;
        public String Attachments;
    }

    public static abstract class GetRecommendCb extends WebService.BaseCallback {
        public abstract void onGetRecommend(int errCode/*网络和自己错误码 different*/, GetRecommendRsp rsp/*nullable*/);
    }

    //==============================================================================================
    // 获取版本更新
    //==============================================================================================

    public static class UpdateVersionInfo {
        /**
         * Result object for the version check; it is handed to the callback directly instead of
         * being wrapped in a BaseConcreteResponse.
         */
        public String version;
        public String oldVersion;
        public String updateContent;
    }

    /**
     * The result argument carries no nullable marker; whether it can be null depends on
     * WebService.
     */
    public static abstract class UpdateVersionInfoCb {
        public abstract void onUpdateVersionInfo(int errCode/*网络和自己错误码 different*/, UpdateVersionInfo result);
    }

    /**
     * Queues the recommendation request on the shared pool and returns at once.
     */
    public static void getRecommend(final GetRecommendReq req, final GetRecommendCb cb) {
        /*单独开线程*/
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                WebService.getRecommend(req, cb);
            }
        });
    }

    /**
     * Takes no request object; WebService builds whatever the version check needs and reports
     * through cb.
     */
    public static void updateVersionInfo(final UpdateVersionInfoCb cb) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                WebService.updateVersionInfo(cb);
            }
        });
    }

    /**
     * Always returns null in the code shown here.
     */
    public static String getToken() {
        return null;
    }

    /**
     * Caps the number of requests that can run at once; extra tasks wait in the executor's queue
     * until a thread frees up.
     */
    private static final int MAX_THREADS = 64;
    /**
     * Created once when the class is initialized and never replaced, so every wrapper in this
     * class shares these threads.
     */
    private static ExecutorService mThreadPool = Executors.newFixedThreadPool(MAX_THREADS);

    //==============================================================================================
    // 获取设置内扩展项
    //==============================================================================================

    public static abstract class GetSettingInfoCb {
        /**
         * Delivers the about text and the expander list as separate arguments, without a response
         * wrapper.
         */
        public abstract void onGetSettingInfo(int errCode/*网络和自己错误码 different*/, String about, Entity.ExpanderItemList expanders);
    }

    /**
     * Queues the settings fetch; all results come back through cb.
     */
    public static void getSettingInfo(final GetSettingInfoCb cb) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                WebService.getSettingInfo(cb);
            }
        });
    }

    //==============================================================================================
    // 获取历史章节更新信息
    //==============================================================================================

    public static class GetHistoryUpdateTimeReq extends WebService.NewBaseRequest {

        /**
         * Each value is encoded first, and the sign is then built from the encoded values, so the
         * field assignments must stay above the sign line.
         */
        public GetHistoryUpdateTimeReq(String bookids, String userid) {
            Logger.log(L, "bookids:" + bookids);
            this.userid = DeviceInfo.encode(userid);
            this.bookids = DeviceInfo.encode(bookids);
            // The name=value pairs are handed to joinParams in this order; changing the order
            // changes the input it receives and thus the resulting signature.
            this.sign = DeviceInfo.encode(DeviceInfo.joinParams(new String[]{
                    "bookids=" + this.bookids,
                    "userid=" + this.userid
            }));
        }
        public String userid;
        public String bookids;
    }

    public static class GetHistoryUpdateTimeRsp extends WebService.BaseConcreteResponse {
        public ArrayList<Entity.Book> Data;
        public String Attachments;
    }

    public static abstract class GetHistoryUpdateTimeCb extends WebService.BaseCallback {
        public abstract void onGetHistoryUpdateTime(int errCode/*网络和自己错误码 different*/, GetHistoryUpdateTimeRsp rsp/*nullable*/);
    }

    /**
     * Same queuing as the other wrappers, with an extra guard because the WebService call declares
     * IllegalAccessException.
     */
    public static void getHistoryUpdateTime(final GetHistoryUpdateTimeReq req, final GetHistoryUpdateTimeCb cb) {
        /*单独开线程*/
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // If the call throws IllegalAccessException, the stack trace is printed and this
                // catch does not invoke cb, so the caller may never hear back.
                try {
                    WebService.getHistoryUpdateTime(req, cb);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //==============================================================================================
    // 获取养闻书籍列表
    //==============================================================================================
    public static class GetYangwenBooksReq extends WebService.NewBaseRequest {

        /**
         * count is turned into a string before encoding, so it is signed and sent as text, e.g. 20
         * becomes "20" and then its encoded form.
         */
        public GetYangwenBooksReq(int count, String userid) {
            Logger.log(L, "userid:" + userid + ";count:" + count);
            this.userid = DeviceInfo.encode(userid);
            this.count = DeviceInfo.encode("" + count);;
            this.sign = DeviceInfo.encode(DeviceInfo.joinParams(new String[]{
                    "count=" + this.count,
                    "userid=" + this.userid
            }));
        }
        public String userid;
        public String count;
    }

    public static class GetYangwenBooksRsp extends WebService.BaseConcreteResponse {
        public ArrayList<Entity.Book> Data;
        public String Attachments;
    }

    public static abstract class GetYangwenBooksCb extends WebService.BaseCallback {
        public abstract void onGetYangwenBooks(int errCode/*网络和自己错误码 different*/, GetYangwenBooksRsp rsp/*nullable*/);
    }

    /**
     * Queues the request; an IllegalAccessException is only printed, and cb is not called from the
     * catch.
     */
    public static void getYangwenBooks(final GetYangwenBooksReq req, final GetYangwenBooksCb cb) {
        /*单独开线程*/
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    WebService.getYangwenBooks(req, cb);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //==============================================================================================
    // 设置养闻选中书籍
    //==============================================================================================
    public static class SetYangwenBookUpdateTimeReq extends WebService.NewBaseRequest {

        /**
         * The sign lists bookid, userid and site in that order, which differs from the order of
         * the assignments; the array order is what reaches joinParams.
         */
        public SetYangwenBookUpdateTimeReq(String bookid, String userid, int site) {
            Logger.log(L, "userid:" + userid + ";bookid:" + bookid + ";site:" + site);
            this.userid = DeviceInfo.encode(userid);
            this.bookid = DeviceInfo.encode(bookid);
            this.site = DeviceInfo.encode("" + site);;
            this.sign = DeviceInfo.encode(DeviceInfo.joinParams(new String[]{
                    "bookid=" + this.bookid,
                    "userid=" + this.userid,
                    "site=" + this.site
            }));
        }
        public String userid;
        public String bookid;
        public String site;
    }

    public static class SetYangwenBookUpdateTimeRsp extends WebService.BaseConcreteResponse {
        public String Data;
        public String Attachments;
    }

    public static abstract class SetYangwenBookUpdateTimeCb extends WebService.BaseCallback {
        public abstract void onSetYangwenBookUpdateTime(int errCode/*网络和自己错误码 different*/, SetYangwenBookUpdateTimeRsp rsp/*nullable*/);
    }

    /**
     * Queues the update; the outcome comes only through cb, except in the caught exception case.
     */
    public static void setYangwenBookUpdateTime(final SetYangwenBookUpdateTimeReq req, final SetYangwenBookUpdateTimeCb cb) {
        /*单独开线程*/
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    WebService.setYangwenBookUpdateTime(req, cb);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //==============================================================================================
    // 上传本地章节观看记录
    //==============================================================================================
    public static class UploadPagePathDataReq extends WebService.NewBaseRequest {

        /**
         * Only userid, imei and cid are logged; content is encoded and signed but kept out of the
         * log line.
         */
        public UploadPagePathDataReq(String userid, String imei, String cid, String content) {
            Logger.log(L, "userid:" + userid + " ,imei:" + imei + " ,cid:" + cid);
            this.userid = DeviceInfo.encode(userid);
            this.imei = DeviceInfo.encode(imei);
            this.cid = DeviceInfo.encode(cid);
            this.content = DeviceInfo.encode(content);
            this.sign = DeviceInfo.encode(DeviceInfo.joinParams(new String[]{
                    "userid=" + this.userid,
                    "imei=" + this.imei,
                    "cid=" + this.cid,
                    "content=" + this.content
            }));
        }
        public String userid;
        public String imei;
        public String cid;
        public String content;
    }

    /**
     * Data is a boolean here, so the reply body is read as a true or false outcome rather than
     * text.
     */
    public static class UploadPagePathDataRsp extends WebService.BaseConcreteResponse {
        public boolean Data;
        public String Attachments;
    }

    public static abstract class UploadPagePathDataCb extends WebService.BaseCallback {
        public abstract void onUploadPagePathData(int errCode/*网络和自己错误码 different*/, UploadPagePathDataRsp rsp/*nullable*/);
    }

    /**
     * Queues the upload on the shared pool; the caller must not expect the data to be sent by the
     * time this returns.
     */
    public static void uploadPagePathData(final UploadPagePathDataReq req, final UploadPagePathDataCb cb) {
        /*单独开线程*/
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    WebService.uploadPagePathData(req, cb);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //==============================================================================================
    // 上传用户操作记录
    //==============================================================================================
    public static class UploadUserActionDataReq extends WebService.NewBaseRequest {

        /**
         * Built exactly like UploadPagePathDataReq, with the same four fields encoded and signed
         * in the same order.
         */
        public UploadUserActionDataReq(String userid, String imei, String cid, String content) {
            Logger.log(L, "userid:" + userid + " ,imei:" + imei + " ,cid:" + cid);
            this.userid = DeviceInfo.encode(userid);
            this.imei = DeviceInfo.encode(imei);
            this.cid = DeviceInfo.encode(cid);
            this.content = DeviceInfo.encode(content);
            this.sign = DeviceInfo.encode(DeviceInfo.joinParams(new String[]{
                    "userid=" + this.userid,
                    "imei=" + this.imei,
                    "cid=" + this.cid,
                    "content=" + this.content
            }));
        }
        public String userid;
        public String imei;
        public String cid;
        public String content;
    }

    public static class UploadUserActionDataRsp extends WebService.BaseConcreteResponse {
        public boolean Data;
        public String Attachments;
    }

    public static abstract class UploadUserActionDataCb extends WebService.BaseCallback {
        public abstract void onUploadUserActionData(int errCode/*网络和自己错误码 different*/, UploadUserActionDataRsp rsp/*nullable*/);
    }

    /**
     * Queues the action upload; failures surface through cb or, for IllegalAccessException, only
     * as a printed stack trace.
     */
    public static void uploadUserActionData(final UploadUserActionDataReq req, final UploadUserActionDataCb cb) {
        /*单独开线程*/
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    WebService.uploadUserActionData(req, cb);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //==============================================================================================
    // 获取服务器时间
    //==============================================================================================
    public static class GetServerTimeReq extends WebService.NewBaseRequest {

        /**
         * The only signed field is the encoded userid.
         */
        public GetServerTimeReq(String userid) {
            Logger.log(L, "userid:" + userid);
            this.userid = DeviceInfo.encode(userid);
            this.sign = DeviceInfo.encode(DeviceInfo.joinParams(new String[]{
                    "userid=" + this.userid
            }));
        }
        public String userid;
    }

    public static class GetServerTimeRsp extends WebService.BaseConcreteResponse {
        public String Data;
        public String Attachments;
    }

    public static abstract class GetServerTimeCb extends WebService.BaseCallback {
        public abstract void onGetServerTime(int errCode/*网络和自己错误码 different*/, GetServerTimeRsp rsp/*nullable*/);
    }

    /**
     * Queues the time request; the server time arrives as the String Data of the response.
     */
    public static void getServerTime(final GetServerTimeReq req, final GetServerTimeCb cb) {
        /*单独开线程*/
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    WebService.getServerTime(req, cb);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //==============================================================================================
    // 微信登录
    //==============================================================================================
    public static class GetWXLoginReq extends WebService.NewBaseRequest {

        /**
         * The code value is logged unencoded before it is encoded and signed.
         */
        public GetWXLoginReq(String code) {
            Logger.log(L, "code:" + code);
            this.code = DeviceInfo.encode(code);
            this.sign = DeviceInfo.encode(DeviceInfo.joinParams(new String[]{
                    "code=" + this.code
            }));
        }
        public String code;
    }

    public static class GetWXLoginRsp extends WebService.BaseConcreteResponse {
        public String Data;
        public String Attachments;
    }

    public static abstract class GetWXLoginCb extends WebService.BaseCallback {
        public abstract void onWXLogin(int errCode/*网络和自己错误码 different*/, GetWXLoginRsp rsp/*nullable*/);
    }

    /**
     * This wrapper calls WebService.getWXLoginPost, unlike the others, which call the method of
     * their own name.
     */
    public static void getWXLogin(final GetWXLoginReq req, final GetWXLoginCb cb) {
        /*单独开线程*/
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    WebService.getWXLoginPost(req, cb);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //==============================================================================================
    // 接口签名测试接口
    //==============================================================================================
    public static class GetTestSignReq {

        /**
         * Not a NewBaseRequest, so it declares its own sign field; s is encoded once for the field
         * and again inside the sign, and both encodings are of the same input.
         */
        public GetTestSignReq(String s) {
            Logger.log(L, "s:" + s);
            this.s = DeviceInfo.encode(s);
            this.sign = DeviceInfo.encode(DeviceInfo.joinParams(new String[]{
                    "s=" + DeviceInfo.encode(s)
            }));
        }
        public String s;
        public String sign;
    }

    public static class GetTestSignRsp extends WebService.BaseConcreteResponse {
        public String Data;
        public String Attachments;
    }

    public static abstract class GetTestSignCb extends WebService.BaseCallback {
        public abstract void onGetTestSign(int errCode/*网络和自己错误码 different*/, GetTestSignRsp rsp/*nullable*/);
    }

    /**
     * batchTest sends this request and compares the server's Data with the original string.
     */
    public static void getTestSign(final GetTestSignReq req, final GetTestSignCb cb) {
        /*单独开线程*/
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                WebService.getTestPost(req, cb);
            }
        });
    }

    //批量测试
    public static class GetAllTestReq {
        /**
         * total is fixed at 1000; index is both the progress cursor and the length fed to
         * getRandomString.
         */
        public GetAllTestReq(int index) {
            this.index = index;
            this.total = 1000;
        }
        public int index;
        public int total;
    }
    public static abstract class GetAllTestCb {
        public abstract void onGetALLTest(boolean success, String msg);
    }

    /**
     * Sends one signed test string per step and always goes on to the next step, whatever the
     * outcome, logging and reporting each result. Starting at index 0, the steps use lengths 10,
     * 20 and so on up to 1000, which is 100 requests in all, and then allCb gets true.
     */
    public static void batchTest(final GetAllTestReq req, final GetAllTestCb allCb, final GetTestSignCb cb) {
        // The only exit; no failure stops the loop, so allCb is never called with false.
        if (req.index >= req.total) {
            allCb.onGetALLTest(true, "成功");
            return;
        }
        // Stepping by 10 before building the string keeps the length at 10 or more for any start
        // index of 0 or above, which getRandomString needs.
        req.index += 10;
        // The string is final so the callback below can compare the echoed Data with it.
        final String randomString = getRandomString(req.index);
        // The encoded form is kept only for the log and report lines.
        final String m = DeviceInfo.encode(randomString);
        WebWrapper.getTestSign(new GetTestSignReq(randomString), new GetTestSignCb() {
            @Override
            public void onGetTestSign(int errCode, GetTestSignRsp rsp) {
                // A step passes only when the transport code and the body Code are both zero and
                // Data equals the sent string exactly; every other outcome is logged as a warning
                // and reported.
                if (errCode == 0 && rsp != null && rsp.Code == 0) {
                    if (rsp.Data.equals(randomString)) {
                        Logger.info(WebWrapper.L, "batch: OK");
                        DeviceInfo.report("batch: OK. s:" + randomString + ";m:" + m + "data:" + rsp.Data);

                    } else {
                        Logger.warn(WebWrapper.L, "s:" + randomString + ";m:" + m + ";rsp.data:" + rsp.Data);
                        DeviceInfo.report("s:" + randomString + ";m:" + m + "data:" + rsp.Data);
                    }
                } else {
                    Logger.warn(WebWrapper.L, "s:" + randomString + ";m:" + m);
                    DeviceInfo.report("s:" + randomString + ";m:" + m);
                }
                // The next step is queued from inside this callback, so the test strings are sent
                // one at a time, never in parallel.
                batchTest(req, allCb, cb);
            }
        });
    }

    /**
     * Builds length random characters but returns only the last 10, so the result is always 10
     * characters long; a length below 10 makes the start index negative and substring throws.
     */
    public static String getRandomString(int length){
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        // Characters are picked uniformly from this fixed pool, so the test strings mix ASCII
        // letters, digits, symbols, spaces and CJK characters.
        String value = "!~@#你好$%好你妹^&*()HaAb8B!好你cRSTde#%EfGg9F   QhIJK5*3iN0OPjkLMlmnCD中国opq54UWV3Zrstu34vXYwx4yz0123456789";
        for(int i=0;i<length;i++){
            // nextInt with the pool length gives an index from 0 to length minus 1, so every
            // character of the pool can be picked.
            int number = random.nextInt(value.length());
            sb.append(value.charAt(number));
        }
        // For a length of 30, sb holds 30 characters and substring(20) keeps the final 10.
        return sb.toString().substring(sb.length() - 10);
    }
}
