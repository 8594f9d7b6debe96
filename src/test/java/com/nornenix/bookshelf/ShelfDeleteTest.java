/*
 * Robolectric tests for the shelf tab's long-press menu, folder view, history list and favourites
 * sync, each run as logged-in user 7. A LoopbackServer rule records request paths and bodies and
 * can be given canned answers. openShelfWith seeds the database, optionally inside folder "Fav",
 * starts the main activity on tab 1 and stores the shelf's root view in page. list() looks up the
 * visible grid or list again on every call, so it follows adapter swaps. waitFor polls a condition
 * while idling the main looper and returns quietly on timeout, which leaves the following
 * assertions to report the failure.
 */
package com.nornenix.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nornenix.AppConstants;
import com.nornenix.NetworkUtil;
import com.nornenix.R;
import com.nornenix.UserSession;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.BookDatabase;
import com.nornenix.app.LoopbackServer;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.app.webservice.Entity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.concurrent.locks.LockSupport;

/** The shelf tab's long-press delete, folder rename, history delete and favourites sync, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ShelfDeleteTest {
    /**
     * Records each request's path in paths and its body in bodies by path; answer sets the reply
     * for one path.
     */
    @Rule
    public final LoopbackServer server = new LoopbackServer();
    /**
     * The shared data manager, read when the test object is built; tests seed it before opening
     * the shelf and query it afterwards.
     */
    private final BookDatabase db = AppGlobals.getDataManager();
    private XXSYMainActivity main;
    private View page;

    @Test
    public void aLongPressedBookIsDeletedAfterTheConfirmHereAndOnTheServer() {
        openShelfWith(false, "901", "902");
        // The long-press menu item opens a confirm dialog, which the next line accepts.
        longPress("901", "删除此书");
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
        // The delete request is only checked once its path has been seen, because it arrives
        // asynchronously.
        waitFor(() -> server.paths.contains("/AppMember/bookcasedelete"));

        assertTrue(server.bodies.get("/AppMember/bookcasedelete").contains("bookid=OTAx")); // "901", Base64
        assertFalse(db.isInShelf("7", "901"));
        assertTrue(db.isInShelf("7", "902"));
    }

    @Test
    public void anOpenFolderCoversTheShelfAndARenameStaysOnTheShelf() {
        // Passing true files book 911 in folder "Fav", so the shelf shows a folder entry instead
        // of the book.
        openShelfWith(true, "911");
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            // getChildAt(i) stands for adapter position i only while the first row is on screen,
            // which holds for this one-entry shelf.
            if (((Entity.Book) list().getAdapter().getItem(i)).isFolder) {
                ((BookShelfAdapter6.ItemHolder) list().getChildAt(i).getTag()).folderListClick.performClick();
            }
        }
        ListView folderList = page.findViewById(R.id.fav_category_list_view);
        // The folder list's container must have an opaque white background (0xFFFFFFFF) so the
        // open folder hides the shelf behind it.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) ((View) folderList.getParent()).getBackground()).getColor());

        // Tapping the title switches it to an edit field; the new name is typed in and confirmed.
        page.findViewById(R.id.fav_category_title).performClick();
        ((EditText) page.findViewById(R.id.fav_category_title_edit)).setText("Best");
        page.findViewById(R.id.fav_edit_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Renaming must not move the app away from tab 1.
        assertEquals(1, main.getCurrentTab());
        // User 7's only folder now carries the new name.
        assertEquals("Best", db.getBookFolders("7").get(0).folderName);
    }

    @Test
    public void historyDeletesStayDeletedAfterThePageReloads() {
        openShelfWith(false, "921", "922", "923");
        for (String id : new String[] {"921", "922", "923"}) {
            Entity.Book book = new Entity.Book();
            book.Id = id;
            book.Title = "Book " + id;
            db.addBookToHistory(book);
        }
        // The shelf's adapter is kept so the wait below can tell when the history tab has put in
        // its own adapter.
        ListAdapter shelfRows = list().getAdapter();
        page.findViewById(R.id.history_tab).performClick();
        waitFor(() -> list().getAdapter() != shelfRows);
        // One history entry is removed by long-press, then the remaining ones through batch edit
        // with select-all and delete.
        longPress("921", "删除此书");
        page.findViewById(R.id.menu).performClick();
        page.findViewById(R.id.batch_manage).performClick();
        main.findViewById(R.id.main_select_all).performClick();
        main.findViewById(R.id.main_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing edit mode and switching to the favourites tab and back makes the history list
        // load again from the database.
        page.findViewById(R.id.edit_close).performClick();
        page.findViewById(R.id.fav_tab).performClick();
        page.findViewById(R.id.history_tab).performClick();
        // Waits until both the database and the reloaded list are empty, so a row that comes back
        // would make the wait time out.
        waitFor(() -> db.getHistoryBooks().isEmpty() && list().getAdapter().getCount() == 0);

        assertTrue(db.getHistoryBooks().isEmpty());
    }

    @Test
    public void aBookSavedByUser17IsNotSyncedToUser7sBookcase() {
        // Book 931 is recorded as pending for user 17 while user 7 is the one logged in.
        NetworkUtil.saveBookcaseState("931", "17");
        BookshelfPresenter.synFavPending = false;
        openShelfWith(false, "932");
        // The bookcase pull marks the point the sync has reached; by then no set request for the
        // other user's book may have been sent.
        waitFor(() -> server.paths.contains("/AppMember/GetBookcaseNew"));

        assertFalse(server.paths.contains("/AppMember/bookcaseset"));
    }

    @Test
    public void aBookTheServerDidNotTakeStaysForTheNextSync() {
        NetworkUtil.saveBookcaseState("931", "7");
        BookshelfPresenter.synFavPending = false;
        // The set call gets an HTML error page instead of a normal reply.
        server.answer("/AppMember/bookcaseset", "<html>502 Bad Gateway</html>");
        openShelfWith(false, "932");
        waitFor(() -> server.paths.contains("/AppMember/GetBookcaseNew"));

        assertTrue(server.paths.contains("/AppMember/bookcaseset"));
        // The pending entry for 931 is still stored under user 7, so the next sync will try it
        // again.
        assertEquals("7", RuntimeEnvironment.getApplication()
                .getSharedPreferences("syn_fav_book", Context.MODE_PRIVATE).getString("931", ""));
    }

    @Test
    public void aBookWhoseIdStartsAFoldersBookIdStaysOutOfThatFolderAfterAPull() {
        // The pull returns 95 and 951. Book 951 already sits in folder "Fav" with bookIds "951",
        // and "95" is a prefix of that id.
        server.answer("/AppMember/GetBookcaseNew",
                "{\"Code\":0,\"Data\":[{\"Id\":\"95\",\"Title\":\"Book 95\"},{\"Id\":\"951\",\"Title\":\"Book 951\"}]}");
        Entity.Book inFolder = new Entity.Book();
        inFolder.Id = "951";
        inFolder.Title = "Book 951";
        db.addToShelf(inFolder, 7);
        Entity.BookFolder folder = new Entity.BookFolder();
        folder.folderName = "Fav";
        folder.userId = "7";
        folder.childCount = 1;
        folder.bookIds = "951";
        db.insertFolder(folder);
        db.moveBookToFolder(inFolder, "Fav");
        BookshelfPresenter.synFavPending = false;
        openShelfWith(false, "95");
        waitFor(() -> !TextUtils.isEmpty(NetworkUtil.readCache("7", "nornenix/folder"))); // the pulled shelf is filed

        // After the pull, the folder holds 951 only; 95 has not been filed into it.
        assertEquals(List.of("951"), idsIn("Fav"));
    }

    /**
     * Ids of user 7's books in the named folder, in the order the database returns them.
     */
    private List<String> idsIn(String folderName) {
        List<String> ids = new ArrayList<>();
        for (Entity.Book book : db.getFolderBooks(folderName, "7")) {
            ids.add(book.Id);
        }
        return ids;
    }

    /** User 7's shelf holds the books (in one folder when asked); the main screen shows its shelf tab. */
    private void openShelfWith(boolean inFolder, String... ids) {
        Entity.User user = new Entity.User();
        user.Id = "7";
        user.bLogin = true;
        UserSession.saveUser(RuntimeEnvironment.getApplication(), user);
        ArrayList<Entity.Book> books = new ArrayList<>();
        for (String id : ids) {
            Entity.Book book = new Entity.Book();
            book.Id = id;
            book.Title = "Book " + id;
            db.addToShelf(book, 7);
            books.add(book);
        }
        if (inFolder) {
            Entity.BookFolder folder = new Entity.BookFolder();
            folder.folderName = "Fav";
            folder.userId = "7";
            // Unlike the folder in the prefix test, bookIds is left unset here; moveBooksToFolder
            // puts the books into the folder.
            folder.childCount = books.size();
            db.insertFolder(folder);
            db.moveBooksToFolder(books, "Fav");
        }
        ShadowView.setUseRealViewAnimations(true);
        main = Robolectric.buildActivity(XXSYMainActivity.class).setup().get();
        main.setCurrentTab(1);
        main.getSupportFragmentManager().executePendingTransactions();
        // The wait below also needs at least one laid-out child, because the folder test reads
        // rows with getChildAt.
        page = main.getSupportFragmentManager().findFragmentByTag(AppConstants.TAB_BOOKSHELF).getView();
        // the shelf's books are read on a background thread
        waitFor(() -> list().getAdapter() != null && list().getChildCount() > 0);
    }

    /**
     * Looked up again on every call, so callers always see the adapter that is in place now.
     */
    private AbsListView list() {
        return page.findViewById(page.findViewById(R.id.shelf_gridview).getVisibility() == View.VISIBLE
                ? R.id.shelf_gridview : R.id.shelf_listview);
    }

    /** Long-presses the book's row and taps the item of the menu that opens. */
    private void longPress(String id, String item) {
        // For the row with the matching id, a fresh row view is built with getView and the
        // long-click listener is called directly, using the position as the item id.
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            if (id.equals(((Entity.Book) list().getAdapter().getItem(i)).Id)) {
                View row = list().getAdapter().getView(i, null, list());
                list().getOnItemLongClickListener().onItemLongClick(list(), row, i, i);
            }
        }
        // The long-press opened the menu dialog, so it is the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView menu = dialog.findViewById(R.id.click_book_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            // Menu rows are matched by the name kept in each row's holder, not by their position.
            if (item.equals(((LongClickMenuAdapter.MenuItemHolder) row.getTag()).name)) {
                menu.performItemClick(row, i, i);
            }
        }
        // Runs the work posted by the menu click before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 100 rounds of a 50 ms park followed by a looper idle, which is about 5 s; it does not
     * assert at the end.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            LockSupport.parkNanos(50_000_000L);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
