package com.nornenix.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookShelfTabTest {

    @Test
    public void theShelfTabShowsTheBooksSavedOnTheShelf() {
        Entity.User user = new Entity.User();
        user.Id = "7";
        user.bLogin = true;
        UserSession.saveUser(RuntimeEnvironment.getApplication(), user);
        BookDatabase db = AppGlobals.getDataManager();
        db.addToShelf(book("601"), 7);
        db.addToShelf(book("602"), 7);

        XXSYMainActivity main = Robolectric.buildActivity(XXSYMainActivity.class).setup().get();
        main.getSupportFragmentManager().executePendingTransactions();
        // Tab 1 is the bookshelf.
        main.setCurrentTab(1);
        main.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        XXSYBookShelfFragmentNew shelf = (XXSYBookShelfFragmentNew) main.getSupportFragmentManager()
                .findFragmentByTag(AppConstants.TAB_BOOKSHELF);
        View page = shelf.getView();
        ListAdapter shown = ((android.widget.AbsListView) page.findViewById(
                page.findViewById(R.id.shelf_gridview).getVisibility() == View.VISIBLE
                        ? R.id.shelf_gridview : R.id.shelf_listview)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < shown.getCount(); i++) {
            Object item = shown.getItem(i);
            if (item instanceof Entity.Book) titles.add(((Entity.Book) item).Title);
        }
        titles.sort(null);
        assertEquals(List.of("Book 601", "Book 602"), titles);
        assertEquals(View.GONE, page.findViewById(R.id.no_book_layout).getVisibility());
    }

    private static Entity.Book book(String id) {
        Entity.Book book = new Entity.Book();
        book.Id = id;
        book.Title = "Book " + id;
        return book;
    }
}
