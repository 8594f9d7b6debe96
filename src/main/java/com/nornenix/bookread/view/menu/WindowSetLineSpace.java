/*
 * Builds a spacing panel with four seek bars for line, paragraph, top-bottom and left-right space.
 * Each bar's maximum is a ReadSettings2 factor scaled by 10 or 100, and its start position is the
 * stored value. A user drag is sent to the menu controller once, when the thumb is released, while
 * progress changes not made by the user are sent right away. setMenuController must be called
 * before any bar changes, since every listener forwards to it.
 */
package com.nornenix.bookread.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.nornenix.R;
import com.nornenix.app.ui.dialog.bottom.WindowBase;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.Logger;

public class WindowSetLineSpace extends WindowBase {

    private static final Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.DEFAULT_LOG_LEVEL;
        }

        @Override
        public String tag() {
            return WindowSetLineSpace.class.getSimpleName();
        }
    };

    /**
     * Target of every spacing change; each listener reads it when the event fires, so it may also
     * be set after setWindowId as long as that happens before any change.
     */
    private ReadMenuActions menuController;

    public WindowSetLineSpace(Context context) {
        super(context);
    }

    public WindowSetLineSpace(Context context, AttributeSet set) {
        super(context, set);
    }

    public WindowSetLineSpace(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }

    /**
     * Static accessor the anonymous listeners use to reach the current controller through the
     * captured window.
     */
    private static ReadMenuActions getMenuController(WindowSetLineSpace windowSetLineSpace){
        return windowSetLineSpace.menuController;
    }

    private static Logger.LogConfig getLogger(){
        return logger;
    }

    @Override
    public void setWindowId(int windowId) {
        Logger.info(logger,"-----------initWindow------------");

        super.setWindowId(windowId);
        enableAnimation();
        ViewGroup layout = (ViewGroup) layoutInflater.inflate(R.layout.read_menu_adjust_line_space, null);

        SeekBar adjustLineSeekBar = (SeekBar) layout.findViewById(R.id.read_menu_adjust_line_space_seekbar);
        // Casting the factor times 10 truncates: a factor of 1.5 gives a maximum of 15 steps.
        adjustLineSeekBar.setMax((int) (ReadSettings2.lineSpacingFactor * 10));
        // Set after setMax so the stored value is clamped to the range, and before the listener is
        // attached, so the starting position is not sent to the controller.
        adjustLineSeekBar.setProgress(ReadSettings2.getInstance().getLineSpace());
        final WindowSetLineSpace windowSetLineSpace = this;
        adjustLineSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // User drags reach the controller only here, once per release, rather than on
                // every step.
                getMenuController(windowSetLineSpace).setLineSpace(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Changes made by code get no touch release afterwards, so they are forwarded as
                // soon as they happen.
                if(!fromUser)
                    getMenuController(windowSetLineSpace).setLineSpace(seekBar.getProgress());
            }
        });

        SeekBar pragraphSetSeekBar = (SeekBar) layout.findViewById(R.id.read_menu_adjust_paragraph_space_seekbar);
        // Same scheme as the line bar, scaled from the paragraph factor.
        pragraphSetSeekBar.setMax((int) (ReadSettings2.paragraphSpacingFactor *10));
        pragraphSetSeekBar.setProgress(ReadSettings2.getInstance().getParagraphSpace());
        pragraphSetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                getMenuController(windowSetLineSpace).setParagraphSpace(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if(!fromUser)
                    getMenuController(windowSetLineSpace).setParagraphSpace(seekBar.getProgress());
            }
        });

        SeekBar adjustUpDowns = (SeekBar) layout.findViewById(R.id.read_menu_adjust_top_bottom_space_seekbar);
        // Scaled by 100 rather than 10 for finer steps: a factor of 0.5 yields a maximum of 50.
        adjustUpDowns.setMax((int) (ReadSettings2.letterSpacingFactor * 100));
        adjustUpDowns.setProgress(ReadSettings2.getInstance().getUpDownSpace());
        adjustUpDowns.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                getMenuController(windowSetLineSpace).setUpDownSpace(seekBar.getProgress());

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Logged on every progress step, user drags included, not just on forwarded
                // changes.
                Logger.debug(getLogger(),"initAdjustLineSpace----adjust top and bottom space");
                if(!fromUser)
                    getMenuController(windowSetLineSpace).setUpDownSpace(seekBar.getProgress());
            }
        });

        SeekBar adjustLeftRightSpace = (SeekBar) layout.findViewById(R.id.read_menu_adjust_left_right_space_seekbar);
        // Maximum comes from boldFactor scaled by 100, in the same way as the top-bottom bar.
        adjustLeftRightSpace.setMax((int) (ReadSettings2.boldFactor *100));
        Logger.debug(logger,"initAdjustLineSpace----left right Space: ");
        adjustLeftRightSpace.setProgress(ReadSettings2.getInstance().getLeftRightSpace());
        adjustLeftRightSpace.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                getMenuController(windowSetLineSpace).setLeftRightSpace(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                Logger.debug(getLogger(),"initAdjustLineSpace----adjust left and right space");
                if(!fromUser)
                    getMenuController(windowSetLineSpace).setLeftRightSpace(seekBar.getProgress());
            }
        });

        // Attached only after all four bars are set up and wired.
        setBottomView(layout);
    }

    public void setMenuController(ReadMenuActions menuController) {
        this.menuController = menuController;
    }
}
