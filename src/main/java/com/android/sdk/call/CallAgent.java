/*
 * Wraps the call manager agent singleton as one process-wide SIP client. The lazily built instance
 * attaches itself as registration and call listener, then initializes the manager. sipRegister
 * fills an XML configuration template with the caller's account and network values. It then
 * starts, re-registers or restarts the manager, depending on whether it has run before and whether
 * the local IP changed. Call controls forward straight to the manager, and manager callbacks
 * become CallEvent subclasses broadcast to every added CallObserver.
 */
package com.android.sdk.call;

import android.content.Context;

import com.obbefen.soho.ipphone.RegisterListener;
import com.obbefen.soho.ipphone.TcCallManagerListener;
import com.obbefen.soho.ipphone.ObbefenCallManagerAgent;

import java.util.concurrent.CopyOnWriteArrayList;

public class CallAgent implements RegisterListener,TcCallManagerListener {
    /**
     * Copy-on-write list, so observers can be added or removed from any thread, even while
     * notifyObservers is iterating.
     */
    private CopyOnWriteArrayList<CallObserver> obs;
    /**
     * Runs once, on the first getInstance call. Both listeners are attached before
     * InitCallManager, and sipRegister's first-start path relies on this init having already
     * happened.
     */
    private CallAgent() {
        obs = new CopyOnWriteArrayList<>();
        ObbefenCallManagerAgent.Instance().registerRAListener(this);
        ObbefenCallManagerAgent.Instance().addUAListener(this);
        ObbefenCallManagerAgent.Instance().InitCallManager();
    }

    /**
     * Holder idiom: the JVM builds instance when this class is first initialized, which happens
     * inside the first getInstance call, and guarantees it is built exactly once.
     */
    static class CallAgentHolder {
        static CallAgent instance = new CallAgent();
    }

    public static CallAgent getInstance(){
        return CallAgentHolder.instance;
    }

    /**
     * Null is rejected with NullPointerException. An observer already present by equals is not
     * added twice, so it never receives duplicate events.
     */
    public void addObserver(CallObserver observer) {
        if (null == observer) {
            throw new NullPointerException();
        }
        if (!obs.contains(observer)) {
            obs.add(observer);
        }
    }

    /**
     * Removing an observer that was never added, or null, leaves the list unchanged.
     */
    public void delObserver(CallObserver observer) {
        obs.remove(observer);
    }

    /**
     * The list size is reread on each step, so an observer appended during delivery is reached in
     * the same pass. Delivery runs on whatever thread the manager's callback arrived on.
     */
    private void notifyObservers(CallEvent event){
        for (int i=0; i<obs.size(); i++){
            obs.get(i).notify(event);
        }
    }

    /**
     * These two keepalive helpers pass 0, the same line index that the call controls below pass.
     */
    public void sipKeepAliveRegister() {
        ObbefenCallManagerAgent.Instance().UISendSIPRegister(0);
    }

    public void sipNatKeepAlive() {
        ObbefenCallManagerAgent.Instance().UISendSIPNATKeepalive(0);
    }

