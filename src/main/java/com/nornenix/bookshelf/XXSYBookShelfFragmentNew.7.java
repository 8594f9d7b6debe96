package com.nornenix.bookshelf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.AppConstants;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.ToastUtil;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.app.base.XXSYFragmentBase;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookdir.BookCatalogActivity;
import com.nornenix.bookread.BookMarkController;
import com.nornenix.bookshelf.adapter.ItemAdapter;
import com.nornenix.bookshelf.BookSelectListener;
import com.nornenix.bookshelf.scrollablelayoutlib.ImageRequest;
import com.nornenix.bookshelf.views.BookItemClickListener;
import com.nornenix.bookshelf.views.BookshelfRefreshListener;
import com.nornenix.bookshelf.views.BookViewClickListener;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.nornenix.download.XXSYBookDownloadActivity;
import com.nornenix.ActivityHelper;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.login.LoginHelper;
import com.nornenix.UserSession;
import com.nornenix.view.BottomAlertDialog;
import com.nornenix.view.sticky.ScrollableLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XXSYBookShelfFragmentNew extends XXSYFragmentBase implements
        AdapterView.OnItemClickListener, BookSelectListener, BookViewClickListener,
        AdapterView.OnItemLongClickListener,
        ImageRequest.ShelfCallback, BookshelfRefreshListener, BookItemClickListener {
    private static final int MSG_FAV_CATEGORY_CHECK = 33619978;
    public static final int MSG_ITEM_DELETE = 33619969;
    public static final int MSG_SEARCH = 33619979;
    public static final int MSG_SELECT_ALL = 33619986;

    private GridViewWithHeaderAndFooter bookGrid;
    private TextView selectAllText;
    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;

    private RelativeLayout headerLayout2;

    protected ImageView actionImage;
    protected TextView titleText;

    protected TextView actionTextTwo;

    protected TextView actionTextThree;

    protected TextView actionTextFour;

    protected ListView clickBookList;

    private View blankView;

    private View emptyView;

    private LinearLayout batchLayout;

    private LinearLayout bottomLayout;

    private TextView menuTitle;

    private ItemAdapter.ItemLoader loader;
    private com.nornenix.bookshelf.BookShelfAdapter5 bookShelfAdapter;  // 垂直列表框架
    private com.nornenix.bookshelf.BookShelfAdapter2 gridAdapter3;  // 宫格框架
    private com.nornenix.bookshelf.HistoryController historyController;
    public static int clickedPosition;
    public static  boolean bookOpened;
    public static boolean bookSetPending;
    public static boolean bookCollectChanged;
    public static boolean isShelfLoaded;

    private ScrollableLayout scrollableLayout;
    private RelativeLayout bottomLayout2;
    private TextView accountText;
    private int shelfMode;
    private SharedPreferences guidePrefs;
    private com.nornenix.bookshelf.adapter.ImageRequest bookInfoAdapter;
    private String[] categoryNames, sortLabels;
    private boolean isGridMode;
    private boolean batchMode;
    private ArrayList<Entity.Book> allBooks, favoriteBooks, recentBooks, historyBooks;
    private Entity.Book currentBook;
    private boolean hasLoaded;
    private Animation menuOpenAnimation;
    Entity.BookFolder currentFolder;
    private final int REQUEST_ZERO;
    private final int MSG_ITEM_THREE;
    private final int MSG_ITEM_FOUR;
    private final int MSG_ITEM_NINE;
    int currentIndex;
    List<Entity.BookFolder> bookFolders;
    private HashMap<String, ArrayList<Entity.Book>> folderBookMap;
    ArrayList<Entity.Book> selectedBooks;

    /**
     * Returns false, not an error, when the blank view has not been created.
     */
    public boolean isBottomBarShowing() {
        return blankView != null && blankView.getVisibility() == View.VISIBLE;
    }

    void loadCatalogThenOpen(final View view, final int position,
                             final Entity.Book book, final boolean updateLocalSort,
                             final boolean isManual, final int bookSource, final int operateState) {
        if (book == null || TextUtils.isEmpty(book.Id)) {
            return;
        }
        String catalogJson = AppGlobals.getDataManager().getCatalogJson(book.Id);
        Logger.debug(logger10, "loadCatalog-------->" + catalogJson);
        // A cached catalog opens the book at once with no network call.
        if (!TextUtils.isEmpty(catalogJson)) {
            openBook(position, book);
        } else {
            showProgress(R.string.loading_chapter);
            WebWrapper.getBookDirectory(new WebWrapper.GetBookDirectoryReq(book.Id, null,
                    UserSession.getUserKey()),
                    new WebWrapper.GetBookDirectoryCb() {
                        @Override
                        public void onGetBookDirectory(int result, WebWrapper.GetBookDirectoryRsp rsp) {
                            Logger.info(getLogger(), "onGetBookDirectory: resut: " + result);
                            // The callback can arrive after the screen is closing, so nothing
                            // touches the UI in that case.
                            if (activity.isFinishing()) {
                                return;
                            }
                            dismissProgressDialog();
                            if (result == 0 && rsp != null) {
                                // check return code
                                if (rsp.Code != 0) {  // 正常返回为0
                                    // error
                                    showMessage(TextUtils.isEmpty(rsp.Message) ?
                                            "目录获取失败" : rsp.Message);
                                } else {
                                    // An empty catalog stores nothing and the book is not opened.
                                    if (rsp.Data != null && !rsp.Data.isEmpty()) {
                                        AppGlobals.getDataManager().updateBook(book, book.Id);
                                        // Old chapters are cleared before the new ones are saved
                                        // so the stored catalog never mixes two fetches, and both
                                        // happen before openBook so the book opens against stored
                                        // chapters.
                                        AppGlobals.getDataManager().clearChapters(book.Id);
                                        AppGlobals.getDataManager().saveChapters(rsp.Data, book.Id);
                                        openBook(position, book);
                                    } else {
                                        showMessage("无目录，加载失败");
                                    }
                                }
                            } else {
                                // Only these result codes show a message; any other failure, or
                                // result 0 with no response, just closes the progress dialog
                                // silently.
                                switch (result) {
                                    case 9996:
                                        showMessage("网络异常");
                                        break;
                                    case 9997:
                                        showMessage("网络超时");
                                        break;
                                    case 9998:
                                        showMessage("网络异常");
                                        break;
                                    case 9999:
                                        showMessage("未知错误");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    });
        }
    }

    public boolean isFolderOpen() {
        if (hasCurrentFolder()) {
            return true;
        }
        return false;
    }

    void addToSortList(String s) {
        String key = UserSession.getUserKey();
        try {
            Entity.Book book = new Entity.Book();
            book.Id = s;
            String json = NetworkUtil.readFile(key, "nornenix/sort");
            // A missing or empty file starts a new list holding only this book.
            if (TextUtils.isEmpty(json)) {
                List<Entity.Book> sortList = new ArrayList<>();
                sortList.add(book);
                NetworkUtil.writeFile(new Gson().toJson(sortList), key,
                        "nornenix/sort");
            }
            else {
                ArrayList<Entity.Book> sortList = new Gson().fromJson(json,
                        new TypeToken<ArrayList<Entity.Book>>() {
                        }.getType());
                // The newest id goes to the front of the stored order. Ids are not de-duplicated,
                // so adding the same book twice lists it twice.
                sortList.add(0, book);
                NetworkUtil.writeFile(new Gson().toJson(sortList), key,
                        "nornenix/sort");
            }
        } catch (Throwable e) {
            // Any failure, including unparseable stored JSON, resets the sort file by writing null
            // instead of leaving it half-updated.
            NetworkUtil.writeFile(null, key,
                    "nornenix/sort");
        }
    }

    /**
     * handle quick menu item click
     */
    void onBookMenuClick(View view, int position, final Entity.Book book, int action,
                         String itemName) {
        // Actions are chosen by the menu item's label, so these strings must match the menu text
        // exactly.
        if("图书下载".equals(itemName)) {  //图书下载
            String isLogined = UserSession.getLoginState(activity);
            // Downloading needs a logged-in user; state "0" sends the user to login instead.
            if("0".equals(isLogined)) {
                new LoginHelper(activity);
            } else {
                Intent weblinkIntent = new Intent(activity, XXSYBookDownloadActivity.class);
                String url = AppConstants.BOOK_DOWNLOAD_URL + book.Id + "&stat_page=6_download_p502";
                weblinkIntent.putExtra("web_activity_url", url);
                weblinkIntent.putExtra("bookName", book.Title);
                weblinkIntent.putExtra("bookId", book.Id);
                activity.startActivity(weblinkIntent);
                ActivityHelper.applyTransition(activity);
            }
        }  else if("图书简介".equals(itemName)) { //图书简介
            Intent weblinkIntent = new Intent();
            String url = AppConstants.BOOK_DETAIL_URL + book.Id + "&stat_page=6_detail_p502";
            weblinkIntent.putExtra("web_activity_url", url);
            weblinkIntent.setClass(activity, WebEmptyContainerActivity.class);
            weblinkIntent.putExtra("use_txt_close", false);
            ((XXSYMainActivity)activity).startActivity(weblinkIntent);
            ActivityHelper.applyTransition(activity);
        } else if("查看目录".equals(itemName)) {  //查看目录
            if(shelfMode == 2) {
                if (FileUtils.exists(book.bookPath)) {
                    openLocalBookDir(book, "book_directory");
                } else {
                    ToastUtil.show("此书已删除或损坏");
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra("bookid", book.Id);
                intent.putExtra("bookname", book.Title);
                intent.putExtra("type", 0);
                intent.setClass(activity, BookCatalogActivity.class);
                ((XXSYMainActivity) activity).startActivity(intent);
                ActivityHelper.applyTransition(activity);
            }
        } else if("移动此书".equals(itemName)) {  //移动此书
            // Only one book carries the selected flag at a time: the previous one is cleared
            // before the new one is marked.
            if(null != currentBook) {
                currentBook.bookSelected = false;
            }
            book.bookSelected = true;
            currentBook = book;
            sendMessage(MSG_FAV_CATEGORY_CHECK, null);
        } else if("删除此书".equals(itemName)) {  //删除此书
            if(shelfMode == 0) {
                if(null != currentBook) {
                    currentBook.bookSelected = false;
                }
                book.bookSelected = true;
                currentBook = book;
                ((XXSYMainActivity)activity).switchTab(1);
                clearBatchSelection();
            } else if(shelfMode == 1) {
                if(null != currentBook) {
                    currentBook.bookSelected = false;
                }
                book.bookSelected = true;
                currentBook = book;
                collectSelectedBooks();
                if(selectedBooks.size() > 0) {
                    AppGlobals.getDataManager().deleteBooks(selectedBooks);
                }
                // This removes by position, so action must be the book's index in recentBooks, not
                // an id.
                recentBooks.remove(action);
                // The list is handed to whichever adapter matches the current display mode, then
                // redrawn.
                if(isGridMode) {
                    gridAdapter3.refreshItems(recentBooks, batchMode);
                    gridAdapter3.notifyDataSetChanged();
                } else {
                    bookShelfAdapter.refreshItems(recentBooks, batchMode);
                    bookShelfAdapter.notifyDataSetChanged();
                }
            } else if(shelfMode == 2){
                final BottomAlertDialog dialog = new BottomAlertDialog(activity, -1, R.string.delete);
                dialog.setOnButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.bottom_alert_dialog_cancel:
                                dialog.cancel();
                                break;
                            case R.id.bottom_alert_dialog_confirm:
                                // The file on disk is deleted only when the dialog's checkbox is
                                // ticked; the shelf entry is removed either way.
                                if (dialog.isChecked()) {
                                    FileUtils.deleteFile(book.bookPath);
                                }
                                deleteBook(book);
                                dialog.cancel();
                                break;
                            default:
                                break;
                        }

                    }
                });
            }
        } else if("分享此书".equals(itemName)) {  //分享此书
            sendMessage(33619983, book);
        } else if("置顶".equals(itemName)) { //置顶
            // Pinning stores the current time and unpinning clears it; both send the same message,
            // so the receiver tells them apart by TopDate.
            book.TopDate = NetworkUtil.formatNow("yyyy-MM-dd HH:mm:ss");
            sendMessage(33619975, book);
        } else if("取消置顶".equals(itemName)) { //取消置顶
            book.TopDate = null;
            sendMessage(33619975, book);
        } else if("已收藏".equals(itemName)) { //已收藏
            ToastUtil.show("已收藏");
        }  else if("收藏".equals(itemName)) { //收藏
            sendMessage(33619984, book);
        }
    }

    //全选更新文案
    void updateSelectAllText() {
        boolean allCheck = true;
        // In the main shelf every plain book, every non-folder favorite and every book inside a
        // non-empty folder must be selected for "all selected" to hold.
        if(shelfMode == 0) {
            for (Entity.Book book : allBooks) {
                if (!book.bookSelected) {
                    allCheck = false;
                    break;
                }
            }

            if (allCheck) {
                for (Entity.Book book : favoriteBooks) {
                    if(!book.isFolder && !book.bookSelected) {
                        allCheck = false;
                        break;
                    }
                }
            }

            if(allCheck && bookFolders != null && bookFolders.size() > 0) {
                boolean isEnd = false;
                // isEnd lets the first unselected folder book stop the outer loop as well as the
                // inner one.
                for(Entity.BookFolder bookFolder : bookFolders) {
                    if(isEnd) {
                        break;
                    }
                    // Folders reporting no children, or with no list in folderBookMap under their
                    // name, are skipped and cannot make the result false.
                    if(bookFolder.childCount > 0) {
                        ArrayList<Entity.Book> books = folderBookMap.get(bookFolder.folderName);
                        if(books != null && books.size() > 0) {
                            for(Entity.Book book : books) {
                                if(!book.bookSelected) {
                                    allCheck = false;
                                    isEnd = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else if(shelfMode == 1) {
            for (Entity.Book book : recentBooks) {
                if (!book.bookSelected) {
                    allCheck = false;
                    break;
                }
            }
        } else if(shelfMode == 2) {
            for (Entity.Book book : historyBooks) {
                if (!book.bookSelected) {
                    allCheck = false;
                    break;
                }
            }
        }

        // With nothing to check the result stays true, so an empty shelf shows "取消".
        if(allCheck) {
            selectAllText.setText("取消");
        } else {
            selectAllText.setText("全选");
        }
    }

    void bindBookItem(Entity.Book book) {
        if(shelfMode == 2) { // 本地书籍展示
            actionTextFour.setText("");
            actionTextThree.setText("");
            // Only txt, epub and umd set a label and icon; any other suffix leaves whatever the
            // reused views already showed.
            if("txt".equalsIgnoreCase(book.expandedName)) {  // 后缀名: txt
                actionTextTwo.setText("TXT");
                actionImage.setImageResource(R.drawable.local_txt);
            } else if("epub".equalsIgnoreCase(book.expandedName)) {
                actionTextTwo.setText("EPUB");
                actionImage.setImageResource(R.drawable.local_epub);
            } else if("umd".equalsIgnoreCase(book.expandedName)) {
                actionTextTwo.setText("UMD");
                actionImage.setImageResource(R.drawable.local_umd);
            }

            titleText.setText(NetworkUtil.formatTitle(book.Title));
        } else {
            titleText.setText(book.Title);

        try {
            ImageUtils.doLoadImageUrl(actionImage, book.CoverImage);
        } catch (Exception f) {
            Logger.error(logger10, "Display image failed");

        }

            Entity.BookMarkInfo mark = BookMarkController.getBookMarkByArgs(book.Id, "1", UserSession.getLoginState(activity));
            // A book with no bookmark shows "刚开始读" in place of a chapter name.
            String chapterName = "刚开始读";
            if(null != mark) {
                chapterName = mark.chapterName;
            }
            actionTextFour.setText(chapterName);
            // A missing class name is filled in on the book object itself, not just on screen.
            if (TextUtils.isEmpty(book.ClassName)) {
                book.ClassName = activity.getString(R.string.init_type);
            }
            actionTextTwo.setText(book.ClassName);
            actionTextThree.setText(book.Author);
        }

        clickBookList.setAdapter(bookInfoAdapter);
    }
    // Limit how far the header can scroll to what the shelf content can fill
    public void updateScrollRange() {
        // A zero height means layout has not been measured yet, so scrolling is disabled until a
        // later call sees real sizes.
        if ((((bottomLayout2 == null) || (bottomLayout2.getHeight() == 0)))
                || (headerLayout2.getHeight() == 0))
        {
            scrollableLayout.setMaxScrollY(0);
            return;
        }
        int headerHeight = headerLayout2.getHeight();
        int mh = -1;

        if (isGridMode && bookGrid != null) {
            // Rows are counted with float division so a partial last row still counts: 7 books
            // give ceil(7 / 3) = 3 rows.
            double height = getMenuWidthLarge() *
                    Math.ceil(bookGrid.getCount() / 3.f);
            mh = (int) height;
        } else {
            if (listView != null) {
                float height = getMenuWidthSmall() * listView.getCount();
                mh = (int) height;
            }
        }

        // When mh stays -1 (list mode with no list view), the previous range is left in place and
        // the scroll position is not reset.
        if (mh >= 0) {
            // The allowance is content height minus the visible area below the header, minus the
            // status bar, then clamped to 0..headerHeight. Example: content 900, bottom layout
            // 1800, tab 100, header 400, status bar 60 gives 900 - 1300 - 60 = -460, so 0; content
            // 2000 gives 640, so 400.
            int maxScrollY = (int) (mh - (bottomLayout2.getHeight()
                    - getShelfTabHeight() - headerHeight)
                    - NetworkUtil.getStatusBarHeight(getActivity()));
            if (maxScrollY >= headerHeight) {
                scrollableLayout.setMaxScrollY(headerHeight);
            } else {
                if (maxScrollY > 0) {
                    scrollableLayout.setMaxScrollY(maxScrollY);
                } else {
                    scrollableLayout.setMaxScrollY(0);
                }
            }
            scrollableLayout.scrollTo(0, 0);
        }
    }

    void updateModeText() {
        // The label names the mode to switch to, so grid mode shows the list-mode text.
        if(isGridMode) {
            menuTitle.setText(R.string.list_mode);
        } else {
            menuTitle.setText(R.string.grid_mode);
        }
    }
}
