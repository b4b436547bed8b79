package com.google.android.gms.internal.ads;

import java.util.HashMap;
import java.util.Map;

/** Plain stand-in for the ad SDK's obfuscated ml1: the state that ll1 marks and reports. */
public class ml1 {
    a d;
    final Map<String, Boolean> e = new HashMap<>();

    static a J(ml1 owner) {
        return owner.d;
    }

    static Map<String, Boolean> L(ml1 owner) {
        return owner.e;
    }

    void X(String v, String a, String d, boolean z) {
    }

    static final class a {
        private final String v;
        private final String a;
        private final String d;

        a(String v, String a, String d) {
            this.v = v;
            this.a = a;
            this.d = d;
        }

        String v() {
            return v;
        }

        String A() {
            return a;
        }

        String D() {
            return d;
        }
    }
}
