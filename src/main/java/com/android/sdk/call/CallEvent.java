/*
 * Events that CallAgent broadcasts. The base class carries only an integer type, and each nested
 * subclass adds the fields of one callback. Observers switch on getEventType and then cast, so
 * each type constant must always be paired with its matching subclass, as CallAgent does.
 */
package com.android.sdk.call;

public class CallEvent{
    private static final String TAG = "CallEvent";

    public static final int CALL_EVENT_REGISTER = 0;
    public static final int CALL_EVENT_CALL_STATE = 1;
    public static final int CALL_EVENT_PLAY_TONE = 2;
    public static final int CALL_EVENT_REPORT_IPCAMERA = 3;

    private int event;

    public CallEvent(int evt){
        this.event = evt;
    }

    public int getEventType(){
        return event;
    }

    public static class CallEventRegister extends CallEvent{
        /**
         * Package-private, so only code in this package, such as CallRegisterObserver, can read
         * the registration result.
         */
        boolean isSuccess;
        public CallEventRegister(int eventType) {
            super(eventType);
        }
    }

    public static class CallStateChangedEvent extends CallEvent{
        public int call;
        public int state;
        public int substate;
        public int options;
        public String number;
        public String name;
        public int statuscode;
        public CallStateChangedEvent(int eventType) {
            super(eventType);
        }
    }

    public static class CallEventPlayTone extends CallEvent{
        public int toneType;
        public CallEventPlayTone(int eventType) {
            super(eventType);
        }
    }

    public static class CallEventReportIPCamera extends CallEvent{
        public String address;
        public String name;
        public String password;
        public String port;
        public String type;
        public CallEventReportIPCamera(int eventType) {
            super(eventType);
        }
    }
}
