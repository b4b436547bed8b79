package com.google.android.gms.internal.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.util.PlatformVersion;

public final class zao extends ContextCompat {
    @Deprecated
    @Nullable
    public static Intent zaa(Context context, @Nullable BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // In this branch isAtLeastT() was just true, so the flags argument is RECEIVER_EXPORTED.
        // Otherwise the overload without flags is used. The return is the sticky intent or null.
        if (PlatformVersion.isAtLeastT()) {
            return context.registerReceiver(broadcastReceiver, intentFilter, true != PlatformVersion.isAtLeastT() ? 0 : Context.RECEIVER_EXPORTED);
        }
        return context.registerReceiver(broadcastReceiver, intentFilter);
    }
}
