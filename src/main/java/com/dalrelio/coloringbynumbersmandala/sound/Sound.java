/*
 * Loads four raw sounds into one SoundPool once per process and plays them by type. getInstance
 * builds the single instance on its first call; the constructor stores the sample id that
 * SoundPool.load returns for each type, and playSound looks that id up.
 */
package com.dalrelio.coloringbynumbersmandala.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.dalrelio.coloringbynumbersmandala.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * Process-wide player of the app's short sounds, one raw tone per SoundType. It keeps only the
 * application context, so it can be created before MyApplication.instance is set.
 */
public class Sound {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static Sound sound;

    private final SoundPool soundPool;
    private final Map<SoundType, Integer> soundIds = new EnumMap<>(SoundType.class);

    public static Sound getInstance(Context context) {
        if (sound == null) {
            sound = new Sound(context.getApplicationContext());
        }
        return sound;
    }

    private Sound(Context context) {
        // At most four sounds play at once.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(4)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
                .build();
        soundIds.put(SoundType.CLICK, soundPool.load(context, R.raw.click, 1));
        soundIds.put(SoundType.WIN, soundPool.load(context, R.raw.win, 1));
        soundIds.put(SoundType.TWEET, soundPool.load(context, R.raw.tweet, 1));
        soundIds.put(SoundType.COLOR_WIN, soundPool.load(context, R.raw.color_win, 1));
    }

    public void playSound(SoundType soundType) {
        // Plays once (loop 0) at full volume and normal rate; a type with no id in the map unboxes
        // null and throws.
        soundPool.play(soundIds.get(soundType), 1f, 1f, 1, 0, 1f);
    }
}
