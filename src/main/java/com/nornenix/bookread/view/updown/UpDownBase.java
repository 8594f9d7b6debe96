/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.nornenix.bookread.view.updown;

public class UpDownBase {
}
