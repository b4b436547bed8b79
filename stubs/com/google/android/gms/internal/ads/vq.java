package com.google.android.gms.internal.ads;

/** Plain stand-in for the ad SDK's obfuscated vq: a listener of uq events. */
public interface vq {
    void T(uq event);
}
