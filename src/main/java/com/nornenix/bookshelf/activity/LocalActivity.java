/*
 * Shows the user's locally imported books in a grid, with a placeholder entry at index 0 that
 * opens an add-book dialog offering a local scan or a Wi-Fi transfer. The book list is built on a
 * worker thread by reloadBooksInThread, swapped in on the UI thread, and drawn when
 * onHandleMessage receives MSG_LOAD_LOCAL_DATA. Tapping a book opens the reader, first fetching
 * and storing its catalog when none is stored. Manage mode shows checkboxes for batch delete, and
 * toggleEditMode, toggleSelectAll and onBookItemClick keep editMode, selectedCount, allSelected
 * and the per-book bookSelected flags in step. The static needRefreshOnResume flag, set when the
 * reader is launched, makes the next onResume reload the list once.
 */
package com.nornenix.bookshelf.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.Entity.Book;
import com.nornenix.app.webservice.Entity.Chapter;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookread.BookMarkController;
import com.nornenix.bookread.ReadActivity;
import com.nornenix.bookread.ReadParams;
import com.nornenix.bookshelf.XXSYBookShelfFragmentNew;
import com.nornenix.bookshelf.BookShelfAdapter;
import com.nornenix.bookshelf.ShelfHistoryAdapter;
import com.nornenix.bookshelf.local.XXSYScanLocalBookActivity;
import com.nornenix.bookshelf.local.WifiTransferDialog;
import com.nornenix.login.LoginHelper;
import com.nornenix.UserSession;
import com.nornenix.BookStorage;
import com.nornenix.FileUtils;
import com.nornenix.Logger;
import com.nornenix.NetworkUtil;
import com.nornenix.PermissionUtils;
import com.nornenix.ToastUtil;
import com.nornenix.view.AddBookDialog;
import com.nornenix.view.LoadingDialog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class LocalActivity extends ShelfBaseActivity {

    /**
     * Logging settings passed to every Logger call here: debug level, tagged with the simple class
     * name.
     */
    private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LEVEL_DEBUG;
        }

        @Override
        public String tag() {
            return LocalActivity.class.getSimpleName();
        }
    };

    private LinearLayout bottomView;
    private TextView manageTxt;
    private TextView chooseTxt;
    private TextView deleteTxt;
    private SharedPreferences localBookPrefs;

    private GridView gridView;
    private BookShelfAdapter adapter;

    /**
     * Backing list for the grid. After each reload, index 0 holds the placeholder, so list indices
     * match grid positions.
     */
    private ArrayList<Book> books;
    private boolean editMode;
    /**
     * Number of checked books, shown on the delete button as "删除(n)". It goes up and down with
     * each checkbox tap and is reset to 0 when edit mode ends.
     */
    private int selectedCount;
    private boolean allSelected;
    private ImageView backImg;
    private PtrClassicFrameLayout pullToRefresh;
    private boolean refreshing;

    /**
     * Message codes are offsets from a shared base. Of these, only MSG_LOAD_LOCAL_DATA is handled
     * in onHandleMessage.
     */
    private final int MSG_CODE_BASE = 19005440;
    private final int MSG_LOAD_LOCAL_DATA = MSG_CODE_BASE + 1;
    private final int MSG_THIRD_LOGIN_CALLBACK = MSG_CODE_BASE + 2;
    /**
     * Static, so the value is shared across instances. goToReadActivity sets it and onResume
     * clears it and reloads, which refreshes the list after returning from the reader.
     */
    public static boolean needRefreshOnResume;
    /**
     * Also the request code for the scan screen. onActivityResult reloads only when that request
     * returns RESULT_OK.
     */
    private final int PERMISSION_REQUEST_SCAN_LOCAL_BOOK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before loadLocalBooks, because the reload ends in refreshGrid, which
        // uses the views bound here.
        initView();
        loadLocalBooks();
    }

    @Override
    protected View getContentView() {
        return View.inflate(this,R.layout.shelft_local,null);
    }

    @Override
    protected String getActivityClassName() {
        return LocalActivity.class.getSimpleName().toLowerCase();
    }

    /**
     * Opens the reader for the book, loading its catalog first when it is not stored yet.
     */
    private void loadBookCatalog(final View cateView, final int position, final Book book, boolean showfullscreen,
                                 boolean firstload, final int caPart, final int chPart){
        // Returns silently, with no toast, when there is no book or no id.
        if(book==null||TextUtils.isEmpty(book.Id))return;

        // A non-empty catalog path means the chapters are already stored, so the reader opens
        // without a network call.
        String path = AppGlobals.getDataManager().getCatalogPath(book.Id);
        Logger.print(logConfig, "loadCatalog-------->"+path);
        if(!TextUtils.isEmpty(path)){
            goToReadActivity(position, book);
        }else{
            showProgressDialog();
            final LocalActivity activity=this;
            WebWrapper.getBookDirectory(new WebWrapper.GetBookDirectoryReq(book.Id,null,UserSession.getUserId()),
                    new WebWrapper.GetBookDirectoryCb() {
                        @Override
                        public void onGetBookDirectory(int result, WebWrapper.GetBookDirectoryRsp rsp) {
                            Logger.log(logConfig, "onGetBookDirectory: resut: "+result);
                            // The callback can arrive after the activity has started finishing; in
                            // that case the dialog, toasts and reader launch are all skipped.
                            if(activity.isFinishing()){
                                return;
                            }
                            activity.cancelProgressDialog();
                            if(result==0&&rsp!=null){
                                if(rsp.Code==0){
                                    ArrayList<Chapter> chapters=rsp.Data;
                                    if(chapters!=null&&!chapters.isEmpty()){

                                        // The book is saved and its old chapters are cleared
                                        // before the new ones are saved, so the stored catalog is
                                        // replaced rather than appended to before the reader
                                        // opens.
                                        AppGlobals.getDataManager().saveBook(book, book.Id);
                                        AppGlobals.getDataManager().clearChapters(book.Id);
                                        AppGlobals.getDataManager().saveChapters(rsp.Data, book.Id);
                                        goToReadActivity(position, book);
                                    }else{
                                        activity.showToast("无目录，加载失败");
                                    }
                                }else{
                                    // Falls back to a fixed text when the server message is empty.
                                    activity. showToast(TextUtils.isEmpty(rsp.Message) ? "目录获取失败" : rsp.Message);
                                }
                            }else {
                                // Reached on a non-zero result, or on result 0 with a null
                                // response. Each listed code shows a toast; any other code shows
                                // nothing, and only the dialog is dismissed.
                                switch (result){
                                    case 9996:
                                        activity.showToast("网络异常");
                                        break;
                                    case 9997:
                                        activity.showToast("网络超时");
                                        break;
                                    case 9999:
                                        activity.showToast("未知错误");
                                        break;
                                    case 9998:
                                        activity.showToast("网络异常");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    });
        }
    }

    private void showProgressDialog(){
        showProgressDialog(R.string.loading_chapter);
    }
    /**
     * Created lazily and shared by both showProgressDialog overloads and by cancelProgressDialog.
     */
    LoadingDialog progressDialog;
    /**
     * One LoadingDialog is reused per activity; each call shows it with the new message.
     */
    private void showProgressDialog(int stringResId){
        if(progressDialog==null){
            progressDialog=new LoadingDialog(this);
        }
        progressDialog.show(stringResId);
    }
    private void showProgressDialog(String s){
        if(progressDialog==null){
            progressDialog=new LoadingDialog(this);
        }
        progressDialog.show(s);
    }
    /**
     * Posts the dismissal to the UI thread, so network callbacks can call this from any thread.
     * Any exception is printed and swallowed.
     */
    private void cancelProgressDialog(){
        Logger.log(logConfig, "cancel progress dialog------");
        try{
            final LocalActivity activity=this;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(progressDialog!=null){
                        if(progressDialog.isShowing()){
                            progressDialog.cancel();
                        }
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * With storage permission granted, opens the scan screen for a result, which onActivityResult
     * uses to reload. Without it, only the permission request is made.
     */
    private void startLocalScan() {
        //判断读写权限
        boolean hasStoragePermission = PermissionUtils.hasPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Logger.log(logConfig, "write permission:" + hasStoragePermission);
        if (hasStoragePermission) {
            Intent intent = new Intent(LocalActivity.this, XXSYScanLocalBookActivity.class);
            startActivityForResult(intent, PERMISSION_REQUEST_SCAN_LOCAL_BOOK);
            ActivityHelper.enterFromRight(this);
        } else {
            // Request code 3 keeps this permission request apart from the Wi-Fi import's code 4.
            int permissionCode = 3;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionCode);
        }
    }

    private void startWifiImport() {
        //判断读写权限
        boolean hasStoragePermission = PermissionUtils.hasPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Logger.log(logConfig, "write permission:" + hasStoragePermission);
        if (hasStoragePermission) {
            // Hands the dialog the "LocalBook" preferences opened in loadLocalBooks, which
            // therefore must have run first, as onCreate ensures.
            new WifiTransferDialog(LocalActivity.this, "WIFI", this, localBookPrefs);
        } else {
            int permissionCode = 4;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionCode);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, and a cancelled scan, leave the list unchanged.
        if (requestCode == PERMISSION_REQUEST_SCAN_LOCAL_BOOK && resultCode == RESULT_OK) {
            reloadBooksInThread();
        }
    }

    /**
     * Selection counts leave out the placeholder at index 0. For example, 3 imported books give size
     * 4, so select-all shows "删除(3)" and every entry except the placeholder gets bookSelected
     * = true.
     */
    void toggleSelectAll(){
        // Before the first reload completes the list is empty, so the hint toast is shown instead.
        if (books != null && books.size() > 0) {
            allSelected = !allSelected;
            chooseTxt.setText(allSelected ? "取消":"全选");
            for(Book book : books){
                // The reference comparison with books.get(0) excludes just the placeholder object,
                // whatever its title.
                book.bookSelected = allSelected && book != books.get(0);
            }
            bottomView.setVisibility(allSelected?View.VISIBLE:View.GONE);
            selectedCount = allSelected ? books.size() - 1 : 0;
            deleteTxt.setText("删除(" + selectedCount + ")");
            // Passes editMode so that the checkboxes stay shown while in manage mode.
            refreshGrid(editMode);
        } else {
            ToastUtil.show(R.string.batch_no_book_hint);
        }
    }

    /**
     * On an empty list the manage button is hidden and the grid is left as it was. Otherwise the
     * adapter is re-set on the grid and notified, so the grid redraws from the current list.
     */
    void refreshGrid(boolean showSelector){
        if (books != null && books.size() > 0) {
            manageTxt.setVisibility(View.VISIBLE);
            adapter.setItems(books, showSelector);
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }else{
            manageTxt.setVisibility(View.GONE);
        }
    }

    void onAddBookClick(){
        //add first item
        if (editMode == false) {
            showAddBookDialog();
        } else {
            ToastUtil.show(R.string.local_scan_editstate_hint);
        }
    }

    /**
     * Posts to the UI thread so that network callbacks can show toasts.
     */
    void showToast(final String s){
        try{
            final LocalActivity activity=this;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(s);
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends a SetBookcase request with the user id, the book id and the fixed values shown. On
     * success it stores the book on the shelf, sets XXSYBookShelfFragmentNew.bookCollectChanged,
     * and on the UI thread marks the entry at position as collected and redraws it.
     */
    void addToBookshelf(final Book book, final int position){
        Logger.log(logConfig, "book:"+new Gson().toJson(book));
        WebWrapper.setBookcase(new WebWrapper.SetBookcaseReq(
                        "0", UserSession.getUserId(), book.Id, 6),
                new WebWrapper.SetBookcaseCb() {
                    @Override
                    public void onSetBookcase(int result, WebWrapper.SetBookcaseRsp rsp) {
                        if (result == 0 && rsp != null && rsp.Code == 0) {
                            AppGlobals.getDataManager().saveBookToShelf(book, UserSession.getUserId());
                            XXSYBookShelfFragmentNew.bookCollectChanged = true;
                            // backImg.post moves the UI work onto the main thread, because this
                            // callback may run elsewhere.
                            backImg.post(new Runnable() {
                                @Override
                                public void run() {
                                    cancelProgressDialog();
                                    ToastUtil.show("加入书架成功");
                                    books.get(position).IsCollect = 1;
                                    adapter.setItems(books, editMode);
                                    adapter.notifyDataSetChanged();
                                }
                            });

                        } else {
                            backImg.post(new Runnable() {
                                @Override
                                public void run() {
                                    cancelProgressDialog();
                                    ToastUtil.show("加入收藏失败,请刷新后重试");
                                }
                            });

                        }
                    }
                });

    }

    /**
     * Leaving edit mode resets the selection state and clears every bookSelected flag. Entering it
     * only swaps the header controls. Neither direction redraws the grid, so callers follow this
     * with refreshGrid or an adapter update.
     */
    void toggleEditMode(){
        editMode = !editMode;
        if(!editMode){
            chooseTxt.setText("全选");
            allSelected=false;
            selectedCount = 0;
            bottomView.setVisibility(View.GONE);
            deleteTxt.setText("删除(" + selectedCount + ")");
            for (int i = 0; i < books.size(); i++) {
                books.get(i).bookSelected = false;
            }
        }

        // In edit mode the back arrow is hidden and the select-all control takes its place.
        backImg.setVisibility(editMode ? View.GONE : View.VISIBLE);
        chooseTxt.setVisibility(editMode ? View.VISIBLE : View.GONE);
        bottomView.setVisibility(allSelected?View.VISIBLE:View.GONE);
        manageTxt.setText(editMode ? "完成" : "管理");
    }

    /**
     * Resumes from the saved bookmark for this book and user when there is one. Otherwise it
     * starts at the first locally stored chapter, with progress "0" and content length "1".
     */
    void goToReadActivity(int position, Book book){
        cancelProgressDialog();
        needRefreshOnResume = true;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        ReadParams params = new ReadParams();
        Entity.BookMarkInfo bookMark = BookMarkController.getBookMarkByArgs(book.Id, "1", UserSession.getUserId());
        if (bookMark != null) {
            params.setChapterName(bookMark.chapterName);
            params.setChapterId(bookMark.chapterId);
            params.setReadProgress(bookMark.reaProgress);
            params.setChapterContentLength(bookMark.chapterContentLength);
        } else {
            // Chapter files live in a directory named by the book id, under the storage root.
            String bookDir = BookStorage.getBookRoot() + "/" + book.Id;
            boolean bookDirExists = FileUtils.exists(bookDir);
            String chapterId = null;
            if (bookDirExists) {
                try {
                    List chapterIds = AppGlobals.getDataManager().getChapterIds(book.Id);
                    Logger.log(logConfig, "goToReadActivity---file is exist");
                    if (chapterIds != null) {
                        // first chapter whose file is stored locally
                        for (int i = 0; i < chapterIds.size(); i++) {
                            if (FileUtils.exists(bookDir + "/" + chapterIds.get(i))) {
                                chapterId = "" + chapterIds.get(i);
                                break;
                            }
                        }
                    }
                    // When no chapter file exists, chapterId stays null, matching the branch where
                    // the directory is missing. If an exception is thrown, none of these three
                    // values are set.
                    params.setChapterId(chapterId);
                    params.setReadProgress("0");
                    params.setChapterContentLength("1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Logger.log(logConfig, "goToReadActivity---file is not exist");
                params.setChapterId(null);
                params.setReadProgress("0");
                params.setChapterContentLength("1");
            }
        }
        params.setBookId(book.Id);
        params.setBookTitle(book.Title);
        params.setAuthor(book.Author);
        params.setSource("net");
        // The reader receives the parameters and the book as Serializable extras, under the keys
        // "params" and "book".
        bundle.putSerializable("params", params);
        bundle.putSerializable("book", book);
        intent.putExtras(bundle);
        intent.setClass(this, ReadActivity.class);
        startActivity(intent);
        ActivityHelper.enterFromRight(this);
    }

    /**
     * Routes the header and footer controls to onClick, grid taps to onBookItemClick, and
     * pull-to-refresh to refreshLocalData.
     */
    void initView(){
        bottomView=(LinearLayout)findViewById(R.id.bottom_view);
        manageTxt = (TextView) findViewById(R.id.manage_txt);
        chooseTxt = (TextView) findViewById(R.id.choose_txt);
        deleteTxt = (TextView) findViewById(R.id.history_del);
        backImg = (ImageView) findViewById(R.id.back_img);
        manageTxt.setOnClickListener(this);
        chooseTxt.setOnClickListener(this);
        deleteTxt.setOnClickListener(this);
        backImg.setOnClickListener(this);

        final LocalActivity activity=this;
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                activity.onBookItemClick(parent, view, position, id);
            }
        });

        pullToRefresh = (PtrClassicFrameLayout) findViewById(R.id.pull_to_refresh);
        pullToRefresh.setLastUpdateTimeRelateObject(this);
        pullToRefresh.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                activity.refreshLocalData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // A pull starts a refresh only outside edit mode, only when the grid has at least
                // one item (the placeholder counts), and only when the grid is scrolled to the
                // top.
                return !activity.editMode && gridView != null && gridView.getCount() > 0 &&
                        PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, gridView, header);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

            case R.id.choose_txt:
                //全选
                toggleSelectAll();
                break;
            case R.id.book_fav:
                // A user id of "0" is treated as signed out: the login flow opens and no request
                // is sent.
                if("0".equals(UserSession.getUserId())){
                    new LoginHelper(this);
                    return;
                }
                if (NetworkUtil.isNetworkAvailable()) {
                    showProgressDialog("收藏中");
                    // The position is reached through two levels of tags: the tapped view's tag is
                    // a view, and that view's tag is the ShelfHistoryAdapter holder.
                    int position = ((ShelfHistoryAdapter.ViewHolder)((View)v.getTag()).getTag()).position;
                    addToBookshelf(books.get(position), position);
                } else {
                    ToastUtil.show("联网后重试");
                }
                break;
            case R.id.history_del:

                Logger.log(logConfig, "历史批量删除中");
                List<Book> selected = new ArrayList<>();
                try {
                    // Collects every checked entry and deletes them in one call. Any Throwable is
                    // swallowed, so the UI reset below still runs.
                    for (int i = books.size() - 1; i >= 0; i--) {
                        if (books.get(i).bookSelected) {
                            selected.add(books.get(i));
                        }
                    }
                    if (selected.size() > 0) {
                        AppGlobals.getDataManager().deleteBooks(selected);
                    }
                } catch (Throwable t) {
                }
                // Leaves edit mode and empties the adapter, so deleted books disappear at once.
                // The reload then refills the grid from storage.
                toggleEditMode();
                adapter.setItems(null, editMode);
                adapter.notifyDataSetChanged();
                reloadBooksInThread();
                break;
            case R.id.manage_txt:
                toggleEditMode();
                // Redraws the grid so that the checkboxes appear or disappear with the mode.
                refreshGrid(editMode);
                break;
            case R.id.back_img:
                onBackPressed();
                break;
            default:
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // While in edit mode, Back leaves edit mode instead of closing the screen.
        if(editMode){
            toggleEditMode();
            refreshGrid(editMode);
        }else{
            super.onBackPressed();
        }
    }

    void loadLocalBooks(){
        // Mode 0 is Context.MODE_PRIVATE. The preferences are later handed to the Wi-Fi transfer
        // dialog.
        localBookPrefs = getSharedPreferences("LocalBook", 0);
        refreshing=true;
        if (books == null) {
            books = new ArrayList<>();
        }else{
            books.clear();
        }
        // A fresh adapter is created on each call. The reload then supplies its items through
        // refreshGrid.
        adapter = new BookShelfAdapter(this);
        reloadBooksInThread();
    }

    void showAddBookDialog() {
        Logger.log(logConfig, "Local onItemClick position: "+0);
        final AddBookDialog dialog = new AddBookDialog(this);
        final LocalActivity activity=this;
        // Each option cancels the dialog before starting its own flow, which checks permission
        // first.
        dialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.add_book_from_local_txt:
                        dialog.cancel();
                        activity.startLocalScan();
                        break;
                    case R.id.add_book_from_wifi_txt:
                        dialog.cancel();
                        activity.startWifiImport();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    // gridview item click
    void onBookItemClick(final AdapterView<?> parent, final View view, final int position, final long id){
        // Relies on BookShelfAdapter storing a BookItemHolder as the tag of each grid item view.
        BookShelfAdapter.BookItemHolder itemHolder = (BookShelfAdapter.BookItemHolder) view.getTag();
        if (editMode) {
            itemHolder.checkBox.toggle();
            books.get(position).bookSelected = itemHolder.checkBox.isChecked();
            if (itemHolder.checkBox.isChecked()) {
                // Example with 3 books (size 4): checking two gives selectedCount 2, a delete
                // button reading "删除(2)" and the label "全选". Checking the third gives 3, which
                // equals 4 - 1, so the label becomes "取消".
                selectedCount++;
            } else {
                selectedCount--;
            }
            bottomView.setVisibility(View.VISIBLE);
            // Reaching books.size() - 1, which leaves out the placeholder, switches the button to "取消"
            // and marks everything as selected.
            if (selectedCount == books.size() - 1) {
                chooseTxt.setText("取消");
                allSelected=true;
            } else {
                chooseTxt.setText("全选");
                allSelected=false;

                // Clamped at zero, and the bottom bar is hidden once nothing is checked.
                if (selectedCount <= 0) {
                    selectedCount = 0;
                    bottomView.setVisibility(View.GONE);
                }
            }
            deleteTxt.setText("删除(" + selectedCount + ")");
        } else {
            if (position == 0) { //add first item
                onAddBookClick();
            } else {
                // Uses the book from the item's holder rather than books.get(position), and marks
                // it read before the catalog is loaded.
                AppGlobals.getDataManager().markBookRead(itemHolder.book.Id);
                loadBookCatalog(view, position, itemHolder.book, true, true, 0, 0);
            }
        }
    }

    /**
     * In edit mode this only shows a toast. checkCanDoRefresh already blocks pulls in that mode.
     */
    void refreshLocalData(){
        if(editMode){
            ToastUtil.show("编辑模式下不可刷新数据");
        }else{
            refreshing=true;
            reloadBooksInThread();
        }
    }
    /**
     * Rebuilds the list on a background thread from getLocalBooks(0) with the placeholder inserted
     * at index 0. On the UI thread the old list is then cleared, the field is replaced, and
     * MSG_LOAD_LOCAL_DATA is sent so the grid refreshes on the handler side.
     */
    void reloadBooksInThread(){
        final LocalActivity activity=this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread. The placeholder has only its Title set, so its Id is
                // null.
                final ArrayList<Book> loaded=AppGlobals.getDataManager().getLocalBooks(0);
                Book firstBook=new Book();
                firstBook.Title="导入书籍.";
                loaded.add(0, firstBook);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The old list is emptied and the adapter notified before the reference is
                        // swapped. The new items reach the grid when the message triggers
                        // refreshGrid.
                        books.clear();
                        adapter.notifyDataSetChanged();
                        books=loaded;
                        activity.sendMsg(MSG_LOAD_LOCAL_DATA, books);
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onHandleMessage(Message msg) {
        boolean handled=false;
        if (msg.what == MSG_LOAD_LOCAL_DATA) {
            Logger.log(logConfig, "onHandleMessage: LOAD_LOCAL_DATA");
            handled=true;
            // Loads also come from onCreate, onResume and delete, so the refresh header is closed
            // only when a pull actually started this one.
            if (pullToRefresh.isRefreshing()) {
                pullToRefresh.refreshComplete();
            }
            refreshGrid(editMode);
        }
        // Any other message code returns false, meaning it was not handled here.
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log(logConfig, "onresume: refreshLocal 1:"+needRefreshOnResume);
        // The flag is cleared before reloading, so each launch of the reader causes one reload.
        if(needRefreshOnResume){
            Logger.log(logConfig, "onresume: refreshLocal 2: "+needRefreshOnResume);
            needRefreshOnResume=false;
            reloadBooksInThread();
        }
    }

}
