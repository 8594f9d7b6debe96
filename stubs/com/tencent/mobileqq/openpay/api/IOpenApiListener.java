/*
 * Stand-in for IOpenApiListener of Tencent's QQ wallet open-pay SDK, which no registry serves.
 */
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {
    void onOpenResponse(BaseResponse response);
}
