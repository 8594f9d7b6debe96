/*
 * Shows a list of fonts as RecyclerView rows and drives each font's download and selection through
 * an integer status (0 not downloaded, 1 downloading, 2 paused, 3 downloaded, 4 selected). setData
 * runs first: it gives each font a key from the MD5 of its URL and works out its starting status
 * from the font cache, any leftover OkDownload breakpoint and the saved font path.
 * onBindViewHolder draws that status, and a row click goes to toggleDownload, which moves the
 * status forward and starts or cancels a DownloadTask. Tasks are kept per key in a map that
 * toggleDownload, pauseAll and the download listener all share, and the listener writes progress
 * and end results back into the same Font objects and holder.
 */
package com.nornenix.bookread.font;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ViewHolder> {

    /**
     * Replaced as a whole by setData; status and downloadPercent of its elements are then changed
     * in place by clicks and download callbacks.
     */
    private List<Font> fonts = new ArrayList<>();

    /**
     * May be null; it is called only when a downloaded font becomes the selected one.
     */
    private OnFontSelectedListener listener;

    /**
     * Keyed by font key; an entry is built on the first start or resume and removed only when a
     * download completes, so pause and resume reuse one task.
     */
    private Map<String, DownloadTask> tasks = new HashMap<>();

    /**
     * Maps an image value that is not an http URL to a drawable; setData fills it once, on its
     * first call.
     */
    private HashMap<String, Integer> iconResIds = new HashMap<>();


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.font_item, parent, false));
    }

    /**
     * Returns null past the end of the list; both callers stop on null.
     */
    public Font getFont(int position) {
        return position < getItemCount() ? fonts.get(position) : null;
    }

    /**
     * Cancels the tasks only; the status change to paused comes from the listener's taskEnd, not
     * from here.
     */
    public void pauseAll() {
        if (fonts != null && !fonts.isEmpty()) {
            for (Font font : fonts) {
                DownloadTask task = tasks.get(font.key);
                if (task != null) {
                    task.cancel();
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Font font = getFont(position);

        if (font == null) {
            return;
        }

        holder.sizeView.setText(font.size);

        // A non-empty image replaces the name text, loaded through Glide when it starts with http,
        // otherwise looked up as a key in iconResIds.
        if (!TextUtils.isEmpty(font.image)) {
            holder.nameView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            if (font.image.startsWith("http")) {
                GlideHelper.withContext(AppGlobals.getApplication()).load(font.image).into(holder.imageView);
            }else {
                holder.imageView.setImageResource(iconResIds.get(font.image));
            }
        } else {
            holder.imageView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(font.name);
        }

        // Only statuses 3 and 4 show the checkbox, and its enabled flag tells selected (4) apart
        // from merely downloaded (3).
        switch (font.status) {
            case 0: // not downloaded
                holder.checkboxView.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.progressView.setText("点击下载");
                break;
            case 1: // downloading
                holder.checkboxView.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.VISIBLE);
                // The stored percent is truncated for display, so 42.7 shows as 42.
                holder.progressView.setText("已下载：" + (int) font.downloadPercent + "%");
                break;
            case 2: // paused
                holder.checkboxView.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.progressView.setText("继续下载");
                break;
            case 3: // downloaded
                holder.checkboxView.setVisibility(View.VISIBLE);
                holder.checkboxView.setEnabled(false);
                holder.progressView.setVisibility(View.GONE);
                break;
            case 4: // selected
                holder.checkboxView.setVisibility(View.VISIBLE);
                holder.checkboxView.setEnabled(true);
                holder.progressView.setVisibility(View.GONE);
                break;
        }


        // The listener captures this holder and font, and a later bind replaces it.
        holder.operationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDownload(holder, font);
            }
        });
    }

    /**
     * Changes the clicked row's views directly instead of asking for a rebind, except when
     * selecting a font, which must also clear the old selection in other rows.
     */
    private void toggleDownload(final ViewHolder holder, final Font font) {
        if (font == null) {
            return;
        }

        DownloadTask task = tasks.get(font.key);
        switch (font.status) {
            case 0: // not downloaded: start
                // Offline, the toast is shown and the status stays 0.
                if (!DisplayUtil.isNetworkAvailable()) {
                    ToastUtil.show("网络异常");
                    return;
                }
                if (task == null) {
                    task = buildDownloadTask(font);
                    tasks.put(font.key, task);
                }
                // Status becomes 1 before enqueue, so progress callbacks do not see the paused
                // status and cancel the task.
                font.status = 1;
                holder.checkboxView.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.progressView.setText("已下载：" + 0 + "%");
                task.enqueue(createDownloadListener(holder, font));
                break;
            case 1: // downloading: pause
                // Status is set to 2 before cancelling, so a progress callback that still arrives
                // sees the pause and cancels as well instead of overwriting the label.
                font.status = 2;
                holder.checkboxView.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.progressView.setText("继续下载");
                if (task != null) {
                    task.cancel();
                }
                break;
            case 2: // paused: resume
                if (!DisplayUtil.isNetworkAvailable()) {
                    ToastUtil.show("网络异常");
                    return;
                }
                if (task == null) {
                    task = buildDownloadTask(font);
                    tasks.put(font.key, task);
                }
                font.status = 1;
                holder.checkboxView.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.VISIBLE);
                // Shows the last saved percent, which may come from the breakpoint read in
                // setData.
                holder.progressView.setText("已下载：" + (int) font.downloadPercent + "%");
                task.enqueue(createDownloadListener(holder, font));
                break;
            case 3: // downloaded: select it and unselect the previous one
                // Keeps at most one font selected: the first font with status 4 drops back to 3
                // and the loop stops there; the rows rebound after notifyDataSetChanged show this
                // font's status 4 set just below.
                if (fonts != null) {
                    for (Font f : fonts) {
                        if (f.status == 4) {
                            f.status = 3;
                            break;
                        }
                    }
                    notifyDataSetChanged();
                }

                font.status = 4;
                holder.checkboxView.setVisibility(View.VISIBLE);
                holder.checkboxView.setEnabled(true);
                holder.progressView.setVisibility(View.GONE);
                // The callback gets the font only after its status is already 4.
                if (listener != null) {
                    listener.onFontSelected(font);
                }
                break;
            // Clicking the selected font does nothing.
            case 4:
                break;
        }
    }

    /**
     * Each enqueue gets a new listener tied to one holder and one font, so updates go to the row
     * that was clicked.
     */
    private DownloadListener createDownloadListener(final ViewHolder holder, final Font item) {
        return new DownloadListener1() {
            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
                holder.checkboxView.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.VISIBLE);
                // The float cast avoids integer division; 512000 of 2048000 bytes gives 0.25 × 100
                // = 25.
                int percent = (int) ((float) currentOffset / totalLength * 100.0F);
                holder.progressView.setText("已下载：" + percent + "%");
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                if (item != null) {
                    // After a pause (status 2), late progress cancels the task instead of updating
                    // the text.
                    if (item.status != 2) {
                        int percent = (int) ((float) currentOffset / totalLength * 100.0F);
                        holder.progressView.setText("已下载：" + percent + "%");
                        // Saving the percent lets a later bind or resume show where the download
                        // stood.
                        item.downloadPercent = percent;
                    } else {
                        task.cancel();
                    }
                }
            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

            }

            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {

            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                task.setTag(null);
                // COMPLETED marks the font downloaded. Any other end cause returns the row to
                // paused and keeps the map entry.
                if (cause == EndCause.COMPLETED) {
                    holder.progressView.setVisibility(View.GONE);
                    holder.checkboxView.setVisibility(View.VISIBLE);
                    holder.checkboxView.setEnabled(false);
                    if (item != null) {
                        item.status = 3;
                        // A completed download drops its task, so the map only holds unfinished
                        // downloads.
                        tasks.remove(item.key);
                    }
                } else if (item != null) {
                    item.status = 2;
                    holder.progressView.setText("继续下载");
                }
            }
        };
    }

    /**
     * The file is named by the font key inside FONT_DIR, which is where setData later looks for
     * it. Callbacks arrive at most every 16 ms, and passIfAlreadyCompleted false makes OkDownload
     * fetch the file again instead of ending at once on an existing completed file.
     */
    private DownloadTask buildDownloadTask(Font font) {
        if (font == null) {
            return null;
        }
        return new DownloadTask.Builder(font.url, new File(FontCache.FONT_DIR))
                .setFilename(font.key)
                .setMinIntervalMillisCallbackProcess(16)
                .setPassIfAlreadyCompleted(false)
                .build();
    }

    /**
     * A null list is ignored and the old list stays; this method does not notify the adapter, so
     * the caller has to refresh the list afterwards.
     */
    public void setData(List<Font> fonts) {
        if (fonts == null) {
            return;
        }
        if (iconResIds.size() <= 0){
            iconResIds.put("xht", R.drawable.xht);
            iconResIds.put("ktjt", R.drawable.ktjt);
            iconResIds.put("lthjt", R.drawable.lthjt);
            iconResIds.put("lsjt", R.drawable.lsjt);
            iconResIds.put("ltsjt", R.drawable.ltsjt);
            iconResIds.put("dqh", R.drawable.dqh);
            iconResIds.put("wbktjt", R.drawable.wbktjt);
            iconResIds.put("fzzys", R.drawable.fzzys);
            iconResIds.put("zyjt", R.drawable.zyjt);
        }
        for (Font font : fonts) {
            // The key is used as the file name, as the task map key and as the text matched
            // against the saved font path.
            font.key = FontCache.md5(font.url);
            if (FontCache.isDownloaded(font.key)) {
                // A remaining breakpoint means the download is incomplete
                BreakpointInfo info = StatusUtil.getCurrentInfo(font.url, FontCache.FONT_DIR, font.key);
                if (info != null) {
                    font.status = 2;
                    font.downloadPercent = (float) info.getTotalOffset() / info.getTotalLength() * 100.0F;
                } else {
                    font.status = 3;
                }
            } else {
                // The URL "system" marks the built-in font, which always counts as downloaded and
                // is selected when the saved path is also "system".
                if ("system".equals(font.url)) {
                    font.status = 3;
                    if ("system".equals(ReadSettings2.getInstance().getFontPath())) {
                        font.status = 4;
                    }
                } else {
                    font.status = 0;
                }
            }

            // A downloaded font becomes selected when the saved font path contains its key, as a
            // path to its file in FONT_DIR would.
            if (font.status == 3) {
                if (!TextUtils.isEmpty(ReadSettings2.getInstance().getFontPath()) && ReadSettings2.getInstance().getFontPath().contains(font.key)) {
                    font.status = 4;
                }
            }
        }
        // The list is stored only after every font has its key and status.
        this.fonts = fonts;
    }

    public void setListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    /**
     * Each position gets its own view type, so RecyclerView never hands a holder made for one
     * position to another position by type.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds the row's views, looked up once when the holder is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView sizeView;
        private final TextView progressView;
        private final ImageView imageView;
        private final ImageView checkboxView;
        private final RelativeLayout operationLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            sizeView = itemView.findViewById(R.id.size);
            progressView = itemView.findViewById(R.id.progress_txt);
            imageView = itemView.findViewById(R.id.image);
            checkboxView = itemView.findViewById(R.id.checkbox_img);
            operationLayout = itemView.findViewById(R.id.operation_layout);
        }
    }

    /**
     * Told which font the user just selected; it is called after that font's status is set to 4.
     */
    public interface OnFontSelectedListener {
        void onFontSelected(Font font);
    }
}
