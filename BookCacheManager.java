package com.nornenix.app;
public class BookCacheManager extends BookDatabase {
  BookCacheManager(){super(null);}
  public static BookCacheManager getInstance(){return null;}
}
