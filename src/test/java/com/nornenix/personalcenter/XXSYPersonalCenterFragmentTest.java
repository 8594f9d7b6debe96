/*
 * Opens XXSYMainActivity on the tab at index 3 and checks the personal centre fragment it holds.
 * The menu test writes a JSON menu of nine items with empty image URLs into the "configuration"
 * shared preferences under "control" before the activity starts, then polls until the ListView
 * adapter holds nine rows and reads the last row's title. The gallery test calls the fragment's
 * onActivityResult with RESULT_OK and a null data intent and checks the fragment is still added.
 */
package com.nornenix.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.nornenix.AppConstants;
import com.nornenix.R;
import com.nornenix.app.ReadApplication;
import com.nornenix.app.XXSYMainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowView;

/**
 * Personal centre tab: the menu from the saved settings and the avatar pick from the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadApplication.class)
public class XXSYPersonalCenterFragmentTest {

    @Test
    public void aMenuOfNineItemsWithoutImagesShowsEveryItem() throws Exception {
        // Builds nine objects titled item 1 to item 9, each with an empty imgUrl and hint and its
        // own url.
        StringBuilder menu = new StringBuilder("{\"Personcenter\":[");
        for (int i = 1; i <= 9; i++) {
            menu.append(i > 1 ? "," : "").append("{\"title\":\"item ").append(i)
                    .append("\",\"imgUrl\":\"\",\"url\":\"http://m.example/").append(i)
                    .append("\",\"hint\":\"\",\"hintColor\":\"#999999\",\"textColor\":\"#666666\"}");
        }
        // commit writes synchronously, so the menu is stored before the activity below reads the
        // settings.
        RuntimeEnvironment.getApplication().getSharedPreferences("configuration", Context.MODE_PRIVATE)
                .edit().putString("control", menu.append("]}").toString()).commit();

        XXSYMainActivity main = openPersonalCenter();
        ListView list = (ListView) main.findViewById(R.id.listview);
        // The adapter can still be null while the menu loads; at most 50 rounds, about 5 s.
        for (int i = 0; i < 50 && (list.getAdapter() == null || list.getAdapter().getCount() != 9); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals(9, list.getAdapter().getCount());
        // Position 8 is the ninth and last item; a null convertView makes the adapter build a
        // fresh row.
        assertEquals("item 9", ((TextView) list.getAdapter().getView(8, null, list)
                .findViewById(R.id.title_txt)).getText().toString());
    }

    @Test
    public void aGalleryPickWithoutDataLeavesTheScreenAsItIs() {
        XXSYMainActivity main = openPersonalCenter();
        XXSYPersonalCenterFragment fragment = (XXSYPersonalCenterFragment)
                main.getSupportFragmentManager().findFragmentByTag(AppConstants.TAB_PERSONAL_CENTER);

        // RESULT_OK with no data intent: the pick returned nothing to read.
        fragment.onActivityResult(XXSYPersonalCenterFragment.REQUEST_SELECT_PIC, Activity.RESULT_OK, null);

        assertTrue(fragment.isAdded());
    }

    private static XXSYMainActivity openPersonalCenter() {
        // Progress bars animate without end: view animations run only as views draw.
        ShadowView.setUseRealViewAnimations(true);
        XXSYMainActivity main = Robolectric.buildActivity(XXSYMainActivity.class).setup().get();
        main.setCurrentTab(3);
        // Runs the queued fragment transaction so the personal centre fragment can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
