/*
 * Backs a RecyclerView list of reading-background images that can be downloaded, paused, resumed
 * and applied. setData derives each item's key and starting status from the file on disk and any
 * stored breakpoint info. onBindViewHolder draws each row from that status, and the row's button
 * routes to handleItemClick. handleItemClick moves the status 0→1, 1→2, 2→1 and 3→4, starting or
 * cancelling an okdownload task kept in downloadTasks. The per-download listener feeds progress
 * back into both the row and the item, and on completion applies the background by re-entering
 * handleItemClick. setData must run before the list is shown, since binding and clicks rely on the
 * keys and statuses it sets.
 */
package com.nornenix.bookread.backround;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.GlideHelper;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.ToastUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBusWrapper;
import org.greenrobot.eventbus.UpdateReadBackgroundEvent;

public class ReadBgAdapter extends RecyclerView.Adapter<ReadBgAdapter.ReadBgViewHolder> {
    private final String TAG = ReadBgAdapter.class.getSimpleName();
    /**
     * Rows in display order. The list starts empty and setData replaces it with the caller's own
     * list object, so status changes made here also show in the caller's items.
     */
    private List<Entity.ReadBackgroundImageInfo> items;
    /**
     * Download tasks keyed by item key. An entry is added the first time a download starts or
     * resumes, and removed only when it completes, so a paused or failed item reuses its task.
     */
    private Map<String, DownloadTask> downloadTasks;

    public ReadBgAdapter(){
        items = new ArrayList<>();
        downloadTasks = new HashMap<>();
    }


    /**
     * Builds the listener for one enqueue of an item's download, bound to the row that was
     * clicked. It both redraws that row and writes status and downloadPercent back into the item,
     * so later rebinds show the same state.
     */
    private DownloadListener createDownloadListener(final ReadBgViewHolder holder, final Entity.ReadBackgroundImageInfo info) {
        return new DownloadListener1() {
            @Override
            public void retry(@NonNull DownloadTask task,
                              @NonNull ResumeFailedCause cause) {
                DownloadTaskFields.setTaskUrl(task, "retry");
            }

            @Override
            public void connected(@NonNull DownloadTask task,
                                  int blockCount,
                                  long currentOffset, long totalLength) {
                DownloadTaskFields.setTaskUrl(task, "connected");
                DownloadTaskFields.setTaskTime(task, currentOffset);
                // A resumed download connects with currentOffset bytes already saved, so the bar
                // starts at that share rather than at 0.
                DownloadTaskFields.setTaskLength(task, totalLength);
                holder.stateText.setVisibility(View.GONE);
                holder.progressPercent.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                updateProgress(holder.progressBar, currentOffset, totalLength);
            }

            @Override
            public void taskStart(@NonNull DownloadTask task,
                                  @NonNull Listener1Assist.Listener1Model realCause) {
                DownloadTaskFields.setTaskUrl(task, "taskStart");
            }

            @Override
            public void progress(@NonNull DownloadTask task,
                                 long currentOffset,
                                 long totalLength) {
                DownloadTaskFields.setTaskUrl(task, "progress");
                DownloadTaskFields.setTaskTime(task, currentOffset);
                // A pause sets status 2 in handleItemClick and cancels the task, but progress can
                // still arrive; seeing 2 here cancels again and leaves the paused row untouched.
                if(info != null){
                    if(info.status != 2){
                        updateProgress(holder.progressBar, currentOffset, totalLength);
                        holder.progressPercent.setText(holder.progressBar.getProgress() + "%");
                        // The bar's integer percent is stored so a rebind or resume shows the same
                        // number.
                        info.downloadPercent = holder.progressBar.getProgress();
                    }
                    else{
                        task.cancel();
                    }
                }
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task,
                                @NonNull EndCause cause,
                                @Nullable Exception realCause,
                                @NonNull Listener1Assist.Listener1Model model) {
                DownloadTaskFields.setTaskUrl(task, cause.toString());

                // An end caused by a user pause (status 2) keeps the paused row as drawn. Any
                // other end restores the state label, and an end other than completion drops the
                // item back to status 0 so the next click starts over.
                if(info == null || info.status != 2){
                    holder.stateText.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressPercent.setVisibility(View.GONE);
                    if(info != null && cause != EndCause.COMPLETED){
                        info.status = 0;
                    }
                }
                task.setTag(null);

                // A finished download is marked downloaded (3) and its task forgotten.
                // handleItemClick then sees status 3 and applies the background at once, so
                // completion goes straight to in use (4).
                if (cause == EndCause.COMPLETED) {
                    holder.stateText.setText("使用");
                    if(info != null){
                        info.status = 3;
                        downloadTasks.remove(info.key);
                    }
                    handleItemClick(holder, info);
                }
            }
        };
    }

