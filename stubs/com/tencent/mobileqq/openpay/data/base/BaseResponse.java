/*
 * Stand-in for BaseResponse of Tencent's QQ wallet open-pay SDK, which no registry serves.
 * It carries the result code and message of an answer.
 */
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseResponse {

    public int retCode;

    public String retMsg;
}
