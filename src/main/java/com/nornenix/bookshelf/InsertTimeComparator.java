/*
 * Sorts books by InsertTime with the newest first. Books whose time is empty or fails to parse go
 * after all the others.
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

public class InsertTimeComparator implements Comparator<Entity.Book> {
	protected static final Logger.LogConfig logConfig = new Logger.LogConfig() {
		@Override
		public int logLevel() {
			return Logger.LEVEL_DEBUG;
		}

		@Override
		public String tag() {
			return InsertTimeComparator.class.getSimpleName();
		}
	};

	@Override
	public int compare(Entity.Book lhs, Entity.Book rhs) {
		// When both times are empty they compare as equal.
		if (TextUtils.isEmpty(lhs.InsertTime)) {
			return TextUtils.isEmpty(rhs.InsertTime) ? 0 : 1;
		}
		if (TextUtils.isEmpty(rhs.InsertTime)) {
			return -1;
		}
		// Each time is tried with the seconds pattern, then with one ending in "HH:mm:". If both
		// fail, the date stays null and the stack trace is printed.
		String strA = lhs.InsertTime;
		String strB = rhs.InsertTime;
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
		// A failed parse is treated like an empty time: a null date sorts last, and two nulls are
		// equal.
		if (dateA == null) {
			return dateB == null ? 0 : 1;
		}
		if (dateB == null) {
			return -1;
		}

		// The difference is rhs minus lhs, so a later rhs puts lhs after it. For example, rhs one
		// minute later gives 60000, which becomes 1. Keeping only the sign stops the int cast from
		// overflowing.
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
