/*
 * Shows a guide screen that closes when either of its two dismiss images is tapped, and reports
 * page and session timing to analytics between onResume and onPause. The intent extra "guide"
 * selects the variant: type 3 swaps which dismiss image is visible and loads a night guide
 * drawable as a bitmap, which onDestroy recycles.
 */
package com.nornenix.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nornenix.thirdplatform.AnalyticsTracker;
import com.nornenix.NetworkUtil;
import com.nornenix.R;

public class XXSYGuideActivity extends Activity implements View.OnClickListener {
	private ImageView iseeView = null;
	private ImageView isee2View = null;
	private ImageView guideImage = null;
	private int guideType = 0;
	private Bitmap guideBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.guide);
		// A missing extra gives 0, which keeps the layout's default image and dismiss image.
		guideType = getIntent().getIntExtra("guide", 0);
		guideImage = (ImageView) findViewById(R.id.guide);
		iseeView = (ImageView) findViewById(R.id.isee);
		isee2View = (ImageView) findViewById(R.id.isee2);
		iseeView.setOnClickListener(this);
		isee2View.setOnClickListener(this);
		if (guideType == 3) {
			iseeView.setVisibility(View.GONE);
			isee2View.setVisibility(View.VISIBLE);
			guideBitmap = NetworkUtil.decodeBitmap(R.drawable.guide_pc_night);
			guideImage.setImageBitmap(guideBitmap);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.isee:
				finish();
				break;
			case R.id.isee2:
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only type 3 creates a bitmap here, so other types skip this; nulling the field after
		// recycle keeps the recycled bitmap from being used again.
		if (guideBitmap != null) {
			guideBitmap.recycle();
			guideBitmap = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page tracking ends before the session pauses, the reverse of the order in onResume.
		AnalyticsTracker.endPageTracking(this);
		AnalyticsTracker.pauseSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.startPageTracking(this);
		AnalyticsTracker.resumeSession(this);
	}
}
