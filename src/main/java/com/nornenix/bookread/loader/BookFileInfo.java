/*
 * Holds what a loader learns of a local book file in private fields, each written through its own
 * setter. Most fields have a getter, but bookName and title have only setters. Nothing is checked
 * or converted: year, month and day are kept as the strings given, unset strings stay null, and
 * charCount and totalNumber stay 0.
 */
package com.nornenix.bookread.loader;

/**
 * What a loader learns of a local book file: its name, length and (umd) properties.
 */
public class BookFileInfo {

	private String bookName;
	/**
	 * A long rather than an int, so a count past Integer.MAX_VALUE is kept whole.
	 */
	private long charCount;
	private String title;
	private String author;
	private String year;
	private String month;
	private String day;
	private String gender;
	private String publisher;
	private String vendor;
	private int totalNumber;

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public void setCharCount(long charCount) {
		this.charCount = charCount;
	}

	public long getCharCount() {
		return charCount;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthor() {
		return author;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getYear() {
		return year;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getMonth() {
		return month;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getDay() {
		return day;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getGender() {
		return gender;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getVendor() {
		return vendor;
	}

	public void setTotalNumber(int totalNumber) {
		this.totalNumber = totalNumber;
	}

	public int getTotalNumber() {
		return totalNumber;
	}
}
