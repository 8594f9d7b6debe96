/*
 * Connects the reading screen's menu panels to the reader. Each action does one or more of these:
 * stores a choice in the ReadSettings2 singleton, forwards it to the screen host (readView) or the
 * book model (reader), drives the optional remote voice service, or starts another activity.
 * Settings changes mostly go to ReadSettings2 first and then to the model or view, so the display
 * matches the stored value. Panels are built here, given this controller and pushed onto the
 * screen's window stack, so their callbacks come back through these methods. Theme, progress and
 * bookmark handling depend on whether the model is a ReadModel or a ReadPagePresenter.
 */
package com.nornenix.bookread.view.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.XXSYLoadPageActivity;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookdir.BookCatalogActivity;
import com.nornenix.bookdir.XXSYLocalBookDirActivity;
import com.nornenix.bookread.ReadActivity;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.BookInfo;
import com.nornenix.bookread.ReadModel;
import com.nornenix.bookread.backround.ReadTheme;
import com.nornenix.bookread.ReadBookData;
import com.nornenix.bookread.view.AutoPageMode;
import com.nornenix.bookread.view.PageMode;
import com.nornenix.bookread.voice.aidl.IVoiceService;
import com.nornenix.bookread.voice.bean.VoiceNotificationBean;
import com.nornenix.bookread.voice.bean.VoiceParamsBean;
import com.nornenix.bookread.view.updown.ReadPagePresenter;
import com.nornenix.download.XXSYBookDownloadActivity;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.login.LoginHelper;
import com.nornenix.online.XXSYCheerActivity;
import com.nornenix.UserSession;
import com.nornenix.AppConstants;
import com.nornenix.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the menu callbacks mostly by forwarding to readView, reader and voiceService. The
 * constructor stores only the context, so setReader (the screen) and setReadModel must be called
 * before any menu method runs. setVoiceService may stay unset, and the voice paths check for that.
 */
public class ReadMenuController implements ReadMenuActions {
	/**
	 * The screen that hosts the menu; view actions and every panel window go through it.
	 */
	private ReadMenuHost readView;
	/**
	 * The book model; its concrete type decides how themes, seeking, progress and bookmarks are
	 * handled.
	 */
	private ReadBookData reader;
	/**
	 * Remote speech service; null until setVoiceService is called, and each voice method checks it
	 * before calling.
	 */
	private IVoiceService voiceService;
	/**
	 * Used to start activities, reach system services, resources and the window; several paths
	 * cast it to Activity.
	 */
	private Context context;
	
