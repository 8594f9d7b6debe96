/*
 * Robolectric tests that drive the main activity's bookshelf tab as logged-in user 7 and check
 * both what the tab displays and what its delete flows leave in the book database. Each test first
 * calls openShelfWith, which saves the user and books, builds the activity, switches to tab 1 and
 * waits for the background load to fill the visible list. That helper sets the main and shelf
 * fields that the assertions read afterwards. After every click that posts work, the tests idle
 * the main looper so handlers, dialogs and database writes finish before anything is checked.
 */
package com.nornenix.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.nornenix.AppConstants;
import com.nornenix.R;
import com.nornenix.UserSession;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.BookDatabase;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.app.webservice.Entity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class BookShelfTabTest {
    /**
     * Set by openShelfWith; the tests use it for the selected count, tab switching, the select-all
     * and delete buttons and the bottom edit bar.
     */
    private XXSYMainActivity main;
    private XXSYBookShelfFragmentNew shelf;

    @Test
    public void theShelfTabShowsTheBooksSavedOnTheShelf() {
        List<String> titles = new ArrayList<>();
        for (Entity.Book book : openShelfWith("601", "602")) {
            titles.add(book.Title);
        }
        // Sorting with a null comparator uses natural String order, so the check does not depend
        // on the order the adapter holds the books in.
        titles.sort(null);

        assertEquals(List.of("Book 601", "Book 602"), titles);
        // With books on the shelf, the empty-shelf layout must stay hidden.
        assertEquals(View.GONE, shelf.getView().findViewById(R.id.no_book_layout).getVisibility());
    }

    @Test
    public void confirmingTheDeleteTakesOnlyTheSelectedBooksOffTheShelf() {
        List<Entity.Book> shown = openShelfWith("701", "702");
        for (Entity.Book book : shown) {
            // The flags are set on the adapter's own objects, so only 701 is marked as selected.
            book.bookSelected = "701".equals(book.Id);
        }
        // The flag was set directly instead of through a click, so the activity's count is brought
        // in step with the one selected book by hand.
        main.updateSelectedCount(1);

        // Posts the delete request; idling the looper runs its handler, which opens the confirm
        // dialog picked up below.
        shelf.sendMessage(XXSYBookShelfFragmentNew.MSG_ITEM_DELETE, null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog hint = ShadowDialog.getLatestDialog();
        hint.findViewById(R.id.delete_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        BookDatabase db = AppGlobals.getDataManager();
        // The user id is checked here as the string "7", while addToShelf stored it as the int 7.
        assertFalse(db.isInShelf("7", "701"));
        assertTrue(db.isInShelf("7", "702"));
    }

    @Test
    public void batchEditFromTheMenuAfterAnotherTabSelectsAllDeletesAndStaysOnTheShelf() {
        openShelfWith("801", "802", "803");
        // Visiting tab 2 and then returning to tab 1 covers opening batch edit after the user has
        // come back from another tab.
        main.setCurrentTab(2);
        main.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        View page = shelf.getView();
        page.findViewById(R.id.menu).performClick();
        page.findViewById(R.id.batch_manage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.edit_layout).getVisibility());

        // Select-all works as a toggle: the first click selects all 3 books and the second clears
        // the count back to 0.
        main.findViewById(R.id.main_select_all).performClick();
        assertEquals(3, main.getSelectedCount());
        main.findViewById(R.id.main_select_all).performClick();
        assertEquals(0, main.getSelectedCount());
        // Back leaves edit mode, which the next three checks confirm: the normal layout is shown,
        // the edit layout is hidden and the tab bar is visible again.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.normal_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.edit_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(android.R.id.tabs).getVisibility());

        page.findViewById(R.id.menu).performClick();
        page.findViewById(R.id.batch_manage).performClick();
        main.findViewById(R.id.main_select_all).performClick();
        main.findViewById(R.id.main_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After deleting every book, the activity must still be on the shelf tab and its bottom
        // edit bar must be closed.
        assertEquals(1, main.getCurrentTab());
        assertFalse(main.isBottomLayoutShowing());
        for (String id : new String[]{"801", "802", "803"}) {
            assertFalse(AppGlobals.getDataManager().isInShelf("7", id));
        }
    }

    /** Saves the books on user 7's shelf and opens the main screen's bookshelf tab; returns the books it shows. */
    private List<Entity.Book> openShelfWith(String... ids) {
        Entity.User user = new Entity.User();
        user.Id = "7";
        user.bLogin = true;
        UserSession.saveUser(RuntimeEnvironment.getApplication(), user);
        for (String id : ids) {
            Entity.Book book = new Entity.Book();
            book.Id = id;
            book.Title = "Book " + id;
            AppGlobals.getDataManager().addToShelf(book, 7);
        }

        // Makes Robolectric run the views' animations as real animations while the shelf opens.
        ShadowView.setUseRealViewAnimations(true);
        main = Robolectric.buildActivity(XXSYMainActivity.class).setup().get();
        main.setCurrentTab(1);
        // Runs the tab switch's fragment transaction now, so that findFragmentByTag below finds
        // the shelf fragment.
        main.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        shelf = (XXSYBookShelfFragmentNew) main.getSupportFragmentManager()
                .findFragmentByTag(AppConstants.TAB_BOOKSHELF);

        View page = shelf.getView();
        // The shelf shows either a grid or a list; the helper reads whichever of the two is
        // currently visible.
        int shownId = page.findViewById(R.id.shelf_gridview).getVisibility() == View.VISIBLE
                ? R.id.shelf_gridview : R.id.shelf_listview;
        AbsListView shownList = page.findViewById(shownId);
        // the shelf's books are read on a background thread: wait for them to reach the list
        for (int i = 0; i < 100 && shownList.getAdapter() == null; i++) {
            // Each round parks for 50 ms and then idles the looper, giving about 5 s at most; if
            // the adapter is still null after that, adapter.getCount below throws.
            LockSupport.parkNanos(50_000_000L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListAdapter adapter = shownList.getAdapter();
        List<Entity.Book> books = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Adapter items that are not Entity.Book are skipped, so the returned list holds books
            // only.
            if (adapter.getItem(i) instanceof Entity.Book) books.add((Entity.Book) adapter.getItem(i));
        }
        return books;
    }
}
