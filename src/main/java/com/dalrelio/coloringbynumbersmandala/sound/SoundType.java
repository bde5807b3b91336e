/*
 * The set of sound kinds handed to the shared sound player, such as a click.
 */
package com.dalrelio.coloringbynumbersmandala.sound;

import com.popkovanton.utils.sound.ISoundType;

public enum SoundType implements ISoundType {

    CLICK,

    WIN,

    TWEET,

    COLOR_WIN
}
