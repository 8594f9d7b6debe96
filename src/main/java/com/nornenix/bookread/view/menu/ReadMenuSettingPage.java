/*
 * Builds the reader's settings panel and keeps its controls in step with the stored settings. The
 * constructor inflates the layout, marks the button of the stored page-turning mode and the six
 * toggle icons from ReadSettings2, then wires the click handlers. Most clicks hand a new value to
 * the ReadMenuActions passed in, which carries the change out; this page reads ReadSettings2 but
 * never writes it. Two optional listeners, read only at click time, hear of auto-read taps and of
 * the book-edge and left-hand toggles, so they can be set at any point after construction.
 */
package com.nornenix.bookread.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.view.PageMode;

/**
 * 阅读设置页面
 */
public class ReadMenuSettingPage {
    /**
     * Inflated once in initView and returned unchanged by getRootView; every view lookup below
     * searches it.
     */
    private View rootView;
    /**
     * Receives every setting change; since each toggle calls it without a check, it must not be
     * null.
     */
    private ReadMenuActions readMenuView;
    /**
     * The five page-turning mode buttons; a click clears the button of the mode in force before
     * marking the new one, so one stays selected.
     */
    private TextView text3d;
    private TextView smoothText;
    private TextView coverText;
    private TextView noEffectText;
    private TextView updownText;

    /**
     * Null until setMenuListener is called; the toggle methods skip it while null.
     */
    private MenuListener menuListener = null;

    /**
     * Told only after the matching request has already gone to readMenuView.
     */
    public interface MenuListener {
        void onBookEdgeToggled();

        void onLeftHandleToggled();

    }

    /**
     * Null until setPageListener is called; an auto-read tap does nothing while it is null.
     */
    private PageListener pageListener = null;

    public interface PageListener {
        void onAutoRead();
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * The whole view is built here, so getRootView returns a ready panel right after construction.
     */
    public ReadMenuSettingPage(ReadMenuActions readMenuView) {
        this.readMenuView = readMenuView;
        initView();
    }

    private void initView() {
        // With a null root, inflate returns the layout's top view unattached, so the caller must
        // add it to a parent itself.
        rootView = LayoutInflater.from(AppGlobals.getContext()).inflate(R.layout.read_menu_setting_page2, null);
        bindTurnPageViews();
        initMenuItems();
    }

    private void bindTurnPageViews() {
        text3d = rootView.findViewById(R.id.read_menu_turn_page_3d);
        smoothText = rootView.findViewById(R.id.read_menu_turn_page_smooth);
        coverText = rootView.findViewById(R.id.read_menu_turn_page_cover);
        noEffectText = rootView.findViewById(R.id.read_menu_turn_page_no_effect);
        updownText = rootView.findViewById(R.id.read_menu_turn_page_updown);
        // Marks the stored mode before the clicks are wired, so the first tap finds the right
        // button selected to clear.
        updateTurnPageSelection();
        setupTurnPageClicks();
    }

