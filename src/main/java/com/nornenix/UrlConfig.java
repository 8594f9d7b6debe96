package com.nornenix;

/**
 * Addresses of the two plain GET calls of WebService. Both follow the API host setting
 * (AppConstants.API_HOST).
 */
public class UrlConfig {

    /**
     * The server's settings: personal-center and settings items, skins, https switches.
     */
    public static final String SETTING_URL = AppConstants.CONFIGURE_URL;

    /**
     * The version check.
     */
    public static final String VERSION_INFO_URL = AppConstants.VERSION_URL;
}