	/**
	 * Before Android M this always returns false, so startVoice then calls
	 * requestIgnoreBatteryOptimizations, which itself does nothing on those versions.
	 */
	private boolean isIgnoringBatteryOptimizations() {
		boolean isIgnoring = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			if (powerManager != null) {
				isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
			}
		}
		return isIgnoring;
	}
	
	/**
	 * Playback commands need both a bound service and the screen in voice mode; with either
	 * missing, the voice methods take their fallback or do nothing.
	 */
	private boolean canControlVoice() {
		return voiceService != null && readView.isVoiceMode();
	}
	
	public ReadMenuController(Context context) {
		this.context = context;
	}

	@Override
	public void stopAutoReading() {
		readView.stopAutoTurningPage();
	}

	@Override
	public void showMessage(String message) {
		readView.showToast(message);
	}

	@Override
	public void onAutoReadPanelDismissed() {
		readView.hideStatusBar();
		// Closing the panel while auto reading is paused goes on with it.
		if(readView.isAutoReadPaused()){
			startAutoReading(true);
		}
	}

	@Override
	public void setLeftHandMode(boolean leftHand) {
		ReadSettings2.getInstance().setLeftHandMode(leftHand);
	}

	@Override
	public void setBrightnessLevel(int level) {
		ReadSettings2.getInstance().setBrightness(level);
		// Stored first, then applied to the current window so the change is visible at once.
		applyWindowBrightness(level);
	}

	/**
	 * Sets the window's brightness from a level of 0 to 100; a negative level follows the system
	 * again.
	 */
	private void applyWindowBrightness(int level) {
		// Without an Activity there is no window to change, so the level is only stored by the
		// caller.
		if (!(context instanceof Activity)) {
			return;
		}
		Window window = ((Activity) context).getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Worked: level 50 gives 0.5f; level 0 is raised to 1 and gives 0.01f, so the window is
		// never set fully dark; level -1 gives BRIGHTNESS_OVERRIDE_NONE.
		params.screenBrightness = level < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
				: Math.max(level, 1) / 100f;
		window.setAttributes(params);
	}

	@Override
	public void continueAutoReading(int mode) {
		// Only mode 1 continues; any other value starts as startAutoReading(false) would.
		readView.startAutoTurningPage(mode == 1);
	}

	@Override
	public boolean isNightMode() {
		return ReadSettings2.getInstance().isNightMode();
	}

	@Override
	public void applyLeftHandMode() {
		readView.updateLeftHandMode();
	}

	public void openTtsSettings() {
		readView.openSpeakerSetting();
	}

	public void openVoicePanel() {
		readView.openVoiceService();
	}

	public void refreshPageStyle() {
		readView.onHideMenu();
	}
	
	@Override
	public String getBookId() {
		return readView.getBookId();
	}

	/**
	 * Auto reading speeds run from 1 to 10.
	 */
	private int changeAutoReadSpeed(int step) {
		// Clamped to 1..10 and the clamped value is both stored and returned: at speed 10 a step
		// of +1 stays 10, and at speed 1 a step of -1 stays 1.
		int speed = Math.max(1, Math.min(10, ReadSettings2.getInstance().getAutoTurnPageSpeed() + step));
		ReadSettings2.getInstance().setAutoTurnPageSpeed(speed);
		return speed;
	}

	@Override
	public int slowDownAutoReading() {
		return changeAutoReadSpeed(-1);
	}

	/**
	 * Same result as slowDownAutoReading.
	 */
	public int decreaseAutoReadSpeed() {
		return slowDownAutoReading();
	}

	@Override
	public void showToast(String message) {
		readView.showToast(message);
	}

	public void showChapterList() {
		readView.onChapterListShown();
	}

	@Override
	public int speedUpAutoReading() {
		return changeAutoReadSpeed(1);
	}

	/**
	 * Same result as speedUpAutoReading.
	 */
	public int increaseAutoReadSpeed() {
		return speedUpAutoReading();
	}

	@Override
	public void setAutoPageMode(AutoPageMode pos, boolean closeMenu) {
		readView.onAutoPageModeChanged(pos, closeMenu);
	}

	@Override
	public void applyBookEdge() {
		readView.onSideImageSettingChanged();
	}

	public void setMenuVisible(boolean visibility) {
		readView.setMenuShowing(visibility);
	}

	@Override
	public void setNightBrightness(int nightLevel) {
		ReadSettings2.getInstance().setNightBrightness(nightLevel);
		// Night brightness is applied to the window at once, whether or not night mode is
		// currently on.
		applyWindowBrightness(nightLevel);
	}

	@Override
	public void setBookEdgeVisible(boolean edgeShown) {
		ReadSettings2.getInstance().setBookEdgeVisible(edgeShown);
	}

	public void requestIgnoreBatteryOptimizations() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
				// The request names only this package. Any exception from starting the system
				// screen, such as no activity handling the action, is printed and swallowed.
				intent.setData(Uri.parse("package:" + context.getPackageName()));
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setKeepScreenOn(boolean keepScreenOn) {
		// The preference is stored even when the context is not an Activity; only the window flag
		// depends on having one.
		ReadSettings2.getInstance().setKeepScreenPref(keepScreenOn);
		if (context instanceof Activity) {
			if (keepScreenOn) {
				((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}

	public void setVoiceService(IVoiceService service) {
		// Passing null detaches the service, and every voice method then falls back.
		voiceService = service;
	}

	@Override
	public void applyVoiceParams(VoiceParamsBean params) {
		try {
			// Does nothing when no service is set; only RemoteException is caught.
			if (voiceService != null) {
				voiceService.setParams(params);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void closeVoiceService() {
		readView.closeVoiceService();
	}

	@Override
	public boolean isVoiceSpeaking() {
		// False when no service is set or the remote call throws.
		if (voiceService != null) {
			try {
				return voiceService.isSpeaking();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public void refreshLayout() {
		reader.refreshLayout();
	}

	@Override
	public void setVolumeKeyPaging(boolean volumeKeys) {
		ReadSettings2.getInstance().setVolumeKeyPaging(volumeKeys);
	}

	@Override
	public void setStatusBarVisibility(boolean statusBarShown) {
		// The stored flag is the inverse: a shown status bar stores full screen as off. The bar is
		// shown while full screen is still on, and hidden once it is on, as the screen's calls
		// act only in full screen.
		if (statusBarShown) {
			readView.showStatusBar();
			ReadSettings2.getInstance().setFullScreen(false);
		} else {
			ReadSettings2.getInstance().setFullScreen(true);
			readView.hideStatusBar();
		}
		// The top bar is refreshed in both branches, after the full-screen flag has changed.
		readView.updateMenuTopBar();
	}

	public void setReader(ReadMenuHost view) {
		this.readView = view;
	}
	
	public void setReadModel(ReadBookData reader) {
		this.reader = reader;
	}

	@Override
	public void saveReadTime() {
		readView.saveCurrentReadTime();
	}

	@Override
	public VoiceParamsBean getVoiceParams() {
		// Null when no service is set or the call throws, so callers must handle a null result.
		if (voiceService != null) {
			try {
				return voiceService.getVoiceParams();
			} catch (RemoteException e) {
				e.printStackTrace();
			} 
		}
		return null;
	}

	public boolean isInfoBarShown() {
		return ReadSettings2.getInstance().isInfoBarVisible();
	}

	@Override
	public void startAutoReading(boolean goOn) {
		readView.startAutoTurningPage(goOn);
	}

	public void showSettings() {
		readView.closeVoiceService();
	}

	@Override
	public void startVoice() {
		// When logged in, the battery exemption is requested only if not already granted, and then
		// the menu is hidden and the voice service opened. When logged out, the login path runs
		// instead.
		if(UserSession.isLoggedIn()){
			if (!isIgnoringBatteryOptimizations())
				requestIgnoreBatteryOptimizations();
			refreshPageStyle();
			readView.openVoiceService();
			// For one device brand only, the current read time is also saved after the voice
			// service opens.
			if (Build.BRAND.toLowerCase().contains("xiaomi"))
				saveReadTime();
	    }else{
	    	// For a logged-out user, only a LoginHelper is constructed with the context.
	    	showClock();
	    }
	}

	@Override
	public void setFollowSystemBrightness(boolean followSystem, int level) {
		ReadSettings2.getInstance().setFollowSystemBrightness(followSystem);
		// Following the system passes -1, which clears the window override; the level argument is
		// then ignored.
		applyWindowBrightness(followSystem ? -1 : level);
	}

	@Override
	public void showVoiceReadPanel() {
		// The panel is given this controller, so its actions come back here. It uses the same
		// window id as the settings and auto-read panels.
		WindowVoiceReadMenu menu = new WindowVoiceReadMenu(AppGlobals.getContext());
		menu.setMenuController(this);
		readView.getWindowStack().showWindow(900000001, menu);
	}

	public void showVoiceMenu() {
		showVoiceReadPanel();
	}

	@Override
	public void openHelp() {
		Intent intent = new Intent();
		intent.setClass(context, WebEmptyContainerActivity.class);

		intent.putExtra("web_activity_url", AppConstants.HELP_URL);
		intent.putExtra("use_txt_close", false);
		intent.putExtra("web_is_set_title", true);
		intent.putExtra("refreshEnable", true);
		context.startActivity(intent);
		// The exit animation casts the context to Activity, so opening help needs an Activity
		// context.
		ActivityHelper.exitAnimation((Activity) context);
	}

	@Override
	public void setParagraphSpace(int progress) {
		reader.setParagraphSpace(progress);
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public void resumeVoice() {
		// Without a service or outside voice mode, nothing is resumed.
		if(canControlVoice()) {
			try {
				voiceService.speak(null, -1, 0, false, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Logging settings for this class: the tag is the simple class name and the level follows
	 * Logger.LOG_LEVEL. openDirectory, voiceNextChapter and setPageTurningMode use it.
	 */
	private static final Logger.LogConfig logger = new Logger.LogConfig() {
		
		@Override
		public String tag() {
			return ReadMenuController.class.getSimpleName();
		}
		
		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}
	};

	@Override
	public void openDirectory() {
		// Any Throwable in this method, including a null book info from the model or a missing
		// target activity, is printed and swallowed.
		try {
			BookInfo mBookInfo=reader.getBookInfo();
			Intent intent = new Intent();
			intent.setAction("book_directory");
			// Net books go to the online catalog with type as the int 0, while local formats pass
			// the source type string. Count-down extras are added only when the context is a
			// ReadActivity.
			if ("net".equals(mBookInfo.getSourceType())) {
				Logger.debug(logger, "onNavigateToBookCatalog----net");
				intent.putExtra("bookid", mBookInfo.getBookId());
				intent.putExtra("bookname", mBookInfo.getBookName());
				intent.putExtra("type", 0);
				if (context instanceof ReadActivity) {
					intent.putExtra("count_down_rest_time", ((ReadActivity) context).getCountDownRestMillis());
					intent.putExtra("count_down_token",((ReadActivity) context).getCountDownToken());
				}
				intent.setClass(context, BookCatalogActivity.class);
			} else if ("txt".equals(mBookInfo.getSourceType())){
				intent.putExtra("type", mBookInfo.getSourceType());
				intent.putExtra("bookname", mBookInfo.getBookName());
				intent.putExtra("filename", mBookInfo.getFilePath());
				intent.setClass(context, XXSYLocalBookDirActivity.class);
			} else if ("umd".equals(mBookInfo.getSourceType())){
				intent.putExtra("type", mBookInfo.getSourceType());
				intent.putExtra("bookname", mBookInfo.getBookName());
				intent.putExtra("filename", mBookInfo.getFilePath());
				intent.setClass(context, XXSYLocalBookDirActivity.class);
			} else if ("epub".equals(mBookInfo.getSourceType())){
				intent.putExtra("type", mBookInfo.getSourceType());
				intent.putExtra("filename", mBookInfo.getFilePath());
				intent.putExtra("bookname", mBookInfo.getBookName());
				intent.setClass(context, XXSYLocalBookDirActivity.class);
			}
			// For any other source type no class is set, so the intent carries only the action and
			// these extras.
			intent.putExtra("synchronize_read_progress", false);
			// CLEAR_TOP reuses an existing instance of the target in the task and finishes the
			// activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			ActivityHelper.exitAnimation((Activity) context);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public ReadBookData getReader() {
		return reader;
	}

	@Override
	public boolean isReadable() {
		return reader.isReadable();
	}

	@Override
	public boolean isLoading() {
		return reader.isLoading();
	}

	@Override
	public List<ReadTheme> getThemes() {
		return reader.getThemes();
	}

	@Override
	public BookInfo getBookInfo() {
		return reader.getBookInfo();
	}

	@Override
	public View getReadView() {
		return reader.getReadView();
	}

	@Override
	public int getChapterIndex() {
		// Returns 0 when no chapter is loaded, the same value as for the first chapter.
		return reader.getCurrentChapter() != null ? reader.getCurrentChapter().getChapterIndex() : 0;
	}

	@Override
	public void showColorPicker(WindowColorPicker.OnColorPickedListener listener) {
		WindowColorPicker window = new WindowColorPicker(AppGlobals.getContext());
		window.setOnColorPickedListener(listener);
		// Shares its window id with the font, spacing and guide panels.
		readView.getWindowStack().showWindow(900000002, window);
	}

	@Override
	public void pauseVoice() {
		if(canControlVoice()) {
			try {
				voiceService.pause();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void redrawPage() {
		reader.invalidate();
	}

	@Override
	public void voiceNextChapter() {	
		if(canControlVoice()) {
			try {
				
				Logger.info(logger, "voiceNextChapter------>" + reader.hasNextChapter());
				if(reader.hasNextChapter()){
					// The notification shows the book name and the chapter that is current before
					// next() is called. Its action is the host activity's class name.
					VoiceNotificationBean notification = new VoiceNotificationBean();
					notification.setTitle(reader.getBookInfo().getBookName());
					notification.setContent(reader.getCurrentChapter().getChapterName());
					notification.setIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
					notification.setAction(context.getClass().getName());
					voiceService.updateNotification(notification);
					voiceService.next();
				}else{
					// At the last chapter the service is not touched and a fixed toast is shown.
					showToast("没有下一章");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			// Outside voice control the page is only redrawn.
			reader.invalidate();
		}
		
	
	}

	@Override
	public void announcePageFinished() {
		if(canControlVoice()) {
			try {
				ArrayList<String> contents = new ArrayList<String>();
				contents.add("本页已读完");
				// A one-item list holding a fixed message is spoken, and only under voice control.
				voiceService.speak(contents, -2, 0, true, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void voicePreviousChapter() {
		if(canControlVoice()) {
			try {
				// This mirrors voiceNextChapter for the previous chapter. It updates the notification and
				// plays on instead of advancing, and outside voice mode it pauses the reader.
				if(reader.getCurrentChapter() != null && reader.getCurrentChapter().getChapterIndex() > 0){
					VoiceNotificationBean notification = new VoiceNotificationBean();
					notification.setTitle(reader.getBookInfo().getBookName());
					notification.setContent(reader.getCurrentChapter().getChapterName());
					notification.setIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
					notification.setAction(context.getClass().getName());
					voiceService.updateNotification(notification);
					voiceService.play();
				}else{
					showToast("没有上一章");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}else{
			reader.setPaused(true);
		}
		
	}

	@Override
	public void openCheer() {//打赏
		Intent intent=new Intent(context, XXSYCheerActivity.class);
		// The book id is appended directly to the gift base URL, followed by a fixed stat_page
		// parameter. Like openHelp, this needs an Activity context for the exit animation.
		intent.putExtra("web_activity_url",AppConstants.GIFT_URL+reader.getBookInfo().getBookId()+"&stat_page=6_gift_p501");
		intent.putExtra("bookName",reader.getBookInfo().getBookName());
		context.startActivity(intent);

		ActivityHelper.exitAnimation((Activity) context);
	}

	@Override
	public void openComment() {//评论
		Intent intentComment=new Intent(context, XXSYLoadPageActivity.class);
		// The comment URL is built the same way and wrapped in Entity.WebViewParams with the book
		// name and 1.
		intentComment.putExtra("web", new Entity.WebViewParams(AppConstants.COMMENT_URL+reader.getBookInfo().getBookId()+"&stat_page=6_bookcomments_p502",reader.getBookInfo().getBookName(),1));
		intentComment.putExtra("page_english_name","6_bookcomments");
		context.startActivity(intentComment);
		
		ActivityHelper.exitAnimation((Activity) context);
	}

	@Override
	public void setInfoBarVisibility(boolean shown) {
		ReadSettings2.getInstance().setInfoBarVisible(shown);
		// The setting is stored, then the model updated, then the screen's bottom bar refreshed,
		// in that order.
		reader.setInfoBarVisibility(shown);
		readView.updateBottomBarVisibility();
	}

	@Override
	public void setLeftRightSpace(int space) {
		// Only left-right spacing triggers a layout refresh here; line, paragraph and up-down
		// spacing rely on the model's own setters.
		reader.setLeftRightSpace(space);
		reader.refreshLayout();
	}

	@Override
	public void setLineSpace(int space) {
		reader.setLineSpace(space);
	}

	@Override
	public void setPageTurningMode(PageMode turnMode) {
		Logger.verbose(logger, "setPageTurningMode------------>turn mode: " + turnMode+", "+ReadSettings2.getInstance().getPageMode());
		// Selection mode is switched off before any mode change.
		readView.setSelectMode(false);
		// The stored mode is read before it is overwritten, so both the old and the new mode are
		// tested. Entering or leaving up-down reloads the whole read view; for example, stored
		// up-down with a new page mode reloads. A switch between two other modes is set on the
		// current model.
		if(PageMode.MODE_UPDOWN == turnMode || PageMode.MODE_UPDOWN == PageMode.fromIndex(ReadSettings2.getInstance().getPageMode())){
			ReadSettings2.getInstance().savePageMode(turnMode.ordinal());
			readView.reloadReadView();
		}else{
			ReadSettings2.getInstance().savePageMode(turnMode.ordinal());
			
			reader.setPageTurningMode(turnMode);
		}
	}

	@Override
	public void setScreenDirection(boolean vertical) {
		// The model turns the screen; the choice is stored here, where the settings page reads it.
		ReadSettings2.getInstance().setScreenDirection(vertical);
		reader.setScreenDirection(vertical);
		reader.refreshLayout();
	}

	@Override
	public void setTextSize(int size) {
		reader.setTextSize(size);
	}

	@Override
	public void setUpDownSpace(int space) {
		reader.setUpDownSpace(space);
	}

	@Override
	public void showSettingPanel() {
		WindowSettings window = new WindowSettings(AppGlobals.getContext());
		window.setMenuController(this);
		// Uses the same window id as the voice and auto-read panels.
		readView.getWindowStack().showWindow(900000001, window);
	}

	@Override
	public void showSettingGuide() {
		WindowMenuSettingGuide window = new WindowMenuSettingGuide(AppGlobals.getContext());
		readView.getWindowStack().showWindow(900000002, window);
	}

	public void showClock() {
		new LoginHelper(context);
	}

	@Override
	public void showFontPanel() {
		WindowFont window = new WindowFont(AppGlobals.getContext());
		window.setMenuController(this);
		readView.getWindowStack().showWindow(900000002, window);
	}

	@Override
	public void openDownload() {
		// Logged-out users get the login path instead of the download screen.
		if(!UserSession.isLoggedIn()){
			showClock();
	    } else {
			Intent intent=new Intent(context, XXSYBookDownloadActivity.class);
			// The URL is built as in openCheer; the book id is also passed as its own extra.
			intent.putExtra("web_activity_url",AppConstants.DOWNLOAD_URL+reader.getBookInfo().getBookId()+"&stat_page=6_download_p504");
			intent.putExtra("bookName",reader.getBookInfo().getBookName());
			intent.putExtra("bookId",reader.getBookInfo().getBookId());
			context.startActivity(intent);

			ActivityHelper.exitAnimation((Activity) context);
		}
	}

	@Override
	public void showSpacingPanel() {
		//设置行间距
		WindowSetLineSpace window = new WindowSetLineSpace(AppGlobals.getContext());
		window.setMenuController(this);
		readView.getWindowStack().showWindow(900000002, window);
	}

	@Override
	public void showAutoReadPanel() {
		WindowAutoReadMenu window = new WindowAutoReadMenu(AppGlobals.getContext());
		window.setMenuController(this);
		readView.getWindowStack().showWindow(900000001, window);
	}

	public void showAutoReadMenu() {
		showAutoReadPanel();
	}

	/**
	 * The speech plugin went away, so voice reading ends.
	 */
	public void onVoicePackageRemoved() {
		readView.closeVoiceService();
	}

	/**
	 * The paged model applies the theme itself; any other model is redrawn after the key is
	 * stored.
	 */
	@Override
	public void setThemeKey(String themeKey) {
		if (reader instanceof ReadModel) {
			((ReadModel) reader).setThemeKey(themeKey);
		} else {
			ReadSettings2.getInstance().saveThemeKey(themeKey);
			reader.invalidate();
		}
		// The screen is told of the change for both model types.
		readView.onThemeChanged();
	}

	@Override
	public void toggleMenu() {
		readView.onMenuToggle(false);
	}

	@Override
	public void switchDayNight(boolean night, boolean animate) {
		ReadSettings2.getInstance().setNightMode(night);
		// The stored setting is updated first, then the model, then the screen's theme and bottom
		// views.
		reader.setNightMode(night);
		readView.onThemeChanged();
		readView.refreshBottomViews();
	}

	@Override
	public float seekToProgress(float progress) {
		if (reader instanceof ReadModel) {
			// A ReadModel computes and returns its own jump position. Other models get the
			// fraction as a whole percentage, with 0.456 becoming 45 by truncation, and the input
			// is returned unchanged.
			return ((ReadModel) reader).getJumpProgress(progress);
		}
		reader.setProgress((int) (progress * 100));
		return progress;
	}

	@Override
	public void refreshParagraphComment() {
		reader.invalidate();
	}

	@Override
	public void previousChapter() {
		// At the first chapter, or with none loaded, nothing happens. nextChapter has no such
		// check here and leaves the bounds to the model.
		if (reader.getCurrentChapter() != null && reader.getCurrentChapter().getChapterIndex() > 0) {
			reader.setChapter(reader.getCurrentChapter().getChapterIndex() - 1);
		}
	}

	@Override
	public void nextChapter() {
		reader.nextChapter();
	}

	@Override
	public void onMenuHidden() {
		readView.hideStatusBar();
	}

	@Override
	public void goBack() {
		readView.exitReading();
	}

	@Override
	public void addBookmark() {
		// Models of any other type get no bookmark.
		if (reader instanceof ReadModel) {
			((ReadModel) reader).addBookmarkAction();
		} else if (reader instanceof ReadPagePresenter) {
			((ReadPagePresenter) reader).saveBookmark();
		}
	}

	@Override
	public float getReadProgress() {
		// Only a ReadModel reports progress; any other model gives 0.
		if (reader instanceof ReadModel) {
			return ((ReadModel) reader).getProgressRatio();
		}
		return 0f;
	}
}
