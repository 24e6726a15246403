/* Plain stand-in for a Crashlytics class, under its shipped name: the members that z uses. */
package com.crashlytics.android.c;

import java.io.IOException;

class S {
    interface b_2 {
        void a(h output) throws IOException;
    }

    static class AppData {
        String a;
    }

    final AppData p = new AppData();
    String w;
}
