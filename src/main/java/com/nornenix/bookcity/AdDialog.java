/*
 * Shows a full-width promotional image in a dialog and handles its two taps: the close icon
 * dismisses the dialog, and the image opens the jump URL in WebEmptyContainerActivity. The dialog
 * does not keep its views itself. It writes them into the owning XXSYBookCityFragment through that
 * class's static setters and reads them back through the matching getters, here and in
 * AdImageTarget. Glide fetches the picture into an AdImageTarget, which sizes the image view once
 * the drawable arrives.
 */
package com.nornenix.bookcity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.GlideHelper;
import com.nornenix.javascript.WebEmptyContainerActivity;

class AdDialog extends BlankDialog
{
	final String imageUrl;
	final String jumpUrl;
	final XXSYBookCityFragment fragment;

	AdDialog(XXSYBookCityFragment fragment, Context context, String imageUrl, String jumpUrl)
	{
		super(context);
		this.fragment = fragment;
		this.imageUrl = imageUrl;
		this.jumpUrl = jumpUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.welfare_dialog);
		// This must be stored before the Glide request below, because AdImageTarget reads the view
		// back through getAdDialogImage when the drawable is ready.
		XXSYBookCityFragment.setAdDialogImage(this.fragment, (ImageView)this.findViewById(R.id.welfare_dialog_img));

		AdImageTarget target = new AdImageTarget(this);
		GlideHelper.withActivity(XXSYBookCityFragment.getHostActivityForAd(this.fragment)).load(this.imageUrl).into(target);

		XXSYBookCityFragment.setAdCloseImage(this.fragment, (ImageView)this.findViewById(R.id.close_img));
		XXSYBookCityFragment.getAdCloseImage(this.fragment).setVisibility(View.VISIBLE);
		XXSYBookCityFragment.getAdCloseImage(this.fragment).setOnClickListener(new View.OnClickListener()
		{
			final AdDialog owner;
			{
				this.owner = AdDialog.this;
			}

			@Override
			public void onClick(View view)
			{
				// Closes the dialog held in the fragment's adDialog field, which showAdDialog sets
				// to this instance before calling show().
				XXSYBookCityFragment.getAdDialog(this.owner.fragment).dismiss();
			}
		});
		XXSYBookCityFragment.getAdDialogImage(this.fragment).setOnClickListener(new View.OnClickListener()
		{
			final AdDialog owner;
			{
				this.owner = AdDialog.this;
			}

			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent();
				intent.setClass(XXSYBookCityFragment.getHostActivityForWelfare(this.owner.fragment), WebEmptyContainerActivity.class);
				intent.putExtra("web_activity_url", this.owner.jumpUrl);
				intent.putExtra("use_txt_close", false);
				intent.putExtra("web_is_set_title", true);
				intent.putExtra("refreshEnable", true);
				XXSYBookCityFragment.getHostActivity(this.owner.fragment).startActivity(intent);

				ActivityHelper.applyOpenAnim(XXSYBookCityFragment.getHostActivityForDialog(this.owner.fragment));
			}

		});
	}
}
