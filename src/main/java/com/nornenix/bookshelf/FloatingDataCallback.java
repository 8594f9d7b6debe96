/*
 * A reply counts as successful only when it is transaction 0 with code 0 and non-null data. In
 * that case it stores the data as floatingImg and sends message 33619987. Any other outcome posts
 * HideFloatingRunnable to the floating image view.
 */
package com.nornenix.bookshelf;

import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;

class FloatingDataCallback extends WebWrapper.GetFloatingDataCb {
    final XXSYBookShelfFragmentNew fragment;

    FloatingDataCallback(XXSYBookShelfFragmentNew fragment)
    {
        this.fragment = fragment;
    }
    @Override
    public void onGetFloatingData(int transId, WebWrapper.GetFloatingDataRsp rsp) {
        if(transId == 0 && rsp != null && rsp.Code == 0)
        {
            Entity.FloatingImgData data = rsp.Data;
            if(data!=null)
            {
                fragment.floatingImg = data;
                fragment.sendMessage(33619987, null);
                return;
            }
        }
        fragment.floatingImage.post(new HideFloatingRunnable(this));//请求接口异常时隐藏浮窗
    }
}
