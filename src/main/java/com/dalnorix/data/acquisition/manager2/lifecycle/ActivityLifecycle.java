/*
 * Turns Android activity callbacks into app-level start, exit, foreground and background signals,
 * and passes each to the AbsLifecycle hook that dispatches it. A single callbacks object is
 * registered on the Application. It shares state across callbacks: a list of weak activity
 * references, a started-minus-stopped counter, and two flags. Created and destroyed calls drive
 * app start and exit through the list size. Started and stopped calls drive foreground and
 * background through the counter. The flags stop a configuration change, such as a rotation, from
 * reading as the app leaving and coming back.
 */
package com.dalnorix.data.acquisition.manager2.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class ActivityLifecycle extends AbsLifecycle {

    private static volatile ActivityLifecycle instance;

    /**
     * Double-checked locking on the volatile field, so threads racing on the first call still
     * share one instance.
     */
    public static ActivityLifecycle getInstance() {
        if (instance == null) {
            synchronized (ActivityLifecycle.class) {
                if (instance == null) {
                    instance = new ActivityLifecycle();
                }
            }
        }
        return instance;
    }

    private ActivityLifecycle() {

    }

    /**
     * Every branch registers the callbacks on an Application, casting the application context when
     * the argument is not one itself; an Activity argument is also added to activities before any
     * callback for it has fired.
     */
    @Override
    public void register(Context context) {
        if (context == null) {
            return;
        }
        if (context instanceof Application) {
            registerCallbacks((Application) context);
        } else if (context instanceof Activity) {
            activities.add(new WeakReference<Activity>((Activity) context));
            registerCallbacks((Application) context.getApplicationContext());
        } else {
            registerCallbacks((Application) context.getApplicationContext());
        }
    }

    /**
     * Mirrors register without touching activities, so tracked references stay until
     * onActivityDestroyed prunes them.
     */
    @Override
    public void unregister(Context context) {
        if (context == null) {
            return;
        }
        if (context instanceof Application) {
            unregisterCallbacks((Application) context);
        } else if (context instanceof Activity) {
            unregisterCallbacks((Application) ((Activity) context).getApplicationContext());
        } else {
            unregisterCallbacks((Application) context.getApplicationContext());
        }
    }

    /**
     * Removing the callbacks before adding them means calling register several times never adds
     * the same callbacks object twice.
     */
    private void registerCallbacks(Application app) {
        app.unregisterActivityLifecycleCallbacks(callbacks);
        app.registerActivityLifecycleCallbacks(callbacks);
    }

    private void unregisterCallbacks(Application app) {
        app.unregisterActivityLifecycleCallbacks(callbacks);
    }

    /**
     * Incremented on every start and decremented on every stop; reaching zero or below on a stop
     * is the cue for going to the background.
     */
    private int foregroundCount = 0;
    /**
     * Set when the last tracked activity is destroyed during a configuration change, so the
     * recreated activity's onActivityCreated does not report a new app start.
     */
    private boolean recreating = false;
    /**
     * Set when the last started activity stops during a configuration change, so the next
     * onActivityStarted does not report a return to the foreground.
     */
    private boolean restarting = false;
    private Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Example: the only activity rotates. On stop, count 1 -> 0 and restarting is set. On
            // destroy, the list empties and recreating is set. On the new instance's create, the
            // list is empty but recreating suppresses onAppStart. On its start, count is 0 but
            // restarting suppresses onForeground, and count becomes 1.
            if (activities.size() <= 0 && !recreating) {
                onAppStart();
            }
            recreating = false;
            activities.add(new WeakReference<Activity>(activity));
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The flag is cleared after this check whether or not it was set, so it only ever
            // suppresses the very next start.
            if (foregroundCount <= 0 && !restarting) {
                onForeground();
            }
            restarting = false;
            foregroundCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The count is decremented before the check, so the stop of the last started activity
            // sees 0 here.
            foregroundCount--;
            if (foregroundCount <= 0) {
                if (activity.isChangingConfigurations()) {
                    restarting = true;
                } else {
                    onBackground();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Removal goes through the iterator so the list can shrink during the walk; references
            // already cleared by the collector are pruned at the same time.
            Iterator<WeakReference<Activity>> iterator = activities.iterator();
            while (iterator.hasNext()) {
                WeakReference<Activity> next = iterator.next();
                if (next.get() == null || next.get() == activity) {
                    iterator.remove();
                }
            }
            // Only an empty list after pruning counts as app exit, unless this destroy is part of
            // a configuration change.
            if (activities.size() <= 0) {
                if (activity.isChangingConfigurations()) {
                    recreating = true;
                } else {
                    onAppExit();
                }
            }
        }
    };

    /**
     * Holds weak references so the list never keeps a destroyed activity alive; entries leave only
     * in onActivityDestroyed.
     */
    private ArrayList<WeakReference<Activity>> activities = new ArrayList<>();

}
