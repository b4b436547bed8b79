package com.google.android.gms.internal.ads;

/** Plain stand-in for the ad SDK's obfuscated m94: a provider, as l11 implements it. */
public interface m94 {
    Object zzb();
}
