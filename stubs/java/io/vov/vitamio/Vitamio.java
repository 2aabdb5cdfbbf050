// Stand-in for Vitamio (io.vov.vitamio): playback goes to Android's own MediaPlayer, so there is
// no native library to unpack and initialising always succeeds.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    private static boolean sInitialized;

    /**
     * The raw resource that held Vitamio's native libraries is not needed any more; it may be 0.
     */
    public static boolean initialize(Context ctx, int rawLibsId) {
        sInitialized = true;
        return sInitialized;
    }
}
