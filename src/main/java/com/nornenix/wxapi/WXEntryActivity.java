/*
 * Receives the result of a WeChat SDK request and turns it into app broadcasts. A successful auth
 * response sends its code on one of two actions, a share result sends a share or share-failure
 * broadcast, and the activity then finishes. onCreate builds the SDK handle and passes it the
 * launching intent before the superclass's onCreate runs. The SDK then calls onReq or onResp on
 * this activity.
 */
package com.nornenix.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.nornenix.Logger;
import com.nornenix.ToastUtil;
import com.nornenix.filemanager.jni.Security;

import java.util.Calendar;

public class WXEntryActivity extends WXCallbackActivity {
    private static final Logger.LogConfig LOG_CONFIG = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LEVEL_INFO;
        }

        @Override
        public String tag() {
            return "WXEntryActivity";
        }
    };

    private IWXAPI wxApi;
    /**
     * When this is 1, an auth code is broadcast as an authorize code; any other value sends it as
     * a login code.
     */
    public static int sAuthType;

    /** The web page's needRefresh: 1 reloads the page once the authorize code is accepted. */
    public static int wxLoginType;

    /**
     * Where WebService.wxAuthorize posts the WeChat authorize code; a full address is used as it
     * is, a path is put after the API host.
     */
    public static String AUTHORIZE_URL;

    public static int sLastCode;
    public static String sLastState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The SDK handle uses the app id from Security, and handleIntent hands the incoming result
        // to onReq or onResp on this activity.
        wxApi = WXAPIFactory.createWXAPI(this, Security.getAppId("weixin"),true);
        wxApi.handleIntent(getIntent(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onReq(BaseReq req) {
        Logger.log(LOG_CONFIG,"微信回调函数入口1");
    }

    /**
     * Time of the last accepted success, in milliseconds; it starts at 0 on each new instance, so
     * the first success is always accepted.
     */
    long lastResponseTime;

    @Override
    public void onResp(BaseResp resp) {
        // 0, -2 and -4 are the SDK's success, user-cancel and auth-denied codes; any other code
        // falls out of the switch and the activity stays open.
        switch (resp.errCode) {
            case 0:

                long currentTime = Calendar.getInstance()
                        .getTimeInMillis();
                // A success within 1000 ms of the last accepted one is dropped and the activity is
                // not finished. For example, with successes at 5000, 5600 and 6100 ms, the second
                // is dropped (600) and the third is accepted (6100 - 5000 = 1100).
                if (currentTime - lastResponseTime > 1000L) {
                    lastResponseTime = currentTime;
                    if (resp != null && resp instanceof SendAuth.Resp) {
                        if (WXEntryActivity.sAuthType == 1) {
                            final String wxCode = ((SendAuth.Resp) resp).code;
                            // setPackage keeps the broadcast inside this app, and the auth code
                            // travels under the extra "code".
                            Intent codeIntent = new Intent("com.nornenix.wx_authorize_code");
                            codeIntent.setPackage(getPackageName());
                            codeIntent.putExtra("code", wxCode);
                            sendBroadcast(codeIntent);
                        } else {
                            final String wxCode = ((SendAuth.Resp) resp).code;
                            Intent codeIntent = new Intent("com.nornenix.wx_login_code");
                            codeIntent.setPackage(getPackageName());
                            codeIntent.putExtra("code", wxCode);
                            sendBroadcast(codeIntent);
                        }
                    } else if (resp != null && resp instanceof SendMessageToWX.Resp) {
                        ToastUtil.show("分享成功");
                        // Unlike the code broadcasts, the share broadcasts set no package.
                        Intent broadCast = new Intent("com.nornenix.share");
                        sendBroadcast(broadCast);
                    }
                    finish();
                }
                break;
            // A cancelled auth response only finishes the activity; a cancelled share also shows a
            // toast and sends share.fail.
            case -2:
                // 取消
                if (resp != null && resp instanceof SendAuth.Resp) {

                } else if (resp != null && resp instanceof SendMessageToWX.Resp) {
                    ToastUtil.show("分享取消");
                    Intent broadCast = new Intent("com.nornenix.share.fail");
                    sendBroadcast(broadCast);
                }
                finish();
                break;
            // A denial sends share.fail whatever the response type, the same action a cancelled
            // share uses.
            case -4:
                // 拒绝
                Intent broadCast = new Intent("com.nornenix.share.fail");
                sendBroadcast(broadCast);
                finish();
                break;
        }
    }

    private Handler handler = new Handler();
}
