/*
 * Opens a Tangram cell's link in a web container activity on click. After the base handling, it
 * takes the cell's InfoUrl parameter, falls back to Href, and starts the activity with the URL
 * plus title, close-button and refresh flags.
 */
package com.nornenix.bookcity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.support.SimpleClickSupport;
import com.nornenix.ActivityHelper;
import com.nornenix.javascript.WebEmptyContainerActivity;

public class WebLinkClickSupport extends SimpleClickSupport {

    {
        setOptimizedMode(true);
    }


    @Override
    public void defaultClick(View targetView, BaseCell baseCell, int eventType) {
        super.defaultClick(targetView, baseCell, eventType);

        String url = baseCell.optStringParam("InfoUrl");
        // Null and empty both count as missing, so an empty InfoUrl still yields Href; if both are
        // empty nothing starts.
        if (url==null||url.length()==0){
            url = baseCell.optStringParam("Href");
        }

        try {
            if (url != null && url.length() > 0) {
                Intent intent = new Intent();
                intent.setClass(targetView.getContext(), WebEmptyContainerActivity.class);
                intent.putExtra("web_activity_url", url);
                intent.putExtra("use_txt_close",false);
                intent.putExtra("web_is_set_title",true);
                intent.putExtra("refreshEnable",true);
                targetView.getContext().startActivity(intent);
                // A context that is not an Activity makes this cast throw after the activity has
                // already started; the catch only logs it.
                ActivityHelper.applyAnimation((Activity) targetView.getContext());
            }
        }catch (Throwable ex){
            ex.printStackTrace();
        }

    }
}
