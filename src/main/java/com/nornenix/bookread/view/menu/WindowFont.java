/*
 * Builds the reader's font picker as a bottom window. Setting the window id inflates the font
 * layout at three fifths of the screen height, makes the back button dismiss it, fills a recycler
 * list through a FontPanel and sizes a night-mode overlay to the content. Picking a font whose key
 * differs from the stored font key logs an analytics event and passes that key to the menu
 * controller, so setMenuController must be called before the user can pick a font. Each dismiss
 * refreshes the panel.
 */
package com.nornenix.bookread.view.menu;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.nornenix.R;
import com.nornenix.app.ui.dialog.bottom.OnWindowStateChangedListener;
import com.nornenix.app.ui.dialog.bottom.WindowBase;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.font.Font;
import com.nornenix.bookread.font.FontAdapter;
import com.nornenix.bookread.font.FontPanel;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.thirdplatform.AnalyticsTracker;
import com.nornenix.view.popupwindow.RecyclerViewDivider;

// READ FONT
public class WindowFont extends WindowBase {

    /**
     * Receives the chosen font key; it stays null until setMenuController is called, and a
     * selection before that would fail.
     */
    private ReadMenuActions menuController;

    public WindowFont(Context context) {
        super(context);
    }

    public WindowFont(Context context, AttributeSet set) {
        super(context, set);
    }

    public WindowFont(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }

    /**
     * Shows the night overlay only when night mode is on, and after the first layout pass
     * stretches it to the content's measured height so it covers exactly the panel.
     */
    private void setNight(final View layout) {
        final View dialogBg =layout.findViewById(R.id.dialog_font_night);

        final LinearLayout contentView = (LinearLayout)layout.findViewById(R.id.font_content_layout);
        ViewTreeObserver vto = contentView.getViewTreeObserver();
        if (vto.isAlive()) {
            // once laid out, size the night overlay to the content height
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the overlay is resized once, not again on every later
                    // layout pass.
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentView.getHeight());
                    dialogBg.setLayoutParams(lp);
                }
            });
        }

        if(ReadSettings2.getInstance().isNightMode()) {
            dialogBg.setVisibility(View.VISIBLE);
        }else{
            dialogBg.setVisibility(View.GONE);
        }
    }

    private void setRecyclerView(View v) {
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new RecyclerViewDivider(context, 1, 1, 0xfff0f0f0));
        // The panel is local; the selection and dismiss listeners below are what keep using it
        // after this method returns.
        final FontPanel fontPanel = new FontPanel(getContext());
        fontPanel.setupRecyclerView(recyclerView);
        fontPanel.reloadFonts();
        fontPanel.notifyChanged();
        fontPanel.setSelectListener(new FontAdapter.OnFontSelectedListener() {

            @Override
            public void onFontSelected(Font font) {
                // Ignores a null font, a font with an empty key and the font already stored in
                // settings, so picking the current font again sends no event and no change.
                if (font == null || TextUtils.isEmpty(font.key) || font.key.equals(
                        ReadSettings2.getInstance().getFontKey())) {
                    return;
                }
                AnalyticsTracker.trackEventInContext(getOwnerContext(), "read_set_font_" + font.image);
                getOwnerMenuController().showMessage(font.key);
            }
        });

        // This listener replaces any set earlier on this window; each dismiss refreshes the
        // panel's list before the next show.
        setOnWindowStateChangedListener(new OnWindowStateChangedListener() {
            @Override
            public void onWindowDismiss(int windowId) {
                fontPanel.refresh();
            }

            @Override
            public void onWindowShow(int windowId) {

            }
        });
    }

    private ReadMenuActions getOwnerMenuController(){
        return menuController;
    }


    private Context getOwnerContext(){
        return context;
    }

    /**
     * Builds the whole view on each call, with the list and overlay set up before the view is
     * attached by setBottomView. The night flag is read only here, so a later mode switch shows up
     * only after this runs again.
     */
    @Override
    public void setWindowId(int windowId) {
        super.setWindowId(windowId);
        enableAnimation();
        View readFontView = layoutInflater.inflate(R.layout.read_font, null);
        // Integer math divides first: for a 1920-pixel screen, 1920/5 is 384, times 3 gives 1152,
        // and any remainder is dropped.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DisplayUtil.getScreenHeight()/5*3);
        readFontView.setLayoutParams(lp);
        readFontView.findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setRecyclerView(readFontView);
        setNight(readFontView);
        setBottomView(readFontView);
    }

    public void setMenuController(ReadMenuActions menuController) {
        this.menuController = menuController;
    }
}
