/*
 * Stand-in for WBShareCallBackActivity of the Umeng share SDK, which no registry serves: the
 * screen a Weibo share returns to. No share is ever handed to Weibo, so it only closes.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
