package com.nornenix.bookshelf.local;

import com.nornenix.app.webservice.Entity;

import java.util.Comparator;

public class LetterComparator implements Comparator<Entity.ScanItem> {
    @Override
    public int compare(Entity.ScanItem lhs, Entity.ScanItem rhs) {
        if (lhs.firstLetter.equals("@") || rhs.firstLetter.equals("#")
                || lhs.firstLetter.equals("#") || rhs.firstLetter.equals("@")) {
            return -1;
        }
        return lhs.firstLetter.compareTo(rhs.firstLetter);
    }
}
