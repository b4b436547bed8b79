package com.google.android.gms.internal.ads;

/** Plain stand-in for the ad SDK's obfuscated uq: an event, j telling whether it is set. */
public class uq {
    public boolean j;
}
