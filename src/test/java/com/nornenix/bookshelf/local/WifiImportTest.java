package com.nornenix.bookshelf.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.nornenix.AppConstants;
import com.nornenix.BookStorage;
import com.nornenix.R;
import com.nornenix.UserSession;
import com.nornenix.app.XXSYMainActivity;
import com.nornenix.app.webservice.Entity;
import com.nornenix.bookshelf.XXSYBookShelfFragmentNew;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** A book sent from a browser over the shelf's Wi-Fi transfer lands on the local shelf. */
@RunWith(RobolectricTestRunner.class)
public class WifiImportTest {

    @After
    public void stopServer() {
        TransferManager.getInstance().stop();
    }

    @Test
    public void aBookUploadedFromTheBrowserFormLandsOnTheLocalShelfByteForByte() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        Entity.User user = new Entity.User();
        user.Id = "7";
        user.bLogin = true;
        UserSession.saveUser(RuntimeEnvironment.getApplication(), user);
        ShadowView.setUseRealViewAnimations(true);
        XXSYMainActivity main = Robolectric.buildActivity(XXSYMainActivity.class).setup().get();
        main.setCurrentTab(1);
        main.getSupportFragmentManager().executePendingTransactions();
        XXSYBookShelfFragmentNew shelf = (XXSYBookShelfFragmentNew) main.getSupportFragmentManager()
                .findFragmentByTag(AppConstants.TAB_BOOKSHELF);
        shelf.getView().findViewById(R.id.local_tab).performClick();
        AbsListView list = waitForList(shelf, null);

        // The import entry, then "from Wi-Fi"; the storage answer comes back granted.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.add_book_from_wifi_txt).performClick();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        main.onRequestPermissionsResult(4, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof WifiTransferDialog);

        String page = new String(request("GET", null, null), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("action=addBook") && page.contains("name=\"Upload\""));

        byte[] book = "第一章\r\n--\r\nline two\n\u0000end".getBytes(StandardCharsets.UTF_8);
        String boundary = "----form7";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"File\"; filename=\"wifi.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(book);
        body.write(("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"Upload\"\r\n\r\nSubmit Query\r\n--"
                + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        String answer = new String(request("POST", boundary, body.toByteArray()), StandardCharsets.UTF_8);
        assertTrue(answer, answer.contains("upload success"));

        assertArrayEquals(book, Files.readAllBytes(Paths.get(BookStorage.getRootPath() + "wifi.txt")));
        waitForList(shelf, "wifi.txt");
    }

    @Test
    public void theBookListOfAnEmptyFolderIsAnEmptyArray() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TransferManager.getInstance().start(Robolectric.setupActivity(Activity.class),
                RuntimeEnvironment.getApplication().getSharedPreferences("LocalBook", 0));
        for (int i = 0; ; i++) {
            HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + TransferManager.PORT
                    + "/?action=getBooksList").openConnection();
            http.setReadTimeout(5000);
            try {
                assertEquals(200, http.getResponseCode());
            } catch (ConnectException notBoundYet) {
                if (i == 100) throw notBoundYet;
                Thread.sleep(20);
                continue;
            }
            try (InputStream in = http.getInputStream()) {
                assertEquals("[]", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            return;
        }
    }

    private static byte[] request(String method, String boundary, byte[] body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + TransferManager.PORT
                + (body == null ? "/" : "/?action=addBook")).openConnection();
        http.setRequestMethod(method);
        http.setReadTimeout(5000);
        if (body != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            http.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body);
            }
        }
        assertEquals(200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Lets the shelf's loading threads finish; with a title, until the local list shows that book. */
    private static AbsListView waitForList(XXSYBookShelfFragmentNew shelf, String title) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View page = shelf.getView();
            AbsListView list = (AbsListView) page.findViewById(
                    page.findViewById(R.id.shelf_gridview).getVisibility() == View.VISIBLE
                            ? R.id.shelf_gridview : R.id.shelf_listview);
            ListAdapter adapter = list.getAdapter();
            for (int j = 0; adapter != null && j < adapter.getCount(); j++) {
                Object item = adapter.getItem(j);
                if (title == null || item instanceof Entity.Book && title.equals(((Entity.Book) item).Title)) {
                    return list;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the local shelf never showed " + title);
    }
}
