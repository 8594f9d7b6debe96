/*
 * Writes to an output file using two strings and a JSON filter, and may throw the downloader
 * library's BaseException.
 */
package app.download.callback2;

import com.ss.android.socialbase.downloader.exception.BaseException;

import java.io.File;

import org.json.JSONObject;

public interface applyArrowOffsets {

    void writeFile(String str1, String str2, File outputPath, JSONObject filter)throws BaseException;

}
