/*
 * Receives loading events on the main thread, from start through byte progress to the final
 * result.
 */
package com.braveren.coloringlib.observers;

/**
 * Follows ColoringLib.InitGameAsync on the main thread: start, progress (bytes read) and the end.
 */
public interface LoadingPictureObserver {
    void onPreExecute();

    void onProgressUpdate(Integer... values);

    /**
     * Sets the progress bar's upper bound in bytes.
     */
    void setMaxProgress(int maxProgress);

    /**
     * Loading ended; result is false when the picture could not be loaded.
     */
    void startGameFromAsync(boolean result);
}
