/*
 * Bottom window for downloading the voice plugin. Setting the window id inflates its layout and
 * creates an ApkDownloader whose status text is written into the button, and a tap on that button
 * toggles the download. A night mask over the content is sized to the content height after layout
 * and shown only in night mode.
 */
package com.nornenix.bookread.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.R;
import com.nornenix.app.ui.dialog.bottom.WindowBase;
import com.nornenix.bookread.ReadSettings2;
import com.nornenix.bookread.voice.ApkDownloader;

public class WindowVoicePluginDownload extends WindowBase {
    private ApkDownloader voiceDownloader;
    private TextView statusText;

    public WindowVoicePluginDownload(Context context) {
        super(context);
    }

    public WindowVoicePluginDownload(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowVoicePluginDownload(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The content height is unknown until layout. A one-shot global layout listener therefore
     * removes itself on its first callback, then gives the mask the full parent width and the
     * content's measured height.
     */
    private void setNight(View rootView) {
        final View mask = rootView.findViewById(R.id.pop_night);

        final LinearLayout mView = (LinearLayout) rootView.findViewById(R.id.pop_content_layout);
        ViewTreeObserver vto = mView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = mView.getViewTreeObserver();
                    obs.removeOnGlobalLayoutListener(this);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mView.getHeight());
                    mask.setLayoutParams(lp);
                }

            });
        }

        // The night mask shows only in night mode.
        if (ReadSettings2.getReadManager().isNightMode()) {
            mask.setVisibility(View.VISIBLE);
        } else {
            mask.setVisibility(View.GONE);
        }
    }

    @Override
    public void setWindowId(int windowId) {
        super.setWindowId(windowId);
        enableAnimation();

        View rootView = layoutInflater.inflate(R.layout.read_voice_plugin_download, null);

        statusText = (TextView) rootView.findViewById(R.id.read_voice_plugin_download_btn);
        statusText.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Guards clicks that arrive before the downloader exists; it is created just
                // below, after this listener is attached.
                if (voiceDownloader != null) {
                    voiceDownloader.toggleDownload();
                }
            }
        });

        voiceDownloader = new ApkDownloader(getContext());
        voiceDownloader.setListener(new ApkDownloader.StatusListener() {

            public void setText(String text) {
                if (statusText != null) {
                    statusText.setText(text);
                }
            }
        });
        // Asks the downloader for its current status before the window is shown; the listener
        // above puts any resulting text on the button.
        voiceDownloader.refreshStatus();
        setNight(rootView);

        setBottomView(rootView);
    }
}
