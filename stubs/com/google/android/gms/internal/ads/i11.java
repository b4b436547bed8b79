package com.google.android.gms.internal.ads;

/** Plain stand-in for the ad SDK's obfuscated i11: what l11's first provider gives. */
public class i11 {
}
