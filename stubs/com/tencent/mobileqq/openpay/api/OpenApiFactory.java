/*
 * Stand-in for OpenApiFactory of Tencent's QQ wallet open-pay SDK, which no registry serves.
 * The API it hands out has no QQ wallet behind it: QQ counts as not there, no order is sent, and
 * every pay answer handed to it reads unpaid (retCode -1).
 */
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public final class OpenApiFactory {

    private OpenApiFactory() {
    }

    public static IOpenApi getInstance(Context context, String appId) {
        return new UnpaidOpenApi();
    }

    private static class UnpaidOpenApi implements IOpenApi {
        @Override
        public boolean isMobileQQInstalled() {
            return false;
        }

        @Override
        public boolean isMobileQQSupportApi(String api) {
            return false;
        }

        @Override
        public boolean execApi(PayApi api) {
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IOpenApiListener listener) {
            PayResponse response = new PayResponse();
            response.retCode = -1;
            response.retMsg = "not paid";
            listener.onOpenResponse(response);
            return true;
        }
    }
}
