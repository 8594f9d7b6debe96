package com.nornenix.qqpay;

import com.nornenix.Logger;

/**
 * Log settings of the QQ pay callback screen.
 */
class QQPayLogTag implements Logger.LogConfig {

    @Override
    public String tag() {
        return QQPayCallbackActivity.class.getSimpleName();
    }

    @Override
    public int logLevel() {
        return Logger.LOG_LEVEL;
    }
}
