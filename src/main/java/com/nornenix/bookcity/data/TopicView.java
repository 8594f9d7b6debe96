/*
 * Renders a topic card from a Tangram cell: a title, a cover image and two linked entries, an
 * interview and a video. initViews inflates bookcity_topic and caches its text and image views
 * once. postBindView fills them from the cell's string parameters and installs click handlers on
 * the interview and vedio containers, which open Href1 or Href2 in WebEmptyContainerActivity. Taps
 * on the rest of the card are forwarded to the cell itself.
 */
package com.nornenix.bookcity.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.util.ImageUtils;
import com.nornenix.R;
import com.nornenix.ActivityHelper;
import com.nornenix.javascript.WebEmptyContainerActivity;

public class TopicView extends CellBaseView{

    /**
     * Header row, filled from the Title, TopicName and Src parameters.
     */
    private TextView title;
    private TextView topic;
    private ImageView topicImage;

    /**
     * Interview block, filled from TopicName1, Title1 and Intro1; tapping it opens Href1.
     */
    private TextView interviewTitle;
    private TextView interviewAuthor;
    private TextView interviewTheme;

    /**
     * Video block, filled from TopicName2, Title2 and Intro2; tapping it opens Href2.
     */
    private TextView videoTitle;
    private TextView videoName;
    private TextView videoTheme;

    public TopicView(Context context) {
        super(context);
        initViews();
    }

    public TopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TopicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.bookcity_topic, this);

        title = (TextView) findViewById(R.id.title);
        topic = (TextView) findViewById(R.id.topic);
        topicImage = (ImageView) findViewById(R.id.topic_img);

        interviewTitle = (TextView) findViewById(R.id.interview_title);
        interviewAuthor = (TextView) findViewById(R.id.interview_author);
        interviewTheme = (TextView) findViewById(R.id.interview_theme);

        videoTitle = (TextView) findViewById(R.id.vedio_title);
        videoName = (TextView) findViewById(R.id.vedio_name);
        videoTheme = (TextView) findViewById(R.id.vedio_theme);
    }
    @Override
    public void postBindView(BaseCell cell) {
        // The hrefs are final locals so the anonymous listeners below can capture this bind's
        // values. Each bind installs new listeners, so a reused view always opens the links of its
        // latest cell.
        final String src = cell.optStringParam("Src");
        final String href1 = cell.optStringParam("Href1");
        final String href2 = cell.optStringParam("Href2");
        ImageUtils.doLoadImageUrl(topicImage, src);
        title.setText(cell.optStringParam("Title"));
        topic.setText(cell.optStringParam("TopicName"));
        interviewTitle.setText(cell.optStringParam("TopicName1"));
        interviewAuthor.setText(cell.optStringParam("Title1"));
        interviewTheme.setText(cell.optStringParam("Intro1"));
        videoTitle.setText(cell.optStringParam("TopicName2"));
        videoName.setText(cell.optStringParam("Title2"));
        videoTheme.setText(cell.optStringParam("Intro2"));
        findViewById(R.id.interview).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), WebEmptyContainerActivity.class);
                intent.putExtra("web_activity_url", href1);
                intent.putExtra("web_is_set_title", true);
                intent.putExtra("refreshEnable", true);
                getContext().startActivity(intent);
                ActivityHelper.openAnimation((Activity)getContext());
            }
        });
        // Same launch as the interview handler, except that use_txt_close is also passed, set to
        // false.
        findViewById(R.id.vedio).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), WebEmptyContainerActivity.class);
                intent.putExtra("web_activity_url", href2);
                intent.putExtra("use_txt_close", false);
                intent.putExtra("web_is_set_title", true);
                intent.putExtra("refreshEnable", true);
                getContext().startActivity(intent);
                ActivityHelper.openAnimation((Activity)getContext());
            }
        });
        // The cell becomes the click listener for the whole card. The interview and video blocks
        // consume their own clicks, so the cell only receives taps outside them.
        setOnClickListener(cell);
    }

    @Override
    public void cellInited(BaseCell cell) {
        // Also set at initialisation, so the card has its listener from the start and not only
        // after the first bind.
        setOnClickListener(cell);
    }

}
