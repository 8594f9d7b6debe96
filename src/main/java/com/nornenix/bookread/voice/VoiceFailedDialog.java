/*
 * Shows a cancelable dialog that reports a voice-reading failure. It has a title, a scrollable
 * message, an underlined link that opens a help web page, and a close button. showFailedDialog
 * creates and shows the dialog in one call. The constructors only store the text and prepare the
 * window, and onCreate inflates the layout and fills it. After the first layout pass, a one-time
 * listener sizes an overlay to the content's height and shows it only in night mode.
 */
package com.nornenix.bookread.voice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.nornenix.R;
import com.nornenix.bookread.ReadSettings;
import com.nornenix.javascript.WebEmptyContainerActivity;
import com.nornenix.AppConstants;

public class VoiceFailedDialog extends Dialog {

    private ViewGroup rootLayout;
    private View nightView;

    private CharSequence title;
    private CharSequence content;

    public static void showFailedDialog(Activity act, String title, CharSequence content){
        new VoiceFailedDialog(act, title, content).show();
    }

    /**
     * Replaces the default dialog window background with the blank drawable. getWindow may return
     * null, so it is checked first.
     */
    private void initWindow(){

        Window window = getWindow();
        if(window != null)window.setBackgroundDrawableResource(R.drawable.blank);

        this.setCancelable(true);

    }


    public VoiceFailedDialog(@NonNull Context context, String title, CharSequence content) {
        super(context);
        this.title = title;
        this.content = content;
        initWindow();
    }

    /**
     * This constructor leaves title and content null. onCreate then skips both, so the text
     * defined in the layout stays.
     */
    public VoiceFailedDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initWindow();
    }

    /**
     * nightView is assigned only in onCreate. Called before that, this throws a
     * NullPointerException, which is printed and then swallowed.
     */
    protected void setNightVisible(boolean isVisible){

        try {
            if (isVisible) {
                nightView.setVisibility(View.VISIBLE);
            } else {
                nightView.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // This must run before super.onCreate and setContentView, because requesting a window
        // feature after content has been added throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.voice_failed_dialog);

        rootLayout = (ViewGroup)findViewById(R.id.root_layout);

        TextView titleTV = (TextView)findViewById(R.id.title);
        TextView contentTV = (TextView)findViewById(R.id.content);
        contentTV.setMovementMethod(new ScrollingMovementMethod());
        // Null or empty text is skipped, which keeps the layout's default text.
        if (!TextUtils.isEmpty(content)) {
            contentTV.setText(content);
        }
        if (!TextUtils.isEmpty(title)) {
            titleTV.setText(title);
        }
        TextView detailTV = (TextView)findViewById(R.id.detail_tv_btn);
        detailTV.setVisibility(View.VISIBLE);
        // The underline spans the whole label, from 0 to its length of 4 characters, so the label
        // reads as a link.
        SpannableString spannableString = new SpannableString("详细说明");
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannableString.setSpan(underlineSpan,
                0,spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        detailTV.setText(spannableString);
        detailTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the help page in the app's web container activity, passing the URL and
                // display options as extras.
                Intent intentWeb = new Intent();
                intentWeb.setClass(getContext(), WebEmptyContainerActivity.class);
                intentWeb.putExtra("web_activity_url", AppConstants.VOICE_HELP_URL);
                intentWeb.putExtra("use_txt_close", false);
                intentWeb.putExtra("web_is_set_title", true);
                intentWeb.putExtra("refreshEnable", true);
                getContext().startActivity(intentWeb);
            }
        });
        findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        nightView = findViewById(R.id.dialog_night);
        final ViewGroup group = (ViewGroup)findViewById(R.id.content_layout);

        // The content group's height is known only after layout. That is why the overlay is sized
        // in a global layout listener and not directly here.
        ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so it runs only once. Below API 16 (Jelly
                    // Bean) only the older method name exists.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        VoiceFailedDialog.this.getRootLayout().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        VoiceFailedDialog.this.getRootLayout().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // The overlay is as wide as its parent and as tall as the measured content
                    // group. nightView's parent must be a RelativeLayout for these params to
                    // apply.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            group.getHeight()
                    );
                    (nightView).setLayoutParams(layoutParams);
                    VoiceFailedDialog.this.setNightVisible(ReadSettings.getInstance().isNightMode());
                }
            });
        }
    }

    private ViewGroup getRootLayout(){
        return rootLayout;
    }



}
