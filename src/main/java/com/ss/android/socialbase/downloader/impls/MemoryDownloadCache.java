/*
 * Keeps download records entirely in memory, in three SparseArrays keyed by download id: the
 * DownloadInfo, its flattened chunk list and its range map. The mark methods look an info up
 * through getInfo, change its status and bytes in place and return it, or return null for an
 * unknown id; the onChunk hooks do nothing. Most methods are synchronized on the instance, but the
 * mark methods hold the lock only inside getInfo and edit the info after it is released.
 */
package com.ss.android.socialbase.downloader.impls;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.downloader.DownloadStore;
import com.ss.android.socialbase.downloader.range.DownloadRange;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import app.base.lib.download.common.config.StatusPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 内存下载缓存
 */
public class MemoryDownloadCache implements DownloadStore {

    /**
     * Chunk lists hold each main chunk followed by its sub-chunks, filed under the chunk's own
     * task id. getChunkList, getRangeMap, getChunkMap and getInfoMap hand out these live stored
     * objects, so changes made through them change the cache.
     */
    private final SparseArray<DownloadInfo> infoMap = new SparseArray<>();
    private final SparseArray<List<DownloadChunk>> chunkMap = new SparseArray<>();
    private final SparseArray<Map<Long, DownloadRange>> rangeMap = new SparseArray<>();

    @Override
    public synchronized void removeRangeMap(int downloadId) {
        rangeMap.remove(downloadId);
    }

    @Override
    public synchronized List<DownloadRange> getRanges(int downloadId) {
        Map<Long, DownloadRange> rangeMap = this.rangeMap.get(downloadId);
        if (rangeMap == null || rangeMap.isEmpty()) return null;
        return new ArrayList<>(rangeMap.values());
    }

    /**
     * Records the byte count, sets status -3 and clears both the first-download and first-success
     * flags; -3 is the status getRetryableInfos selects on.
     */
    @Override
    public DownloadInfo pauseAndReset(int downloadId, long currentBytes) {
        DownloadInfo info = getInfo(downloadId);
        if (info != null) {
            info.setCurBytes(currentBytes, false);
            info.setStatus(-3);
            info.setFirstDownload(false);
            info.setFirstSuccess(false);
        }
        return info;
    }

    /**
     * Same lookup as pauseAndReset, but it sets status -2 and leaves both flags as they were.
     */
    @Override
    public DownloadInfo pauseDownload(int downloadId, long currentBytes) {
        DownloadInfo info = getInfo(downloadId);
        if (info != null) {
            info.setCurBytes(currentBytes, false);
            info.setStatus(-2);
        }
        return info;
    }

    /**
     * Uses updateCurBytes rather than setCurBytes, and always overwrites the etag, even with null.
     */
    @Override
    public DownloadInfo markDownloading(int downloadId, long currentBytes, String etag, String lastModified){
        DownloadInfo info = getInfo(downloadId);
        if (info != null) {
            info.updateCurBytes(currentBytes);
            info.setEtag(etag);
            // Last-modified is filled in only when none is stored yet, so the first non-empty
            // value seen is kept and later ones are ignored.
            if(TextUtils.isEmpty(info.getLastModified()) && !TextUtils.isEmpty(lastModified)) {
                info.setLastModified(lastModified);
            }
            info.setStatus(3);
        }
        return info;
    }

    /**
     * Status -1 clears the first-download flag but, unlike pauseAndReset, keeps the first-success
     * flag.
     */
    @Override
    public DownloadInfo markError(int downloadId, long currentBytes) {
        DownloadInfo info = getInfo(downloadId);
        if (info != null) {
            info.setCurBytes(currentBytes, false);
            info.setStatus(-1);
            info.setFirstDownload(false);
        }
        return info;
    }


    /**
     * The replaced-or-new result of saveInfo is dropped.
     */
    @Override
    public void addInfo(DownloadInfo info) {
        saveInfo(info);
    }

    @Override
    public DownloadInfo markDownloaded(int downloadId) {
        DownloadInfo info = getInfo(downloadId);
        if (info != null) {
            info.setStatus(5);
            info.setFirstDownload(false);
        }
        return info;
    }

    /**
     * A null list leaves the stored chunks untouched. Otherwise the id's list is dropped and
     * rebuilt, with each main chunk followed by its sub-chunks: a main chunk with two sub-chunks
     * gives [main, sub0, sub1]. Chunks land under their own getTaskId, not under id.
     */
    @Override
    public synchronized void setChunkList(int id, List<DownloadChunk> chunks) {
        if (chunks == null) return;
        removeChunkList(id);
        for (DownloadChunk chunk : chunks) {
            if (chunk == null) continue;
            addChunk(chunk);

            if (chunk.hasSubChunks()) {
                for (DownloadChunk subChunk : chunk.getSubChunks()) {
                    addChunk(subChunk);
                }
            }
        }
    }

