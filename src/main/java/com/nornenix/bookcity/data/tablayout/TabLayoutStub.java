package com.nornenix.bookcity.data.tablayout;

/**
 * Declares no fields or methods.
 */
public class TabLayoutStub {
}
