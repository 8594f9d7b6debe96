/*
 * Keeps banner listeners grouped by card id in a map of lists. Adding creates a card's list on
 * first use, and removal drops a card's whole group at once.
 */
package com.nornenix.bookcity;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.List;

public class BannerListenerRegistry {
    private ArrayMap<String, List<BannerListener>> listeners=new ArrayMap<>();

    public void addListener(BannerListener listener,String cardId){
        List<BannerListener> listenerList = listeners.get(cardId);
        if (listenerList==null){
            listenerList=new ArrayList<>();
            listeners.put(cardId,listenerList);
        }

        listenerList.add(listener);
    }

    public void removeListeners(String cardId){
        listeners.remove(cardId);
    }

    public void clear()
    {
        listeners.clear();
    }

    public List<BannerListener> getListeners(String cardId){
        // Returns null for a card id that never had a listener added or was removed, so callers
        // must check.
        return listeners.get(cardId);
    }
}
