/*
 * Keeps one shared instance and ignores the Context argument.
 */
package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for Firebase Analytics (Google's service, which cannot be reached here): the app only
 * gets the instance and logs nothing through it.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }
}
