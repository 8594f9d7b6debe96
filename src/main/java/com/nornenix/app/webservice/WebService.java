/*
 * Static gateway between app code and the HTTP backend. Most public methods serialize their
 * request object to JSON with Gson and pass it, with an endpoint path, to an anonymous
 * NetworkRequest subclass, then call httpPost. The subclass's parseHttpContent override decodes
 * the body into the endpoint's own response type and stores it in a ResponseContainer made for
 * that call. After httpPost returns, the method casts that stored value and hands it, with the
 * status code, to the caller's callback. Three methods bypass NetworkRequest and drive
 * HttpURLConnection directly (two GETs built by composeGetRequest and one form-encoded POST),
 * reporting fixed integer codes for failures instead of a status.
 */
package com.nornenix.app.webservice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornenix.AppConstants;
import com.nornenix.UrlConfig;
import com.nornenix.UserSession;
import com.nornenix.NetworkUtil;
import com.nornenix.Logger;
import com.nornenix.app.AppGlobals;
import com.nornenix.wxapi.WXEntryActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Calendar;

public class WebService {

    /**
     * Log settings used by every Logger call in this class: the tag is the class's simple name and
     * the level follows Logger.LOG_LEVEL, so changing that constant changes what these methods
     * print, including full response bodies.
     */
    private static final Logger.LogConfig LOGGER = new Logger.LogConfig() {

        @Override
        public String tag() {
            return WebService.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }
    };

