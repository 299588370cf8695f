/*
 * Dispatches call-state, tone and camera events to abstract handlers after casting each to its
 * subclass, and ignores registration events. A call-state event always reaches onCallStateChanged
 * first; when options is 64 and state is STATE_CONNECT, onInnerBroadcastIncomingAndConnected then
 * fires as well.
 */
package com.android.sdk.call;

public abstract class CallStateObserver implements CallObserver {

    @Override
    public void notify(CallEvent event) {
        switch (event.getEventType()) {
            case CallEvent.CALL_EVENT_CALL_STATE: {
                CallEvent.CallStateChangedEvent evt = (CallEvent.CallStateChangedEvent)event;
                onCallStateChanged(evt);

                // Runs after onCallStateChanged for the same event. Both conditions must hold:
                // options 64 with any other state triggers nothing extra.
                if (evt.options == 64 && evt.state == CallUtils.STATE_CONNECT) {
                    onInnerBroadcastIncomingAndConnected();
                }
                break;
            }

            case CallEvent.CALL_EVENT_PLAY_TONE: {
                CallEvent.CallEventPlayTone evt = (CallEvent.CallEventPlayTone)event;
                onPlayTone(evt.toneType);
                break;
            }

            case CallEvent.CALL_EVENT_REPORT_IPCAMERA: {
                CallEvent.CallEventReportIPCamera evt = (CallEvent.CallEventReportIPCamera)event;
                onReportIPCameraInfo(evt);
                break;
            }

            default:
                break;
        }
    }

    public abstract void onCallStateChanged(final CallEvent.CallStateChangedEvent evt);
    public abstract void onInnerBroadcastIncomingAndConnected();
    public abstract void onReportIPCameraInfo(final CallEvent.CallEventReportIPCamera evt);
    public abstract void onPlayTone(final int toneType);
}
