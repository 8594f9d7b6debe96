/*
 * Draws a translucent overlay that shows which screen regions a tap maps to: a central menu box
 * and two L-shaped regions labelled previous page and next page. Their placement depends on
 * orientation and leftMode. onDraw reads orientation, leftMode and getViewHeight to pick one of
 * four layouts, drawing each divider twice before the labels. A tap hides the view by default, and
 * setVisibility sets or clears the activity's fullscreen flag only when enableFullScreen was
 * called first.
 */
package com.nornenix.bookread.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

public class ReadHelpView extends View {
	/**
	 * Only the portrait constant selects the portrait layout; any other value uses the landscape
	 * layout and may shrink the drawn height in getViewHeight.
	 */
	private int orientation =  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	/**
	 * Portrait layout: the centre box spans one third to two thirds of the width and three eighths
	 * to five eighths of the height.
	 */
	private float colRatioOneThird = 1.0f/3;
	private float colRatioTwoThirds = 2.f/3;
	private float rowRatioThreeEighths = 3/8.f;
	private float rowRatioFiveEighths = 5/8.f;
	
	/**
	 * Non-portrait layout: the centre box spans three eighths to five eighths of the width and one
	 * third to two thirds of the height.
	 */
	private float colRatioThreeEighths = 3/8.f;
	private float colRatioFiveEighths = 5/8.f;
	private float rowRatioOneThird = 1.0f/3;
	private float rowRatioTwoThirds = 2.f/3;
	private Paint paint = new Paint();
	/**
	 * Set by enableFullScreen and reset in setVisibility when the view is hidden, so each request
	 * covers a single showing.
	 */
	private boolean fullScreen;
	public ReadHelpView(Context context) {
		this(context, null);
	}

	public void enableFullScreen(){
		fullScreen = true;
	}
	public int getOrientation() {
		return orientation;
	}

	/**
	 * Height of the drawn guide. When the non-portrait layout is shown in a view taller than wide,
	 * the height is scaled by width/height so the guide keeps landscape proportions, e.g. width
	 * 480 and height 800 give 480*480/800 = 288, with integer division truncating.
	 */
	public int getViewHeight() {
		if (orientation !=  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				&& getHeight() > getWidth()) {
			// 如果是竖屏，自动适应在横屏上属于无阅读的正方形
			return getWidth() * getWidth() / getHeight();
		}
		return getHeight();
	}

