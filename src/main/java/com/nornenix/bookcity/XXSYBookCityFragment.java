/*
 * Runs the book-city screen: a tab strip over a ViewPager whose pages come from a header list,
 * plus a search entry, a welfare icon and dialog, an ad dialog and a floating image. Headers are
 * first loaded from a cache or a bundled asset, then refreshed from the network through
 * HeaderDataCallback. Network callbacks mostly reach the views by broadcasting message codes,
 * which handleMessage2 turns into view updates, dialogs and further requests. When the views are
 * built, the welfare flow runs. User id "0" gets a once-a-day welfare dialog or an ad request, and
 * other users go through the new-user check, which ends in the welfare dialog or an ad. Selecting
 * a page recolours the head area and reports a page view whenever the page id changes.
 */
package com.nornenix.bookcity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.app.XXSYSearchActivity;
import com.nornenix.app.base.XXSYFragmentBase;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.Entity.Advertisement;
import com.nornenix.app.webservice.Entity.BookCityHeader;
import com.nornenix.app.webservice.Entity.NewUser;
import com.nornenix.app.webservice.Entity.PageInfo;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.app.webservice.WebWrapper.GetAdvertisementCb;
import com.nornenix.app.webservice.WebWrapper.GetAdvertisementReq;
import com.nornenix.app.webservice.WebWrapper.GetAdvertisementRsp;
import com.nornenix.app.webservice.WebWrapper.GetFloatingDataReq;
import com.nornenix.app.webservice.WebWrapper.GetHeaderDataReq;
import com.nornenix.app.webservice.WebWrapper.NewUserCb;
import com.nornenix.app.webservice.WebWrapper.NewUserReq;
import com.nornenix.app.webservice.WebWrapper.NewUserRsp;
import com.nornenix.app.webservice.WebWrapper.StatisticExposeCb;
import com.nornenix.app.webservice.WebWrapper.StatisticExposeReq;
import com.nornenix.app.webservice.WebWrapper.StatisticExposeRsp;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.login.LoginHelper;
import com.nornenix.GlobalSettings;
import com.nornenix.UserSession;
import com.nornenix.AppConstants;
import com.nornenix.Logger;
import com.nornenix.Logger.LogConfig;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.view.XXSYPagerSlidingTabStrip;
import com.nornenix.view.BaseDialog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书城
 */
public class XXSYBookCityFragment extends XXSYFragmentBase implements OnPageChangeListener
{

	/**
	 * The log configuration used by every Logger call here, and by AdImageTarget through
	 * getLogger; its tag is the class's simple name.
	 */
	private final LogConfig logger4 = new LogConfig()
	{

		@Override
		public String tag()
		{

			return XXSYBookCityFragment.class.getSimpleName();
		}

		@Override
		public int logLevel()
		{

			return Logger.LOG_LEVEL;
		}
	};
	private RelativeLayout headRoot;
	private LinearLayout searchLayout;
	private ImageView searchImg;
	private View rootView;
	private NoScrollViewPager viewPager;
	private ViewPagerScroller viewPagerScroller;
	private XXSYPagerSlidingTabStrip tabStrip;
	private MyPagerAdapter pagerAdapter;
	/**
	 * Replaced as a whole by loadHeaderCache, and by HeaderDataCallback via setHeaders. The pager
	 * adapter is given this same list, so a replacement reaches the pager only when a new adapter
	 * is built.
	 */
	private ArrayList<BookCityHeader> headers = new ArrayList<BookCityHeader>();
	/**
	 * Static, so the selected page index is shared by every instance and can be read from other
	 * classes without a reference.
	 */
	public static int currentPage;
	/**
	 * Holds one ready flag per header. It is rebuilt at the header count whenever headers load,
	 * and HeaderDataCallback sets only index 0.
	 */
	public static boolean[] pageLoaded;

	/**
	 * Copied from the selected header in onPageSelected and passed to the search screen as the
	 * "isboy" extra.
	 */
	private int isBoy;
	private ImageView divideImg;
	public static int currentPageId;
	private BaseDialog welfareDialog;
	private Bitmap shareWelfareBitmap;

	private ImageView welfareDialogImage;
	private Bitmap dayWelfareBitmap;

	private BlankDialog adDialog;
	private ImageView adDialogImage;

	private ImageView welfareImg;

	/**
	 * Bound to the main looper, so posted runnables touch views on the UI thread; onDestroy drops
	 * anything still queued.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private ImageView adCloseImage;

	private ImageView floatingImg;
	/**
	 * Set by FloatingDataCallback before it sends MSG_FLOATING_IMG; read both when showing the
	 * floating image and when it is tapped.
	 */
	private Entity.FloatingImgData floatingImgData;

	private BookCityHeader currentHeader;
	/**
	 * Toggled by the 50855936 and 50921472 broadcasts. When it is true, a header with index 0 gets
	 * the fixed white head instead of the banner colour.
	 */
	private boolean headScrollEnabled;