    /**
     * isBoot records whether StartCallManager has been called, and localIP remembers the local
     * address used at that point. sipRegister compares against localIP to pick between
     * re-registering and a full restart.
     */
    private boolean isBoot = false;
    private String localIP = "";
    /**
     * Builds the full configuration and applies it. keepalive is doubled into the registration
     * expiry. egwIp may be null; when set and different from serverIp, it becomes the proxy and
     * registrar while serverIp becomes the outbound proxy. cxt is only used on the very first
     * start.
     */
    public void sipRegister(Context cxt,String user,String pwd,String serverIp,String egwIp,String localIp, String localMac,String sipPort,String userAgent,int keepalive){
          // Every default that the replace calls below target must stay spelled exactly as written
          // here, including the opening tag. Otherwise that replace silently matches nothing and
          // the default is sent unchanged.
          final String  tempConf = "<Config>" +
                "<System_DTMFType>1</System_DTMFType>"+
                "<System_ForwardTimeOut>voicemail</System_ForwardTimeOut>"+
                "<System_ForwardTimeOutTime>20</System_ForwardTimeOutTime>"+
                "<System_DND>0</System_DND>"+
                "<System_AutoAnswer>0</System_AutoAnswer>"+
                "<System_CallCompletion>0</System_CallCompletion>"+
                "<System_TransferOnHook>0</System_TransferOnHook>"+
                "<System_EnableHoldReminder>0</System_EnableHoldReminder>"+
                "<System_HoldReminderInterval>60</System_HoldReminderInterval>"+
                "<System_SIP_SessionTime>60</System_SIP_SessionTime>"+
                "<System_SIP_MinSE>30</System_SIP_MinSE>"+
                "<System_SIP_RegisterTime>180</System_SIP_RegisterTime>"+
                "<System_SilenceSuppression>0</System_SilenceSuppression>"+
                "<System_RFC2833Payload>101</System_RFC2833Payload>"+
                "<System_CallWaiting>0</System_CallWaiting>"+
                "<System_UserAgent></System_UserAgent>"+
                "<System_MAC>112233445566</System_MAC>"+
                "<System_EGW_KEY></System_EGW_KEY>"+
                "<System_RingingTimeout>90</System_RingingTimeout>"+
                "<NetworkType>1</NetworkType>"+
                "<IPAddress>192.168.1.4</IPAddress>"+
                "<IPAddressV6>::</IPAddressV6>"+
                "<IPSubnetMask>255.255.255.0</IPSubnetMask>"+
                "<IPGateway>192.168.1.1</IPGateway>"+
                "<IPDomainServer1>192.168.1.1</IPDomainServer1>"+
                "<LocalSipPort>7070</LocalSipPort>"+
                "<LocalSecuritySipPort>7071</LocalSecuritySipPort>"+
                "<RTPPortStart>49105</RTPPortStart>"+
                "<RTPTos>0</RTPTos>"+
                "<SIPSingnalTos>0</SIPSingnalTos>"+
                "<Network_NATtype>0</Network_NATtype>"+
                "<Line_Enable>1</Line_Enable>"+
                "<Line_Extention>101</Line_Extention>"+
                "<Line_User>101</Line_User>"+
                "<Line_Password>101</Line_Password>"+
                "<Line_DisplayName>101</Line_DisplayName>"+
                "<Line_SipProxy>192.168.1.10</Line_SipProxy>"+
                "<Line_SipProxyPort>5060</Line_SipProxyPort>"+
                "<Line_SipRegistrar>192.168.1.10</Line_SipRegistrar>"+
                "<Line_SipRegistrarPort>5060</Line_SipRegistrarPort>"+
                "<Line_BKSipRegistrarPort>5060</Line_BKSipRegistrarPort>"+
                "<Line_SipOutboundProxy>0.0.0.0</Line_SipOutboundProxy>"+
                "<Line_SipOutboundPort>5060</Line_SipOutboundPort>"+
                "<Line_MWI_Address>0.0.0.0</Line_MWI_Address>"+
                "<Line_MWI_Port>5060</Line_MWI_Port>"+
                "<Line_VoiceMailAccount>voicemail</Line_VoiceMailAccount>"+
                "<Line_DialPlan>8000</Line_DialPlan>"+
                "<Line_PTime>1</Line_PTime>"+
                "<Line_Codec1>3</Line_Codec1>"+
                "<Line_Codec2>0</Line_Codec2>"+
                "<Line_Codec3>1</Line_Codec3>"+
                "<Line_Codec4>255</Line_Codec4>"+
                "<Line_Codec5>255</Line_Codec5>"+
                "<Line_Codec6>255</Line_Codec6>"+
                "<Line_Codec7>255</Line_Codec7>"+
                "<Line_G723_Bitrate>0</Line_G723_Bitrate>"+
                "<Line_G726_Bitrate>0</Line_G726_Bitrate>"+
                "<Line_CLIP>1</Line_CLIP>"+
                "<Line_CLIR>0</Line_CLIR>"+
                "<Line_SRTP_Type>0</Line_SRTP_Type>"+
                "<Line_PickupKey>**</Line_PickupKey>"+
                "<Line_EnableRTPStatistic>0</Line_EnableRTPStatistic>"+
                "<Line_RTPStatisticServer>0.0.0.0</Line_RTPStatisticServer>"+
                "<Line_RTPStatisticServerPort>10000</Line_RTPStatisticServerPort>"+
                "<Line_NATtype>0</Line_NATtype>"+
                "<Line_STUNServer>stunserver.org</Line_STUNServer>"+
                "<Line_STUNPort>3478</Line_STUNPort>"+
                "<Line_STUNUser/>"+
                "<Line_STUNPasswd/>"+
                "<Line_SipTransport>0</Line_SipTransport>"+
                "<Line_ServiceProvider>4</Line_ServiceProvider>"+
                "<Line_IntercomCode>*80</Line_IntercomCode>"+
                "<Line_SIPRegExpireTime>60</Line_SIPRegExpireTime>"+
                "<Line_EnableVideo>1</Line_EnableVideo>"+
                "<Line_VideoCodec1>6</Line_VideoCodec1>"+
                "<Line_VideoCodec2>255</Line_VideoCodec2>"+
                "<Line_VideoCodec3>255</Line_VideoCodec3>"+
                "<Line_VideoCodec4>255</Line_VideoCodec4>"+
                "<Line_VideoCodec5>255</Line_VideoCodec5>"+
                "<Line_VideoCodec6>255</Line_VideoCodec6>"+
                "</Config>";
        // Fill the template defaults with this device's account and network settings
        String xmlUser = escapeXml(user);
        // User and password are escaped before insertion so characters such as < or & cannot break
        // the XML. A null user or password ends up as the text null, since escapeXml returns null
        // and string concatenation prints it.
        String xmlPwd = escapeXml(pwd);
        // Each pattern includes the opening tag plus its default value, so only that element
        // changes. For example, the Line_User pattern cannot touch Line_Extention, although both
        // default to the same text. keepalive 30 yields a Line_SIPRegExpireTime of 60.
        String xml = tempConf.replace( "<IPAddress>192.168.1.4" , "<IPAddress>"+localIp)
                .replace("<IPGateway>192.168.1.1" , "<IPGateway>"+ serverIp)
                .replace("<IPDomainServer1>192.168.1.1" , "<IPDomainServer1>"+ serverIp)
                .replace( "<Line_Extention>101" , "<Line_Extention>"+xmlUser )
                .replace( "<Line_User>101" , "<Line_User>"+xmlUser)
                .replace("<Line_DisplayName>101" , "<Line_DisplayName>"+xmlUser)
                .replace( "<Line_Password>101" , "<Line_Password>"+xmlPwd)
                .replace("<Line_SIPRegExpireTime>60", "<Line_SIPRegExpireTime>"+(keepalive*2))
                .replace("<System_MAC>112233445566", "<System_MAC>"+localMac);
        CallUtils.logPrint(CallAgent.class, "*******RegisterActivity:--->set Line_SIPRegExpireTime="+keepalive*2);

        CallUtils.logPrint(CallAgent.class, "init serverIp ip  =="+serverIp);
        // With no gateway address, or one equal to serverIp, proxy and registrar both become
        // serverIp, and the outbound proxy keeps its template default.
        if (egwIp != null) {
            CallUtils.logPrint(CallAgent.class, "init sip egw wan ip  =="+egwIp);
            if(!egwIp.equalsIgnoreCase(serverIp)){
                CallUtils.logPrint(CallAgent.class, "init sip serverIp  =="+serverIp);
                // Gateway differs from the server: traffic goes out through serverIp as outbound
                // proxy, while the gateway is the proxy and registrar.
                xml = xml.replace("<Line_SipOutboundProxy>0.0.0.0", "<Line_SipOutboundProxy>"+ serverIp)
                        .replace("<Line_SipProxy>192.168.1.10", "<Line_SipProxy>"+egwIp)
                        .replace("<Line_SipRegistrar>192.168.1.10", "<Line_SipRegistrar>"+egwIp);
            }else {
                xml = xml.replace("<Line_SipProxy>192.168.1.10", "<Line_SipProxy>"+ serverIp)
                        .replace("<Line_SipRegistrar>192.168.1.10", "<Line_SipRegistrar>"+serverIp);
            }
        }else {
            xml = xml.replace("<Line_SipProxy>192.168.1.10", "<Line_SipProxy>"+ serverIp)
                    .replace("<Line_SipRegistrar>192.168.1.10", "<Line_SipRegistrar>"+serverIp);
        }
        // Only the proxy, registrar and outbound ports take sipPort. Line_BKSipRegistrarPort and
        // Line_MWI_Port keep their template value, because their opening tags differ.
        xml = xml.replace("<Line_SipProxyPort>5060", "<Line_SipProxyPort>"+ sipPort)
                .replace("<Line_SipRegistrarPort>5060", "<Line_SipRegistrarPort>"+sipPort)
                .replace("<Line_SipOutboundPort>5060", "<Line_SipOutboundPort>"+ sipPort);

        // The template's user agent element is empty, so inserting right after its opening tag
        // makes the escaped userAgent its whole content.
        xml = xml.replace("<System_UserAgent>", "<System_UserAgent>"+escapeXml(userAgent));

        // The password text is swapped for *** before logging. This matches because the same
        // escaped value was inserted above.
        CallUtils.logPrint(CallAgent.class, xml.replace("<Line_Password>"+xmlPwd, "<Line_Password>***"));
        // First run: configure before starting, since the manager was already initialized in the
        // constructor. ConfigITRI needs the Context and is only called here.
        if(!isBoot) {
            ObbefenCallManagerAgent.Instance().ConfigCallManager(xml);
            isBoot = true;
            localIP = localIp;
            ObbefenCallManagerAgent.Instance().StartCallManager();
            ObbefenCallManagerAgent.Instance().ConfigITRI(cxt);
        }else if(localIp.equals(localIP)){
            ObbefenCallManagerAgent.Instance().ConfigCallManager(xml);
            ObbefenCallManagerAgent.Instance().Reregister(0);
        }else {
            // Local IP changed: the manager is fully stopped and reinitialized, then configured
            // before it starts again, and the new address is remembered for the next comparison.
            CallUtils.logPrint(CallAgent.class, "============Local ip or sip port is change=============");
            isBoot = true;
            localIP = localIp;
            ObbefenCallManagerAgent.Instance().StopCallManager();
            ObbefenCallManagerAgent.Instance().InitCallManager();
            ObbefenCallManagerAgent.Instance().ConfigCallManager(xml);
            ObbefenCallManagerAgent.Instance().StartCallManager();
        }
    }
    /**
     * & is replaced first so the entities produced by later steps are not escaped again. For
     * example, a<b becomes a&lt;b rather than a&amp;lt;b.
     */
    private static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public void makeCall(String phoneNumber) {
        ObbefenCallManagerAgent.Instance().MakeCall(0,phoneNumber);
    }

