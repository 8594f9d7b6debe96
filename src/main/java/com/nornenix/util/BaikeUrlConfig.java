package com.nornenix.util;

import com.nornenix.AppConstants;

/**
 * The site's own web pages. The web dialogs reload a page in place when its address holds one of
 * these, and start over from their first page otherwise.
 */
public class BaikeUrlConfig {

    public static final String BASE_URL = AppConstants.BASE_URL;

    public static final String URL_KEYWORD = BASE_URL;

    public static final String BAIKE_URL_KEY = BASE_URL;

    public static final String PAY_URL = BASE_URL;
}