	private Bitmap normalWelfareBitmap;

	private View headShape;

	private static final int MSG_RESERVED = 33816576;
	/**
	 * Codes for the messages this fragment broadcasts from its network callbacks and handles
	 * itself in handleMessage2.
	 */
	private static final int MSG_NEW_USER_WELFARE = 33816577;
	private static final int MSG_UPDATE_HEADER_DATA = 33816578;
	private static final int MSG_NO_NEW_USER_WELFARE = 33816579;
	private static final int MSG_HUO_DONG = 33816580;
	private static final int MSG_FLOATING_IMG = 33816581;

	private void initViews()
	{

		headShape = rootView.findViewById(R.id.head_shape);
		searchLayout = (LinearLayout)rootView.findViewById(R.id.sousuo_layout);
		searchImg = (ImageView)rootView.findViewById(R.id.sousuo_img);
		divideImg = (ImageView)rootView.findViewById(R.id.divide_view);
		welfareImg = (ImageView)rootView.findViewById(R.id.welfare_img);
		floatingImg = (ImageView)rootView.findViewById(R.id.bookcity_floating_img);
		headRoot = (RelativeLayout)rootView.findViewById(R.id.bookcity_head);
		viewPager = (NoScrollViewPager)rootView.findViewById(R.id.bookcity_viewpager);
		tabStrip = (XXSYPagerSlidingTabStrip)rootView.findViewById(R.id.bookcity_pagerslidingtabstrip);

		// Must run before the adapter is created, so the first adapter receives the cached or
		// bundled headers.
		loadHeaderCache();

		pagerAdapter = new MyPagerAdapter(getChildFragmentManager());
		pagerAdapter.setHeaders(headers);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setOnPageChangeListener(this);
		tabStrip.setViewPager(viewPager);

		// 用反射替换ViewPager的mScroller, 固定滑动时长
		Field mScroller;
		try
		{
			viewPagerScroller = new ViewPagerScroller(viewPager.getContext());
			// Replaces ViewPager's private mScroller with ViewPagerScroller, so page animations
			// use its fixed duration. If the field cannot be found or set, the exception is logged
			// and the default scroller stays.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			mScroller.set(viewPager, viewPagerScroller);

			if (viewPager.getAdapter() == null)
				throw new IllegalStateException("ViewPager does not have adapter instance.");
			Logger.log(logger4, "initView---------11111111");
		}
		catch (NoSuchFieldException e)
		{
			Logger.log(logger4, "" + e);
		}
		catch (IllegalArgumentException e)
		{
			Logger.log(logger4, "" + e);
		}
		catch (IllegalAccessException e)
		{
			Logger.log(logger4, "" + e);
		}

		searchLayout.setOnClickListener(this);
		welfareImg.setOnClickListener(this);
		floatingImg.setOnClickListener(this);

		ReadApplicationLike.firstIntoCity = false;
		// Runs last because it uses welfareImg, which is looked up above.
		checkWelfareAndLoad();
	}

