/*
 * Unit tests, run under Robolectric, that pin down three library classes by what they visibly do:
 * what l11.zzb returns for each provider result, when ll1.T writes to its owner's map e and calls
 * X, and what zao.zaa returns and delivers for a sticky broadcast. The only shared static state is
 * the flag map in m7.h_2, which the ll1 test writes and the After method clears, so that no flag
 * carries over into another test.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.internal.base.zao;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LibraryFilesTest {

    /**
     * Runs after every test, so a ny.z1 flag left true by the ll1 test does not leak into
     * whichever test runs next in this process.
     */
    @After
    public void flagOff() {
        m7.h_2.flags.clear();
    }

    @Test
    public void l11GivesOneAh1OnlyWhenTheJsonProviderGivesJson() {
        i11 source = new i11();
        // With the third provider returning null the set is empty; with a JSONObject factory as
        // third provider exactly one ah1 comes out, holding the first provider's object as a and
        // dm0.a as b.
        Set<?> none = (Set<?>) new l11(() -> source, () -> null, () -> null).zzb();
        assertTrue(none.isEmpty());
        Set<?> one = (Set<?>) new l11(() -> source, () -> null, JSONObject::new).zzb();
        ah1 made = (ah1) one.iterator().next();
        assertEquals(1, one.size());
        assertSame(source, made.a);
        assertSame(dm0.a, made.b);
    }

    /** An ml1 that records each X call. */
    private static final class Recorder extends ml1 {
        final List<String> calls = new ArrayList<>();

        @Override
        void X(String v, String a, String d, boolean z) {
            // Joins the four arguments into one string per call, so a single expected string such
            // as vADtrue checks all four and their order at once.
            calls.add(v + a + d + z);
        }
    }

    /**
     * Only j is set; the ll1 test passes false and then true to see which event T acts on.
     */
    private static uq event(boolean j) {
        uq event = new uq();
        event.j = j;
        return event;
    }

    @Test
    public void ll1MarksItsKeyAndCallsXOnlyForSetEvents() {
        // Runs the same checks with ny.z1 off and then on: in both cases an event with j false
        // leaves the list and the map e empty, while j true stores TRUE under the key and calls X
        // once with d's three strings.
        for (boolean flag : new boolean[] {false, true}) {
            m7.h_2.flags.put(ny.z1, flag);
            Recorder owner = new Recorder();
            owner.d = new ml1.a("v", "A", "D");
            ll1 listener = new ll1(owner, "key");
            listener.T(event(false));
            assertTrue(owner.calls.isEmpty() && owner.e.isEmpty());
            listener.T(event(true));
            assertEquals(Boolean.TRUE, owner.e.get("key"));
            assertEquals(List.of("vADtrue"), owner.calls);
        }

        // Here d is never assigned, and with the flag on even an event with j true neither marks
        // the key nor calls X.
        m7.h_2.flags.put(ny.z1, true);
        Recorder owner = new Recorder();
        new ll1(owner, "key").T(event(true));
        assertTrue(owner.calls.isEmpty() && owner.e.isEmpty());
    }

    @Test
    public void zaoRegistersTheReceiverAndReturnsTheStickyIntent() {
        Context context = RuntimeEnvironment.getApplication();
        Intent sticky = new Intent("sticky.ACTION").putExtra("n", 7);
        // The broadcast is sent before the receiver exists, so zaa can only return it, with n
        // equal to 7, because it was sent sticky.
        context.sendStickyBroadcast(sticky);
        List<Intent> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        };
        Intent returned = zao.zaa(context, receiver, new IntentFilter("sticky.ACTION"));
        assertEquals(7, returned.getIntExtra("n", 0));
        // This later broadcast reaches the receiver only once the main looper runs, hence idle
        // before counting; the check asks for at least one delivery rather than an exact count.
        context.sendBroadcast(new Intent("sticky.ACTION"));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(received.size() >= 1);
    }
}