    /**
     * Returned without taking the lock.
     */
    public SparseArray<List<DownloadChunk>> getChunkMap() {
        return chunkMap;
    }

    /**
     * Finds the first chunk with mainIndex that has sub-chunks and sets chunkBytes on its first
     * sub-chunk with subIndex. The search stops after that main chunk even when no sub-chunk
     * matches, and nothing happens when no list is stored.
     */
    @Override
    public synchronized void updateChunkProgress(int downloadId, int subIndex, int mainIndex, long chunkBytes) {
        List<DownloadChunk> chunks = getChunkList(downloadId);
        if (chunks == null) return;

        for (DownloadChunk chunk : chunks) {
            if (chunk == null || chunk.getIndex() != mainIndex || !chunk.hasSubChunks()) continue;

            if (chunk.getSubChunks() == null) {
                break;
            }
            for (DownloadChunk subChunk : chunk.getSubChunks()) {
                if (subChunk == null || subChunk.getIndex() != subIndex) {
                    continue;
                }
                subChunk.setProgress(chunkBytes);
                break;
            }
            break;
        }
    }

    @Override
    public void onChunksSaved(int downloadId, List<DownloadChunk> chunks) {
        // No-op for memory cache
    }

    @Override
    public DownloadInfo markWaitingNetwork(int downloadId) {
        DownloadInfo info = getInfo(downloadId);
        if (info != null) {
            info.setStatus(-7);
        }
        return info;
    }

    @Override
    public synchronized void removeChunkList(int id) {
        chunkMap.remove(id);
    }

    /**
     * Synchronized; setChunkList also calls it while holding the lock. The chunk's own task
     * id picks the list, so it must be set. A new list is created the first time an id is seen.
     */
    @Override
    public synchronized void addChunk(DownloadChunk chunk) {
        int downloadId = chunk.getTaskId();
        List<DownloadChunk> c = chunkMap.get(downloadId);
        if (c == null) {
            c = new ArrayList<>();
            chunkMap.put(downloadId, c);
        }
        c.add(chunk);
    }

    @Override
    public DownloadInfo markWaiting(int downloadId) {
        DownloadInfo info = getInfo(downloadId);
        if (info != null) {
            info.setStatus(2);
        }
        return info;
    }

    public SparseArray<DownloadInfo> getInfoMap() {
        return infoMap;
    }

    @Override
    public DownloadInfo markPending(int downloadId) {
        DownloadInfo info = getInfo(downloadId);
        if (info != null) {
            info.setStatus(1);
        }
        return info;
    }

    @Override
    public synchronized List<DownloadChunk> getChunkList(int id) {
        return chunkMap.get(id);
    }

    /**
     * Drops the info, chunks and ranges in three separately locked steps and always returns true,
     * even for an unknown id.
     */
    @Override
    public boolean removeDownload(int downloadId) {
        removeInfo(downloadId);
        removeChunkList(downloadId);
        removeRangeMap(downloadId);
        return true;
    }


    /**
     * Matches on index alone, so in a list that setChunkList flattened, the first chunk at either
     * level with mainIndex gets the progress.
     */
    @Override
    public synchronized void updateChunk(int downloadId, int mainIndex, long progress) {
        List<DownloadChunk> chunks = getChunkList(downloadId);
        if (chunks == null) return;
        for (DownloadChunk chunk : chunks) {
            if (chunk != null && chunk.getIndex() == mainIndex) {
                chunk.setProgress(progress);
                break;
            }
        }
    }

    @Override
    public synchronized boolean removeInfo(int id) {
        infoMap.remove(id);
        return true;
    }

    @Override
    public synchronized Map<Long, DownloadRange> getRangeMap(int id) {
        return rangeMap.get(id);
    }


