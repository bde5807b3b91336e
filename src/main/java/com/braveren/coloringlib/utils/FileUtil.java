/*
 * Resolves where offline and saved picture files are found, and keeps the storage-permission
 * answer in process-wide static state. That answer is false until setPermissionWriteDenied is
 * called, and it resets when the process restarts.
 */
package com.braveren.coloringlib.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the picture files live, shared with the app's thumbnail loader, and the answer to the
 * storage permission request.
 */
public class FileUtil {
    /** Assets folder of the offline pictures: the assets root. */
    public static final String ASSET_DIR = "";

    /**
     * Static, so every caller in the process shares one answer.
     */
    private static boolean permissionWriteDenied;

    /** Path of an offline picture file for AssetManager.open ("file:///android_asset/" + it for a URI). */
    public static String assetPath(String name) {
        // Since ASSET_DIR is empty, the path is just the name, relative to the assets root.
        return ASSET_DIR + name;
    }

    /** The folder of saved progress thumbnails, named by their pic_mName. */
    public static File getSaveMinDir(Context context, String dir) {
        // The folder sits inside the app's private files directory; this only builds the File and
        // does not create the folder.
        return new File(context.getFilesDir(), dir);
    }

    /** Records the answer to the storage permission request: true when it was granted. */
    public static void setPermissionWriteDenied(boolean granted) {
        // Stores the opposite of the argument: passing true, meaning granted, clears the denied
        // flag.
        permissionWriteDenied = !granted;
    }

    /** True once the storage permission request was answered with a refusal, so it is not asked again. */
    public static boolean isPermissionWriteDenied() {
        return permissionWriteDenied;
    }
}
