/*
 * Stores HTTP headers as a map of name to one value; put replaces any earlier value for that name,
 * and lookups match names exactly, case included.
 */
package com.nornenix.bookshelf.local;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HeaderCollection {

	private Map<String, String> headers = new HashMap<String, String>();
	
	
	public boolean hasHeader( String name ) {
		return headers.containsKey( name );
	}
	
	/**
	 * Returns the map's live key view, so it reflects later puts, and its iteration order is
	 * unspecified.
	 */
	public Collection<String> names( ) {
		return headers.keySet();
	}
	
	public Collection<String> values( ) {
		return headers.values();
	}

	public String get( String name ) {
		return headers.get( name );
	}
	
	public Set<Map.Entry<String, String>> entries( ) {
		return headers.entrySet();
	}
	
	
	public void put( String name, String value ) {
		headers.put( name, value );
	}
	
	
	@Override
	public String toString( ) {
		Iterator<Map.Entry<String,String>> itr;
		Map.Entry<String,String> entry;
		String result = "HttpHeadersCollection...\n";
		for( itr = headers.entrySet().iterator(); itr.hasNext(); ) {
			entry = itr.next( );
			result += entry.getKey() + ": " + entry.getValue() + "\n";
		}
		return result;
	}
}
