package com.nornenix.bookshelf.local;

import com.nornenix.app.webservice.Entity;

import java.util.Comparator;

public class LetterComparator implements Comparator<Entity.ScanItem> {
    @Override
    public int compare(Entity.ScanItem lhs, Entity.ScanItem rhs) {
        // "#" and "@" come before "A" in this order, as the "#" section comes first in the list.
        return lhs.firstLetter.compareTo(rhs.firstLetter);
    }
}
