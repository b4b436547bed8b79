/*
 * Listens for uq events on behalf of an ml1 owner under one key. When an event has j set, it marks
 * that key true in the owner's map and calls X with three values from J(owner).
 */
package com.google.android.gms.internal.ads;

final class ll1 implements vq {
    final ml1 c;
    final String b;

    ll1(ml1 owner, String key) {
        this.c = owner;
        this.b = key;
    }

    @Override
    public final void T(uq event) {
        if (((Boolean) m7.h_2.c().b(ny.z1)).booleanValue()) {
            synchronized (this) {
                if (event.j) {
                    // Only the path taken when the ny.z1 flag is on checks J(owner) for null and
                    // holds this object's lock, so updates through the same listener are
                    // serialised.
                    if (ml1.J(this.c) == null) {
                        return;
                    }
                    ml1.L(this.c).put(this.b, Boolean.TRUE);
                    this.c.X(ml1.J(this.c).v(), ml1.J(this.c).A(), ml1.J(this.c).D(), true);
                    return;
                }
                return;
            }
        }
        if (event.j) {
            ml1.L(this.c).put(this.b, Boolean.TRUE);
            this.c.X(ml1.J(this.c).v(), ml1.J(this.c).A(), ml1.J(this.c).D(), true);
        }
    }
}
