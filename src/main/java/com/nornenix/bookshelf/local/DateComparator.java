/*
 * Orders scan items by descending date, reducing their difference to -1, 0 or 1 in signOf.
 */
package com.nornenix.bookshelf.local;

import com.nornenix.app.webservice.Entity;

import java.util.Comparator;

public class DateComparator implements Comparator<Entity.ScanItem> {
    @Override
    public int compare(Entity.ScanItem lhs, Entity.ScanItem rhs) {
        return signOf(lhs.date - rhs.date);
    }

    // Reversed sign, so that newer items come first.
    private int signOf(long field) {
        if (field == 0) {
            return 0;
        }
        if (field > 0) {
            // field is positive here, so this yields -1: dates 200 and 100 put lhs first.
            return field >= 0 ? -1 : 0;
        } else {
            return 1;
        }
    }
}
