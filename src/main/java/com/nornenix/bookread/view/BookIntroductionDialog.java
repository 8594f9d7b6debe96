/*
 * Shows a book's title and introduction in a cancelable, untitled dialog with a close button and a
 * scrollable body. onCreate binds the views. A one-shot global-layout listener then sizes a
 * night-mode mask to the laid-out content height and shows or hides it from ReadSettings. The show
 * helper builds and displays the dialog in one call. The static getters expose the root layout and
 * mask to other classes in the package. Both stay null until onCreate has run.
 */
package com.nornenix.bookread.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.nornenix.R;
import com.nornenix.bookread.ReadSettings;

public class BookIntroductionDialog extends Dialog {

    private CharSequence title;
    private CharSequence content;
    private ViewGroup rootLayout;
    private View nightMask;

    /**
     * Static accessor for the private root layout; it returns null until onCreate has assigned it.
     */
    static ViewGroup getRootLayout(BookIntroductionDialog dialog) {
        return dialog.rootLayout;
    }

    public static void show(Activity activity, String title, CharSequence content) {
        BookIntroductionDialog dialog = new BookIntroductionDialog(activity, title, content);
        dialog.show();
    }

    static View getNightMask(BookIntroductionDialog bookIntroductionDialog) {
        return bookIntroductionDialog.nightMask;
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            // Uses a drawable resource as the window background instead of the platform dialog
            // frame, so only the inflated layout is visible.
            window.setBackgroundDrawableResource(R.drawable.blank);
        }

        setCancelable(true);
    }

    /**
     * This constructor leaves title and content null, so onCreate keeps whatever text the layout
     * already defines.
     */
    public BookIntroductionDialog(@NonNull Context context, int theme) {
        super(context, theme);
        setupWindow();
    }

    public BookIntroductionDialog(@NonNull Context context, String title, CharSequence content) {
        super(context);
        this.title = title;
        this.content = content;
        setupWindow();
    }

    /**
     * Any exception is printed and swallowed. This includes a NullPointerException when it is
     * called before onCreate has looked up the mask.
     */
    protected void setNightMaskVisible(boolean visible) {
        try {
            if (visible) {
                nightMask.setVisibility(View.VISIBLE);
            } else {
                nightMask.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or the platform throws; hence it
        // runs ahead of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.book_introduction_dialog);

        rootLayout = (ViewGroup) findViewById(R.id.root_layout);
        TextView title = (TextView) findViewById(R.id.title);
        TextView content = (TextView) findViewById(R.id.content);
        content.setMovementMethod(new ScrollingMovementMethod());

        // Empty or null values are skipped, which leaves the layout's default text in place.
        if (!TextUtils.isEmpty(this.content)) {
            content.setText(this.content);
        }

        if (!TextUtils.isEmpty(this.title)) {
            title.setText(this.title);
        }

        final BookIntroductionDialog dialog = this;
        findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        nightMask = findViewById(R.id.dialog_night);

        final ViewGroup contentLayout = (ViewGroup) findViewById(R.id.content_layout);
        ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();
        // The listener is only added while the observer is alive. If it is not, the mask keeps its
        // layout-defined size and visibility.
        if (viewTreeObserver.isAlive()) {
            // Once laid out, size the night mask to the content area
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on the first layout pass, so the sizing runs
                    // once. removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean), so
                    // older versions use the deprecated name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // The mask spans the full width, and its height is taken from the content
                    // layout as measured in this pass. Later size changes do not resize it.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentLayout.getHeight());
                    nightMask.setLayoutParams(lp);
                    setNightMaskVisible(ReadSettings.getInstance().isNightMode());
                }
            });
        }
    }
}
