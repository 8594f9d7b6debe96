/*
 * Robolectric tests of the main screen's book city tab. LoopbackServer answers the header request
 * with two tabs, Picks and Boys, and the page request with cards chosen by each test. The tests
 * poll the view tree while stepping the paused main looper, then check what appears: card texts
 * and the intent a card tap starts, the cache file for an empty first tab, and card covers. The
 * last test runs against the separate StubServer process and checks that a banner turn saves a
 * colour in BookCityDatabase and colours the header. Each screen is torn down in a finally block.
 */
package com.nornenix.bookcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.AppConstants;
import com.nornenix.EventBus;
import com.nornenix.R;
import com.nornenix.app.LoopbackServer;
import com.nornenix.app.ReadApplicationLike;
import com.nornenix.app.StubServer;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.bookcity.data.BannerView2;
import com.nornenix.bookcity.data.BookHorizontalView;
import com.nornenix.bookcity.data.BookHorizontalView2;
import com.nornenix.bookcity.data.GalleryView;
import com.nornenix.bookcity.data.overlayview.GalleryView2;
import com.nornenix.bookcity.data.overlayview.LeftAlignView;
import com.nornenix.bookcity.data.overlayview.ReverseOverlayView;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.tmall.wireless.tangram.structure.cell.BannerCell;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowView;

/**
 * The book city tab of the main screen against a server on loopback answering the header and the
 * page of cards; the banner of the server's stand-in gives the header its colour.
 */
@RunWith(RobolectricTestRunner.class)
public class BookCityTest {

    @Rule
    public final LoopbackServer server = new LoopbackServer();

