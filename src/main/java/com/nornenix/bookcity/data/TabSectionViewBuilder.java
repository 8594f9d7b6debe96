/*
 * Turns a TabView1.TabSection into a vertical LinearLayout with one TextView per item, in item
 * order. Tapping a line starts WebEmptyContainerActivity with the item's url in the
 * "web_activity_url" extra. Each build call makes a new layout from the same context and section,
 * and an empty section gives an empty layout.
 */
package com.nornenix.bookcity.data;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.javascript.WebEmptyContainerActivity;

/**
 * Builds the page of one TabView1 section: a line for each entry, which opens its link in the web
 * container.
 */
class TabSectionViewBuilder {
    private final Context context;
    private final TabView1.TabSection section;

    TabSectionViewBuilder(Context context, TabView1.TabSection section) {
        this.context = context;
        this.section = section;
    }

    View build() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The item is final so each click listener keeps its own line's url.
        for (final TabView1.TabItem item : section.items) {
            TextView line = new TextView(context);
            line.setText(item.title);
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebEmptyContainerActivity.class);
                    intent.putExtra("web_activity_url", item.url);
                    context.startActivity(intent);
                }
            });
            layout.addView(line);
        }
        return layout;
    }
}
