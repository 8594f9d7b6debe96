/*
 * Sends the app's HTTP requests and hands successful response text to a subclass through
 * parseHttpContent. Each public http* method builds the full address from an AppConfig base plus
 * mUrl. A private compose* method then opens an HttpURLConnection with 25-second timeouts and
 * writes any body, after which the http* method reads the status and, on 200, the body. For the
 * GET and the two form posts, parameters come by reflection from the public fields of the request
 * object given to the constructor, so the caller must pick the constructor that matches the method
 * it will call. Every public method returns an int: 0 on success, the HTTP status for other
 * responses, and 9997, 9998 or 9999 when an exception interrupts the exchange.
 */
package com.nornenix.webservice;

import com.nornenix.util.AppConfig;
import com.nornenix.bookread.DeviceInfo;
import com.nornenix.Logger;
import com.nornenix.session.SessionUtil;
import com.nornenix.app.ReadApplication;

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

abstract class NetworkRequest {
    /**
     * Set only by the BaseRequest constructor and null otherwise; httpGet and httpPost read its
     * public fields as parameters.
     */
    private WebService.BaseRequest mReq;
    /**
     * Set only by the NewBaseRequest constructor; httpPostNew turns its public fields into the
     * form body.
     */
    private WebService.NewBaseRequest mNewReq;
    /**
     * Path appended to an AppConfig base address; httpPostNew also checks it for the login marker.
     */
    private String mUrl;
    /**
     * Passed to the POST compose methods as rspBody alongside the request fields.
     */
    private String mBody;
    /**
     * Handed to parseHttpContent after a 200 response so the subclass can store parsed results in
     * it.
     */
    private WebService.ResponseContainer mResponseContainer;

    /**
     * Static, so every instance logs through the same tag and level settings.
     */
    private static final Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public String tag() {

            return "NetworkRequest";
        }

