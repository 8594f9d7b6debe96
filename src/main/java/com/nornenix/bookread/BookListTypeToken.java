/*
 * Captures ArrayList<Entity.Book> as a full generic type for Gson deserialization.
 */
package com.nornenix.bookread;

import com.google.gson.reflect.TypeToken;
import com.nornenix.app.webservice.Entity;

import java.util.ArrayList;

class BookListTypeToken extends TypeToken<ArrayList<Entity.Book>> {
}
