/*
 * Receives the result of a QQ payment and turns it into a user message. Both onCreate and
 * onNewIntent pass the incoming intent to the open API, which calls back onOpenResponse with the
 * result. That callback maps the return code to a toast and always finishes the activity, so each
 * launch handles exactly one result.
 */
package com.nornenix.qqpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;
import com.nornenix.Logger;
import com.nornenix.ToastUtil;

public class QQPayCallbackActivity extends Activity implements IOpenApiListener {

    private static final Logger.LogConfig TAG = new QQPayLogTag();
    private IOpenApi openApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object is created only here, so onNewIntent depends on onCreate having run
        // first.
        openApi = OpenApiFactory.getInstance(this, "QQ_APP_ID_PLACEHOLDER");
        openApi.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this newest result
        // instead of the launch intent.
        setIntent(intent);
        openApi.handleIntent(intent, this);
    }

    /**
     * 处理 QQ 支付回调
     *
     * @param response 回调结果
     */
    @Override
    public void onOpenResponse(BaseResponse response) {
        if (response == null) {
            Logger.e(TAG, "response is null.");
            ToastUtil.show("支付失败");
        } else {
            PayResponse payResponse = (PayResponse) response;
            int retCode = payResponse.retCode;
            String retMsg = payResponse.retMsg;
            if (retCode == 0) { //成功
                ToastUtil.show("支付成功");
            } else if (retCode == -1) { //取消
                ToastUtil.show("取消支付");
            } else if (retCode == -2) { //超时
                ToastUtil.show("超时");
            } else if (retCode == -3) { //重复提交订单
                ToastUtil.show("不要重复提交订单");
            } else if (retCode == -5) { //账号被冻结
                ToastUtil.show("账户被冻结");
            } else if (retCode == -6) { //支付密码输入错误次数超过上限
                ToastUtil.show("支付密码输入错误次数超过上限");
            } else if (retCode == -100) { //网络错误
                ToastUtil.show("网络错误");
            } else if (retCode == -101) { //参数错误
                // Unlike the other codes, -101 is only logged and shows no toast; -4 and any
                // unlisted code fall through to the unknown-error toast.
                Logger.e(TAG, "参数错误");
            } else {
                ToastUtil.show("未知错误");
            }
        }
        // Reached on every path, including a null response, so the activity closes after any
        // result.
        finish();
    }
}
