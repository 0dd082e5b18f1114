/*
 * Process-wide registry of play actions, kept newest first. PlayActionImpl adds itself in startApi
 * and removes itself in reset, and the list holds weak references so actions can be collected.
 * Queries walk the list from the front. getLastPlayingAction returns the newest action still
 * alive, and isPlaying checks the getState code of each live action.
 */
package com.dalnorix.data.acquisition.manager2.playAction;

import com.dalnorix.data.acquisition.ISTCPlayAction;
import com.dalnorix.data.acquisition.beanExternal.IPlayData;
import com.dalnorix.data.acquisition.data2.SessionInfo;
import com.dalnorix.data.acquisition.data2.storage.ReportSink;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class PlayActionManagerImpl implements ISTCPlayActionManager {

    private static volatile PlayActionManagerImpl instance;
    private SessionInfo dataContext;
    private ReportSink dataStore;
    private ArrayList<WeakReference<ISTCPlayActionInternal>> actions;

    private PlayActionManagerImpl(SessionInfo dataContext, ReportSink dataStore) {
        this.dataContext = dataContext;
        this.dataStore = dataStore;
        actions = new ArrayList<>();
    }

    /**
     * Double-checked lazy singleton: the context and store from the first call are kept, and the
     * arguments of later calls are ignored.
     */
    public static PlayActionManagerImpl getInstance(SessionInfo dataContext, ReportSink dataStore) {
        if (instance == null) {
            synchronized (PlayActionManagerImpl.class) {
                if (instance == null) {
                    instance = new PlayActionManagerImpl(dataContext, dataStore);
                }
            }
        }
        return instance;
    }

    @Override
    public ISTCPlayAction playActionCreate(IPlayData playData) {
        return new PlayActionImpl(this, dataContext, dataStore, playData);
    }


    @Override
    public ISTCPlayActionInternal getLastPlayingAction() {
        // Returns the newest live action whatever its state, or null when the list is empty or
        // every referent has been collected.
        if (actions != null && actions.size() > 0) {
            Iterator<WeakReference<ISTCPlayActionInternal>> iterator = actions.iterator();
            while (iterator.hasNext()) {
                WeakReference<ISTCPlayActionInternal> reference = iterator.next();
                if (reference != null && reference.get() != null) {
                    return reference.get();
                }
            }
        }
        return null;
    }

    @Override
    public boolean isPlaying() {
        if (actions != null && actions.size() > 0) {
            Iterator<WeakReference<ISTCPlayActionInternal>> iterator = actions.iterator();
            while (iterator.hasNext()) {
                WeakReference<ISTCPlayActionInternal> reference = iterator.next();
                if (reference != null && reference.get() != null) {
                    // Any live action whose code is not 6, 7, 8, 9 or 16 counts as playing.
                    // getState returns 6 while a pause stamp is open, so an action mid-pause
                    // counts as not playing.
                    if (reference.get().getState() != 6
                            && reference.get().getState() != 7
                            && reference.get().getState() != 8
                            && reference.get().getState() != 9
                            && reference.get().getState() != 16) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean hasPlayAction() {
        // Also counts stale entries, because collected actions are pruned only by
        // unregisterAction.
        return actions.size() > 0;
    }

    public void registerAction(ISTCPlayActionInternal action) {
        // Inserting at index 0 keeps the most recent action first, which getLastPlayingAction
        // depends on.
        actions.add(0, new WeakReference<>(action));
    }

    public void unregisterAction(ISTCPlayActionInternal action) {
        // Removes the matching action and any collected entries in the same pass.
        Iterator<WeakReference<ISTCPlayActionInternal>> iterator = actions.iterator();
        while (iterator.hasNext()) {
            WeakReference<ISTCPlayActionInternal> reference = iterator.next();
            if (reference.get() != null && reference.get() != action) {
                continue;
            }
            iterator.remove();
        }
    }

}