    /**
     * A null name gives an empty list, and any other name must match exactly under equals. An
     * exception mid-loop is logged, and the infos found so far are returned.
     */
    @Override
    public synchronized List<DownloadInfo> getInfosByName(String name) {
        List<DownloadInfo> downloadInfoList = new ArrayList<>();
        try {
            int size = infoMap.size();
            for (int i = 0; i < size; i++) {
                DownloadInfo downloadInfo = infoMap.valueAt(i);
                if (name != null && name.equals(downloadInfo.getName())) {
                    downloadInfoList.add(downloadInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadInfoList;
    }

    @Override
    public synchronized DownloadInfo getInfo(int id) {
        DownloadInfo downloadInfo = null;
        try {
            downloadInfo = infoMap.get(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadInfo;
    }


    /**
     * Returns null, not an empty list, when content is empty or nothing is stored. Otherwise it
     * returns a possibly empty list of infos whose URL equals content exactly and whose status is
     * -3. For example, one info for that URL at status -2 gives [].
     */
    @Override
    public synchronized List<DownloadInfo> getRetryableInfos(String content) {
        if (TextUtils.isEmpty(content)) return null;
        if (infoMap.size() == 0) return null;

        List<DownloadInfo> list = new ArrayList<>();
        for (int i = 0; i < infoMap.size(); i++) {
            int key = infoMap.keyAt(i);
            DownloadInfo info = infoMap.get(key);
            if (info != null && !TextUtils.isEmpty(info.getUrl()) && info.getUrl().equals(content) && info.getStatus() == -3) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Same null-versus-empty contract and exact URL match as getRetryableInfos, filtered by
     * StatusPolicy.isFinished.
     */
    @Override
    public synchronized List<DownloadInfo> getFinishedInfos(String content) {
        if (TextUtils.isEmpty(content)) return null;
        if (infoMap.size() == 0) return null;

        List<DownloadInfo> list = new ArrayList<>();
        for (int i = 0; i < infoMap.size(); i++) {
            int key = infoMap.keyAt(i);
            DownloadInfo info = infoMap.get(key);
            if (info != null && !TextUtils.isEmpty(info.getUrl()) && info.getUrl().equals(content) && StatusPolicy.isFinished(info.getStatus())) {
                list.add(info);
            }
        }
        return list;
    }

    @Override
    public boolean isMultiThreadSupported() {
        return false;
    }

    @Override
    public boolean isRangeSupported() {
        return false;
    }

    /**
     * Stores the caller's map itself, replacing any earlier one for the id, and always returns
     * false.
     */
    @Override
    public synchronized boolean putRangeMap(int id, Map<Long, DownloadRange> rangeMap) {
        this.rangeMap.put(id, rangeMap);
        return false;
    }

    /**
     * Same contract again, keeping the infos that StatusPolicy.isActive accepts.
     */
    @Override
    public synchronized List<DownloadInfo> getUnfinishedInfos(String content) {
        if (TextUtils.isEmpty(content)) return null;
        if (infoMap.size() == 0) return null;

        List<DownloadInfo> list = new ArrayList<>();
        for (int i = 0; i < infoMap.size(); i++) {
            int key = infoMap.keyAt(i);
            DownloadInfo info = infoMap.get(key);
            if (info != null && !TextUtils.isEmpty(info.getUrl()) && info.getUrl().equals(content) && StatusPolicy.isActive(info.getStatus())) {
                list.add(info);
            }
        }
        return list;
    }

    @Override
    public synchronized DownloadInfo setChunkCount(int id, int chunkCount) {
        DownloadInfo info = getInfo(id);
        if (info != null) {
            info.setChunkCount(chunkCount);
        }
        return info;
    }

    /**
     * A null info returns true without storing anything. Otherwise the result says whether the id
     * was already present before this info replaced it: saving id 7 twice returns false, then
     * true.
     */
    @Override
    public synchronized boolean saveInfo(DownloadInfo info) {
        if (info == null) return true;

        boolean result = infoMap.get(info.getId()) != null;
        infoMap.put(info.getId(), info);
        return result;
    }

    @Override
    public synchronized void clearAll() {
        infoMap.clear();
        chunkMap.clear();
        rangeMap.clear();
    }

    /**
     * The byte count is always recorded, but status becomes 4 only when the current status is not
     * -3, -2 or -4 and StatusPolicy.isActive rejects it. An info at -2, for example, keeps -2 with
     * the new bytes.
     */
    @Override
    public DownloadInfo markCanceled(int downloadId, long currentBytes) {
        DownloadInfo info = getInfo(downloadId);
        if (info != null) {
            info.setCurBytes(currentBytes, false);
            int status = info.getStatus();
            if (status != -3 && status != -2
                    && !StatusPolicy.isActive(status)
                    && status != -4) {
                info.setStatus(4);
            }
        }
        return info;
    }

    /**
     * Null when nothing is stored; otherwise the non-null infos in ascending id order, since
     * SparseArray keeps its keys sorted.
     */
    @Override
    public synchronized List<DownloadInfo> getAllInfos() {
        if (infoMap.size() == 0) return null;
        List<DownloadInfo> list = new ArrayList<>(infoMap.size());
        for (int i = 0; i < infoMap.size(); i++) {
            DownloadInfo downloadInfo = infoMap.valueAt(i);
            if (downloadInfo != null) {
                list.add(downloadInfo);
            }
        }
        return list;
    }

    @Override
    public void onChunkUpdated(DownloadChunk chunk) {
        // No-op for memory cache
    }

    @Override
    public void onChunkProgress(int downloadId, int subIndex, int mainIndex, int chunkBytes) {
        // No-op for memory cache
    }
}