    private void setupTurnPageClicks() {
        // Every mode button follows the same steps, and a tap on the mode already in force does
        // nothing. The mode is read from ReadSettings2 before setPageTurningMode is called, so
        // handleClearTurnPage deselects the button of the old mode; with 1 stored and a tap on
        // cover, smoothText is cleared, coverText marked, then MODE_COVER handed on.
        text3d.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int currentMode = ReadSettings2.getInstance().getPageTurningMode();
                if (currentMode != PageMode.MODE_3D.ordinal()) {
                    handleClearTurnPage(currentMode);
                    text3d.setSelected(true);
                    readMenuView.setPageTurningMode(PageMode.MODE_3D);
                }
            }
        });
        smoothText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int currentMode = ReadSettings2.getInstance().getPageTurningMode();
                if (currentMode != PageMode.MODE_SMOOTH.ordinal()) {
                    handleClearTurnPage(currentMode);
                    smoothText.setSelected(true);
                    readMenuView.setPageTurningMode(PageMode.MODE_SMOOTH);
                }
            }
        });
        coverText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int currentMode = ReadSettings2.getInstance().getPageTurningMode();
                if (currentMode != PageMode.MODE_COVER.ordinal()) {
                    handleClearTurnPage(currentMode);
                    coverText.setSelected(true);
                    readMenuView.setPageTurningMode(PageMode.MODE_COVER);
                }
            }
        });
        noEffectText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int currentMode = ReadSettings2.getInstance().getPageTurningMode();
                if (currentMode != PageMode.MODE_NO_EFFECT.ordinal()) {
                    handleClearTurnPage(currentMode);
                    noEffectText.setSelected(true);
                    readMenuView.setPageTurningMode(PageMode.MODE_NO_EFFECT);
                }
            }
        });
        updownText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int currentMode = ReadSettings2.getInstance().getPageTurningMode();
                if (currentMode != PageMode.MODE_UPDOWN.ordinal()) {
                    handleClearTurnPage(currentMode);
                    updownText.setSelected(true);
                    readMenuView.setPageTurningMode(PageMode.MODE_UPDOWN);
                }
            }
        });
    }

    /**
     * Stored values are matched as the plain numbers 0, 1, 2, 4 and 5, which must stay equal to
     * the PageMode ordinals the click handlers compare against; any other value, such as 3, leaves
     * every mode button unselected.
     */
    private void updateTurnPageSelection() {
        try {
            int currentMode = ReadSettings2.getInstance().getPageTurningMode();
            switch (currentMode) {
                case 0:
                    text3d.setSelected(true);
                    break;
                case 1:
                    smoothText.setSelected(true);
                    break;
                case 2:
                    coverText.setSelected(true);
                    break;
                case 4:
                    noEffectText.setSelected(true);
                    break;
                case 5:
                    updownText.setSelected(true);
                    break;
            }
        } catch (Exception e) {
            // A failure while reading the setting is printed and leaves every button as it was.
            e.printStackTrace();
        }
    }

    /**
     * 取消当前翻页模式按钮的选中状态
     *
     * @param currentMode 当前翻页模式
     */
    private void handleClearTurnPage(int currentMode) {
        try {
            // Uses the same number-to-button mapping as updateTurnPageSelection; a value outside
            // it clears no button.
            switch (currentMode) {
                case 0:
                    if (text3d != null) {
                        text3d.setSelected(false);
                    }
                    break;
                case 1:
                    if (smoothText != null) {
                        smoothText.setSelected(false);
                    }
                    break;
                case 2:
                    if (coverText != null) {
                        coverText.setSelected(false);
                    }
                    break;
                case 4:
                    if (noEffectText != null) {
                        noEffectText.setSelected(false);
                    }
                    break;
                case 5:
                    if (updownText != null) {
                        updownText.setSelected(false);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMenuItems() {
        // The six icons are locals captured by their click handlers; each starts from its stored
        // setting, the status-bar icon showing the inverse of isStatusBarHidden, so selected means
        // shown.
        ImageView bgLightAlwaysOpenImg = rootView.findViewById(R.id.read_menu_bg_light_always_open_img);
        ImageView volumeTurnPageImg = rootView.findViewById(R.id.read_menu_volume_turn_page_img);
        ImageView bookEdgeShowImg = rootView.findViewById(R.id.read_menu_book_edge_show_img);
        ImageView screenLeftTurnPageImg = rootView.findViewById(R.id.read_menu_screen_left_turn_page_img);
        ImageView statusBarShowImg = rootView.findViewById(R.id.read_menu_statusbar_show_img);
        ImageView infoShowImg = rootView.findViewById(R.id.read_menu_info_show_img);
        bgLightAlwaysOpenImg.setSelected(ReadSettings2.getInstance().isLightAlwaysOn());
        volumeTurnPageImg.setSelected(ReadSettings2.getInstance().isVolumeTurnPage());
        bookEdgeShowImg.setSelected(ReadSettings2.getInstance().isBookEdgeShown());
        screenLeftTurnPageImg.setSelected(ReadSettings2.getInstance().isLeftHandTurnPage());
        infoShowImg.setSelected(ReadSettings2.getInstance().isInfoBarVisible());
        statusBarShowImg.setSelected(!ReadSettings2.getInstance().isStatusBarHidden());
        rootView.findViewById(R.id.read_menu_auto_read).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                notifyAutoRead();
            }
        });
        rootView.findViewById(R.id.read_menu_orientation_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toggleScreenDirection();
            }
        });
        rootView.findViewById(R.id.read_menu_setting_bg_light_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each toggle flips its icon first, then hands readMenuView the negation of the
                // stored value; icon and setting flip on their own, so they stay matched only
                // while readMenuView stores every new value.
                bgLightAlwaysOpenImg.setSelected(!bgLightAlwaysOpenImg.isSelected());
                toggleLightAlwaysOpen();
            }
        });
        rootView.findViewById(R.id.read_menu_setting_volume_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                volumeTurnPageImg.setSelected(!volumeTurnPageImg.isSelected());
                toggleVolumeTurnPage();
            }
        });
        rootView.findViewById(R.id.read_menu_setting_edge_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                bookEdgeShowImg.setSelected(!bookEdgeShowImg.isSelected());
                // toggleOrientation flips the book-edge setting and then tells menuListener.
                toggleOrientation();
            }
        });
        rootView.findViewById(R.id.read_menu_turn_page_left_handle_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                screenLeftTurnPageImg.setSelected(!screenLeftTurnPageImg.isSelected());
                toggleLeftHandle();
            }
        });
        rootView.findViewById(R.id.read_menu_setting_status_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                statusBarShowImg.setSelected(!statusBarShowImg.isSelected());
                // Unlike the other toggles, this passes the icon's new state, true meaning shown,
                // instead of negating a stored value.
                applyStatusBar(statusBarShowImg.isSelected());
            }
        });
        rootView.findViewById(R.id.read_menu_setting_info_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                infoShowImg.setSelected(!infoShowImg.isSelected());
                toggleInfoBar();
            }
        });
    }

    private void notifyAutoRead() {
        if (pageListener != null) {
            pageListener.onAutoRead();
        }
    }

    /**
     * Screen direction has no icon on this page; each tap asks for the opposite of the stored
     * value.
     */
    private void toggleScreenDirection() {
        readMenuView.setScreenDirection(!ReadSettings2.getInstance().getScreenDirection());
    }

    private void toggleOrientation() {
        // The request goes out before menuListener hears of it.
        readMenuView.setBookEdgeVisible(!ReadSettings2.getInstance().isBookEdgeShown());
        if (menuListener != null) {
            menuListener.onBookEdgeToggled();
        }
    }

    private void toggleLightAlwaysOpen() {
        readMenuView.setKeepScreenOn(!ReadSettings2.getInstance().isLightAlwaysOn());
    }

    private void toggleLeftHandle() {
        readMenuView.setLeftHandMode(!ReadSettings2.getInstance().isLeftHandTurnPage());
        if (menuListener != null) {
            menuListener.onLeftHandleToggled();
        }
    }

    private void toggleInfoBar() {
        readMenuView.setInfoBarVisibility(!ReadSettings2.getInstance().isInfoBarVisible());
    }

    /**
     * hide receives the status icon's selected state, which is true when the bar is to be shown.
     */
    private void applyStatusBar(boolean hide) {
        readMenuView.setStatusBarVisibility(hide);
    }

    private void toggleVolumeTurnPage() {
        readMenuView.setVolumeKeyPaging(!ReadSettings2.getInstance().isVolumeTurnPage());
    }

    /**
     * Replaces any earlier listener; passing null turns the notifications off again.
     */
    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Replaces any earlier listener; with null, auto-read taps are ignored.
     */
    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }
}
