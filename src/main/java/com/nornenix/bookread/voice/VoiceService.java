/*
 * Runs text-to-speech reading as an Android bound service. Clients bind and drive it through
 * VoiceServiceBinder, notification buttons drive it through VoiceReceiver broadcasts, and phone
 * call state changes mute it and later restore it. Most commands go to the VoicePlayerState held
 * in playerController, which acts on the VoicePlayer2 in playerHelper, while updateNotification
 * keeps the foreground notification in step. Player errors come back through onError as numeric
 * codes. These are turned into player calls or into VoiceEvent codes posted on EventBusWrapper. A
 * looping MediaPlayer is started on bind and stopped on unbind or close, and once closeVoiceMode
 * sets released it is not started again.
 */
package com.nornenix.bookread.voice;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.nornenix.R;
import com.nornenix.bookread.voice.aidl.IVoiceService;
import com.nornenix.bookread.voice.bean.VoiceNotificationBean;
import com.nornenix.bookread.voice.bean.VoiceParamsBean;
import com.nornenix.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBusWrapper;
import org.greenrobot.eventbus.VoiceEvent;

/**
 * 文档发音的服务，对朗读的暂停、播放、关闭
 */
public class VoiceService extends Service implements VoiceErrorCallback {

    /**
     * Logging config for this class: the level comes from Logger.LOG_LEVEL and the tag is the
     * simple class name, VoiceService.
     */
    private static final Logger.LogConfig TAG = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return VoiceService.class.getSimpleName();
        }
    };

    /**
     * Kept across calls: speakPages replaces it only when given a non-null list, so the
     * notification play button and speak type 0 re-read the last list.
     */
    private List<String> pageList;//朗读的文本列表
    /**
     * Holds the type argument of the last speak call, not a page position; it is -1 until speak is
     * first called.
     */
    private int currentIndex = -1;
    private VoiceReceiver voiceReceiver;
    private VoiceNotificationManager notificationManager;
    private VoiceNotificationBean notificationBean;
    private VoicePlayer2 playerHelper;
    private VoiceEvent voiceEvent;

    /**
     * Null if MediaPlayer.create failed in onCreate; every use checks for null first.
     */
    private MediaPlayer musicPlayer;
    private PhoneStateListener callStateListener;
    /**
     * Read in onUnbind to log how long the client stayed bound, then reset to 0.
     */
    private long lastBindTime;//上次connect的时间
    //来电前保存的音量
    private int progressIndex = 0;
    /**
     * Call-handling flags: controlActive is true between resumeFromCall and handleResume, stopped
     * is true while no call adjustment is in effect, and speaking records whether reading was
     * playing when the call began.
     */
    private boolean controlActive = false;
    private boolean stopped = true;
    private boolean speaking = false;

    /**
     * Read by the binder's isMenuShown; it is true only when the current state object reports
     * PAUSE.
     */
    private boolean isPaused() {
        return playerController.getState() == VoiceState.PAUSE;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Starts as CloseState; pause, finish and speak-start are delegated to whichever state is set
     * here, so replacing it changes how those commands behave.
     */
    private VoicePlayerState playerController = new CloseState();
    private Binder binder;
    /**
     * Holds the last userStop passed with a non-null text list; while callPaused is set, error
     * code 20604 closes the service when this is true.
     */
    private boolean pendingStop = false;
    /**
     * silenced suppresses the notification update in speakPages; released blocks
     * startBackgroundMusic after closeVoiceMode.
     */
    private boolean silenced = false;
    private boolean released = false;
    private boolean pendingPause = false;
    private boolean musicMode = false;
    /**
     * Set by speak types -2 and -3; it decides whether error code 20604 restarts the queue or
     * stops speaking.
     */
    private boolean callPaused = false;

    public void setMusicMode(boolean mode) {
        musicMode = mode;
    }
    /**
     * Read back through isSilenced; speak resets it to false unless its type is -3.
     */
    public void setSilencedFlag(boolean flag) {
        silenced = flag;
    }

    /**
     * Runs on both ringing and off-hook. The stopped guard lets only the first of these act. With
     * ringing followed by off-hook, the second call is skipped, so progressIndex keeps the real
     * volume instead of the 0 written here.
     */
    private void resumeFromCall() {
        if (stopped) {
            stopped = false;
            controlActive = true;
            // Saves the current volume into progressIndex and writes 0 back, muting speech until
            // handleResume restores it.
            VoicePlaybackState ttsParams = playerHelper.getTtsParams();
            progressIndex = ttsParams.getVolume();
            ttsParams.setVolume(0);
            playerHelper.setTtsParams(ttsParams);
            musicMode = true;
            // speaking remembers whether reading was active, so handleResume knows whether to
            // restart it.
            if (!isPlaying()) {
                speaking = false;
            } else {
                speaking = true;
                pauseSpeech();
            }
        }

    }

    private boolean isPlaying() {
        return playerController.getState() == VoiceState.PLAY;
    }

    /**
     * Lets the current state perform the pause, then shows the paused notification.
     */
    private void pauseSpeech() {
        playerController.onPause(this, playerHelper);
        updateNotification(notificationBean, "pause");
    }

    /**
     * Does nothing when creation failed, when the player is already running or when the service
     * has been closed; otherwise start runs on a new thread.
     */
    private void startBackgroundMusic() {
        if (musicPlayer == null || musicPlayer.isPlaying() || released) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "-----startPlayMusic---->开始后台播放音乐");
                musicPlayer.start();
            }
        }).start();
    }

    /**
     * Reached from the binder's play: switches to the playing state before asking the player to
     * resume, then updates the notification.
     */
    private void playing() {
        setPlayerController(new PlayingVoiceState());
        playerHelper.resume();
        updateNotification(notificationBean, "playing");
    }

    /**
     * Order matters. Foreground status and the notification go first, then subscribers get the
     * closeVoiceMode event and the state finishes the player. released is set before the music
     * stops, so a later bind cannot restart it, and stopSelf ends the service once no client is
     * bound.
     */
    private void closeVoiceMode() {
        stopForeground(true);
        voiceEvent.setCode("closeVoiceMode");
        EventBusWrapper.post(voiceEvent);
        playerController.onFinish(this, playerHelper);
        if (notificationManager != null) {
            notificationManager.cancelNotification();
        }
        released = true;
        stopBackgroundMusic();
        stopSelf();
    }

    /**
     * Reached from the binder's next: sets the playing state, calls pause on the player and shows
     * the playing notification.
     */
    private void playNext() {
        setPlayerController(new PlayingVoiceState());
        playerHelper.pause();
        updateNotification(notificationBean, "playing");
    }

    /**
     * Runs when the call state returns to idle, and acts only after resumeFromCall set
     * controlActive, so an idle report with no call before it changes nothing. It restores the
     * saved volume and, if reading was playing before the call, restarts it with stopReading then
     * startSpeaking. It then resets the flags so the next call is handled again.
     */
    private void handleResume() {
        if (controlActive) {
            VoicePlaybackState ttsParams = playerHelper.getTtsParams();
            ttsParams.setVolume(progressIndex);
            playerHelper.setTtsParams(ttsParams);
            progressIndex = 0;
            if (speaking || isPlaying()) {
                playerHelper.stopReading();
                playerHelper.startSpeaking();
                // Set directly rather than through setPlayerController; a fresh VoiceEvent is
                // posted, so the code on the shared voiceEvent is left as it was.
                playerController = new PlayingVoiceState();
                updateNotification(notificationBean, "playing");
                VoiceEvent event = new VoiceEvent();
                event.setCode("notifyPlayButton");
                EventBusWrapper.post(event);
            }
            controlActive = false;
            stopped = true;
        }
    }

    /**
     * Codes outside the cases below are only logged; each branch that posts sets the code on the
     * shared voiceEvent right before posting it.
     */
    @Override
    public void onError(int code) {
        Logger.debug(TAG, "[onCallBackCode] code=" + code);
        switch (code) {
            case 20600:
                voiceEvent.setCode("getCurrentPageContent");
                EventBusWrapper.post(voiceEvent);
                break;
            case 20601:
                if (pendingPause) {
                    pendingPause = false;
                }
                closeVoiceMode();
                break;
            case 20602:
                playerHelper.initParams();
                break;
            case 20603:// 需要下载语音包
                voiceEvent.setCode("needDownloadVoice");
                EventBusWrapper.post(voiceEvent);
                break;
            case 20604:
                // With callPaused clear the player restarts its queue; otherwise speaking stops,
                // and the service closes only if the last speak call asked for it through
                // userStop, after which pendingStop is cleared.
                if (!callPaused) {
                    playerHelper.restartQueue();
                } else {
                    playerHelper.stopSpeaking();
                    if (pendingStop) {
                        closeVoiceMode();
                        pendingStop = false;
                    }
                }
                break;
            case 20605:// 朗读错误
                // The player is released before subscribers hear of the error.
                playerHelper.release();
                voiceEvent.setCode("speechError");
                EventBusWrapper.post(voiceEvent);
                break;
            default:
                break;
        }
    }

    public boolean isSilenced() {
        return silenced;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        lastBindTime = System.currentTimeMillis();
        // Runs on every bind; startBackgroundMusic itself skips the cases where the music cannot
        // or should not start.
        startBackgroundMusic();
        return binder;
    }

    private void stopBackgroundMusic() {
        if (musicPlayer != null) {
            Logger.trace(TAG, "-----stopPlayMusic---->关闭后台播放音乐");
            musicPlayer.stop();
        }
    }

    /**
     * If a notification already exists it is updated with the given action. Otherwise one is built
     * from the bean and the service enters the foreground with it, and action is not used on that
     * path.
     */
    private void updateNotification(VoiceNotificationBean voiceNotificationBean,String action) {
        if (notificationManager != null) {
            Logger.trace(TAG, "------updateNotify-------->");
            if (notificationManager.hasNotification()) {
                notificationManager.updateNotification(voiceNotificationBean, action);
            } else {
                Notification notification = notificationManager.buildNotification(voiceNotificationBean);
                startForeground(R.id.read_voice_notification, notification);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = VoiceNotificationManager.getInstance();
        notificationBean = new VoiceNotificationBean();
        voiceEvent = new VoiceEvent();
        // The binder must exist before onBind returns it.
        binder = new VoiceServiceBinder();
        playerHelper = new VoicePlayer2(VoiceService.this, VoiceService.this);
        playerHelper.stopEngine();
        voiceReceiver = new VoiceReceiver();
        // Only the four notification actions are registered, and VoiceReceiver also checks an
        // extra before acting.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xxsy.controller.intent.action.VOICE_PLAY");
        intentFilter.addAction("com.xxsy.controller.intent.action.VOICE_CLOSE");
        intentFilter.addAction("com.xxsy.controller.intent.action.VOICE_NEXT");
        intentFilter.addAction("com.xxsy.controller.intent.action.VOICE_PAUSE");
        registerReceiver(voiceReceiver, intentFilter);
        // The listener is kept in callStateListener so onDestroy can unregister it with
        // LISTEN_NONE.
        TelephonyManager tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        tm.listen(callStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:// 通话结束挂断
                        Logger.debug(TAG, "通话结束挂断");
                        handleResume();
                        break;
                    case TelephonyManager.CALL_STATE_RINGING://来电
                        Logger.debug(TAG, "来电响铃");
                        resumeFromCall();
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK://通话中
                        Logger.debug(TAG, "通话中");
                        resumeFromCall();
                        break;
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
        // MediaPlayer.create returns null on failure, so setLooping would then throw; the catch
        // leaves musicPlayer null and later code skips it.
        try {
            musicPlayer = MediaPlayer.create(getApplicationContext(), R.raw.no_notice);
            musicPlayer.setLooping(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Undoes onCreate: the receiver, the call listener and foreground status go first, then
        // the music player is stopped, released and nulled so no later call reuses it.
        unregisterReceiver(voiceReceiver);
        if (callStateListener != null) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
            tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        stopForeground(true);
        stopBackgroundMusic();
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        Logger.info(TAG, "-----onDestroy---->stopPlayMusic ,停止服务");
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Milliseconds are divided by 1000 as integers first, so 90999 ms becomes 90 seconds and
        // logs 1.5 minutes.
        Logger.info(TAG, "-----onUnbind---->播放总时长：" + (System.currentTimeMillis() - lastBindTime) / 1000 / 60f + "分钟");
        lastBindTime = 0;
        stopBackgroundMusic();
        return super.onUnbind(intent);
    }

    /**
     * Binder returned from onBind; its calls forward to the service's private methods and fields.
     */
    class VoiceServiceBinder extends IVoiceService.Stub{

        @Override
        public boolean isMenuShown() throws RemoteException {
            return VoiceService.this.isPaused();
        }

        @Override
        public void setParams(VoiceParamsBean paramsBean) throws RemoteException {
            // The bean's name becomes the type entry and its volume value becomes the speed entry;
            // applyVoiceParams decides where each one lands.
            String type = paramsBean.getName();
            int speed = paramsBean.getVolume();
            Map<String, String> params = new HashMap<>();
            params.put("type",type);
            params.put("speed",String.valueOf(speed));
            applyVoiceParams(params);
        }

        @Override
        public boolean isRunning() throws RemoteException {
            return VoiceService.this.isPlaying();
        }

        @Override
        public VoiceParamsBean getVoiceParams() throws RemoteException {
            return playerHelper.loadVoiceParams();
        }

        /**
         * type selects the mode: 0 replays the stored pageList from queue position index, -2 sets
         * callPaused, and -3 sets silenced and copies pendingStop into callPaused. Any other value
         * only resets both flags. userStop is kept only when texts is non-null, and code -8 sets
         * pendingPause. For example, speak(null, -3, 0, true, 0) keeps the earlier pendingStop and
         * skips the notification update.
         */
        @Override
        public void speak(List<String> texts,int type,int index,boolean userStop,int code) throws RemoteException {
            silenced = false;
            callPaused = false;
            if (texts != null) {
                pendingStop = userStop;
            }
            currentIndex = type;
            if (type == 0 ){
                Logger.verbose(TAG,"play00000-------> ");
                playerHelper.setQueueIndex(index);
                VoiceService.this.setPlayerController(new PlayingVoiceState());
                // The texts argument is dropped in this mode, so speakPages keeps pageList
                // unchanged.
                texts = pageList;
                callPaused = false;
            }else if(type == -2){
                callPaused = true;
            }else if (type == -3) {
                silenced = true;
                if (pendingStop) {
                    callPaused = true;
                } else {
                    callPaused = false;
                }
            }
            if (code == -8) {
                pendingPause = true;
            }
            VoiceService.this.speakPages(texts);
        }

        @Override
        public void setCallback(IVoiceCallback Callback) throws RemoteException {
        }

        @Override
        public void updateNotification(VoiceNotificationBean bean) throws RemoteException {
            // Only stored here; it is shown the next time the service updates its notification.
            notificationBean = bean;
        }

        @Override
        public void play() throws RemoteException {
            playing();
        }

        @Override
        public void close() throws RemoteException {
            closeVoiceMode();
        }

        @Override
        public boolean isSpeaking() throws RemoteException {
            if (playerHelper != null){
                return playerHelper.isSpeaking();
            }
            return false;
        }

        @Override
        public void next() throws RemoteException {
            playNext();
        }

        @Override
        public void pause() throws RemoteException {
            VoiceService.this.pauseSpeech();
        }
    }

    /**
     * A null list keeps the previous pageList, which is how the notification play button resumes;
     * if no list was ever given, null reaches onSpeakStart.
     */
    private void speakPages(List<String> texts){
        if (texts != null){
            pageList = texts;
        }
        Logger.verbose(TAG,"play111111-------> " );
            // Posted on every call, before the state starts speaking.
            voiceEvent.setCode("closeEnsureDialog");
            EventBusWrapper.post(voiceEvent);
        if (!silenced) {
            updateNotification(notificationBean,"playing");
        }
        playerController.onSpeakStart(this, playerHelper, pageList);
    }

    /**
     * Maps each key to a field of the TTS params. The speed value is parsed into setType, the type
     * value goes to setPageContent as text, and the volume value is parsed into setVolume. Each
     * hashCode case is followed by an equals check, so an unknown key leaves index at -1 and is
     * skipped. Integer.parseInt throws NumberFormatException on a non-numeric speed or volume.
     * Example: setParams with name "A" and volume 5 gives setType(5) and setPageContent("A").
     */
    private void applyVoiceParams(Map<String,String> params){
        if (params != null && !params.isEmpty()){
            musicMode = true;
            VoicePlaybackState ttsParams = playerHelper.getTtsParams();
            for (String operation : params.keySet()) {
                Logger.info(TAG,"setVoiceParams----------->>>>>>>>operation.hashCode--->"+operation.hashCode());

                int index = -1;
                switch (operation.hashCode()) {
                    case 3575610: // 修改类型
                        if (operation.equals("type")) {
                            index = 1;
                        }
                        break;
                    case 109641799:// 修改语速
                        if (operation.equals("speed")) {
                            index = 0;
                        }
                        break;
                    case -810883302:// 修改音量
                        if (operation.equals("volume")) {
                            index = 2;
                        }
                        break;
                    default:
                        break;
                }
                switch (index) {
                    case 0:
                        String value = params.get(operation);
                        if (!TextUtils.isEmpty(value)) {
                            ttsParams.setType(Integer.parseInt(value));
                        }
                        break;
                    case 1:
                        value = params.get(operation);
                        if (!TextUtils.isEmpty(value)) {
                            ttsParams.setPageContent(value);
                        }
                        break;
                    case 2:
                        value = params.get(operation);
                        if (!TextUtils.isEmpty(value)) {
                            ttsParams.setVolume(Integer.parseInt(value));
                        }
                        break;
                    default:
                        break;
                }
            }
            // The params are written back once, after the loop. If reading is playing, it is
            // stopped and restarted with the new values, and musicMode is cleared.
            playerHelper.setTtsParams(ttsParams);
            if (isPlaying()) {
                playerHelper.stopReading();
                playerHelper.startSpeaking();
                musicMode = false;
            }
        }
    }

    /**
     * 监听通知栏按钮状态
     */
    public class VoiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both the action and the extra value must match before anything runs; an action
            // outside the four maps to -1 and is ignored.
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            String value = intent.getStringExtra("com.xxsy.controller.intent.action.VOICE_NOTIFATION_INTENT_KEY");
            Logger.trace(TAG, "[VoiceReceiver] action=" + action + ",value=" + value);
            if (!TextUtils.isEmpty(value) && "com.xxsy.controller.intent.action.VOICE_NOTIFATION_INTENT_VALUE".equals(value)) {
                int operation = -1;
                switch (action) {
                    case "com.xxsy.controller.intent.action.VOICE_CLOSE":// 关闭朗读
                        operation = 3;
                        break;
                    case "com.xxsy.controller.intent.action.VOICE_PLAY":// 播放
                        operation = 0;
                        break;
                    case "com.xxsy.controller.intent.action.VOICE_PAUSE":// 暂停
                        operation = 1;
                        break;
                    case "com.xxsy.controller.intent.action.VOICE_NEXT":// 下一项
                        operation = 2;
                        break;
                }
                Logger.trace(TAG, "VoiceReceiver operation-----------:" + operation);
                switch (operation) {
                    case 0:
                        // Passing null keeps the stored page list and starts speaking again
                        // through the current state.
                        speakPages(null);
                        break;
                    case 1:
                        pauseSpeech();
                        break;
                    case 2:
                            // Advancing is left to event subscribers; the service itself does not
                            // move to the next page here.
                            voiceEvent.setCode("hasNext");
                            EventBusWrapper.post(voiceEvent);
                        break;
                    case 3:
                        closeVoiceMode();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * musicMode is set by resumeFromCall and applyVoiceParams and is cleared only after
     * applyVoiceParams restarts reading.
     */
    public boolean isMusicMode() {
        return musicMode;
    }

    /**
     * Replaces the object that pause, finish and speak-start are delegated to.
     */
    public void setPlayerController(VoicePlayerState playerController) {
        this.playerController = playerController;
    }

}
