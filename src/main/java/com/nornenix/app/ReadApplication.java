package com.nornenix.app;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * The Application named in the manifest. Tinker loads an installed patch first, then hands every
 * lifecycle call to ReadApplicationLike, which sets the app up.
 */
public class ReadApplication extends TinkerApplication {

    public ReadApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.nornenix.app.ReadApplicationLike");
    }
}