    /**
     * hangup takes no line index, unlike the other call controls here.
     */
    public void endCall(){
        ObbefenCallManagerAgent.Instance().hangup();
    }

    public void acceptCall(){
        ObbefenCallManagerAgent.Instance().AnswerCall(0);
    }

    public void muteOn() {
        ObbefenCallManagerAgent.Instance().MuteOnCall(0);
    }

    public void muteOff() {
        ObbefenCallManagerAgent.Instance().MuteOffCall(0);
    }

    /**
     * Returns the manager's current state value as is, with no conversion.
     */
    public int getCallState(){
        return ObbefenCallManagerAgent.Instance().getState();
    }

    /**
     * Only success == 1 counts as registered; any other value reports failure. line and regid are
     * not passed on.
     */
    @Override
    public void onRegistrationStateChanged(int line, int regid, int success){
        CallEvent.CallEventRegister evt = new CallEvent.CallEventRegister(CallEvent.CALL_EVENT_REGISTER);
        evt.isSuccess = success == 1;
        notifyObservers(evt);
    }

    /**
     * This and the other empty callbacks below emit no event, so observers never learn of these
     * notifications.
     */
    @Override
    public void onNewSessionCreated(int line, int sessionid, int options) {
    }

    @Override
    public void onCallStateChanged(int call, int state, int substate, int options,
                                   String number, String name, int statuscode) {
        // Every callback argument is copied into the event unchanged. CallStateObserver later
        // compares state and options against fixed values.
        CallEvent.CallStateChangedEvent evt =
                new CallEvent.CallStateChangedEvent(CallEvent.CALL_EVENT_CALL_STATE);
        CallUtils.logPrint(CallAgent.class,"state = " + state + ",number = " + number + ",name = " + name);
        evt.call = call;
        evt.state = state;
        evt.substate = substate;
        evt.options = options;
        evt.number = number;
        evt.name = name;
        evt.statuscode = statuscode;

        notifyObservers(evt);
    }

