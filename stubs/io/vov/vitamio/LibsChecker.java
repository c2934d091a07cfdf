// Stand-in for Vitamio's native-library check (io.vov.vitamio.LibsChecker): the stand-in player
// needs no native libraries, so the check passes.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
    public static boolean checkVitamioLibs(Activity activity, int errorMessageId, int libsResId) {
        return true;
    }
}
