/*
 * Draws each gift barrage with a role_barrage view, using the Entity.Barrage stored in the danmaku
 * item's tag. prepare starts the avatar and gift image loads. Their targets store the bitmaps on
 * that Barrage and ask the activity to redraw the item, so a later onBindViewHolder shows them;
 * until then binding uses fallback images.
 */
package com.nornenix.bookread.paragraphcomment;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.ViewCacheStuffer;

import android.text.TextPaint;
import android.view.View;

import com.nornenix.R;
import com.nornenix.app.GlideHelper;
import com.nornenix.app.webservice.Entity;

class BarrageRecyclerAdapter extends ViewCacheStuffer<ParagraphCommentRoundActivity.BarrageViewHolder> {
    final ParagraphCommentRoundActivity activity;
    BarrageRecyclerAdapter(ParagraphCommentRoundActivity _activity) {
        super();
        activity = _activity;
    }

    @Override
    public void prepare(BaseDanmaku item, boolean fromWorkerThread) {
        // Timed-out items get no image loads.
        if (item != null && item.isTimeOut()) {
            return;
        }
        // Any exception here, such as a tag of another type, is printed and swallowed, and the
        // item keeps its fallback images.
        try {
            Entity.Barrage barrage = (Entity.Barrage) item.tag;
            if (barrage != null) {
                GlideHelper.withActivity(activity)
                        .load(barrage.Face)
                        .into(new FaceLoadTarget(this, barrage, item));
                GlideHelper.withActivity(activity)
                        .load(barrage.GiftUrl)
                        .into(new GiftLoadTarget(this, barrage, item));
            }
        } catch (Throwable t){
            t.printStackTrace();
        }
    }

    @Override
    public ParagraphCommentRoundActivity.BarrageViewHolder onCreateViewHolder(int type) {
        View contentView;
        contentView = View.inflate(this.activity.getApplicationContext(), R.layout.role_barrage, null);
        // BarrageViewHolder is an inner class of the activity, hence the qualified new; the type
        // argument is ignored, so every item gets the same layout.
        return this.activity.new BarrageViewHolder(contentView);
    }

    @Override
    public void releaseResource(BaseDanmaku newItem) {
        if (newItem != null) {
            // With the tag cleared, onBindViewHolder hides the layout for this item.
            newItem.setTag(null);
        }
    }

    @Override
    public void onBindViewHolder(int type, ParagraphCommentRoundActivity.BarrageViewHolder holder, BaseDanmaku item, AndroidDisplayer.DisplayerConfig state, TextPaint paint) {
        Entity.Barrage barrage = (Entity.Barrage) item.tag;
        if (barrage == null) {
            holder.roleBarrageLayout.setVisibility(View.GONE);
        } else {
            holder.roleBarrageLayout.setVisibility(View.VISIBLE);
        }
        if (barrage != null) {
            holder.contentText.setText(barrage.UserName + " 送 " + barrage.RoleName);
        }
        // Bitmaps stay null until a load target sets them, so first draws show the default avatar
        // and a transparent gift.
        if (barrage != null && barrage.faceBitmap != null) {
            holder.userIcon.setImageBitmap(barrage.faceBitmap);
        } else {
            holder.userIcon.setImageResource(R.drawable.default_avatar);
        }
        if (barrage != null && barrage.giftBitmap != null) {
            holder.giftIcon.setImageBitmap(barrage.giftBitmap);
        } else {
            holder.giftIcon.setImageResource(R.drawable.transparent);
        }
    }
}
