/*
 * Carries the generic type ArrayList<Entity.BookCityHeader>, so that Gson in HeaderDataCallback
 * can parse the header JSON into that list.
 */
package com.nornenix.bookcity;

import com.google.gson.reflect.TypeToken;
import com.nornenix.app.webservice.Entity;

import java.util.ArrayList;

class HeaderTypeToken extends TypeToken<ArrayList<Entity.BookCityHeader>>
{
	final HeaderDataCallback owner;

	HeaderTypeToken(HeaderDataCallback owner)
	{
		super();
		this.owner = owner;
	}
}
