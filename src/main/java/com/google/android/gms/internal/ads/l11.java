/*
 * Supplies a set built from three aa4 providers: it reads an i11 from a and the shared dm0.a
 * value, and returns either no elements or one ah1 wrapping both.
 */
package com.google.android.gms.internal.ads;

import java.util.Collections;
import java.util.Set;

public final class l11 implements m94 {
    private final aa4 a;
    private final aa4 b;
    private final aa4 c;

    public l11(aa4 a, aa4 b, aa4 c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public final Object zzb() {
        i11 source = (i11) this.a.zzb();
        bj3 dependency = dm0.a;
        u94.b(dependency);
        Set set;
        // Only whether c yields null matters, and its value itself is never used, so a null result
        // gives the empty set.
        if (this.c.zzb() == null) {
            set = Collections.emptySet();
        } else {
            set = Collections.singleton(new ah1(source, dependency));
        }
        u94.b(set);
        return set;
    }
}
