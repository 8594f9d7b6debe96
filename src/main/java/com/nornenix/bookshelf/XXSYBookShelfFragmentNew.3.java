package com.nornenix.bookshelf;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.UserSession;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.PermissionUtils;
import com.nornenix.ToastUtil;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.app.base.XXSYFragmentBase;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookshelf.BookShelfAdapter2;
import com.nornenix.bookshelf.BookShelfAdapter3;
import com.nornenix.bookshelf.BookShelfAdapter4;
import com.nornenix.bookshelf.BookShelfAdapter5;
import com.nornenix.bookshelf.BookShelfAdapter6;
import com.nornenix.bookshelf.LocalBookAdapter;
import com.nornenix.bookshelf.BookSelectListener;
import com.nornenix.bookshelf.local.WifiTransferDialog;
import com.nornenix.bookshelf.BookshelfPresenter;
import com.nornenix.bookshelf.HistoryController;
import com.nornenix.bookshelf.LocalController;
import com.nornenix.bookshelf.scrollablelayoutlib.ImageRequest;
import com.nornenix.bookshelf.views.BookItemClickListener;
import com.nornenix.bookshelf.views.BookshelfRefreshListener;
import com.nornenix.bookshelf.views.BookViewClickListener;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.nornenix.login.LoginHelper;
import com.nornenix.thirdplatform.ShareDialog2;

import java.util.ArrayList;
import java.util.List;

/**
 * Bookshelf fragment with three pages chosen by pageIndex: 0 shelf, 1 collect, 2 category. Each
 * page is shown in grid or list mode, and UI work is driven by messages handled in handleMessage2.
 */
