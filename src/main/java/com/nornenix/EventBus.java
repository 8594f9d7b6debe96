/*
 * Moves android Messages and Runnables between modules through four static Handlers, two on the
 * main looper and two on a worker looper. init must run first: it creates the main-looper pair and
 * starts DispatchThread, which installs the background pair from its own thread a little later.
 * Listeners live in one synchronized list, and every dispatch walks a copy of it. A plain send
 * reaches listeners newest first and stops at the first one that returns true. A broadcast goes to
 * a copy on each looper and reaches every listener there in the order they were added.
 */
package com.nornenix;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nornenix.Logger;

import java.util.ArrayList;

/**
 * 模块间通信，又不直接操作对方的模块，解耦模块
 */
public class EventBus {

    /**
     * Level and tag for every warning below; the tag "EventBus" also names the worker thread,
     * "EventBus_BL", in init.
     */
    private final static Logger.LogConfig logConfig = new Logger.LogConfig() {
        @Override
        public int logLevel() {
            return Logger.LOG_LEVEL;
        }

        @Override
        public String tag() {
            return EventBus.class.getSimpleName();
        }
    };

    /**
     * Always accessed inside synchronized (listeners); dispatch never iterates over it directly.
     */
    private static ArrayList<MessageListener> listeners = new ArrayList<MessageListener>();

    public static void addListener(MessageListener l) {
        synchronized (listeners) {
            // A null listener, or one already present by equals, is ignored, so registering twice
            // still delivers once.
            if((l!=null)&&(!listeners.contains(l))){
                listeners.add(l);
            }
        }
    }

    private static ArrayList<MessageListener> snapshotListeners() {
        // A copy lets a listener add or remove listeners while a message is being delivered
        // without a ConcurrentModificationException, and the lock is not held while listeners run.
        synchronized (listeners) {
            return new ArrayList<MessageListener>(listeners);
        }
    }

    /**
     * These four entry points are called by the Handlers' handleMessage on their own looper
     * threads.
     */
    static void uiHandleMessage(Message msg) {
        dispatchUi(msg);
    }

    static void backgroundHandleMessage(Message msg){
        dispatchBackground(msg);
    }
    static void handleBroadcastBackground(Message msg){
        dispatchBroadcastBackground(msg);
    }
    static void handleUiBroadcast(Message msg){ dispatchBroadcastUi(msg);}

    // 从最后添加的监听器开始, 第一个处理了消息的监听器之后不再分发
    private static void dispatchBackground(Message msg) {
        boolean handled = false;

        ArrayList<MessageListener> current = snapshotListeners();
        // Newest first: with A then B registered, B sees the message first, and A sees it only
        // when B returns false.
        for (int i = current.size() - 1; i >= 0; i--) {
            MessageListener l = current.get(i);
            if (l.onHandleMessageOnBL(msg)) {
                handled = true;
                break;
            }
        }
        if(!handled){
            // Only logged; for what = 4097 the text reads Message[0x1001].
            Logger.warn(logConfig,"Message[0x"+Integer.toHexString(msg.what)+"] NOT handled on WORKER thread: "+msg);
        }
    }

    private static void dispatchUi(Message msg) {
        boolean handled = false;
        ArrayList<MessageListener> current = snapshotListeners();
        for (int i = current.size() - 1; i >= 0; i--) {
            MessageListener l = current.get(i);
            if (l.onHandleMessageOnFL(msg)) {
                handled = true;
                break;
            }
        }


        if (!handled) {
            Logger.warn(logConfig,"Message[0x"+Integer.toHexString(msg.what)+"] NOT handled on UI thread: "+msg);
        }
    }

    public static void sendMessageToUi(Message msg) {
        // uiHandler exists only after init, so every UI send or post depends on init having run.
        uiHandler.sendMessage(msg);
    }

    public static void postUiDelayed(Runnable r, long delayMillis) {
        uiHandler.postDelayed(r, delayMillis);
    }

    public static void postUi(Runnable r) {
        uiHandler.post(r);
    }

    public static void postToBackground(Runnable r){
        backgroundHandler.post(r);

    }
    public static void sendToBackground(Message msg){
        backgroundHandler.sendMessage(msg);
    }

