package com.google.android.gms.internal.ads;

/** Plain stand-in for the ad SDK's obfuscated dm0: holds the shared bj3. */
public final class dm0 {
    public static final bj3 a = new bj3();
}
