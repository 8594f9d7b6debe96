/*
 * Builds the custom color panel when a window id is assigned. It reads the saved custom background
 * and font colors, uses the defaults when a stored value is -1, and embeds a ColorPickerView sized
 * from the screen. The picker reports each change through a callback that updates the color fields
 * and a live preview. Two tab buttons choose whether the picker edits the background or the font
 * color. The complete button saves the picker's thumb positions, passes both colors to the
 * OnColorPickedListener and dismisses; on dismiss, a state listener recycles the picker's bitmaps.
 */
package com.nornenix.bookread.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.app.ui.dialog.bottom.OnWindowStateChangedListener;
import com.nornenix.app.ui.dialog.bottom.WindowBase;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.DisplayUtil;
import com.nornenix.Logger;

public class WindowColorPicker extends WindowBase {

	/**
	 * These are the fallback colors used when the settings hold -1, and also the field values
	 * before setWindowId runs.
	 */
	private final int defaultBackgroundColor = 0xffffffff;//默认的背景颜色
	private final int defaultFontColor = 0xff000000;//默认的字体颜色
	/**
	 * These are the text colors of the two tab buttons; the active color marks which color the
	 * picker is editing.
	 */
	private final int inactiveTextColor = 0xff666666;//非激活状态时的文字颜色
	private final int activeTextColor = 0xffd36000;//激活状态时的字体颜色

	/**
	 * Holds the colors being edited; the picker callbacks overwrite them on each change, and the
	 * complete button reports them as they stand.
	 */
	private int backgroundColor = defaultBackgroundColor;
	private int fontColor = defaultFontColor;
	
	/**
	 * This listener is optional; when it is null, the complete button only saves the thumb
	 * positions and dismisses.
	 */
	private OnColorPickedListener colorPickedListener;
	
	public void setOnColorPickedListener(OnColorPickedListener listener) {
		this.colorPickedListener = listener;
	}
	
	/**
	 * 颜色设置完成的监听接口
	 */
	public interface OnColorPickedListener{
		/**
		 * Receives both chosen colors at once, background first, when the complete button is
		 * tapped.
		 */
		void onColorPicked(int backgroundColor, int fontColor);
	}
	
	public WindowColorPicker(Context context) {
		super(context);
	}
	
	public WindowColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WindowColorPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setWindowId(int windowId) {
		Logger.info(logger, "-----------initWindow------------");
		
		super.setWindowId(windowId);
		
		enableAnimation();
		
		// Alias for this, used by the picker callback to write the color fields.
		final WindowColorPicker self = this;
		ViewGroup colorPickerView = (ViewGroup) layoutInflater.inflate(R.layout.read_menu_choose_bgcolor_layout, null);

		// A stored -1 marks a color that was never customized; it is replaced below by the default
		// so that the preview starts from a real color.
		backgroundColor = ReadSettings2.getInstance().getCustomBackgroundColor();
		fontColor = ReadSettings2.getInstance().getCustomFontColor();
		
		if (backgroundColor == -1) {
			backgroundColor = defaultBackgroundColor;
		}
		
		if (fontColor == -1) {
			fontColor = defaultFontColor;
		}
		Logger.debug(logger, "initView mBackgroundColor, mFontColor: " + backgroundColor + ", " + fontColor);
		
		final TextView preview = (TextView)colorPickerView.findViewById(R.id.read_menu_color_picker_preview);
		final View activeArea = colorPickerView.findViewById(R.id.Layout_color_active_area);
		// The preview shows the starting colors before the picker reports any change.
		activeArea.setBackgroundColor(backgroundColor);
		preview.setTextColor(fontColor);
		// The picker is built in code, so it is added to its container below with wrap-content
		// params and centered in the parent.
		final ColorPickerView colorPicker = new ColorPickerView(getContext(), DisplayUtil.getScreenHeight(), DisplayUtil.getScreenWidth());
		colorPicker.setOnAdjustColorListener(new ColorPickerView.OnAdjustColorListener() {
			@Override
			public void onTypefaceColorChanged(int color) {
				Logger.debug(logger, "onAdjustFontColor: " + color);
				self.fontColor = color;
				preview.setTextColor(color);
			}
			@Override
			public void onBackgroundColorChanged(int color) {
				Logger.debug(logger, "onAdjustBackgroundColor: " + color);
				self.backgroundColor = color;
				activeArea.setBackgroundColor(color);
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		((RelativeLayout)colorPickerView.findViewById(R.id.read_menu_color_picker_container)).addView(colorPicker, params);
		
		// 完成按钮的点击监听
		colorPickerView.findViewById(R.id.read_menu_color_picker_complete_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Thumb positions are saved before dismiss(), whose state listener recycles the
				// picker's bitmaps.
				colorPicker.saveThumbPositions();
				if (colorPickedListener != null) {
					colorPickedListener.onColorPicked(backgroundColor, fontColor);
				}
				dismiss();
			}
		});
		
		final TextView adjustFontColorBtn = (TextView)colorPickerView.findViewById(R.id.read_menu_color_picker_adjust_font_btn);
		final TextView adjustBgColorBtn = (TextView)colorPickerView.findViewById(R.id.read_menu_color_picker_adjust_bg_btn);
		// The background tab starts active; each tab handler keeps the selected state, the text
		// color and the picker's target in step with the others.
		adjustBgColorBtn.setSelected(true);
		adjustBgColorBtn.setTextColor(activeTextColor);
		adjustFontColorBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adjustFontColorBtn.setSelected(true);
				adjustBgColorBtn.setSelected(false);
				adjustFontColorBtn.setTextColor(activeTextColor);
				adjustBgColorBtn.setTextColor(inactiveTextColor);
				colorPicker.setAdjustBackgroundColor(false);
			}
		});
		adjustBgColorBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adjustFontColorBtn.setSelected(false);
				adjustBgColorBtn.setSelected(true);
				adjustBgColorBtn.setTextColor(activeTextColor);
				adjustFontColorBtn.setTextColor(inactiveTextColor);
				colorPicker.setAdjustBackgroundColor(true);
			}
		});
		
		// The listener clears itself after recycling, so the recycle runs at most once per
		// setWindowId.
		mOnWindowStateChangedListener = new OnWindowStateChangedListener() {
			@Override
			public void onWindowShow(int windowId) {
				
			}
			@Override
			public void onWindowDismiss(int windowId) {
				Logger.info(logger, "mOnWindowStateChangedListener------->onClosed-------->id: " + windowId);
				if (colorPicker != null) {
					colorPicker.recycleBitmaps();
				}
				WindowColorPicker.this.mOnWindowStateChangedListener = null;
			}
		};

		addViews(colorPickerView);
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
			return WindowColorPicker.class.getSimpleName();
		}
	};
}
