package com.google.android.gms.internal.ads;

/** Plain stand-in for the ad SDK's obfuscated aa4: a provider that l11 reads. */
public interface aa4 {
    Object zzb();
}