    // status: 0 not downloaded, 1 downloading, 2 paused, 3 downloaded, 4 in use
    private void handleItemClick(ReadBgViewHolder holder, final Entity.ReadBackgroundImageInfo info){
        // Each click advances the item one step by its current status; status 4 or any other value
        // falls through the switch and does nothing.
        if(info == null){
            return;
        }
        // Null until the item's first start, and null again after it completes.
        DownloadTask task = downloadTasks.get(info.key);
        switch (info.status){
            case 0:
                // Without network the status stays 0 and the row is left unchanged.
                if(!DisplayUtil.isNetworkAvailable()){
                    ToastUtil.show("网络异常");
                    return;
                }

                if(task == null) {
                    task = createDownloadTask(info);
                    downloadTasks.put(info.key, task);
                }
                info.status = 1;
                holder.stateText.setVisibility(View.GONE);
                holder.progressPercent.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressPercent.setText("0%");
                // The preview icon download runs alongside the main file.
                startIconDownload(info);
                // A fresh listener per enqueue ties the callbacks to this holder and item.
                task.enqueue(createDownloadListener(holder, info));
                break;
            case 1:
                // Status is set to 2 before cancel so the listener's progress and taskEnd
                // callbacks recognise the pause and keep the paused row.
                info.status = 2;
                holder.stateText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressPercent.setVisibility(View.VISIBLE);
                holder.progressPercent.setText("继续");
                if(task != null) {
                    task.cancel();
                }
                break;
            case 2:
                if(!DisplayUtil.isNetworkAvailable()){
                    ToastUtil.show("网络异常");
                    return;
                }

                if(task == null) {
                    task = createDownloadTask(info);
                    downloadTasks.put(info.key, task);
                }
                info.status = 1;
                holder.stateText.setVisibility(View.GONE);
                holder.progressPercent.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                // Resume mirrors a first start but reuses any stored task and shows the saved
                // percent, e.g. 25 when setData found 300 of 1200 bytes.
                holder.progressPercent.setText((int)info.downloadPercent + "%");
                startIconDownload(info);
                task.enqueue(createDownloadListener(holder, info));
                break;
            case 3:
                // Only one item is in use at a time: the first item at status 4 goes back to 3 and
                // the whole list is redrawn. The rebind happens on a later layout pass, after this
                // item has been set to 4 below.
                if(items != null){
                    for (Entity.ReadBackgroundImageInfo item : items){
                        if(item.status == 4){
                            item.status = 3;
                            break;
                        }
                    }
                    notifyDataSetChanged();
                }

                info.status = 4;
                holder.stateText.setVisibility(View.VISIBLE);
                holder.stateText.setText("使用中");
                holder.progressBar.setVisibility(View.GONE);
                holder.progressPercent.setVisibility(View.GONE);
                // Disabling the button stops a second click on the item already in use.
                holder.buttonLayout.setEnabled(false);

                // Posting the event hands the chosen item to whichever subscriber applies the
                // background.
                UpdateReadBackgroundEvent readBackgroundEvent = new UpdateReadBackgroundEvent();
                readBackgroundEvent.setReadBackgroundImageInfo(info);
                EventBusWrapper.post(readBackgroundEvent);
                break;
        }
    }


