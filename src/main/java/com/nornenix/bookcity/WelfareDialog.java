/*
 * A dialog that shows the welfare image. Its content view is inflated with the host activity.
 * onCreate stores the image view on the fragment, where showWelfareIcon sets its bitmap, and makes
 * the fragment its click listener.
 */
package com.nornenix.bookcity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nornenix.R;
import com.nornenix.view.BaseDialog;

class WelfareDialog extends BaseDialog
{
	final XXSYBookCityFragment fragment;

	WelfareDialog(XXSYBookCityFragment fragment, Context context)
	{
		super(context);
		this.fragment = fragment;
	}

	@Override
	protected View getContentView()
	{
		return View.inflate(XXSYBookCityFragment.getHostActivityForContentView(this.fragment), R.layout.welfare_dialog, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		XXSYBookCityFragment.setWelfareDialogImage(this.fragment, (ImageView)this.findViewById(R.id.welfare_dialog_img));
		// The fragment's onClick sends R.id.welfare_dialog_img to openWelfarePage.
		XXSYBookCityFragment.getWelfareDialogImage(this.fragment).setOnClickListener(this.fragment);
	}
}