    /**
     * Pattern shared by nearly every method below: a fresh container, an anonymous NetworkRequest
     * whose parseHttpContent fills it, httpPost, then the callback. If parseHttpContent is never
     * reached, c.response keeps its default null and the callback receives null alongside the
     * status code.
     */
    public static void getContract(WebWrapper.GetContractReq req, WebWrapper.GetContractCb cb) {
        // A holder object is needed because the anonymous subclass cannot assign to a local
        // variable of this method; it can only write into an object it was given.
        ResponseContainer c = new ResponseContainer();

        try {
            // The path is passed as written, keeping its upper and lower case.
            NetworkRequest request = new NetworkRequest(
                    "/appmember/PrivacyPolicy",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    // The TypeToken gives Gson the concrete response class; the result is stored
                    // through the base-typed field and cast back after httpPost returns.
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetContractRsp>() {}.getType());
                }
            };
            // The status returned here is forwarded unchanged. c.response is read only after this
            // call returns, so anything parseHttpContent stored during it is visible on the next
            // line.
            int statusCode = request.httpPost();
            // The callback runs before this method returns, even when c.response is null, so every
            // callback must cope with a null response.
            cb.onGetContract(statusCode, (WebWrapper.GetContractRsp)c.response);
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is caught. When it is thrown the callback is skipped
            // entirely, and any other runtime exception propagates to the caller.
            e.printStackTrace();
        }
    }

    /**
     * Same flow against /appindex/page, with the raw body logged before it is decoded into
     * BookcityDataRsp.
     */
    public static void getBookcityData(WebWrapper.BookcityDataReq req, WebWrapper.BookcityDataCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appindex/page",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    // Logging comes first, so the raw body is recorded even when Gson then throws
                    // on malformed JSON.
                    Logger.logResponse(LOGGER, result);
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.BookcityDataRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onBookcityData(statusCode, (WebWrapper.BookcityDataRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the single-paragraph request and gives onGetChapterParagraphSingle the status and the
     * decoded GetChapterParagraphSingleRsp, or null if nothing was decoded.
     */
    public static void getSingleChapterParagraph(WebWrapper.GetChapterParagraphSingleReq req,
                                                 WebWrapper.GetChapterParagraphSingleCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/ChapterParagraphSingle",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetChapterParagraphSingleRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetChapterParagraphSingle(statusCode, (WebWrapper.GetChapterParagraphSingleRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * The plural counterpart of getSingleChapterParagraph, with its own endpoint and response
     * type; the flow is identical, including the null response when parsing never happens.
     */
    public static void getChapterParagraphs(WebWrapper.GetChapterParagraphsReq req,
                                            WebWrapper.GetChapterParagraphsCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/ChapterParagraphs",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetChapterParagraphsRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetChapterParagraphs(statusCode, (WebWrapper.GetChapterParagraphsRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite the method name, the endpoint is BookRoleGiftList; the body is decoded as
     * GetRoleBarrageRsp and passed to onGetRoleBarrage.
     */
    public static void getRoleBarrage(WebWrapper.GetRoleBarrageReq req, WebWrapper.GetRoleBarrageCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/BookRoleGiftList",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetRoleBarrageRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetRoleBarrage(statusCode, (WebWrapper.GetRoleBarrageRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks role data up by book through BookRoleGetByBookId; the callback method is
     * onGetBookRole, not onGetBookRoleData, when implementing the callback interface.
     */
    public static void getBookRoleData(WebWrapper.GetBookRoleDataReq req, WebWrapper.GetBookRoleDataCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/BookRoleGetByBookId",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetBookRoleDataRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetBookRole(statusCode, (WebWrapper.GetBookRoleDataRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the server time response. The signature declares the checked IllegalAccessException,
     * so every caller must catch or declare it even though the body's own catch handles only
     * IllegalArgumentException.
     */
    public static void getServerTime(WebWrapper.GetServerTimeReq req, WebWrapper.GetServerTimeCb cb) throws IllegalAccessException {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/ServerTime",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetServerTimeRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetServerTime(statusCode, (WebWrapper.GetServerTimeRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint GetMultipleBookUpdateTimes. The response arrives as GetHistoryUpdateTimeRsp, and
     * like getServerTime this method makes callers handle a declared IllegalAccessException.
     */
    public static void getHistoryUpdateTime(WebWrapper.GetHistoryUpdateTimeReq req,
                                            WebWrapper.GetHistoryUpdateTimeCb cb) throws IllegalAccessException {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/GetMultipleBookUpdateTimes",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetHistoryUpdateTimeRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetHistoryUpdateTime(statusCode, (WebWrapper.GetHistoryUpdateTimeRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads page-visit data and reports the decoded UploadPagePathDataRsp. The declared
     * IllegalAccessException forces callers to catch or declare it.
     */
    public static void uploadPagePathData(WebWrapper.UploadPagePathDataReq req, WebWrapper.UploadPagePathDataCb cb)
            throws IllegalAccessException {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/UploadPageVisit",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.UploadPagePathDataRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onUploadPagePathData(statusCode, (WebWrapper.UploadPagePathDataRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads user-action data through UploadUserAction. It has the same declared
     * IllegalAccessException as uploadPagePathData, so the two are called with matching error
     * handling.
     */
    public static void uploadUserActionData(WebWrapper.UploadUserActionDataReq req, WebWrapper.UploadUserActionDataCb cb)
            throws IllegalAccessException {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/UploadUserAction",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.UploadUserActionDataRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onUploadUserActionData(statusCode, (WebWrapper.UploadUserActionDataRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the error report to the Debug endpoint. An IllegalArgumentException during that post
     * is only printed and the callback is not called, so error reports can be lost silently.
     */
    public static void uploadError(WebWrapper.UploadErrorReq req, WebWrapper.UploadErrorCb cb)  {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/Debug",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.UploadErrorRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onUploadError(statusCode, (WebWrapper.UploadErrorRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads progress through ReadProgressGet and passes the decoded GetReadProgressRsp to
     * onGetReadProgress.
     */
    public static void getReadProgress(WebWrapper.GetReadProgressReq req, WebWrapper.GetReadProgressCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/ReadProgressGet",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetReadProgressRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetReadProgress(statusCode, (WebWrapper.GetReadProgressRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the ReadProgressGetNews endpoint, which differs from getReadProgress; the two methods
     * decode into different response types.
     */
    public static void checkReadProgress(WebWrapper.CheckReadProgressReq req, WebWrapper.CheckReadProgressCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/ReadProgressGetNews",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.CheckReadProgressRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onCheckReadProgress(statusCode, (WebWrapper.CheckReadProgressRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves progress through ReadProgressSave. As with every template method, the callback
     * receives the HTTP status from httpPost, while any application-level result sits in the
     * decoded response's Code and Message.
     */
    public static void commitReadProgress(WebWrapper.CommitReadProgressReq req, WebWrapper.CommitReadProgressCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/ReadProgressSave",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.CommitReadProgressRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onCommitReadProgress(statusCode, (WebWrapper.CommitReadProgressRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint GetAuthorRedPacket, decoded into AuthorRedPacketRsp for onAuthorRedPacket.
     */
    public static void authorRedPacket(WebWrapper.AuthorRedPacketReq req, WebWrapper.AuthorRedPacketCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/GetAuthorRedPacket",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.AuthorRedPacketRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onAuthorRedPacket(statusCode, (WebWrapper.AuthorRedPacketRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves read time through ReadTimeSave. The callback fires once per successful httpPost call
     * and is skipped only if IllegalArgumentException escapes from the request.
     */
    public static void uploadReadTime(WebWrapper.UploadReadTimeReq req, WebWrapper.UploadReadTimeCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/ReadTimeSave",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.UploadReadTimeRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onUploadReadTime(statusCode, (WebWrapper.UploadReadTimeRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds, but does not send, a GET connection carrying the app's identification headers. The
     * exchange happens when the caller invokes getResponseCode, which implicitly connects and
     * reads the status line.
     */
    private static HttpURLConnection composeGetRequest(URL url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setRequestMethod("GET");

        // These headers are fixed per request; the version, channel and device values come from
        // NetworkUtil each time this method runs.
        conn.setRequestProperty("Content-Type", "text/json");
        conn.setRequestProperty("xxsyversion", NetworkUtil.getVersion());
        conn.setRequestProperty("xxsysys", "Android");
        conn.setRequestProperty("xxsysite", "6");
        conn.setRequestProperty("xxsychannel", NetworkUtil.getChannel());
        // The session header is recomputed from the application context on every GET rather than
        // cached here.
        conn.setRequestProperty("xxsysessioncode", UserSession.encode(AppGlobals.getContext()));
        conn.setRequestProperty("xxsyimei", NetworkUtil.getImei());
        // The current epoch milliseconds are concatenated into a decimal string and then passed
        // through NetworkUtil.encrypt; for example, 123456L would become the string "123456"
        // before encryption.
        conn.setRequestProperty("xxsytime", NetworkUtil.encrypt(Calendar.getInstance().getTimeInMillis() + ""));

        // Connect and read waits are each capped at 25000 ms. A slow server surfaces as
        // SocketTimeoutException, which the GET callers map to 9997.
        conn.setConnectTimeout(25000);
        conn.setReadTimeout(25000);

        return conn;
    }

    /**
     * Mutable holder passed to NetworkRequest and to parseHttpContent. Its single field is typed
     * as the shared base class so one holder serves every endpoint, and each caller casts it to
     * its own response type.
     */
    static class ResponseContainer {
        BaseConcreteResponse response;
    }
    /**
     * Has no members; it only provides a common type.
     */
    public static class BaseCallback{};

    /**
     * When a request class extends this, Class.getFields includes the public sign field, so
     * getTestPost would send it as a form parameter, and Gson would serialize it into the JSON
     * body in the other methods.
     */
    public static class BaseRequest {
        public String sign;
    }
    /**
     * Common response shape. A default Gson instance binds JSON keys to field names as written, so
     * the body must use the keys Code and Message with this exact capitalization.
     */
    public static class BaseConcreteResponse {
        public int Code;
        public String Message;

        /**
         * Adds only a line break to Object's default class-and-hash text; no field values are
         * included.
         */
        @Override
        public String toString() {
            return super.toString() + "\n";
        }


    }

    /**
     * Posts to /appmember/splash and passes the decoded SplashRsp to onSplash.
     */
    public static void getSplash(WebWrapper.SplashReq req, WebWrapper.SplashCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/splash",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.SplashRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onSplash(statusCode, (WebWrapper.SplashRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * One of two getChapterCommentList overloads; the request type decides which runs. This one
     * hits ChapterCommentReplyGetList and reports through onGetChapterCommentReplyList.
     */
    public static void getChapterCommentList(WebWrapper.GetChapterCommentReplyListReq req,
                                             WebWrapper.GetChapterCommentReplyListCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/ChapterCommentReplyGetList",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetChapterCommentReplyListRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetChapterCommentReplyList(statusCode, (WebWrapper.GetChapterCommentReplyListRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * The endpoint is WXEntryActivity.AUTHORIZE_URL instead of a literal path, so changing that
     * constant redirects this call. Callers must also handle the declared IllegalAccessException.
     */
    public static void wxAuthorize(WebWrapper.WXAuthorizeReq req, WebWrapper.WXAuthorizeCb cb) throws IllegalAccessException {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    WXEntryActivity.AUTHORIZE_URL,
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.WXAuthorizeRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onWXAuthorize(statusCode, (WebWrapper.WXAuthorizeRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint CommentReplyGetRankingList; the decoded GetDetailReplyRsp goes to onGetDetailReply.
     */
    public static void getDetailReply(WebWrapper.GetDetailReplyReq req, WebWrapper.GetDetailReplyCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/CommentReplyGetRankingList",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetDetailReplyRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetDetailReply(statusCode, (WebWrapper.GetDetailReplyRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches one comment through ChapterCommentSingle and reports it through onGetCommentDetail.
     */
    public static void getCommentDetail(WebWrapper.GetCommentDetailReq req, WebWrapper.GetCommentDetailCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/ChapterCommentSingle",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetCommentDetailRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetCommentDetail(statusCode, (WebWrapper.GetCommentDetailRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint ChapterCommentParagraphsGetList, decoded as GetParagraphListRsp.
     */
    public static void getParagraphList(WebWrapper.GetParagraphListReq req, WebWrapper.GetParagraphListCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/ChapterCommentParagraphsGetList",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetParagraphListRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetParagraphList(statusCode, (WebWrapper.GetParagraphListRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Departs from the pattern in two ways. After httpPost returns, the listener, if any, is told
     * req.chapterid before the callback runs. The catch takes Throwable, so any failure, including
     * one thrown from the listener or callback, is printed and swallowed here.
     */
    public static void getChapterDetail(WebWrapper.GetChapteDetailReq req,
                                        WebWrapper.GetChapteDetailCb cb,
                                        WebWrapper.OnGetChapterDetailFinishListener listener) {
        try {
            ResponseContainer c = new ResponseContainer();
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/chaptergetdetail",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetChapteDetailRsp>() {}.getType());
                }
            };

            int statusCode = request.httpPost();
            // A null listener is allowed. The notification is sent whatever status value httpPost
            // returned, and before the response has been handed to the callback.
            if(listener != null) {
                listener.onFinish(req.chapterid);
            }

            // Runs after the listener, so the listener cannot rely on this callback's work having
            // happened yet.
            cb.onGetChapteDetail(statusCode, (WebWrapper.GetChapteDetailRsp)c.response);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a reply through ChapterCommentReplySend and reports the decoded SendReplyRsp.
     */
    public static void sendReply(WebWrapper.SendReplyReq req, WebWrapper.SendReplyCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/ChapterCommentReplySend",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.SendReplyRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onSendReply(statusCode, (WebWrapper.SendReplyRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same flow as getBookcityData against /appindex/header: the raw body is logged and then
     * decoded into GetHeaderDataRsp.
     */
    public static void getHeaderData(WebWrapper.GetHeaderDataReq req, WebWrapper.GetHeaderDataCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appindex/header",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    // The body is logged before decoding, so it still appears in the log when the
                    // JSON does not parse.
                    Logger.logResponse(LOGGER, result);
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetHeaderDataRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetHeaderData(statusCode, (WebWrapper.GetHeaderDataRsp) c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * GETs UrlConfig.SETTING_URL without NetworkRequest and reports a result code, the raw body
     * and the parsed list. Every Exception is caught, so the callback is reached once on each path
     * except when an Error is thrown.
     */
    public static void getSettingInfo(WebWrapper.GetSettingInfoCb cb) {
        String url = UrlConfig.SETTING_URL;

        Logger.log(LOGGER, "getSettingInfo: " + url);

        HttpURLConnection conn = null;
        InputStream inputStream = null;
        String result = null;

        // Final values: 0 after a parsed 200 reply, the HTTP status for any other reply, 9997 on
        // timeout, and 9999 on any other Exception. This starting value stays when a
        // SocketException or UnknownHostException is caught. For example, a 404 reply gives ret
        // 404 and a null result.
        int ret = 9998;
        // Starts as an empty list, so failure paths deliver an object rather than null; only a
        // successful parse replaces it.
        Entity.ExpanderItemList settingInfo = new Entity.ExpanderItemList();

        try {
            conn = composeGetRequest(new URL(url));

            int statusCode = conn.getResponseCode();

            Logger.log(LOGGER,"httpGetEx status code: "+statusCode);
            // Only exactly 200 reads the body. Other success codes, such as 204, skip it and are
            // reported as ret equal to that code, with result still null.
            if(statusCode == 200) {

                // 从服务器获得一个输入流
                inputStream = conn.getInputStream();

                BufferedReader inputStreamReader = new BufferedReader(new InputStreamReader(inputStream));
                String inputLine = "";
                StringBuilder sb = new StringBuilder();
                // readLine drops line terminators, so a body spread over several lines is joined
                // without newlines before Gson sees it.
                while ((inputLine = inputStreamReader.readLine()) != null) {
                    sb.append(inputLine);
                }

                Logger.log(LOGGER,"httpGetEx: "+url+"\nresponse content: \n" + sb.toString());
                // result is assigned before parsing, so if Gson throws, the callback still gets
                // the raw body, with ret 9999 and the empty list.
                result = sb.toString();

                settingInfo = new Gson().fromJson(sb.toString(), new TypeToken<Entity.ExpanderItemList>() {
                }.getType());
                // Set only after parsing succeeds, so a parse failure can never report 0.
                ret = 0;
            } else {
                ret = statusCode;
            }

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            // A timeout during connect or read ends here. SocketTimeoutException is not a
            // SocketException subclass, so the next clause does not catch it.
            ret = 9997;
        } catch (SocketException e) {
            // Neither this clause nor the UnknownHostException one changes ret, so both report
            // 9998.
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            // Also catches MalformedURLException from new URL and runtime parse errors thrown by
            // Gson.
            ret = 9999;
        } finally {
            // inputStream is non-null only after a 200 reply. A close failure is printed so that
            // disconnect still runs, and nothing happens here when opening the connection itself
            // failed.
            if(conn != null) {
                try {
                    if(inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                conn.disconnect();
            }
        }

        // Called after the finally block, so the connection is already released when the callback
        // runs.
        cb.onGetSettingInfo(ret, result, settingInfo);
    }

    /**
     * Same GET flow as getSettingInfo against UrlConfig.VERSION_INFO_URL, but the callback
     * receives only the code and the parsed object, not the raw body.
     */
    public static void updateVersionInfo(WebWrapper.UpdateVersionInfoCb cb) {
        // Default instance handed to the callback on every path where a 200 reply was not parsed.
        WebWrapper.UpdateVersionInfo versionInfo = new WebWrapper.UpdateVersionInfo();

        String url = UrlConfig.VERSION_INFO_URL;

        Logger.log(LOGGER, "updateVersionInfo: " + url);

        HttpURLConnection conn = null;
        InputStream inputStream = null;

        // Same code scheme as getSettingInfo: 0, the HTTP status, 9997, 9999, or this 9998 left in
        // place for SocketException and UnknownHostException.
        int ret = 9998;

        try {
            conn = composeGetRequest(new URL(url));

            int statusCode = conn.getResponseCode();

            Logger.log(LOGGER,"httpGetEx status code: "+statusCode);
            if(statusCode == 200) {

                // 从服务器获得一个输入流
                inputStream = conn.getInputStream();

                BufferedReader inputStreamReader = new BufferedReader(new InputStreamReader(inputStream));
                String inputLine = "";
                StringBuilder sb = new StringBuilder();
                while ((inputLine = inputStreamReader.readLine()) != null) {
                    sb.append(inputLine);
                }

                Logger.log(LOGGER,"httpGetEx: "+url+"\nresponse content: \n" + sb.toString());
                // If Gson throws here, the default instance from the top of the method is kept and
                // ret becomes 9999.
                versionInfo = new Gson().fromJson(sb.toString(), new TypeToken<WebWrapper.UpdateVersionInfo>() {
                }.getType());
                ret = 0;
            } else {
                ret = statusCode;
            }

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            ret = 9997;
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            ret = 9999;
        } finally {
            if(conn != null) {
                // Any Throwable raised while closing is printed and swallowed here, so disconnect
                // on the following line still runs.
                try {
                    if(inputStream != null) {
                        inputStream.close();
                    }
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
                conn.disconnect();
            }
        }

        cb.onUpdateVersionInfo(ret, versionInfo);
    }

    /**
     * Posts the request's public fields as a UTF-8 form body straight to AppConstants.API_HOST
     * plus the path, bypassing NetworkRequest and its JSON body, with 5000 ms timeouts. Result
     * codes follow the GET methods: 0 after a parsed 200, the status otherwise, 9997 on timeout,
     * 9999 on other exceptions, and 9998 for socket or host errors.
     */
    public static void getTestPost(WebWrapper.GetTestSignReq req, WebWrapper.GetTestSignCb cb) {
        // Default instance sent to the callback unless the 200 branch replaces it.
        WebWrapper.GetTestSignRsp testSignRsp = new WebWrapper.GetTestSignRsp();

        // The sign test goes to the API host setting.
        String url = AppConstants.API_HOST + "/AppMember/WeiXinLogin";

        Logger.log(LOGGER, "httpPost: url: " + url + "\nreq:" + req);

        HttpURLConnection conn = null;

        int ret = 9998;

        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");

            conn.setDoInput(true);
            // setDoOutput must be true before getOutputStream is called below; otherwise
            // HttpURLConnection throws ProtocolException, which would be reported as 9999.
            conn.setDoOutput(true);

            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            // send the request's public fields as form parameters
            Field[] fields = req.getClass().getFields();
            StringBuffer p = new StringBuffer();
            // Builds name=value pairs joined by '&'; for example, fields a=1 and b=x give
            // "a=1&b=x". Concatenation turns a null field into "null". getFields includes
            // inherited public fields and returns them in no guaranteed order, so parameter order
            // can vary.
            for (Field field : fields) {
                p.append(field.getName()+"="+field.get(req));
                Logger.log(LOGGER, field.getName()+"="+field.get(req)+"\n");
                p.append("&");
            }
            // Removes the trailing '&' left by the loop. With no public fields the buffer stays
            // empty and an empty body is sent.
            if(p.length() > 0) {
                p.deleteCharAt(p.length() - 1);
            }
            Logger.log(LOGGER, "composePostRequest params:\n" + p.toString());
            // Encoded explicitly as UTF-8 so non-ASCII field values arrive as multi-byte sequences
            // rather than in the platform's default charset.
            byte[] stringSen = p.toString().getBytes("UTF-8");
            conn.getOutputStream().write(stringSen);

            // Reading the response code completes the request and waits for the status line,
            // within the 5000 ms read timeout.
            int statusCode = conn.getResponseCode();

            Logger.log(LOGGER,"httpPost status code: "+statusCode);
            if(statusCode == 200) {

                // 从服务器获得一个输入流
                BufferedReader inputStreamReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine = "";
                StringBuilder sb = new StringBuilder();
                while ((inputLine = inputStreamReader.readLine()) != null) {
                    sb.append(inputLine);
                }

                Logger.log(LOGGER,"httpPost: "+url+"\nresponse content: \n" + sb.toString());
                // A parse failure keeps the default instance and, through the Exception clause,
                // sets ret to 9999.
                testSignRsp = new Gson().fromJson(sb.toString(), new TypeToken<WebWrapper.GetTestSignRsp>() {
                }.getType());
                ret = 0;
            } else {
                ret = statusCode;
            }

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            ret = 9997;
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            ret = 9999;
        } finally {
            // Closes the connection's response stream. An IOException raised while doing so is
            // printed and leaves ret unchanged.
            if(conn != null) {
                try {
                    InputStream inputStream = conn.getInputStream();
                    if(inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        cb.onGetTestSign(ret, testSignRsp);
    }

    /**
     * Posts a new chapter comment through ChapterCommentSend and reports the decoded
     * SendChapterCommentRsp.
     */
    public static void sendChapterComment(WebWrapper.SendChapterCommentReq req, WebWrapper.SendChapterCommentCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/ChapterCommentSend",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.SendChapterCommentRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onSendChapterComment(statusCode, (WebWrapper.SendChapterCommentRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * The other getChapterCommentList overload. Taking GetChapterCommentListReq, it targets
     * ChapterCommentGetList and reports through onGetChapterCommentList, not the reply-list
     * callback.
     */
    public static void getChapterCommentList(WebWrapper.GetChapterCommentListReq req, WebWrapper.GetChapterCommentListCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/ChapterCommentGetList",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetChapterCommentListRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetChapterCommentList(statusCode, (WebWrapper.GetChapterCommentListRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint ChapterCommentDoLike; the decoded DoLikeRsp goes to onDoLike.
     */
    public static void doLike(WebWrapper.DoLikeReq req, WebWrapper.DoLikeCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/ChapterCommentDoLike",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.DoLikeRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onDoLike(statusCode, (WebWrapper.DoLikeRsp) c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a comment through ChapterCommentDelete. The callback gets the HTTP status, and the
     * decoded response's Code and Message carry the server's own outcome.
     */
    public static void delComment(WebWrapper.DelCommentReq req, WebWrapper.DelCommentCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/ChapterCommentDelete",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.DelCommentRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onDelComment(statusCode, (WebWrapper.DelCommentRsp) c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reply counterpart of delComment, using ChapterCommentReplyDelete and DelReplyRsp.
     */
    public static void delReply(WebWrapper.DelReplyReq req, WebWrapper.DelReplyCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/ChapterCommentReplyDelete",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.DelReplyRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onDelReply(statusCode, (WebWrapper.DelReplyRsp) c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint ChapterCommentReport, decoded as ReportRsp.
     */
    public static void report(WebWrapper.ReportReq req, WebWrapper.ReportCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/ChapterCommentReport",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.ReportRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onReport(statusCode, (WebWrapper.ReportRsp) c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a login code through SendLoginCode. The code itself is not handled here; only the
     * decoded GetLoginCodeRsp reaches the callback.
     */
    public static void getLoginCode(WebWrapper.GetLoginCodeReq req, WebWrapper.GetLoginCodeCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/SendLoginCode",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetLoginCodeRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetLoginCode(statusCode, (WebWrapper.GetLoginCodeRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs in through LoginByCode. The request, including whatever code it carries, travels as
     * Gson's JSON rendering of req.
     */
    public static void loginByCode(WebWrapper.LoginByCodeReq req, WebWrapper.LoginByCodeCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/LoginByCode",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.LoginByCodeRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onLoginByCode(statusCode, (WebWrapper.LoginByCodeRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Password login through LoginByPass. Since the body is the Gson serialization of req, its
     * field names become the JSON keys the server receives.
     */
    public static void loginByPw(WebWrapper.LoginByPwReq req, WebWrapper.LoginByPwCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/LoginByPass",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.LoginByPwRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onLoginByPw(statusCode, (WebWrapper.LoginByPwRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint GetMemberByID, decoded as GetUserInfoByIdRsp for onGetUserInfoById.
     */
    public static void getUserInfoById(WebWrapper.GetUserInfoByIdReq req, WebWrapper.GetUserInfoByIdCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/GetMemberByID",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetUserInfoByIdRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetUserInfoById(statusCode, (WebWrapper.GetUserInfoByIdRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint bookgetlist, decoded as GetBookListRsp.
     */
    public static void getBookList(WebWrapper.GetBookListReq req, WebWrapper.GetBookListCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/bookgetlist",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetBookListRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetBookList(statusCode, (WebWrapper.GetBookListRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint getdirectories, decoded as GetBookDirectoryRsp.
     */
    public static void getBookDirectory(WebWrapper.GetBookDirectoryReq req, WebWrapper.GetBookDirectoryCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/getdirectories",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetBookDirectoryRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetBookDirectory(statusCode, (WebWrapper.GetBookDirectoryRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * First of the password-recovery calls, posting to SendFindPasswordCode and reporting
     * GetFindPwSmsCodeRsp.
     */
    public static void getFindPwSmsCode(WebWrapper.GetFindPwSmsCodeReq req, WebWrapper.GetFindPwSmsCodeCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/SendFindPasswordCode",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetFindPwSmsCodeRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetFindPwSmsCode(statusCode, (WebWrapper.GetFindPwSmsCodeRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to ValFindPassword. No state links this to getFindPwSmsCode here; any data the server
     * needs must be in req.
     */
    public static void verifyFindPwSmsCode(WebWrapper.VerifyFindPwSmsCodeReq req, WebWrapper.VerifyFindPwSmsCodeCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/ValFindPassword",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.VerifyFindPwSmsCodeRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onVerifyFindPwSmsCode(statusCode, (WebWrapper.VerifyFindPwSmsCodeRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }



    /**
     * Posts to FindPassword and reports FindPasswordRsp. As with the other recovery calls, no
     * sequence is enforced by this class.
     */
    public static void findPassword(WebWrapper.FindPasswordReq req, WebWrapper.FindPasswordCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/FindPassword",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.FindPasswordRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onFindPassword(statusCode, (WebWrapper.FindPasswordRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint GetNextCatelogs, spelled as shown; decoded as GetNextDirRsp.
     */
    public static void getNextDir(WebWrapper.GetNextDirReq req, WebWrapper.GetNextDirCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/GetNextCatelogs",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetNextDirRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetNextDir(statusCode, (WebWrapper.GetNextDirRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same endpoint path as getTestPost, but sent as JSON through NetworkRequest rather than as
     * form fields. Callers must handle the declared IllegalAccessException.
     */
    public static void getWXLoginPost(WebWrapper.GetWXLoginReq req, WebWrapper.GetWXLoginCb cb) throws IllegalAccessException {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/WeiXinLogin",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetWXLoginRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onWXLogin(statusCode, (WebWrapper.GetWXLoginRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to QQLogin with the same JSON flow and declared IllegalAccessException as
     * getWXLoginPost.
     */
    public static void getQQLoginPost(WebWrapper.GetQQLoginReq req, WebWrapper.GetQQLoginCb cb) throws IllegalAccessException {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/QQLogin",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetQQLoginRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onQQLogin(statusCode, (WebWrapper.GetQQLoginRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint GetBookcaseNew, decoded as GetBookcaseListRsp.
     */
    public static void getBookcaseList(WebWrapper.GetBookcaseListReq req, WebWrapper.GetBookcaseListCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/GetBookcaseNew",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetBookcaseListRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetBookcaseList(statusCode, (WebWrapper.GetBookcaseListRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint bookcaseset; the decoded SetBookcaseRsp goes to onSetBookcase.
     */
    public static void setBookcase(WebWrapper.SetBookcaseReq req, WebWrapper.SetBookcaseCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/bookcaseset",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.SetBookcaseRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onSetBookcase(statusCode, (WebWrapper.SetBookcaseRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint bookcasedelete, decoded as DeleteBookcaseRsp.
     */
    public static void deleteBookcase(WebWrapper.DeleteBookcaseReq req, WebWrapper.DeleteBookcaseCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/bookcasedelete",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.DeleteBookcaseRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onDeleteBookcase(statusCode, (WebWrapper.DeleteBookcaseRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
    /**
     * Endpoint BookReadTimeCheck, decoded as GetCountDownDataRsp.
     */
    public static void getCountDownData(WebWrapper.GetCountDownDataReq req, WebWrapper.GetCountDownDataCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/BookReadTimeCheck",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetCountDownDataRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetCountDownData(statusCode, (WebWrapper.GetCountDownDataRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint FloatAdvert, decoded as GetFloatingDataRsp.
     */
    public static void getFloatingData(WebWrapper.GetFloatingDataReq req, WebWrapper.GetFloatingDataCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/FloatAdvert",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetFloatingDataRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetFloatingData(statusCode, (WebWrapper.GetFloatingDataRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads push state through GetPushState and reports GetBookUpdPushRsp.
     */
    public static void getBookUpdPushState(WebWrapper.GetBookUpdPushReq req, WebWrapper.GetBookUpdPushCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/GetPushState",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetBookUpdPushRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetBookUpdPush(statusCode, (WebWrapper.GetBookUpdPushRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes push state through SetPushState. It is independent of getBookUpdPushState; no local
     * cache is updated here.
     */
    public static void setBookUpdPushState(WebWrapper.SetBookUpdPushReq req, WebWrapper.SetBookUpdPushCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/SetPushState",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.SetBookUpdPushRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onSetBookUpdPush(statusCode, (WebWrapper.SetBookUpdPushRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint ReadBackgroundImageGetList, decoded as GetReadBackgroundImageListRsp.
     */
    public static void getReadBackgroundImageList(WebWrapper.GetReadBackgroundImageListReq req, WebWrapper.GetReadBackgroundImageListCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/ReadBackgroundImageGetList",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetReadBackgroundImageListRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetReadBackgroundImageList(statusCode, (WebWrapper.GetReadBackgroundImageListRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint MessageCount, decoded as GetMsgRsp for onGetMsgCount.
     */
    public static void getMsgCount(WebWrapper.GetMsgReq req, WebWrapper.GetMsgCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/MessageCount",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetMsgRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetMsgCount(statusCode, (WebWrapper.GetMsgRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint UserChapterCommentList, decoded as GetMyCommentRsp.
     */
    public static void getMyCommentList(WebWrapper.GetMyCommentReq req, WebWrapper.GetMyCommentCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/UserChapterCommentList",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetMyCommentRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetMyComment(statusCode, (WebWrapper.GetMyCommentRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint UserChapterCommentReplyList, decoded as GetMyReplyRsp.
     */
    public static void getMyReplyList(WebWrapper.GetMyReplyReq req, WebWrapper.GetMyReplyCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/UserChapterCommentReplyList",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetMyReplyRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetMyReply(statusCode, (WebWrapper.GetMyReplyRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to NoticeList. Unlike most methods its catch takes Throwable, so an Error, or a
     * failure thrown inside the callback, is printed and swallowed instead of reaching the caller.
     */
    public static void getBookCityRecommendNotice(WebWrapper.BookCityRecommendNoticeReq req, WebWrapper.BookCityRecommendNoticeCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/NoticeList",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.BookCityRecommendNoticeRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onBookCityRecommendNotice(statusCode, (WebWrapper.BookCityRecommendNoticeRsp)c.response);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint BookCityAdvertisementAlert, decoded as GetAdvertisementRsp.
     */
    public static void getAdvertisement(WebWrapper.GetAdvertisementReq req, WebWrapper.GetAdvertisementCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/BookCityAdvertisementAlert",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetAdvertisementRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetAdvertisement(statusCode, (WebWrapper.GetAdvertisementRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint GetShareBook, decoded as ShareBookRsp.
     */
    public static void getShareBook(WebWrapper.ShareBookReq req, WebWrapper.ShareBookCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/GetShareBook",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.ShareBookRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onShareBook(statusCode, (WebWrapper.ShareBookRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint WhiteList, decoded as GetWhiteListRsp. Callers must handle the declared
     * IllegalAccessException.
     */
    public static void getWhiteList(WebWrapper.GetWhiteListReq req, WebWrapper.GetWhiteListCb cb)
            throws IllegalAccessException {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/WhiteList",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetWhiteListRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetWhiteList(statusCode, (WebWrapper.GetWhiteListRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint AllBookFree, decoded as GetAllBookFreeTimeLeftRsp.
     */
    public static void getAllBookFreeTimeLeft(WebWrapper.GetAllBookFreeTimeLeftReq req, WebWrapper.GetAllBookFreeTimeLeftCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/AllBookFree",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetAllBookFreeTimeLeftRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetAllBookFreeTimeLeft(statusCode, (WebWrapper.GetAllBookFreeTimeLeftRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint BookReadTimeGetAward; it pairs by name with getCountDownData but shares no state
     * with it here.
     */
    public static void getCountDownAward(WebWrapper.GetCountDownAwardReq req, WebWrapper.GetCountDownAwardCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/BookReadTimeGetAward",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetCountDownAwardRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetCountDownAward(statusCode, (WebWrapper.GetCountDownAwardRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint ShowVerCode, decoded as ShowVerCodeRsp.
     */
    public static void showVerCode(WebWrapper.ShowVerCodeReq req, WebWrapper.ShowVerCodeCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/ShowVerCode",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.ShowVerCodeRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onShowVerCode(statusCode, (WebWrapper.ShowVerCodeRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint SetAuto, decoded as SetAutoBuyRsp.
     */
    public static void setAutoBuy(WebWrapper.SetAutoBuyReq req, WebWrapper.SetAutoBuyCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/SetAuto",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.SetAutoBuyRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onSetAutoBuy(statusCode, (WebWrapper.SetAutoBuyRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the relative paths elsewhere, the first argument here is AppConstants.STATS_HOST
     * joined with /AppActives, so these statistics calls depend on that host constant.
     */
    public static void statisticAppInfo(WebWrapper.StatisticAppInfoReq req, WebWrapper.StatisticAppInfoCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    AppConstants.STATS_HOST + "/AppActives",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.StatisticAppInfoRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onStatisticAppInfo(statusCode, (WebWrapper.StatisticAppInfoRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Statistics call built on STATS_HOST plus /EventCLick, spelled as shown; decoded as
     * StatisticEventInfoRsp.
     */
    public static void statisticEventInfo(WebWrapper.StatisticEventInfoReq req, WebWrapper.StatisticEventInfoCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    AppConstants.STATS_HOST + "/EventCLick",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.StatisticEventInfoRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onStatisticEventInfo(statusCode, (WebWrapper.StatisticEventInfoRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Statistics call built on STATS_HOST plus /CommendShow; decoded as StatisticExposeRsp.
     */
    public static void statisticExpose(WebWrapper.StatisticExposeReq req, WebWrapper.StatisticExposeCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    AppConstants.STATS_HOST + "/CommendShow",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.StatisticExposeRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onStatisticExpose(statusCode, (WebWrapper.StatisticExposeRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Statistics call built on STATS_HOST plus /Clickdaily; decoded as StatisticPageInfoRsp.
     */
    public static void statisticPageInfo(WebWrapper.StatisticPageInfoReq req, WebWrapper.StatisticPageInfoCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    AppConstants.STATS_HOST + "/Clickdaily",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.StatisticPageInfoRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onStatisticPageInfo(statusCode, (WebWrapper.StatisticPageInfoRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Statistics call built on STATS_HOST plus /ListenDaily/Get, the only one with a two-segment
     * path; decoded as StatisticVoiceRsp.
     */
    public static void statisticVoice(WebWrapper.StatisticVoiceReq req, WebWrapper.StatisticVoiceCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    AppConstants.STATS_HOST + "/ListenDaily/Get",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.StatisticVoiceRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onStatisticVoice(statusCode, (WebWrapper.StatisticVoiceRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint setbiggiftnoticestate, decoded as NotifyStatusRsp.
     */
    public static void notifyStatus(WebWrapper.NotifyStatusReq req, WebWrapper.NotifyStatusCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/setbiggiftnoticestate",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.NotifyStatusRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onNotifyStatus(statusCode, (WebWrapper.NotifyStatusRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint getbiggiftnoitce, spelled as shown; decoded as GetGiftRsp.
     */
    public static void getGift(WebWrapper.GetGiftReq req, WebWrapper.GetGiftCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/getbiggiftnoitce",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetGiftRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetGift(statusCode, (WebWrapper.GetGiftRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to FindPasswordUser, which sits beside the password-recovery endpoints, and reports
     * GetUserByMobileRsp.
     */
    public static void getUserByMobile(WebWrapper.GetUserByMobileReq req, WebWrapper.GetUserByMobileCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/FindPasswordUser",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetUserByMobileRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetUserByMobile(statusCode, (WebWrapper.GetUserByMobileRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint clientrecommendtion, spelled as shown; decoded as GetRecommendRsp.
     */
    public static void getRecommend(WebWrapper.GetRecommendReq req, WebWrapper.GetRecommendCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/clientrecommendtion",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetRecommendRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetRecommend(statusCode, (WebWrapper.GetRecommendRsp) c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint ShelfEffects, decoded as GetShelfRecommendRsp.
     */
    public static void getShelfRecommend(WebWrapper.GetShelfRecommendReq req, WebWrapper.GetShelfRecommendCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/ShelfEffects",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.GetShelfRecommendRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onGetShelfRecommend(statusCode, (WebWrapper.GetShelfRecommendRsp) c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint sign, decoded as UserSignRsp for onSign; unrelated to the sign field on
     * BaseRequest.
     */
    public static void userSign(WebWrapper.UserSignReq req, WebWrapper.UserSignCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/sign",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.UserSignRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onSign(statusCode, (WebWrapper.UserSignRsp) c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint alilogin, decoded as OneKeyLoginRsp.
     */
    public static void onekeyLogin(WebWrapper.OneKeyLoginReq req, WebWrapper.OneKeyLoginCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/alilogin",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.OneKeyLoginRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onOneKeyLogin(statusCode, (WebWrapper.OneKeyLoginRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint BookcaseSetTop, decoded as BookTopRsp.
     */
    public static void setBookTop(WebWrapper.BookTopReq req, WebWrapper.BookTopCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/BookcaseSetTop",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.BookTopRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onBookTop(statusCode, (WebWrapper.BookTopRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint subscribe, decoded as SubscribeRsp.
     */
    public static void subscribe(WebWrapper.SubscribeReq req, WebWrapper.SubscribeCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/AppMember/subscribe",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.SubscribeRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onSubscribe(statusCode, (WebWrapper.SubscribeRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint ActiveShareSuccess, decoded as ShareSuccessRsp.
     */
    public static void setShareSuccess(WebWrapper.ShareSuccessReq req, WebWrapper.ShareSuccessCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/ActiveShareSuccess",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.ShareSuccessRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onShareSuccess(statusCode, (WebWrapper.ShareSuccessRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint GetNewUserMessage, decoded as NewUserRsp for onNewUser.
     */
    public static void getNewUserMessage(WebWrapper.NewUserReq req, WebWrapper.NewUserCb cb) {
        ResponseContainer c = new ResponseContainer();

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/GetNewUserMessage",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    c.response = new Gson().fromJson(result, new TypeToken<WebWrapper.NewUserRsp>() {}.getType());
                }
            };
            int statusCode = request.httpPost();
            cb.onNewUser(statusCode, (WebWrapper.NewUserRsp)c.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is decoded here. The raw body is logged and passed to the callback as a String, and
     * c.response is never set, so parsing is left to the callback.
     */
    public static void getBookcityRecommend(WebWrapper.BookcityRecommendReq req, WebWrapper.BookcityRecommendCb cb) {
        ResponseContainer c = new ResponseContainer();
        // A one-element array because the anonymous class can capture only effectively final
        // locals; the array reference is final while its slot stays writable. If parseHttpContent
        // is not invoked, the slot stays null and the callback receives null.
        final String[] resultStr = new String[1];

        try {
            NetworkRequest request = new NetworkRequest(
                    "/appmember/person",
                    new Gson().toJson(req),
                    c,
                    req) {

                @Override
                public void parseHttpContent(String result, ResponseContainer c) {
                    Logger.logResponse(LOGGER, result);
                    resultStr[0] = result;
                }
            };
            int statusCode = request.httpPost();
            cb.onBookcityRecommend(statusCode, resultStr[0]);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

}
