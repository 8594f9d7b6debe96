/*
 * Applies a background list reply to ReadBgActivity on the UI thread and keeps a local cache in
 * step. A non-null reply replaces the adapter data. A non-empty reply also deletes cached image
 * files whose keys left the list, then saves the new list as JSON, while an empty reply passes
 * null to saveJson. A null reply falls back to the saved JSON. The empty view shows only when the
 * adapter ends with no items.
 */
package com.nornenix.bookread.backround;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.FileUtils;

import java.util.List;

class RefreshDataRunnable implements Runnable {
    final ImageListCallback callback;
    final WebWrapper.GetReadBackgroundImageListRsp rsp;
    RefreshDataRunnable(ImageListCallback imageListCallback,
                        WebWrapper.GetReadBackgroundImageListRsp rsp) {
        super();
        this.callback = imageListCallback;
        this.rsp = rsp;
    }

    @Override
    public void run() {
        if (rsp != null) {
            // Even a null or empty Data is handed to the adapter, which replaces what was shown.
            if (ReadBgActivity.getAdapter(callback.activity) != null) {
                ReadBgActivity.getAdapter(callback.activity).setData(rsp.Data);
                ReadBgActivity.getAdapter(callback.activity).notifyDataSetChanged();
            }

            if (rsp.Data == null || rsp.Data.isEmpty()) {
                // No cached files are deleted on this path.
                BackgroundConst.saveJson(null);
            } else {
                String key;
                List<Entity.ReadBackgroundImageInfo> savedList = new Gson().fromJson(BackgroundConst.getSavedJson(),
                        new CachedKeysTypeToken(this).getType());
                // delete cached files of backgrounds that are no longer in the list
                if (savedList != null && !savedList.isEmpty()) {
                    // For saved keys a and b and new keys b and c, a finds no match and its file
                    // is deleted. For b, key is set to null on the match, so nothing is deleted.
                    for (Entity.ReadBackgroundImageInfo info : savedList) {
                        key = info.key;
                        for (Entity.ReadBackgroundImageInfo info1 : rsp.Data) {
                            if (info1.key != null && info1.key.equals(key)) {
                                key = null;
                                break;
                            }
                        }
                        // Saved entries with a null or empty key are skipped.
                        if (!TextUtils.isEmpty(key)) {
                            FileUtils.deleteFile(BackgroundConst.getFilePath(key));
                        }
                    }
                }
                // Saved after the deletions, so the next reply is compared against this list.
                BackgroundConst.saveJson(new Gson().toJson(rsp.Data));
            }
        } else {
            // Failed request: the last saved list is shown, if there is one.
            String json = BackgroundConst.getSavedJson();
            if (!TextUtils.isEmpty(json)) {
                List<Entity.ReadBackgroundImageInfo> imageInfos = new Gson().fromJson(json,
                        new SavedListTypeToken(this).getType());

                if (ReadBgActivity.getAdapter(callback.activity) != null) {
                    ReadBgActivity.getAdapter(callback.activity).setData(imageInfos);
                    ReadBgActivity.getAdapter(callback.activity).notifyDataSetChanged();
                }
            }
        }
        // With a null reply that loaded a saved list, the item count is above zero, so the empty
        // view's visibility is left as it was.
        if (rsp == null || rsp.Data == null || rsp.Data.isEmpty()) {
            if (ReadBgActivity.getAdapter(callback.activity) == null
                    || ReadBgActivity.getAdapter(callback.activity).getItemCount() <= 0) {
                ReadBgActivity.getNoDataView(callback.activity).setVisibility(View.VISIBLE);
            }
        } else {
            ReadBgActivity.getNoDataView(callback.activity).setVisibility(View.GONE);
        }
    }
}
