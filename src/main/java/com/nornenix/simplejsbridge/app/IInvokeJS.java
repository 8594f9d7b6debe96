/*
 * Declares two calls, each tagged with a JavaScript-side name through InvokeJSInterface; both take
 * an IJavaCallback2JS marked ParamCallback as the last argument, and the right-click call also
 * passes two Param-named String values.
 */
package com.nornenix.simplejsbridge.app;

import com.nornenix.simplejsbridge.IJavaCallback2JS;
import com.nornenix.simplejsbridge.annotation.InvokeJSInterface;
import com.nornenix.simplejsbridge.annotation.Param;
import com.nornenix.simplejsbridge.annotation.ParamCallback;

public interface IInvokeJS {

    //标题左侧返回按钮监听
    @InvokeJSInterface("xxsyTitleLeftClick")
    void xxsyTitleLeftClick(@ParamCallback IJavaCallback2JS callback);

    @InvokeJSInterface("xxsyTitleRightClick")
    void xxsyTitleRightClick(@Param("shareStatus") String shareStatus, @Param("btnKey") String btnKey,@ParamCallback IJavaCallback2JS callback);

}
