/*
 * Declares one boolean check that takes a verbose flag as its argument.
 */
package app.download.callback2;

public interface FlagChecker {

    boolean check(boolean verbose);

}
