/*
 * Stand-in for PayResponse of Tencent's QQ wallet open-pay SDK, which no registry serves.
 */
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
}
