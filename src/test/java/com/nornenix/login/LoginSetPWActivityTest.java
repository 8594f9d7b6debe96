/*
 * Runs the set-password step of phone sign-up against a LoopbackServer. setPassword registers the
 * answer for /appmember/LoginByCode, opens LoginSetPWActivity with the phone number and SMS code
 * extras, enters a password, clicks confirm and polls until the screen finishes or the given toast
 * shows. signIn passes an answer carrying user Data, so UserSession ends signed in as user 4711;
 * other tests pass answers without Data or with a non-zero Code. One test stores a shelf and
 * history book through the app's BookDatabase, then restarts WelcomeActivity after the sign-in to
 * check both rows remain.
 */
package com.nornenix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.nornenix.R;
import com.nornenix.UserSession;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.BookDatabase;
import com.nornenix.app.LoopbackServer;
import com.nornenix.app.ReadApplication;
import com.nornenix.app.WelcomeActivity;
import com.nornenix.app.webservice.Entity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Phone sign-up: after the SMS code of a new number the set-password screen (opened with the
 * extras LoginPhoneActivity passes) sends the password; the server's Code 0 signs the user in,
 * and the books on the shelf and in the history stay there through the app's next start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadApplication.class)
public class LoginSetPWActivityTest {

    @Rule
    public final LoopbackServer server = new LoopbackServer();

    @Test
    public void aPasswordSetForANewNumberSignsTheUserInAndClosesTheScreen() throws Exception {
        LoginSetPWActivity activity = signIn();

        // bodies holds the request body sent to each path; the password request must carry a sign=
        // field.
        String body = server.bodies.get("/appmember/LoginByCode");
        assertTrue(body, body.contains("sign="));
        assertTrue(activity.isFinishing());
        assertTrue(UserSession.isLogin());
        // Id comes from Data.Id and cookie from Attachments in the answer signIn registers.
        assertEquals("4711", UserSession.getUser().Id);
        assertEquals("c00kie", UserSession.getUser().cookie);
    }

    @Test
    public void theShelfAndHistoryStayAfterASignInAndTheNextStart() throws Exception {
        // The package's launch intent starts WelcomeActivity the way a tap on the app icon does.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        Entity.Book book = new Entity.Book();
        book.Id = "901";
        BookDatabase db = AppGlobals.getDataManager();
        // The shelf row is stored under user 4711, the id the sign-in answer returns, so the
        // isInShelf check below looks at the signed-in user's shelf.
        db.addToShelf(book, 4711);
        db.addBookToHistory(book);

        signIn();
        // A second WelcomeActivity start plays the part of the app's next start after the sign-in.
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();

        assertTrue(db.isInShelf("4711", "901"));
        // Exactly one history row: the sign-in and restart must neither drop the book nor add it
        // twice.
        assertEquals(1, db.getHistoryBooks().size());
    }

    @Test
    public void anAnswerWithoutUserDataShowsTheLostUserToastAndSignsNobodyIn() throws Exception {
        // Code 0 but no Data object; the polling stops once the lost-user toast shows.
        LoginSetPWActivity activity = setPassword("{\"Code\":0,\"Message\":\"\",\"Attachments\":\"c00kie\"}",
                "用户信息丢失，重新登录后重试");

        assertEquals("用户信息丢失，重新登录后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.isLogin());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anAnswerWithAnotherCodeClosesTheDialogWithTheRetryText() throws Exception {
        // Any Code other than 0 should give the retry toast and leave the latest dialog closed.
        setPassword("{\"Code\":2,\"Message\":\"\"}", "登录失败,请重试");

        assertEquals("登录失败,请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private LoginSetPWActivity signIn() throws Exception {
        // The one answer with a Data object, carrying user id, nickname and isNewUser 1.
        return setPassword("{\"Code\":0,\"Message\":\"\",\"Attachments\":\"c00kie\","
                + "\"Data\":{\"Id\":\"4711\",\"NickName\":\"new reader\",\"isNewUser\":1}}", null);
    }

    /** Sends the password; waits until the screen closes or, with a toast given, that toast shows. */
    private LoginSetPWActivity setPassword(String answer, String toast) throws Exception {
        server.answer("/appmember/LoginByCode", answer);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginSetPWActivity.class);
        intent.putExtra("phoneNumb", "13800000000");
        intent.putExtra("msgCode", "123456");
        ActivityController<LoginSetPWActivity> controller =
                Robolectric.buildActivity(LoginSetPWActivity.class, intent).setup();
        LoginSetPWActivity activity = controller.get();

        ((EditText) activity.findViewById(R.id.password_set_input)).setText("secret1");
        activity.findViewById(R.id.password_sure).performClick();
        // With toast null only the screen finishing ends the wait; otherwise a matching toast ends
        // it too. At most 80 rounds of 100 ms sleep plus 100 ms of looper time, about 8 s.
        for (int i = 0; i < 80 && !activity.isFinishing()
                && (toast == null || !toast.equals(ShadowToast.getTextOfLatestToast())); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return activity;
    }
}
