// Stand-in for the popkovanton Utils library (JitPack only, not served here): the marker type of
// the keys a sound is played by.
package com.popkovanton.utils.sound;

public interface ISoundType {
}