    /**
     * Builds the main image download, saved under the item's key in the download folder. Progress
     * callbacks come at most every 16 ms, and setPassIfAlreadyCompleted(false) fetches a finished
     * file again instead of skipping it.
     */
    private DownloadTask createDownloadTask(Entity.ReadBackgroundImageInfo info) {
        if (info == null) {
            return null;
        }

        File file = new File(BackgroundConst.DOWNLOAD_PATH);
        DownloadTask task = new DownloadTask.Builder(info.Url, file).setFilename(info.key)
                .setMinIntervalMillisCallbackProcess(16)
                .setPassIfAlreadyCompleted(false)
                .build();

        return task;
    }

    /**
     * Fetches the item's icon into the same folder, named key plus "-icon". It is skipped when
     * IconUrl is empty and passes without fetching if already completed. Its listener ignores
     * every callback, so neither the row nor the item tracks it.
     */
    private void startIconDownload(final Entity.ReadBackgroundImageInfo info){
        if(info == null || TextUtils.isEmpty(info.IconUrl)){
            return;
        }

        String key = info.key + "-icon";
        File file = new File(BackgroundConst.DOWNLOAD_PATH);
        new DownloadTask.Builder(info.IconUrl, file).setFilename(key)
                .setMinIntervalMillisCallbackProcess(16)
                .setPassIfAlreadyCompleted(true)
                .build()
                .enqueue(new DownloadListener() {
                    @Override
                    public void taskStart(@NonNull DownloadTask task) {

                    }

                    @Override
                    public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {

                    }

                    @Override
                    public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {

                    }

                    @Override
                    public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

                    }

                    @Override
                    public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

                    }

                    @Override
                    public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {

                    }

                    @Override
                    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {

                    }

                    @Override
                    public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {

                    }

                    @Override
                    public void connectTrialEnd(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> responseHeaderFields) {

                    }

                    @Override
                    public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {

                    }

                    @Override
                    public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {

                    }

                });
    }

    @NonNull
    @Override
    public ReadBgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new ReadBgViewHolder(layoutInflater.inflate(R.layout.read_bg_list_item, parent, false));
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView only reuses a
     * holder for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull ReadBgViewHolder holder, int position) {
        // An out-of-range position yields null and leaves the holder as it was.
        final Entity.ReadBackgroundImageInfo info = getItem(position);
        if(info == null){
            return;
        }

        GlideHelper.withContext(AppGlobals.getApplication())
                .load(info.PreviewUrl)
                .into(holder.cover);
        holder.name.setText(info.Name);
        String szText = "";
        // Size is shown in M from 1000 up and in K below, e.g. 1500 gives 1.5M and 800 gives 800K.
        if(info.Size >= 1000){
            float sz = info.Size / 1000.0f;
            szText = sz + "M";
        }
        else{
            szText = info.Size + "K";
        }
        holder.size.setText(szText);

        Log.i(TAG, "onBindViewHolder---->download state---->" + info.status);
        // The row is drawn only from status, matching what handleItemClick and the listener draw,
        // so a rebind after scrolling or notifyDataSetChanged keeps the same look.
        switch (info.status){
            case 0:
                holder.stateText.setText("使用");
                holder.stateText.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressPercent.setVisibility(View.GONE);
                holder.buttonLayout.setEnabled(true);
                break;
            case 1:
                holder.stateText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressPercent.setVisibility(View.VISIBLE);
                holder.progressPercent.setText((int)info.downloadPercent + "%");
                holder.buttonLayout.setEnabled(true);
                setProgress(holder.progressBar, info.downloadPercent);
                break;
            case 2:
                holder.stateText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressPercent.setVisibility(View.VISIBLE);
                holder.progressPercent.setText("继续");
                holder.buttonLayout.setEnabled(true);
                setProgress(holder.progressBar, info.downloadPercent);
                break;
            case 3:
                holder.stateText.setText("使用");
                holder.stateText.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressPercent.setVisibility(View.GONE);
                holder.buttonLayout.setEnabled(true);
                break;
            case 4:
                holder.stateText.setText("使用中");
                holder.stateText.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.progressPercent.setVisibility(View.GONE);
                holder.buttonLayout.setEnabled(false);
                break;
        }
        // The listener is reset on each bind so a click acts on the item now bound.
        holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleItemClick(holder, info);
            }
        });
    }

    /**
     * Cancels any stored task for the current items; tasks stay in the map and statuses are not
     * changed here.
     */
    public void cancelDownloads(){
        if(items == null || items.isEmpty()){
            return;
        }

        for (Entity.ReadBackgroundImageInfo info : items){
            DownloadTask task = downloadTasks.get(info.key);
            if(task != null){
                task.cancel();
            }
        }
    }

    public Entity.ReadBackgroundImageInfo getItem(int index){
        // Only an index at or past the count returns null.
        if(index < getItemCount()) {
            return items.get(index);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setData(List<Entity.ReadBackgroundImageInfo> data){
        // Null data leaves the current list in place.
        if(data != null){
            for (Entity.ReadBackgroundImageInfo info : data){
                String filename = BackgroundConst.getFileName(info.Url);
                // The key, built from the file name in Url, names the saved file and keys
                // downloadTasks, so two items with the same file name would share both.
                info.key = "personalized-" + filename;
                boolean isDownloaded = BackgroundConst.isFileExists(info.key);
                if(isDownloaded == true){
                    Log.d(TAG, "setData---->download state---->" );
                    // A file with stored breakpoint info counts as partial and is shown paused at
                    // its saved share, e.g. 300 of 1200 bytes gives 25.0; a file without
                    // breakpoint info counts as complete.
                    BreakpointInfo breakpointInfo = StatusUtil.getCurrentInfo(info.Url, BackgroundConst.DOWNLOAD_PATH, info.key);
                    if(breakpointInfo != null){
                        info.status = 2;
                        info.downloadPercent = ((float)breakpointInfo.getTotalOffset() / breakpointInfo.getTotalLength()) * 100.0f;
                    }
                    else {
                        info.status = 3;
                    }
                }
                else{
                    info.status = 0;
                }

                // A complete item whose key appears in the saved font family name setting is
                // marked in use (4).
                if(info.status == 3 && !TextUtils.isEmpty(ReadSettings2.getInstance().getFontFamilyName())) {
                    if(ReadSettings2.getInstance().getFontFamilyName().contains(info.key)){
                        info.status = 4;
                    }
                }
            }

            this.items = data;
        }
    }


    /**
     * Shows a download's progress in percent of its length; an unknown length shows 0.
     */
    private static void updateProgress(ProgressBar bar, long offset, long length) {
        // Multiplying before dividing keeps integer precision, e.g. 512000 of 2048000 bytes gives
        // 25.
        setProgress(bar, length > 0 ? (int) (offset * 100 / length) : 0);
    }

    private static void setProgress(ProgressBar bar, float percent) {
        // Max is forced to 100 on every call so the value is always a percent; the fraction is
        // truncated, e.g. 25.9 shows 25.
        bar.setMax(100);
        bar.setProgress((int) percent);
    }

    /**
     * Holds the row's views, looked up once per holder from read_bg_list_item.
     */
    class ReadBgViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView cover;
        TextView name;
        TextView size;
        TextView progressPercent;
        TextView stateText;
        ImageView deleteIcon;
        TextView freeTag;
        ProgressBar progressBar;
        RelativeLayout buttonLayout;

        public ReadBgViewHolder(@NonNull View itemView) {
            super(itemView);

            cover = (RoundedImageView) itemView.findViewById(R.id.bg_img);
            freeTag = itemView.findViewById(R.id.free_tag);
            name = itemView.findViewById(R.id.tv_bg_name);
            size = itemView.findViewById(R.id.tv_bg_size);
            progressBar = itemView.findViewById(R.id.progress_bar);
            progressPercent = itemView.findViewById(R.id.tv_progress_percent);
            stateText = itemView.findViewById(R.id.tv_state);
            deleteIcon = itemView.findViewById(R.id.img_delete);
            buttonLayout = itemView.findViewById(R.id.ll_btn);
        }
    }


}
