/*
 * Builds the reader's settings menu by inflating one layout and wiring its brightness, font size,
 * spacing preset and background controls. Each control takes its starting state from the
 * ReadSettings2 singleton, and user changes go back through the ReadMenuActions host, which
 * applies them. Most handlers do nothing unless the host reports it is readable. The listener is
 * optional and null until setListener is called, so every call on it is null-checked. The
 * constructor inflates the view before any control is wired, because each init step looks up its
 * widgets in menuView.
 */
package com.nornenix.bookread.view.menu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.backround.ReadBackgroundPickerView;

public class ReadMenuSettingPage2 {

    // Spacing presets: line and paragraph spacing, with the top/bottom and left/right spaces at
    // their defaults.
    static final int LINE_SPACING_DENSE = 4;
    static final int PARAGRAPH_SPACING_DENSE = 8;
    static final int LINE_SPACING_MIDDLE = 8;
    static final int PARAGRAPH_SPACING_MIDDLE = 16;
    static final int LINE_SPACING_SPARSE = 12;
    static final int PARAGRAPH_SPACING_SPARSE = 20;
    static final int TOP_PADDING_DEFAULT = 30;
    static final int BOTTOM_PADDING_DEFAULT = 25;
    private static final int MIN_FONT_SIZE_DP = 12;
    private static final int MAX_FONT_SIZE_DP = 40;

    private ReadMenuActions host;

    /**
     * Package-level accessors that expose the private host and listener to other classes in this
     * package that are given a reference to this page.
     */
    static ReadMenuActions getHost(ReadMenuSettingPage2 page) {
        return page.host;
    }

    static SettingPageListener getListener(ReadMenuSettingPage2 page) {
        return page.listener;
    }
    private View menuView;

    /**
     * Stays null until setListener is called; the manual spacing handler checks for null before
     * calling it.
     */
    private SettingPageListener listener = null;

    public void setListener(SettingPageListener listener) {
        this.listener = listener;
    }

    /**
     * Of these callbacks, this class itself calls only showSpacingPanel.
     */
    public interface SettingPageListener {
        void closeSettings();
        void showMoreSettings();
        void showSpacingPanel();
    }

    public View getView() {
        return menuView;
    }

    /**
     * The host must already have a context, because initView runs here and inflates the layout
     * with it.
     */
    public ReadMenuSettingPage2(ReadMenuActions host) {
        this.host = host;
        initView();
    }

    private void initView() {
        // The layout is inflated with no parent, so menuView is a detached root that the caller
        // attaches through getView.
        menuView = LayoutInflater.from(host.getContext()).inflate(R.layout.read_menu_setting_page1, null);
        initBrightness();
        initFontSize();
        initLineSpaceOptions();
        initBackgroundPicker();
    }

