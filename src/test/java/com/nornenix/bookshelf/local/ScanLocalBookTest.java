/*
 * Robolectric tests for the local-book scan screen. They write files under the emulated external
 * storage root, start the scan activity with no extras, as the shelf does, and poll until its list
 * holds the expected rows. The first test checks that only the three book files are listed, from
 * nested folders and with file name, extension and path, and that the two rows it checks are
 * imported onto the local shelf as existing files. The second test checks that an OK result from
 * the directory page clears the check and hides the save bar. Here waitFor asserts its condition
 * at the end.
 */
package com.nornenix.bookshelf.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.app.webservice.Entity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The scan screen lists the books the native scan finds under the storage root; two go on the shelf. */
@RunWith(RobolectricTestRunner.class)
public class ScanLocalBookTest {

    @Test
    public void theScanListsTheBookFilesBelowTheRootAndImportsTheChosenOnes() throws Exception {
        // The storage must be mounted and the read and write permissions granted before the scan
        // can list any files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File root = Environment.getExternalStorageDirectory();
        // All six files are 2000 bytes; only a.txt, b.epub and c.umd are expected in the list, so
        // the image, the PDF and the dot-named file are left out.
        for (String name : new String[] {"novels/a.txt", "novels/old/b.epub", "novels/old/deep/c.umd",
                "novels/cover.jpg", "notes.pdf", "novels/.hidden.txt"}) {
            write(new File(root, name), 2000);
        }
        // Same extension as a.txt but only 100 bytes, and it is not expected in the list either.
        write(new File(root, "novels/short.txt"), 100);

        // The shelf that starts the scan has read the database already (its first open, on a fresh
        // install, creates the tables; the import's thread and this test's check would race on it).
        AppGlobals.getDataManager().getLocalBooks(0);
        // As the shelf's openLocalBookScan starts it: no extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XXSYScanLocalBookActivity.class);
        XXSYScanLocalBookActivity scan = Robolectric.buildActivity(XXSYScanLocalBookActivity.class, intent)
                .setup().get();
        ListView list = scan.findViewById(R.id.local_listview);
        // The wait is for exactly 3 rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        List<String> shown = new ArrayList<>();
        for (Entity.ScanItem item : ((XXSYScanLocalBookActivity.ScanListAdapter) list.getAdapter()).getItems()) {
            // Cutting off the root's path leaves the path relative to storage, for example
            // "/novels/old/b.epub".
            shown.add(item.fileName + " " + item.expandName + " " + item.path.substring(root.getPath().length()));
        }
        shown.sort(null);
        assertEquals(List.of("a.txt txt /novels/a.txt", "b.epub epub /novels/old/b.epub",
                "c.umd umd /novels/old/deep/c.umd"), shown);

        // Checks the rows at positions 0 and 2; the save button then imports those two.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(2);
        scan.findViewById(R.id.save_to_shelf).performClick();
        // The import runs on its own thread, so the test waits until two local books are stored.
        waitFor(() -> AppGlobals.getDataManager().getLocalBooks(0).size() == 2);

        List<String> shelf = new ArrayList<>();
        for (Entity.Book book : AppGlobals.getDataManager().getLocalBooks(0)) {
            // Each imported book must point to a file that exists.
            assertTrue(new File(book.bookPath).isFile());
            shelf.add(book.Title);
        }
        List<String> chosen = new ArrayList<>();
        // The file names at the checked positions are compared with the shelf titles; both lists
        // are sorted because the stored order is not fixed.
        for (int position : new int[] {0, 2}) {
            chosen.add(((XXSYScanLocalBookActivity.ScanListAdapter) list.getAdapter()).getItems().get(position).fileName);
        }
        shelf.sort(null);
        chosen.sort(null);
        assertEquals(chosen, shelf);
    }

    @Test
    public void returningFromTheDirectoryPageHidesTheSaveBarWithTheChecksItCleared() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File root = Environment.getExternalStorageDirectory();
        write(new File(root, "novels/a.txt"), 2000);
        write(new File(root, "novels/b.txt"), 2000);
        // Reads the database once before the scan starts, as in the first test.
        AppGlobals.getDataManager().getLocalBooks(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XXSYScanLocalBookActivity.class);
        XXSYScanLocalBookActivity scan = Robolectric.buildActivity(XXSYScanLocalBookActivity.class, intent)
                .setup().get();
        ListView list = scan.findViewById(R.id.local_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        shadowOf(list).performItemClick(0);
        // Checking one row brings up the bottom save bar.
        assertEquals(View.VISIBLE, scan.findViewById(R.id.bottom_view).getVisibility());
        // Opens the directory page; its started intent is answered below as the page's result.
        scan.findViewById(R.id.mobile).performClick();
        // The directory page imported nothing the scan lists, and returns with OK.
        Intent back = new Intent().putStringArrayListExtra("dirImportedPaths", new ArrayList<String>());
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivity(), Activity.RESULT_OK, back);

        // An empty dirImportedPaths list with OK still clears the check on row 0.
        assertEquals(false, ((XXSYScanLocalBookActivity.ScanListAdapter) list.getAdapter()).getCheckedMap().get(0));
        assertEquals(View.GONE, scan.findViewById(R.id.bottom_view).getVisibility());
    }

    /**
     * Creates the missing parent folders, then writes a file of size zero bytes.
     */
    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
    }

    /** The scan and the import run on their own threads and answer through the main looper. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms, which is about 10 s, then asserts, so a timeout fails right
        // here.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
