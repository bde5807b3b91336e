/*
 * Fans every analytics event out to the ILogSend senders registered through setLogSend, calling
 * them in the order they were added. A few events are reported only once by keeping flags in the
 * default SharedPreferences: a picture start until its session finishes, the first level and its
 * finish once while the stored preferences last, and the first palette colour once per picture.
 * Build it with newInstance and chain setLogSend calls before sending events, since each event
 * reaches only the senders already in the list.
 */
package com.dalrelio.coloringbynumbersmandala.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Analytics implements ILogSend {

    /**
     * Used as a whole key, not as a prefix; a missing value reads as true, so it stays true until
     * the first sendFirstLevel writes false.
     */
    private static final String FIRST_LEVEL_TAG = "first_level_";
    private static final String FIRST_LEVEL_NAME_TAG = "first_level_name";
    private static final String FINISH_COLORING = "finish_coloring";
    private static final String START_COLORING = "start_coloring";
    /**
     * Prefix joined with the picture name, which gives one flag per picture for
     * firstColorInPalette.
     */
    private static final String FIRST_COLOR_USE = "first_level_use_";
    private static final String FIRST_LEVEL_FINISH = "first_level_finish";

    /**
     * Senders in registration order; duplicates are kept, so adding one sender twice makes it
     * receive each event twice.
     */
    private ArrayList<ILogSend> logSends = new ArrayList<>();
    /**
     * One editor reused by every gated event; each use ends with commit, which writes
     * synchronously before the senders are called.
     */
    private SharedPreferences.Editor prefsEditor;
    private WeakReference<SharedPreferences> prefs;

    private Analytics(Context context) {
        prefs = new WeakReference<>(PreferenceManager.getDefaultSharedPreferences(context));
        prefsEditor = prefs.get().edit();
        prefsEditor.apply();
    }

    public static Analytics newInstance(Context context) {
        return new Analytics(context);
    }

    /**
     * Returns this so calls can be chained, e.g. newInstance(ctx).setLogSend(a).setLogSend(b).
     */
    public Analytics setLogSend(ILogSend logSend) {
        logSends.add(logSend);
        return this;
    }

    /**
     * Not part of ILogSend: for each sender it calls appInstall when the flag is true and appOpen
     * when false, because this class's own appOpen and appInstall overrides have empty bodies.
     */
    public void appOpen(boolean installFirstTime) {
        for (ILogSend logSend : logSends) {
            if (installFirstTime) {
                logSend.appInstall();
            } else {
                logSend.appOpen();
            }
        }
    }

    @Override
    public void startColoringPicture(String name, float percentOfProgress) {
        // The flag for this name is set and committed before dispatch, so repeated starts of the
        // same picture are dropped until finishColoringSession clears it. Example: two calls with
        // "rose" report once; after finishColoringSession("rose", ...) the next start reports
        // again.
        if (!prefs.get().getBoolean(START_COLORING + name, false)) {
            prefsEditor.putBoolean(START_COLORING + name, true);
            prefsEditor.commit();
            for (ILogSend logSend : logSends) {
                logSend.startColoringPicture(name, percentOfProgress);
            }
        }
    }

    @Override
    public void startColoringSession(String name, float percentOfProgress) {
        for (ILogSend logSend : logSends) {
            logSend.startColoringSession(name, percentOfProgress);
        }
    }

    @Override
    public void finishColoringSession(String picName, String tag, float percentOfProgress, int savedImagesCount) {
        // Every finish reaches the senders; only afterwards is the start flag reset.
        for (ILogSend logSend : logSends) {
            logSend.finishColoringSession(picName, tag, percentOfProgress, savedImagesCount);
        }
        // The cleared key is built from picName, so a later start is reported again only when picName
        // equals the name given to startColoringPicture.
        prefsEditor.putBoolean(START_COLORING + picName, false);
        prefsEditor.commit();
    }

    @Override
    public void consumeUsed(String consumeType, String picName) {
        for (ILogSend logSend : logSends) {
            logSend.consumeUsed(consumeType, picName);
        }
    }

    @Override
    public void consumeBuy(String consumeType, String picName) {
        for (ILogSend logSend : logSends) {
            logSend.consumeBuy(consumeType, picName);
        }
    }


    @Override
    public void sendFirstLevel(String name) {
        // The first call stores false, records the name and reports; later calls with any name do
        // nothing. Example: sendFirstLevel("rose") reports, then sendFirstLevel("lily") is
        // dropped.
        if (prefs.get().getBoolean(FIRST_LEVEL_TAG, true)) {
            prefsEditor.putBoolean(FIRST_LEVEL_TAG, false);
            prefsEditor.putString(FIRST_LEVEL_NAME_TAG, name);
            prefsEditor.commit();
            for (ILogSend logSend : logSends) {
                logSend.sendFirstLevel(name);
            }
        }
    }

    @Override
    public void sendFirstLevelFinish(String name) {
        // Reports at most once, and only for the name recorded by sendFirstLevel; null names stop
        // here. Example: with first level "rose", ("lily") is ignored and ("rose") reports and
        // sets the flag. Before any first level the stored name defaults to " ", so ordinary names
        // never match.
        if (name != null && !prefs.get().getBoolean(FIRST_LEVEL_FINISH, false)) {
            if (prefs.get().getString(FIRST_LEVEL_NAME_TAG, " ").equals(name)) {
                prefsEditor.putBoolean(FIRST_LEVEL_FINISH, true);
                prefsEditor.commit();
                for (ILogSend logSend : logSends) {
                    logSend.sendFirstLevelFinish(name);
                }
            }
        }
    }

    @Override
    public void imageClick(String name) {
        for (ILogSend logSend : logSends) {
            logSend.imageClick(name);
        }
    }

    @Override
    public void promoClick(String packageName) {
        for (ILogSend logSend : logSends) {
            logSend.promoClick(packageName);
        }
    }

    @Override
    public void rate(String source) {
        for (ILogSend logSend : logSends) {
            logSend.rate(source);
        }
    }

    @Override
    public void share(String source) {
        for (ILogSend logSend : logSends) {
            logSend.share(source);
        }
    }

    @Override
    public void shareImage(String imageName) {
        for (ILogSend logSend : logSends) {
            logSend.shareImage(imageName);
        }
    }

    @Override
    public void subscribedSuccess(String category) {
    }

    @Override
    public void subscribedButtonClick(String category) {
        for (ILogSend logSend : logSends) {
            logSend.subscribedButtonClick(category);
        }
    }

    @Override
    public void purchaseEvent(float amountDollar, int amountCent, int quantity, String eventType, String itemType, String screenName) {
        for (ILogSend logSend : logSends) {
            logSend.purchaseEvent(amountDollar, amountCent, quantity, eventType, itemType, screenName);
        }
    }

    @Override
    public void firstColorInPalette(String picName, int colorGroupNumber) {
        // Gated once per picName value. Each picture reports its first colour use a
        // single time.
        if (!prefs.get().getBoolean(FIRST_COLOR_USE + picName, false)) {
            prefsEditor.putBoolean(FIRST_COLOR_USE + picName, true);
            prefsEditor.commit();
            for (ILogSend logSend : logSends) {
                logSend.firstColorInPalette(picName, colorGroupNumber);
            }
        }
    }

    @Override
    public void onAdLoaded(String type, String adNetwork) {
        for (ILogSend logSend : logSends) {
            logSend.onAdLoaded(type, adNetwork);
        }
    }

    @Override
    public void onAdFailedToLoad(String errorCode, String type, String adNetwork) {
        for (ILogSend logSend : logSends) {
            logSend.onAdFailedToLoad(errorCode, type, adNetwork);
        }
    }

    @Override
    public void onAdOpened(String type, String adNetwork) {
        for (ILogSend logSend : logSends) {
            logSend.onAdOpened(type, adNetwork);
        }
    }

    @Override
    public void onAdClicked(String type, String adNetwork) {
        for (ILogSend logSend : logSends) {
            logSend.onAdClicked(type, adNetwork);
        }
    }

    @Override
    public void appInstall() {
    }

    @Override
    public void appOpen() {
    }
}
