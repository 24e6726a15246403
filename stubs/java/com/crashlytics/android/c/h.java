/* Plain stand-in for a Crashlytics class, under its shipped name: the output that session data is written to. */
package com.crashlytics.android.c;

import java.util.ArrayList;
import java.util.List;

class h {
    final List<Object> written = new ArrayList<>();
}
