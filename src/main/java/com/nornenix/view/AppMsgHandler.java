/*
 * A process-wide Handler queues AppMsg objects and shows them one at a time. add enqueues a
 * message, loads the shared fade animations once, and runs processQueue. processQueue looks at the
 * head: if it is not showing, it posts a display; otherwise it checks again after the message's
 * full on-screen time. display attaches and fades in the view, then schedules a dismiss after the
 * message's duration. animateOut fades the view out, drops it from the queue, removes or hides it,
 * and posts another queue pass so the next message can appear.
 */
package com.nornenix.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.LinkedList;
import java.util.Queue;

/**
 * App Message handles "displaying each AppMsg one at a time" logic
 */
class AppMsgHandler extends Handler
{

    /**
     * Loaded from the activity of the first message ever added and reused for every later message.
     */
    private Animation inAnimation;

    private Animation outAnimation;

    /**
     * Created on the first getInstance call; the no-argument Handler constructor binds it to that
     * caller's Looper, so all later messages run on that thread.
     */
    private static AppMsgHandler instance;

    /**
     * The head stays queued while it is on screen; only animateOut or remove takes it out, and
     * that is how processQueue knows to wait.
     */
    private Queue<AppMsg> queue = new LinkedList<>();

    /**
     * The three what codes that handleMessage switches on; they only need to differ from each
     * other.
     */
    private static final int MSG_PROCESS_QUEUE = 794631;

    private static final int MSG_DISMISS = -1040155167;

    private static final int MSG_DISPLAY = -1040157475;

    /**
     * For views kept in the layout (removeOnDismiss false), this turns the view GONE once the
     * fade-out finishes, so it stops taking up space.
     */
    private static class HideAnimationListener implements Animation.AnimationListener
    {

        private AppMsg appMsg;

        @Override
        public void onAnimationEnd(Animation animation)
        {
            if (!appMsg.isRemoveOnDismiss())
            {
                appMsg.getView().setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }

        @Override
        public void onAnimationStart(Animation animation)
        {

        }

        private HideAnimationListener(AppMsg appMsg)
        {
            this.appMsg = appMsg;
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot create two handlers.
     */
    static synchronized AppMsgHandler getInstance()
    {
        if (null == instance)
        {
            instance = new AppMsgHandler();
        }
        return instance;

    }

    private AppMsgHandler()
    {

    }

    /**
     * Add an AppMsg to the queue
     *
     * @param appMsg The AppMsg to be queued for showing
     */
    void add(AppMsg appMsg)
    {
        queue.add(appMsg);

        // The animations are loaded once and never reloaded, even for messages from other
        // activities.
        if (inAnimation == null)
        {
            inAnimation = AnimationUtils.loadAnimation(appMsg.getActivity(), android.R.anim.fade_in);
        }

        if (outAnimation == null)
        {
            outAnimation = AnimationUtils.loadAnimation(appMsg.getActivity(), android.R.anim.fade_out);
        }

        // If the head is already showing, this only schedules a later check, so the new message
        // waits its turn.
        processQueue();
    }

    /**
     * Immediately remove an AppMsg using an animation
     *
     * @param appMsg The Appmsg to be removed
     */
    void remove(AppMsg appMsg)
    {
        // Messages that are not queued are ignored. removeMessages cancels every pending dismiss
        // on this handler before the message is faded out.
        if (queue.contains(appMsg))
        {
            removeMessages(MSG_DISMISS);

            // Drop it from the queue
            queue.remove(appMsg);

            // Remove the appmsg
            animateOut(appMsg);
        }
    }

    /**
     * Clear and all internal state
     */
    void clearAll()
    {
        // Only the queue and pending messages are dropped; a view already attached to an activity
        // stays there.
        if (null != queue)
        {
            queue.clear();
        }

        removeMessages(MSG_PROCESS_QUEUE);
        removeMessages(MSG_DISPLAY);
        removeMessages(MSG_DISMISS);
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case MSG_DISMISS:
            {
                animateOut((AppMsg)msg.obj);
                break;
            }
            case MSG_DISPLAY:
            {
                display((AppMsg)msg.obj);
                break;
            }
            case MSG_PROCESS_QUEUE:
            {
                processQueue();
                break;
            }
            default:
            {
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Display the AppMsg view
     */
    private void display(AppMsg appMsg)
    {
        View view = appMsg.getView();

        // A view kept after an earlier dismiss is still attached, so it is only made visible again
        // rather than added a second time.
        if (view.getParent() == null)
        {
            appMsg.getActivity().addContentView(view, appMsg.getLayoutParams());
        }

        view.startAnimation(inAnimation);
        if (view.getVisibility() != View.VISIBLE)
        {
            view.setVisibility(View.VISIBLE);
        }

        // The dismiss fires getDuration milliseconds after the fade-in starts, for example 3000 ms
        // for LENGTH_SHORT.
        Message completeMsg = obtainMessage(MSG_DISMISS);
        completeMsg.obj = appMsg;

        sendMessageDelayed(completeMsg, appMsg.getDuration());
    }

    /**
     * Process the queue of AppMsg.
     */
    private void processQueue()
    {
        if (queue.isEmpty())
        {
            return;
        }

        // The head is peeked rather than polled, so it stays queued while it is displayed.
        AppMsg appMsg = queue.peek();
        // Messages with no activity are dropped, and the next one is tried right away.
        if (appMsg.getActivity() == null)
        {
            queue.poll();
            processQueue();
            return;
        }

        if (!appMsg.isShowing())
        {
            Message message = obtainMessage(MSG_DISPLAY);
            message.obj = appMsg;
            sendMessage(message);
        }
        else
        {
            // Example: a 3000 ms message with 400 ms fades is checked again 3800 ms later.
            long delay = appMsg.getDuration() + inAnimation.getDuration() + outAnimation.getDuration();
            sendMessageDelayed(obtainMessage(MSG_PROCESS_QUEUE), delay);
        }
    }

    /**
     *Remove the AppMsg view
     */
    private void animateOut(AppMsg appMsg)
    {
        // A null parent means the view is already detached; nothing happens, and no queue pass is
        // posted.
        ViewGroup parent = (ViewGroup)appMsg.getView().getParent();
        if (parent != null)
        {
            // The single shared outAnimation gets a new listener on each call, which replaces the
            // listener of any earlier message.
            outAnimation.setAnimationListener(new HideAnimationListener(appMsg));

            appMsg.getView().startAnimation(outAnimation);

            // Remove from the queue
            queue.remove(appMsg);

            // Remove the view from the layout
            if (appMsg.isRemoveOnDismiss())
            {
                parent.removeView((appMsg.getView()));
            }
            else
            {
                appMsg.getView().setVisibility(View.INVISIBLE);
            }

            // The next pass is posted rather than called directly, so it runs on a later turn of
            // the looper.
            sendMessage(obtainMessage(MSG_PROCESS_QUEUE));
        }
    }

}
