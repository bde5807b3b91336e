/*
 * Unlock options a dialog reports: watch a video or subscribe.
 */
package com.dalrelio.coloringbynumbersmandala.ui.dialog.unlock;

public enum UnlockPictureType {
    VIDEO,
    SUBSCRIBE,
}
