/*
 * Runs on the UI thread when barrages were fetched: it adds the response's barrages to the
 * activity, reports code 0 to the JS callback and dismisses the controller's dialog.
 */
package com.nornenix.bookread.paragraphcomment;

import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentRoundActivity;

class ShowBarrageRunnable implements Runnable {
    @Override
    public void run() {
        // The cast throws ClassCastException if the controller's activity is any other type.
        ParagraphCommentRoundActivity activity = (ParagraphCommentRoundActivity) owner.controller.activity;
        activity.addBarrages(this.rsp.Data, false);
        owner.callback.callbackResponse(0, "拉取弹幕成功");
        owner.controller.dismissDialog();
    }

    ShowBarrageRunnable(RoleBarrageCallback owner, WebWrapper.GetRoleBarrageRsp rsp) {
        super();
        this.owner = owner;
        this.rsp = rsp;
    }

    final RoleBarrageCallback owner;
    final WebWrapper.GetRoleBarrageRsp rsp;
}
