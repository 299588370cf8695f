/*
 * Single callback through which CallAgent delivers every event.
 */
package com.android.sdk.call;

public interface CallObserver {
    void notify(final CallEvent event);
}
