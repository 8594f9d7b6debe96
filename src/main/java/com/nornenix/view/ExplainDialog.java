/*
 * Shows a titled explanation text with one button that dismisses it, plus an overlay view sized to
 * the content and made visible in night reading mode. showExplain builds and shows it in one call;
 * the constructor stores title and content before initView, which reads them.
 */
package com.nornenix.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.app.base.DialogHelper;
import com.nornenix.bookread.ReadSettings;

public class ExplainDialog extends DialogHelper {

	private LinearLayout contentLayout;
	private View nightView;
	private TextView titleView;
	private TextView contentText;
	private TextView button;
	private final String title;
	private final CharSequence content;

	private void initView() {
		contentView = View.inflate(activity, R.layout.explain_dialog, null);
		contentLayout= (LinearLayout) contentView.findViewById(R.id.explain_content);
		nightView = contentView.findViewById(R.id.explain_night);
		titleView = (TextView) contentView.findViewById(R.id.explain_title);
		contentText = (TextView) contentView.findViewById(R.id.explain_content_text);
		button = (TextView) contentView.findViewById(R.id.explain_button_tv);
		titleView.setText(title);
		contentText.setText(content);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});

		// The content height is only known after layout, so a one-shot global layout listener
		// removes itself on first call, sets the overlay to full width and the content's measured
		// height, then applies the current night-mode setting.
		ViewTreeObserver vto = contentLayout.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, contentLayout.getHeight());
					nightView.setLayoutParams(layoutParams);
					setNightViewVisible(ReadSettings.getInstance().isNightMode());
				}
			});
		}
	}

	public static void showExplain(Activity activity, String title,
			CharSequence content) {
		ExplainDialog explainDialog = new ExplainDialog(activity, title, content);
		explainDialog.showDialog();
	}

	public ExplainDialog(Activity activity, String title,
			CharSequence content) {
		super(activity);
		// activity is set before initView because the inflate call uses it.
		this.activity = activity;
		this.title = title;
		this.content = content;
		initView();
	}

	protected void setNightViewVisible(boolean visible) {
		try {
			if (visible) {
				nightView.setVisibility(View.VISIBLE);
			}
			else {
				// INVISIBLE hides the overlay but keeps its layout space.
				nightView.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
