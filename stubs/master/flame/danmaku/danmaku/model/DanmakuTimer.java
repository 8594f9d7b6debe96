/*
 * Stand-in for DanmakuTimer of DanmakuFlameMaster, which no registry serves. The plain danmaku
 * view keeps no drawing clock, so it never hands one out.
 */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
