package com.google.android.gms.internal.ads;

/** Plain stand-in for the ad SDK's obfuscated bj3: the dependency that dm0.a holds. */
public class bj3 {
}
