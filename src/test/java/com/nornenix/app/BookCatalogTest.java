package com.nornenix.app;

import static org.junit.Assert.assertEquals;

import com.nornenix.app.webservice.Entity.Chapter;
import com.nornenix.bookread.CatalogItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalogue the scrolling reader reads from the stored directory.
 */
@RunWith(RobolectricTestRunner.class)
public class BookCatalogTest {
    private BookDatabase db;

    @Before
    public void setUp() {
        // AppGlobals is initialised with the Robolectric application before the shared
        // BookDatabase is taken from it; tearDown closes it after each test.
        AppGlobals.init(RuntimeEnvironment.getApplication());
        db = AppGlobals.getDataManager();
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void noticesFollowTheCopyrightPageAndChaptersShiftPastThem() {
        ArrayList<Chapter> chapters = new ArrayList<Chapter>();
        chapters.add(chapter("31", 1, 0));
        chapters.add(chapter("32", 1, 0));
        chapters.add(chapter("39", 2, 999999));
        db.saveChapters(chapters, "301");

        List<CatalogItem> catalog = db.getCatalogItems("301");

        String[] ids = {"-31", "39", "31", "32"};
        int[] indexes = {0, 1, 2, 3};
        assertEquals(ids.length, catalog.size());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], catalog.get(i).getId());
            assertEquals(indexes[i], catalog.get(i).getIndex());
            assertEquals("301", catalog.get(i).getBookId());
        }
        // The OldVolumeId given to chapter 39 comes back as its start page.
        assertEquals(999999, catalog.get(1).getStartPage());
    }

    private static Chapter chapter(String id, int volumeId, int oldVolumeId) {
        Chapter chapter = new Chapter();
        chapter.Id = id;
        chapter.Title = "Chapter " + id;
        chapter.VolumeId = volumeId;
        chapter.VolumeName = "Volume " + volumeId;
        chapter.OldVolumeId = oldVolumeId;
        chapter.UpdateTime = "2024-01-01 08:00:00";
        chapter.CheckTime = "2024-01-01 08:00:00";
        return chapter;
    }
}