    @Test
    public void theServersTabsAndCardsShowAndATappedCardOpensTheBooksPage() throws Exception {
        // The page is one single-column container holding one book-h-view card with an InfoUrl.
        XXSYMainActivity main = openWithPage("[{\"type\":\"container-oneColumn\",\"items\":[{\"type\":"
                + "\"book-h-view\",\"BookId\":\"7\",\"Title\":\"Moon Gate\",\"InfoUrl\":\"http://127.0.0.1/Info?bookid=7\"}]}]").get();
        List<String> texts = new ArrayList<>();
        BookHorizontalView card = null;
        // Each round sleeps for real so background fetches can progress, then advances the main
        // looper by 50 ms; 200 rounds give about 10 s. The text list is rebuilt every round, so
        // only what is on screen now counts.
        for (int i = 0; i < 200 && !texts.contains("Moon Gate"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            List<View> views = new ArrayList<>();
            collect(main.getWindow().getDecorView(), views);
            texts.clear();
            for (View v : views) {
                if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
                if (v instanceof BookHorizontalView) card = (BookHorizontalView) v;
            }
        }
        // On failure, the message lists the paths the server saw.
        assertTrue(server.paths.toString(), server.paths.contains("/appindex/page"));
        assertTrue(texts.toString(), texts.containsAll(List.of("Picks", "Boys", "Moon Gate")));

        // A tap on the card is expected to start WebEmptyContainerActivity with the card's InfoUrl
        // in the web_activity_url extra.
        card.performClick();
        // Robolectric records the started intent instead of launching it, so the test can inspect
        // it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebEmptyContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1/Info?bookid=7", next.getStringExtra("web_activity_url"));
    }

    @Test
    public void aFirstTabWithNoCardsIsCachedAndShownWithoutACrash() throws Exception {
        ActivityController<XXSYMainActivity> screen = openWithPage("[]");
        try {
            // The expected cache file is filesDir/nornenix/book_city_0, for the first tab.
            File cache = new File(new File(screen.get().getFilesDir(), "nornenix"), "book_city_0");
            for (int i = 0; i < 200 && !cache.exists(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the rest of the render

            // The file is expected to hold the page's Data exactly as sent, here an empty array.
            assertEquals("[]", new String(Files.readAllBytes(cache.toPath())));
            List<View> views = new ArrayList<>();
            collect(screen.get().getWindow().getDecorView(), views);
            // Even with no cards, the tab titles from the header must still show.
            assertTrue(views.stream().anyMatch(v -> v instanceof TextView && "Picks".contentEquals(((TextView) v).getText())));
        } finally {
            screen.pause().stop().destroy(); // its book city leaves the app's event bus
        }
    }

    @Test
    public void aBookCardWithoutAClassColourStillLoadsItsCover() throws Exception {
        // BigCover is a drawable resource id written as a string, and the card has no class colour
        // field.
        ActivityController<XXSYMainActivity> screen = openWithPage("[{\"type\":\"container-oneColumn\",\"items\":[{\"type\":"
                + "\"book-h-view2\",\"BookId\":\"7\",\"Title\":\"Moon Gate\",\"BigCover\":\"" + R.drawable.day1 + "\"}]}]");
        try {
            ImageView cover = coverOf(screen, BookHorizontalView2.class, R.id.book_cover);
            assertNotNull(cover);
            assertNotNull(cover.getDrawable());
        } finally {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void coverFlowCardsWithoutTextColoursStillLoadTheirCovers() throws Exception {
        // Each row gives a card type, the view class that renders it and the id of its cover image
        // view.
        Object[][] cards = {{"gallery-view", GalleryView.class, R.id.book_city_gallery_item_img},
                {"gallery-view2", GalleryView2.class, R.id.book_city_gallery_item_img},
                {"left-align-view", LeftAlignView.class, R.id.image}, {"reverse-overlay-view", ReverseOverlayView.class, R.id.image}};
        for (Object[] card : cards) {
            // Each card type gets its own screen, closed in finally before the next one opens.
            ActivityController<XXSYMainActivity> screen = openWithPage("[{\"type\":\"container-oneColumn\",\"items\":[{\"type\":\""
                    + card[0] + "\",\"Books\":[{\"Title\":\"Moon Gate\",\"BigCover\":\"" + R.drawable.day1 + "\"}]}]}]");
            try {
                ImageView cover = coverOf(screen, (Class<?>) card[1], (Integer) card[2]);
                // The message names the card type, and a missing view counts the same as a missing
                // picture.
                assertNotNull(card[0] + " shows no cover", cover == null ? null : cover.getDrawable());
            } finally {
                screen.pause().stop().destroy();
            }
        }
    }

    @Test
    public void aBannerTurnSavesItsPicturesColourInCityDbAndTheHeaderTakesIt() throws Exception {
        // the book cities that earlier tests left open hear its broadcasts too: they would load the banner
        ReflectionHelpers.<List<?>>getStaticField(EventBus.class, "listeners")
                .removeIf(l -> l instanceof XXSYBookCityFragment || l instanceof DataFragment);
        // StubServer logs under target/book-city and sets nornenix.api.host; BASE_URL is also set
        // directly because the hosts may already have been read.
        StubServer stand = StubServer.start(new File("target/book-city/server.log"));
        AppConstants.BASE_URL = stand.url;
        ShadowView.setUseRealViewAnimations(true);
        // As in openWithPage, the flag and real animations are set before the screen is built.
        ReadApplicationLike.needUpdateBookCityHead = true;
        ActivityController<XXSYMainActivity> screen = Robolectric.buildActivity(XXSYMainActivity.class).setup();
        try {
            XXSYMainActivity main = screen.get();
            List<View> views = new ArrayList<>();
            // The loop polls for up to about 10 s until a BannerView2 is on screen.
            for (int i = 0; i < 200 && views.stream().noneMatch(v -> v instanceof BannerView2); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                views.clear();
                collect(main.getWindow().getDecorView(), views);
            }
            BannerView2 banner = (BannerView2) views.stream().filter(v -> v instanceof BannerView2).findFirst().get();
            banner.getUltraViewPager().setCurrentItem(1); // a swipe on to the second picture
            // The private bannerCell field holds the banner's data; cell 1 is the second picture,
            // and its Src value is the key used in the database.
            BannerCell cell = ReflectionHelpers.getField(banner, "bannerCell");
            String picture = cell.mCells.get(1).optStringParam("Src");
            BookCityDatabase.HeadColorRecord saved = null;
            // The loop polls for up to about 5 s for a colour record stored under that picture's
            // key.
            for (int i = 0; i < 100 && saved == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                saved = BookCityDatabase.getInstance().findByKey(picture);
            }
            assertNotNull(saved);
            // The header's background is expected to be a plain colour equal to the saved
            // headColor.
            assertEquals(saved.headColor, ((ColorDrawable) main.findViewById(R.id.bookcity_head).getBackground()).getColor());
        } finally {
            screen.pause().stop().destroy(); // its book city leaves the app's event bus
            // This ends the server process and clears the host property it set.
            stand.stop();
            System.clearProperty("nornenix.api.host");
        }
    }

    /** The main screen started against the server's two tabs, Picks and Boys, whose page holds these cards. */
    private ActivityController<XXSYMainActivity> openWithPage(String cards) {
        // The header gives two tabs, Picks at index 0 and Boys at index 1, each with its own page
        // id.
        server.answer("/appindex/header", "{\"Code\":0,\"Data\":[{\"contentType\":1,\"pageId\":39,\"index\":0,"
                + "\"title\":\"Picks\"},{\"contentType\":1,\"pageId\":112,\"index\":1,\"title\":\"Boys\"}]}");
        // Every test's cards are wrapped in a success envelope as the page's Data.
        server.answer("/appindex/page", "{\"Code\":0,\"Data\":" + cards + "}");
        // The progress views animate without end: view animations run only as views draw.
        ShadowView.setUseRealViewAnimations(true);
        // The screen is built only after both answers are in place, so its first requests find
        // them.
        ReadApplicationLike.needUpdateBookCityHead = true;
        return Robolectric.buildActivity(XXSYMainActivity.class).setup();
    }

    /** The cover view (by id) of a card of this class on the screen, once it shows a picture or after 10 s. */
    private static ImageView coverOf(ActivityController<XXSYMainActivity> screen, Class<?> card, int id) throws Exception {
        ImageView cover = null;
        // The loop runs until a cover view has a picture, or for 200 rounds (about 10 s). When
        // several cards match, the last one found in the tree wins.
        for (int i = 0; i < 200 && (cover == null || cover.getDrawable() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            List<View> views = new ArrayList<>();
            collect(screen.get().getWindow().getDecorView(), views);
            for (View v : views) {
                if (card.isInstance(v)) cover = v.findViewById(id);
            }
        }
        return cover;
    }

    /**
     * A depth-first walk that adds each view before its children, the starting view included.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
