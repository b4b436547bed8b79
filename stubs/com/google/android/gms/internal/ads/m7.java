package com.google.android.gms.internal.ads;

import java.util.HashMap;
import java.util.Map;

/** Plain stand-in for the ad SDK's obfuscated m7: the flag store, read as h_2.c().b(flag). */
public final class m7 {
    public static final m7 h_2 = new m7();
    final Map<Object, Object> flags = new HashMap<>();

    public m7 c() {
        return this;
    }

    public Object b(Object flag) {
        return flags.getOrDefault(flag, Boolean.FALSE);
    }
}
