package com.aldazo.siteclues.mtrparts;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.aldazo.siteclues.mtrparts.model.User;
import com.aldazo.siteclues.mtrparts.network.NetworkTransaction;

import io.github.inflationx.viewpump.ViewPump;
import timber.log.Timber;

/**
 * Process-wide state: the logged-in user, and the activity now showing, which the network layer
 * and the session-expired dialog use.
 */
public class MyApplication extends Application {

    private static MyApplication instance = null;

    public User user = null;
    // Set in each activity's onResume
    public Activity mActivity = null;
    // Set by MainActivity; Utility falls back to it when given no context
    public Context mContext = null;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Timber.plant(new Timber.DebugTree());
        NetworkTransaction.initializeInstance(this);
        ViewPump.init(ViewPump.builder().build());
    }

    /**
     * Keeps the given user as the current one; callers read it back from the user field.
     */
    public void setUserAnalytics(User user) {
        this.user = user;
        Timber.d("user %d of type %d", user.id, user.user_typeID);
    }
}
