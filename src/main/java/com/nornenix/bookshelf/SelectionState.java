package com.nornenix.bookshelf;

/**
 * How many rows of a shelf adapter are checked in edit mode; the shelf's click handlers count it
 * up and down and keep it from going below zero.
 */
public class SelectionState {

    public int selectedSize;
}
