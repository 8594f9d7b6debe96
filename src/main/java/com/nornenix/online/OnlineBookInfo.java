/*
 * Plain holder for one online book's title, author, URL and integer status. The one constructor
 * sets every field, and each field has a getter and setter with no checks.
 */
package com.nornenix.online;

public class OnlineBookInfo {

	private String title;
	
	private String author;
	
	/**
	 * The default of 1 is always overwritten, because the only constructor assigns status.
	 */
	private int status = 1;
	
	private String url;
	
	public OnlineBookInfo(int status,String title,String author,String url){
		this.status = status;
		this.title = title;
		this.author = author;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public String getAuthor() {
		return author;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
