/*
 * Turns connectivity broadcasts into change events for subclasses. Each broadcast triggers a fresh
 * network check, which is compared with the last result seen, and onAction is called only when the
 * two differ.
 */
package com.elnedor.okulaile.Broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnedor.okulaile.Helpers.NetworkHelpers;

/**
 * Reports connectivity changes: onAction(10) when the connection is lost, onAction(0) when it
 * comes back. A broadcast that leaves the state as last seen is ignored, and so is the sticky one
 * that registration delivers: onResume has checked the network then.
 */
public abstract class NetworkBroadcastReceiver extends BroadcastReceiver {

    /**
     * This is null until the first broadcast arrives, so there is no earlier state to compare
     * against yet.
     */
    private Boolean lastConnected;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = NetworkHelpers.CheckNetwork(context, false);
        // On the first broadcast, any non-sticky broadcast counts as a change. After that, only a
        // flip counts: a last value of true followed by false does, while true followed by true
        // does not.
        boolean changed = lastConnected == null ? !isInitialStickyBroadcast() : lastConnected != connected;
        // The stored state is updated even when nothing is reported, so the next broadcast is
        // compared with this one.
        lastConnected = connected;
        if (changed)
            onAction(connected ? 0 : 10);
    }

    protected abstract void onAction(int modeId);
}
