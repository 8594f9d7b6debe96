/*
 * Compares books by readTime so that a sort lists the most recently read first. Empty or
 * unparseable readTimes sort last.
 */
package com.nornenix.bookshelf;

import android.text.TextUtils;

import com.nornenix.Logger;
import com.nornenix.app.webservice.Entity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * 各书籍的readTime排序
 *
 */
public class ReadTimeComparator implements Comparator<Entity.Book> {

	protected static final Logger.LogConfig logConfig = new Logger.LogConfig() {
		@Override
		public int logLevel() {
			return Logger.LEVEL_DEBUG;
		}

		@Override
		public String tag() {
			return ReadTimeComparator.class.getSimpleName();
		}
	};

	@Override
	public int compare(Entity.Book lhs, Entity.Book rhs) {
		// The left side is checked first; when both readTimes are empty they compare equal.
		if (TextUtils.isEmpty(lhs.readTime)) {
			return TextUtils.isEmpty(rhs.readTime) ? 0 : 1;
		}
		if (TextUtils.isEmpty(rhs.readTime)) {
			return -1;
		}
		String strA = lhs.readTime;
		String strB = rhs.readTime;
		// Parsing tries the full seconds pattern first, then one ending in "HH:mm:". A string that
		// fits neither leaves its date null and prints the stack trace.
		DateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:");
		Date dateA = null, dateB = null;
		try {
			dateA = formatter1.parse(strA);
		} catch (ParseException e1) {
			try {
				dateA = formatter2.parse(strA);
			} catch (ParseException e2) {
				e2.printStackTrace();
			}
		}
		try {
			dateB = formatter1.parse(strB);
		} catch (ParseException e1) {
			try {
				dateB = formatter2.parse(strB);
			} catch (ParseException e2) {
				e2.printStackTrace();
			}
		}
		// Null dates follow the same rule as empty strings: they go after any parsed date, and two
		// nulls tie.
		if (dateA == null) {
			return dateB == null ? 0 : 1;
		}
		if (dateB == null) {
			return -1;
		}

		// Compares rhs against lhs to get descending order. If lhs is 30 seconds later, sub is
		// -30000, which becomes -1, so lhs comes first. Clamping to the sign keeps the long from
		// overflowing the int cast.
		long sub = dateB.getTime() - dateA.getTime();
		if (sub > 0) {
			sub = 1;
		}
		if (sub < 0) {
			sub = -1;
		}
		return (int) sub;
	}
}
