package com.nornenix.bookread.paragraphcomment;

import com.nornenix.bookread.paragraphcomment.ParagraphCommentRoundActivity;

class NoBarrageRunnable implements Runnable {
    @Override
    public void run() {
        // Clears the message and passes null barrages. An empty result and a failed fetch both
        // report code 1 to the JS callback.
        RoleBarrageController.setMessage(owner.controller, "");
        ParagraphCommentRoundActivity activity = (ParagraphCommentRoundActivity) RoleBarrageController.requireActivity(owner.controller);
        activity.addBarrages(null, false);
        owner.callback.callbackResponse(1, "无弹幕或拉取弹幕失败");
        RoleBarrageController.stopLoading(owner.controller);
    }

    NoBarrageRunnable(RoleBarrageCallback owner) {
        super();
        this.owner = owner;
    }

    final RoleBarrageCallback owner;
}
