package com.google.android.gms.internal.ads;

/** Plain stand-in for the ad SDK's obfuscated ah1: pairs an i11 with its bj3. */
public final class ah1 {
    final i11 a;
    final bj3 b;

    public ah1(i11 a, bj3 b) {
        this.a = a;
        this.b = b;
    }
}