    private void initLineSpaceOptions() {
        TextView manualBtn = menuView.findViewById(R.id.read_menu_adjust_linespace_manual);
        ImageView denseBtn = menuView.findViewById(R.id.read_menu_adjust_linespace_dense);
        ImageView middleBtn = menuView.findViewById(R.id.read_menu_adjust_linespace_middle);
        ImageView sparseBtn = menuView.findViewById(R.id.read_menu_adjust_linespace_sparse);


        int lineSpacing = ReadSettings2.getInstance().getLineSpacing();
        int paragraphSpacing = ReadSettings2.getInstance().getParagraphSpacing();
        int topPadding = ReadSettings2.getInstance().getUpDownSpace();
        int bottomPadding = ReadSettings2.getInstance().getLeftRightSpace();

        if (lineSpacing == LINE_SPACING_DENSE &&
                paragraphSpacing == PARAGRAPH_SPACING_DENSE &&
                topPadding == TOP_PADDING_DEFAULT &&
                bottomPadding == BOTTOM_PADDING_DEFAULT) {
            denseBtn.setSelected(true);
        } else if (lineSpacing == LINE_SPACING_MIDDLE &&
                paragraphSpacing == PARAGRAPH_SPACING_MIDDLE &&
                topPadding == TOP_PADDING_DEFAULT &&
                bottomPadding == BOTTOM_PADDING_DEFAULT) {
            middleBtn.setSelected(true);
        } else if (lineSpacing == LINE_SPACING_SPARSE &&
                paragraphSpacing == PARAGRAPH_SPACING_SPARSE &&
                topPadding == TOP_PADDING_DEFAULT &&
                bottomPadding == BOTTOM_PADDING_DEFAULT) {
            sparseBtn.setSelected(true);
        } else {
            manualBtn.setSelected(true);
        }

        // The manual button writes no settings. It only clears the preset buttons and opens the
        // spacing panel, and it opens the panel even when manual is already selected.
        manualBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (host.isReadable()) {
                    if (!manualBtn.isSelected()) {
                        denseBtn.setSelected(false);
                        middleBtn.setSelected(false);
                        sparseBtn.setSelected(false);
                        manualBtn.setSelected(true);
                    }

                    if (listener != null) {
                        listener.showSpacingPanel();
                    }
                }
            }
        });

        // These two handlers are separate classes built with this page and the buttons, passed
        // with the clicked button first.
        denseBtn.setOnClickListener(new DenseSpacingClickListener(this, denseBtn, middleBtn, sparseBtn, manualBtn));
        middleBtn.setOnClickListener(new MiddleSpacingClickListener(this, middleBtn, denseBtn, sparseBtn, manualBtn));
        sparseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (host.isReadable()) {
                    // Clicking the sparse button when it is already selected does nothing.
                    // Otherwise all four spacing values are stored first and only then is
                    // refreshLayout called, so the layout is rebuilt with the new values.
                    if (!sparseBtn.isSelected()) {
                        denseBtn.setSelected(false);
                        middleBtn.setSelected(false);
                        sparseBtn.setSelected(true);
                        manualBtn.setSelected(false);

                        ReadSettings2.getInstance().setUpDownSpace(TOP_PADDING_DEFAULT);
                        ReadSettings2.getInstance().setLeftRightSpace(BOTTOM_PADDING_DEFAULT);
                        ReadSettings2.getInstance().setParagraphSpace(PARAGRAPH_SPACING_SPARSE);
                        ReadSettings2.getInstance().setLineSpacing(LINE_SPACING_SPARSE);

                        host.refreshLayout();
                    }
                }
            }
        });
    }

    private void initBrightness() {
        final TextView sysBrightnessBtn = menuView.findViewById(R.id.read_menu_adjust_bright_sys_btn);
        final SeekBar brightnessSeekBar = menuView.findViewById(R.id.read_menu_adjust_bright_seekbar);

        // The progress is set before the change listener is attached, so this first value makes no
        // host calls.
        if (ReadSettings2.getInstance().isNightMode()) {
            brightnessSeekBar.setProgress(ReadSettings2.getInstance().getNightBrightness());
        } else {
            brightnessSeekBar.setProgress(ReadSettings2.getInstance().getBrightness());
        }

        //亮度调节监听
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so changes made by the +/- buttons also land here. Any
                // change first turns off follow-system brightness if it was on, then stores the
                // value as night or day brightness depending on the current mode.
                if (sysBrightnessBtn.isSelected()) {
                    sysBrightnessBtn.setSelected(false);
                    host.setFollowSystemBrightness(false, seekBar.getProgress());
                }
                if (ReadSettings2.getInstance().isNightMode()) {
                    host.setNightBrightness(seekBar.getProgress());
                } else {
                    host.setBrightnessLevel(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        menuView.findViewById(R.id.read_menu_adjust_bright_small).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down by 5 and stops at 0; for example, progress 3 becomes -2 and is
                // clamped to 0.
                int progress = brightnessSeekBar.getProgress() - 5;
                brightnessSeekBar.setProgress(progress < 0 ? 0 : progress);
            }
        });

        menuView.findViewById(R.id.read_menu_adjust_bright_big).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no explicit upper clamp here; SeekBar.setProgress limits the value to
                // the bar's maximum itself.
                brightnessSeekBar.setProgress(brightnessSeekBar.getProgress() + 5);
            }
        });


        sysBrightnessBtn.setSelected(ReadSettings2.getInstance().isFollowSystemBrightness());
        sysBrightnessBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles its selection. Turning it off hands the seek bar value to the
                // host. Turning it on reads the window's screenBrightness, which needs the host
                // context to be an Activity or the cast fails.
                boolean isSelected = sysBrightnessBtn.isSelected();
                sysBrightnessBtn.setSelected(!isSelected);
                if (isSelected) {
                    host.setFollowSystemBrightness(false, brightnessSeekBar.getProgress());
                } else {
                    host.setFollowSystemBrightness(true, (int) ((Activity) host.getContext()).getWindow().getAttributes().screenBrightness);
                }
            }
        });
    }

    /**
     * Current font size value, shared by the smaller and bigger handlers so that successive clicks
     * build on each other.
     */
    private int fontSize;

    private void initFontSize() {
        // The limits are converted from dp to pixels, so the range depends on screen density; at
        // density 2 it is 24 to 80.
        final int minFontSize = DisplayUtil.dp2px(MIN_FONT_SIZE_DP);
        final int maxFontSize = DisplayUtil.dp2px(MAX_FONT_SIZE_DP);
        // The starting value is read from getScreenPadding and shown as a plain number; each click
        // moves it by 1.
        fontSize = ReadSettings2.getInstance().getScreenPadding();
        final TextView fontSizeText = menuView.findViewById(R.id.read_menu_adjust_font_size_txt);
        fontSizeText.setText(fontSize + "");
        menuView.findViewById(R.id.read_menu_adjust_font_size_small).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (host.isReadable()) {
                    // A value already at or below the minimum is left unchanged, so the smaller
                    // button can never push it lower; the bigger button mirrors this at the
                    // maximum.
                    if (fontSize > minFontSize) {
                        --fontSize;
                        fontSizeText.setText(fontSize + "");
                        host.setTextSize(fontSize);
                    }
                }
            }
        });

        menuView.findViewById(R.id.read_menu_adjust_font_size_big).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (host.isReadable()) {
                    if (fontSize < maxFontSize) {
                        ++fontSize;
                        fontSizeText.setText(fontSize + "");
                        host.setTextSize(fontSize);
                    }
                }
            }
        });

        // The font style button only asks the host to show its font panel, and only while the host
        // is readable.
        menuView.findViewById(R.id.read_menu_adjust_font_style_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (host.isReadable()) {
                    host.showFontPanel();
                }
            }
        });
    }

    private void initBackgroundPicker() {
        final ReadBackgroundPickerView backgroundPicker = menuView.findViewById(R.id.read_background_picker_view);
        // The picker's items come from the host's themes. The item that is selected and scrolled
        // into view is found by the name returned from getFontFamilyName, and clicks go to a
        // BackgroundPickerListener built with this page and the picker.
        backgroundPicker.setData(host.getThemes());
        backgroundPicker.setSelectItem(ReadSettings2.getInstance().getFontFamilyName());
        backgroundPicker.scrollToTheme(ReadSettings2.getInstance().getFontFamilyName());
        backgroundPicker.setOnItemClickListener(new BackgroundPickerListener(this, backgroundPicker));
    }

}
