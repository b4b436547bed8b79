package com.google.android.gms.internal.base;

import android.os.Build;

/** Plain stand-in for the base library's obfuscated a: whether receivers take export flags. */
public final class a {
    public static boolean a() {
        return Build.VERSION.SDK_INT >= 33;
    }
}