        @Override
        public int logLevel() {
            return 0;
        }
    };

    /**
     * Use with httpGet, httpPost or httpPostUpload; mNewReq stays null here, so httpPostNew needs
     * the other constructor.
     */
    public NetworkRequest(String url, String rspBody, WebService.ResponseContainer responseContainer, WebService.BaseRequest req) {
        this.mUrl = url;
        this.mBody = rspBody;
        this.mResponseContainer = responseContainer;
        this.mReq = req;
    }



    /**
     * Use with httpPostNew; mReq stays null here, and httpGet and httpPost reflect over mReq, so
     * they need the other constructor.
     */
    public NetworkRequest(String url, String rspBody,WebService.ResponseContainer responseContainer, WebService.NewBaseRequest req) {
        this.mUrl = url;
        this.mBody = rspBody;
        this.mResponseContainer = responseContainer;
        this.mNewReq = req;

    }

    /**
     * Builds a query string from every public field of mReq, sends it with GET, and returns 0 when
     * the server answers 200 and parsing succeeds; otherwise it returns the status code or a code
     * from the catch blocks. Reflection errors from f.get are thrown to the caller rather than
     * mapped to a code, because this part runs before the try.
     */
    public int httpGet()throws IllegalAccessException, IllegalArgumentException{
        int res = 9998;
        URL url = null;
        String url_address = AppConfig.URL_PREFIX + mUrl;
        // getFields lists public fields, inherited ones included, in no order the JVM promises, so
        // parameter order may vary between runs.
        Field[] fields = mReq.getClass().getFields();
        StringBuffer sb = new StringBuffer();
        for (Field f:fields) {
            // Values are URL-encoded, e.g. fields page=2 and key="a b" give page=2&key=a+b once
            // the trailing ampersand is dropped; a null field becomes the text null.
            sb.append(f.getName() + "=" + encodeParam(f.get(mReq)));

            Logger.log(logger,f.getName() + "=" + f.get(mReq) + "\n");

            sb.append("&");
        }
        // Strips the ampersand added after the last field; with no public fields sb stays empty
        // and the URL ends in a bare question mark.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        url_address += "?" + sb.toString() ;;
        Logger.log(logger, "httpGetEx: " + url_address);


        HttpURLConnection conn = null;
        try {
            url = new URL(url_address);
            conn = composeGetRequest(url);
            // getResponseCode connects, sends the request and waits for the status line, so
            // network errors and timeouts surface here.
            int statusCode = conn.getResponseCode();
            Logger.log(logger, "httpGetEx status code: " + statusCode);
            if (statusCode == 200) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                StringBuilder content = new StringBuilder();
                // readLine drops line terminators, so a multi-line body reaches parseHttpContent
                // as one joined string.
                while ((line = in.readLine()) != null) {
                    content.append(line);
                }
                Logger.log(logger, "httpGetEx: " + url_address + "\nresponse content: \n" + content.toString());
                parseHttpContent(content.toString(), mResponseContainer);
                // Set only after parsing, so an exception from parseHttpContent falls to the
                // generic catch and yields 9999 instead of 0.
                res = 0;
            } else{
                res = statusCode;
            }

        } catch (SocketTimeoutException ste){
            // Timeouts are caught ahead of the broader catches and return 9997.
            ste.printStackTrace();
            res = 9997;
        }catch (SocketException se){
            // Socket and unknown-host errors only print the trace, so res keeps its starting value
            // 9998.
            se.printStackTrace();
        }catch (UnknownHostException uhe){
            uhe.printStackTrace();
        } catch(Exception e){
            e.printStackTrace();
            res = 9999;
        } finally{
            // Closes the response stream on every outcome; for error statuses getInputStream
            // throws, and the catch below absorbs that without changing res.
            try{
                if (conn != null) {
                    InputStream i = conn.getInputStream();
                    if (i != null) {
                        i.close();
                    }
                }
            } catch(Throwable t){
                t.printStackTrace();
            }
        }
        return res;
    }


    /**
     * Posts mReq's fields as a form-style body to the URL_PREFIX address; a 200 status becomes 0,
     * any other status is returned unchanged, and exceptions map to the same codes as in httpGet.
     */
    public int httpPost() {
        int res = 9998;
        URL url = null;
        String url_address = AppConfig.URL_PREFIX + mUrl;
        Logger.log(logger, "httpPost: url: " + url_address+ "\nreq:"+mReq);

        HttpURLConnection conn = null;
        try {
            url = new URL(url_address);
            conn = composePostRequest(url, mBody,mReq);
            int statusCode = conn.getResponseCode();
            Logger.log(logger, "httpPost status code: " + statusCode);
            if (statusCode == 200) {
                // Zeroed before parsing but copied into res only after it, so a parse exception
                // still ends with 9999.
                statusCode = 0;
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                StringBuilder content = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    content.append(line);
                }
                Logger.log(logger, "httpPost: " + url_address + "\nresponse content: \n" + content.toString());
                parseHttpContent(content.toString(), mResponseContainer);
            }
            res = statusCode;

        } catch (SocketTimeoutException ste){
            ste.printStackTrace();
            res = 9997;
        }catch (SocketException se){
            se.printStackTrace();
        }catch (UnknownHostException uhe){
            uhe.printStackTrace();
        } catch(Exception e){
            e.printStackTrace();
            res = 9999;
        } finally{
            try{
                if (conn != null) {
                    InputStream i = conn.getInputStream();
                    if (i != null) {
                        i.close();
                    }
                }
            } catch(Throwable t){
                t.printStackTrace();
            }
        }
        return res;
    }


    /**
     * Same flow as httpPost, but reads mNewReq and uses a separate base address.
     */
    public int httpPostNew() {
        int res = 9998;
        URL url = null;
        String url_address = "";//服务器地址
        // A path containing WeiXinLogin replaces the whole address with
        // AppConfig.WEIXIN_LOGIN_URL, so mUrl is not appended in that case; any other path goes
        // after URL_PREFIX_NEW.
        if(this.mUrl.contains("WeiXinLogin")){
            url_address = AppConfig.WEIXIN_LOGIN_URL;
        }else{
            url_address = AppConfig.URL_PREFIX_NEW + this.mUrl;
        }

        Logger.log(logger, "httpPostNew: url: " + url_address+ "\nreq:"+mNewReq);

        HttpURLConnection conn = null;
        try {
            url = new URL(url_address);
            conn = composePostRequestNew(url, mBody,mNewReq);
            int statusCode = conn.getResponseCode();
            Logger.log(logger, "httpPost status code: " + statusCode);
            if (statusCode == 200) {
                statusCode = 0;
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                StringBuilder content = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    content.append(line);
                }
                Logger.log(logger, "httpPost: " + url_address + "\nresponse content: \n" + content.toString());
                parseHttpContent(content.toString(), mResponseContainer);
            }
            res = statusCode;

        } catch (SocketTimeoutException ste){
            ste.printStackTrace();
            res = 9997;
        }catch (SocketException se){
            se.printStackTrace();
        }catch (UnknownHostException uhe){
            uhe.printStackTrace();
        } catch(Exception e){
            e.printStackTrace();
            res = 9999;
        } finally{
            try{
                if (conn != null) {
                    InputStream i = conn.getInputStream();
                    if (i != null) {
                        i.close();
                    }
                }
            } catch(Throwable t){
                t.printStackTrace();
            }
        }
        return res;
    }


    /**
     * Streams a local file as the raw request body instead of form fields, then handles status and
     * errors the same way as httpPost.
     */
    public int httpPostUpload(){
        int res = 9998;
        URL url = null;
        String url_address = AppConfig.URL_PREFIX + mUrl;
        Logger.log(logger, "httpPost: url: " + url_address);

        HttpURLConnection conn = null;
        try {
            url = new URL(url_address);
            conn = composePostUploadRequest(url, mBody);
            int statusCode = conn.getResponseCode();
            Logger.log(logger, "httpPost status code: " + statusCode);
            if (statusCode == 200) {
                statusCode = 0;
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                StringBuilder content = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    content.append(line);
                }
                Logger.log(logger, "httpPost: " + url_address + "\nresponse content: \n" + content.toString());
                parseHttpContent(content.toString(), mResponseContainer);
            }
            res = statusCode;

        } catch (SocketTimeoutException ste){
            ste.printStackTrace();
            res = 9997;
        }catch (SocketException se){
            se.printStackTrace();
        }catch (UnknownHostException uhe){
            uhe.printStackTrace();
        } catch(Exception e){
            e.printStackTrace();
            res = 9999;
        } finally{
            try{
                if (conn != null) {
                    InputStream i = conn.getInputStream();
                    if (i != null) {
                        i.close();
                    }
                }
            } catch(IOException ioe){
                ioe.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Sets the headers that the two form posts also send: app version, platform, site, channel,
     * current session code and device id. Each value is read from the application instance at call
     * time, so a new session code is picked up on the next request. openConnection does not
     * connect; getResponseCode in httpGet does.
     */
    private HttpURLConnection composeGetRequest(URL url)throws Exception{
        HttpURLConnection conn = null;
        try{
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "text/json");
            conn.setRequestProperty("xxsyversion", DeviceInfo.getAppVersion(ReadApplication.getInstance()));
            conn.setRequestProperty("xxsysys", "Android");
            conn.setRequestProperty("xxsysite", "6");
            conn.setRequestProperty("xxsychannel", ""+AppConfig.CHANNEL);
            conn.setRequestProperty("xxsysessioncode", SessionUtil.getSessionCode(ReadApplication.getInstance()));
            conn.setRequestProperty("xxsyimei", DeviceInfo.getImei(ReadApplication.getInstance()));
            // 25 seconds each for connecting and for reading; exceeding either raises
            // SocketTimeoutException, which the http* methods turn into 9997.
            conn.setConnectTimeout(25 * 1000);
            conn.setReadTimeout(25 * 1000);

        }catch(Exception e){
            throw e;
        }
        return conn;
    }
    //post请求
    private HttpURLConnection composePostRequest(URL url,String rspBody,WebService.BaseRequest mReq) throws Exception {
        // Unlike httpGet, field values go into the body as-is without URL encoding, joined as
        // name=value pairs with ampersands and sent as UTF-8 bytes.
        HttpURLConnection conn = null;

        try{
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("xxsyversion", DeviceInfo.getAppVersion(ReadApplication.getInstance()));
            conn.setRequestProperty("xxsysys", "Android");
            conn.setRequestProperty("xxsysite", "6");
            conn.setRequestProperty("xxsychannel", ""+AppConfig.CHANNEL);
            conn.setRequestProperty("xxsysessioncode", SessionUtil.getSessionCode(ReadApplication.getInstance()));
            conn.setRequestProperty("xxsyimei", DeviceInfo.getImei(ReadApplication.getInstance()));
            conn.setConnectTimeout(25*1000);
            conn.setReadTimeout(25*1000);
            // Reflects over this.mReq, which is the same object httpPost passes in as mReq.
            Field[] fields = this.mReq.getClass().getFields();
            StringBuffer sb = new StringBuffer();
            for (Field f:fields) {
                sb.append(f.getName() + "=" + f.get(mReq));

                Logger.log(logger,f.getName() + "=" + f.get(mReq) + "\n");

                sb.append("&");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }

            Logger.log(logger, "composePostRequest params:\n" + sb.toString());
            byte[] entity = sb.toString().getBytes("UTF-8");//转换为字节数组
            // Writing the body here means the request is complete before httpPost calls
            // getResponseCode.
            conn.getOutputStream().write(entity);

        }catch(Exception e){
            throw e;
        }
        return conn;
    }

    /**
     * Same steps as composePostRequest, but reflects over the NewBaseRequest passed in.
     */
    private HttpURLConnection composePostRequestNew(URL url,String rspBody,WebService.NewBaseRequest mReq) throws Exception {
        HttpURLConnection conn = null;

        try{
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("xxsyversion", DeviceInfo.getAppVersion(ReadApplication.getInstance()));
            conn.setRequestProperty("xxsysys", "Android");
            conn.setRequestProperty("xxsysite", "6");
            conn.setRequestProperty("xxsychannel", ""+AppConfig.CHANNEL);
            conn.setRequestProperty("xxsysessioncode", SessionUtil.getSessionCode(ReadApplication.getInstance()));
            conn.setRequestProperty("xxsyimei", DeviceInfo.getImei(ReadApplication.getInstance()));
            conn.setConnectTimeout(25*1000);
            conn.setReadTimeout(25*1000);
            Field[] fields = mReq.getClass().getFields();
            StringBuffer sb = new StringBuffer();
            for (Field f:fields) {
                sb.append(f.getName() + "=" + f.get(mReq));

                Logger.log(logger,f.getName() + "=" + f.get(mReq) + "\n");

                sb.append("&");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }

            Logger.log(logger, "composePostRequest params:\n" + sb.toString());
            byte[] entity = sb.toString().getBytes("UTF-8");//转换为字节数组
            conn.getOutputStream().write(entity);

        }catch(Exception e){
            throw e;
        }
        return conn;
    }

    //上传文件的post请求
    private HttpURLConnection composePostUploadRequest(URL url,String rspBody) throws Exception {
        // Builds a binary upload with an octet-stream content type, and adds an X-Token header
        // only when WebWrapper holds a token.
        HttpURLConnection conn = null;
        try{
            conn = (HttpURLConnection)url.openConnection();
            //不允许使用缓存
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            //维持长连接
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            if (WebWrapper.getToken() != null) {
                conn.addRequestProperty("X-Token", WebWrapper.getToken());
            }
            conn.setConnectTimeout(25 * 1000);
            conn.setReadTimeout(25 * 1000);
            //上传文件
            DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
            FileInputStream fl = null;
            try{
                fl = new FileInputStream("test");
                int len = 0;
                byte[] b = new byte[1024];
                // Copies the file in 1024-byte chunks; read returns -1 at end of file, and len
                // limits each write to the bytes actually read.
                while((len = fl.read(b)) != -1){
                    ds.write(b,0,len);
                }
                ds.flush();
            }finally{
                // The nested finally closes the data stream even if closing the file throws.
                try{
                    if(fl != null){
                        fl.close();
                    }
                }finally{
                    ds.close();
                }
            }
        }catch(Exception e){
            throw e;
        }
        return conn;
    }

    /**
     * Called only after a 200 response, with the body lines joined without line breaks; any
     * exception thrown here makes the calling http* method return 9999.
     */
    public abstract void parseHttpContent(String requestContent, WebService.ResponseContainer results);

    /**
     * String.valueOf turns null into the text null before encoding; the fallback returns the raw
     * text, though every Java platform supports UTF-8, so it is not reached in practice.
     */
    private static String encodeParam(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }
}
