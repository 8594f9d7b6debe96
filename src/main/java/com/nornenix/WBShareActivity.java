/*
 * Adds nothing of its own: all behaviour comes from WBShareCallBackActivity, under a class in this
 * app's package.
 */
package com.nornenix;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