    /**
     * Called from DispatchThread.run on the worker thread; returns the handler it just stored.
     */
    static Handler setBackgroundHandler(Handler backgroundHandler) {
        EventBus.backgroundHandler = backgroundHandler;
        return EventBus.backgroundHandler;
    }

    static Handler setBackgroundBroadcastHandler(Handler backgroundBroadcastHandler) {
        EventBus.backgroundBroadcastHandler = backgroundBroadcastHandler;
        return EventBus.backgroundBroadcastHandler;
    }

    // 广播到主线程和子线程两个 Looper
    public static void broadcastToBackground(Message msg){

        // A Message can sit in only one queue at a time, so the worker gets a copy; obtain copies
        // the fields, so obj is the same object on both threads.
        Message copy = Message.obtain(msg);

        // The original goes to the main looper and the copy to the worker, and each thread
        // dispatches its own.
        uiBroadcastHandler.sendMessage(msg);

        backgroundBroadcastHandler.sendMessage(copy);
    }

    // 广播消息分发给所有监听器
    private static void dispatchBroadcastBackground(Message msg){
        boolean handled = false;
        ArrayList<MessageListener> current = snapshotListeners();
        // Registration order, and the loop continues after a true: every listener sees a
        // broadcast, and handled only decides whether the warning is logged.
        for ( int i = 0;i<current.size();++i){
            MessageListener l = current.get(i);
            if ((l.onHandleMessageOnBL(msg))&&(!handled)){
                handled = true;

            }

        }

        if (!handled){
            Logger.warn(logConfig,"Broadcast Message[0x"+Integer.toHexString(msg.what)+"] NOT handled on WORKER thread: "+msg);
        }
    }

    private static void dispatchBroadcastUi(Message msg){
        boolean handled = false;
        ArrayList<MessageListener> current = snapshotListeners();
        for ( int i = 0;i<current.size();++i){
            MessageListener l = current.get(i);
            if ((l.onHandleMessageOnFL(msg))&&(!handled)){
                handled = true;

            }

        }

        if (!handled){
            Logger.warn(logConfig,"Broadcast Message[0x"+Integer.toHexString(msg.what)+"] NOT handled on UI thread: "+msg);
        }
    }

    private static Handler uiHandler;
    private static Handler uiBroadcastHandler;

    private static Handler backgroundHandler;
    private static Handler backgroundBroadcastHandler;

    public static void init(Context ctx) {
        Logger.info(logConfig, "init ...");
        // Both handlers use the main looper of ctx, so their handleMessage runs on the UI thread
        // whichever thread sent the message.
        uiHandler = new Handler(ctx.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                uiHandleMessage(msg);
            }
        };
        uiBroadcastHandler = new Handler(ctx.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                handleUiBroadcast(msg);
            }
        };

        // start returns before run has installed the background handlers, so postToBackground,
        // sendToBackground and broadcasts can only use them after that.
        DispatchThread dispatchThread = new DispatchThread(logConfig.tag()+"_BL");
        dispatchThread.start();
    }

    public static void removeListener(MessageListener l) {
        synchronized (listeners) {
            // Matches by equals and removes the first equal entry; a listener not present, or
            // null, leaves the list as it is.
            if ((l != null)&&(listeners.contains(l))) {
                listeners.remove(l);
            }
        }
    }

    /**
     * sendMessage, post and postDelayed all go to the UI thread; postDelayed waits
     * delayMillis milliseconds.
     */
    public static void sendMessage(Message msg) {
        sendMessageToUi(msg);
    }


    public static void post(Runnable r) {
        postUi(r);
    }

    /**
     * send and dispatch deliver to one listener on the UI thread (see sendMessage); post(Message)
     * broadcasts to every listener on both threads.
     */
    public static void send(Message msg) {
        sendMessageToUi(msg);
    }

    /**
     * Same route as send.
     */
    public static void dispatch(Message msg) {
        sendMessageToUi(msg);
    }

    public static void post(Message msg) {
        // Overload by argument type: post(Runnable) runs on the UI thread, post(Message)
        // broadcasts on both loopers.
        broadcastToBackground(msg);
    }

    public static void register(MessageListener l) {
        addListener(l);
    }

    public static void unregister(MessageListener l) {
        removeListener(l);
    }


    public static void postDelayed(Runnable r, long delayMillis) {
        postUiDelayed(r, delayMillis);
    }
}
