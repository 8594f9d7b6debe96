/*
 * Builds and shows the chapter list for a local book, then opens the reader at a tapped chapter.
 * The constructor reads the file path, book name and type from the launching intent.
 * loadChapterList fills chapterList from one of three sources: the chapter cache for txt, the UMD
 * header's offset and title tables for umd, or the epub .ncx table of contents. scanTxtChapters
 * runs on its own thread, splits a txt file into chapters, saves them and hands them to the UI
 * thread, where loadChapters binds them. Progress and errors travel as the MSG_* codes through the
 * supplied Handler, and handleMessage acts on them.
 */
package com.nornenix.bookdir;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nornenix.UserSession;
import com.nornenix.R;
import com.nornenix.app.BookDatabase;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookread.BookMarkController;
import com.nornenix.bookread.ReadActivity;
import com.nornenix.bookread.loader.UmdBook;
import com.nornenix.bookread.loader.CountingLineReader;
import com.nornenix.bookread.loader.BackgroundTask;
import com.nornenix.bookread.loader.ChapterSplitter;
import com.nornenix.bookread.loader.ChapterStore;
import com.nornenix.bookread.loader.EncodingDetector;
import com.nornenix.bookread.loader.EpubArchive;
import com.nornenix.bookread.loader.TocHandler;
import com.nornenix.bookread.ReadParams;
import com.nornenix.ActivityHelper;
import com.nornenix.FileUtils;
import com.nornenix.ToastUtil;
import com.nornenix.util.XmlParser;
import com.nornenix.view.LoadingDialog;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalBookDirView implements View.OnClickListener{
	/**
	 * Message codes posted to the supplied Handler and interpreted by handleMessage: scan progress
	 * text, bookmark refresh, an empty-list check and a failure toast.
	 */
	public static final int MSG_SCAN_STATUS = 300200;
	public static final int MSG_REFRESH_BOOKMARK = 300201;
	public static final int MSG_CHECK_EMPTY = 300202;
	public static final int MSG_LOAD_FAILED = 300203;
	private Activity activity = null;
	private View rootView = null;
	private ListView listView = null;
	private Handler handler = null;
	/**
	 * Reverse-order copy of chapterList, holding the same element objects. loadChapters builds it,
	 * and it is shown when newestFirst is false. The click handler uses its size to turn a
	 * displayed position back into a file-order index.
	 */
	private List<ReadParams> sortedChapters = new ArrayList<ReadParams>();
	/**
	 * Chapters in file order. The field stays null until loadChapterList or a finished txt scan
	 * assigns it.
	 */
	private List<ReadParams> chapterList;
	private String filePath;
	private String bookName;
	private String bookType;
	private ImageView sortIcon = null;
	/**
	 * Toggled by the sort icon: true shows chapterList through refreshChapterView, false shows
	 * sortedChapters through updateListView.
	 */
	private boolean ascending = true;
	LoadingDialog loadingDialog = null;
	private ChapterAdapter adapter;
	/**
	 * The first sort action in either direction shows the loading dialog and schedules the
	 * background load instead of redrawing the list. After that call the flag is cleared.
	 */
	private boolean firstLoad = true;
	/**
	 * Selects which list the adapter shows. The click handler reads it to map a position back to a
	 * chapter index and start offset.
	 */
	private boolean newestFirst = true;
	private Entity.BookMarkInfo bookMarkInfo;
	/**
	 * Read and written only through the static accessors near the end of the class.
	 */
	private Runnable pendingTask;
	
	/**
	 * Only reads the intent and wires the views. getExtras() must be non-null for the "filename"
	 * lookup. Chapters load later, on the first sort click, on MSG_CHECK_EMPTY through
	 * refreshChapterView, or through reloadChapters.
	 */
	public LocalBookDirView(Activity activity,Handler handler, BookDatabase db){
		this.activity = activity;
		this.handler = handler;
		rootView = LayoutInflater.from(activity).inflate(R.layout.local_directory_layout, null, false);
		filePath = activity.getIntent().getExtras().getString("filename");
		bookName = activity.getIntent().getStringExtra("bookname");
		bookType = activity.getIntent().getStringExtra("type");
		adapter = new ChapterAdapter(activity);
		initViews();
	}
	
	private ImageView scanImage;
	private ImageView dotImage;
	private void initViews() {
		// 排序
		sortIcon = (ImageView) rootView.findViewById(R.id.booksort_bt_pop);
		sortIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips the order. The icon is set to the drawable for the opposite
				// direction, and the list is redrawn in the newly chosen order.
				ascending = !ascending;
				if (ascending) {
					sortIcon.setImageResource(R.drawable.desc);
					refreshChapterView();
				} else {
					sortIcon.setImageResource(R.drawable.asc);
					updateListView();
				}
			}
		});
		rootView.findViewById(R.id.bookcataloglocal_btn_checkcatalog).setOnClickListener(this);
		checkTipLayout = (LinearLayout) rootView
				.findViewById(R.id.bookcataloglocal_layout_check_tip);
		
		scanImage = (ImageView) rootView.findViewById(R.id.im_scan);
		dotImage = (ImageView) rootView.findViewById(R.id.im_dian);
		
		// Both scan indicators animate for as long as the views exist: a full turn about the
		// image's own center every 2000 ms, and a fade-in every 3000 ms, each repeating without
		// end.
		RotateAnimation roteAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f); 
		roteAnim.setDuration(2000);
		roteAnim.setRepeatCount(Animation.INFINITE);
		scanImage.startAnimation(roteAnim);
		
		AlphaAnimation alphaAnim = new AlphaAnimation(0f,1f);
		alphaAnim.setDuration(3000);
		alphaAnim.setRepeatCount(Animation.INFINITE);
		dotImage.startAnimation(alphaAnim);
		
		listView = (ListView) rootView.findViewById(R.id.listview);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(itemClickListener);
	}

	private LinearLayout checkTipLayout;

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SCAN_STATUS:
			try {
				// The two status TextViews are looked up lazily, on the first status message.
				if(tipText1 == null){
					tipText1 = ((TextView)rootView.findViewById(R.id.bookcataloglocal_tv_check_tip1));
					tipText2 = ((TextView)rootView.findViewById(R.id.bookcataloglocal_tv_check_tip2));
				}
				// scanTxtChapters sets currentChapter to null once reading is done, which switches
				// the text to the saving notice. Otherwise the percentage and the latest chapter
				// title are shown; at the start of a scan the title is an empty string.
				if (currentChapter==null) {
					tipText1.setText("正在储存章节信息...");
					tipText2.setText("");
				} else {
					tipText1.setText("正在扫描书籍目录 : " + progress+"%");
					tipText2.setText("扫描到 : " + currentChapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MSG_REFRESH_BOOKMARK:
			if(adapter!=null){
				// Re-reads the bookmark for this file and user and redraws the list, so the row
				// color follows the bookmarked chapter name.
				bookMarkInfo = BookMarkController.getBookMarkByArgs(filePath, "4", UserSession.getUserId());
				adapter.setBookMarkInfo(bookMarkInfo);
				adapter.notifyDataSetChanged();
			}
			break;
		case MSG_CHECK_EMPTY:
			// Acts only when the list is empty and the scan tip is hidden. On the first call
			// refreshChapterView starts the background load.
			if (adapter != null && adapter.getCount() <= 0&& checkTipLayout!=null) {
				if(!checkTipLayout.isShown()){
					refreshChapterView();
				}
			} 
			break;
		case MSG_LOAD_FAILED:
				// The message's obj is cast to String and shown as a toast.
				if(msg!=null&&msg.obj!=null)
					ToastUtil.show((String)msg.obj);
			break;
		default:
			break;
		}
	}

	private void showLoading() {
		showLoadingDialog("加载中，请稍候...");
	}

	/**
	 * Returns a new list holding the same elements in reverse, or null for null input. For example
	 * [A, B, C] becomes [C, B, A].
	 */
	public List<ReadParams> reverseList(List<ReadParams> chaps) {
		List<ReadParams> newChaps = null;
		if (chaps != null) {
			newChaps = new ArrayList<ReadParams>();
			for (int i = (chaps.size() - 1); i >= 0; i--) {
				newChaps.add(chaps.get(i));
			}
		}
		return newChaps;
	}


	public void reloadChapters() {
		this.loadChapters(true);
	}
	
	/**
	 * Binds chapterList when it is non-empty. When it is empty, a non-txt book gets a failure
	 * toast. A txt book then either starts a scan (invokeScan true and no cache reported) or shows
	 * the no-catalog hint (invokeScan false, used after a scan). Exceptions are printed, and the
	 * loading dialog is cancelled in every case.
	 */
	public void loadChapters(boolean invokeScan) {
		try {
			if (chapterList != null && chapterList.size() > 0) {
				// The reversed copy is built only while it is empty, so an existing copy is reused
				// on later calls.
				if (sortedChapters == null || sortedChapters.size() <= 0) {
					sortedChapters = reverseList(chapterList);
				}
				rootView.findViewById(R.id.bookcataloglocal_layout_checkcatalog).setVisibility(View.GONE);
				((View)rootView.findViewById(R.id.listview).getParent()).setVisibility(View.VISIBLE);
				if (newestFirst) {
					adapter.setChapters(chapterList);
				} else {
					adapter.setChapters(sortedChapters);
				}
				adapter.setBookMarkInfo(bookMarkInfo);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(itemClickListener);
			} else if(!"txt".equals(bookType)){
				Message msg = handler.obtainMessage();
				msg.what = MSG_LOAD_FAILED;
				msg.obj = "获取资源失败，可能文件损坏或被删除！";
				handler.sendMessage(msg);
			}else{
				if(invokeScan){
					// When ChapterStore reports a cache for this path, the check-catalog panel is
					// shown instead of scanning automatically.
					if(ChapterStore.hasCache(filePath)){
						rootView.findViewById(R.id.bookcataloglocal_layout_checkcatalog).setVisibility(View.VISIBLE);
					}else{
						checkTipLayout.setVisibility(View.VISIBLE);
						//start scan txt
						new Thread(){
							@Override
							public void run() {
								scanTxtChapters();
							}
						}.start();
					}
				}else{
					rootView.findViewById(R.id.bookcataloglocal_btn_checkcatalog).setVisibility(View.GONE);
					rootView.findViewById(R.id.bookcataloglocal_tv_hint).setVisibility(View.VISIBLE);
					if(!invokeScan) {
						rootView.findViewById(R.id.bookcataloglocal_layout_checkcatalog).setVisibility(View.VISIBLE);
					}
				}
			}
			// After a finished scan, the progress tip is hidden whether or not chapters were
			// found.
			if (!invokeScan) {
				if(checkTipLayout.isShown()){
					checkTipLayout.setVisibility(View.GONE);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Posted with runOnUiThread so the dialog is dismissed on the UI thread, whichever thread
		// called loadChapters.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cancelLoading();
			}
		});
	}

	private void cancelLoading() {
		if (loadingDialog != null)
			loadingDialog.cancel();
	}

	/**
	 * Shows chapters in file order. Past the first call, it shows chapterList when non-empty, or
	 * otherwise the check-catalog panel in place of the list's parent.
	 */
	private void refreshChapterView() {
		newestFirst = true;
		rootView.findViewById(R.id.no_bookmark_hint).setVisibility(View.GONE);
		if (firstLoad) {
			this.showLoading();
			this.scheduleScan();
			firstLoad = false;
		} else {
			if (chapterList != null && chapterList.size() > 0) {
				adapter.setChapters(chapterList);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(itemClickListener);
				rootView.findViewById(R.id.bookcataloglocal_layout_checkcatalog).setVisibility(View.GONE);
				((View)rootView.findViewById(R.id.listview).getParent()).setVisibility(View.VISIBLE);
			}else{
				rootView.findViewById(R.id.bookcataloglocal_layout_checkcatalog).setVisibility(View.VISIBLE);
				((View)rootView.findViewById(R.id.listview).getParent()).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same flow as refreshChapterView, but for the reversed list. It relies on loadChapters having
	 * filled sortedChapters.
	 */
	private void updateListView() {
		newestFirst = false;
		rootView.findViewById(R.id.no_bookmark_hint).setVisibility(View.GONE);
		if (firstLoad) {
			this.showLoading();
			this.scheduleScan();
			firstLoad = false;
		} else {
			if(sortedChapters != null&&sortedChapters.size()>0){
				adapter.setChapters(sortedChapters);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(itemClickListener);
				rootView.findViewById(R.id.bookcataloglocal_layout_checkcatalog).setVisibility(View.GONE);
				((View)rootView.findViewById(R.id.listview).getParent()).setVisibility(View.VISIBLE);
			}else{
				rootView.findViewById(R.id.bookcataloglocal_layout_checkcatalog).setVisibility(View.VISIBLE);
				((View)rootView.findViewById(R.id.listview).getParent()).setVisibility(View.GONE);
			}
		}
	}

	private void showLoadingDialog(String message) {
		if (loadingDialog == null)
			loadingDialog = new LoadingDialog(activity);
		loadingDialog.show(message);
	}
	
	private void updateLoadingProgress(int progress) {
		if (loadingDialog == null)
			loadingDialog = new LoadingDialog(activity);
		loadingDialog.setProgress(progress);
	}

	/**
	 * Hands a LoadChapterListRunnable bound to this view to BackgroundTask.
	 */
	private void scheduleScan() {
		BackgroundTask.execute(new LoadChapterListRunnable(this), true);
	}

	/**
	 * Shows chapter names in rows and highlights the row whose name equals the bookmark's
	 * chapterName. setChapters keeps the caller's list reference rather than copying it.
	 */
	class ChapterAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private List<ReadParams> chapters = new ArrayList<ReadParams>();
		private Entity.BookMarkInfo bookMarkInfo;

		public ChapterAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return chapters == null ? 0 : chapters.size();
		}

		public void setChapters(List<ReadParams> chapters) {
			this.chapters = chapters;
		}
		
		public void setBookMarkInfo(Entity.BookMarkInfo bookMarkInfo) {
			this.bookMarkInfo = bookMarkInfo;
		}

		@Override
		public Object getItem(int position) {
			return chapters == null ? null : chapters.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through a ViewHolder stored as the view tag. Every non-matching row is
		 * set back to opaque black, because a recycled row may still carry the highlight color.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.local_bookdir_item,
						parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameText.setText(chapters.get(position).getChapterName());
			if(bookMarkInfo!=null&&!TextUtils.isEmpty(bookMarkInfo.chapterName)&&bookMarkInfo.chapterName.equals(chapters.get(position).getChapterName())){
				holder.nameText.setTextColor(0xff129494);
			}else{
				if(position!=-1)
					holder.nameText.setTextColor(0xff000000);
			}
			return convertView;
		}

		class ViewHolder {
			TextView nameText = null;

			public ViewHolder(View convertView) {
				nameText = (TextView) convertView.findViewById(R.id.content);
			}
		}
	}

	/**
	 * Sets bookMarkInfo, then fills chapterList by bookType. Any other type leaves chapterList
	 * unchanged. For txt with no cached chapters, the list is hidden on the UI thread and the scan
	 * button's listener is attached again.
	 */
	public void loadChapterList() {

		bookMarkInfo = BookMarkController.getBookMarkByArgs(filePath, "4", UserSession.getUserId());
		if( "txt".equals(bookType)){
			chapterList = ChapterStore.load(filePath);
			if (chapterList == null || chapterList.size() == 0) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((View)rootView.findViewById(R.id.listview).getParent()).setVisibility(View.GONE);
						rootView.findViewById(R.id.bookcataloglocal_btn_checkcatalog).setOnClickListener(LocalBookDirView.this);
					}
				});
			}
		}else if("umd".equals(bookType)){
			File file = new File(filePath);

			if (!file.exists()) {
				Log.e("reader.file", "file not exists");
				// A missing umd file returns early, so chapterList keeps its previous value.
				return;
			}
			// The file length is the upper bound that checkLength applies to every length read
			// from the file.
			long fileLength = file.length();

			InputStream is = null;
			try {
				is = new FileInputStream(file);
				byte[] buffer = new byte[4];

				// check whether this is a umd file.
				is.read(buffer);
				// Four-byte signature check. On a mismatch only an error is logged, and the
				// text-block loop below still runs.
				if (buffer[0] == -119 && buffer[1] == -101 && buffer[2] == -102
						&& buffer[3] == -34) {

					// skip 12 bytes;
					is.skip(12);

					is.read();

					// skip 4 bytes
					is.skip(4);

					int headLen = is.read() - 5;

					
					boolean noHeadEnd = false;
					// Header sections each start at a '#' byte followed by a tag byte. The loop
					// ends at tag 0x83, which holds the chapter offsets. Tag 0xB is passed over
					// with a fixed layout, and any other tag is skipped by its length byte minus
					// 5.
					while(!noHeadEnd){
						skipToMarker(is);// start character '#'
						
						int sectionTag = is.read();
						
						if(sectionTag == 0x83){ 
							// chapter offset header
							is.skip(12);

							// read length of current header chapter
							byte[] temp = new byte[4];
							is.read(temp);
							// The payload length is the length field minus 9, and each offset
							// entry takes 4 bytes. A payload of 40 therefore gives 10 chapters.
							headLen = checkLength(UmdBook.readLittleEndianInt(temp) - 9, fileLength);

							// read index buffer and calculate their offset
							int[] indexBuffer = new int[headLen / 4];
							int[] offset = new int[headLen / 4];

							chapterList = new ArrayList<ReadParams>();

							// Offsets are stored as values that can drop back. Each drop counts
							// one lap and adds 65535 per lap. For example, entries 60000 then 2000
							// become 60000 and 67535. Each start is then the offset halved.
							int lap = 0; // counts how often the index wraps around

							for (int i = 0; i < headLen / 4; i++) {
								is.read(temp);
								indexBuffer[i] = UmdBook.readLittleEndianInt(temp);

								if (i > 0) {
									if (indexBuffer[i] < indexBuffer[i - 1]) {
										lap++;
									}
								}

								offset[i] = indexBuffer[i] + 65535 * lap;

								ReadParams chapter = new ReadParams();
								chapterList.add(chapter);
								chapterList.get(i)
										.setStart(offset[i] / 2);
							}
							noHeadEnd = true;
						}else if(sectionTag == 0xB){
							// ignored header
							is.skip(2);
							headLen = is.read() - 5;
							is.read(new byte[4]);
						}else{
							//unknown field
							is.skip(2);
							headLen = checkLength(is.read() - 5, fileLength);//unknown content length;
							is.skip(headLen);//skip unknown content;
						}
					}
					boolean noTableEnd = false;
					// Sections are skipped until tag 0x84, the title table, and its next 16 bytes
					// are skipped. For other tags, only the tag byte is consumed before the next
					// '#' is searched.
					while (!noTableEnd) {
						skipToMarker(is);// start character '#'

						int sectionTag = is.read();
						if (sectionTag == 0x84) {
							// chapter title table
							is.skip(16);
							noTableEnd = true;
						}
					}

					// read chapter titles.
					for (int i = 0; i < headLen / 4; i++) {
						int titleLen = checkLength(is.read(), fileLength);
						byte[] chapTitle = new byte[titleLen];
						is.read(chapTitle);

						// A byte-order mark is prepended so the "Unicode" charset decodes the
						// title bytes in that byte order.
						byte[] titleWithBOM = new byte[titleLen + 2];
						titleWithBOM[0] = -1;
						titleWithBOM[1] = -2;
						System.arraycopy(chapTitle, 0, titleWithBOM, 2,
								titleLen);
						
						String title = new String(titleWithBOM, "Unicode");
						String newTitle = title;
						// Drops everything up to the first ']', unless ']' is the last character.
						// "[1]Intro" becomes "Intro", while "[x]" stays as it is.
						int endIndex = newTitle.indexOf("]");
						if(endIndex >= 0){
							if(endIndex+1 < newTitle.length()){
								newTitle = newTitle.substring(endIndex+1);
							}
						}
						chapterList.get(i).setChapterName(newTitle);
						
					}
				} else {
					Log.e("reader.umdapp", "this is not a umd file!!!");
				}

				// read text buffer.
				List<Map<String, String>> textBuffer = new ArrayList<Map<String, String>>();
				int i = 0;
				boolean noZlibEnd = false;
				boolean isZlib = true;
				int item = 0;
				int beginIndex = 0;
				while (!noZlibEnd) {
					int marker = is.read();
					// read() returns -1 at end of stream, so this throw ends the loop instead of
					// letting it spin.
					if (marker < 0) {
						throw new EOFException();
					}
					if (marker == 0x23) {
						int sectionTag = is.read();
						if (sectionTag == 0x82) {
							// end of content blocks
							is.skip(3);
							is.skip(4);
							noZlibEnd = true;
							continue;
						} else if (sectionTag == 0x81) {
							// following blocks are skipped without inflating
							isZlib = false;
						}

						// Each '#' section other than 0x82 is skipped as 2 bytes plus its length
						// byte minus 5.
						is.skip(2);
						is.skip(checkLength(is.read() - 5, fileLength));
					} else {
						if (isZlib) {
							// skip 4 bytes;
							is.skip(4);

							byte[] temp = new byte[4];
							is.read(temp);

							// zlib length;
							int zlibLen = checkLength(UmdBook.readLittleEndianInt(temp) - 9, fileLength);
							byte[] tempBuf = new byte[zlibLen];

							// read zlib data.
							is.read(tempBuf);
							byte[] result = UmdBook.inflate(tempBuf);

							Map<String, String> dataMap = new HashMap<String, String>();

							dataMap.put("id", i + "");
							dataMap.put("beginIndex", beginIndex + "");
							beginIndex += result.length;
							dataMap.put("endIndex", (beginIndex - 1) + "");
							textBuffer.add(dataMap);

							i++;

						} else {
							// skip 4 bytes;
							is.skip(4);

							byte[] temp = new byte[4];
							is.read(temp);

							// block length;
							int zlibLen = checkLength(UmdBook.readLittleEndianInt(temp) - 9, fileLength);
							is.skip(zlibLen);
						}
					}
				}

				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}else if("epub".equals(bookType)){
			InputStream in = null;
			in = EpubArchive.openEntry(filePath,".ncx");
			TocHandler tocHandler = new TocHandler();
			XmlParser.parse(tocHandler, in);
			chapterList = tocHandler.getItems();
		}
	}
	
	/**
	 * Written by the scan thread and read by handleMessage when MSG_SCAN_STATUS arrives.
	 */
	private TextView tipText1,tipText2;
	private String currentChapter;
	private int progress;
	/**
	 * Reads the txt file line by line in the detected encoding. A chapter is cut at each heading
	 * line, and after every 12000 of accumulated non-heading line length. Each chapter's start and
	 * end are byte positions from CountingLineReader.
	 */
	public void scanTxtChapters(){
		File bookFile = new File(filePath);
		if(!bookFile.exists()){
			return;
		}
		// The running flag is cleared in the finally block, once the scan completes, stops or fails.
		ChapterSplitter.getInstance().setRunning(true);
		currentChapter = "";
		FileInputStream fis = null;
		try {
			final  List<ReadParams> chapters = new ArrayList<ReadParams>();
			// Matches "第" followed by Arabic or Chinese numerals and one of the listed unit
			// characters, or "正文" followed by a number. find() lets the heading sit anywhere in
			// the line.
			Pattern pattern = Pattern.compile("第\\s*[0-9零一二三四五六七八九十百千万]+\\s*[篇书首集卷回章节部]+|正文\\s*[0-9零一二三四五六七八九十百千万]+");
			fis = new FileInputStream(bookFile);
			InputStreamReader isr = new InputStreamReader(fis,detectEncoding(bookFile));
			CountingLineReader bufferedReader = new CountingLineReader(isr,2048);
			String line = "";
			long fileLenght = bookFile.length();
			int contentLength = 0;
			boolean isFirst = true;
			int chapterIndex = 1;
			long chatperOffset = 0;
			String autoTitle = null;
			while((line = bufferedReader.readLine())!=null){
				// Leaving the activity stops the scan without saving. The finally block still
				// closes the stream and clears the running flag.
				if(activity.isFinishing()){
					return;
				}
				contentLength+=bufferedReader.getLineLength();
				Matcher match = pattern.matcher(line);
				if(match.find()){//find matched title
					// Leading ASCII and full-width spaces and "</br>" are removed. Only lines of
					// at most 30 characters count as headings, so long body lines that mention a
					// chapter are passed over.
					while(!TextUtils.isEmpty(line)&&(line.startsWith(" ")||line.startsWith("　"))){
						line = line.substring(1);
					}
					line = line.replaceAll("</br>", "");
					if(line.length() <= 30){
						try {
							// A heading equal to the previous chapter's name, ignoring both kinds
							// of space, is skipped. A repeated title line therefore yields a
							// single chapter.
							if(chapters.size() > 0){
								String title = line.replaceAll(" ", "").replaceAll("　", "");
								String previousTitle = chapters.get(chapters.size() - 1).getChapterName().replaceAll(" ", "").replaceAll("　", "");
								if( title.equals(previousTitle)){
									continue;
								}
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
						// The first heading's line length is kept in chatperOffset. It is later
						// subtracted when the leading "开始" chapter is inserted.
						if(isFirst){
							isFirst = false;
							chatperOffset = bufferedReader.getLineLength();
						}
						ReadParams chapter = new ReadParams();
						chapter.setChapterName(line);
						// The start is the byte count after the heading line, so a chapter begins
						// past its title. The previous chapter ends where this heading line began.
						chapter.setStart(bufferedReader.getBytesRead());
						if(chapters.size() > 0){//previous exists		
							int lastIndex = chapters.size() - 1;
							long start = chapters.get(lastIndex).getStart();
							long end = bufferedReader.getBytesRead() - bufferedReader.getLineLength();
							String chapterName = chapters.get(lastIndex).getChapterName();
							// A previous chapter spanning fewer than 6 bytes is dropped as a bare
							// heading, unless its name contains 卷 or 篇. For example, start 1000
							// and end 1003 removes it.
							if(end - start < 6 && !chapterName.contains("卷") && !chapterName.contains("篇")){
								chapters.remove(lastIndex);
							}else{
								chapters.get(lastIndex).setEndOffset(end);
							}
						}
						chapters.add(chapter);
						currentChapter = line;
						handler.sendEmptyMessage(MSG_SCAN_STATUS);
						contentLength = 0;
						chapterIndex = 1;
						autoTitle = null;
					}
				}else if(contentLength > 12000){
					if(isFirst){
						isFirst = false;
						chatperOffset = 0;
					}
					//auto add title
					String title = "开始";
					if(autoTitle == null){					
						if(chapters.size()>0){
							autoTitle = chapters.get(chapters.size() - 1).getChapterName();
							title = autoTitle;
						}else{
							autoTitle = FileUtils.getBookNameFromPath(filePath);
							if(autoTitle != null){
								title = autoTitle;
							}
						}
					}else{
						title = autoTitle;
					}
					if(title != null){
						line = title + "(" + chapterIndex + ")";
					}
					ReadParams chapter = new ReadParams();
					chapter.setChapterName(line);
					chapter.setStart(bufferedReader.getBytesRead());
					if(chapters.size() > 0){//previous exists
						// The previous chapter ends, and the new one starts, at the same byte
						// count, the one just after the current line.
						chapters.get(chapters.size()-1).setEndOffset(bufferedReader.getBytesRead());						
					}
					chapters.add(chapter);
					chapterIndex ++;
					currentChapter = line;
					handler.sendEmptyMessage(MSG_SCAN_STATUS);
					autoTitle = title;
					contentLength = 0;
				}
				// The percentage divides bytes read by half the file length and is capped at 100.
				// A status message is sent only when the value changes. For a 1,000,000-byte file,
				// 250,000 bytes read gives 50.
				int percent = (int)(bufferedReader.getBytesRead() * 100 / (fileLenght / 2));
				if(progress != percent){
					progress = percent;
					if(progress>100) progress = 100;
					
					handler.sendEmptyMessage(MSG_SCAN_STATUS);
				}
			}
			// When chapters were found, the last one ends at the final byte count. If the first
			// starts past byte 40, a "开始" chapter from 0 is inserted; a first start of 500 with a
			// 20-byte heading gives an end of 480. An empty result is not saved but is still
			// handed to the UI.
			if(chapters.size() > 0){
				// null tells the MSG_SCAN_STATUS handler that scanning is done and chapters are
				// being saved.
				currentChapter = null;
				chapters.get(chapters.size()-1).setEndOffset(bufferedReader.getBytesRead());
				if(chapters.get(0).getStart() > 40){
					ReadParams chapter = new ReadParams();
					chapter.setChapterName("开始");
					chapter.setStart(0);
					chapter.setEndOffset(chapters.get(0).getStart()-chatperOffset);
					chapters.add(0, chapter);
				}
				ChapterStore.save(chapters, filePath);
			}		
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// chapterList is assigned on the UI thread, and loadChapters(false) then shows
					// either the list or the no-catalog hint.
					chapterList = chapters;
					if(!activity.isFinishing()){
						loadChapters(false);
					}
				}
			});
			bufferedReader.close();
			isr.close();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			ChapterSplitter.getInstance().setRunning(false);
		}
	}
	// Accessors for the scan runnables.
	static Activity getActivity(LocalBookDirView view) {
		return view.activity;
	}

	static Runnable getPendingTask(LocalBookDirView view) {
		return view.pendingTask;
	}

	static void setPendingTask(LocalBookDirView view, Runnable task) {
		view.pendingTask = task;
	}

	public View getContentView() {
		return rootView;
	}
	/**
	 * Maps a tapped row to ReadParams and starts ReadActivity. The clicked chapter comes from the
	 * adapter, so its name matches what is displayed in either order.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent();
			// the chapter as shown in the list, which may be in reversed order
			ReadParams clicked = (ReadParams) adapter.getItem(position);
			String readProgress = "0";
			String offset = "1";
			// Progress and offset are taken from the bookmark only when its chapter name equals
			// the tapped chapter's. Otherwise they default to "0" and "1".
			if(bookMarkInfo!=null&&clicked.getChapterName()!=null&&clicked.getChapterName().equals(bookMarkInfo.chapterName)){
				readProgress = bookMarkInfo.reaProgress;
				offset = bookMarkInfo.chapterContentLength;
			}
			
			ReadParams readParams = new ReadParams();
			// The index is always given in file order. With 10 chapters shown reversed, position 0
			// becomes index 9.
			if (newestFirst) {
				readParams.setIndex(String.valueOf(position));
			} else if (sortedChapters != null && sortedChapters.size() > 0) {
				if (sortedChapters.size() - 1 - position >= 0) {
					readParams.setIndex(String.valueOf(sortedChapters.size() - 1
							- position));
				}
			}
			// umd and txt books open at the chapter's start offset, taken from the list currently
			// displayed. Other types use the bookmark offset or "1".
			if("umd".equals(bookType)||"txt".equals(bookType)){
				if (newestFirst) {
					readParams.setOffset("" + chapterList.get(position).getStart());
				} else if (sortedChapters != null && sortedChapters.size() > 0) {
					readParams.setOffset("" + sortedChapters.get(position).getStart());
				}
			}else{
				readParams.setOffset(offset);
			}
			readParams.setReadProgress(readProgress);
			if(clicked.getChapterName()!=null){
				readParams.setChapterName(clicked.getChapterName());
			}
			readParams.setFilePath(LocalBookDirView.this.filePath);
			readParams.setBookName(bookName);
			readParams.setBookType(bookType);
			Bundle bundle = new Bundle();
			bundle.putSerializable("params", readParams);
			intent.putExtras(bundle);
			// CLEAR_TOP makes Android reuse an existing ReadActivity in the task and drop any
			// activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(activity, ReadActivity.class);
			activity.startActivity(intent);
			ActivityHelper.recordOpen(activity);
		}
	};

	/**
	 * Rejects a length below zero or beyond the file size with an IOException, which ends the UMD
	 * parse in its catch. A length byte of 3 gives 3-5 = -2 and is rejected.
	 */
	private static int checkLength(int length, long limit) throws IOException {
		if (length < 0 || length > limit) {
			throw new IOException("invalid length: " + length);
		}
		return length;
	}

	/**
	 * Consumes bytes up to and including the next '#'. End of stream throws instead of looping
	 * forever on -1.
	 */
	private static void skipToMarker(InputStream is) throws IOException {
		int b;
		while ((b = is.read()) != 0x23) {
			if (b < 0) {
				throw new EOFException();
			}
		}
	}

	/**
	 * Maps "windows-1252" to "Unicode" and the listed CJK charsets to "GBK", and passes any other
	 * result through. Any failure, including a null detection result reaching equals, falls back
	 * to "GBK".
	 */
	private String detectEncoding(File file){
		try {
			EncodingDetector ed = new EncodingDetector();
			String encoding = ed.detect(file);
			if (encoding.equals("windows-1252")) {
				encoding = "Unicode";
			} else if (encoding.equals("EUC-KR")// these fall back to GBK
					|| encoding.equals("EUC-JP")
					|| encoding.equals("Shift_JIS")
					|| encoding.equals("BIG5-HKSCS")
					|| encoding.equals("BIG5")
					|| encoding.equals("GBK")
					|| encoding.equals("GB18030")) {
				encoding = "GBK";
			}
			return encoding;
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
		
		return "GBK";
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.bookcataloglocal_btn_checkcatalog){
			// A scan starts only while the tip is hidden, and the button is hidden at once, so
			// repeated taps cannot start a second concurrent scan.
			if(!checkTipLayout.isShown()){
				checkTipLayout.setVisibility(View.VISIBLE);
				v.setVisibility(View.GONE);
				new Thread(){
					@Override
					public void run() {
						scanTxtChapters();
					}
				}.start();
			}
		}
	}
}
