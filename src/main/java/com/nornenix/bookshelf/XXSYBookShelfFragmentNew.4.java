package com.nornenix.bookshelf;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.app.base.XXSYFragmentBase;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookshelf.BookShelfAdapter;
import com.nornenix.bookshelf.BookShelfAdapter3;
import com.nornenix.bookshelf.BookShelfAdapter4;
import com.nornenix.bookshelf.BookShelfAdapter5;
import com.nornenix.bookshelf.BookShelfAdapter6;
import com.nornenix.bookshelf.BookshelfHistoryPresenter;
import com.nornenix.bookshelf.adapter.FolderGridAdapter;
import com.nornenix.bookshelf.LocalBookAdapter;
import com.nornenix.bookshelf.LongClickMenuAdapter;
import com.nornenix.bookshelf.BookSelectListener;
import com.nornenix.bookshelf.scrollablelayoutlib.ScrollableLayout;
import com.nornenix.bookshelf.views.BookItemClickListener;
import com.nornenix.bookshelf.views.BookshelfRefreshListener;
import com.nornenix.bookshelf.views.BookViewClickListener;
import com.nornenix.SettingStore;
import com.nornenix.UserSession;
import com.nornenix.view.BottomListDialog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XXSYBookShelfFragmentNew extends XXSYFragmentBase implements
		AdapterView.OnItemClickListener, BookSelectListener, BookViewClickListener,
		AdapterView.OnItemLongClickListener, ScrollableLayout.OnScrollListener, BookshelfRefreshListener,
		BookItemClickListener {

	public static final int MSG_BASE2 = 33619971;
	/**
	 * Static, so the value is shared by every instance of this fragment for the life of the
	 * process.
	 */
	public static int position_recent = 0;
	public static boolean isShelfLoaded = false;

	private RelativeLayout bottomBar;
	ImageView arrowImage;
	private RelativeLayout batchBar;
	private TextView selectAllText;
	private LinearLayout folderBar;
	private LinearLayout footerBar;
	protected TextView titleText;
	private BookShelfAdapter6 listAdapter6;
	protected TextView actionTextTwo;
	private BookShelfAdapter3 gridAdapter9;
	protected TextView actionTextThree;
	private BookshelfHistoryPresenter listAdapter2;
	protected TextView actionTextFour;
	private FolderGridAdapter gridAdapter6;
	private View bottomBar2;
	private LinearLayout categoryLayout;
	private LinearLayout leftLayout;
	private View topView2;
	private BookShelfAdapter4 gridAdapter8;
	private BookShelfAdapter5 listAdapter3;
	private LocalBookAdapter gridAdapterAlt;
	private BookShelfAdapter gridAdapter2;
	private PtrClassicFrameLayout refreshLayout;
	private TextView titleText2;
	private LinearLayout bottomLayout;
	private ListView listView2;
	private TextView accountText;
	private BookShelfAdapter3.BookViewHolder bookActionListener;
	private BookShelfAdapter6.ItemHolder currentListFolderTag;
	private int shelfMode;
	Entity.User user;
	private LongClickMenuAdapter bookInfoAdapter;
	private String[] categoryNames;
	private String[] bookMenuItems;
	private String[] sortLabels;
	private String[] collectMenuItems;
	private String[] groupNames;
	private String[] labelNames;
	private boolean isGridMode;
	private long lastClickTime;
	private boolean batchMode;
	Entity.BookFolder currentFolder;
	private final int MSG_ITEM_ONE;
	private final int MSG_ITEM_TWO;
	private final int MSG_ITEM_THREE;
	private final int MSG_ITEM_FOUR;
	private ArrayList<Entity.Book> shelfBooks;
	private ArrayList<Entity.Book> bookItems;
	private ArrayList<Entity.Book> allBooks;
	private ArrayList<Entity.Book> favoriteBooks;
	List<Entity.BookFolder> bookFolders;
	private HashMap<String, ArrayList<Entity.Book>> folderBookMap;
	ArrayList<Entity.Book> selectedBooks;
	private ArrayList<Entity.Book> recentBooks;
	private ArrayList<Entity.Book> historyBooks;
	private ArrayList<Entity.Book> folderBooks;
	private String currentFolderName;
	ArrayList<String> folderNames;

	@Override
	public void onRefreshStart() {
		if (refreshLayout != null) {
			refreshLayout.refreshComplete();
		}
	}

	@Override
	public void onRefreshFinish() {
		String uid = UserSession.getUserId();
		// A user id of "0" gets the login prompt; any other id gets the browse-the-store prompt.
		if (TextUtils.equals(uid, "0")) {
			titleText2.setText("登录");
		} else {
			titleText2.setText("快去书城逛逛");
		}
	}

	@Override
	public void onViewLongClick(View v) {
		// Long-press menus are ignored while batch selection is active.
		if (batchMode) {
			return;
		}
		Entity.Book book;
		// The view tag's holder type follows the display mode, so the grid and list adapters must
		// both tag their item views with the book.
		if (isGridMode) {
			bookActionListener = (BookShelfAdapter3.BookViewHolder) v
			        .getTag();
			book = bookActionListener.book;
		} else {
			currentListFolderTag = (BookShelfAdapter6.ItemHolder) v
			        .getTag();
			book = currentListFolderTag.book;
		}
		final Entity.Book finalBook = book;
		String[] stringList;
		// The single menu entry depends on TopDate: empty means the book can be pinned, otherwise
		// the entry unpins it.
		if (TextUtils.isEmpty(book.TopDate)) {
			stringList = new String[] { "置顶" };
		} else {
			stringList = new String[] { "取消置顶" };
		}
		final BottomListDialog dialog = new BottomListDialog(
		        activity, stringList,
		        false, -1);
		final XXSYBookShelfFragmentNew fragment = this;
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
					case 0:
						dialog.cancel();
						// Toggles pinning: an unpinned book is stamped with the current time, a
						// pinned one has TopDate cleared, then the change is posted as a message.
						if (TextUtils.isEmpty(finalBook.TopDate)) {
							finalBook.TopDate = NetworkUtil.formatNow("yyyy-MM-dd HH:mm:ss");
						} else {
							finalBook.TopDate = null;
						}
						fragment.sendMessage(33619976, finalBook);
						break;
					case 1:
						dialog.cancel();
						break;
				}
			}
		});
	}

	@Override
	public void onRefreshData(int mode, ArrayList<Entity.Book> favorites, ArrayList<Entity.Book> books,
	        ArrayList<Entity.Book> allBooks, List<Entity.BookFolder> folders,
	        HashMap<String, ArrayList<Entity.Book>> folderBooks, ArrayList<Entity.Book> results) {
		// Results are kept only when the callback's mode matches the tab currently shown (0 shelf,
		// 1 recent, 2 history), so a late reply for another tab is dropped rather than overwriting
		// this tab's lists.
		switch (shelfMode) {
			case 0:
				if (mode == 0) {
					shelfBooks = results;
					favoriteBooks = favorites;
					bookFolders = folders;
					this.allBooks = allBooks;
					bookItems = books;
					folderBookMap = folderBooks;
				}
				break;
			case 1:
				if (mode == 1) {
					recentBooks = results;
				}
				break;
			case 2:
				if (mode == 2) {
					historyBooks = results;
				}
				break;
		}
	}

	@Override public void onItemClick2(View view, int position) {
		// position identifies which adapter raised the click, and so which holder type the view
		// tag holds; 1 reuses the pin/unpin long-press menu.
		if (position == 0) {
			BookShelfAdapter6.ItemHolder holder = (BookShelfAdapter6.ItemHolder) cast(view
					.getTag());
			Entity.Book book = holder.book;
			int index = holder.position;
			dismissBookMenu();
			// Pinned and unpinned books get different menu labels.
			if (TextUtils.isEmpty(book.TopDate)) {
				bookInfoAdapter = new LongClickMenuAdapter(activity,
				        bookMenuItems, book,
				        index);
			} else {
				bookInfoAdapter = new LongClickMenuAdapter(activity,
				        sortLabels, book, index);
			}
			showBookMenu(book);
		} else if (position == 1) {
			onViewLongClick(view);
		} else if (position == 2) {
			BookshelfHistoryPresenter.ViewHolder holder = (BookshelfHistoryPresenter.ViewHolder) view
			        .getTag();
			Entity.Book book = holder.book;
			int index = holder.position;
			dismissBookMenu();
			bookInfoAdapter = new LongClickMenuAdapter(activity,
			        categoryNames, book,
			        index);
			showBookMenu(book);
		} else if (position == 3) {
			BookShelfAdapter5.ViewHolder holder11 = (BookShelfAdapter5.ViewHolder) cast(
			        view.getTag());
			Entity.Book book = holder11.book;
			int index = holder11.position;
			dismissBookMenu();
			// IsCollect == 1 picks groupNames; any other value picks collectMenuItems.
			if (book.IsCollect == 1) {
				bookInfoAdapter = new LongClickMenuAdapter(activity,
				        groupNames, book,
				        index);
			} else {
				bookInfoAdapter = new LongClickMenuAdapter(activity,
				        collectMenuItems, book,
				        index);
			}
			showBookMenu(book);
		} else if (position == 4) {
			LocalBookAdapter.ViewHolder holder11 = (LocalBookAdapter.ViewHolder) cast(
		        view.getTag());
			Entity.Book book = holder11.book;
			int index = holder11.position;
			dismissBookMenu();
			bookInfoAdapter = new LongClickMenuAdapter(activity,
			        labelNames, book, index);
			showBookMenu(book);
		}
	}

	void syncTopBooks() {
		try {
			collectSelectedBooks();
			long currentTime = System.currentTimeMillis();
			// Debounce: a second call within 200 ms of the last accepted one does nothing, and
			// lastClickTime advances only on an accepted call.
			if (currentTime - lastClickTime > 200) {
				lastClickTime = currentTime;
				Logger.info(logger10,
				        "moveBooks.size:" + selectedBooks.size());
				showLoading("正在移动中，请稍后");
				if (selectedBooks != null && !selectedBooks.isEmpty()) {
					ArrayList<String> bookIds = new ArrayList<>();
					// Books moved into the "未分类" folder send an empty top list; elsewhere only
					// non-folder books that already have a TopDate keep their top status.
					if (!"未分类".equals(currentFolder.folderName)) {
						for (Entity.Book book : selectedBooks) {
							if (!book.isFolder && !TextUtils.isEmpty(book.TopDate)) {
								bookIds.add(book.Id);
							}
						}
					}
					AppGlobals.getDataManager().setTopBookIds(bookIds);
					final XXSYBookShelfFragmentNew fragment = this;
					WebWrapper.batchSetTopBook(
					        new WebWrapper.BatchSetTopBookReq(UserSession.getUserId(), bookIds, 0),
					        new WebWrapper.BatchSetTopBookCb() {
						        @Override public void onBatchSetTopBook(boolean success, String message) {
						        }
					        }, new WebWrapper.BookTopCb() {
						        @Override public void onBookTop(int error, WebWrapper.BookTopRsp message) {
						        }
					        });
					// Folder bookkeeping runs off the UI thread; any failure is swallowed, so the
					// message below is not sent and the UI is not refreshed.
					Thread saveThread = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								fragment.upDownView.saveBooksToFolder(fragment.selectedBooks, fragment.currentFolder);
								fragment.bookFolders = fragment.upDownView.getBookFolders(fragment.user.Id);
								if (fragment.bookFolders != null && !fragment.bookFolders.isEmpty()) {
									for (int i = 0; i < fragment.bookFolders.size(); i++) {
										List<Entity.Book> folderBooks = fragment.upDownView.getFolderBooks(fragment.bookFolders.get(i));
										if (folderBooks != null && !folderBooks.isEmpty()) {
											// A folder's bookIds is its book ids joined by "-",
											// e.g. ids 12, 40, 7 give "12-40-7", and childCount is
											// set to the same count (3).
											String bookIds = folderBooks.get(0).Id;
											for (int j = 1; j < folderBooks.size(); j++) {
												bookIds += "-" + folderBooks.get(j).Id;
											}
											Logger.info(logger10, "BooksOfFolder ids:" + bookIds);
											fragment.bookFolders.get(i).childCount = folderBooks.size();
											fragment.bookFolders.get(i).bookIds = bookIds;
											fragment.upDownView.updateFolder(fragment.bookFolders.get(i));
										} else {
											fragment.upDownView.clearFolder(fragment.bookFolders.get(i));
										}
									}
									// Folders are read again after updateFolder/clearFolder so the
									// saved JSON matches the stored state; with no folders a null
									// JSON is saved instead.
									fragment.bookFolders = fragment.upDownView.getBookFolders(fragment.user.Id);
									NetworkUtil.saveJson(new Gson().toJson(fragment.bookFolders), fragment.user.Id,
									        "nornenix/folder");
								} else {
									NetworkUtil.saveJson(null, fragment.user.Id, "nornenix/folder");
								}
								fragment.sendMessage(33619972, null);
							} catch (Throwable e) {
							}
						}});
					saveThread.start();
				}
			}
		} catch (Throwable e) {
		}
	}

	void refreshCurrentFolder() {
		Logger.debug(logger10, "mCurrentFolderName:" + currentFolderName);
		if (hasCurrentFolder()) {
			if (currentFolderName != null) {
				folderBooks = folderBookMap.get(currentFolderName);
				// A current folder that has no books left closes the folder panels instead of
				// showing an empty list.
				if (folderBooks != null && !folderBooks.isEmpty()) {
					if (isGridMode) {
						gridAdapter6.setFolderBooks(folderBooks, batchMode);
						gridAdapter6.notifyDataSetChanged();
					} else {
						listAdapter2.setFolderBooks(folderBooks, batchMode);
						listAdapter2.notifyDataSetChanged();
					}
					updateFolderView();
				} else {
					dismissPanels();
				}
			}
		}
	}

	void batchSelectAll2() {
		Logger.debug(logger10, "batchSelectAll()");
		if (shelfMode == 0) {
			if (shelfBooks.size() == 0) {
				com.nornenix.ToastUtil.show(com.nornenix.R.string.batch_no_book_hint);
				return;
			}
			// The count is taken before the books below are marked selected, while the recent and
			// history tabs simply use the list size.
			int count = countSelected(0);
			((com.nornenix.app.XXSYMainActivity) activity).setSelectedCount(count);

			if (allBooks != null && allBooks.size() > 0) {
				for (Entity.Book book : allBooks) {
					if (!book.bookSelected) {
						book.bookSelected = true;
					}
				}
			}
			if (favoriteBooks != null && favoriteBooks.size() > 0) {
				for (Entity.Book book : favoriteBooks) {
					if (!book.isFolder) {
						if (!book.bookSelected) {
							book.bookSelected = true;
						}
					}
				}
			}
			bookFolders = AppGlobals.getDataManager().getBookFolders(user.Id);
			if (bookFolders != null && bookFolders.size() > 0) {
				for (int i = 0; i < bookFolders.size(); i++) {
					Entity.BookFolder tag = bookFolders.get(i);
					// Only folders that report children are walked; their books come from
					// folderBookMap by folder name, so a folder missing from the map is skipped.
					if (tag.childCount > 0) {
						ArrayList<Entity.Book> books = folderBookMap.get(tag.folderName);
						if (books != null && books.size() > 0) {
							for (Entity.Book book : books) {
								if (!book.bookSelected) {
									book.bookSelected = true;
								}
							}
						}
					}
				}
			}
			// With everything selected, each folder row's selectedSize equals the number of books
			// in that folder, or 0 when the map has no entry for its title.
			if (bookItems != null && bookItems.size() > 0) {
				for (Entity.Book book : bookItems) {
					ArrayList<Entity.Book> books = folderBookMap.get(book.Title);
					book.selectedSize = books != null ? books.size() : 0;
				}
			}
			if (favoriteBooks != null && favoriteBooks.size() > 0) {
				for (Entity.Book book : favoriteBooks) {
					// Folder rows in favoriteBooks are never marked selected themselves, only
					// given a selectedSize.
					if (book.isFolder) {
						ArrayList<Entity.Book> books = folderBookMap.get(book.Title);
						book.selectedSize = books != null ? books.size() : 0;
					}
				}
			}
			if (isGridMode) {
				gridAdapter9.notifyDataSetChanged();
				gridAdapter6.notifyDataSetChanged();
			} else {
				listAdapter6.notifyDataSetChanged();
				listAdapter2.notifyDataSetChanged();
			}
		} else if (shelfMode == 1) {
			if (recentBooks.size() == 0) {
				com.nornenix.ToastUtil.show(com.nornenix.R.string.batch_no_book_hint);
				return;
			}
			int count = recentBooks.size();
			((com.nornenix.app.XXSYMainActivity) activity).setSelectedCount(count);
			if (recentBooks != null && recentBooks.size() > 0) {
				for (Entity.Book book : recentBooks) {
					if (!book.bookSelected) {
						book.bookSelected = true;
					}
				}
			}
			if (isGridMode) {
				gridAdapter8.notifyDataSetChanged();
			} else {
				listAdapter3.notifyDataSetChanged();
			}
		} else if (shelfMode == 2) {
			if (historyBooks.size() == 0) {
				com.nornenix.ToastUtil.show(com.nornenix.R.string.batch_no_book_hint);
				return;
			}
			int count = historyBooks.size();
			((com.nornenix.app.XXSYMainActivity) activity).setSelectedCount(count);
			if (historyBooks != null && historyBooks.size() > 0) {
				for (Entity.Book book : historyBooks) {
					if (!book.bookSelected) {
						book.bookSelected = true;
					}
				}
			}
			if (isGridMode) {
				gridAdapter2.notifyDataSetChanged();
			} else {
				gridAdapterAlt.notifyDataSetChanged();
			}
		}
	}

	void toggleEditMode() {
		isGridMode = !isGridMode;
		// The new mode is persisted before the views are rebuilt, so a rebuild reading the setting
		// sees the new value.
		SettingStore.setGridMode(isGridMode);
		refreshEditViews();
		updateBatchBar();
	}

	void setBatchMode(boolean enable) {
		try {
			if (enable) {
				bottomBar.setVisibility(View.GONE);
				selectAllText.setText("全选");
				batchBar.setVisibility(View.VISIBLE);
				// The edit panel and main tabs are swapped only when the panel state differs, so
				// repeated calls do not re-show or re-hide them.
				if (!((com.nornenix.app.XXSYMainActivity) activity).isEditPanelShown()) {
					((com.nornenix.app.XXSYMainActivity) activity).showEditPanel();
					((com.nornenix.app.XXSYMainActivity) activity).hideMainTabs();
				}
			} else {
				bottomBar.setVisibility(View.VISIBLE);
				selectAllText.setText("全选");
				batchBar.setVisibility(View.GONE);
				if (((com.nornenix.app.XXSYMainActivity) activity).isEditPanelShown()) {
					((com.nornenix.app.XXSYMainActivity) activity).hideEditPanel();
					((com.nornenix.app.XXSYMainActivity) activity).showMainTabs();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	void moveSelectedBooks() {
		// Without a network nothing is collected or moved.
		if (!NetworkUtil.isNetworkAvailable()) {
			com.nornenix.ToastUtil.show(com.nornenix.R.string.net_error);
			return;
		}
		try {
			// Order matters: the selection is collected first, moved, then the books and folders
			// are removed from the shelf.
			collectSelectedBooks();
			AppGlobals.getDataManager().moveBooks(selectedBooks);
			deleteSelectedBooks();
			deleteFolders();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
