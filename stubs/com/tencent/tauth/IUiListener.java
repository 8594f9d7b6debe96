/*
 * Stand-in for IUiListener of Tencent's QQ Connect SDK, which no registry serves.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
