/*
 * A reply is usable only when it is transaction 0 with code 0 and data. A usable reply is applied
 * on the UI thread by UserSignRunnable. Otherwise editCount is set to 1 and MarginResetRunnable
 * restores the default cover placement.
 */
package com.nornenix.bookshelf;

import android.app.Activity;

import com.nornenix.app.webservice.WebWrapper;

class UserInfoCallback extends WebWrapper.GetUserInfoByIdCb {
    final XXSYBookShelfFragmentNew fragment;

    UserInfoCallback(XXSYBookShelfFragmentNew fragment)
    {
        this.fragment = fragment;
    }
    @Override
    public void onGetUserInfoById(int transId, WebWrapper.GetUserInfoByIdRsp rsp) {
        final Activity activity = fragment.getActivity();
        // Both paths need the activity for runOnUiThread, so a detached fragment updates nothing.
        if (activity == null) {
            return;
        }
        if(transId == 0 && rsp != null && rsp.Code == 0 && rsp.Data != null)
        {
            activity.runOnUiThread(new UserSignRunnable(this,rsp));
            return;
        }
        fragment.editCount = 1;
        activity.runOnUiThread(new MarginResetRunnable(this));
    }
}
