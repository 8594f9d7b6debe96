/*
 * Keeps one ongoing notification for voice reading. It shows a cover image, book title and chapter
 * text, with pause, play, next and close buttons that each send a broadcast, and an icon and name
 * area that opens ReadActivity. A shared instance caches the built Notification. showNotification
 * builds it once and posts it, updateNotification edits the cached views and reposts them, and
 * cancelNotification removes the notification and clears the cache. updateNotification does
 * nothing until a notification has been built, so a show must come first.
 */
package com.nornenix.bookread.voice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.nornenix.R;
import com.nornenix.app.AppGlobals;
import com.nornenix.bookread.ReadActivity;
import com.nornenix.bookread.voice.bean.VoiceNotificationBean;
import com.nornenix.Logger;

public class VoiceNotificationManager {
    /**
     * The id is a resource id that notify, cancel and update all use, so all three act on the same
     * notification.
     */
    public static final int NOTIFICATION_ID = R.id.read_voice_notification;
    public static final String CHANNEL_ID = "xxsy_notice_channel_id_voice";
    private Context context;
    private Notification notification;
    private NotificationManager notificationManager;

    /**
     * Log messages are tagged with this class's simple name and use the shared Logger level.
     */
    private static final Logger.LogConfig logger = new Logger.LogConfig() {
        @Override
        public String tag() {
            return VoiceNotificationManager.class.getSimpleName();
        }

        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }
    };

    private static VoiceNotificationManager instance;
    /**
     * Creates the instance lazily under the class lock, so concurrent first calls get the same
     * object.
     */
    public static VoiceNotificationManager getInstance(){
        synchronized (VoiceNotificationManager.class){
            synchronized (VoiceNotificationManager.class){
                if (instance == null){
                    instance = new VoiceNotificationManager();
                }
                return instance;
            }
        }
    }

    public VoiceNotificationManager(){
        context = AppGlobals.getContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Each button gets a broadcast for its own action, with the KEY/VALUE extra. The request code
     * is 0 for every button, but the actions differ, so the PendingIntents stay distinct.
     * FLAG_IMMUTABLE is set on API 23 and above.
     */
    private PendingIntent createPendingIntent(Context context,String action) {
        Intent intent = new Intent(action);
        intent.putExtra(VoiceConstants.EXTRA_NOTIFICATION_KEY, VoiceConstants.EXTRA_NOTIFICATION_VALUE);
        return PendingIntent.getBroadcast(context, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    /**
     * "playing" shows the pause button and hides play, and "pause" does the reverse. Any other
     * state, including null, leaves both buttons as they are.
     */
    private void updatePlayPauseState(RemoteViews remoteViews, String state){
        if ("playing".equals(state)) {
            remoteViews.setViewVisibility(R.id.voice_pause, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.voice_play, View.INVISIBLE);
        } else if ("pause".equals(state)) {
            remoteViews.setViewVisibility(R.id.voice_pause, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.voice_play, View.VISIBLE);
        }
    }

    /**
     * Clearing the cache makes the next show build new views from its bean.
     */
    public void cancelNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
        notification = null;
    }

    /**
     * buildNotification returns the cached notification whenever one exists. A later call with a
     * different bean therefore reposts the old content; updateNotification is what changes the
     * text.
     */
    public void showNotification(VoiceNotificationBean voiceNotificationBean){

        if(voiceNotificationBean==null){
            return;
        }

        buildNotification(voiceNotificationBean);

        notificationManager.notify(NOTIFICATION_ID,notification);
    }

    public Notification buildNotification(VoiceNotificationBean voiceNotificationBean){


        // The cached notification is returned without looking at the bean, so the views are built
        // once per show and cancel cycle.
        if (notification != null) {
            return notification;
        }

        if(voiceNotificationBean==null){//如果为空，则不必更新
            return null;
        }

        Logger.log(logger,"showNotify: voiceNotificationBean.getIcon():"+voiceNotificationBean.getIcon()
                +"voiceNotificationBean.getBookName():"+voiceNotificationBean.getTitle()
                +"voiceNotificationBean.getChapterName():"+voiceNotificationBean.getContent());

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.read_voice_notification);

        remoteViews.setImageViewBitmap(R.id.voice_icon, voiceNotificationBean.getIcon());
        remoteViews.setTextViewText(R.id.voice_bookname, voiceNotificationBean.getTitle());
        remoteViews.setTextViewText(R.id.voice_chaptername, voiceNotificationBean.getContent());

        remoteViews.setViewVisibility(R.id.voice_play, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.voice_pause, View.VISIBLE);

        remoteViews.setOnClickPendingIntent(R.id.voice_pause, createPendingIntent(context,VoiceConstants.ACTION_VOICE_PAUSE));
        remoteViews.setOnClickPendingIntent(R.id.voice_play, createPendingIntent(context,VoiceConstants.ACTION_VOICE_PLAY));
        remoteViews.setOnClickPendingIntent(R.id.voice_next, createPendingIntent(context,VoiceConstants.ACTION_VOICE_NEXT));

        Intent notifyIntent = new Intent(VoiceConstants.ACTION_VOICE_JUMPTO);
        if (!TextUtils.isEmpty(voiceNotificationBean.getAction())) {
            notifyIntent.setClassName(context, voiceNotificationBean.getAction());
        }
        // Tapping the icon or name area starts ReadActivity with the JUMPTO action.
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent that already exists.
        PendingIntent intent = PendingIntent.getActivity(context,0,
                new Intent(VoiceConstants.ACTION_VOICE_JUMPTO, null, context, ReadActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        remoteViews.setOnClickPendingIntent(R.id.voice_icon, intent);
        remoteViews.setOnClickPendingIntent(R.id.voice_name, intent);

        remoteViews.setOnClickPendingIntent(R.id.voice_close, createPendingIntent(context,VoiceConstants.ACTION_VOICE_CLOSE));

        // The channel id must match the channel created below for Android O and later. That
        // channel is created after build but before showNotification posts, which is when it is
        // needed.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setContent(remoteViews)
                .setWhen(System.currentTimeMillis())
                .setTicker(voiceNotificationBean.getTitle())
                .setOngoing(true)
                .setSmallIcon(R.drawable.logo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MAX);
        }

        Notification notification = this.notification = builder.build();
        // This assignment replaces every flag the builder set rather than adding to them.
        notification.flags = 106;
        Logger.logDebug(logger,"showNotify----->flag: "+notification.flags);

        // Creating a channel with an id that already exists does not create a duplicate, so
        // repeating it on each build is harmless.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,"朗读", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        return notification;

    }

    public boolean hasNotification(){
        return notification != null;
    }

    /**
     * Only the title, chapter text and play/pause state change; the icon stays as first built. If
     * editing or posting throws, the cache is cleared and rebuilt from the bean, but this call
     * does not post the rebuilt notification.
     */
    public void updateNotification(VoiceNotificationBean voiceNotificationBean, String voiceState){
        if(voiceNotificationBean==null ||
                null == notificationManager || null == notification){
            return;
        }
        Logger.log(logger,"updateNotify: voiceNotificationBean.getIcon():"+voiceNotificationBean.getIcon()
                +"voiceNotificationBean.getBookName():"+voiceNotificationBean.getTitle()
                +"voiceNotificationBean.getChapterName():"+voiceNotificationBean.getContent());
        try {
            RemoteViews remoteViews = notification.contentView;
            remoteViews.setTextViewText(R.id.voice_bookname, voiceNotificationBean.getTitle());
            remoteViews.setTextViewText(R.id.voice_chaptername, voiceNotificationBean.getContent());
            updatePlayPauseState(remoteViews, voiceState);
            notificationManager.notify(NOTIFICATION_ID, notification);
        }catch (Throwable e){
            e.printStackTrace();
            notification = null;//重新创建
            buildNotification(voiceNotificationBean);
        }
    }
}
