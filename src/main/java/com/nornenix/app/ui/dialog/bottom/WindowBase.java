/*
 * An abstract panel on top of AbsWindow with an inherited title bar and bottom bar. Touches on the
 * title bar or in the bottom bar's area count as inside the window. Show and dismiss animations
 * play only on the bottom bar. They share animationListener, whose isShowing flag is set before
 * each start so its callbacks know which direction ran. The view setters replace or insert
 * children and make the bar visible.
 */
package com.nornenix.app.ui.dialog.bottom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.nornenix.R;
import com.nornenix.Logger;

public abstract class WindowBase extends AbsWindow{

	/**
	 * Remembers the last resource passed to setBottomBarBgResource.
	 */
	private int bottomBarBgResource;
	/**
	 * Tags log lines with the class's simple name at the global log level.
	 */
	private final static Logger.LogConfig logger=new Logger.LogConfig() {
		@Override
		public String tag() {
			return WindowBase.class.getSimpleName();
		}
		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}
	};

	public WindowBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WindowBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WindowBase(Context context) {
		super(context);
	}
	
	// True when the touch lies on the title bar or at or below the bottom bar's content
	@Override
	protected boolean isTouchInside(float eventX, float eventY) {
		// With the title hidden topBorder stays 0, so in practice only the bottom test applies.
		// Example: title height 120, bottom bar top 900 and padding 20 means y=100 or y=950 counts
		// as inside and y=500 does not.
		int topBorder=0;
		if(titleBar.getVisibility()==VISIBLE) {
			topBorder = titleBar.getMeasuredHeight();
		}
		int bottomBorder = bottomBar.getTop() + bottomBar.getPaddingTop();

		return (eventY <= topBorder) || (eventY >= bottomBorder);
	}
	
	@Override
	public void onBackPressed() {
	
	}

	@Override
	public void setWindowId(int id) {
		super.setWindowId(id);
	}

	@Override
	public  void startDismissAnimation(){
		Logger.log(logger, "---------------hideBottomAnimation-----------------");
		hideBottom(AnimationUtils.loadAnimation(getContext(),
				R.anim.options_panel_exit));
	}
	
	@Override
	public  void startShowAnimation(){
		showBottom(AnimationUtils.loadAnimation(getContext(),
				R.anim.options_panel_enter));
	}
	
	//------------Bottom
	protected void hideBottom(Animation animation){
		// The flag is set before the listener is attached so its callbacks see the dismiss
		// direction.
		animationListener.isShowing=false;
		animation.setAnimationListener(animationListener);
		bottomBar.startAnimation(animation);
	};
	
	/**
	 * The index follows ViewGroup.addView rules, where -1 appends and an index out of range
	 * throws.
	 */
	public void addBottomView(View view,int index) {
		bottomBar.setVisibility(VISIBLE);
		bottomBar.addView(view, index);
	}
	
	public void setBottomBarBgResource(int resource){
		bottomBarBgResource=resource;
		bottomBar.setBackgroundResource(resource);
	}
	
	public void setBottomView(View view){
		bottomBar.setVisibility(VISIBLE);
		bottomBar.removeAllViews();
		bottomBar.addView(view);
	}
	
	protected void showBottom(Animation animation) {
		animationListener.isShowing=true;
		animation.setAnimationListener(animationListener);
		bottomBar.startAnimation(animation);
	}
	//-------------Title
	public void setTitleBarBgResource(int resource){
		titleBar.setBackgroundResource(resource);
	}
	
	public void setTitleView(View view) {
		titleBar.setVisibility(VISIBLE);
		titleBar.removeAllViews();
		titleBar.addView(view);
	}
	
	public void setTitleViewWithParams(View view, LinearLayout.LayoutParams params) {
		titleBar.setVisibility(VISIBLE);
		titleBar.removeAllViews();
		titleBar.addView(view, params);
	}
	
	/**
	 * Unlike showBottom and hideBottom, this attaches no listener and leaves
	 * animationListener.isShowing untouched.
	 */
	protected void animateTitleOnly(Animation animation) {
		titleBar.startAnimation(animation);
	}
	
	/**
	 * Does the same as animateTitleOnly: it only starts the animation on the title bar.
	 */
	protected void animateTitle(Animation animation) {
		titleBar.startAnimation(animation);
	}
	
}
