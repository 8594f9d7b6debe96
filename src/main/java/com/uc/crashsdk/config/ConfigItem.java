/*
 * Carries three nullable strings, name, value and extra, which all start as null.
 */
package com.uc.crashsdk.config;

public class ConfigItem {
    public String name = null;
    public String value = null;
    public String extra = null;

    public ConfigItem() {
    }

    /**
     * Copies the three references; a null item throws NullPointerException.
     */
    public ConfigItem(ConfigItem item) {
        this.name = item.name;
        this.value = item.value;
        this.extra = item.extra;
    }
}
