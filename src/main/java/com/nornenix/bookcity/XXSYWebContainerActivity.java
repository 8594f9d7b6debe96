/*
 * Shows a web page in an activity whose title comes from the launching intent's "web_title" extra.
 * It logs its creation and destruction. When asked to open a book's detail page, it starts
 * XXSYBookDetailActivity with the given URI and then plays a slide-in-from-right transition.
 */
package com.nornenix.bookcity;

import android.content.Intent;
import android.os.Bundle;

import com.nornenix.Logger;
import com.nornenix.animation.AnimationHelper;
import com.nornenix.app.base.XXSYWebBaseActivity;
import com.nornenix.online.XXSYBookDetailActivity;

public class XXSYWebContainerActivity extends XXSYWebBaseActivity{
    /**
     * Log settings shared by every log call here: the tag is the simple class name and the level
     * follows the global Logger.LOG_LEVEL.
     */
    private static final Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public String tag() {return XXSYWebContainerActivity.class.getSimpleName();}
        @Override
        public int logLevel() {return Logger.LOG_LEVEL;}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log(logConfig, "onCreate");
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // When the extra is absent, getStringExtra returns null, so the title is set to null.
        String title = intent.getStringExtra("web_title");
        setTitle(title);
    }

    @Override
    protected void onDestroy() {
        Logger.log(logConfig, "onDestroy-----");
        super.onDestroy();
    }

    @Override
    public void toBookDetailActivity(String uri) {
        Logger.log(logConfig, "toBookDetailActivity-----url: " + uri);
        Intent intent = new Intent(this, XXSYBookDetailActivity.class);
        // The URI is forwarded unchanged under "web_activity_url", together with a "use_txt_close"
        // flag set to true.
        intent.putExtra("web_activity_url", uri);
        intent.putExtra("use_txt_close", true);
        startActivity(intent);
        // Called only after startActivity, so the transition applies to this launch.
        AnimationHelper.enterFromRight(this);
    }

}
