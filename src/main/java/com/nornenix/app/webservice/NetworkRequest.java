/*
 * Sends one HTTP request per instance to the backend and hands the response text to a subclass
 * through parseHttpContent. Callers build an instance with a path or full URL, a body string, a
 * response container and a request object, then call httpGet, httpPost or httpPostUpload. The
 * public fields of the request object are read by reflection into a name=value&... string, which
 * goes into the query for GET or is written as the body for POST. The compose methods open the
 * connection and set headers and timeouts. The public methods read a 200 response and map every
 * outcome to an int: 0 for success, the HTTP status for non-200, and 9997, 9998 or 9999 for a
 * timeout, a socket or host failure, or any other failure.
 */
package com.nornenix.app.webservice;

import com.nornenix.prefs.RequestHeaderPrefs;
import com.nornenix.UserSession;
import com.nornenix.NetworkUtil;
import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.WebService.BaseRequest;
import com.nornenix.app.webservice.WebService.ResponseContainer;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;

abstract class NetworkRequest {
    /**
     * Logging uses the global Logger.LOG_LEVEL and tags each entry with the simple class name.
     */
    private final static Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return NetworkRequest.class.getSimpleName();
        }
    };

    /**
     * httpGet and httpPostUpload always put AppConstants.BASE_URL in front of this. httpPost uses
     * it as the whole URL when it contains "http".
     */
    private String mUrl;
    private String mBody;
    /**
     * mReq and mNewReq both hold the same object from the constructor. httpGet reads mReq, and
     * httpPost reads mNewReq.
     */
    private BaseRequest mReq;
    private BaseRequest mNewReq;
    private ResponseContainer mResponseContainer;
    /**
     * These are substrings matched with contains against the full POST URL, in array order.
     * "/appmember/ReadProgressSave" gets 5 s timeouts and every other entry gets 500 ms. If one
     * URL matches several entries, the last match sets the timeouts.
     */
    private String[] mSpecialParams={"Clickdaily",
                                     "/appmember/ReadProgressSave",
                                     "/appmember/ReadTime",
                                     "EventCLick"};

    public NetworkRequest(String url, String body, ResponseContainer responseContainer,
                          BaseRequest newReq) {
        this.mUrl = url;
        this.mBody = body;
        this.mResponseContainer = responseContainer;
        this.mNewReq=newReq;
        this.mReq = newReq;
    }

    /**
     * Receives the whole body of a 200 response as one string, with line terminators removed
     * because readLine drops them and lines are joined with nothing between them. It runs inside
     * the callers' try blocks, so an exception thrown here becomes code 9999.
     */
    public abstract void parseHttpContent(String httpContent, ResponseContainer container);

    /**
     * String.valueOf turns a null field into the text "null" before encoding. Example: "a b&c"
     * becomes "a+b%26c". Java guarantees UTF-8 support, so the catch branch, which returns the raw
     * text, is only a fallback.
     */
    private static String encodeParam(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * openConnection only creates the connection object. The network connect happens later, at
     * getResponseCode in httpGet, so the headers and timeouts set here are still allowed.
     */
    private HttpURLConnection composeGetRequest(URL url) throws Exception {
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "text/json");
            conn.setRequestProperty("xxsyversion", NetworkUtil.getVersion());
            conn.setRequestProperty("xxsysys", "Android");
            conn.setRequestProperty("xxsysite", "6");
            conn.setRequestProperty("xxsychannel", NetworkUtil.getChannel());
            // The session code is looked up from the application context each time a request is
            // composed, so a changed session takes effect on the next request.
            conn.setRequestProperty("xxsysessioncode", UserSession.getSessionCode(AppGlobals.getContext()));
            conn.setRequestProperty("xxsyimei", NetworkUtil.getImei());
            conn.setRequestProperty("xxsyinvite", RequestHeaderPrefs.getInvite());
            conn.setRequestProperty("sharevisible", RequestHeaderPrefs.getShareVisible());
            // The current time in epoch milliseconds, passed through NetworkUtil.encode. Its sent
            // form depends on that method.
            conn.setRequestProperty("xxsytime", NetworkUtil.encode("" + Calendar.getInstance().getTimeInMillis()));
            Logger.log(logConfig, "composeHttpPostRequest>>xxsyversion:" + NetworkUtil.getVersion() + "\n" +
                    ">>xxsysys:Android(6)" + "\n" +
                    ">>xxsychannel:" + NetworkUtil.getChannel() + "\n" +
                    ">>xxsyimei:" + NetworkUtil.getImei() + "\n" +
                    ">>xxsyinvite:" + RequestHeaderPrefs.getInvite());

            // The 25 s limit applies separately to the connect and to each read wait. Running out
            // of either one throws SocketTimeoutException, which callers map to 9997.
            conn.setConnectTimeout(25 * 1000);
            conn.setReadTimeout(25 * 1000);
            return conn;
        } finally {
        }
    }

    /**
     * Builds a plain-HTTP POST. Headers and timeouts must all be set before getOutputStream below,
     * because that call connects, and changing request properties after connecting throws
     * IllegalStateException.
     */
    private HttpURLConnection composeHttpPostRequest(URL url, String body, BaseRequest newReq) throws Exception {
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("xxsyversion", NetworkUtil.getVersion());
            conn.setRequestProperty("xxsysys", "Android");
            conn.setRequestProperty("xxsysite", "6");
            conn.setRequestProperty("xxsychannel", NetworkUtil.getChannel());
            conn.setRequestProperty("xxsysessioncode", UserSession.getSessionCode(AppGlobals.getContext()));
            conn.setRequestProperty("xxsyimei", NetworkUtil.getImei());
            conn.setRequestProperty("xxsyinvite", RequestHeaderPrefs.getInvite());
            conn.setRequestProperty("sharevisible", RequestHeaderPrefs.getShareVisible());
            conn.setRequestProperty("xxsytime", NetworkUtil.encode("" + Calendar.getInstance().getTimeInMillis()));
            Logger.log(logConfig, "composeHttpPostRequest>>" +
                    "xxsyversion:" + NetworkUtil.getVersion() +
                    ">>xxsysys:Android(6)" +
                    ">>xxsychannel:" + NetworkUtil.getChannel() +
                    ">>xxsyimei:" + NetworkUtil.getImei() +
                    ">>xxsyinvite:" + RequestHeaderPrefs.getInvite());

            conn.setConnectTimeout(25 * 1000);
            conn.setReadTimeout(25 * 1000);
            // Example: a URL ending in "/appmember/ReadTime?x=1" matches only that entry and gets
            // 500 ms for both connect and read. "/appmember/ReadProgressSave" does not contain
            // "/appmember/ReadTime", so those two entries never match the same URL.
            for (String specialUrl : mSpecialParams) {
                if (url.toString().contains(specialUrl)) {
                    if ("/appmember/ReadProgressSave".equals(specialUrl)) {
                        conn.setConnectTimeout(5 * 1000);
                        conn.setReadTimeout(5 * 1000);
                    } else {
                        // the other special endpoints get very short timeouts
                        conn.setConnectTimeout(500);
                        conn.setReadTimeout(500);
                    }
                }
            }

            // getFields returns only public fields, inherited ones included, and the reflection
            // API does not promise their order. Each value is joined by string concatenation, so a
            // null field is sent as null.
            Field[] fields = newReq.getClass().getFields();
            StringBuffer params = new StringBuffer();
            for (Field field : fields) {
                params.append(field.getName() + "=" + field.get(newReq));
                Logger.log(logConfig, field.getName() + "=" + field.get(newReq) + "\n");
                params.append("&");
            }

            // Removes the trailing '&'. Example: fields a=1 and b=2 build "a=1&b=2&", which
            // becomes "a=1&b=2". With no public fields the string and the body stay empty.
            if (params.length() > 0) {
                params.deleteCharAt(params.length() - 1);
            }
            Logger.log(logConfig, url.toString() + " composePostRequest params:\n" + params.toString());
            byte[] paramBytes = params.toString().getBytes("UTF-8");
            // Writing here connects and sends the body bytes. The stream is left open, and the
            // response is requested later by getResponseCode in httpPost.
            conn.getOutputStream().write(paramBytes);
            return conn;
        } finally {

        }
    }

    /**
     * The same steps as composeHttpPostRequest, except for the HttpsURLConnection cast. The cast
     * only succeeds for an https URL, which httpPost ensures by rewriting the scheme first. No
     * custom socket factory or hostname verifier is set, so the platform TLS defaults apply.
     */
    private HttpsURLConnection composeHttpsPostRequest(URL url, String body, BaseRequest newReq) throws Exception {
        try {
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("xxsyversion", NetworkUtil.getVersion());
            conn.setRequestProperty("xxsysys", "Android");
            conn.setRequestProperty("xxsysite", "6");
            conn.setRequestProperty("xxsychannel", NetworkUtil.getChannel());
            conn.setRequestProperty("xxsysessioncode", UserSession.getSessionCode(AppGlobals.getContext()));
            conn.setRequestProperty("xxsyimei", NetworkUtil.getImei());
            conn.setRequestProperty("xxsyinvite", RequestHeaderPrefs.getInvite());
            conn.setRequestProperty("sharevisible", RequestHeaderPrefs.getShareVisible());
            conn.setRequestProperty("xxsytime", NetworkUtil.encode("" + Calendar.getInstance().getTimeInMillis()));
            // The logged time is a second Calendar reading, so it can differ slightly from the
            // xxsytime value that was sent.
            Logger.log(logConfig, "composeHttpsPostRequest>>xxsyversion:" + NetworkUtil.getVersion() + "\n" +
                    ">>xxsysys:Android(6)" + "\n" +
                    ">>xxsychannel:" + NetworkUtil.getChannel() + "\n" +
                    ">>xxsyimei:" + NetworkUtil.getImei() + "\n" +
                    ">>xxsytime:" + Calendar.getInstance().getTimeInMillis() + "\n" +
                    ">>xxsyinvite:" + RequestHeaderPrefs.getInvite());
            conn.setConnectTimeout(25 * 1000);
            conn.setReadTimeout(25 * 1000);
            for (String specialUrl : mSpecialParams) {
                if (url.toString().contains(specialUrl)) {
                    if ("/appmember/ReadProgressSave".equals(specialUrl)) {
                        conn.setConnectTimeout(5 * 1000);
                        conn.setReadTimeout(5 * 1000);
                    } else {
                        // the other special endpoints get very short timeouts
                        conn.setConnectTimeout(500);
                        conn.setReadTimeout(500);
                    }
                }
            }
            Field[] fields = newReq.getClass().getFields();
            StringBuffer params = new StringBuffer();
            for (Field field : fields) {
                params.append(field.getName() + "=" + field.get(newReq));
                Logger.log(logConfig, field.getName() + "=" + field.get(newReq) + "\n");
                params.append("&");
            }

            if (params.length() > 0) {
                params.deleteCharAt(params.length() - 1);
            }
            Logger.log(logConfig, url.toString() + " composePostRequest params:\n" + params.toString());
            byte[] paramBytes = params.toString().getBytes("UTF-8");
            conn.getOutputStream().write(paramBytes);
            return conn;
        } finally {

        }
    }

    /**
     * Sends raw octet-stream bytes read from the file "test", resolved against the process working
     * directory. It sets only the token header, not the client headers the other compose methods
     * send. A missing file throws FileNotFoundException, which httpPostUpload maps to 9999.
     */
    private HttpURLConnection composePostUploadRequest(URL url, String data) throws Exception {
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // X-Token is added only when WebWrapper.getToken() returns non-null. Otherwise the
            // request goes out without it.
            if (WebWrapper.getToken() != null) {
                conn.addRequestProperty("X-Token", WebWrapper.getToken());
            }
            conn.setConnectTimeout(25 * 1000);
            conn.setReadTimeout(25 * 1000);
            // the request body is streamed from the local file "test"
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            FileInputStream fis = null;
            try {
                fis = new FileInputStream("test");
                // Copies the file in 1024-byte chunks. read returns -1 at end of file and can
                // return fewer bytes than the buffer holds, so only length bytes are written each
                // time.
                byte[] buffer = new byte[1024];
                int length = -1;
                while ((length = fis.read(buffer)) != -1) {
                    dos.write(buffer, 0, length);
                }
                dos.flush();
            } finally {
                // The nested finally closes dos even if closing fis throws. Closing dos closes the
                // connection output stream and so finishes the body before getResponseCode.
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } finally {
                    dos.close();
                }
            }
            return conn;
        } finally {

        }
    }

    /**
     * The reflection step runs before the try block, so IllegalAccessException or
     * IllegalArgumentException reaches the caller instead of becoming a code. Names are appended
     * as they are, and values go through encodeParam. Example: id=5 and name="a b" give BASE_URL +
     * mUrl + "?id=5&name=a+b".
     */
    public int httpGet() throws IllegalAccessException, IllegalArgumentException {
        String url = AppConstants.BASE_URL + mUrl;
        HttpURLConnection conn = null;
        Field[] fields = mReq.getClass().getFields();
        StringBuffer params = new StringBuffer();
        for (Field field : fields) {
            params.append(field.getName() + "=" + encodeParam(field.get(mReq)));
            Logger.log(logConfig, field.getName() + "=" + field.get(mReq) + "\n");
            params.append("&");
        }
        if (params.length() > 0) {
            params.deleteCharAt(params.length() - 1);
        }
        // The '?' is added even when there are no parameters, so such a URL ends in "?".
        String urlResult = url + "?" + params.toString();
        Logger.log(logConfig, "httpGetEx: " + urlResult);

        try {
            conn = composeGetRequest(new URL(urlResult));
            // getResponseCode performs the connect and the request, so connection and timeout
            // exceptions come from here.
            int statusCode = conn.getResponseCode();
            Logger.log(logConfig, "httpGetEx status code: " + statusCode);
            if (statusCode == HttpURLConnection.HTTP_OK) {
                // The reader is built without a charset argument, so the body is decoded with the
                // platform default charset.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                String httpContent = sb.toString();
                Logger.log(logConfig, "httpGetEx: " + urlResult + "\nresponse content: \n" + httpContent);
                parseHttpContent(httpContent, mResponseContainer);
            } else {
                // A non-200 status is returned unchanged, for example 404, and parseHttpContent is
                // not called.
                return statusCode;
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return 9997;
        } catch (SocketException e) {
            e.printStackTrace();
            return 9998;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return 9998;
        } catch (Exception e) {
            e.printStackTrace();
            return 9999;

        } finally {
            // getInputStream can throw here, for example after an error status or a failed
            // connect. Catching Throwable keeps that from replacing the code already chosen.
            if (conn != null) {
                try {
                    InputStream inputStream = conn.getInputStream();
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Reached only after a 200 response has been read and parsed.
        return 0;
    }

    public int httpPost() {
        String httpPath = mUrl;
        String urlResult;
        // Any string containing "http" qualifies, which also covers "https". A null mUrl falls to
        // the else branch and becomes BASE_URL followed by "null".
        if (httpPath != null && (httpPath.contains("http") || httpPath.contains("https"))) {
            urlResult = httpPath;
        } else {
            urlResult = AppConstants.BASE_URL + httpPath;
        }
        HttpURLConnection conn = null;
        HttpsURLConnection httpsConn = null;
        try {
            int statusCode;
            String url;
            if (RequestHeaderPrefs.isHttps()) {
                url = urlResult.replace("http://", "https://");
                httpsConn = composeHttpsPostRequest(new URL(url), mBody, mNewReq);
                statusCode = httpsConn.getResponseCode();
            } else {
                url = urlResult.replace("https://", "http://");
                conn = composeHttpPostRequest(new URL(url), mBody, mNewReq);
                statusCode = conn.getResponseCode();
            }
            Logger.log(logConfig, "Post: urlResult: " + url + "\nreq:" + mNewReq);
            Logger.log(logConfig, "Post status code: " + statusCode);
            if (statusCode == HttpURLConnection.HTTP_OK) {
                // isHttps() is read again to choose which connection to read. It must return the
                // same answer as above, because the other connection reference is null. A null
                // reference would throw here, and the Throwable catch would return 9999.
                InputStreamReader isr = RequestHeaderPrefs.isHttps() ? new InputStreamReader(httpsConn.getInputStream())
                        : new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(isr);
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                String httpContent = sb.toString();
                parseHttpContent(httpContent, mResponseContainer);
            } else {
                return statusCode;
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return 9997;
        } catch (SocketException e) {
            e.printStackTrace();
            return 9998;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return 9998;
        } catch (Throwable t) {
            NetworkUtil.reportFailure();
            t.printStackTrace();
            return 9999;
        } finally {
            // Only one of the two connections is non-null, so only one of these close blocks does
            // work.
            if (conn != null) {
                try {
                    InputStream inputStream = conn.getInputStream();
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
            if (httpsConn != null) {
                try {
                    InputStream inputStream = httpsConn.getInputStream();
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Success returns 0 because statusCode is reset after a 200. A non-200 status falls through
     * and is returned unchanged, without parsing.
     */
    public int httpPostUpload() {
        String url = AppConstants.BASE_URL + mUrl;
        Logger.log(logConfig, "httpPost: url: " + url);
        HttpURLConnection conn = null;
        int statusCode = 0;
        try {
            conn = composePostUploadRequest(new URL(url), mBody);
            statusCode = conn.getResponseCode();
            Logger.log(logConfig, "httpPost status code: " + statusCode);
            if (statusCode == HttpURLConnection.HTTP_OK) {
                statusCode = 0;
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                String httpContent = sb.toString();
                Logger.log(logConfig, "httpPost: " + url + "\nresponse content: \n" + httpContent);
                parseHttpContent(httpContent, mResponseContainer);
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return 9997;
        } catch (SocketException e) {
            e.printStackTrace();
            return 9998;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return 9998;
        } catch (Exception e) {
            e.printStackTrace();
            return 9999;
        } finally {
            // This close catches only IOException, so a runtime exception from getInputStream here
            // would still escape the method.
            if (conn != null) {
                try {
                    InputStream inputStream = conn.getInputStream();
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return statusCode;
    }
}
