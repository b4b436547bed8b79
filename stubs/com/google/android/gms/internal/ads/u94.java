package com.google.android.gms.internal.ads;

/** Plain stand-in for the ad SDK's obfuscated u94: its null check. */
public final class u94 {
    public static Object b(Object value) {
        if (value == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable provider");
        }
        return value;
    }
}
