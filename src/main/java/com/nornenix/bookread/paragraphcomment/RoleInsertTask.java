/*
 * Background task that holds one draft's content, name, avatar and two extra strings. When run, it
 * passes them in that order to DraftHandler's singleton insertOrUpdate for the draft's table. Any
 * Throwable is printed rather than escaping run.
 */
package com.nornenix.bookread.paragraphcomment;

import com.nornenix.bookread.BaseTask;

class RoleInsertTask extends BaseTask {

    final DraftHandler.Draft draft;
    final String content;
    final String name;
    final String avatar;
    final String extra;
    final String extra2;

    RoleInsertTask(DraftHandler.Draft draft, String content, String name, String avatar, String extra, String extra2) {
        this.draft = draft;
        this.content = content;
        this.name = name;
        this.avatar = avatar;
        this.extra = extra;
        this.extra2 = extra2;
    }

    @Override
    public void run() {
        try{
            DraftHandler.getInstance().insertOrUpdate(draft.tableName, content, name, avatar, extra, extra2);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
}
