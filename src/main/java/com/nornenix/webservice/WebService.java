/*
 * Wraps the app's HTTP calls to its server and reports their results through per-operation
 * callback objects. Most methods serialize a request to JSON with Gson and pass it to an anonymous
 * NetworkRequest subclass whose parseHttpContent stores the parsed reply in a ResponseContainer.
 * They then run the request with httpGet or httpPostNew and hand the call's return value plus the
 * parsed reply to the callback. updateVersionInfo and getSettingInfo instead open a GET connection
 * through composeGetRequest to URLs from AppConfig, read and parse the body, and map the outcome
 * to a status code. getTestPost builds a form body by reflection over the request's public fields
 * and uses the same status mapping.
 */
package com.nornenix.webservice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornenix.common.AppConfig;
import com.nornenix.bookread.DeviceInfo;
import com.nornenix.Logger;
import com.nornenix.UserSession;
import com.nornenix.app.Entity;
import com.nornenix.app.ReadApplication;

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

public class WebService {
    /**
     * Tag and level passed with every Logger.d call in this class; the level value is handed to
     * Logger as is.
     */
    private static final Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public String tag() {
            return "WebService";
        }

        @Override
        public int logLevel() {
            return 0;
        }
    };

    public static class BaseCallback {
    }

    /**
     * Mutable holder that lets each anonymous NetworkRequest subclass hand its parsed reply back
     * to the enclosing method: a local captured by an anonymous class must be effectively final,
     * so the result goes into this field instead of a reassigned variable.
     */
    static class ResponseContainer {
        BaseConcreteResponse response;
    }

    public static class BaseRequest {
        public String sign;
        public String sign2;
        public String method;
    }

    public static class NewBaseRequest {
        public String sign;
    }

    /**
     * Gson fills Code and Message from JSON keys with exactly these names, since by default it
     * matches keys to field names.
     */
    public static class BaseConcreteResponse {
        public int Code;
        public String Message;


        /**
         * Adds only a newline to Object's class-name-and-hash text; Code and Message are not
         * included.
         */
        @Override
        public String toString() {
            return super.toString() + "\n";
        }
    }

    /**
     * Sends req as JSON through NetworkRequest with an empty path and httpGet. Java evaluates the
     * callback's arguments left to right, so httpGet() has returned before container.response is
     * read and cast. Whatever parseHttpContent stored during that call is what the callback
     * receives, and if nothing was stored the cast yields null. If the constructor or httpGet
     * throws one of the caught exceptions, the trace is printed and the callback is never invoked.
     */
    public static void getRecommend(final WebWrapper.GetRecommendReq req, final WebWrapper.GetRecommendCb cb) {
        final ResponseContainer container = new ResponseContainer();
        try {
            cb.onGetRecommend(new NetworkRequest("", new Gson().toJson(req), container, req) {
                @Override
                public void parseHttpContent(String string, ResponseContainer container) {
                    // The anonymous TypeToken subclass carries the concrete reply type to Gson at
                    // runtime, which erasure would otherwise lose.
                    container.response = new Gson().fromJson(string, new TypeToken<WebWrapper.GetRecommendRsp>() {
                    }.getType());
                }
            }.httpGet(), (WebWrapper.GetRecommendRsp) container.response);
        } catch (IllegalAccessException e) {
            // The compiler accepts this catch only because the NetworkRequest constructor or
            // httpGet declares IllegalAccessException as a checked exception.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as getRecommend, with the reply parsed as GetBookListRsp before onGetBookList
     * receives it.
     */
    public static void getBookList(final WebWrapper.GetBookListReq req, final WebWrapper.GetBookListCb cb) {
        final ResponseContainer container = new ResponseContainer();
        try {
            cb.onGetBookList(new NetworkRequest("", new Gson().toJson(req), container, req) {
                @Override
                public void parseHttpContent(String string, ResponseContainer container) {
                    container.response = new Gson().fromJson(string, new TypeToken<WebWrapper.GetBookListRsp>() {
                    }.getType());
                }
            }.httpGet(), (WebWrapper.GetBookListRsp) container.response);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same GET flow; the reply is parsed as DeleteBookcaseRsp.
     */
    public static void deleteBookcase(final WebWrapper.DeleteBookcaseReq req, final WebWrapper.DeleteBookcaseCb cb) {
        final ResponseContainer container = new ResponseContainer();
        try {
            cb.onDeleteBookcase(new NetworkRequest("", new Gson().toJson(req), container, req) {
                @Override
                public void parseHttpContent(String string, ResponseContainer container) {
                    container.response = new Gson().fromJson(string, new TypeToken<WebWrapper.DeleteBookcaseRsp>() {
                    }.getType());
                }
            }.httpGet(), (WebWrapper.DeleteBookcaseRsp) container.response);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same GET flow; the reply is parsed as GetBookcaseListRsp.
     */
    public static void getBookcaseList(final WebWrapper.GetBookcaseListReq req, final WebWrapper.GetBookcaseListCb cb) {
        final ResponseContainer container = new ResponseContainer();
        try {
            cb.onGetBookcaseList(new NetworkRequest("", new Gson().toJson(req), container, req) {
                @Override
                public void parseHttpContent(String string, ResponseContainer container) {
                    container.response = new Gson().fromJson(string, new TypeToken<WebWrapper.GetBookcaseListRsp>() {
                    }.getType());
                }
            }.httpGet(), (WebWrapper.GetBookcaseListRsp) container.response);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same GET flow; the reply is parsed as SetBookcaseRsp.
     */
    public static void setBookcase(final WebWrapper.SetBookcaseReq req, final WebWrapper.SetBookcaseCb cb) {
        final ResponseContainer container = new ResponseContainer();
        try {
            cb.onSetBookcase(new NetworkRequest("", new Gson().toJson(req), container, req) {
                @Override
                public void parseHttpContent(String string, ResponseContainer container) {
                    container.response = new Gson().fromJson(string, new TypeToken<WebWrapper.SetBookcaseRsp>() {
                    }.getType());
                }
            }.httpGet(), (WebWrapper.SetBookcaseRsp) container.response);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same GET flow; the reply is parsed as GetChapteDetailRsp and passed to onGetChapteDetail.
     */
    public static void getChapterDetail(final WebWrapper.GetChapteDetailReq req, final WebWrapper.GetChapteDetailCb cb) {
        final ResponseContainer container = new ResponseContainer();
        try {
            cb.onGetChapteDetail(new NetworkRequest("", new Gson().toJson(req), container, req) {
                @Override
                public void parseHttpContent(String string, ResponseContainer container) {
                    container.response = new Gson().fromJson(string, new TypeToken<WebWrapper.GetChapteDetailRsp>() {
                    }.getType());
                }
            }.httpGet(), (WebWrapper.GetChapteDetailRsp) container.response);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same GET flow; the reply is parsed as GetUserInfoByIdRsp.
     */
    public static void getUserInfoById(final WebWrapper.GetUserInfoByIdReq req, final WebWrapper.GetUserInfoByIdCb cb) {
        final ResponseContainer container = new ResponseContainer();
        try {
            cb.onGetUserInfoById(new NetworkRequest("", new Gson().toJson(req), container, req) {
                @Override
                public void parseHttpContent(String string, ResponseContainer container) {
                    container.response = new Gson().fromJson(string, new TypeToken<WebWrapper.GetUserInfoByIdRsp>() {
                    }.getType());
                }
            }.httpGet(), (WebWrapper.GetUserInfoByIdRsp) container.response);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same GET flow; the reply is parsed as GetBookDirectoryRsp.
     */
    public static void getBookDirectory(final WebWrapper.GetBookDirectoryReq req, final WebWrapper.GetBookDirectoryCb cb) {
        final ResponseContainer container = new ResponseContainer();
        try {
            cb.onGetBookDirectory(new NetworkRequest("", new Gson().toJson(req), container, req) {
                @Override
                public void parseHttpContent(String string, ResponseContainer container) {
                    container.response = new Gson().fromJson(string, new TypeToken<WebWrapper.GetBookDirectoryRsp>() {
                    }.getType());
                }
            }.httpGet(), (WebWrapper.GetBookDirectoryRsp) container.response);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts req as JSON to a fixed path through httpPostNew instead of httpGet.
     * IllegalAccessException is declared rather than caught, so it reaches the caller and the
     * callback is skipped, while IllegalArgumentException is only printed.
     */
    public static void getHistoryUpdateTime(final WebWrapper.GetHistoryUpdateTimeReq req, final WebWrapper.GetHistoryUpdateTimeCb cb) throws IllegalAccessException {

        final ResponseContainer container = new ResponseContainer();
        try {
            cb.onGetHistoryUpdateTime(new NetworkRequest("/Book/GetMultipleBookUpdateTimes", new Gson().toJson(req), container, req) {
                @Override
                public void parseHttpContent(String string, ResponseContainer container) {
                    container.response = new Gson().fromJson(string, new TypeToken<WebWrapper.GetHistoryUpdateTimeRsp>() {
                    }.getType());
                }
            }.httpPostNew(), (WebWrapper.GetHistoryUpdateTimeRsp) container.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same httpPostNew flow against its own path, parsing GetYangwenBooksRsp;
     * IllegalAccessException propagates to the caller.
     */
    public static void getYangwenBooks(final WebWrapper.GetYangwenBooksReq req, final WebWrapper.GetYangwenBooksCb cb) throws IllegalAccessException {
        final ResponseContainer container = new ResponseContainer();
        try {
            cb.onGetYangwenBooks(new NetworkRequest("/book/GetYangwenBooks", new Gson().toJson(req), container, req) {
                @Override
                public void parseHttpContent(String string, ResponseContainer container) {
                    container.response = new Gson().fromJson(string, new TypeToken<WebWrapper.GetYangwenBooksRsp>() {
                    }.getType());
                }
            }.httpPostNew(), (WebWrapper.GetYangwenBooksRsp) container.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same httpPostNew flow, parsing SetYangwenBookUpdateTimeRsp.
     */
    public static void setYangwenBookUpdateTime(final WebWrapper.SetYangwenBookUpdateTimeReq req, final WebWrapper.SetYangwenBookUpdateTimeCb cb) throws IllegalAccessException {

        final ResponseContainer container = new ResponseContainer();
        try {
            cb.onSetYangwenBookUpdateTime(new NetworkRequest("/book/UpdateYangwenTime", new Gson().toJson(req), container, req) {
                @Override
                public void parseHttpContent(String string, ResponseContainer container) {
                    container.response = new Gson().fromJson(string, new TypeToken<WebWrapper.SetYangwenBookUpdateTimeRsp>() {
                    }.getType());
                }
            }.httpPostNew(), (WebWrapper.SetYangwenBookUpdateTimeRsp) container.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same httpPostNew flow, parsing UploadPagePathDataRsp before onUploadPagePathData runs.
     */
    public static void uploadPagePathData(final WebWrapper.UploadPagePathDataReq req, final WebWrapper.UploadPagePathDataCb cb) throws IllegalAccessException {

        final ResponseContainer container = new ResponseContainer();
        try {
            cb.onUploadPagePathData(new NetworkRequest("/Datagrand/UploadPageVisit", new Gson().toJson(req), container, req) {
                        @Override
                        public void parseHttpContent(String string, ResponseContainer container) {
                            container.response = new Gson().fromJson(string, new TypeToken<WebWrapper.UploadPagePathDataRsp>() {
                            }.getType());
                        }
                    }.httpPostNew(),
                    (WebWrapper.UploadPagePathDataRsp) container.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same httpPostNew flow, parsing UploadUserActionDataRsp.
     */
    public static void uploadUserActionData(final WebWrapper.UploadUserActionDataReq req, final WebWrapper.UploadUserActionDataCb cb) throws IllegalAccessException {

        final ResponseContainer container = new ResponseContainer();
        try {
            cb.onUploadUserActionData(new NetworkRequest("/Datagrand/UploadUserAction", new Gson().toJson(req), container, req) {
                        @Override
                        public void parseHttpContent(String string, ResponseContainer container) {
                            container.response = new Gson().fromJson(string, new TypeToken<WebWrapper.UploadUserActionDataRsp>() {
                            }.getType());
                        }
                    }.httpPostNew(),
                    (WebWrapper.UploadUserActionDataRsp) container.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same httpPostNew flow, parsing GetServerTimeRsp; the request body is still the JSON of req.
     */
    public static void getServerTime(final WebWrapper.GetServerTimeReq req, final WebWrapper.GetServerTimeCb cb) throws IllegalAccessException {

        final ResponseContainer container = new ResponseContainer();
        try {
            cb.onGetServerTime(new NetworkRequest("/Datagrand/ServerTime", new Gson().toJson(req), container, req) {
                        @Override
                        public void parseHttpContent(String string, ResponseContainer container) {
                            container.response = new Gson().fromJson(string, new TypeToken<WebWrapper.GetServerTimeRsp>() {
                            }.getType());
                        }
                    }.httpPostNew(),
                    (WebWrapper.GetServerTimeRsp) container.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same httpPostNew flow, parsing GetWXLoginRsp; its path has no leading slash, so how it joins
     * a base address depends on NetworkRequest.
     */
    public static void getWXLoginPost(final WebWrapper.GetWXLoginReq req, final WebWrapper.GetWXLoginCb cb) throws IllegalAccessException {
        final ResponseContainer container = new ResponseContainer();
        try {
            cb.onWXLogin(new NetworkRequest("WeiXinLogin", new Gson().toJson(req), container, req) {
                @Override
                public void parseHttpContent(String string, ResponseContainer container) {
                    container.response = new Gson().fromJson(string, new TypeToken<WebWrapper.GetWXLoginRsp>() {
                    }.getType());
                }
            }.httpPostNew(), (WebWrapper.GetWXLoginRsp) container.response);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches AppConfig.versionUrl and calls the callback exactly once after cleanup on every
     * handled path. statusCode ends as 0 after a 200 whose body parsed, or as the raw HTTP code
     * for any other reply. For example, a 404 stays 404 with info left as a fresh
     * UpdateVersionInfo. Otherwise it takes one of the values set in the catches.
     */
    public static void updateVersionInfo(WebWrapper.UpdateVersionInfoCb cb) {
        int statusCode = 0;
        HttpURLConnection con = null;
        // Default handed to the callback whenever no body is parsed, so every failure path passes
        // a non-null object.
        WebWrapper.UpdateVersionInfo info = new WebWrapper.UpdateVersionInfo();
        String url = AppConfig.versionUrl;
        Logger.d(logger, "updateVersionInfo: " + url);
        try {
            URL u = new URL(url);
            con = composeGetRequest(u);
            // The connection is actually made here, not by openConnection, so connect and timeout
            // failures surface at this call.
            statusCode = con.getResponseCode();
            Logger.d(logger, "httpGetEx status code: " + statusCode);
            if (statusCode == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder builder = new StringBuilder();

                String line;
                // readLine drops line terminators, so the lines are joined without newlines; JSON
                // needs no whitespace between tokens, so parsing is unaffected.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                Logger.d(logger, "httpGetEx: " + url + "\nresponse content: \n" + builder.toString());
                // If Gson rejects the body, the exception skips the next line and lands in the
                // generic catch, so the status becomes 9999 and info keeps its default.
                info = new Gson().fromJson(builder.toString(), new TypeToken<WebWrapper.UpdateVersionInfo>() {
                }.getType());
                // 0 signals success to the callback, replacing the 200 just checked.
                statusCode = 0;
            }
        // 9997: timeout, 9998: network unreachable, 9999: any other error
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is not a SocketException, so it needs its own branch ahead of
            // the broader ones.
            e.printStackTrace();
            statusCode = 9997;
        } catch (SocketException e) {
            e.printStackTrace();
            statusCode = 9998;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // A failed host lookup is grouped with socket errors under the same code.
            statusCode = 9998;
        } catch (Exception e) {
            // Anything else, including a malformed URL or a Gson parse error, falls through to
            // here.
            e.printStackTrace();
            statusCode = 9999;
        } finally {
            // con is null only if URL construction or composeGetRequest failed. Asking for the
            // input stream again throws for error replies such as 404, and the catch absorbs that
            // so disconnect still runs.
            if (con != null) {
                try {
                    InputStream inputStream = con.getInputStream();
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                con.disconnect();
            }
        }
        // Runs after the finally block; on success it passes 0 and the parsed info.
        cb.onUpdateVersionInfo(statusCode, info);
    }

    /**
     * Same request and status mapping as updateVersionInfo against AppConfig.settingUrl, but the
     * raw reply text is also handed to the callback.
     */
    public static void getSettingInfo(WebWrapper.GetSettingInfoCb cb) {
        int statusCode = 0;
        HttpURLConnection con = null;
        String url = AppConfig.settingUrl;
        Logger.d(logger, "getSettingInfo: " + url);
        String unparsedJson = null;
        Entity.ExpanderItemList response = new Entity.ExpanderItemList();
        try {
            URL u = new URL(url);
            con = composeGetRequest(u);
            statusCode = con.getResponseCode();
            Logger.d(logger, "httpGetEx status code: " + statusCode);
            if (statusCode == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder builder = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                Logger.d(logger, "httpGetEx: " + url + "\nresponse content: \n" + builder.toString());
                // Captured before parsing, so a body Gson rejects still reaches the callback as
                // text, paired with 9999 and the default empty ExpanderItemList.
                unparsedJson = builder.toString();
                response = new Gson().fromJson(builder.toString(), new TypeToken<Entity.ExpanderItemList>() {
                }.getType());
                statusCode = 0;
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            statusCode = 9997;
        } catch (SocketException e) {
            e.printStackTrace();
            statusCode = 9998;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            statusCode = 9998;
        } catch (Exception e) {
            e.printStackTrace();
            statusCode = 9999;
        } finally {
            if (con != null) {
                try {
                    InputStream inputStream = con.getInputStream();
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    // Only IOException is caught here, which covers getInputStream failing on an
                    // error reply.
                    e.printStackTrace();
                }
                con.disconnect();
            }
        }
        // unparsedJson stays null unless the reply status was 200.
        cb.onGetSettingInfo(statusCode, unparsedJson, response);
    }

    //===============http 请求的工具方法
    private static HttpURLConnection composeGetRequest(URL url) throws Exception {
        // Builds but does not send a GET: openConnection does not connect, so the headers and
        // timeouts set here take effect when the caller first asks for the response. Header values
        // are read at call time from the application instance, the user session and
        // AppConfig.channel, which the "" + prefix turns into text. The catch rethrows the same
        // exception unchanged, so every failure reaches the caller's status mapping.
        try {
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("Content-Type", "text/json");
            con.setRequestProperty("xxsyversion", DeviceInfo.getVersionName(ReadApplication.getInstance()));
            con.setRequestProperty("xxsysys", "Android");
            con.setRequestProperty("xxsysite", "6");
            con.setRequestProperty("xxsychannel", "" + AppConfig.channel);
            con.setRequestProperty("xxsysessioncode", UserSession.getSessionCode(ReadApplication.getInstance()));
            con.setRequestProperty("xxsyimei", DeviceInfo.getImei(ReadApplication.getInstance()));
            // 25000 ms for connecting and again for reading, so a stalled server turns into 9997
            // after about 25 s in either phase.
            con.setConnectTimeout(25000);
            con.setReadTimeout(25000);
            return con;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Posts req as a form body to a fixed URL with 5-second timeouts, maps the outcome like
     * updateVersionInfo, and calls onGetTestSign once afterwards on every handled path.
     */
    public static void getTestPost(final WebWrapper.GetTestSignReq req, final WebWrapper.GetTestSignCb cb) {
        int statusCode = 0;
        HttpURLConnection connection = null;
        WebWrapper.GetTestSignRsp rsp = new WebWrapper.GetTestSignRsp();
        String url = "http://192.168.1.14/AppMember/WeiXinLogin";
        Logger.d(logger, "httpPost: url: " + url + "\nreq:" + req);

        try {
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            connection.setRequestMethod("POST");
            // doOutput must be true before getOutputStream is called, or that call throws instead
            // of returning a stream.
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // getFields returns public fields, inherited ones included, in no guaranteed order, so
            // the order of parameters in the body may vary.
            Field[] fields = req.getClass().getFields();
            StringBuffer buffer = new StringBuffer();
            for (Field field : fields) {
                // Each value is appended in its string form, a null field as the text null; for
                // example fields a="1" and b=null build a=1&b=null once the trailing & is dropped.
                // field.get may throw IllegalAccessException, which the generic catch maps to
                // 9999.
                buffer.append(field.getName() + "=" + field.get(req));
                Logger.d(logger, field.getName() + "=" + field.get(req) + "\n");
                buffer.append("&");
            }
            // Drops the trailing &; with no public fields the buffer stays empty, the check is
            // skipped and an empty body is sent.
            if (buffer.length() > 0) {
                buffer.deleteCharAt(buffer.length() - 1);
            }
            Logger.d(logger, "composePostRequest params:\n" + buffer.toString());
            byte[] data = buffer.toString().getBytes("UTF-8");
            // The body is written before getResponseCode, which sends the request and reads the
            // reply status.
            connection.getOutputStream().write(data);
            statusCode = connection.getResponseCode();
            Logger.d(logger, "httpPost status code: " + statusCode);
            if (statusCode == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder builder = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                Logger.d(logger, "httpPost: " + url + "\nresponse content: \n" + builder.toString());
                rsp = new Gson().fromJson(builder.toString(), new TypeToken<WebWrapper.GetTestSignRsp>() {
                }.getType());
                // As in the GET helpers, 0 replaces 200 so the callback sees success only after
                // parsing finished.
                statusCode = 0;
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            statusCode = 9997;
        } catch (SocketException e) {
            e.printStackTrace();
            statusCode = 9998;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            statusCode = 9998;
        } catch (Exception e) {
            e.printStackTrace();
            statusCode = 9999;
        } finally {
            // As in the GET helpers, a failing getInputStream on an error reply is caught so the
            // callback below still runs.
            if (connection != null) {
                try {
                    InputStream inputStream = connection.getInputStream();
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        cb.onGetTestSign(statusCode, rsp);
    }
}
