/*
 * Draft store for one roleId, built on DraftHandler and one Draft table descriptor shared by every
 * instance. load hands a stored draft out once: a draft with non-empty text is removed as soon as
 * it is read. updateName re-saves the stored text, role id and avatar with a new name, and does
 * nothing when no draft exists. getRoleName reads the stored role name, or null without a draft.
 */
package com.nornenix.bookread.paragraphcomment;

import android.text.TextUtils;

import com.nornenix.bookread.paragraphcomment.ParagraphCommentConfig;

public class RoleRepository implements DraftSource{

    private static DraftHandler.Draft draft = new DraftHandler.Draft(ParagraphCommentConfig.tableName);
    private String roleId;

    public RoleRepository(String roleId){
        this.roleId = roleId;
    }

    @Override
    public DraftHandler.Draft load(){
        DraftHandler.Draft item = DraftHandler.getDraftItem(draft, roleId);
        if(item!=null && !TextUtils.isEmpty(item.draft)){
            clear();
        }
        return item;
    }

    @Override
    public boolean updateName(String name){
        DraftHandler.Draft item = DraftHandler.getDraftItem(draft, roleId);
        if (item != null) {
            DraftHandler.saveDraftWithRole(draft, item.draft, roleId, item.roleId, name, item.roleAvatar);
        }
        // True is returned whether or not a draft was found and saved.
        return true;
    }

    @Override
    public boolean save(String text, String name, String avatar, String extra){
        DraftHandler.saveDraftWithRole(draft, text, roleId, name, avatar, extra);
        return true;
    }
    @Override
    public void clear() {
        DraftHandler.removeDraft(draft, roleId);
    }

    public String getRoleName(){
        DraftHandler.Draft item = DraftHandler.getDraftItem(draft, roleId);
        return item != null ? item.roleName : null;
    }

}
