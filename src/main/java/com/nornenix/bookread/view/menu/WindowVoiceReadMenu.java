/*
 * Bottom-sheet window for voice reading: play/pause, previous and next chapter, a speed seekbar, a
 * horizontal grid of speakers, a help link and a button that closes the voice service.
 * setMenuController must run before setWindowId, because setWindowId reads
 * controller.getVoiceParams() with no null check and builds the whole view from it. The speed
 * travels between the seekbar and VoiceParamsBean through convertSpeed, using the bean's volume
 * field. VoiceSpeechAdapter calls back through refresh(), and updateVoiceList later resizes the
 * speaker grid that setWindowId first laid out.
 */
package com.nornenix.bookread.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.ui.dialog.bottom.OnWindowStateChangedListener;
import com.nornenix.app.ui.dialog.bottom.WindowBase;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.voice.Refreshable;
import com.nornenix.bookread.voice.VoiceConstants;
import com.nornenix.bookread.voice.VoiceSpeakerItem;
import com.nornenix.bookread.voice.VoiceSpeechAdapter;
import com.nornenix.bookread.voice.bean.VoiceParamsBean;
import com.nornenix.Logger;
import com.nornenix.view.WrapContentGridView;

import java.util.List;

/**
 * 语音朗读菜单窗口
 */
