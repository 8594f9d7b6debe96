/*
 * Holds the shared constants of the voice-reading module: event names, broadcast actions for the
 * notification buttons, status codes, state key strings, reading modes, error codes and progress
 * steps. It has no behavior. Senders and receivers compare these exact values, so changing a
 * string here changes what both sides must agree on.
 */
package com.nornenix.bookread.voice;

/**
 * 语音模块相关常量
 *
 */

public class VoiceConstants {

    /**
     * 播放列表tag
     */
    public static final String VOICE_BOOK_TAG = "xxsyVoiceBook";


    /**
     * Each event name is a string that the sender and the listener must match exactly. Two events
     * with the same string could not be told apart.
     */
    public static final String GENERATE_PAGE_LINES_EVENT = "generatePageLines";

    public static final String DRAW_SELECT_LINES_EVENT = "drawSlectLines";

    public static final String JUMP_NEXT_CHAPTER_EVENT = "jumpNextChapter";

    public static final String CLOSE_VOICE_MODE_EVENT = "closeVoiceMode";
    public static final String LOAD_PAGE_END_EVENT = "loadPageEnd";
    public static final String NOTIFY_PLAY_BUTTON_EVENT = "notifyPlayButton";
    public static final String REMOVED_PACKAGE_EVENT = "removedPackage";

    public static final String VOICE_PLUGIN_DOWNLOAD_EVENT = "voicePlugDownload";
    public static final String SPEECH_ERROR_EVENT = "speechError";
    public static final String INIT_SUCCESS_EVENT = "initSuccess";
    public static final String GENERATE_PAGE_LINE_RECT_EVENT = "generatePageLineRect";
    public static final String LOAD_NEXT_PAGE_EVENT = "loadNextPage";
    public static final String JUMP_PRE_CHAPTER_EVENT = "jumpPreChapter";
    public static final String OPEN_VOICE_MODE_EVENT = "openVoiceMode";
    public static final String LAUNCHER_READ_ACTIVITY_EVENT = "launcherReadActivity";
    public static final String READ_FINISH_EVENT = "readFinish";
    public static final String LOADING_CONTENT_SUCCESS_EVENT = "loadingContentSuccess";
    public static final String CLOSE_ENSURE_DIALOG_EVENT = "closeEnsureDialog";
    public static final String SHOW_PROGRESS_DIALOG_EVENT = "showProgressDialog";
    public static final String CANCEL_PROGRESS_DIALOG_EVENT = "cancelProgressDialog";
    public static final String NEED_DOWNLOAD_VOICE = "needDownloadVoice";



    /**
     * 朗读通知广播
     */
    private static final String ACTION_PREFIX = "com.xxsy.controller.intent.action.";
    /**
     * Each of these is ACTION_PREFIX plus a suffix, joined when the class is initialized.
     * VoiceNotificationManager puts the KEY/VALUE pair on every button broadcast, and uses the
     * ACTION_ strings for its pause, play, next, jump-to and close buttons.
     */
    public static final String EXTRA_NOTIFICATION_KEY = ACTION_PREFIX + "VOICE_NOTIFATION_INTENT_KEY";
    public static final String EXTRA_NOTIFICATION_VALUE = ACTION_PREFIX + "VOICE_NOTIFATION_INTENT_VALUE";
    public static final String ACTION_VOICE_PAUSE = ACTION_PREFIX + "VOICE_PAUSE";
    public static final String ACTION_VOICE_PLAY = ACTION_PREFIX + "VOICE_PLAY";
    public static final String ACTION_VOICE_NEXT = ACTION_PREFIX + "VOICE_NEXT";
    public static final String ACTION_VOICE_JUMPTO = ACTION_PREFIX + "VOICE_JUMPTO";
    public static final String ACTION_VOICE_CLOSE = ACTION_PREFIX + "VOICE_CLOSE";

    /**
     * This code is a String, unlike the int codes below, so it must be compared with equals
     * against string codes.
     */
    public static final String SPEECH_ERROR_CODE = "20004";
    public static final String VOICE_PLUGIN_APK = "yuji.apk";

    /**
     * 播放状态码
     */
    public static final int CODE_SUCCESS = 0;
    /**
     * Success is zero and each failure is negative, so a sign check tells success apart from the
     * three failure kinds.
     */
    public static final int CODE_FAILED = -1;
    public static final int CODE_ERROR = -2;
    public static final int CODE_CANCELED = -3;

    /**
     * 标记朗读失败弹窗显示状态标记*
     */
    public static final boolean ENABLED_DEFAULT = true;

    /**
     * The external activity and package are given as plain strings, so no code from that package
     * is needed at compile time.
     */
    public static final String SPEAKER_SETTING_ACTIVITY = "com.iflytek.vflynote.activity.speaker.SpeakerSetting";
    public static final String XIAOYAN_VOICE = "xiaoyan";
    public static final String IFLYTEK_PACKAGE = "com.iflytek.vflynote";

    public static final String IFLYTEK_APP_ID_PARAM = "appid=YOUR_APP_ID";

    public static final String CURRENT_PAGE_CONTENT_METHOD = "getCurrentPageContent";

    /**
     * PLAYING and PAUSE have the same text as the literals that
     * VoiceNotificationManager.updatePlayPauseState compares against. Change both places together.
     */
    public static final String TYPE = "type";
    public static final String SPEED = "speed";
    public static final String VOLUME = "volume";
    public static final String PAUSE = "pause";
    public static final String HAS_NEXT = "hasNext";
    public static final String HAS_PRE = "hasPre";
    public static final String PAY = "pay";
    public static final String LOADING = "loading";
    public static final String LOAD_ERROR = "loadError";
    public static final String NORMAL = "normal";
    public static final String PLAYING = "playing";

    /**
     * 默认朗读进度
     */
    public static final int DEFAULT_PROGRESS = 50;

    /**
     * 阅读模式
     */
    public static final int MODE_NONE = 0;//非朗读模式
    public static final int MODE_NORMAL = 1;//普通朗读模式

    /**
     * These are six consecutive error codes, from 20600 to 20605.
     */
    public static final int ERROR_CODE_FIRST = 20600;
    public static final int ERROR_CODE_SECOND = 20601;
    public static final int ERROR_CODE_THIRD = 20602;
    public static final int ERROR_CODE_FOURTH = 20603;
    public static final int ERROR_CODE_FIFTH = 20604;
    public static final int ERROR_CODE_SIXTH = 20605;

    /**
     * Seven ascending steps from 0 to 100. DEFAULT_PROGRESS (50) is the fourth entry, at index 3.
     */
    public static final int[] PROGRESS_STEPS = new int[]{0,20,35,50,70,80,100};

}
