/*
 * Background task holding the same six draft values as RoleInsertTask, written through
 * DraftHandler's singleton insertOrUpdate. Unlike RoleInsertTask, nothing is caught, so any
 * exception from the write propagates out of run.
 */
package com.nornenix.bookread.paragraphcomment;

import com.nornenix.bookread.BaseTask;

class RoleUpdateTask extends BaseTask {

    final DraftHandler.Draft draft;
    final String content;
    final String name;
    final String avatar;
    final String extra;
    final String extra2;

    RoleUpdateTask(DraftHandler.Draft draft, String content, String name, String avatar, String extra, String extra2) {
        this.draft = draft;
        this.content = content;
        this.name = name;
        this.avatar = avatar;
        this.extra = extra;
        this.extra2 = extra2;
    }

    @Override
    public void run() {
        DraftHandler.getInstance().insertOrUpdate(draft.tableName, content, name, avatar, extra, extra2);
    }
}
