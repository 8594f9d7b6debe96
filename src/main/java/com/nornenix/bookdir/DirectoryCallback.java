package com.nornenix.bookdir;

import android.text.TextUtils;
import android.view.View;

import com.nornenix.app.AppGlobals;
import com.nornenix.Logger;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;

import java.util.ArrayList;

class DirectoryCallback extends WebWrapper
        .GetBookDirectoryCb {

    final BookCatalogView catalogView;
    /**
     * A null or empty value selects the full-load branch; any other value selects the incremental
     * update.
     */
    final String lastChapterId;

    DirectoryCallback(BookCatalogView bookcatalogview, String lastChapterId) {
        super();
        catalogView = bookcatalogview;
        this.lastChapterId = lastChapterId;
    }

    @Override
    public void onGetBookDirectory(int statusCode, WebWrapper.GetBookDirectoryRsp rsp) {
        /*判断 pull to refresh layout 是否正在刷新，如果是则隐藏此刷新动画*/
        BookCatalogView.getActivity(catalogView).runOnUiThread(new HideLoadingRunnable(this));
        // Codes 9996, 9997 and 9998 each get their own message; any other code, or a null rsp with
        // code 0, gets the generic one.
        if (statusCode != 0 || rsp == null) {
            if (BookCatalogView.getAdapter(DirectoryCallback.this.catalogView).getCount() == 0
                    || BookCatalogView.isPendingRefresh(DirectoryCallback.this.catalogView)) {
                switch (statusCode) {
                    case 9996:
                        catalogView.showToast("网络异常");
                        break;
                    case 9997:
                        catalogView.showToast("请求超时");
                        break;
                    case 9998:
                        catalogView.showToast("无网络，请连接网络");
                        break;
                    default:
                        catalogView.showToast("请求失败");
                        break;
                }
            }
            // The pending flag is cleared on every outcome, so a later failure stays silent unless
            // something sets it again.
            BookCatalogView.setPendingRefresh(catalogView, false);
            BookCatalogView.setLoadingVisibilityStatic(DirectoryCallback.this.catalogView, View.VISIBLE);
        } else if (rsp.Code != 0) {
            if (BookCatalogView.getAdapter(DirectoryCallback.this.catalogView).getCount() == 0
                    || BookCatalogView.isPendingRefresh(DirectoryCallback.this.catalogView)) {
                catalogView.showToast(TextUtils.isEmpty(rsp.Message) ? "目录获取失败" : rsp.Message);
            }
            Logger.e(BookCatalogView.getLogger(DirectoryCallback.this.catalogView), rsp.Message);
            BookCatalogView.setPendingRefresh(DirectoryCallback.this.catalogView, false);
            BookCatalogView.setLoadingVisibilityStatic(DirectoryCallback.this.catalogView, View.VISIBLE);
        } else {
            // An empty list is handled like a failure: nothing is handed to the adapter or the
            // cache.
            if (rsp.Data == null || rsp.Data.isEmpty()) {
                Logger.d(BookCatalogView.getLogger(catalogView), "loadFromServer---->---->没有数据-------");
                if (BookCatalogView.getAdapter(DirectoryCallback.this.catalogView).getCount() == 0
                        || BookCatalogView.isPendingRefresh(catalogView)) {
                    catalogView.showToast("暂无目录");
                }
                BookCatalogView.setPendingRefresh(DirectoryCallback.this.catalogView, false);
                BookCatalogView.setLoadingVisibilityStatic(catalogView, View.VISIBLE);
                return;
            }
            if (TextUtils.isEmpty(lastChapterId)) {
                /*将末尾卷号为999999的章节移到最前，并在最前面插入版权信息章节*/
                ArrayList<Entity.Chapter> disclaimerChapters = new ArrayList<>();
                // Walks backward and collects the trailing run of chapters with OldVolumeId
                // 999999, stopping at the first other one. Each is inserted at index 0, so
                // original order is kept: [A,B,X,Y] with X and Y in that volume collects [X,Y].
                for (int i = rsp.Data.size() - 1; i >= 0; i--) {
                    Entity.Chapter c = rsp.Data.get(i);
                    if (c.OldVolumeId != 999999) {
                        break;
                    }
                    disclaimerChapters.add(0, c);
                }
                Entity.Chapter disclaimerChapter = new Entity.Chapter();
                disclaimerChapter.Title = "版权信息";
                // get(0) is read before the reordering below, so Id and NextId come from the first
                // chapter as the server sent it.
                disclaimerChapter.Id = "-" + rsp.Data.get(0).Id;
                disclaimerChapter.PreviousId = "0";
                disclaimerChapter.NextId = rsp.Data.get(0).Id;
                disclaimerChapter.BookId = BookCatalogView.getBook(catalogView).Id;
                disclaimerChapter.VolumeId = 0;
                disclaimerChapter.VolumeName = "版权信息";
                disclaimerChapter.OldVolumeId = 0;
                disclaimerChapter.ChapterSort = 0;
                disclaimerChapter.CVID = 0L;
                disclaimerChapter.IsVip = 0;
                disclaimerChapter.UpdateTime = "";
                disclaimerChapter.CheckTime = "";
                disclaimerChapter.IsChanging = 0;
                rsp.Data.removeAll(disclaimerChapters);
                rsp.Data.addAll(0, disclaimerChapters);
                rsp.Data.add(0, disclaimerChapter);
                BookCatalogView.getAdapter(catalogView).setData(rsp.Data);
                if (BookCatalogView.isHasCache(catalogView)) {
                    // The stored chapters are deleted before saving, so the cache holds exactly
                    // the reordered list.
                    AppGlobals.getDataManager().deleteChapters(BookCatalogView.getBook(catalogView).Id);
                    AppGlobals.getDataManager().saveChapters(rsp.Data, BookCatalogView.getBook(catalogView).Id, false);
                }
            } else {
                // Calling get(0) is safe here because the empty case already returned.
                Logger.d(BookCatalogView.getLogger(catalogView), "loadFromServer---->---->有数据-------" + rsp.Data.size() + ", " + rsp.Data.get(0).Title);
                AppGlobals.getDataManager().updateChapters(rsp.Data, BookCatalogView.getBook(catalogView).Id);
                BookCatalogView.getActivity(catalogView).runOnUiThread(new RefreshListRunnable(this));
            }
            BookCatalogView.setPendingRefresh(catalogView, false);
            // Only this success path sets the loading visibility to GONE.
            BookCatalogView.setLoadingVisibilityStatic(catalogView, View.GONE);
        }
    }

}
