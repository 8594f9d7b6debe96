/*
 * Describes one entry by name, path and int size plus three flags; the main constructor leaves
 * enabled true and active and paused false, while the copy constructor copies all six fields.
 */
package com.uc.crashsdk.config;

public class DownloadGlobalUtils {
    public String name;
    public String path;
    public int size;
    public boolean enabled = true;
    public boolean active = false;
    public boolean paused = false;

    public DownloadGlobalUtils(String name, String path, int size) {
        this.name = name;
        this.path = path;
        this.size = size;
    }

    public DownloadGlobalUtils(DownloadGlobalUtils info) {
        this.name = info.name;
        this.path = info.path;
        this.size = info.size;
        this.enabled = info.enabled;
        this.active = info.active;
        this.paused = info.paused;
    }
}
