/*
 * Stand-in for SVGAParser of SVGAPlayer, which no registry serves.
 * It reads an animation file from the app's assets and answers onComplete with it, or onError
 * when the file cannot be read; the answer comes on the main thread. It decodes no frames.
 */
package com.opensource.svgaplayer;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SVGAParser {

    public static final Companion Companion = new Companion();

    private static final SVGAParser SHARED = new SVGAParser();

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public static final class Companion {
        private Companion() {
        }

        public SVGAParser shareParser() {
            return SHARED;
        }
    }

    public void decodeFromAssets(final String name, final ParseCompletion callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                byte[] data;
                try (InputStream in = ActivityThread.currentApplication().getAssets().open(name)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    data = out.toByteArray();
                } catch (IOException e) {
                    callback.onError();
                    return;
                }
                callback.onComplete(new SVGAVideoEntity(data));
            }
        });
    }
}
