package com.nornenix.bookread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nornenix.AppConstants;
import com.nornenix.FileUtils;
import com.nornenix.R;
import com.nornenix.UserSession;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.StubServer;
import com.nornenix.app.webservice.Entity;
import com.nornenix.app.webservice.WebService;
import com.nornenix.app.webservice.WebWrapper;
import com.nornenix.bookdir.BookCatalogActivity;
import com.nornenix.bookread.paragraphcomment.ChapterCommentActivity;
import com.nornenix.bookread.paragraphcomment.ParagraphCommentRoundActivity;
import com.nornenix.bookread.view.BookReadView;
import com.nornenix.bookread.view.ReadView;
import com.nornenix.download.XXSYBookDownloadActivity;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.view.XXSYWebView;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;

import org.json.JSONObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A net book from the server's stand-in (book 1001, four free chapters), opened as the shelf opens
 * it for a signed-in user: taps turn its chapters on and back, each with its heading; page mode
 * leaves the place read; a book never read opens at its front page; a chapter not fetched opens
 * from the book page; chapters downloaded from the download page stay downloaded when the book is
 * opened online; a role gift sent from the comment editor's gift tab is named in its popup; one's
 * own reply and comment deleted in the chapter's comment panel leave the other rows (the reply's
 * comment counts one fewer); book 1002's VIP chapter, not bought, is headed with its own name,
 * turned to and picked in the catalogue; auto reading that ends on book 1002's last (VIP) chapter
 * stays on its prompt's one page; a chapter turned to from its file shows the paragraph
 * comments posted since it was saved; a sign-in asked for by the reader reloads the chapter read.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityNetChaptersTest {

    private static StubServer server;
    private String baseUrl;
    private static ActivityController<ReadActivity> opened;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(new File("target/net-chapters/server.log"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("nornenix.api.host");
    }

    @Before
    public void pointAtServer() {
        baseUrl = AppConstants.BASE_URL;
        AppConstants.BASE_URL = server.url;
        Entity.User user = new Entity.User();
        user.Id = "7";
        UserSession.saveUser(RuntimeEnvironment.getApplication(), user);
    }

    @After
    public void restore() {
        AppConstants.BASE_URL = baseUrl;
        if (opened != null) { // the gift case opens no reader
            ReadActivityLocalBookTest.leave(opened);
            opened = null;
        }
    }

    @Test
    public void tapsTurnFromChapterOneToTwoAndBackEachWithItsHeadingAndText() throws Exception {
        ReadActivity reader = open("100101");
        ReadParams read = ((ReadPresenter) ReflectionHelpers.getField(reader, "readModel")).getReadParams();
        // the read progress check ends quietly: no "no previous chapter" toast on opening
        assertFalse(ShadowToast.showedToast("没有上一章啦"));
        assertEquals("Chapter 1: The Ninth Bell", read.getChapterName());
        String chapterOne = read.getContent();
        assertTrue(chapterOne.contains("Tamsin climbed the ladder"));

        reader.findViewById(R.id.read_view_help).performClick();
        View page = ReflectionHelpers.getField(reader, "readView");
        turn(page, 600, read, "100102");
        assertEquals("Chapter 2: Blue Flame", read.getChapterName());
        assertTrue(read.getContent().contains("She told no one that night."));
        // back to chapter 1, now read from its cached file: the same text, not a character a line
        turn(page, 100, read, "100101");
        assertEquals("Chapter 1: The Ninth Bell", read.getChapterName());
        assertEquals(chapterOne, read.getContent());
        assertFalse(ShadowToast.showedToast("没有上一章啦"));
        assertNull(shadowOf(reader).getNextStartedActivity());
    }

    @Test
    public void aBookOpenedAtALaterChapterTurnsOnToTheOneAfterIt() throws Exception {
        ReadActivity reader = open("100103");
        ReadParams read = ((ReadPresenter) ReflectionHelpers.getField(reader, "readModel")).getReadParams();
        reader.findViewById(R.id.read_view_help).performClick();

        turn(ReflectionHelpers.getField(reader, "readView"), 600, read, "100104");
        assertEquals("Chapter 4: Oil and Ash", read.getChapterName());
    }

    @Test
    public void aSignInFromTheReaderReloadsTheChapterRead() throws Exception {
        ReadActivity reader = open("100102");
        ReadParams read = ((ReadPresenter) ReflectionHelpers.getField(reader, "readModel")).getReadParams();

        // what the sign-in sends once the reader asked for it
        reader.sendBroadcast(new Intent("com.nornenix.loginsuccess").putExtra("to_login_page_src", 101));
        ReadActivityLocalBookTest.runFrames(20);
        assertFalse(ShadowToast.showedToast("没有上一章啦"));
        assertEquals("100102", read.getChapterId());
        assertTrue(read.getContent().contains("She told no one that night."));
    }

    @Test
    public void turningBackFromALaterChapterFetchesTheChapterBeforeWhenItIsNotCached() throws Exception {
        FileUtils.deleteDirectory(AppConstants.CHAPTER_CONTENT_DIR + "1001");
        ReadActivity reader = open("100103");
        ReadParams read = ((ReadPresenter) ReflectionHelpers.getField(reader, "readModel")).getReadParams();
        reader.findViewById(R.id.read_view_help).performClick();

        // chapter 2 has no file: online it comes from the server, not as the -7 error page
        turn(ReflectionHelpers.getField(reader, "readView"), 100, read, "100102");
        for (int i = 0; i < 40 && !"Chapter 2: Blue Flame".equals(read.getChapterName()); i++) {
            Thread.sleep(50);
            ReadActivityLocalBookTest.runFrames(5);
        }
        assertEquals("Chapter 2: Blue Flame", read.getChapterName());
        assertTrue(read.getContent().contains("She told no one that night."));
    }

    @Test
    public void pageModeLeavesTheChapterReadForTheShelfRow() throws Exception {
        open("100102");
        opened.pause();

        // the read-position record the shelf's row reads (阅读至 the chapter, not 未读)
        Entity.BookMarkInfo place = BookMarkController.getBookMarkByArgs("1001", "1", UserSession.getUserId());
        assertNotNull(place);
        assertEquals("100102", place.chapterId);
    }

    @Test
    public void aTapOnTheFrontPageTurnsToChapterOne() throws Exception {
        // the shelf stores the catalogue of a book it has none of, then opens it with no chapter
        WebService.getBookDirectory(new WebWrapper.GetBookDirectoryReq("1001", null, UserSession.getUserKey()),
                new WebWrapper.GetBookDirectoryCb() {
                    @Override
                    public void onGetBookDirectory(int result, WebWrapper.GetBookDirectoryRsp rsp) {
                        AppGlobals.getDataManager().clearChapters("1001");
                        AppGlobals.getDataManager().saveChapters(rsp.Data, "1001");
                    }
                });
        ReadParams params = new ReadParams();
        params.setBookId("1001");
        params.setBookTitle("The Lamplighter of Vell");
        params.setSource("net");
        params.setReadProgress("0");
        params.setChapterLength("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class).putExtra("params", params);
        opened = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        ReadActivity reader = opened.get();
        ReadParams read = ((ReadPresenter) ReflectionHelpers.getField(reader, "readModel")).getReadParams();
        waitFor(() -> read.getState() == -14);
        assertEquals("-100101", read.getChapterId());

        reader.findViewById(R.id.read_view_help).performClick();
        ReadActivityLocalBookTest.tap(ReflectionHelpers.getField(reader, "readView"), 600, 1000);
        assertEquals("100101", read.getChapterId());
    }

    @Test
    public void aChapterNotFetchedPickedOnTheBookPageOpensTheReaderAtIt() throws Exception {
        open("100101"); // the book's catalogue is stored; its fourth chapter is not fetched
        ShadowChoreographer.setPaused(true); // the book page's progress bar animates without end
        Activity page = Robolectric.buildActivity(WebEmptyContainerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebEmptyContainerActivity.class).putExtra("web_activity_url", AppConstants.BOOK_DETAIL_URL + "1001")).setup().get();
        ReflectionHelpers.<XXSYWebView>getField(page, "mWebView").getJs().beginRead("1001", "100104");
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(ReadActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.finish();
    }

    @Test
    public void aVipChapterNotBoughtIsHeadedWithItsOwnNameTurnedToAndPickedInTheCatalogue() throws Exception {
        ReadPresenter presenter = openVipBook("100202"); // book 1002 at chapter 2; its chapter 3 is VIP
        waitFor(() -> presenter.getReadParams().getState() == 1 && presenter.getChapterCount() == 4);
        waitFor(WebWrapper.getChapterDetailThreads::isEmpty); // chapter 3 asked ahead while chapter 2 is read
        opened.get().findViewById(R.id.read_view_help).performClick();
        turn(ReflectionHelpers.getField(opened.get(), "readView"), 600, presenter.getReadParams(), "100203");
        waitFor(() -> presenter.getReadParams().getState() == -4); // the subscribe prompt
        assertEquals("Chapter 3: The Winter Timetable", presenter.getReadParams().getChapterName());

        // the reader's catalogue, its third row picked: the reader opens anew at it
        ShadowChoreographer.setPaused(true); // the catalogue's progress bar animates without end
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookCatalogActivity.class)
                .putExtra("bookid", "1002").putExtra("bookname", "Salt Road Letters").putExtra("type", 0);
        Activity catalogue = Robolectric.buildActivity(BookCatalogActivity.class, intent).setup().get();
        ListView list = ReflectionHelpers.getField(ReflectionHelpers.getField(catalogue, "chapterListView"), "listView");
        waitFor(() -> list.getCount() == 4);
        shadowOf(list).performItemClick(2);
        waitFor(() -> shadowOf(catalogue).peekNextStartedActivity() != null); // once the book's details come
        ReadActivityLocalBookTest.leave(opened);
        opened = Robolectric.buildActivity(ReadActivity.class, shadowOf(catalogue).getNextStartedActivity()).setup();
        ReadParams read = ((ReadPresenter) ReflectionHelpers.getField(opened.get(), "readModel")).getReadParams();
        waitFor(() -> read.getState() == -4);
        assertEquals("100203", read.getChapterId());
        assertEquals("Chapter 3: The Winter Timetable", read.getChapterName());
        catalogue.finish();
    }

    @Test
    public void autoReadingThatEndsOnTheLastChaptersSubscribePromptKeepsItsOnePage() throws Exception {
        ReadPresenter presenter = openVipBook("100204"); // book 1002's last chapter, VIP and not bought
        ReadParams read = presenter.getReadParams();
        waitFor(() -> read.getState() == -4 && presenter.getChapterCount() == 4);
        assertEquals(1, read.getPageCount());
        opened.get().findViewById(R.id.read_view_help).performClick();

        // auto reading (cover mode) finds no page after the prompt and stops by itself
        opened.get().startAutoTurningPage(false);
        ReadView page = ReflectionHelpers.getField(opened.get(), "readView");
        waitFor(() -> !page.isAutoScrolling());
        assertFalse(page.isAutoScrolling());
        assertEquals(0, read.getPageIndex());
    }

    @Test
    public void deletingOnesOwnReplyAndCommentRemovesJustThatRow() throws Exception {
        Entity.User other = signUp("13800000002");
        Entity.User me = signUp("13800000003");
        long first = comment(other, "Other's comment", 0);
        comment(me, "My comment", 0);
        comment(me, "My reply", first);
        comment(other, "Other's reply", first);
        UserSession.saveUser(RuntimeEnvironment.getApplication(), me);
        ReadActivity reader = open("100101");
        // what the app's threads throw (the app's own handler would restart it)
        Thread.UncaughtExceptionHandler restart = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> thrown = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        // what the comment box at the chapter's end does; the list's loading heart beats on each frame
        ((BookReadView) ReflectionHelpers.getField(reader, "bookReadView")).openChapterComment();
        ShadowChoreographer.setPaused(true);
        Activity comments = Robolectric.buildActivity(ChapterCommentActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        ReadActivityLocalBookTest.runFrames(5); // the pager lays out its pages
        View list = comments.findViewById(R.id.chapter_comment_recycler_view);
        waitFor(() -> texts(list, R.id.comment_txt).size() == 2);
        shown(list, R.id.comment_count_layout).get(1).performClick(); // the replies to the other's comment
        waitFor(() -> texts(list, R.id.reply_txt).size() == 2);

        assertEquals(List.of("0", "2"), texts(list, R.id.comment_count_txt));
        delete(shown(list, R.id.reply_main).get(0));
        waitFor(() -> texts(list, R.id.reply_txt).size() == 1);
        assertEquals(List.of("Other's reply"), texts(list, R.id.reply_txt));
        assertEquals(List.of("0", "1"), texts(list, R.id.comment_count_txt));
        delete(shown(list, R.id.comment_content).get(0));
        waitFor(() -> texts(list, R.id.comment_txt).size() == 1);
        assertEquals(List.of("Other's comment"), texts(list, R.id.comment_txt));
        assertEquals(List.of(), thrown);
        Thread.setDefaultUncaughtExceptionHandler(restart);
    }

    @Test
    public void downloadedChaptersKeepTheirFilesAndMarksWhenTheBookIsOpenedOnline() throws Exception {
        ShadowChoreographer.setPaused(true); // the download page's progress bar animates without end
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(AppConstants.CHAPTER_CONTENT_DIR + "1001");
        FileUtils.deleteDirectory(folder.getPath());
        // the download page the reader's menu opens, and its button with the four chapters checked
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XXSYBookDownloadActivity.class)
                .putExtra("web_activity_url", AppConstants.DOWNLOAD_URL + "1001").putExtra("bookId", "1001");
        ActivityController<XXSYBookDownloadActivity> page = Robolectric.buildActivity(XXSYBookDownloadActivity.class, intent).setup();
        ReflectionHelpers.<XXSYWebView>getField(page.get(), "mWebView").getJs().beginDownload("1001", "100101,100102,100103,100104");
        waitFor(() -> folder.list() != null && folder.list().length == 4);
        page.pause().stop().destroy();

        open("100102"); // online: the reader checks the catalogue with the server, then the catalogue too
        intent = new Intent(RuntimeEnvironment.getApplication(), BookCatalogActivity.class)
                .putExtra("bookid", "1001").putExtra("bookname", "The Lamplighter of Vell").putExtra("type", 0);
        ListView list = ReflectionHelpers.getField(ReflectionHelpers.getField(
                Robolectric.buildActivity(BookCatalogActivity.class, intent).setup().get(), "chapterListView"), "listView");
        Thread.sleep(500);
        ReadActivityLocalBookTest.runFrames(20);
        assertEquals(4, folder.list().length);
        for (int row = 0; row < 4; row++) {
            assertEquals("已下载", ChapterDownloadTest.mark(list, row, R.id.download_state));
        }
    }

    @Test
    public void aRoleGiftFromTheCommentEditorsGiftTabIsNamedInItsPopup() throws Exception {
        ShadowChoreographer.setPaused(true); // the tab page's progress bar animates without end
        Entity.Paragraph paragraph = new Entity.Paragraph();
        paragraph.BookID = "1001";
        paragraph.ChapterID = "100101";
        paragraph.index = 1;
        paragraph.launchPageType = 1; // opened at its 打赏角色 tab, as the reader's selection menu opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParagraphCommentRoundActivity.class)
                .putExtra("paragraph", paragraph);
        ActivityController<ParagraphCommentRoundActivity> editor = Robolectric.buildActivity(
                ParagraphCommentRoundActivity.class, intent).setup();
        XXSYWebView tab = ReflectionHelpers.getField(ReflectionHelpers.getField(editor.get(), "giftPresenter"), "webView");

        // the tab page's first gift button: the prompt its script makes, handed to the web view's client
        Matcher button = Pattern.compile("bridge\\('setRoleGift',(\\{gift:.*?\\}\\})\\)")
                .matcher(server.get(new URL(tab.getUrl()).getFile()));
        assertTrue(button.find());
        String call = new JSONObject("{interfaceName:setRoleGift,callbackId:gift,params:" + button.group(1) + "}").toString();
        tab.getWebChromeClient().onJsPrompt(tab, tab.getUrl(), "", "xxsyscheme://xxsyreceive?" + call, new JsPromptResult() {
            public void confirm(String value) { }
            public void confirm() { }
            public void cancel() { }
        });

        assertEquals("成功赠送 lamp oil", ((TextView) editor.get().findViewById(R.id.title_txt)).getText().toString());
        assertEquals("+10 fans", ((TextView) editor.get().findViewById(R.id.fans_txt)).getText().toString());
        editor.pause().stop().destroy();
    }

    @Test
    public void aChapterTurnedToFromItsFileShowsTheParagraphCommentsPostedSinceItWasSaved() throws Exception {
        ReadActivity reader = open("100101"); // chapter 2 is fetched ahead and saved to its file
        ReadParams read = ((ReadPresenter) ReflectionHelpers.getField(reader, "readModel")).getReadParams();
        Entity.User other = signUp("13800000004");
        WebService.sendChapterComment(new WebWrapper.SendChapterCommentReq(other.Id, "1001", "100102", "2", "Blue?", "0", 0),
                new WebWrapper.SendChapterCommentCb() {
                    @Override
                    public void onSendChapterComment(int result, WebWrapper.SendChapterCommentRsp rsp) {
                    }
                });

        waitFor(WebWrapper.getChapterDetailThreads::isEmpty);
        reader.findViewById(R.id.read_view_help).performClick();
        turn(ReflectionHelpers.getField(reader, "readView"), 600, read, "100102");
        waitFor(() -> read.getParagraphs() != null && !read.getParagraphs().isEmpty()); // asked 1.5 s on
        assertEquals(1, read.getParagraphs().size());
        assertEquals(2, read.getParagraphs().get(0).index);
        assertEquals(1, read.getChapterCommentTotal());
    }

    /** The extras the shelf passes for a net book whose saved place is the chapter. */
    private static ReadActivity open(String chapterId) throws Exception {
        ReadParams params = new ReadParams();
        params.setBookId("1001");
        params.setChapterId(chapterId);
        params.setBookTitle("The Lamplighter of Vell");
        params.setSource("net");
        params.setReadProgress("0");
        params.setChapterLength("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class);
        intent.putExtra("params", params);
        int asked = server.log().split("chaptergetdetail").length;
        opened = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        ReadActivity reader = opened.get();
        ReadPresenter presenter = ReflectionHelpers.getField(reader, "readModel");
        ReadParams read = presenter.getReadParams();
        // the chapter, the catalogue and the next chapter (preloaded) come from the server
        for (int i = 0; i < 100 && (read.getState() != 1 || presenter.getChapterCount() < 4
                || server.log().split("chaptergetdetail").length < asked + 2); i++) {
            Thread.sleep(50);
            ReadActivityLocalBookTest.runFrames(5);
        }
        Thread.sleep(200);
        ReadActivityLocalBookTest.runFrames(20);
        assertEquals(chapterId, read.getChapterId());
        return reader;
    }

    /** The reader opened at this chapter of book 1002, whose chapters 3 and 4 are VIP; its presenter. */
    private static ReadPresenter openVipBook(String chapterId) {
        ReadParams params = new ReadParams();
        params.setBookId("1002");
        params.setChapterId(chapterId);
        params.setSource("net");
        opened = Robolectric.buildActivity(ReadActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ReadActivity.class).putExtra("params", params)).setup();
        return ReflectionHelpers.getField(opened.get(), "readModel");
    }

    /** A user who signs up by SMS code with a password. */
    private static Entity.User signUp(String mobile) throws Exception {
        WebService.getLoginCode(new WebWrapper.GetLoginCodeReq(mobile, 0, ""), new WebWrapper.GetLoginCodeCb() {
            @Override
            public void onGetLoginCode(int result, WebWrapper.GetLoginCodeRsp rsp) {
            }
        });
        Entity.User[] user = {null};
        WebService.loginByCode(new WebWrapper.LoginByCodeReq(mobile, server.smsCode(mobile), "secret1"), new WebWrapper.LoginByCodeCb() {
            @Override
            public void onLoginByCode(int result, WebWrapper.LoginByCodeRsp rsp) {
                user[0] = rsp.Data;
            }
        });
        return user[0];
    }

    /** The user's comment on chapter 100101, or a reply to the comment named; the comment's id. */
    private static long comment(Entity.User user, String text, long to) {
        long[] id = {0};
        if (to == 0) {
            WebService.sendChapterComment(new WebWrapper.SendChapterCommentReq(user.Id, "1001", "100101", "-1", text, "0", 0),
                    new WebWrapper.SendChapterCommentCb() {
                        @Override
                        public void onSendChapterComment(int result, WebWrapper.SendChapterCommentRsp rsp) {
                            id[0] = rsp.Data.ID;
                        }
                    });
        } else {
            WebService.sendReply(new WebWrapper.SendReplyReq(user.Id, "1001", "100101", "-1", text, to, "0", 0),
                    new WebWrapper.SendReplyCb() {
                        @Override
                        public void onSendReply(int result, WebWrapper.SendReplyRsp rsp) {
                        }
                    });
        }
        return id[0];
    }

    /** A long press on one's own row, then the menu's 删除. */
    private static void delete(View row) {
        row.performLongClick();
        ReadActivityLocalBookTest.runFrames(5); // the menu shows
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tag_layout_root).performClick();
    }

    /** The views of the id shown under the view, in order. */
    private static List<View> shown(View view, int id) {
        List<View> shown = new ArrayList<>();
        if (view.getId() == id && view.isShown()) {
            shown.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown.addAll(shown(((ViewGroup) view).getChildAt(i), id));
        }
        return shown;
    }

    private static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        for (View text : shown(view, id)) {
            texts.add(((TextView) text).getText().toString());
        }
        return texts;
    }

    /** Runs the app's threads and frames until the condition holds (five seconds at most). */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ReadActivityLocalBookTest.runFrames(5);
        }
    }

    /** Taps the page's side until the chapter shown is the one named, and waits for its text. */
    private static void turn(View page, float x, ReadParams read, String chapterId) throws Exception {
        // a tap while the page's animation still runs is ignored (ReadView), so it is tapped again
        for (int tap = 0; tap < 3 && !chapterId.equals(read.getChapterId()); tap++) {
            ReadActivityLocalBookTest.tap(page, x, 1000);
            for (int i = 0; i < 40 && (!chapterId.equals(read.getChapterId()) || read.getContent() == null); i++) {
                Thread.sleep(50);
                ReadActivityLocalBookTest.runFrames(5);
            }
        }
        assertEquals(chapterId, read.getChapterId());
    }
}
