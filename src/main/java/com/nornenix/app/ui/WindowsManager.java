/*
 * Keeps AbsWindow views layered over an Activity's content, keyed by integer id in insertion
 * order. show() initialises a window and adds it under a shared lock, handing it
 * mIWindowStateChange; that callback's dismiss path posts removal of the entry and then notifies
 * the window's own listener. dismiss() finds a window by view id and asks it to dismiss itself,
 * while onKeyEvent() turns a back press into onKeyBack() and dismiss() on the newest window. Query
 * methods report emptiness and whether id 900000000 is present or last.
 */
package com.nornenix.app.ui;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nornenix.Logger;
import com.nornenix.app.APP;

import java.util.LinkedHashMap;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class WindowsManager
{
    private Activity mActivity;

    /**
     * Insertion order matters: onKeyEvent and hasDefaultWindow walk to the last entry to find the
     * newest window. Putting an id that is already a key keeps its original position, so a
     * re-added window does not become the newest.
     */
    private LinkedHashMap<Integer, AbsWindow> mWindowMap;

    private FrameLayout.LayoutParams mLayoutParams;
    
    protected static final Logger.LogConfig LOG = new Logger.LogConfig()
    {
        @Override
        public String tag()
        {
            return WindowsManager.class.getSimpleName();
        }

        @Override
        public int logLevel()
        {
            return 0;
        }
    };
    /**
     * Static, so one lock is shared by every WindowsManager instance; it guards additions and
     * posted removals.
     */
    public static final ReentrantLock mReentrantLock = new ReentrantLock();

    public WindowsManager(Activity activity)
    {
        mActivity = activity;
        mWindowMap = new LinkedHashMap<Integer, AbsWindow>();
        mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }
 
    /**
     * Registers the window, gives it the state-change callback, attaches it full-size over the
     * activity content and shows it, all under the lock. If any step throws, the map entry is
     * dropped and the view detached from its parent, so a failed add leaves neither behind.
     */
    private void addWindowView(final int id, final AbsWindow view)
    {
        Logger.trace(LOG, "---------------addWindowView--------->id: " + id);
        try
        {
            mReentrantLock.lock();
            // A window whose id is still in the map and already has a view in the activity is not
            // added again.
            if (mActivity.getWindow().findViewById(id) != null)
            {
                AbsWindow window = mWindowMap.get(id);
                if (window != null)
                {
                    return;
                }
            }
            mWindowMap.put(id, view);
            view.setIWindowStateChange(mIWindowStateChange);
            mActivity.getWindow().addContentView(view, mLayoutParams);
            view.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mWindowMap.remove(id);
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
            {
                parent.removeView(view);
            }
        }
        finally
        {
            mReentrantLock.unlock();
        }
    }

    /**
     * The removal is posted through APP's handler, so it happens later rather than during the
     * caller's call. The entry and its view are removed together under the lock, and an id with no
     * entry changes nothing.
     */
    private void removeView(final int key)
    {
        APP.getHandler().post(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    mReentrantLock.lock();
                    AbsWindow window = mWindowMap.get(key);
                    if (window != null)
                    {
                        Logger.log(LOG, "----------tryCloseWindow------------");
                        ViewGroup parent = (ViewGroup) window.getParent();
                        if (parent != null)
                        {
                            parent.removeView(window);
                        }
                        mWindowMap.remove(key);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    mReentrantLock.unlock();
                }

            }

        });
    }

    /**
     * Passed to each window in addWindowView; it relays show and dismiss events to the window's
     * OnWindowStateChangedListener when one is set.
     */
    private IWindowStateChange mIWindowStateChange = new IWindowStateChange()
    {

        @Override
        public void onWindowShow(int lastWindowId, AbsWindow mWindow)
        {
            Logger.log(LOG, "----------onWindowShow-----------");

            if (mWindow.getOnWindowStateChangedListener() != null)
            {
                mWindow.getOnWindowStateChangedListener().onOpened(lastWindowId);
            }
        }

        @Override
        public void onWindowDismiss(int lastWindowId, AbsWindow mWindow)
        {
            Logger.log(LOG, "---------onWindowDismiss-------");
            // Because removeView only posts the work, the map may still hold lastWindowId when
            // onClosed runs below.
            removeView(lastWindowId);
            if (mWindow.getOnWindowStateChangedListener() != null)
            {
                mWindow.getOnWindowStateChangedListener().onClosed(lastWindowId);
            }
        }
    };

    /**
     * A null window is ignored. initWindow(id) runs before addWindowView, which looks the id up
     * among the activity's views to detect a duplicate.
     */
    public void show(int id, AbsWindow window)
    {
        if (window != null)
        {
            Logger.log(LOG, "----------show------------");
            window.initWindow(id);
            addWindowView(id, window);
        }
    }

    /**
     * Acts only on a view found in the activity with this id, and casts it, so that view must be
     * an AbsWindow. The map is not changed here.
     */
    public void dismiss(int id)
    {
        View view = mActivity.getWindow().findViewById(id);
        if (view != null)
        {
            AbsWindow window = (AbsWindow) view;
            window.dismiss();
        }
    }

    public boolean isWindowMapNotEmpty()
    {
        return mWindowMap.size() != 0;
    }

    /**
     * Closes the most recently added window on a back key press.
     */
    public boolean onKeyEvent(KeyEvent event)
    {

        // Returns false when no window is open, for actions other than down or up, and for any key
        // except back.
        boolean result = false;
        if (mWindowMap.isEmpty())
        {
            return false;
        }

        int action = event.getAction();
        if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP)
        {
            return false;
        }

        int keycode = event.getKeyCode();
        if (keycode == KeyEvent.KEYCODE_BACK)
        {
            // Only back key-down closes a window; the matching key-up is consumed with no further
            // action, so one press closes one window.
            if (KeyEvent.ACTION_UP == action)
            {
                return true;
            }
            AbsWindow window = null;
            Set<Entry<Integer, AbsWindow>> entryset = mWindowMap.entrySet();
            // The loop leaves the last entry's window, the newest one; with ids 1 then 2 added,
            // window 2 is dismissed.
            for (Entry<Integer, AbsWindow> entry : entryset)
            {
                window = entry.getValue();
            }
            if (window != null)
            {
                window.onKeyBack();
                window.dismiss();
                result = true;
            }
        }
        return result;
    }

    public boolean isDefaultOrEmpty()
    {
        // True when id 900000000 is present or the map is empty.
        return mWindowMap.containsKey(900000000) || mWindowMap.containsKey(900000000) ||  mWindowMap.isEmpty() ;
    }

    public void clear()
    {
        // Empties the map only; window views already added stay attached to the activity.
        mWindowMap.clear();
    }

    public boolean isEmpty()
    {
        // Every branch gives the same answer as mWindowMap.isEmpty(): a non-empty map yields
        // false, and an empty map yields true.
        boolean result = true;
        if (!mWindowMap.isEmpty())
        {
            result = false;
        }
        else
        {
            if (mWindowMap.containsKey(900000000))
            {
            }
            else
            {
                if (mWindowMap.size() > 0)
                {
                    result = false;
                }
            }
        }
        return result;
    }

    public boolean isContainDefault()
    {
        return mWindowMap.containsKey(900000000);
    }

    public boolean isContainsKey(int id)
    {
        boolean result = false;
        try
        {
            result = mWindowMap.containsKey(id);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @return whether the most recently added window is the default one
     */
    public boolean hasDefaultWindow()
    {
        Entry<Integer, AbsWindow> lastEntry = null;
        Set<Entry<Integer, AbsWindow>> entryset = mWindowMap.entrySet();
        for (Entry<Integer, AbsWindow> entry : entryset)
        {
            lastEntry = entry;
        }
        if (lastEntry != null)
        {
            // The key is unboxed, so the comparison is by value; an empty map returns false.
            if (lastEntry.getKey() == 900000000)
            {
                return true;
            }
        }
        return false;
    }

    public AbsWindow getWindow()
    {
        return getWindow(900000000);
    }

    public AbsWindow getWindow(int id)
    {
        return mWindowMap.get(id);
    }

}