public class XXSYBookShelfFragmentNew extends XXSYFragmentBase implements
        AdapterView.OnItemClickListener,
        BookSelectListener,
        BookViewClickListener,
        AdapterView.OnItemLongClickListener,
        ImageRequest.ShelfCallback,
        BookshelfRefreshListener,
        BookItemClickListener {

    /**
     * Public message ids shared with other senders. They must stay distinct from the literal ids
     * handled in handleMessage2.
     */
    public static final int MSG_MOVE_MSG = 33619971;
    public static final int MSG_HIDE_FAV_CATEGORY_LAYOUT = 33619973;
    public static final int MSG_HIDE_BOTTOM_LAYOUT = 33619974;
    private static final int FAV_MOVE_ONE_BOOK_RSP = 33619978;

    public static final int MSG_DISMISS_POPUP_MENU = 33619980;

    /**
     * Static, so these flags are shared by every instance of this fragment.
     */
    public static boolean bookCollectChanged;
    public static boolean shelfStateChanged;

    public static int lastTabIndex;

    ImageView signIcon;
    private GridViewWithHeaderAndFooter bookGrid;
    ImageView signBackground;
    private LinearLayout emptyLayout;
    private ListView listView;
    ImageView floatingImage;
    protected ImageView headerImage;
    Entity.FloatingImgData floatingImgData;
    protected TextView headerText;
    private BookShelfAdapter6 shelfListAdapter;
    private BookShelfAdapter3 shelfGridAdapter;
    protected TextView headerSubText;
    private LinearLayout headerLayout;
    private LinearLayout contentLayout;
    private LinearLayout footerLayout;
    private TextView tipView;
    private HistoryController historyController;
    private BookShelfAdapter4 collectGridAdapter;
    private BookShelfAdapter5 collectListAdapter;
    private LocalController localController;
    private LocalBookAdapter categoryListAdapter;
    private BookShelfAdapter2 categoryGridAdapter;
    private TextView emptyActionText;
    private GridView bookGridView;
    private ListView listView2;
    int currentFolderId;
    private BookShelfAdapter3.BookViewHolder gridFolderHolder;
    private BookShelfAdapter6.ItemHolder listFolderHolder;
    private int pageIndex;
    Entity.User user;
    private BookshelfPresenter presenter;
    int signMarginLeft;
    private String[] menuTitles;
    int signMarginTop;
    RelativeLayout.LayoutParams signLayoutParams;
    private boolean isGridMode;
    private boolean batchMode;
    Entity.BookFolder currentFolder;
    private LinearLayout folderLayout;
    private final int viewWidth;
    private final int viewHeight;
    int signState;
    private ArrayList<Entity.Book> shelfBooks;
    List<Entity.BookFolder> bookFolders;//用户的书架文件夹
    ArrayList<Entity.Book> selectedBooks;//批量操作选中的书
    //1：收藏
    private ArrayList<Entity.Book> collectBooks;
    //2：分类
    private ArrayList<Entity.Book> categoryBooks;
    private ArrayList<Entity.Book> tempBooks;
    private String currentFolderName;//当前文件夹名

    private void openLocalBooks() {
        // Without permission no dialog opens here. Request code 4 identifies this request in the
        // permission result callback.
        boolean canWriteExternal = PermissionUtils.hasPermission(
                this.activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        Logger.d(LOG, "write permission:" + canWriteExternal);
        //判断用户对权限的允许状态
        if (canWriteExternal) {//已授权
            new WifiTransferDialog(
                    this.activity,
                    "WIFI", this.activity,
                    this.activity.getSharedPreferences("LocalBook", 0));
        } else {
            //申请permission
            ActivityCompat.requestPermissions(this.activity,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                    }, 4);
        }

    }

    private void refreshNewUserPanel() {

        // Offline or signed-out users get the unsigned look locally with margins reset, and no
        // request is made. Otherwise the panel is updated from the user info request.
        if (!NetworkUtil.isNetworkAvailable() ||
                TextUtils.equals(UserSession.getUserId(), "0")) {
            signState = 0;
            signLayoutParams.setMargins(signMarginLeft, signMarginTop, 0, 0);

            this.signIcon.setImageResource(R.drawable.new_user_unsign);
            signBackground.setImageResource(R.drawable.new_user_sign_bg);
            this.signIcon.setLayoutParams(signLayoutParams);

            updateTitleStyle(true);
            return;
        }
        WebWrapper.getUserInfoById(new WebWrapper.GetUserInfoByIdReq(UserSession.getUserId()), new UserInfoCallback(this));
    }

    private void reportPageInfo(int i) {
        Entity.PageInfo pageInfo = new Entity.PageInfo();
        pageInfo.PID = i;
        // RID must be read before tempPageInfo is replaced below. It links this report to the page
        // shown before, or is 0 when there was none.
        pageInfo.RID = (ReadApplicationLike.tempPageInfo == null) ? 0 : ReadApplicationLike.tempPageInfo.PID;
        pageInfo.UID = UserSession.getUserId();
        pageInfo.UDID = NetworkUtil.getUdid();
        pageInfo.ISPC = 6;
        pageInfo.BID = "0";
        pageInfo.CID = "0";
        pageInfo.SID = 0;
        pageInfo.AT = NetworkUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss");
        //保存为上一个页面信息
        ReadApplicationLike.tempPageInfo = pageInfo;
        XXSYMainActivity.reportPage(pageInfo);
    }

    // 刷新对应页的列表
    @Override
    public void onRefreshProgress(int tab) {


        onRefreshStart();

        // Views are redrawn only when the requested tab is the page on screen. For any other tab
        // only onRefreshStart and updateFolderView run. The adapter is reset on every refresh
        // because grid and list modes share the same views.
        if (pageIndex == 0 && tab == 0) {//书架页刷新
            if (this.shelfBooks != null && this.shelfBooks.size() > 0) {
                this.emptyLayout.setVisibility(View.GONE);
            } else {
                this.emptyLayout.setVisibility(View.VISIBLE);
                // An empty shelf offers login to signed-out users (user id "0") and a trip to the
                // store to everyone else.
                if (TextUtils.equals("0", UserSession.getUserId())) {
                    emptyActionText.setText("登录");
                } else {
                    emptyActionText.setText("快去书城逛逛");
                }
            }
            if (isGridMode) {
                this.shelfGridAdapter.setData(this.shelfBooks, this.batchMode);
                this.bookGrid.setAdapter(this.shelfGridAdapter);
                this.shelfGridAdapter.notifyDataSetChanged();
            } else {
                this.shelfListAdapter.setData(this.shelfBooks, this.batchMode);
                this.listView.setAdapter(this.shelfListAdapter);
                this.shelfListAdapter.notifyDataSetChanged();
            }
            refreshCurrentFolder();

        } else if (pageIndex == 1 && tab == 1) {//收藏页刷新
            if (this.collectBooks != null && this.collectBooks.size() > 0) {
                this.emptyLayout.setVisibility(View.GONE);
            } else {
                this.emptyLayout.setVisibility(View.VISIBLE);
                emptyActionText.setText("快去书城逛逛");
            }


            if (isGridMode) {
                this.collectGridAdapter.setData(this.collectBooks, this.batchMode);
                this.bookGrid.setAdapter(this.collectGridAdapter);
                this.collectGridAdapter.notifyDataSetChanged();
            } else {
                this.collectListAdapter.setData(this.collectBooks, this.batchMode);
                this.listView.setAdapter(this.collectListAdapter);
                this.collectListAdapter.notifyDataSetChanged();
            }
        } else if (pageIndex == 2 && tab == 2) {//分类页刷新

            // The category page never shows the empty layout, even with no books.
            this.emptyLayout.setVisibility(View.GONE);

            if (isGridMode) {
                this.categoryGridAdapter.setData(this.categoryBooks, this.batchMode);
                this.bookGrid.setAdapter(this.categoryGridAdapter);
                this.categoryGridAdapter.notifyDataSetChanged();
            } else {
                this.categoryListAdapter.setData(this.categoryBooks, this.batchMode);
                this.listView.setAdapter(this.categoryListAdapter);
                this.categoryListAdapter.notifyDataSetChanged();
            }
        }


        updateFolderView();

    }

    @Override
    public void onViewClick(View v) {

        // 点击文件夹
        if (isGridMode) {
            this.listView2.setVisibility(View.GONE);
            this.bookGridView.setVisibility(View.VISIBLE);

            // The tag must be the holder of the grid adapter in grid mode, or the cast throws.
            this.gridFolderHolder = (BookShelfAdapter3.BookViewHolder) v.getTag();
            Entity.Book book2 = this.gridFolderHolder.book;
            this.currentFolderId = this.gridFolderHolder.folderId;
            this.currentFolderName = book2.Title;
            Logger.d(LOG, "onFolderClick:" + book2.Title);

            showFolder(book2.Title);

        } else {
            this.listView2.setVisibility(View.VISIBLE);
            this.bookGridView.setVisibility(View.GONE);

            // The tag must be the holder of the list adapter in list mode, or the cast throws.
            this.listFolderHolder = (BookShelfAdapter6.ItemHolder) v.getTag();
            Entity.Book book2 = this.listFolderHolder.book;
            this.currentFolderId = this.listFolderHolder.folderId;
            this.currentFolderName = book2.Title;
            Logger.d(LOG, "onFolderClick:" + book2.Title);


            showFolder(book2.Title);
        }
    }

    // 返回当前可滚动的列表视图
    @Override
    public View getContentView2() {
        // Returns whichever view the current mode displays, so callers follow a mode switch.
        if (isGridMode) {
            return this.bookGrid;
        } else {
            return this.listView;
        }
    }

    @Override
    public boolean handleMessage2(Message msg) {
        switch (msg.what) {

            // 登录成功的消息
            case 50331648:
                Logger.d(LOG, "XXSYBookShelfFragment: MSG_BASE_BROADCAST_LOGIN");
                user = (Entity.User) msg.obj;

                // An open folder's panels are closed before the folder list is replaced for the
                // new user.
                if (hasCurrentFolder()) {
                    dismissPanels();
                }
                this.bookFolders.clear();
                this.bookFolders = BookFolderDao.getFolders(user.Id);
                if (this.bookFolders == null || this.bookFolders.size() <= 0) {    // 使用缓存数据
                    String cache = NetworkUtil.readCache(user.Id, "nornenix/folder");
                    if (cache != null && cache != "") {
                        ArrayList<Entity.BookFolder> cachedFolders =
                                new Gson().fromJson(cache, new TypeToken<List<Entity.BookFolder>>() {
                                }.getType());
                        // Cached folders are saved through the DAO and read back, so bookFolders
                        // always comes from the DAO filtered by user.Id, never from the parsed
                        // list. When both DAO and cache are empty, bookFolders keeps what the DAO
                        // returned, which may be null.
                        if (cachedFolders != null && cachedFolders.size() > 0) {   // 加载缓存数据成功
                            BookFolderDao.saveFolders(cachedFolders);
                            this.bookFolders = BookFolderDao.getFolders(user.Id);
                        }
                    }
                }

                this.presenter.loadFavorites();

                break;


            case FAV_MOVE_ONE_BOOK_RSP:

                Logger.d(LOG, "onHandleMessage: BaseShelfView.FAV_MOVE_ONE_BOOK_RSP");

                // 显示收藏的文件夹选择界面
                showFolderPicker();

                break;

            case MSG_MOVE_MSG:
                Logger.d(LOG, "onHandleMessage: MSG_MOVE_MSG");

                // The host activity must be XXSYMainActivity, or this cast throws.
                int selectCount = ((XXSYMainActivity) this.activity).getSelectedCount();

                if (selectCount > 0)
                    showFolderPicker();
                else
                    ToastUtil.showRes(R.string.batch_operate_hint);


                break;

            case MSG_HIDE_FAV_CATEGORY_LAYOUT:
                Logger.d(LOG, "onHandleMessage:MSG_HIDE_FAV_CATEGORY_LAYOUT");

                // One dismiss closes only one layer: the popup menu while the bottom bar shows,
                // otherwise the panels.
                if (isBottomBarShowing()) {
                    dismissPopupMenu();
                } else {
                    dismissPanels();
                }
                break;

            case MSG_HIDE_BOTTOM_LAYOUT:
                Logger.d(LOG, "onHandleMessage: MSG_HIDE_BOTTOM_LAYOUT");
                this.batchMode = false;
                setBatchMode(this.batchMode);

                clearSelections();
                // With tab 0 this redraws only when the shelf page is current. On other pages the
                // adapters keep their batch-mode data until their own refresh.
                onRefreshProgress(0);
                // This scrolls listView even in grid mode.
                listView.setSelection(0);

                resetEditState();

                break;

            case 33619969:

                Logger.d(LOG, "onHandleMessage: MSG_DELETE_MSG");

                // Each page deletes differently. Shelf delegates, collect deletes at once without
                // confirmation and posts the batch-delete-ok message, and category asks for
                // confirmation first. With nothing selected, pages 1 and 2 only show a hint.
                if (this.pageIndex == 0) {

                    deleteShelfBooks();

                } else if (this.pageIndex == 1) {

                    collectSelectedBooks();

                    if (this.selectedBooks.size() > 0) {
                        AppGlobals.getDataManager().deleteBooks(this.selectedBooks);
                        sendMessage(33619970, null);
                    } else {
                        ToastUtil.show("请先选择书籍");
                    }

                } else if (this.pageIndex == 2) {

                    collectSelectedBooks();

                    if (this.selectedBooks.size() > 0) {
                        showDeleteConfirm();
                    } else {
                        ToastUtil.show("请先选择书籍");
                    }

                }
                break;
            case 33619970:

                Logger.d(LOG, "onHandleMessage: MSG_BATCH_DELETE_OK");

                dismissProgressDialog();

                // Batch mode ends, and the host returns to tab 0 before the selection is cleared
                // and the data reloads.
                this.batchMode = false;
                ((XXSYMainActivity) this.activity).setCurrentTab(0);
                setBatchMode(this.batchMode);

                if (this.selectedBooks != null) {
                    this.selectedBooks.clear();
                }

                resetEditState();

                // The reload matches the page the delete came from: shelf via presenter, collect
                // via historyController, category via localController.
                if (this.pageIndex == 0) {
                    this.presenter.refreshBooks();
                } else if (this.pageIndex == 1) {
                    this.historyController.refresh();
                } else if (this.pageIndex == 2) {
                    this.localController.refresh();
                }
                break;
            case 33619972:

                Logger.d(LOG, "onHandleMessage: MSG_BATCH_MOVE_OK");

                dismissProgressDialog();

                ((XXSYMainActivity) this.activity).setCurrentTab(0);
                ToastUtil.show("恭喜，移动成功啦！");
                this.batchMode = false;
                setBatchMode(false);

                if (this.selectedBooks != null) {
                    this.selectedBooks.clear();
                }

                resetEditState();

                // After a move only the shelf is reloaded, whatever page is current.
                this.presenter.refreshBooks();
                break;
            case 33619975: {
                Entity.Book topBook = (Entity.Book) msg.obj;
                if (topBook == null) {
                    break;
                }
                // 置顶状态取自本地更新之前
                String topFlag = !TextUtils.isEmpty(topBook.TopDate) ? "1" : "0";
                // The server request below sends topFlag, read before this call, so whatever this
                // call writes to topBook does not change the flag that is sent.
                AppGlobals.getDataManager().updateBookTop(topBook);
                // The response is ignored. The local top state and the refresh below neither wait
                // for it nor depend on it.
                WebWrapper.setBookTop(new WebWrapper.BookTopReq(topBook.Id, UserSession.getUserId(), topFlag),
                        new WebWrapper.BookTopCb() {
                            @Override
                            public void onBookTop(int code, WebWrapper.BookTopRsp rsp) {
                            }
                        });
                this.presenter.refreshBooks();
                break;
            }
            case 33619976: {
                Entity.Book topFolder = (Entity.Book) msg.obj;
                if (topFolder == null) {
                    break;
                }
                AppGlobals.getDataManager().setFolderTop(topFolder.Title, UserSession.getUserId(), topFolder.TopDate);
                this.presenter.refreshBooks();
                break;
            }
            case MSG_DISMISS_POPUP_MENU:

                dismissPopupMenu();

                break;
            // Both message ids lead to the same marquee display.
            case 33619981:
            case 33619982:
                Logger.d(LOG, "onHandleMessage: MSG_SHELF_RECOMMEND");
                //滚动跑马灯
                showMarquee((ArrayList<Entity.ShelfRecommend>) cast(msg.obj));

                break;
            case 33619983:
                // A message without a book is ignored.
                if (msg.obj != null) {
                    Entity.Book book = (Entity.Book) msg.obj;
                    Logger.d(LOG, "handleMessage bookId,bookTitle: " + book.Id + ", " + book.Title);
                    new ShareDialog2(this.activity, book.Id, book.Title);
                }
                break;
            case 33619984:
                final Entity.Book testBook = (Entity.Book) cast(msg.obj);

                // 判断用户是否登录
                final String userId = UserSession.getUserId();
                // A user id of "0" means signed out here. It opens login instead of collecting.
                if (TextUtils.equals("0", userId)) {
                    new LoginHelper(this.activity);
                    break;
                }

                // 判断网络是否连接，没有连接时提示用户重试
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.show("联网时重试");
                    break;
                }

                // The book joins the sort list before the request is sent, so it stays there even
                // when the collect request fails.
                this.addToSortList(testBook.Id);

                WebWrapper.setBookcase(
                        new WebWrapper.SetBookcaseReq("0", userId, testBook.Id, 6),
                        new WebWrapper.SetBookcaseCb() {
                            @Override
                            public void onSetBookcase(int errorCode, WebWrapper.SetBookcaseRsp rsp) {
                                // Success needs all three: transport code 0, a response, and a
                                // business Code of 0. Every other outcome shows the failure toast,
                                // and the local collect state is left untouched.
                                if (errorCode == 0 && rsp != null && rsp.Code == 0) {
                                    // 本地保存收藏数据
                                    AppGlobals.getDataManager().addLocalCollect(testBook, UserSession.getUserId());

                                    // 标记书籍收藏状态变更了
                                    bookCollectChanged = true;

                                    // 修改书籍收藏状态
                                    testBook.IsCollect = 1;
                                    // 显示收藏成功提示
                                    sendMessage(33619985, "加入收藏成功");
                                } else {
                                    // 显示收藏失败提示
                                    sendMessage(33619985, "加入收藏失败，刷新后重试");
                                }
                            }
                        });

                break;

            case 33619985:
                ToastUtil.show((String) cast(msg.obj));
                break;

            case 33619986:
                String category = (String) cast(msg.obj);
                localController.setCategory(category);
                break;
            case 33619987:        // 打开悬浮图

                // Without data or an image URL, the floating image keeps its current visibility.
                if (floatingImgData != null && !TextUtils.isEmpty(floatingImgData.ImgUrl)) {
                    floatingImage.setVisibility(View.VISIBLE);
                    ImageUtils.doLoadImageUrl(floatingImage, floatingImgData.ImgUrl);
                }
                break;

            default:
                // Unknown ids go to the base class. Every id handled here returns true.
                return super.handleMessage2(msg);
        }
        return true;
    }
}