    @Override
    public void onReportTrunkInfo(int call, int state, String trunkline,
                                  String trunkgroup, String trunkcid) {
    }

    @Override
    public void onReportJPEGInfo(String remoteaddress, int port) {
    }

    @Override
    public void onPlayTone(int sessionid, int toneid) {
        // toneid is forwarded as toneType without mapping.
        CallEvent.CallEventPlayTone evt =
                new CallEvent.CallEventPlayTone(CallEvent.CALL_EVENT_PLAY_TONE);
        evt.toneType = toneid;
        notifyObservers(evt);
    }

    @Override
    public void onReportIPCameraInfo(String address, String name, String password, String port, String type) {
        // All camera fields, including the password, are passed to observers as received.
        CallEvent.CallEventReportIPCamera evt
                = new CallEvent.CallEventReportIPCamera(CallEvent.CALL_EVENT_REPORT_IPCAMERA);
        evt.address = address;
        evt.name = name;
        evt.password = password;
        evt.port = port;
        evt.type = type;
        notifyObservers(evt);
    }

    @Override
    public void onReportBusyCallPartnerInfo(String partner) {
    }

    @Override
    public void onReportInbandDTMFInfo(int num) {
    }

    @Override
    public void onReportOutbandDTMFInfo(int num) {
    }

