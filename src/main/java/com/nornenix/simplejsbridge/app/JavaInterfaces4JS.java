/*
 * Exposes Java methods to page JavaScript. Each public method carries a JavaInterface4JS name,
 * takes Param-tagged inputs and a ParamCallback-tagged reply interface, and checks its input. It
 * then hands the work to the XXSYWebView or to a share or login helper, or it answers at once. The
 * web view and context are fixed by the constructor, and mWebView is null-checked before each use.
 * Several checks reject input with status 1 through callbackResponse. Person, WXMinPro and
 * HeadMenu are value holders whose fields are named by Param.
 */
package com.nornenix.simplejsbridge.app;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nornenix.ToastUtil;
import com.nornenix.Logger;
import com.nornenix.app.webservice.Entity;
import com.nornenix.login.LoginHelper;
import com.nornenix.simplejsbridge.annotation.JavaInterface4JS;
import com.nornenix.simplejsbridge.annotation.Param;
import com.nornenix.simplejsbridge.annotation.ParamCallback;
import com.nornenix.simplejsbridge.annotation.ParamResponseStatus;
import com.nornenix.thirdplatform.SharePlatform;
import com.nornenix.view.XXSYWebView;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class JavaInterfaces4JS {

    private XXSYWebView mWebView;
    private Context mContext;
    /**
     * Shared by every Logger.log call here: it reports Logger.LOG_LEVEL as its level and the class
     * simple name as its tag.
     */
    protected final Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return JavaInterfaces4JS.class.getSimpleName();
        }
    };

    /**
     * The context must be an Activity if sharePlatform is called, because it is cast there;
     * webView may be null, since every use of it is checked.
     */
    public JavaInterfaces4JS(Context context, XXSYWebView webView) {
        this.mContext = context;
        this.mWebView = webView;
    }

    /*
    * 登录
    * */
    @JavaInterface4JS("login")
    public void login(@ParamCallback ILoginCallback callback) {
        // The callback is only stored on the web view and this method never answers it, so with no
        // web view it is dropped.
        Logger.log(logConfig, "JavaInterface4JS  login");
        if (mWebView != null) {
            mWebView.setLoginCallback(callback);
        }
        // The new LoginHelper is not kept, and it is built even when mWebView is null.
        new LoginHelper(mContext);
    }

    /*
    * 分享
    * */
    @JavaInterface4JS("sharePlatform")
    public void sharePlatform(@Param("shareInfo") JSONArray shareInfo, @Param("picData") String picData, @ParamCallback IShareCallback callback) {
        Logger.log(logConfig, "sharePlatform:platformInfo-->" + shareInfo);
        // An empty array prints as "[]", so only a null array stops here; it shows a toast and
        // sends no callback reply.
        if (shareInfo == null || TextUtils.isEmpty(shareInfo.toString())) {
            ToastUtil.show("刷新页面后重试");
            return;
        }
        if (mWebView != null) {
            mWebView.setShareCallback(callback);
        }
        if (mContext != null) {
            // A non-Activity context throws ClassCastException here; the share info is passed as
            // its JSON text after the callback has been registered.
            new SharePlatform((Activity) mContext, shareInfo.toString(), picData);
        }
    }

    /*
* 小程序分享
* */
    @JavaInterface4JS("wxMinProShare")
    public void wxMinProShare(@Param(needConvert = true) WXMinPro pro, @ParamCallback IShareMinProback proback) throws IOException {
        // proback is used without a null check, so callers must pass one; a missing pro is
        // answered with status 1 at once.
        if (pro == null) {
            proback.callbackResponse(1, "失败");
            return;
        }
        // With no web view, the request ends without any reply.
        if (mWebView != null) {
            mWebView.shareWXMinPro(pro, proback);
        }
    }

    /*
    * 设置标题栏菜单：是否显示分享，以及其他按钮列表
    * */
    @JavaInterface4JS("setHeaderMenu")
    public void setHeaderMenu(@Param(needConvert = true) HeadMenu headMenu, @ParamCallback ISetHeaderMenuCallback callback) {
        Logger.log(logConfig, "JavaInterface4JS: setHeaderMenu");
        // A missing menu or button list returns without answering the callback.
        if (headMenu == null || headMenu.otherBtns == null) {
            return;
        }
        if (mWebView != null) {
            // The button array is passed as JSON text, so two entries become one "[{...},{...}]"
            // string, sent alongside the share flag.
            mWebView.setHeaderMenu(callback, headMenu.showShare, headMenu.otherBtns.toString());
        }
    }

    /*
    * 获取角色ID，为0时不处理
    * */
    @JavaInterface4JS("getRoleId")
    public void getRoleId(@Param("roleid") String roleName, @ParamCallback IGetRoleIDCallback callback) {
        Logger.log(logConfig, "getRoleId:" + roleName);
        // Null or empty text is answered with status 1 before any parsing.
        if (TextUtils.isEmpty(roleName)) {
            callback.callbackResponse(1, "roleid 为空");
            return;
        }
        // Non-numeric text such as "abc" replies with status 1; "12" gives 12.
        long roleID;
        try {
            roleID = Long.valueOf(roleName);
        } catch (NumberFormatException e) {
            callback.callbackResponse(1, "roleid 无效");
            return;
        }
        // Long.valueOf accepts a sign, so "-5" arrives here as -5 and is passed on; only 0 ends
        // silently, with no reply.
        if (roleID == 0) {
            return;
        }
        // With no web view, the parsed ID is dropped and no reply is sent.
        if (mWebView != null) {
            mWebView.getRoleId(roleID, callback);
        }
    }

    /*
* 设置礼物
* */
    @JavaInterface4JS("setRoleGift")
    public void setRoleGift(@Param("gift") JSONObject jsonobj, @ParamCallback ISetGiftCallback iGiftCallback) {

        // Status 0 is sent only after the gift is checked and parsed; a null or unfit gift gets status 1.
        if (null == jsonobj) {
            iGiftCallback.callbackResponse(1, "失败");
            return;
        }
        if (mWebView != null) {
            // Gson reads the gift into an Entity.Barrage through its JSON text; a syntax error is
            // answered with status 1 before setGift is reached.
            Gson Gson= new Gson();
            Entity.Barrage  barrage;
            try {
                barrage=Gson.fromJson(jsonobj.toString(), new TypeToken<Entity.Barrage>(){}.getType());
            } catch (JsonSyntaxException e) {
                iGiftCallback.callbackResponse(1, "失败");
                return;
            }
            mWebView.setGift(barrage);
        }
        // Also reached when mWebView is null; in that case nothing is parsed, yet status 0 is
        // still sent.
        iGiftCallback.callbackResponse(0, "成功");
    }


    //=======================================测试区===============================================

    @JavaInterface4JS("test")
    public void test(@Param("msg") String msg, @ParamCallback ITestJSCallback callback) {
        // msg is ignored; the method replies with status 1 and "ok1" before showing the toast.
        callback.callbackResponse(1, "ok1");
        ToastUtil.show("详情页------>JsBridge");
    }

    @JavaInterface4JS("test2")
    public void test2(@Param(value = "person", needConvert = true) Person person, @ParamCallback ITest1JSCallback callback) {
        // The passed person is ignored; the reply always carries a fixed Person aged 30.
        callback.callback(1, "ok", new Person("zhangsan", 30));
    }

    @JavaInterface4JS("test3")
    public void test3(@Param("jiguan") String jiguan, @Param(value = "person", needConvert = true) Person person, @ParamCallback ITest1JSCallback callback) {
        callback.callback(1, "ok", new Person("zhangsan", 30));
    }

    /**
     * Registered as "test4" although the Java method is a test3 overload; it sends only the
     * two-argument status reply.
     */
    @JavaInterface4JS("test4")
    public void test3(@ParamCallback IResponseStatusCallback callback) {
        callback.callbackResponse(1, "ok");

    }


    /**
     * Registered as "test1" on a test overload that takes a converted Person; its reply matches
     * the one from test2.
     */
    @JavaInterface4JS("test1")
    public void test(@Param(needConvert = true) Person person, @ParamCallback ITest1JSCallback callback) {
        callback.callback(1, "ok", new Person("zhangsan", 30));
    }

    //=======================================参数实体类===============================================

    public static class Person {

        public Person() {
        }

        public Person(String name, int age) {
            this.name = name;
            this.age = age;
        }

        /**
         * Each field's Param value is its JSON key; name is package-private while age is public.
         */
        @Param("name")
        String name;

        @Param("age")
        public int age;
    }

    public static class WXMinPro {


        public WXMinPro() {
        }

        public WXMinPro(String webpageUrl, String userName, String path, String hdImageData, boolean withShareTicket, int miniprogramType, String title) {
            this.webpageUrl = webpageUrl;
            this.userName = userName;
            this.path = path;
            this.hdImageData = hdImageData;
            this.withShareTicket = withShareTicket;
            this.miniprogramType = miniprogramType;
            this.title = title;
        }

        @Param("webpageUrl")
        public String webpageUrl;

        @Param("userName")
        public String userName;

        @Param("path")
        public String path;

        @Param("hdImageData")
        public String hdImageData;

        @Param("withShareTicket")
        public boolean withShareTicket;

        @Param("miniprogramType")
        public int miniprogramType;//小程序版本0：正式版   1：开发   2：体验

        @Param("title")
        public String title;
    }

    public static class HeadMenu {


        @Param("showShare")
        public boolean showShare;//是否支持分享

        /**
         * Tagged needConvert like the object-typed method inputs; setHeaderMenu requires it to be
         * non-null and sends its JSON text.
         */
        @Param(value = "otherBtns", needConvert = true)
        public JSONArray otherBtns;//其他功能菜单列表

        public HeadMenu() {
        }

        public HeadMenu(boolean showShare, JSONArray otherBtns) {
            this.showShare = showShare;
            this.otherBtns = otherBtns;
        }
    }

    //=======================================JS回调接口和方法===============================================
    public interface IResponseStatusCallback {
        /**
         * Base two-argument reply that the bridge methods here call to answer directly; every
         * sub-interface adds a three-argument callback carrying one extra named value.
         */
        void callbackResponse(@ParamResponseStatus("status") int status, @ParamResponseStatus("msg") String msg);
    }

    /**
     * login stores this on the web view instead of calling it.
     */
    public interface ILoginCallback extends IResponseStatusCallback {
        void callback(@ParamResponseStatus("status") int status, @ParamResponseStatus("msg") String msg, @Param("content") String content);
    }

    public interface IShareCallback extends IResponseStatusCallback {
        void callback(@ParamResponseStatus("status") int status, @ParamResponseStatus("msg") String msg, @Param("channelName") String channelName);
    }


    public interface ISetHeaderMenuCallback extends IResponseStatusCallback {
        void callback(@ParamResponseStatus("status") int status, @ParamResponseStatus("msg") String msg, @Param("content") String content);
    }

    public interface ISetGiftCallback extends  IResponseStatusCallback {
        void callback(@ParamResponseStatus("status") int status, @ParamResponseStatus("msg") String msg, @Param("content") String content);
    }

    public interface IShareMinProback extends IResponseStatusCallback {
        void callback(@ParamResponseStatus("status") int status, @ParamResponseStatus("msg") String msg, @Param("content") String content);
    }

    public interface IGetRoleIDCallback extends IResponseStatusCallback {
        void callback(@ParamResponseStatus("status") int status, @ParamResponseStatus("msg") String msg, @Param("content") String content);
    }
    public interface ITestJSCallback extends IResponseStatusCallback {
        void callback(@ParamResponseStatus("status") int status, @ParamResponseStatus("msg") String msg, @Param("content") String persons);
    }

    public interface ITest1JSCallback extends IResponseStatusCallback {
        /**
         * The only reply here whose third argument is an object, marked needConvert; test1, test2
         * and test3 call it.
         */
        void callback(@ParamResponseStatus("status") int status, @ParamResponseStatus("msg") String msg, @Param(needConvert = true) Person p);
    }
}
