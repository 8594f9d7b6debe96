/*
 * Stand-in for BaseDanmaku of DanmakuFlameMaster, which no registry serves: one barrage item with
 * its type, start time, priority and the owner's tag.
 */
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    public final int type;
    public Object tag;
    public int priority;
    private long time;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** Nothing plays in the plain view, so no item's time runs out. */
    public boolean isTimeOut() {
        return false;
    }
}
