// Stand-in for Google Mobile Ads 19.x (com.google.android.gms.ads): the ad services are not
// rebuilt. Ads "load" at once, show as small placeholder dialogs on the resumed activity, and
// report the listener calls the real SDK makes, so both the rewarded and the cancelled paths of
// the app run.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.lang.ref.WeakReference;

public class MobileAds {

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static RewardedVideoAd rewardedVideoAd;
    private static WeakReference<Activity> resumed = new WeakReference<>(null);
    private static WeakReference<Application> tracked = new WeakReference<>(null);

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The real SDK starts its ad services here; this only begins tracking the resumed activity
        // and reports completion on the next main-loop turn.
        trackResumedActivity(context);
        MAIN.post(() -> listener.onInitializationComplete(new InitializationStatus() {}));
    }

    /** One rewarded video object for the whole process, as in the real SDK. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        trackResumedActivity(context);
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd(context);
        }
        return rewardedVideoAd;
    }

    /** The activity an ad is shown over: the resumed one, else the one that asked for the ad. */
    public static Activity host(Context fallback) {
        // The real MobileAds has no host method; the placeholder ads use this one to pick the
        // activity they show over.
        Activity activity = resumed.get();
        if (activity == null && fallback instanceof Activity) {
            activity = (Activity) fallback;
        }
        return activity;
    }

    private static void trackResumedActivity(Context context) {
        Application application = (Application) context.getApplicationContext();
        if (tracked.get() == application) {
            if (context instanceof Activity && resumed.get() == null) {
                resumed = new WeakReference<>((Activity) context);
            }
            return;
        }
        // a new application, as in a new process: watch its activities
        tracked = new WeakReference<>(application);
        resumed = new WeakReference<>(context instanceof Activity ? (Activity) context : null);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity activity) { resumed = new WeakReference<>(activity); }
            @Override public void onActivityCreated(Activity activity, Bundle bundle) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }
            @Override public void onActivityDestroyed(Activity activity) {
                if (resumed.get() == activity) {
                    resumed = new WeakReference<>(null);
                }
            }
        });
    }
}
