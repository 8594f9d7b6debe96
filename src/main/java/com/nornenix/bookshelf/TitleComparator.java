/*
 * Orders books by lower-cased title, using a Collator for the China locale, so Chinese titles
 * follow that locale's collation rules.
 */
package com.nornenix.bookshelf;

import com.nornenix.app.webservice.Entity;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 按书名排序
 * 
 */
public class TitleComparator implements Comparator<Entity.Book> {
	public TitleComparator() {
		super();
	}

	@Override
	public int compare(Entity.Book lhs, Entity.Book rhs) {
		return Collator.getInstance(Locale.CHINA).compare(lhs.Title.toLowerCase(), rhs.Title.toLowerCase());
	}
}
