/*
 * Stand-in for AndroidDisplayer of DanmakuFlameMaster, which no registry serves: only the type of
 * its DisplayerConfig, which the plain view never fills.
 */
package master.flame.danmaku.danmaku.model.android;

public class AndroidDisplayer {

    public static class DisplayerConfig {
    }
}
