package com.nornenix.view.widget;

/**
 * The shelf's popup. The shelf fragment keeps a field of this type but calls nothing on it, so it
 * has no members.
 */
public class ShelfPopup {
}
