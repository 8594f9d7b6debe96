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
     * The version check: AppConstants.VERSION_URL's path on the API host.
     */
    public static final String VERSION_INFO_URL = AppConstants.API_HOST + "/version";
}
