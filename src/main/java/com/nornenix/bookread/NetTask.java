/*
 * Network task extending UpDownView with a URL; two tasks compare equal when their URLs match
 * ignoring case.
 */
package com.nornenix.bookread;

public class NetTask extends UpDownView {

	public static final String TAG = "NetTask";
	private static final long serialVersionUID = 1L;

	protected String url = "";
	public NetTask(){
	}

	public NetTask(Runnable target) {
		super(target);
	}

	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	@Override
	public String getTag() {
		return TAG;
	}
	
	@Override
	public boolean equals(Object another) {
		// For example "A.pdf" and "a.PDF" match; differing non-null URLs defer to the superclass,
		// and a null URL on either side means unequal.
		if(this == another) return true;
		if(another instanceof NetTask){
			String url = ((NetTask)another).getUrl();
			if(url != null && this.url != null){
				if(this.url.equalsIgnoreCase(url)) return true;
				return super.equals(another);
			}
		}
		return false;
	}
	

}
