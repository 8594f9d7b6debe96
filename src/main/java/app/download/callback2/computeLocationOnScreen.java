/*
 * Declares one setter that switches an implementation between enabled and disabled.
 */
package app.download.callback2;

public interface computeLocationOnScreen {

    void setEnabled(boolean enabled);

}
