/*
 * Shows the voice speakers as a list of check boxes and keeps one of them selected. setItems takes
 * the caller's list and appends a final row named by the voice_other_speech string. getView binds
 * each row and records the checked position. A click on that last row only toggles it and calls
 * the Refreshable. A click on another row moves the check there, puts the row's voice id into the
 * VoiceParamsBean, applies it through the menu and stores it in ReadSettings.
 */
package com.nornenix.bookread.voice;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.nornenix.R;
import com.nornenix.bookread.ReadSettings;
import com.nornenix.bookread.view.menu.ReadMenuActions;
import com.nornenix.bookread.voice.bean.VoiceParamsBean;
import com.nornenix.Logger;

import java.util.List;

/**
 * 朗读-发音人适配器
 */
public class VoiceSpeechAdapter extends BaseAdapter {

    private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return "VoiceSpeechAdapter";
        }
    };

    private List<VoiceSpeakerItem> items;
    private LayoutInflater inflater;
    private Context context;
    private boolean multiSelect;
    private ReadMenuActions menu;
    private Refreshable refreshListener;
    /**
     * Set in getView from the checked row bound most recently; the click handler uses it to
     * uncheck the earlier selection.
     */
    private int selectedPosition;//记录点击位置
    private VoiceParamsBean params;
    /**
     * A row whose name equals this string is treated as the other-speakers row by the click
     * handler.
     */
    private String defaultName;//默认声音：其他发音人……

    public VoiceSpeechAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.defaultName = this.context.getString(R.string.voice_other_speech);
    }

    public void setMenu(ReadMenuActions menu) {
        this.menu = menu;
    }

    public void setRefreshListener(Refreshable refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * The caller's list is kept, not copied, and grows by the extra row. Because the old list is
     * cleared first, passing the same list again empties it down to just the extra row. A null
     * list throws on add.
     */
    public void setItems(List<VoiceSpeakerItem> list) {
        if (items != null) {
            items.clear();
            items = null;
        }
        items = list;

        //最后一个条目是其他发音人……
        VoiceSpeakerItem item = new VoiceSpeakerItem();
        item.setName(defaultName);
        items.add(item);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setParams(VoiceParamsBean param) {
        this.params = param;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Without items, the result is a boxed -1 instead of a VoiceSpeakerItem.
        Object object = -1;
        if (items != null) {
            object = items.get(position);
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.read_menu_voice_speech_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        VoiceSpeakerItem item = items.get(position);
        String text = item.getName();

        // An empty name clears the row's text, so a recycled row does not keep an
        // earlier item's name.
        if (!TextUtils.isEmpty(text)) {
            holder.checkBox.setText(text);
        } else {
            holder.checkBox.setText("");
        }

        // The checked state comes from the model, and binding a checked row records it as
        // selectedPosition.
        holder.checkBox.setChecked(items.get(position).isChecked());
        if (holder.checkBox.isChecked()) {
            selectedPosition = position;
            Logger.info(logConfig,"mPosition=" + selectedPosition);
        }
        // A new listener on each bind keeps position and holder matched to the current item when
        // rows are recycled.
        holder.checkBox.setOnClickListener(new ItemClickListener(item, position, holder));

        return view;
    }

    class ItemClickListener implements View.OnClickListener {
        final VoiceSpeechAdapter adapter = VoiceSpeechAdapter.this;
        final VoiceSpeakerItem item;
        final int position;
        final ViewHolder holder;

        ItemClickListener(VoiceSpeakerItem item, int position, ViewHolder holder) {
            this.item = item;
            this.position = position;
            this.holder = holder;
        }
        @Override
        public void onClick(View v) {
            boolean isChecked;
            try {

                //其他发音人条目：只切换选中状态并通知刷新
                if (getDefaultName(adapter).equals(item.getName())) {
                    VoiceSpeakerItem item = (VoiceSpeakerItem) getItems(adapter).get(position);
                    item.setChecked(holder.checkBox.isChecked());
                    getItems(adapter).set(position, item);
                    adapter.notifyDataSetChanged();
                    getRefreshListener(adapter).refresh();
                    return;
                }

                isChecked = holder.checkBox.isChecked();

                Logger.info(getLogger(),
                        "获取发音人=" + item.getName() + ",isChecked=" + isChecked);
                // Clicking the already selected row only redraws, which restores its check mark
                // from the model.
                if (getSelectedPosition(adapter) == position) {
                    Logger.info(getLogger(),
                            "选择同一个发音人不做处理.");
                    adapter.notifyDataSetChanged();
                    return;
                }

                // The new row is marked before the row at selectedPosition is unchecked. For
                // example, with 0 selected, a click on 2 leaves row 2 checked and row 0 unchecked.
                // selectedPosition itself changes on the next getView.
                VoiceSpeakerItem curItem = (VoiceSpeakerItem) getItems(adapter).get(position);
                curItem.setChecked(isChecked);
                getItems(adapter).set(position, curItem);
                //置回false
                VoiceSpeakerItem previousItem = (VoiceSpeakerItem) getItems(adapter).get(getSelectedPosition(adapter));
                previousItem.setChecked(false);
                getItems(adapter).set(getSelectedPosition(adapter), previousItem);

                //保存声音
                getParams(adapter)
                        .setName(item.getVoiceId());
                // The voice id has just been written into the params' name field. Both params and
                // menu must be set, or the failure ends in the catch below.
                getMenu(adapter).applyVoiceParams(getParams(adapter));
                Logger.info(getLogger(),
                        "保存发音人=" + item.getVoiceId());
                ReadSettings.getInstance().setVoiceSpeech(item.getVoiceId());

                adapter.notifyDataSetChanged();
            } catch (Throwable t) {
                // Any failure is printed and dropped, leaving earlier model changes in place
                // without a redraw.
                t.printStackTrace();
            }
        }
    }

    /**
     * Caches the row's check box so that recycled views skip findViewById.
     */
    class ViewHolder {
        final VoiceSpeechAdapter adapter = VoiceSpeechAdapter.this;
        public CheckBox checkBox;

        public ViewHolder(View view) {
            this.checkBox = (CheckBox) view
                    .findViewById(R.id.read_menu_voice_speech_item_checkbox);
        }
    }

    /**
     * Static accessors let the inner listener read the adapter's private state.
     */
    static Logger.LogConfig getLogger() {
        return logConfig;
    }

    static int getSelectedPosition(VoiceSpeechAdapter instance) {
        return instance.selectedPosition;
    }

    static Refreshable getRefreshListener(VoiceSpeechAdapter instance) {
        return instance.refreshListener;
    }

    static List getItems(VoiceSpeechAdapter instance) {
        return instance.items;
    }

    static ReadMenuActions getMenu(VoiceSpeechAdapter instance) {
        return instance.menu;
    }

    static VoiceParamsBean getParams(VoiceSpeechAdapter instance) {
        return instance.params;
    }

    static String getDefaultName(VoiceSpeechAdapter instance) {
        return instance.defaultName;
    }
}
