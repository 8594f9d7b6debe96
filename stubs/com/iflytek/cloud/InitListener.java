/*
 * Stand-in for InitListener of the iFlytek speech SDK (MSC), which no registry serves.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