	/**
	 * Reads headers from the cache, falling back to the asset bookcity_header.json when the cache
	 * is empty or is not valid JSON, and sizes pageLoaded to match. Any failure, including bad
	 * asset JSON, is only printed, and headers and pageLoaded stay as they were.
	 */
	private void loadHeaderCache()
	{

		try
		{
			String cache = NetworkUtil.readCache("bookcity_header", "nornenix");
			String json = TextUtils.isEmpty(cache) || !NetworkUtil.isValidJson(cache) ? new String(readAssetBytes(getContext(), "bookcity_header.json")) : cache;
			headers = new Gson().fromJson(json, new TypeToken<ArrayList<BookCityHeader>>()
			{
			}.getType());
			pageLoaded = new boolean[headers.size()];
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * For user id "0", the welfare dialog appears at most once per calendar day. The stored
	 * yyyyMMdd date is compared with today's and updated before the dialog shows, so a second
	 * entry on the same day requests an ad instead. Any other user id goes through the new-user
	 * check.
	 */
	private void checkWelfareAndLoad()
	{

		if ("0".equals(UserSession.getUserId()))
		{
			String date = NetworkUtil.formatDate("yyyyMMdd");
			String cacheDate = GlobalSettings.getLastWelfareDate();
			if (!cacheDate.equals(date))
			{
				GlobalSettings.setLastWelfareDate(date);
				// show() runs WelfareDialog.onCreate, which stores welfareDialogImage, so
				// showWelfareIcon below has a view to set.
				showWelfareDialog();
				// With no cached welfare, the normal picture (type 1) is used; otherwise the share
				// picture (type 0) is used.
				if (GlobalSettings.getCachedWelfare() == null)
					showWelfareIcon(1, 0);
				else
					showWelfareIcon(0, 0);
			}
			else
			{
				requestAdvertisement();
			}
			welfareImg.setVisibility(View.VISIBLE);
		}
		else
		{
			requestNewUserMessage();
		}
	}

	/**
	 * Puts a round-cornered welfare picture into the dialog image: type 0 is the share picture, 1
	 * the normal picture and 2 the picture for the login day. The day is capped at 5, so day 7
	 * uses day5, and type 2 with day 0 sets nothing. The uncornered source is recycled only when
	 * roundCorners returned a different bitmap, so the bitmap shown is never the recycled one. Any
	 * error is passed to reportCrash.
	 */
	private void showWelfareIcon(int type, int day)
	{

		try
		{
			Bitmap shareWelfare = null;
			Bitmap normalWelfare = null;
			int[] drawableIds = new int[] {R.drawable.day1, R.drawable.day2, R.drawable.day3, R.drawable.day4, R.drawable.day5};
			Bitmap dayWelfare = null;

			shareWelfare = NetworkUtil.loadBitmapResource(R.drawable.share_welfare_dialog_img);
			normalWelfare = NetworkUtil.loadBitmapResource(R.drawable.normal_welfare_dialog__img);

			if (type == 2 && day > 0)
			{
				if (day > drawableIds.length)
					day = drawableIds.length;
				dayWelfare = NetworkUtil.loadBitmapResource(drawableIds[day - 1]);
			}

			switch (type)
			{
				case 0: // 分享福利图
				{
					if (shareWelfare != null)
					{
						shareWelfareBitmap = NetworkUtil.roundCorners(shareWelfare);
						welfareDialogImage.setImageBitmap(shareWelfareBitmap);
						if (shareWelfareBitmap != shareWelfare)
						{
							shareWelfare.recycle();
						}
					}
					break;
				}
				case 1: // 普通福利图
				{
					if (normalWelfare != null)
					{
						normalWelfareBitmap = NetworkUtil.roundCorners(normalWelfare);
						welfareDialogImage.setImageBitmap(normalWelfareBitmap);
						if (normalWelfareBitmap != normalWelfare)
						{
							normalWelfare.recycle();
						}
					}
					break;
				}
				case 2: // 按登录天数的福利图
				{
					if (dayWelfare != null)
					{
						dayWelfareBitmap = NetworkUtil.roundCorners(dayWelfare);
						welfareDialogImage.setImageBitmap(dayWelfareBitmap);
						if (dayWelfareBitmap != dayWelfare)
						{
							dayWelfare.recycle();
						}
					}
					break;
				}
			}
		}
		catch (Throwable e)
		{
			NetworkUtil.reportCrash();
		}
	}

	/**
	 * Runs only when NetworkUtil.isNewUserEligible() is true; otherwise nothing is sent and no
	 * follow-up message arrives. A good response broadcasts MSG_NEW_USER_WELFARE with the NewUser.
	 * Any failure broadcasts MSG_NO_NEW_USER_WELFARE, which falls back to the ad request.
	 */
	private void requestNewUserMessage()
	{

		if (NetworkUtil.isNewUserEligible())
		{
			NewUserReq req = new NewUserReq(UserSession.getUserId());
			WebWrapper.getNewUserMessage(req, new NewUserCb()
			{

				@Override
				public void onNewUser(int requestId, NewUserRsp response)
				{

					if (requestId == 0 && response != null && response.Code == 0 && response.Data != null)
					{
						NewUser newUser = response.Data;
						broadcastMessage(MSG_NEW_USER_WELFARE, newUser);
					}
					else
					{
						broadcastMessage(MSG_NO_NEW_USER_WELFARE, "");
					}
				}
			});
		}
	}

	/**
	 * The first argument becomes AdDialog's jumpUrl and the second its imageUrl, matching the
	 * MSG_HUO_DONG caller, which passes htmlUrl and then imageUrl.
	 */
	private void showAdDialog(String tiaoZhuanUrlString, String tuPianUrlString)
	{

		adDialog = new AdDialog(this, activity, tuPianUrlString, tiaoZhuanUrlString);
		adDialog.show();
	}

	private void showWelfareDialog()
	{

		// A new dialog is created on each call. The field keeps only the latest one, which
		// openWelfarePage, the new-user cases and onDestroy dismiss.
		welfareDialog = new WelfareDialog(this, activity);
		welfareDialog.setCancelable(true);
		welfareDialog.show();
	}

	/**
	 * Logged-out users get the login flow instead. clickNewWelfare is set so that case 0 in
	 * handleMessage2 does not pop the new-user welfare dialog again.
	 */
	private void openWelfarePage()
	{

		if (welfareDialog != null)
			welfareDialog.dismiss();

		if (!UserSession.isLoggedIn())
		{
			ReadApplicationLike.clickNewWelfare = true;
			new LoginHelper(activity);
			return;
		}
		Intent intent = new Intent();
		intent.setClass(activity, WebEmptyContainerActivity.class);
		intent.putExtra("web_activity_url", AppConstants.NEW_WELFARE_URL);
		intent.putExtra("use_txt_close", false);
		intent.putExtra("web_title", "新人福利");
		intent.putExtra("web_is_set_title", false);
		intent.putExtra("refreshEnable", true);
		activity.startActivity(intent);

		ActivityHelper.applyOpenAnim(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		Logger.log(logger4, "oncreatview:XXSYBookCityFragment");

		rootView = inflater.inflate(R.layout.bookcity_fragment, container, false);
		initViews();

		return rootView;
	}

	/**
	 * Returns true for every code handled here; any other code goes to the base class, and its
	 * result is returned.
	 */
	@Override
	public boolean handleMessage2(Message msg)
	{

		boolean consumed = true;
		switch (msg.what)
		{
			case 50593792: // 获取头部导航
			{
				Logger.log(logger4, "onHandleMessage: MSG_BASE_BROADCAST_UPDATE_BOOKCITY_HEADER");
				// Refreshes the headers; on success the reply comes back from HeaderDataCallback
				// as MSG_UPDATE_HEADER_DATA.
				requestHeaderData();
				break;
			}
			case MSG_NEW_USER_WELFARE: // 新人福利
			{
				Logger.log(logger4, "onHandleMessage: NEW_USER_WELFARE");
				NewUser newUser = (NewUser)msg.obj;
				if (newUser == null)
					break;
				// userType 0 may show the day-based welfare dialog. Types 1 and 2 hide the welfare
				// icon, request an ad and dismiss any welfare dialog. Other values only request an
				// ad.
				switch (newUser.userType)
				{
					case 0:
					{
						if (!ReadApplicationLike.clickNewWelfare) // 点击过福利按钮, 就不再弹框
						{
							String date = NetworkUtil.formatDate("yyyyMMdd");
							String cacheDate = GlobalSettings.getLastNewUserDate();
							// The dialog shows at most once per day, and is skipped when
							// userLoginDay is 0, for which showWelfareIcon type 2 sets no picture.
							if (!cacheDate.equals(date) && newUser.userLoginDay > 0)
							{
								GlobalSettings.setLastNewUserDate(date);
								showWelfareDialog();
								showWelfareIcon(2, newUser.userLoginDay);
							}
						}
						welfareImg.setVisibility(View.VISIBLE);
						break;
					}
					case 1:
					{
						welfareImg.setVisibility(View.GONE);
						requestAdvertisement();
						if (welfareDialog != null)
							welfareDialog.dismiss();
						break;
					}
					case 2:
					{
						requestAdvertisement();
						welfareImg.setVisibility(View.GONE);
						if (welfareDialog != null)
							welfareDialog.dismiss();
						break;
					}
					default:
					{
						requestAdvertisement();
						break;
					}
				}
				break;
			}
			case MSG_NO_NEW_USER_WELFARE: // 新人福利接口异常,容错跳过
			{
				Logger.log(logger4, "onHandleMessage: NO_NEW_USER_WELFARE");
				requestAdvertisement();
				break;
			}

			// Repeats the new-user check, which ends in a welfare dialog or an ad request.
			case 50331648:
			{
				requestNewUserMessage();
				break;
			}
			case 50790400: // 颜色、字体
			{
				Logger.log(logger4, "onHandleMessage: MSG_BASE_BROADCAST_UPDATE_HEADLAYOUT");

				// A fixed colour is used when exposure is enabled; otherwise msg.obj must be an
				// Integer colour, as loadBookCityBanner sends.
				int color = -4276546;
				if (!AppGlobals.isExposeEnabled())
				{
					color = (Integer)(msg.obj);
				}

				headRoot.setBackgroundColor(color);

				// 创建具有渐变的背景
				int colors[] = {color, 0x00000000};
				// The head area takes the solid colour, and the shape below it fades from that
				// colour to fully transparent.
				GradientDrawable gradient = new GradientDrawable(Orientation.TOP_BOTTOM, colors);
				headShape.setBackgroundDrawable(gradient);
				double r = Color.red(color);
				double g = Color.green(color);
				double b = Color.blue(color);
				// Pure white gives 0 and pure black gives 1. Mid grey (128,128,128) gives about
				// 0.498, just under 0.5, so it gets black text.
				float deep = (float)(1 - (r * 0.299 + g * 0.587 + b * 0.114) / 255);// 颜色的深度
				String colorString = "#ffffff";
				if (deep < 0.5)
					colorString = "#000000";

				if (colorString.equals("#ffffff")) // 背景是深色的, 设置字体颜色为白色
				{
					// A dark background gets white icons, tab text and indicator. Both branches
					// cast activity to XXSYMainActivity to set the status colours, so the host
					// must be that class.
					searchImg.setImageResource(R.drawable.sousuo_white);
					divideImg.setImageResource(R.drawable.divide_bookcity_white);
					tabStrip.setTabTextColors(0xffffffff, 0xffffffff);
					tabStrip.setIndicatorColor(0xffffffff);
					((XXSYMainActivity)activity).applyStatusColors(color, 0xffffffff);

				}
				else// 背景是浅色的, 设置字体颜色为黑色
				{
					searchImg.setImageResource(R.drawable.sousuo_black);
					divideImg.setImageResource(R.drawable.divide_bookcity);
					tabStrip.setTabTextColors(0xff000000, 0xff000000);
					tabStrip.setIndicatorColor(0xff000000);
					((XXSYMainActivity)activity).applyStatusColors(color, 0xff000000);
				}

				break;
			}
			case 50921472:
			{
				Logger.log(logger4, "XXSYBookCityFragment: onPageSelected: MSG_BASE_BROADCAST_SCROLL_NO");
				// Both scroll broadcasts set the flag and then re-run onPageSelected(0), so page
				// 0's head colours follow the new mode at once.
				headScrollEnabled = false;
				onPageSelected(0);
				break;
			}
			case 50855936:
			{
				Logger.log(logger4, "XXSYBookCityFragment: onPageSelected: MSG_BASE_BROADCAST_SCROLL");
				headScrollEnabled = true;
				onPageSelected(0);
				break;
			}
			case MSG_UPDATE_HEADER_DATA: // 更新头部
			{
				Logger.log(logger4, "onHandleMessage: UPDATE_HEADER_DATA");

				// A fresh adapter is needed because the old one still holds the previous header
				// list. Page 0 is then selected, matching the tab reset in HeaderDataCallback.
				pagerAdapter = new MyPagerAdapter(getChildFragmentManager());
				pagerAdapter.setHeaders(headers);
				viewPager.removeAllViews();
				viewPager.setAdapter(pagerAdapter);
				tabStrip.notifyDataSetChanged();

				onPageSelected(0);

				break;
			}
			case MSG_HUO_DONG:
			{
				Logger.log(logger4, "onHandleMessage: HUO_DONG");
				Advertisement advertisement = (Advertisement)msg.obj;
				// Records the ad's updateTime in GlobalSettings before showing its dialog.
				GlobalSettings.setHuodongUpdateTime(advertisement.updateTime);
				showAdDialog(advertisement.htmlUrl, advertisement.imageUrl);
				break;
			}
			case MSG_FLOATING_IMG:
			{
				// Shows the floating image only when the data and its ImgUrl exist; otherwise its
				// visibility is left as it is.
				if (floatingImgData != null && !TextUtils.isEmpty(floatingImgData.ImgUrl))
				{
					floatingImg.setVisibility(View.VISIBLE);
					ImageUtils.doLoadImageUrl(floatingImg, floatingImgData.ImgUrl);
				}
				break;
			}
			default:
			{
				consumed = super.handleMessage2(msg);
				break;
			}

		}

		return consumed;
	}

	@Override
	public void onClick(View v)
	{

		super.onClick(v);
		// A tap on the floating image needs a JumpUrl, or a toast is shown instead. The welfare
		// icon and the welfare dialog image both open the welfare page.
		switch (v.getId())
		{
			case R.id.bookcity_floating_img:
			{
				if (floatingImgData != null && !TextUtils.isEmpty(floatingImgData.JumpUrl))
				{
					Intent intent = new Intent();
					intent.setClass(activity, WebEmptyContainerActivity.class);
					intent.putExtra("web_activity_url", floatingImgData.JumpUrl);
					intent.putExtra("use_txt_close", false);
					intent.putExtra("web_is_set_title", true);
					intent.putExtra("refreshEnable", true);
					activity.startActivity(intent);

					ActivityHelper.applyOpenAnim(activity);
					break;
				}
				ToastUtil.showToast("数据格式错误,请重试");
				break;
			}
			case R.id.sousuo_layout:
			{
				Intent intent = new Intent(activity, XXSYSearchActivity.class);
				intent.putExtra("isboy", isBoy);
				startActivity(intent);

				ActivityHelper.applyOpenAnim(activity);
				break;
			}
			case R.id.welfare_dialog_img:
			case R.id.welfare_img:
				openWelfarePage();
				break;
			default:
				break;
		}
	}

	/**
	 * Skipped when there is no network. The callback broadcasts MSG_HUO_DONG only for a successful
	 * response that carries an Advertisement; anything else produces no ad dialog.
	 */
	private void requestAdvertisement()
	{

		if (NetworkUtil.isNetworkAvailable())
		{
			String updateTime = GlobalSettings.getHuodongTime();
			GetAdvertisementReq req = new GetAdvertisementReq(UserSession.getUserId(), updateTime);
			WebWrapper.getAdvertisement(req, new GetAdvertisementCb()
			{

				@Override
				public void onGetAdvertisement(int requestId, GetAdvertisementRsp response)
				{

					if (requestId == 0 && response != null && response.Code == 0)
					{
						Advertisement advertisement = response.Data;
						if (advertisement != null)
							broadcastMessage(MSG_HUO_DONG, advertisement);
					}
				}
			});
		}
	}

	/**
	 * Only page 0 has a banner colour. It comes from the Src of item DataFragment.clickedPos in
	 * the first element's "items", read from the cache or the bundled asset and then looked up in
	 * BookCityDatabase. If there is no record, a fixed colour is used. A parse failure leaves the
	 * head colours unchanged.
	 */
	private void loadBookCityBanner(int page)
	{

		// 刷新Header的banner colors
		switch (page)
		{
			case 0:
			{
				try
				{
					// 取预加载数据里banner的color
					String data = NetworkUtil.readCache("book_city_0", "nornenix");
					if (TextUtils.isEmpty(data))
						data = new String(readAssetBytes(activity, "book_city_0.json"));

					String Src = null;
					if (!TextUtils.isEmpty(data))
					{
						JSONArray arr = new JSONArray(data);
						JSONObject jo = arr.optJSONObject(0);
						JSONArray items = jo.optJSONArray("items");
						// With clickedPos 2, items needs at least 3 entries; otherwise Src stays
						// null and findByKey is called with null.
						if (items != null && items.length() > DataFragment.clickedPos)
						{
							jo = items.optJSONObject(DataFragment.clickedPos);
							Src = jo.optString("Src");
						}
					}

					BookCityDatabase.HeadColorRecord r = BookCityDatabase.getInstance().findByKey(Src);
					if (r != null)
						broadcastMessage(50790400, r.headColor);
					else
						broadcastMessage(50790400, 0xffed6b89);
				}
				catch (Throwable tr)
				{
					tr.printStackTrace();
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * 把文件内容, 读成字节数组
	 *
	 * @param ctx
	 *            上下文
	 * @param fileName
	 *            assets里的文件名, 相对路径
	 * @return 文件内容的字节数组
	 */
	public static byte[] readAssetBytes(Context ctx, String fileName)
	{

		// Sizes the buffer from available() and reads once. Returns null if the asset cannot be
		// opened or read, and closes the buffered stream in finally.
		AssetManager am = ctx.getAssets();
		InputStream is = null;
		try
		{
			is = am.open(fileName);
			if (is == null)
				return null;

			byte[] result = null;
			BufferedInputStream bis = null;
			try
			{
				bis = new BufferedInputStream(is);
				result = new byte[bis.available()];
				bis.read(result);
			}
			catch (IOException e)
			{
				return null;
			}
			finally
			{
				if (bis != null)
					try
					{
						bis.close();
					}
					catch (Exception e)
					{
						// quiet
					}
			}
			return result;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Downloads and decodes an image on the calling thread. Returns null for an empty src or on
	 * any exception, including a network error.
	 */
	private Bitmap getBitmapFromURL(String src)
	{

		if (TextUtils.isEmpty(src))
			return null;
		try
		{
			Logger.log(logger4, "getBitmapFromURL:" + src);
			HttpURLConnection connection = (HttpURLConnection)new URL(src).openConnection();
			connection.setDoInput(true);
			connection.connect();
			Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
			Logger.logError(logger4, "returned");
			return bitmap;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.logError(logger4, "getBitmapFromURL:" + e.getMessage());
			return null;
		}
	}

	/**
	 * Updates the head colours for the selected header and reports a page view. An out-of-range
	 * page makes headers.get throw after currentPage is already set; the Throwable is caught and
	 * reported, and the remaining steps are skipped.
	 */
	@Override
	public void onPageSelected(int page)
	{

		try
		{
			Logger.log(logger4, "XXSYBookCityFragment: onPageSelected:" + page);

			currentPage = page;
			currentHeader = headers.get(page);
			isBoy = currentHeader.isBoy;

			// The banner colour applies to the header whose index is 0, but loadBookCityBanner
			// acts only for page 0, so such a header at page 2 leaves the colours as they were.
			if (currentHeader.index == 0)
			{
				if (!headScrollEnabled)
					this.loadBookCityBanner(currentPage);
				else
				{
					searchImg.setImageResource(R.drawable.sousuo_black);
					divideImg.setImageResource(R.drawable.divide_bookcity);
					tabStrip.setTabTextColors(0xff000000, 0xffed6b89);
					tabStrip.setIndicatorColor(0xffed6b89);
					headRoot.setBackgroundColor(0xffffffff);
					headShape.setBackgroundColor(0x00000000);
					((XXSYMainActivity)activity).applyStatusColors(0xffffffff, 0xff000000);
				}
			}
			else
			{
				searchImg.setImageResource(R.drawable.sousuo_black);
				divideImg.setImageResource(R.drawable.divide_bookcity);
				tabStrip.setTabTextColors(0xff000000, 0xffed6b89);
				tabStrip.setIndicatorColor(0xffed6b89);
				headRoot.setBackgroundColor(0xffffffff);
				headShape.setBackgroundColor(0x00000000);
				((XXSYMainActivity)activity).applyStatusColors(0xffffffff, 0xff000000);
			}

			// 页面统计
			if (ReadApplicationLike.tempPageInfo == null || (ReadApplicationLike.tempPageInfo != null && ReadApplicationLike.tempPageInfo.PID != currentHeader.pageId))
			{
				// A view is sent only when the page id differs from the last one reported. Moving
				// from pageId 5 to 7 sends PID 7 with RID 5, and reselecting 7 sends nothing.
				Logger.log(logger4, "bookcity static");

				PageInfo pageInfo = new PageInfo();
				currentPageId = currentHeader.pageId;
				pageInfo.PID = currentHeader.pageId; // 页面id
				pageInfo.RID = ReadApplicationLike.tempPageInfo == null ? 0 : ReadApplicationLike.tempPageInfo.PID; // 来源页id
				pageInfo.UID = UserSession.getUserId(); // 用户id
				pageInfo.UDID = NetworkUtil.getUdid();
				pageInfo.ISPC = 6;
				pageInfo.BID = "0";
				pageInfo.CID = "0";
				pageInfo.SID = 0;
				pageInfo.AT = NetworkUtil.formatDate("yyyy-MM-dd HH:mm:ss");
				ReadApplicationLike.tempPageInfo = pageInfo;
				XXSYMainActivity.sendPageInfo(pageInfo);
			}
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
			NetworkUtil.reportCrash();
		}
	}

	@Override
	public void onDestroy()
	{

		// Dismisses the welfare dialog, recycles the kept welfare bitmaps and clears the handler,
		// so a queued HideFloatingRunnable cannot touch the views afterwards.
		super.onDestroy();

		if (welfareDialog != null)
			welfareDialog.dismiss();

		if (shareWelfareBitmap != null)
		{
			shareWelfareBitmap.recycle();
			shareWelfareBitmap = null;
		}
		if (dayWelfareBitmap != null)
		{
			dayWelfareBitmap.recycle();
			dayWelfareBitmap = null;
		}

		if (normalWelfareBitmap != null)
		{
			normalWelfareBitmap.recycle();
			normalWelfareBitmap = null;
		}

		if (handler != null)
			handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Exposure data is sent before the bid queue is cleared, and HeaderDataCallback handles the
	 * header reply.
	 */
	private void requestHeaderData()
	{
		// 上报曝光图片
		reportExposure();

		// 上报曝光后清除队列
		AppGlobals.clearExposeBids();

		GetHeaderDataReq req = new GetHeaderDataReq(UserSession.getUserId());
		WebWrapper.getHeaderData(req, new HeaderDataCallback(this));
	}

	private void reportExposure()
	{

		// Nothing is sent without a network, or when the data is empty or "[]". The stored infos
		// are cleared before the request goes out, and the reply is ignored.
		String data = AppGlobals.getExposeData();

		if (NetworkUtil.isNetworkAvailable())
		{

			if (!TextUtils.isEmpty(data) && !"[]".equals(data))
			{
				AppGlobals.clearExposeInfos();
				StatisticExposeReq req = new StatisticExposeReq(data);
				WebWrapper.statisticExpose(req, new StatisticExposeCb()
				{

					@Override
					public void onStatisticExpose(int requestId, StatisticExposeRsp exposeRsp)
					{

					}
				});
			}
		}
	}

	@Override
	public void onPause()
	{

		super.onPause();

		// Flushes exposure data each time the fragment pauses.
		reportExposure();
	}

	@Override
	public void onResume()
	{

		// 更新 web界面
		super.onResume();

		// A web page (contentType 0) is told to refresh by broadcast, and the floating image is
		// requested again on every resume.
		if (currentHeader != null && currentHeader.contentType == 0)
		{
			activity.sendBroadcast(new Intent("bookcity_web_resume_refresh"));
		}

		requestFloatingData();
	}

	private void requestFloatingData()
	{
		if (!NetworkUtil.isNetworkAvailable()) // 没有网络, 不发接口
			return;

		GetFloatingDataReq req = new GetFloatingDataReq(UserSession.getUserId(), "0");
		WebWrapper.getFloatingData(req, new FloatingDataCallback(this));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	/**
	 * These static accessors let the package's helper classes read and write the fragment's
	 * private fields; each setter returns the value it stores.
	 */
	static Activity getHostActivity(XXSYBookCityFragment fragment)
	{

		return fragment.activity;
	}

	static ArrayList setHeaders(XXSYBookCityFragment fragment, ArrayList headers)
	{

		fragment.headers = headers;
		return headers;
	}

	static Handler getHandler(XXSYBookCityFragment fragment)
	{

		return fragment.handler;
	}

	static ImageView setWelfareDialogImage(XXSYBookCityFragment fragment, ImageView view)
	{

		fragment.welfareDialogImage = view;
		return view;
	}

	static ImageView setAdDialogImage(XXSYBookCityFragment fragment, ImageView view)
	{

		fragment.adDialogImage = view;
		return view;
	}

	static Activity getHostActivityForAd(XXSYBookCityFragment fragment)
	{

		return fragment.activity;
	}

	static BlankDialog getAdDialog(XXSYBookCityFragment fragment)
	{

		return fragment.adDialog;
	}

	static Activity getHostActivityForDialog(XXSYBookCityFragment fragment)
	{

		return fragment.activity;
	}

	static ArrayList getHeaders(XXSYBookCityFragment fragment)
	{

		return fragment.headers;
	}

	static NoScrollViewPager getViewPager(XXSYBookCityFragment fragment)
	{

		return fragment.viewPager;
	}

	static Activity getHostActivityForContentView(XXSYBookCityFragment fragment)
	{

		return fragment.activity;
	}

	static ImageView getWelfareDialogImage(XXSYBookCityFragment fragment)
	{

		return fragment.welfareDialogImage;
	}

	static ImageView getAdDialogImage(XXSYBookCityFragment fragment)
	{

		return fragment.adDialogImage;
	}

	static LogConfig getLogger(XXSYBookCityFragment fragment)
	{

		return fragment.logger4;
	}

	static ImageView getAdCloseImage(XXSYBookCityFragment fragment)
	{

		return fragment.adCloseImage;
	}

	static ImageView setAdCloseImage(XXSYBookCityFragment fragment, ImageView view)
	{

		fragment.adCloseImage = view;
		return view;
	}

	static Activity getHostActivityForWelfare(XXSYBookCityFragment fragment)
	{

		return fragment.activity;
	}

	static Entity.FloatingImgData setFloatingImgData(XXSYBookCityFragment fragment, Entity.FloatingImgData data)
	{

		fragment.floatingImgData = data;
		return data;
	}

	static ImageView getFloatingImg(XXSYBookCityFragment fragment)
	{

		return fragment.floatingImg;
	}

	/**
	 * Builds one page per header. Tab titles, image URLs and title types all come from the same
	 * list, and getPageType returns 0 for every position.
	 */
	public class MyPagerAdapter extends FragmentStatePagerAdapter implements XXSYPagerSlidingTabStrip.HeaderTabProvider, XXSYPagerSlidingTabStrip.TabStyleProvider
	{

		private ArrayList<BookCityHeader> headers = new ArrayList<BookCityHeader>();

		public MyPagerAdapter(FragmentManager fm)
		{

			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{

			return headers.get(position).title;
		}

		@Override
		public String getPageImageUrl(int position)
		{

			return headers.get(position).imageUrl;
		}

		@Override
		public int getPageTitleType(int position)
		{

			return headers.get(position).titleType;
		}

		public void setHeaders(ArrayList<BookCityHeader> headers)
		{

			// A null list becomes an empty one, so getCount returns 0 rather than failing.
			if (headers == null)
				this.headers = new ArrayList<BookCityHeader>();
			else
				this.headers = headers;
		}

		@Override
		public int getPageType(int position)
		{

			return 0;
		}

		/*
		 * contentType为0时加载WEB页面, 否则加载JSON数据页面
		 */
		@Override
		public Fragment getItem(int position)
		{

			Logger.log(logger4, "getItem: position:" + position);
			BookCityHeader h = headers.get(position);

			// WebFragment also receives the position and the viewPager; DataFragment receives the
			// header's index and the position.
			if (h.contentType == 0)
				return WebFragment.newInstance(h.contentURl, position, viewPager);
			return DataFragment.newInstance(h.index, position);
		}

		@Override
		public int getCount()
		{

			return headers.size();
		}
	}

	/**
	 * The Scroller that initViews installs into the ViewPager by reflection. Both startScroll
	 * overloads replace the requested duration with scrollDuration, so a swipe and a jump from tab
	 * 0 to tab 3 each animate for 800 ms.
	 */
	private class ViewPagerScroller extends Scroller
	{

		private int scrollDuration = 800;
		private boolean fixedDurationEnabled = false;

		public ViewPagerScroller(Context context)
		{

			super(context);
			Logger.log(logger4, "MScroller----struct--->");
		}

		public void setFixedDurationEnabled(boolean enabled)
		{

			fixedDurationEnabled = enabled;
		}

		public ViewPagerScroller(Context context, Interpolator interpolator)
		{

			super(context, interpolator);
		}

		@Override
		public void abortAnimation()
		{

			Logger.log(logger4, "MScroller----abortAnimation--->" + viewPager.getCurrentItem());
			super.abortAnimation();
		}

		@Override
		public final void startScroll(int startX, int startY, int dx, int dy)
		{

			Logger.log(logger4, "MScroller----startScroll1111--->");
			super.startScroll(startX, startY, dx, dy, scrollDuration);
		}

		@Override
		public final void startScroll(int startX, int startY, int dx, int dy, int duration)
		{

			Logger.log(logger4, "MScroller----startScro2222222--->");
			super.startScroll(startX, startY, dx, dy, scrollDuration);
		}
	}

}