    @Override
    public void onReportVideoStatus(int status) {
    }

    /**
     * Static copy of the configuration template with the same elements and defaults as tempConf
     * inside sipRegister.
     */
    static  final String CONFIG =
            "<Config>" +
                    "<System_DTMFType>1</System_DTMFType>"+
                    "<System_ForwardTimeOut>voicemail</System_ForwardTimeOut>"+
                    "<System_ForwardTimeOutTime>20</System_ForwardTimeOutTime>"+
                    "<System_DND>0</System_DND>"+
                    "<System_AutoAnswer>0</System_AutoAnswer>"+
                    "<System_CallCompletion>0</System_CallCompletion>"+
                    "<System_TransferOnHook>0</System_TransferOnHook>"+
                    "<System_EnableHoldReminder>0</System_EnableHoldReminder>"+
                    "<System_HoldReminderInterval>60</System_HoldReminderInterval>"+
                    "<System_SIP_SessionTime>60</System_SIP_SessionTime>"+
                    "<System_SIP_MinSE>30</System_SIP_MinSE>"+
                    "<System_SIP_RegisterTime>180</System_SIP_RegisterTime>"+
                    "<System_SilenceSuppression>0</System_SilenceSuppression>"+
                    "<System_RFC2833Payload>101</System_RFC2833Payload>"+
                    "<System_CallWaiting>0</System_CallWaiting>"+
                    "<System_UserAgent></System_UserAgent>"+
                    "<System_MAC>112233445566</System_MAC>"+
                    "<System_EGW_KEY></System_EGW_KEY>"+
                    "<System_RingingTimeout>90</System_RingingTimeout>"+
                    "<NetworkType>1</NetworkType>"+
                    "<IPAddress>192.168.1.4</IPAddress>"+
                    "<IPAddressV6>::</IPAddressV6>"+
                    "<IPSubnetMask>255.255.255.0</IPSubnetMask>"+
                    "<IPGateway>192.168.1.1</IPGateway>"+
                    "<IPDomainServer1>192.168.1.1</IPDomainServer1>"+
                    "<LocalSipPort>7070</LocalSipPort>"+
                    "<LocalSecuritySipPort>7071</LocalSecuritySipPort>"+
                    "<RTPPortStart>49105</RTPPortStart>"+
                    "<RTPTos>0</RTPTos>"+
                    "<SIPSingnalTos>0</SIPSingnalTos>"+
                    "<Network_NATtype>0</Network_NATtype>"+
                    "<Line_Enable>1</Line_Enable>"+
                    "<Line_Extention>101</Line_Extention>"+
                    "<Line_User>101</Line_User>"+
                    "<Line_Password>101</Line_Password>"+
                    "<Line_DisplayName>101</Line_DisplayName>"+
                    "<Line_SipProxy>192.168.1.10</Line_SipProxy>"+
                    "<Line_SipProxyPort>5060</Line_SipProxyPort>"+
                    "<Line_SipRegistrar>192.168.1.10</Line_SipRegistrar>"+
                    "<Line_SipRegistrarPort>5060</Line_SipRegistrarPort>"+
                    "<Line_BKSipRegistrarPort>5060</Line_BKSipRegistrarPort>"+
                    "<Line_SipOutboundProxy>0.0.0.0</Line_SipOutboundProxy>"+
                    "<Line_SipOutboundPort>5060</Line_SipOutboundPort>"+
                    "<Line_MWI_Address>0.0.0.0</Line_MWI_Address>"+
                    "<Line_MWI_Port>5060</Line_MWI_Port>"+
                    "<Line_VoiceMailAccount>voicemail</Line_VoiceMailAccount>"+
                    "<Line_DialPlan>8000</Line_DialPlan>"+
                    "<Line_PTime>1</Line_PTime>"+
                    "<Line_Codec1>3</Line_Codec1>"+
                    "<Line_Codec2>0</Line_Codec2>"+
                    "<Line_Codec3>1</Line_Codec3>"+
                    "<Line_Codec4>255</Line_Codec4>"+
                    "<Line_Codec5>255</Line_Codec5>"+
                    "<Line_Codec6>255</Line_Codec6>"+
                    "<Line_Codec7>255</Line_Codec7>"+
                    "<Line_G723_Bitrate>0</Line_G723_Bitrate>"+
                    "<Line_G726_Bitrate>0</Line_G726_Bitrate>"+
                    "<Line_CLIP>1</Line_CLIP>"+
                    "<Line_CLIR>0</Line_CLIR>"+
                    "<Line_SRTP_Type>0</Line_SRTP_Type>"+
                    "<Line_PickupKey>**</Line_PickupKey>"+
                    "<Line_EnableRTPStatistic>0</Line_EnableRTPStatistic>"+
                    "<Line_RTPStatisticServer>0.0.0.0</Line_RTPStatisticServer>"+
                    "<Line_RTPStatisticServerPort>10000</Line_RTPStatisticServerPort>"+
                    "<Line_NATtype>0</Line_NATtype>"+
                    "<Line_STUNServer>stunserver.org</Line_STUNServer>"+
                    "<Line_STUNPort>3478</Line_STUNPort>"+
                    "<Line_STUNUser/>"+
                    "<Line_STUNPasswd/>"+
                    "<Line_SipTransport>0</Line_SipTransport>"+
                    "<Line_ServiceProvider>4</Line_ServiceProvider>"+
                    "<Line_IntercomCode>*80</Line_IntercomCode>"+
                    "<Line_SIPRegExpireTime>60</Line_SIPRegExpireTime>"+
                    "<Line_EnableVideo>1</Line_EnableVideo>"+
                    "<Line_VideoCodec1>6</Line_VideoCodec1>"+
                    "<Line_VideoCodec2>255</Line_VideoCodec2>"+
                    "<Line_VideoCodec3>255</Line_VideoCodec3>"+
                    "<Line_VideoCodec4>255</Line_VideoCodec4>"+
                    "<Line_VideoCodec5>255</Line_VideoCodec5>"+
                    "<Line_VideoCodec6>255</Line_VideoCodec6>"+
                    "</Config>";
}
