/*
 * Stand-in for UiError of Tencent's QQ Connect SDK, which no registry serves.
 */
package com.tencent.tauth;

public class UiError {

    public String errorDetail;

    public UiError(String errorDetail) {
        this.errorDetail = errorDetail;
    }
}
