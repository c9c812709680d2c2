// Stand-in for the fr.maxcom libmedia library (not on Maven Central): only the members the app calls.
package fr.maxcom.libmedia;

import android.content.Context;

public class Licensing {

    /** The library's own registration; nothing to do in the stand-in. */
    public static void allow(Context context) {
    }
}
