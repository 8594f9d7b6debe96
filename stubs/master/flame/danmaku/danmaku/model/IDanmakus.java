/*
 * Stand-in for IDanmakus of DanmakuFlameMaster, which no registry serves: a set of barrage items.
 */
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {
    boolean addItem(BaseDanmaku item);

    void clear();
}
