/*
 * Checks the exposure buffer held by AppGlobals, read back as JSON through getExposeData. Book ids
 * are grouped by block id and a repeated id in a block is kept once. clearExposeBids alone leaves
 * the grouped report in place, so later ids join it. Only clearExposeInfos and clearExposeBids
 * together empty it to "[]".
 */
package com.nornenix.app;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.nornenix.app.webservice.Entity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ReadApplication.class)
public class ExposeBufferTest {

    /**
     * Renders the JSON as space-separated TID=BIDS pairs, for example "3=b1,b2 5=b9", where BIDS
     * prints as the block's ids joined by commas.
     */
    private static String blocks() {
        StringBuilder sb = new StringBuilder();
        for (Entity.ExposeInfo info : new Gson().fromJson(AppGlobals.getExposeData(), Entity.ExposeInfo[].class)) {
            sb.append(info.TID).append('=').append(info.BIDS).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void booksAreReportedOncePerBlockAndKeptUntilTheReportIsCleared() {
        AppGlobals.clearExposeInfos();
        AppGlobals.clearExposeBids();
        AppGlobals.addExposeBid(3, "b1");
        // This second b1 in block 3 must not show up twice in the report.
        AppGlobals.addExposeBid(3, "b1");
        AppGlobals.addExposeBid(3, "b2");
        AppGlobals.addExposeBid(5, "b9");
        assertEquals("3=b1,b2 5=b9", blocks());

        // A report that did not go out: the queue is cleared, the report kept and added to.
        AppGlobals.clearExposeBids();
        AppGlobals.addExposeBid(3, "b4");
        assertEquals("3=b1,b2,b4 5=b9", blocks());

        AppGlobals.clearExposeInfos();
        AppGlobals.clearExposeBids();
        assertEquals("[]", AppGlobals.getExposeData());
    }
}
