/*
 * Builds the bottom auto-read panel when a window id is assigned. It loads the saved auto-page
 * mode, speed and page mode from ReadSettings2, inflates the panel, and wires its buttons to the
 * ReadMenuActions controller. The speed buttons ask the controller for a new speed, then save it
 * and show it. The mode buttons switch the page-turn animation, resume reading and close the
 * panel, and the stop button stops reading and closes it. The controller must be set through
 * setMenuController before any button is used, because setWindowId is where every listener that
 * calls it is attached.
 */
package com.nornenix.bookread.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.app.ui.dialog.bottom.OnWindowStateChangedListener;
import com.nornenix.app.ui.dialog.bottom.WindowBase;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.view.AutoPageMode;
import com.nornenix.bookread.view.PageMode;
import com.nornenix.Logger;

public class WindowAutoReadMenu extends WindowBase{

	/**
	 * Receives every panel action; the click handlers and the dismiss listener reach reading
	 * control only through this reference.
	 */
	private ReadMenuActions menuController;
	/**
	 * Speed shown in the label; it starts from the saved value and is replaced by whatever the
	 * controller returns from each speed step.
	 */
	private int speed;
	private TextView speedText;
	/**
	 * Currently active mode; the mode handlers compare against it so that a click on the already
	 * active mode is ignored, and they update it after switching.
	 */
	private AutoPageMode autoReadMode;
	public void setMenuController(ReadMenuActions menuController){
		this.menuController = menuController;
	}
	
	
	public WindowAutoReadMenu(Context context) {
		super(context);
	}
	
	public WindowAutoReadMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WindowAutoReadMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setWindowId(int windowId) {
		Logger.info(logger, "-----------initWindow------------");
		
		super.setWindowId(windowId);
		
		enableAnimation();
		
		// Settings are read again on every setWindowId call, so the panel reflects the stored
		// values each time it is built.
		autoReadMode = AutoPageMode.fromValue(ReadSettings2.getInstance().getAutoReadMode());
		speed = ReadSettings2.getInstance().getAutoReadSpeed();
		
		ViewGroup autoreadmenuview = (ViewGroup) layoutInflater.inflate(R.layout.read_menu_autoread, null);
		speedText = (TextView) autoreadmenuview.findViewById(R.id.autoread_speed);
		speedText.setText(String.valueOf(speed));
		final TextView autoModeCover = (TextView) autoreadmenuview.findViewById(R.id.read_menu_auto_read_mode_cover);
		final TextView autoMode3d = (TextView) autoreadmenuview.findViewById(R.id.read_menu_auto_read_mode_3d);
		TextView autoReadClose = (TextView) autoreadmenuview.findViewById(R.id.stop_autoread);
		
		// Only the two known modes select a button; any other stored mode leaves both buttons
		// unselected.
		if (AutoPageMode.AUTO_MODE_COVER == autoReadMode) {
			autoModeCover.setSelected(true);
			autoMode3d.setSelected(false);
		} else if (AutoPageMode.AUTO_MODE_3D == autoReadMode) {
			autoMode3d.setSelected(true);
			autoModeCover.setSelected(false);
		}
		
		PageMode mode = PageMode.fromValue(ReadSettings2.getInstance().getPageMode());
		// In up-down page mode the turn-animation choices are hidden, so neither mode button can
		// be reached.
		if (PageMode.MODE_UPDOWN == mode){
			View ll_pagemode = autoreadmenuview.findViewById(R.id.turn_mode_layout);
			ll_pagemode.setVisibility(View.GONE);
		}

		autoReadClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != menuController) {
					menuController.stopAutoReading();//在关闭自动阅读窗体之前，先显示亮度窗体，此时该窗体的mShowState仍为true，当亮度窗体显示之前不能先dismiss自身窗体，否则在显示亮度窗体之前判断自身窗体的状态将永远是false，导致亮度窗体无法正常显示
					dismiss();
				}
			}
		});
		
		autoreadmenuview.findViewById(R.id.bookcontent_layout_decelerate)
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The controller computes the new speed, and the window only saves it and updates
				// the label; for example, if the controller returns 4, then 4 is stored and "4" is
				// shown.
				speed = menuController.slowDownAutoReading();
				ReadSettings2.getInstance().setAutoTurnPageSpeed(speed);
				speedText.setText(String.valueOf(speed));
			}
		});

		autoreadmenuview.findViewById(R.id.bookcontent_layout_accelerate)
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				speed = menuController.speedUpAutoReading();
				ReadSettings2.getInstance().setAutoTurnPageSpeed(speed);
				speedText.setText(String.valueOf(speed));
			}
		});

		autoModeCover
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The guard keeps a repeat click on the active mode from restarting
						// reading and closing the panel. The mode is applied before
						// continueAutoReading(1), then the current speed is saved and read back
						// from the settings.
						if (AutoPageMode.AUTO_MODE_COVER != autoReadMode) {
							autoModeCover.setSelected(true);
							autoMode3d.setSelected(false);
							menuController.setAutoPageMode(AutoPageMode.AUTO_MODE_COVER, false);
							menuController.continueAutoReading(1);
							ReadSettings2.getInstance().setAutoTurnPageSpeed(speed);
							autoReadMode = AutoPageMode.AUTO_MODE_COVER;
							speed = ReadSettings2.getInstance().getAutoReadSpeed();
							dismiss();
						}
					}
				});
		autoMode3d
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Mirrors the cover handler for the 3D mode, with the same order of steps.
						if (AutoPageMode.AUTO_MODE_3D != autoReadMode) {
							autoMode3d.setSelected(true);
							autoModeCover.setSelected(false);
							menuController.setAutoPageMode(AutoPageMode.AUTO_MODE_3D, false);
							menuController.continueAutoReading(1);
							ReadSettings2.getInstance().setAutoTurnPageSpeed(speed);
							autoReadMode = AutoPageMode.AUTO_MODE_3D;
							speed = ReadSettings2.getInstance().getAutoReadSpeed();
							dismiss();
						}
					}
				});

		// The menu controller must be set before this window is dismissed, since onAutoReadPanelDismissed is
		// called on it without a null check. The listener clears itself, so this runs once per
		// setWindowId.
		mOnWindowStateChangedListener = new OnWindowStateChangedListener() {
			@Override
			public void onWindowShow(int windowId) {

			}

			@Override
			public void onWindowDismiss(int windowId) {
				WindowAutoReadMenu.this.menuController.onAutoReadPanelDismissed();
				WindowAutoReadMenu.this.mOnWindowStateChangedListener = null;
			}
		};

		// The content is added only after every view and listener is configured.
		addViews(autoreadmenuview);
	}

	/**
	 * The log level follows Logger.LOG_LEVEL, and the tag is the simple class name.
	 */
	private static final Logger.LogConfig logger = new Logger.LogConfig() {
		
		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}
		
		@Override
		public String tag() {
			return WindowAutoReadMenu.class.getSimpleName();
		}
	};
}
