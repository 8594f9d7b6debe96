/*
 * Stand-in for BaseDanmakuParser of DanmakuFlameMaster, which no registry serves: the owner's
 * source of the first barrage items.
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

public abstract class BaseDanmakuParser {

    private IDanmakus danmakus;

    protected abstract IDanmakus parse();

    /** Parses once; later calls give the same set. */
    public IDanmakus getDanmakus() {
        if (danmakus == null) {
            danmakus = parse();
        }
        return danmakus;
    }
}
