/*
 * Stand-in for FinalHttp of afinal, which no registry serves: its download, handed to OkHttp.
 */
package net.tsz.afinal;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;
import okhttp3.OkHttpClient;

public class FinalHttp {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** Downloads url into target; with isResume a partial target is continued. */
    public HttpHandler<File> download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<>(CLIENT, url, new File(target), isResume, callBack);
        handler.start();
        return handler;
    }
}
