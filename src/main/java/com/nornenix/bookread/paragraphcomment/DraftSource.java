package com.nornenix.bookread.paragraphcomment;

/**
 * The draft of one comment input, with the role the comment is written as.
 */
public interface DraftSource {

    DraftHandler.Draft load();

    boolean updateName(String name);

    boolean save(String text, String roleId, String roleName, String roleAvatar);

    void clear();
}
