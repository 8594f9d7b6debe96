/*
 * Tests that all bits of bitFlag are set in the int from $LLLLLLLLLLL_2.$1111111111(); a zero mask
 * always passes.
 */
package app.download.helper;

@Deprecated
public class BitFlagChecker {

    public static boolean hasFlag(int bitFlag) {
        return (com.ss.android.socialbase.downloader.downloader.$LLLLLLLLLLL_2.$1111111111() & bitFlag) == bitFlag;
    }
}
