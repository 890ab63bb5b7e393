/*
 * Keeps a process-wide reference to the Application and tracks activities through lifecycle
 * callbacks, so code without a Context can reach the app and close every open screen. init must
 * run first: it stores the Application that getApp returns and registers callbacks that fill a
 * weak-reference list of created activities and track the most recently created, started or
 * resumed one. Destroy events prune that list, and exit or finishAllActivity finish every live
 * activity in it and empty it. Weak references keep this helper from holding destroyed activities
 * in memory.
 */
package com.sytadex.app.Common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public final class ApplicationUtil {

    private static Application sApplication;

    /**
     * Throws, so the class cannot be instantiated even through reflection.
     */
    private ApplicationUtil() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Init utils.
     * <p>Init it in the class of Application.</p>
     *
     * @param app application
     */
    public static void init(final Application app) {
        ApplicationUtil.sApplication = app;
        app.registerActivityLifecycleCallbacks(ApplicationUtil.mCallbacks);
    }

    /**
     * Return the context of Application object.
     *
     * @return the context of Application object
     */
    public static Application getApp() {
        // Throws NullPointerException with this message if init has not run yet.
        Objects.requireNonNull(ApplicationUtil.sApplication, "u should init first");
        return ApplicationUtil.sApplication;
    }

    /**
     * Save the top activity.
     */
    static WeakReference<Activity> sTopActivityWeakRef;

    /**
     * 更新栈顶Activity
     */
    private static void setTopActivityWeakRef(Activity activity) {
        // Replaces the reference only when there is none or it points elsewhere; a cleared
        // reference returns null from get(), so equals fails and it is replaced too.
        if (sTopActivityWeakRef == null || !activity.equals(sTopActivityWeakRef.get())) {
            sTopActivityWeakRef = new WeakReference<>(activity);
        }
    }

    /**
     * One weak reference per created activity, in creation order; entries are added on create and
     * removed on destroy or by finishAllActivity.
     */
    static List<WeakReference<Activity>> sActivityList = new LinkedList<>();
    private static Application.ActivityLifecycleCallbacks mCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            sActivityList.add(new WeakReference<>(activity));
            setTopActivityWeakRef(activity);
        }


        @Override
        public void onActivityStarted(Activity activity) {
            setTopActivityWeakRef(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            setTopActivityWeakRef(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // drop the reference to the destroyed activity and any cleared references
            Iterator<WeakReference<Activity>> iterator = sActivityList.iterator();
            while (iterator.hasNext()) {
                Activity item = iterator.next().get();
                // Compares by identity and also drops entries whose activity was already garbage
                // collected.
                if (item == null || item == activity) {
                    iterator.remove();
                }
            }
        }
    };

    /**
     * Exit the application.
     */
    public static void exit() {
        finishAllActivity();
    }

    /**
     * Finish all Activies.
     */
    public static void finishAllActivity() {
        // Size is read once; cleared entries are skipped, and the list is emptied afterwards
        // whatever each finish did.
        for (int i = 0, len = sActivityList.size(); i < len; i++) {
            if (sActivityList.get(i).get() != null) {
                sActivityList.get(i).get().finish();
            }
        }
        sActivityList.clear();
    }
}
