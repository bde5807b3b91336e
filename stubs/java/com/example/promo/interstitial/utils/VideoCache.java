// Stand-in for the private promo library (com.example.promo), which no registry serves: the media
// cache of the custom interstitial, kept in the app's cache folder, with its click link and show
// time in its own preferences.
package com.example.promo.interstitial.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.example.promo.RetrofitCustom.PromoApi;
import com.example.promo.interstitial.data.model.Interstitial;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;
import retrofit2.Response;

public final class VideoCache {

    private static final String TAG = "VideoCache";
    private static final String KEY_MEDIA_PATH = "media_path";
    private static final String KEY_CLICK_LINK = "click_link";

    private static VideoCache instance;

    private final File folder;
    private final SharedPreferences prefs;
    private final Executor executor = Executors.newSingleThreadExecutor();

    private VideoCache(Context context) {
        folder = new File(context.getCacheDir(), "video_cache");
        prefs = context.getSharedPreferences("promo_interstitial", Context.MODE_PRIVATE);
    }

    public static synchronized VideoCache getInstance(Context context) {
        if (instance == null) {
            instance = new VideoCache(context.getApplicationContext());
        }
        return instance;
    }

    /** The cache set up by getInstance(Context), or null before. */
    public static synchronized VideoCache getInstance() {
        return instance;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    /** Downloads the media on a worker thread; once whole, it becomes the cached media. */
    public void cache(Interstitial interstitial) {
        executor.execute(() -> download(interstitial));
    }

    /** Path of the cached media file, or null when none is cached. */
    public String getMediaPath() {
        String path = prefs.getString(KEY_MEDIA_PATH, null);
        return path != null && new File(path).isFile() ? path : null;
    }

    public String getClickLink() {
        return prefs.getString(KEY_CLICK_LINK, null);
    }

    private void download(Interstitial interstitial) {
        String url = interstitial.getMediaLink();
        File file = new File(folder, Uri.parse(url).getLastPathSegment());
        File part = new File(folder, file.getName() + ".part");
        try {
            Response<ResponseBody> response = PromoApi.create(PromoApi.INTERSTITIAL_BASE_URL).download(url).execute();
            if (!response.isSuccessful() || response.body() == null) {
                Log.w(TAG, "media not cached: HTTP " + response.code());
                return;
            }
            folder.mkdirs();
            try (ResponseBody body = response.body(); BufferedSink sink = Okio.buffer(Okio.sink(part))) {
                sink.writeAll(body.source());
            }
            if (part.renameTo(file)) {
                prefs.edit()
                        .putString(KEY_MEDIA_PATH, file.getAbsolutePath())
                        .putString(KEY_CLICK_LINK, interstitial.getClickLink())
                        .apply();
            }
        } catch (IOException e) {
            Log.w(TAG, "media not cached", e);
        }
    }
}
