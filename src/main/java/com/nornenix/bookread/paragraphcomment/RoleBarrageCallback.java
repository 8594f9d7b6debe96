/*
 * Receives barrages fetched for a role and hands the outcome to the activity's UI thread:
 * ShowBarrageRunnable when data arrived, NoBarrageRunnable otherwise. Each then answers the JS
 * callback and dismisses the controller's dialog.
 */
package com.nornenix.bookread.paragraphcomment;

import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.simplejsbridge.app.JavaInterfaces4JS;

import java.util.ArrayList;

class RoleBarrageCallback extends WebWrapper.GetRoleBarrageCb {
    @Override
    public void onGetRoleBarrage(int code, final WebWrapper.GetRoleBarrageRsp rsp) {
        if (code == 0 && rsp != null && rsp.Code == 0) {
            ArrayList<Entity.Barrage> barrages = rsp.Data;
            // A success response whose Data is null or empty takes the same path as a failed
            // request.
            if (barrages != null && barrages.size() > 0) {
                controller.activity.runOnUiThread(new ShowBarrageRunnable(this, rsp));
                return;
            }
        }

        controller.activity.runOnUiThread(new NoBarrageRunnable(this));
    }

    RoleBarrageCallback(RoleBarrageController controller, JavaInterfaces4JS.IGetRoleIDCallback callback) {
        super();
        this.controller = controller;
        this.callback = callback;
    }

    final RoleBarrageController controller;
    final JavaInterfaces4JS.IGetRoleIDCallback callback;
}
