package com.nornenix.bookshelf.adapter;

/**
 * The shelf's item adapter. The shelf fragment keeps a field of this type but calls nothing on
 * it, so it has no members.
 */
public class ShelfItemAdapter {
}
