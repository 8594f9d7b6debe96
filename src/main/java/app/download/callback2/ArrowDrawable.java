/*
 * Declares a single query reporting whether an implementation is currently enabled.
 */
package app.download.callback2;

public interface ArrowDrawable {

    boolean isEnabled();

}
