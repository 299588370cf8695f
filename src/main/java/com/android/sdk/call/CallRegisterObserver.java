/*
 * Keeps only registration events, casts them and reports isSuccess. Subclasses implement
 * onRegisterStateChanged, and every other event type is ignored.
 */
package com.android.sdk.call;

public abstract class CallRegisterObserver implements CallObserver {
    @Override
    public void notify(CallEvent event) {
        switch (event.getEventType()) {
            case CallEvent.CALL_EVENT_REGISTER: {
                CallEvent.CallEventRegister evt = (CallEvent.CallEventRegister)event;
                onRegisterStateChanged(evt.isSuccess);
                break;
            }
        }
    }

    public abstract void onRegisterStateChanged(final boolean isRegisterSuccess);
}
