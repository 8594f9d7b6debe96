package com.nornenix.bookread.paragraphcomment;

import com.nornenix.bookread.paragraphcomment.ParagraphCommentRoundActivity;

class NoBarrageRunnable implements Runnable {
    @Override
    public void run() {
        // Passes null barrages. An empty result and a failed fetch both report code 1 to the JS
        // callback.
        ParagraphCommentRoundActivity activity = (ParagraphCommentRoundActivity) owner.controller.activity;
        activity.addBarrages(null, false);
        owner.callback.callbackResponse(1, "无弹幕或拉取弹幕失败");
        owner.controller.dismissDialog();
    }

    NoBarrageRunnable(RoleBarrageCallback owner) {
        super();
        this.owner = owner;
    }

    final RoleBarrageCallback owner;
}
