/*
 * Asks whether a MIME type can be handled, given an Android context.
 */
package app.download.callback2;

import android.content.Context;

public interface MimeTypeChecker {

    boolean canHandle(Context context, String mime);

}