public class WindowVoiceReadMenu extends WindowBase
		implements Refreshable{

	/**
	 * Logger settings for this class: the level comes from Logger.LOG_LEVEL and the tag is the
	 * simple class name.
	 */
	private static final Logger.LogConfig log = new Logger.LogConfig() {
		@Override
		public int logLevel() {
			return Logger.LOG_LEVEL;
		}

		@Override
		public String tag() {
			return WindowVoiceReadMenu.class.getSimpleName();
		}
	};

	/**
	 * When true and playback is stopped, the play button calls announcePageFinished instead of
	 * resumeVoice.
	 */
	public boolean autoNext = false;

	private VoiceParamsBean voiceParams;
	private ReadMenuActions controller;

	private VoiceSpeechAdapter speechAdapter;

	private WrapContentGridView speechGridView;

	/**
	 * Reads a dimension resource through the application context and truncates it to whole pixels.
	 */
	private int getDimenPixels(int id){

		return (int)AppGlobals.getContext().getResources().getDimension(id);
	}

	/**
	 * 在seekbar的进度值与朗读器的速度值之间转换，找不到对应值时返回50
	 * @param mode，0为seekbar的进度值，1为朗读器的速度值。
	 */
	private int convertSpeed(int mode,int value){

		// Lookup table: a seekbar progress is an index into PROGRESS_STEPS, and the stored speed
		// is the value at that index.
		int size = VoiceConstants.PROGRESS_STEPS.length;
		for(int i=0;i<size;i++){

			if(mode==0)
			{
				if(value==i)
					return VoiceConstants.PROGRESS_STEPS[i];
			}
			else if(1==mode)
			{
				if(VoiceConstants.PROGRESS_STEPS[i]==value)
					return i;
			}
		}

		// Fallback for a value that is not found, e.g. mode 0 with progress -1, or mode 1 with a
		// speed absent from the table.
		return 50;
	}

	/**
	 * Set just before the service is closed from this window, and reset when the window is
	 * dismissed.
	 */
	private boolean serviceClosed = false;

	public WindowVoiceReadMenu(Context context) {
		super(context);
	}

	public WindowVoiceReadMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WindowVoiceReadMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 根据正在播放的状态，更改播放暂停图标
	 */
	private void setPlayPauseImgSrc(ImageView view){

		// With no controller the icon is left unchanged.
		if (controller != null) {
			if (controller.isVoiceSpeaking()) {
				view.setImageResource(R.drawable.read_menu_voice_pause_night_n);
			} else {
				view.setImageResource(R.drawable.read_menu_voice_play_night_n);
			}
		}
	}


	@Override
	public void setWindowId(int windowId) {

		Logger.logInfo(log, "-----------initWindow------------");
		super.setWindowId(windowId);
		// Only the first step of building the window; the view is inflated and the listeners are
		// attached after it.
		enableAnimation();

		ViewGroup voiceReadMemuView = (ViewGroup) layoutInflater
				.inflate(R.layout.read_menu_voice, null);
		voiceParams = this.controller.getVoiceParams();

		speechAdapter = new VoiceSpeechAdapter(context);
		speechAdapter.setRefreshListener(this);

		final ImageView playPause = (ImageView) voiceReadMemuView.findViewById(R.id.read_menu_voice_play_pause);
		setPlayPauseImgSrc(playPause);
		playPause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (controller != null) {
					if(controller.isVoiceSpeaking()){

						controller.pauseVoice();
					}else{
						// When playback is stopped and autoNext is set, the page is announced as
						// finished rather than resumed.
						if(autoNext){

							controller.announcePageFinished();
						}else{
							controller.resumeVoice();
						}
					}
				}

				// Re-queries the controller after the action, so the icon shows the new speaking
				// state.
				setPlayPauseImgSrc(playPause);
			}
		});

		//故障上报
		voiceReadMemuView.findViewById(R.id.voice_bug_desc).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.openHelp();
			}
		});

		//语音阅读的上一章功能
		voiceReadMemuView.findViewById(R.id.read_menu_voice_previous).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				controller.voicePreviousChapter();
			}
		});

		//语音阅读的下一章功能
		voiceReadMemuView.findViewById(R.id.read_menu_voice_next).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				controller.voiceNextChapter();
			}
		});

		//语速的调节
		final SeekBar musicControl = (SeekBar) voiceReadMemuView
				.findViewById(R.id.read_menu_voice_seekbar);

		if(voiceParams!=null)
		{
			// The bean's volume field holds the speed; convertSpeed(1, ...) maps it back to a
			// seekbar index.
			int valSpeed = voiceParams.getVolume();
			int progress = convertSpeed(1,valSpeed);
			musicControl.setProgress(progress);
			Logger.log(log, "showVoiceReadMenu---->speed,progress: "+valSpeed+", "+progress);
		}

		musicControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Only logged; the value is replaced on the next step by the table lookup.
				int valSpeed = seekBar.getProgress()*100/6;
				Logger.log(log, "获取语速="+seekBar.getProgress()+",-->"+valSpeed);

				//根据滑动的进度，得到此时的真实语速
				valSpeed = convertSpeed(0,seekBar.getProgress());
				Logger.log(log, "新查找的速度值-->"+valSpeed);


				if (voiceParams != null) {
					// Applied to the voice engine through the controller, then also saved in
					// ReadSettings2.
					voiceParams.setVolume(valSpeed);
					controller.applyVoiceParams(voiceParams);
				}

				ReadSettings2.getInstance().setVoiceSpeed(valSpeed);

				if(valSpeed>50)
				{
					return;
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {

			}
		});

		speechGridView = (WrapContentGridView) voiceReadMemuView
				.findViewById(R.id.read_menu_voice_speech_gridview);

		// Needs speechAdapter and voiceParams, which were set earlier in this method.
		setWrapContentGridView(speechGridView);

		TextView close = (TextView) voiceReadMemuView
				.findViewById(R.id.read_menu_close_voice_service);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (controller != null) {
					// Set before closeVoiceService and dismiss, so both run with the flag set.
					serviceClosed = true;
					controller.closeVoiceService();
					dismiss();
				}
			}
		});

		mOnWindowStateChangedListener = new OnWindowStateChangedListener() {

			@Override
			public void onWindowShow(int windowId) {
			}

			@Override
			public void onWindowDismiss(int windowId) {

				// The listener clears itself, so it handles a single dismiss; a later setWindowId
				// installs a new one.
				serviceClosed = false;

				mOnWindowStateChangedListener = null;
			}
		};

		setBottomView(voiceReadMemuView);
	}

	/**
	 * 更新语音发音人的gridview
	 */
	private void setWrapContentGridView(WrapContentGridView gridView)
	{

		List<VoiceSpeakerItem> voiceList = null;
		// With null params the grid keeps its layout size and stays visible, but it gets no
		// adapter.
		if (voiceParams != null) {

			voiceList = voiceParams.getVoices();

			Logger.log(log, "[dealVoiceSpeech] list is null="+(voiceList==null));
			if ((voiceList != null) && (!voiceList.isEmpty()))
			{
				speechAdapter.setMenu(controller);
				speechAdapter.setParams(voiceParams);

				speechAdapter.setItems(voiceList);

				int SpeechNum = speechAdapter.getCount();

				int itemWidth = getDimenPixels(R.dimen.voice_item_height);
				int itemPadding = getDimenPixels(R.dimen.voice_item_padding);
				int selectedMargin = getDimenPixels(R.dimen.voice_selected_margin);

				// Width = n items plus (n-1) gaps plus a margin on each side, e.g. 3 items of
				// 60px, 10px gaps and 5px margins give 180+20+10=210px.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						                                         itemWidth * SpeechNum
								                                         + (SpeechNum - 1) * itemPadding
								                                         + selectedMargin * 2
						                                         , LinearLayout.LayoutParams.FILL_PARENT);

				gridView.setPadding(selectedMargin, 0, selectedMargin, 0);
				gridView.setLayoutParams(params);
				gridView.setColumnWidth(itemWidth * 1);
				gridView.setHorizontalSpacing(itemPadding);
				// NO_STRETCH with one column per speaker keeps all speakers in a single
				// fixed-width row.
				gridView.setStretchMode(GridView.NO_STRETCH);
				gridView.setNumColumns(SpeechNum);

				// Multi-selection in the speaker grid is on only in night mode.
				boolean multi = ReadSettings2.getInstance().isNightMode();
				speechAdapter.setMultiSelect(multi);

				gridView.setAdapter(speechAdapter);
			}
			else
			{
				// An empty or missing speaker list hides the grid; updateVoiceList can show it
				// again later.
				gridView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 更新语音列表
	 */
	public void updateVoiceList(List<VoiceSpeakerItem> voiceList)
	{
		// Does nothing until setWindowId has built the grid, or when the new list is null or
		// empty.
		if(speechGridView==null)
			return;

		if(speechAdapter==null)
			return;

		if(voiceList==null)
			return;

		if(voiceList.isEmpty())
			return;

		try {
			speechAdapter.setItems(voiceList);

			int SpeechNum = speechAdapter.getCount();

			int itemWidth = getDimenPixels(R.dimen.voice_item_height);
			int itemPadding = getDimenPixels(R.dimen.voice_item_padding);
			int selectedMargin = getDimenPixels(R.dimen.voice_selected_margin);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                  itemWidth*SpeechNum+(SpeechNum-1)*itemPadding+selectedMargin*2,
                  LinearLayout.LayoutParams.FILL_PARENT);

			speechGridView.setPadding(selectedMargin, 0, selectedMargin, 0);
			speechGridView.setLayoutParams(params);
			speechGridView.setColumnWidth(itemWidth * 1);
			speechGridView.setHorizontalSpacing(itemPadding);
			speechGridView.setStretchMode(GridView.NO_STRETCH);
			speechGridView.setNumColumns(SpeechNum);

			//更新单复选属性
			boolean multi = ReadSettings2.getInstance().isNightMode();

			speechAdapter.setMultiSelect(multi);

			// The grid is shown again and the adapter attached if it was not, so the grid is
			// redrawn with the new items.
			speechGridView.setVisibility(View.VISIBLE);
			// The adapter is not attached when setWindowId hid the grid, so menu and params are
			// passed to it before it is attached.
			if (speechGridView.getAdapter() != speechAdapter) {
				speechAdapter.setMenu(controller);
				speechAdapter.setParams(voiceParams);
				speechGridView.setAdapter(speechAdapter);
			} else {
				speechAdapter.notifyDataSetChanged();
			}

		} catch (Throwable e) {
			// Any failure while resizing or rebinding is only printed; the grid keeps whatever
			// state it reached.
			e.printStackTrace();
		}
	}

	public void setMenuController(ReadMenuActions controller)
	{
		this.controller = controller;
	}

	@Override
	public void refresh() {

		// Called by VoiceSpeechAdapter through the Refreshable listener set in setWindowId; it
		// only saves the reading time.
		controller.saveReadTime();
	}




}
