/* Plain stand-in for a Crashlytics class, under its shipped name: writes a session's application data. */
package com.crashlytics.android.c;

import java.util.Arrays;

class Ia {
    static void a(h output, String first, String apiKey, String second, String third, String fourth, int number,
                  String unityVersion) {
        output.written.addAll(Arrays.asList(first, apiKey, second, third, fourth, number, unityVersion));
    }
}
