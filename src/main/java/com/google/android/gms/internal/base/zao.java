package com.google.android.gms.internal.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

public final class zao extends ContextCompat {
    @Deprecated
    @Nullable
    public static Intent zaa(Context context, @Nullable BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // In this branch a.a() was just true, so the flags argument is 2. Otherwise the overload
        // without flags is used. The return is the sticky intent or null.
        if (a.a()) {
            return context.registerReceiver(broadcastReceiver, intentFilter, true != a.a() ? 0 : 2);
        }
        return context.registerReceiver(broadcastReceiver, intentFilter);
    }
}
