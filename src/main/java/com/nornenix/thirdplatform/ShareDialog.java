/*
 * Shows a dialog with a three-column grid of five share targets and sends a web card or a text
 * post to the tapped one through the UMeng ShareAction API. The constructor fills the item and
 * platform lists, builds the view and then shows the dialog, in that order. Grid position i picks
 * iconResIds[i], platformNames[i] and platforms[i], so the three must keep the same order. Share
 * results reach one UMShareListener that only shows toasts, and a one-shot layout listener sizes a
 * night-mode overlay to the grid's height.
 */
package com.nornenix.thirdplatform;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.base.DialogHelper;
import com.nornenix.bookread.ReadSettings;
import com.nornenix.UserSession;
import com.nornenix.Logger;
import com.nornenix.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends DialogHelper {
	/**
	 * Logging uses the global Logger level and the class's simple name as its tag.
	 */
	protected static final Logger.LogConfig logConfig = new Logger.LogConfig() {
		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}
		
		@Override
		public String tag() {
			return ShareDialog.class.getSimpleName();
		}
	};
	private List<ShareItem> shareItems = new ArrayList<ShareItem>();
	private ArrayList<SnsPlatform> platforms = new ArrayList<SnsPlatform>();
	private int[] iconResIds = new int[]{
			R.drawable.umeng_socialize_wxcircle, //微信朋友圈
			R.drawable.umeng_socialize_qzone_on, //QQ空间
			R.drawable.umeng_socialize_sina_on,  //新浪微博
			R.drawable.umeng_socialize_qq_on, 	//QQ好友
			R.drawable.umeng_socialize_wechat };   //微信好友
	private String[] platformNames = new String[]{"朋友圈","QQ空间","新浪微博","QQ好友","微信好友"};
	
	private GridView gridView = null;
	private ShareAdapter2 adapter = null;
	private UMShareListener shareListener;
	private String imageUrl;
	private String title;
	private String content;
	/**
	 * This field is static, so shareTo in every instance reads the URL passed to the most recently
	 * constructed dialog.
	 */
	public static String targetUrl;
	private boolean loginRequired;
	/**
	 * Passes an activity result on to UMShareAPI. Because the instance comes from the application
	 * context, no dialog instance is needed.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		UMShareAPI umShareAPI = UMShareAPI.get(AppGlobals.getContext());
		umShareAPI.onActivityResult(requestCode, resultCode, data);
	}
	
	public ShareDialog(final Activity activity, String imageUrl, String title, 
			String content, String targetUrl, boolean loginRequired) {
		super(activity);
		this.activity = activity;
		this.imageUrl = imageUrl;
		this.title = title;
		this.content = content;
		ShareDialog.targetUrl = targetUrl;
		this.loginRequired = loginRequired;
		// initData must run first, because initView builds the adapter over shareItems and shareTo
		// indexes platforms.
		initData();
		initView();
		showDialog();
	}

	void initData(){
		final int size = iconResIds.length;
		for (int i = 0; i < size; i++) {
			ShareItem item = new ShareItem();
			item.setImageRes(iconResIds[i]);
			item.setName(platformNames[i]);
			shareItems.add(item);
		}
		
		shareListener = new UMShareListener() {
			
			@Override
			public void onStart(SHARE_MEDIA platform) {
				
			}
			
			@Override
			public void onResult(SHARE_MEDIA platform) {
				ToastUtil.showToast("分享成功");
			}
			
			@Override
			public void onError(SHARE_MEDIA platform, Throwable error) {
				try{
					// getMessage() may return null. Messages containing "2008" ask the user to
					// install the client, and other errors show a general failure toast.
					String msg = error.getMessage(); 
					if (!TextUtils.isEmpty(msg) && msg.contains("2008"))
						ToastUtil.showToast("请安装客户端后重试");
					else
						ToastUtil.showToast("分享失败");
				}catch(Throwable e){
					
				}
			}
			
			@Override
			public void onCancel(SHARE_MEDIA platform) {
				if (activity != null)
					ToastUtil.showToast("分享取消");
			}
		};
		
		// Clearing first keeps platforms at five entries even if initData runs again. The entries
		// follow the same order as the icon and name arrays.
		platforms.clear();
		platforms.add(SHARE_MEDIA.WEIXIN_CIRCLE.toSnsPlatform());//微信朋友圈
		platforms.add(SHARE_MEDIA.QZONE.toSnsPlatform());//QQ空间
		platforms.add(SHARE_MEDIA.SINA.toSnsPlatform());//新浪微博
		platforms.add(SHARE_MEDIA.QQ.toSnsPlatform());//QQ好友
		platforms.add(SHARE_MEDIA.WEIXIN.toSnsPlatform());//微信好友
	}
	
	private View nightView;
	private void initView(){
		contentView = View.inflate(activity, R.layout.sharedialog, null);
		nightView = contentView.findViewById(R.id.share_night);
		gridView = (GridView) contentView.findViewById(R.id.share_grid);
		gridView.setNumColumns(3);
		adapter =  new ShareAdapter2(activity, shareItems);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				shareTo(position);
			}
		});
		gridView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
					dismissDialog();
				// Back is consumed on key-down too and dismisses only on key release; other keys
				// reach the grid.
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		final ViewTreeObserver vto = gridView.getViewTreeObserver();  
        if (vto.isAlive()) {  
            // Views have height 0 until layout, so the overlay is sized on the first global
            // layout. The listener removes itself so this runs once, using the older method name
            // below API 16.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					FrameLayout.LayoutParams nightParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,gridView.getHeight());
					nightView.setLayoutParams(nightParam);
					// The overlay's visibility follows the reader's night-mode setting as it is
					// when layout happens.
					setNightVisible(ReadSettings.getInstance().isNightMode());
				}
            });  
        } 
	}
	
	void shareTo(int position){
		// When the dialog was made with loginRequired and UserSession gives the user id "0", a
		// toast is shown and nothing is shared.
		if(loginRequired && "0".equals(UserSession.getUserId(activity))){
			ToastUtil.showToast("请先登录");
			return;
		}
		// Position 2 is SHARE_MEDIA.SINA in platforms, and it gets a text post with the image
		// attached instead of a web card. For title "A", content "B" and an empty targetUrl, the
		// text is "#A#B" followed by the fixed mention and a trailing space.
		if(position == 2){
			String tetx = "";
			if(!TextUtils.isEmpty(targetUrl)){
				tetx = "戳这里>>>"+targetUrl;
			}
			String res = "#"+ title+"#"+ content+" @潇湘书院-官方微博 "+ tetx;
			new ShareAction(activity).withText(res)
			.withMedia(new UMImage(activity, imageUrl))
			.setPlatform(platforms.get(position).mPlatform)
			.setCallback(shareListener)
			.share();
		}else{
			// Every other platform gets a web card that links to targetUrl, with a title,
			// thumbnail and description, and a fixed text.
			UMWeb web = new UMWeb(targetUrl);
			web.setTitle(title);//标题
			web.setThumb(new UMImage(activity, imageUrl));  //缩略图
			web.setDescription(content);//描述
			new ShareAction(activity).withText("潇湘书院")
						.withMedia(web)
						.setPlatform(platforms.get(position).mPlatform)
						.setCallback(shareListener)
						.share();
		}
	}
	
	void setNightVisible(boolean visible){
		// If nightView is null, the NullPointerException is caught and printed here instead of
		// crashing.
		try {
			if(visible){
				nightView.setVisibility(View.VISIBLE);
			}else{
				nightView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
