/*
 * Receives the drawable that Glide loads for an AdDialog and scales the dialog's image view to it,
 * keeping the drawable's aspect ratio with the width fixed at 70% of the screen width. It then
 * hands the same URL to ImageUtils, which puts the picture into that view.
 */
package com.nornenix.bookcity;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;

class AdImageTarget extends CustomTarget<Drawable>
{
	final AdDialog owner;

	AdImageTarget(AdDialog owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition)
	{
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Logger.logDebug(XXSYBookCityFragment.getLogger(this.owner.fragment), "showHuodongDialog------------->img size---->" + width + ", " + height);
		int screenWidth = NetworkUtil.getScreenWidth();
		float times;
		// Scale factor that makes the width 0.7 of the screen: a 1080 px screen and a 600×800
		// drawable give times 1.26, so the view becomes 756×1008.
		times = screenWidth * 0.7F / (float)width;

		ViewGroup.LayoutParams params = XXSYBookCityFragment.getAdDialogImage(this.owner.fragment).getLayoutParams();
		if (params != null)
		{
			params.width = (int)(width * times);
			params.height = (int)(height * times);
			XXSYBookCityFragment.getAdDialogImage(this.owner.fragment).setLayoutParams(params);
		}

		ImageUtils.doLoadImageUrl(XXSYBookCityFragment.getAdDialogImage(this.owner.fragment), this.owner.imageUrl);
	}

	/**
	 * This and onLoadFailed are both empty, so after a failed load the view keeps its layout size
	 * and gets no image from this target.
	 */
	@Override
	public void onLoadCleared(@Nullable Drawable placeholder)
	{

	}

	@Override
	public void onLoadFailed(@Nullable Drawable errorDrawable)
	{

	}
}
