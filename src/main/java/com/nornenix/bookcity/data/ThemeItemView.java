/*
 * Shows a themed book strip inside a Tangram cell. The constructors inflate theme_layout and keep
 * its ThemeView. postBindView turns the cell's Title, Intro and Books parameters into BookcityBook
 * objects and passes them to the ThemeView, with this view as the click listener. onBookClick then
 * opens the tapped book's InfoUrl in WebEmptyContainerActivity, with title and refresh flags set.
 */
package com.nornenix.bookcity.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookcity.ThemeView;
import com.nornenix.javascript.WebEmptyContainerActivity;

import java.util.ArrayList;

import org.json.JSONArray;

public class ThemeItemView extends CellBaseView implements ThemeView.OnBookClickListener {

    private ThemeView themeView;

    public ThemeItemView(Context context) {
        super(context);
        initView();
    }

    public ThemeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ThemeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor calls this, so themeView is set before any bind or click can reach it.
     */
    private void initView() {
        inflate(getContext(), R.layout.theme_layout, this);
        themeView = (ThemeView) findViewById(R.id.theme_layout);
    }

    @Override
    public void postBindView(BaseCell cell) {
        String title = cell.optStringParam("Title");
        String intro = cell.optStringParam("Intro");
        JSONArray books = cell.optJsonArrayParam("Books");
        ArrayList<Entity.BookcityBook> bookcityBooks = new ArrayList<>();

        // Copies seven fields from each JSON entry, keeping the array order. optString and optInt
        // supply their defaults when a key is missing, so an incomplete entry still yields a book.
        for (int i = 0; i < books.length(); i++) {
            Entity.BookcityBook book = new Entity.BookcityBook();
            book.AuthorName = books.optJSONObject(i).optString("AuthorName");
            book.ClassId = books.optJSONObject(i).optInt("ClassId");
            book.Title = books.optJSONObject(i).optString("Title");
            book.BigCover = books.optJSONObject(i).optString("BigCover");
            book.MarkUrl = books.optJSONObject(i).optString("MarkUrl");
            book.ClassColor = books.optJSONObject(i).optString("ClassColor");
            book.InfoUrl = books.optJSONObject(i).optString("InfoUrl");
            bookcityBooks.add(book);
        }

        themeView.bind(bookcityBooks, title, intro, this);
    }

    @Override
    public void cellInited(BaseCell cell) {

    }

    @Override
    public void onBookClick(View view, int position) {
        // The position indexes the list ThemeView returns from getBooks, so it must lie within
        // that list's range.
        Entity.BookcityBook book = themeView.getBooks().get(position);
        Intent intent = new Intent();
        intent.setClass(getContext(), WebEmptyContainerActivity.class);
        intent.putExtra("web_activity_url", book.InfoUrl);
        intent.putExtra("web_is_set_title", true);
        intent.putExtra("refreshEnable", true);
        getContext().startActivity(intent);
        // The cast requires the view's context to be an Activity; any other context type throws
        // here, after the activity has already been started.
        ActivityHelper.openAnimation((Activity)getContext());
    }

}
