package com.google.android.gms.internal.ads;

/** Plain stand-in for the ad SDK's obfuscated ny: the flag keys. */
public final class ny {
    public static final String z1 = "z1";
}
