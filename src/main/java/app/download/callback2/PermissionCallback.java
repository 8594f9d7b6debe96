/*
 * Offers two start entry points, one bare and one carrying a tag string.
 */
package app.download.callback2;

public interface PermissionCallback {
    void start();

    void start(String tag);
}