	public int getViewWidth() {
		return getWidth();
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Context context = getContext();
		Resources r = null == context ? Resources.getSystem() : context.getResources();
		// A shorter guide is centred vertically by translating the canvas, e.g. (800 - 288) / 2 =
		// 256 px, then outlined with a black rectangle and labelled at 14sp instead of 28sp.
		if (getViewHeight() < getHeight()){
			canvas.translate(0, (getHeight() - getViewHeight())/2 );
			paint.setColor(Color.BLACK);
			paint.setStyle(Style.STROKE);
			canvas.drawRect(0, 0, getWidth(), getViewHeight(), paint);
			paint.setStyle(Style.FILL);
			paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, r.getDisplayMetrics()));
		}else {
			paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28, r.getDisplayMetrics()));
		}
		// Landscape layout: vertical dividers at 3/8 and 5/8 of the width, horizontal dividers at
		// 1/3 and 2/3 of the height.
		if (orientation !=  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			// In leftMode the left divider runs down from the top and the right one reaches the
			// bottom, so next page is the left L region and previous page the right one.
			if (leftMode){
				paint.setFakeBoldText(false);
				paint.setColor(0xff636363);
				// 上边横线
				canvas.drawLine(colRatioThreeEighths * getWidth() , 1 + getViewHeight() * rowRatioOneThird , 
						colRatioFiveEighths * getWidth(), 1 + getViewHeight()* rowRatioOneThird , paint);
				// 下边横线
				canvas.drawLine(colRatioThreeEighths * getWidth(), 1 + getViewHeight() * rowRatioTwoThirds, 
						colRatioFiveEighths * getWidth(), 1 + getViewHeight() * rowRatioTwoThirds, paint);
				
				// 左边竖线
				canvas.drawLine(colRatioThreeEighths * getWidth() + 1, 0, colRatioThreeEighths * getWidth()+ 1, getViewHeight()*rowRatioTwoThirds, paint);
				// 右边竖线
				canvas.drawLine(colRatioFiveEighths * getWidth() + 1, getViewHeight()*rowRatioOneThird , colRatioFiveEighths * getWidth() + 1, getViewHeight(), paint);
				// The same dividers without the one-pixel offset, in a lighter grey, drawn over
				// the darker copy so that copy shows as a shadow.
				paint.setColor(0xff747373);
				canvas.drawLine(colRatioThreeEighths * getWidth(), getViewHeight()*rowRatioOneThird , colRatioFiveEighths * getWidth(), getViewHeight()*rowRatioOneThird , paint);
				canvas.drawLine(colRatioThreeEighths * getWidth(), getViewHeight()*rowRatioTwoThirds, colRatioFiveEighths * getWidth(), getViewHeight()*rowRatioTwoThirds, paint);
				canvas.drawLine(colRatioThreeEighths * getWidth(), 0, colRatioThreeEighths * getWidth(), getViewHeight()*rowRatioTwoThirds, paint);
				canvas.drawLine(colRatioFiveEighths * getWidth(), getViewHeight()*rowRatioOneThird , colRatioFiveEighths * getWidth(), getViewHeight(), paint);

				// Labels are centred horizontally by Align.CENTER from the constructor; adding a
				// third of the text size to the middle height lowers the baseline so the glyphs
				// sit roughly centred.
				paint.setColor(0xaadddbdc);
				paint.setFakeBoldText(true);

				// 下一页
				canvas.drawText("下一页", colRatioThreeEighths * getWidth()/2 , getViewHeight()/2 + paint.getTextSize()/3, paint);
				// 菜单
				canvas.drawText("菜单", getWidth()/2 , getViewHeight()/2 + paint.getTextSize()/3, paint);

				// 上一页
				canvas.drawText("上一页", (getWidth()-colRatioFiveEighths*getWidth())/2 +  colRatioFiveEighths*getWidth()  , getViewHeight()/2 + paint.getTextSize()/3, paint);

			}else{
				// Mirror of leftMode: the left divider reaches the bottom and the right one the
				// top, and the previous and next labels swap sides.
				paint.setFakeBoldText(false);
				paint.setColor(0xff636363);

				// 上边横线
				canvas.drawLine(colRatioThreeEighths * getWidth() , 1 + getViewHeight() * rowRatioOneThird , 
						colRatioFiveEighths * getWidth(), 1 + getViewHeight()* rowRatioOneThird , paint);
				// 下边横线
				canvas.drawLine(colRatioThreeEighths * getWidth(), 1 + getViewHeight() * rowRatioTwoThirds, 
						colRatioFiveEighths * getWidth(), 1 + getViewHeight() * rowRatioTwoThirds, paint);
				

				// 左边竖线
				canvas.drawLine(colRatioThreeEighths * getWidth() + 1, getViewHeight()*rowRatioOneThird , colRatioThreeEighths * getWidth() + 1, getViewHeight(), paint);
				// 右边竖线
				canvas.drawLine(colRatioFiveEighths * getWidth() + 1, 0, colRatioFiveEighths * getWidth() + 1, getViewHeight()*rowRatioTwoThirds, paint);
				paint.setColor(0xff747373);
				canvas.drawLine(colRatioThreeEighths * getWidth(), getViewHeight()*rowRatioOneThird , colRatioFiveEighths * getWidth(), getViewHeight()*rowRatioOneThird , paint);
				canvas.drawLine(colRatioThreeEighths * getWidth(), getViewHeight()*rowRatioTwoThirds, colRatioFiveEighths * getWidth(), getViewHeight()*rowRatioTwoThirds, paint);
				canvas.drawLine(colRatioThreeEighths * getWidth(),  getViewHeight()*rowRatioOneThird,  colRatioThreeEighths * getWidth(), getViewHeight(), paint);
				canvas.drawLine(colRatioFiveEighths * getWidth(), 0, colRatioFiveEighths * getWidth(), getViewHeight()*rowRatioTwoThirds, paint);

				paint.setColor(0xaadddbdc);
				paint.setFakeBoldText(true);

				// 上一页
				canvas.drawText("上一页", colRatioThreeEighths * getWidth()/2 , getViewHeight()/2 + paint.getTextSize()/3, paint);
				// 菜单
				canvas.drawText("菜单", getWidth()/2 , getViewHeight()/2 + paint.getTextSize()/3, paint);

				// 下一页
				canvas.drawText("下一页", (getWidth()-colRatioFiveEighths*getWidth())/2 +  colRatioFiveEighths*getWidth()  , getViewHeight()/2 + paint.getTextSize()/3, paint);

			}
		}else{
			// Portrait with leftMode: previous page is labelled in the top band right of the
			// one-third line, at x = (w - w/3)/2 + w/3 = 2w/3 and y = 3h/16. Next page is labelled
			// in the bottom band left of the two-thirds line, at x = w/3 and y = 13h/16.
			if (leftMode){
				paint.setFakeBoldText(false);
				paint.setColor(0xff636363);
				// 上边横线
				canvas.drawLine(colRatioOneThird * getWidth() , 1 + getViewHeight() * rowRatioThreeEighths , 
						colRatioTwoThirds * getWidth(), 1 + getViewHeight()* rowRatioThreeEighths , paint);
				// 下边横线
				canvas.drawLine(colRatioOneThird * getWidth(), 1 + getViewHeight() * rowRatioFiveEighths, 
						colRatioTwoThirds * getWidth(), 1 + getViewHeight() * rowRatioFiveEighths, paint);

				// 左边竖线
				canvas.drawLine(colRatioOneThird * getWidth() + 1, 0, colRatioOneThird * getWidth()+ 1, getViewHeight()*rowRatioFiveEighths, paint);
				// 右边竖线
				canvas.drawLine(colRatioTwoThirds * getWidth() + 1, getViewHeight()*rowRatioThreeEighths, colRatioTwoThirds * getWidth() + 1, getViewHeight(), paint);
				
				paint.setColor(0xff747373);
				canvas.drawLine(colRatioOneThird * getWidth(), getViewHeight()*rowRatioThreeEighths , colRatioTwoThirds * getWidth(), getViewHeight()*rowRatioThreeEighths , paint);
				canvas.drawLine(colRatioOneThird * getWidth(), getViewHeight()*rowRatioFiveEighths, colRatioTwoThirds * getWidth(), getViewHeight()*rowRatioFiveEighths, paint);
				canvas.drawLine(colRatioOneThird * getWidth(), 0, colRatioOneThird * getWidth(), getViewHeight()*rowRatioFiveEighths, paint);
				canvas.drawLine(colRatioTwoThirds * getWidth(), getViewHeight()*rowRatioThreeEighths , colRatioTwoThirds * getWidth(), getViewHeight(), paint);

				paint.setColor(0xaadddbdc);
				paint.setFakeBoldText(true);

				// 上一页
				canvas.drawText("上一页", (getWidth()-colRatioOneThird*getWidth())/2 + colRatioOneThird*getWidth(), rowRatioThreeEighths*getViewHeight()/2 + paint.getTextSize()/3, paint);
				// 菜单
				canvas.drawText("菜单", getWidth()/2 , getViewHeight()/2 + paint.getTextSize()/3, paint);

				// 下一页
				canvas.drawText("下一页", colRatioTwoThirds*getWidth()/2, (getViewHeight()-rowRatioFiveEighths*getViewHeight())/2 + rowRatioFiveEighths*getViewHeight() + paint.getTextSize()/3, paint);

			}else{
				// Portrait mirror: previous page sits top-left at x = w/3 and next page
				// bottom-right at x = 2w/3.
				paint.setFakeBoldText(false);
				paint.setColor(0xff636363);

				// 上边横线
				canvas.drawLine(colRatioOneThird * getWidth() , 1 + getViewHeight() * rowRatioThreeEighths , 
						colRatioTwoThirds * getWidth(), 1 + getViewHeight()* rowRatioThreeEighths , paint);
				// 下边横线
				canvas.drawLine(colRatioOneThird * getWidth(), 1 + getViewHeight() * rowRatioFiveEighths, 
						colRatioTwoThirds * getWidth(), 1 + getViewHeight() * rowRatioFiveEighths, paint);

				// 左边竖线
				canvas.drawLine(colRatioOneThird * getWidth() + 1, getViewHeight()*rowRatioThreeEighths , colRatioOneThird * getWidth() + 1, getViewHeight(), paint);
				// 右边竖线
				canvas.drawLine(colRatioTwoThirds * getWidth() + 1, 0, colRatioTwoThirds * getWidth() + 1, getViewHeight()*rowRatioFiveEighths, paint);
				
				paint.setColor(0xff747373);
				canvas.drawLine(colRatioOneThird * getWidth(), getViewHeight()*rowRatioThreeEighths , colRatioTwoThirds * getWidth(), getViewHeight()*rowRatioThreeEighths , paint);
				canvas.drawLine(colRatioOneThird * getWidth(), getViewHeight()*rowRatioFiveEighths, colRatioTwoThirds * getWidth(), getViewHeight()*rowRatioFiveEighths, paint);
				canvas.drawLine(colRatioOneThird * getWidth(),  getViewHeight()*rowRatioThreeEighths,  colRatioOneThird * getWidth(), getViewHeight(), paint);
				canvas.drawLine(colRatioTwoThirds * getWidth(), 0, colRatioTwoThirds * getWidth(), getViewHeight()*rowRatioFiveEighths, paint);

				paint.setColor(0xaadddbdc);
				paint.setFakeBoldText(true);

				// 上一页
				canvas.drawText("上一页", colRatioTwoThirds * getWidth()/2 , rowRatioThreeEighths*getViewHeight()/2 + paint.getTextSize()/3, paint);
				// 菜单
				canvas.drawText("菜单", getWidth()/2 , getViewHeight()/2 + paint.getTextSize()/3, paint);

				// 下一页
				canvas.drawText("下一页", (getWidth()-colRatioOneThird*getWidth())/2 + colRatioOneThird*getWidth(), (getViewHeight()-rowRatioFiveEighths*getViewHeight())/2 + rowRatioFiveEighths*getViewHeight() + paint.getTextSize()/3, paint);

			}
		}

	}
	

	/**
	 * Chooses which side gets next page; setLeftMode does not request a redraw, so a change
	 * appears on the next onDraw.
	 */
	private boolean leftMode;

	/**
	 * After enableFullScreen, showing the view adds the window's fullscreen flag, while any other
	 * visibility clears it and resets the request; in that case the context must be an Activity
	 * for the casts.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(fullScreen){
			if (visibility == View.VISIBLE){
				((Activity)getContext()).getWindow().addFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}else{
				((Activity)getContext()).getWindow().clearFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN);
				fullScreen = false;
			}
		}
	}

	public ReadHelpView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReadHelpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setAntiAlias(true);
		paint.setTextAlign(Align.CENTER);
		// Width 0 draws hairlines one pixel wide regardless of canvas scaling.
		paint.setStrokeWidth(0.0f);
		// Alpha 0xe5 keeps the dark background slightly translucent over the page.
		setBackgroundColor(0xe5110f08);
		final ReadHelpView helpView = this;
		// By default any tap hides the guide, which also clears fullscreen via setVisibility;
		// setClickListener replaces this listener, after which this code no longer hides the view.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				helpView.setVisibility(View.GONE);
			}
		});
	}


	/**
	 * postInvalidate queues a redraw and may be called off the UI thread.
	 */
	public void setOrientation(int orientation){
		this.orientation = orientation;
		this.postInvalidate();
	}

	public void setClickListener(OnClickListener listener){
		setOnClickListener(listener);
	}

	public void setLeftMode(boolean mode){
		this.leftMode = mode;
	}

}
