/*
 * Shows reading-background themes as a horizontal strip and reports taps on them. Each constructor
 * builds a RecyclerView whose inner adapter holds the theme list and the key of the highlighted
 * theme. Callers fill the strip with setData, mark the current theme with setSelectItem or
 * scrollToTheme, and receive taps through ThemeListener. On each bind the adapter sets an item's
 * name, text color, highlight state and icon. A tap is routed by the item's place in the list: the
 * last two positions are action entries and all earlier ones are ordinary themes, so the order of
 * the list handed to setData matters.
 */
package com.nornenix.bookread.backround;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.GlideHelper;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.DisplayUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReadBackgroundPickerView extends RelativeLayout {

    private final String tag = ReadBackgroundPickerView.class.getSimpleName();

    private RecyclerView recyclerView;
    private ThemeAdapter adapter;
    private ThemeListener listener;

    /**
     * Runs from every constructor right after super, so recyclerView and adapter exist before any
     * public method can run; the other methods use adapter without a null check.
     */
    private void initRecyclerView() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every item gets the same left and right gap, taken from the shared read
                // settings; the first item's left gap is then replaced by the dp20 dimension, so
                // only the start of the strip gets the larger margin.
                outRect.right = outRect.left = ReadSettings2.getInstance().getMinPadding() / 37;
                if(parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = (int) AppGlobals.getApplication().getResources().getDimension(R.dimen.dp20);
                }
            }
        });
        adapter = new ThemeAdapter();
        recyclerView.setAdapter(adapter);
        // Added with the layout params addView supplies by default, as the only child this view
        // creates itself.
        addView(recyclerView);
    }

    public ReadBackgroundPickerView(Context context) {
        super(context);
        initRecyclerView();
    }

    public ReadBackgroundPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRecyclerView();
    }

    public ReadBackgroundPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRecyclerView();
    }

    /**
     * Scrolls to the item three places before the match, so the match lands a few slots in from
     * the start. For example, a key at index 7 scrolls to position 4. A key at index 0 to 2, or an
     * unknown key (-1 becomes -4), fails the range check and leaves the scroll where it was.
     */
    public void scrollToTheme(String themeKey) {
        int position = adapter.indexOfKey(themeKey);
        position -= 3;
        if (position >= 0 && position < adapter.getItemCount()) {
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * The adapter keeps the given list itself rather than a copy, and ignores null, so the
     * previous list stays shown; the whole strip is then redrawn.
     */
    public void setData(List<ReadTheme> themes) {
        adapter.setData(themes);
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(ThemeListener listener) {
        this.listener = listener;
    }

    /**
     * Turns the position into that theme's key, because the highlight is tracked by key; an
     * out-of-range position changes nothing.
     */
    public void setSelectItem(int position) {
        ReadTheme theme = adapter.getTheme(position);
        if (theme != null) {
            adapter.setSelectedKey(theme.key);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A key that matches no item, or null, leaves every item unhighlighted after the redraw.
     */
    public void setSelectItem(String key) {
        adapter.setSelectedKey(key);
        adapter.notifyDataSetChanged();
    }

    /**
     * Implemented by the caller; onCustomize and onMore come from the last two positions and
     * onThemeSelected from every other position.
     */
    public interface ThemeListener {
        void onThemeSelected(int position, String key);
        void onCustomize(int position, String key);
        void onMore();
    }

    private class ThemeViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final ImageView iconView;

        public ThemeViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            iconView = itemView.findViewById(R.id.icon);
        }
    }

    private class ThemeAdapter extends RecyclerView.Adapter<ThemeViewHolder> {

        /**
         * Starts empty so getItemCount is 0 and nothing is drawn before setData.
         */
        private List<ReadTheme> themes = new ArrayList<>();
        /**
         * Compared against each theme's key during bind; stays null until a selection is made.
         */
        private String selectedKey;

        public void setSelectedKey(String key) {
            this.selectedKey = key;
        }

        public ReadTheme getTheme(int position) {
            if (position >= 0 && position < getItemCount()) {
                return themes.get(position);
            }
            return null;
        }

        /**
         * Linear search that returns the first match, so with duplicate keys only the earliest
         * index is found; an empty or null key returns -1.
         */
        public int indexOfKey(String key) {
            if (!TextUtils.isEmpty(key) && themes != null) {
                int  size = themes.size();
                for (int i = 0; i < size; i++) {
                    if (key.equals(themes.get(i).key)) {
                        return i;
                    }
                }
            }
            return -1;
        }
        @NonNull
        @Override
        public ThemeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ThemeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.read_background_picker_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final ThemeViewHolder holder, final int position) {
            final ReadTheme theme = getTheme(position);
            if (theme != null) {
                if (!TextUtils.isEmpty(theme.name)) {
                    holder.nameView.setText(theme.name);
                    // Each name is drawn in that theme's own body-text color, so the label shows
                    // how text will look on that background.
                    holder.nameView.setTextColor(Color.parseColor(theme.mainContentFontColor));

                } else {
                    holder.nameView.setText(null);
                }

                if (!TextUtils.isEmpty(theme.key)) {
                    // Highlighting works through the name view's selected state, and only for a
                    // theme with a non-empty key equal to selectedKey.
                    holder.nameView.setSelected(theme.key.equals(selectedKey));
                } else {
                    holder.nameView.setSelected(false);
                }

                if (!TextUtils.isEmpty(theme.icon)) {
                    // Icon names starting with read_bg are turned into a bundled drawable id by
                    // DisplayUtil; any other non-empty value is loaded as a file path.
                    if (theme.icon.startsWith("read_bg")) {
                        GlideHelper.withContext(getContext())
                                .load(DisplayUtil.getIconResId(theme.icon))
                                .into(holder.iconView);
                    } else {
                        GlideHelper.withContext(getContext())
                                .load(new File(theme.icon))
                                .into(holder.iconView);
                    }
                } else  {
                    // Clears the icon so a reused holder doesn't keep the previous item's image.
                    holder.iconView.setImageDrawable(null);
                }
                // the second-to-last item opens customization, the last one shows more themes
                holder.iconView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With 13 items, position 11 calls onCustomize, position 12 calls onMore,
                        // and positions 0 to 10 select a theme. Only that last branch moves the
                        // highlight, so tapping an action entry leaves the current selection as it
                        // is.
                        if (position == getItemCount() - 2) {
                            if (listener != null) {
                                listener.onCustomize(position, theme.key);
                            }
                        } else if (position == getItemCount() - 1) {
                            if (listener != null) {
                                listener.onMore();
                            }
                        }  else {
                            if (listener != null) {
                                listener.onThemeSelected(position, theme.key);
                            }
                            // The highlight moves even when no listener is set, and the full
                            // redraw clears the old highlight along with setting the new one.
                            selectedKey = theme.key;
                            notifyDataSetChanged();

                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }

        /**
         * Null is ignored, keeping the current list; a non-null list replaces it by reference.
         */
        public void setData(List<ReadTheme> themes) {
            if (themes != null) {
                this.themes = themes;
            }
        }
    }

}
