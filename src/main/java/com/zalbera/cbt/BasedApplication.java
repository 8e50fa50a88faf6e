/*
 * Tracks the app's activities and installs a process-wide crash handler. A lifecycle callback
 * records the activity most recently created or resumed, and keeps a list of every activity
 * created but not yet destroyed. When the handler reports a crash, it uses that shared state to
 * finish the other activities and add the trace to the log. It then opens the feedback screen from
 * the current activity and exits the process.
 */
package com.zalbera.cbt;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.zalbera.cbt.Methods.Logger;
import com.zalbera.cbt.activities.FeedbackActivity;
import com.zalbera.sdk.crashhandler.PeanutUncaughtExceptionHandler;

import java.util.ArrayList;
import java.util.List;

public class BasedApplication extends Application {
    /**
     * Activity most recently created or resumed; the crash handler starts the feedback screen from
     * it.
     */
    private Activity activity;
    /**
     * Activities created and not yet destroyed, so that a crash report can close them all
     * together.
     */
    private List<Activity> shouldBeFinishedActivities = new ArrayList<>();
    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                BasedApplication.this.activity = activity;
                shouldBeFinishedActivities.add(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                BasedApplication.this.activity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                shouldBeFinishedActivities.remove(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }
        });
        // Runs after the callbacks are registered, so activity tracking is already in place when
        // the handler becomes the default.
        Initialization();
    }

    private void Initialization() {
        PeanutUncaughtExceptionHandler p=new PeanutUncaughtExceptionHandler();
        p.init(this);
        p.setLogcatEnabled(true);
        p.setOnExceptionCaught(new PeanutUncaughtExceptionHandler.OnExceptionCaught() {
            @Override
            public void OnCaught(Thread t, Throwable ex) {

            }

            @Override
            public void OnCaught(String basic, String exception) {
                // The current activity is taken out first so the loop leaves it open: it is needed
                // to start the feedback screen and is finished only after that.
                shouldBeFinishedActivities.remove(activity);
                for (Activity activity1 : shouldBeFinishedActivities) {
                    activity1.finish();
                }
                Logger.Add("==========Crash Trace==========");
                Logger.Add(basic);
                Logger.Add(exception);
                // The collected log, which now ends with the crash trace, is passed in the "log"
                // extra.
                activity.startActivity(new Intent(activity , FeedbackActivity.class).putExtra("log", Logger.Get()));
                activity.finish();
                System.exit(0);
            }
        });
        Thread.setDefaultUncaughtExceptionHandler(p);
    }
}
