/*
 * Declares draft storage operations: fetch one, save text with role data by key, delete by key,
 * clear all.
 */
package com.nornenix.bookread.paragraphcomment;

public interface DraftDao {
    DraftHandler.Draft getDraft();
    boolean saveDraft(String key,String draft,String roleId,String roleName);
    boolean deleteDraft(String key);
    void clearAll();
}
