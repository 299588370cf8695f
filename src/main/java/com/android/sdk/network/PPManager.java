package com.android.sdk.network;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Single shared instance. Its fields are read and written by caller threads, the handler thread
 * and the two worker threads, and no lock guards them except on read().
 */
public class PPManager {
	
	/**
	 * Seconds KeepAliveThread sleeps after an answered keep-alive before it sends the next one.
	 * Both init() and the thread's own field start from this value, and a keep-alive timeout reply
	 * from the server replaces it later.
	 */
	private static final int KEEPALIVE_TIMEOUT = 28;
	
	/**
	 * Lazy holder idiom: the JVM initializes this nested class, and with it the instance and its
	 * handler thread, the first time getInstance() reads the field. Class initialization runs only
	 * once, so one instance is ever made.
	 */
	private static class PPManagerHolder {
		static PPManager instance = new PPManager();
    }
	
	/**
	 * Every frame starts with exactly this many header bytes. read() reads this many before the
	 * payload, and every sender allocates the payload length plus this.
	 */
	private static final int FrameHeadLen = 40;
	
	// observers
	private CopyOnWriteArrayList<PPManagerObserver> obs;
	
	// Network
	private Socket socket;
	/**
	 * Streams of the current socket, replaced by openConnection(). read() uses in from
	 * TcpAcceptDataThread, and send() uses out from the handler thread.
	 */
	private InputStream in;
	private OutputStream out;
	/**
	 * True after init() connects. send(), read() and KeepAliveThread clear it on failure;
	 * TcpAcceptDataThread then idles and the request methods refuse work until init() runs again.
	 */
	private boolean isInited = false;
	/**
	 * Set true only by processRegisterRequestACK when a register reply carries status 1. Every
	 * request method except register() needs it, and KeepAliveThread sends nothing while it is
	 * false.
	 */
	private boolean isRegistered = false;
	
	// ip && port
	private String ip = "192.168.0.10";
	/**
	 * Target of openConnection(). setIPParameter() changes it, and the change takes effect at the
	 * next init() that connects. The ip string is also counted into and sent inside the register
	 * payload.
	 */
	private int port = 48997;
	
	/**
	 * Connect timeout in milliseconds for socket.connect. KeepAliveThread also divides it by its
	 * 10 ms poll step, so 4000 allows 400 polls for a keep-alive reply.
	 */
	private int timeout = 4000;
	private int readTimeout = 4000;
	
	// data accept thread
	private TcpAcceptDataThread acceptThread = null;
	/**
	 * Both worker threads are created once by init() and kept across reconnects.
	 * processKeepAliveACK and processKeepAliveTimeOutACK reach keepAliveThread from the reader
	 * thread.
	 */
	private KeepAliveThread keepAliveThread = null;
	
	private Looper looper;
	/**
	 * Every outgoing frame is built and written on the single thread behind this handler, so
	 * frames queued by different callers never interleave on out.
	 */
	private PPCommandCommunityProcessHandler handler = null;

    /**
     * Text passed to register(). getMac() converts it into the six header MAC bytes for every
     * frame built afterwards; frames built before it is set carry six zero bytes.
     */
    private String macAddress = null;

	/**
	 * Header phone number for every frame. It is 100 until register() parses the caller's value,
	 * and it is held as a short to match the 2-byte header field.
	 */
	private short phoneNumber = 100;
    /**
     * Stored by register() after the phone number parses, and read back only by
     * getRegisterPassword().
     */
    private String password = "";
	
	/**
	 * Private, so the holder is the only creator. getLooper() blocks until the new thread has
	 * prepared its looper, so handler is ready before any request method can post to it.
	 */
	private PPManager() {
		obs = new CopyOnWriteArrayList<PPManagerObserver>();
		
		HandlerThread cmdThread = new HandlerThread("PPCommandCommunityProcessThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        cmdThread.start();
        looper = cmdThread.getLooper();
        handler = new PPCommandCommunityProcessHandler(looper);

	}
	
	/**
	 * The first call creates the instance and pays for starting the handler thread.
	 */
	public static PPManager getInstance() {
		return PPManagerHolder.instance;
	}
	
	// =========Observer=========
	public void addObserver(PPManagerObserver ob) {
    	// A null observer is rejected with an exception. An observer already in the list, compared
    	// by equals, is not added again, so it is notified once per response.
    	if (ob == null) 
    		throw new NullPointerException();
    	if (!obs.contains(ob)) {
    		obs.add(ob);
    	}
    }
	
	/**
	 * Removing an observer that is not in the list leaves the list unchanged. The copy-on-write
	 * list lets this run while another thread is notifying.
	 */
	public void delObserver(PPManagerObserver ob) {
    	obs.remove(ob);
    }
    
    /**
     * Called from the reader thread, the keep-alive thread and the handler thread (through
     * send()), so observers must accept calls on any of them. Each notify runs synchronously, so a
     * slow observer delays the next frame read or the next keep-alive poll.
     */
    private void notifyObservers(PPResponse param) {
    	for (int i = 0; i < obs.size(); i++) {
    		obs.get(i).notify(param);
    	}
    }
	
	/**
	 * Needs only isInited, because the reply to this command is what sets isRegistered. A true
	 * result means the command was queued; the outcome reaches observers later as a register
	 * reply. False means no connection or an unparsable phone number.
	 */
	public boolean register(String phoneNumber, String password, String appVersion, String macAddress) {
		boolean isSuccess = true;
		if (isInited) {

            // Stored before the number is parsed, so even a rejected number leaves the new MAC
            // text in place for later frames.
            this.macAddress = macAddress;

			try {
				// Parsing as int and casting to short keeps the low 16 bits, so "70000" becomes
				// 4464. A non-numeric string throws NumberFormatException before anything is
				// stored or queued.
				this.phoneNumber = (short)Integer.parseInt(phoneNumber);
                this.password = password;

	        	// The command carries the caller's text; only the frame header uses the short.
	        	PPCommand.PPRegisterCMD requestCMD = new PPCommand.PPRegisterCMD((short) 4096);
	        	requestCMD.phoneNumber = phoneNumber;
	        	requestCMD.registerPassword = password;
	        	requestCMD.deviceType = 3;
	        	requestCMD.firmwareVersion = appVersion;
	        	requestCMD.serverIP = ip;
	        	// Payload length is the character counts of the four strings plus 5 fixed bytes.
	        	// For phone "100", a 4-character password, version "1.0" and an 11-character ip
	        	// string it is 3 + 5 + 4 + 3 + 11 = 26.
	        	requestCMD.setDataLen(phoneNumber.length() + 5 + password.length() + appVersion.length() + ip.length());
	        	
        		// what carries the same event code as the command so handleMessage can route it.
        		// sendMessage only queues; the frame goes out later on the handler thread.
        		Message msg = new Message();
        		msg.what = 4096;
        		msg.obj = requestCMD;
        		handler.sendMessage(msg);
			} catch (NumberFormatException e) {
				PPUtils.errorPrint(PPManager.class, "register ,you pass a invalid phoneNumber");
				isSuccess = false;
				e.printStackTrace();
			} 
        	
    	} else {
    		// Without init() there is no open stream, so nothing is queued.
    		isSuccess = false;
    	}
        return isSuccess;
	}
	
	/**
	 * Asks the server for a keep-alive period. The value sent is (timeOut + 2) * 2, so 28 goes out
	 * as 60. processKeepAliveTimeOutACK applies the inverse, keepAliveTime / 2 - 2, to the reply,
	 * which turns 60 back into 28.
	 */
	public boolean queryKeepAliveTimeout(int timeOut) {
		PPUtils.logPrint(PPManager.class, "queryKeepAliveTimeout timeout = " + timeOut);
		// Starts false, unlike the other request methods, and becomes true only once the command
		// is queued.
		boolean isSuccess = false;
		if (isInited && isRegistered) {
			PPCommand.PPKeepAliveTimeOutCMD cmd = new PPCommand.PPKeepAliveTimeOutCMD((short) 4112);
			// The short cast keeps the low 16 bits of the product; inputs up to 16381 stay
			// positive.
			cmd.timeout = (short) ((timeOut + 2) * 2);
			// The payload is the 2-byte timeout alone.
			cmd.setDataLen(2);
			
        	Message msg = new Message();
        	msg.what = 4112;
        	msg.obj = cmd;
        	handler.sendMessage(msg);
        	
        	isSuccess = true;
		}
    	return isSuccess;
	}

    /**
     * Text form of the header short: "4464" after register("70000"), and "100" before any
     * register().
     */
    public String getRegisterPhoneNumber() {
        return phoneNumber + "";
    }

    /**
     * Returns the password from the last register() call whose phone number parsed, whether or not
     * the server then accepted it.
     */
    public String getRegisterPassword() {
        return password;
    }
	
	/**
	 * Each password is preceded by a one-byte length, so the payload is 1 + old + 1 + new
	 * characters; "1234" and "5678" give 10 bytes. The reply is parsed by
	 * processChangeSecurityPasswordACK.
	 */
	public boolean changeSecurityPassword(String oldPassword, String newPassword) {
		PPUtils.logPrint(PPManager.class, "changeSecurityPassword");
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			PPCommand.PPChangeSecurityPasswordCMD changeSecurityCMD = new PPCommand.PPChangeSecurityPasswordCMD((short) 4121);
			changeSecurityCMD.oldPassword = oldPassword;
			changeSecurityCMD.newPassword = newPassword;
			// The byte cast keeps the low 8 bits, so a length of 300 would be stored as 44.
			changeSecurityCMD.oldPasswordLength = (byte)oldPassword.length();
			changeSecurityCMD.newPasswordLength = (byte)newPassword.length();
			changeSecurityCMD.setDataLen(1 + oldPassword.length() + 1 + newPassword.length());
			
        	Message msg = new Message();
        	msg.what = 4121;
        	msg.obj = changeSecurityCMD;
        	handler.sendMessage(msg);
        	
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * Payload is a one-byte length followed by the password, so a 4-character password gives 5
	 * bytes. The reply is parsed by processCheckSecurityPasswordACK.
	 */
	public boolean checkSecurityPassword(String password) {
		PPUtils.logPrint(PPManager.class, "checkSecurityPassword");
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			
			PPCommand.PPCheckSecurityPasswordCMD checkSecurityCMD = new PPCommand.PPCheckSecurityPasswordCMD((short) 4122);
			checkSecurityCMD.password = password;
			checkSecurityCMD.passwordLength = (byte)password.length();
			checkSecurityCMD.setDataLen(1 + password.length());
			
	    	Message msg = new Message();
	    	msg.what = 4122;
	    	msg.obj = checkSecurityCMD;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * Queues the command without setting any of its fields here. The frame length comes from the
	 * command's own getDataLen(), and the reply is parsed by processResetSecurityPasswordACK.
	 */
	public boolean setDefaultSecurityPassword(String oldPassword, String newPassword) {
		PPUtils.logPrint(PPManager.class, "resetSecurityPassword");
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			
			PPCommand.PPResetSecurityPasswordCMD resetSecurityCMD = new PPCommand.PPResetSecurityPasswordCMD((short) 4370);
			
        	Message msg = new Message();
        	msg.what = 4370;
        	msg.obj = resetSecurityCMD;
        	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}

	/**
	 * Queues a request without setting any fields; the reply is parsed by
	 * processGetSecurityProfileInfoACK.
	 */
	public boolean getSecurityProfileInfo() {
		PPUtils.logPrint(PPManager.class, "getSecurityProfileInfo");
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			
			PPCommand.PPGetSecurityProfileInfoCMD getSecurityProfileInfo = new PPCommand.PPGetSecurityProfileInfoCMD((short) 4117);
			
	    	Message msg = new Message();
	    	msg.what = 4117;
	    	msg.obj = getSecurityProfileInfo;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}

	/**
	 * Payload is the profile id byte, a length byte and the password characters, 1 + 1 + n, so a
	 * 4-character password gives 6.
	 */
	public boolean setSecurityProfile(byte securityProfileID, String password) {
		PPUtils.logPrint(PPManager.class, "setSecurityProfile");
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			
			PPCommand.PPSetSecurityProfileCMD setSecurityProfile = new PPCommand.PPSetSecurityProfileCMD((short) 4104);
			setSecurityProfile.securityProfileID = securityProfileID;
			setSecurityProfile.passwordLength = (byte)password.length();
			setSecurityProfile.password = password;
			setSecurityProfile.setDataLen(1 + 1 + password.length());
			
	    	Message msg = new Message();
	    	msg.what = 4104;
	    	msg.obj = setSecurityProfile;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * No request fields are set; the reply arrives as 20489 for processGetDetectPointInfoACK.
	 */
	public boolean getDetectPointInfo() {
		PPUtils.logPrint(PPManager.class, "getDetectPointInfo");
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			
			PPCommand.PPGetDetectPointInfoCMD getDetectPointInfo = new PPCommand.PPGetDetectPointInfoCMD((short) 4105);
			
	    	Message msg = new Message();
	    	msg.what = 4105;
	    	msg.obj = getDetectPointInfo;
	    	handler.sendMessage(msg);
	    	
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * Lengths here are UTF-8 byte counts, not characters. There are 3 bytes besides the profile
	 * name, then 6 bytes plus the name bytes for each detect point. For profile "Home" with points
	 * "Door" and "Hall" the total is 7 + 10 + 10 = 27.
	 */
	public boolean setSecurityProfileDetectPointInfo(PPResponse.SetProfileDPList setProfileDPList) {
		PPUtils.logPrint(PPManager.class, "setSecurityProfileDetectPointInfo");
		boolean isSuccess = true;
		if (isInited && isRegistered) {

			PPCommand.PPSetProfileDPInfoCMD tempSetProfileDPList = new PPCommand.PPSetProfileDPInfoCMD((short) 4107);
			// The command receives the caller's list object; PPSetProfileDPInfoCMD encodes the
			// profile and detect point fields from it.
			tempSetProfileDPList.setProfileDPList = setProfileDPList;
			
			byte[] utf8ProfileName = PPUtils.StringToUTF8Byte(setProfileDPList.securityProfileName);
			
			int dataLen = 1 + 1 + utf8ProfileName.length + 1;
			
			Log.d("setSecurityProfileDetectPointInfo","profile name:"+utf8ProfileName+",len:"+ utf8ProfileName.length);
			
			Log.d("setSecurityProfileDetectPointInfo","detectPointNumber"+setProfileDPList.detectPointNumber);
			
			// The loop runs detectPointNumber times and calls get(j) on the list, so that count
			// must not exceed the list size or get() throws before anything is queued.
			for (int j = 0; j < setProfileDPList.detectPointNumber; j++) {
				Log.d("setSecurityProfileDetectPointInfo","before dataLen:" + dataLen+",name len:"+setProfileDPList.setProfileDPList.get(j).detectPointName.length());
				Log.d("setSecurityProfileDetectPointInfo","DP name:" + setProfileDPList.setProfileDPList.get(j).detectPointName);
	             byte[] utf8DPName = PPUtils.StringToUTF8Byte(setProfileDPList.setProfileDPList.get(j).detectPointName);
				            
				// Six one-byte fields per point plus the UTF-8 name, so a 4-byte name adds 10.
				dataLen += 1 + 1 + 1 + 1 + 1 + 1 + utf8DPName.length;
				Log.d("setSecurityProfileDetectPointInfo","after dataLen:" + dataLen);
			}
			// The total set here becomes the header's payload length and the size of the frame
			// that onSendSetSecurityDPInfoRequest copies.
			tempSetProfileDPList.setDataLen(dataLen);
        	Message msg = new Message();
        	msg.what = 4107;
        	msg.obj = tempSetProfileDPList;
        	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}

	/**
	 * No request fields; the reply 20504 is parsed by processGetDOInfoACK.
	 */
	public boolean getDOInfo() {
		PPUtils.logPrint(PPManager.class, "getDOInfo");
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			PPCommand.PPGetDOInfoCMD getDOInfo = new PPCommand.PPGetDOInfoCMD((short) 4120);
			
	    	Message msg = new Message();
	    	msg.what = 4120;
	    	msg.obj = getDOInfo;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * controlType 1 marks a name change. It is copied into arg1 because handleMessage picks the
	 * sender for event 4118 from arg1; in the reply, a second byte of 1 routes to
	 * processSetDONameACK.
	 */
	public boolean setDOName(byte doIndex, String doName) {
		PPUtils.logPrint(PPManager.class, "setDOName");
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			
			PPCommand.PPSetDOCMD setDONameCMD = new PPCommand.PPSetDOCMD((short) 4118);
			setDONameCMD.doIndex = doIndex;
			setDONameCMD.controlType = 1;
			setDONameCMD.doName = doName;
			setDONameCMD.doNameLength = (byte)doName.length();
			// Three one-byte fields (index, control type, name length) plus the name characters; a
			// 6-character name gives 9.
			setDONameCMD.setDataLen(1 + 1 + 1 + doName.length());
			
	    	Message msg = new Message();
	    	msg.what = 4118;
	    	msg.obj = setDONameCMD;
	    	msg.arg1 = setDONameCMD.controlType;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * controlType 2 selects the type change both in handleMessage and in the reply routing. The
	 * payload length is a fixed 3, set for doIndex, controlType and doType.
	 */
	public boolean setDOType(byte doIndex, byte doType) {
		PPUtils.logPrint(PPManager.class, "setDOType");
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			
			PPCommand.PPSetDOCMD setDOType = new PPCommand.PPSetDOCMD((short) 4118);
			setDOType.doIndex = doIndex;
			setDOType.controlType = 2;
			setDOType.doType = doType;
			setDOType.setDataLen(3);
			
	    	Message msg = new Message();
	    	msg.what = 4118;
	    	msg.obj = setDOType;
	    	msg.arg1 = setDOType.controlType;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}

	/**
	 * controlType 3 selects the delay change. Like setDOType the payload length is 3, with
	 * doDelayTime in place of doType.
	 */
	public boolean setDODelayTime(byte doIndex, byte doDelayTime) {
		PPUtils.logPrint(PPManager.class, "setDODelayTime");
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			
			PPCommand.PPSetDOCMD setDODelayTime =  new PPCommand.PPSetDOCMD((short) 4118);
			setDODelayTime.doIndex = doIndex;
			setDODelayTime.controlType = 3;
			setDODelayTime.doDelayTime = doDelayTime;
			setDODelayTime.setDataLen(3);
			
	    	Message msg = new Message();
	    	msg.what = 4118;
	    	msg.obj = setDODelayTime;
	    	msg.arg1 = setDODelayTime.controlType;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * No request fields; the reply 20531 is parsed by processGetLinkageInfoACK.
	 */
	public boolean getLinkageInfo() {
		PPUtils.logPrint(PPManager.class, "getLinkageInfo");
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			
			PPCommand.PPGetLinkageInfoCMD getLinkageInfo =  new PPCommand.PPGetLinkageInfoCMD((short) 4147);
	    	Message msg = new Message();
	    	msg.what = 4147;
	    	msg.obj = getLinkageInfo;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}

	/**
	 * editType 1 selects add. It rides in arg1 so handleMessage picks onSendAddLinkageInfoRequest,
	 * and a reply whose first payload byte is 1 goes to processAddLinkageInfoACK.
	 */
	public boolean addLinkageInfo(PPResponse.LinkageInfo linkageInfo) {
		PPUtils.logPrint(PPManager.class, "addLinkageInfo");
		boolean isSuccess = true;
		if (isInited && isRegistered) {

			PPCommand.PPAddDeleteLinkageInfoCMD addLinkageInfo =  new PPCommand.PPAddDeleteLinkageInfoCMD((short) 4148);
			addLinkageInfo.editType = 1;
			addLinkageInfo.srcType = linkageInfo.srcType;
			addLinkageInfo.srcID = linkageInfo.srcID;
			addLinkageInfo.triggerStatus = linkageInfo.triggerStatus;
			addLinkageInfo.gearType = linkageInfo.gearType;
			addLinkageInfo.destID = linkageInfo.destID;
			addLinkageInfo.controlContent = linkageInfo.controlContent;

			// Seven one-byte fields, including controlContent.
			addLinkageInfo.setDataLen(1 + 1 + 1 + 1 + 1 + 1 + 1); 

	    	Message msg = new Message();
	    	msg.what = 4148;
	    	msg.obj = addLinkageInfo;
	    	msg.arg1 = addLinkageInfo.editType;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}

	/**
	 * editType 2 selects delete. The payload has the same six fields as add but no controlContent,
	 * so its length is 6.
	 */
	public boolean deleteLinkageInfo(PPResponse.LinkageInfo linkageInfo) {
		PPUtils.logPrint(PPManager.class, "deleteLinkageInfo");
		boolean isSuccess = true;
		if (isInited && isRegistered) {

			PPCommand.PPAddDeleteLinkageInfoCMD deleteLinkageInfo =  new PPCommand.PPAddDeleteLinkageInfoCMD((short) 4148);
			deleteLinkageInfo.editType = 2;
			deleteLinkageInfo.srcType = linkageInfo.srcType;
			deleteLinkageInfo.srcID = linkageInfo.srcID;
			deleteLinkageInfo.triggerStatus = linkageInfo.triggerStatus;
			deleteLinkageInfo.gearType = linkageInfo.gearType;
			deleteLinkageInfo.destID = linkageInfo.destID;

			deleteLinkageInfo.setDataLen(1 + 1 + 1 + 1 + 1 + 1); 

	    	Message msg = new Message();
	    	msg.what = 4148;
	    	msg.obj = deleteLinkageInfo;
	    	msg.arg1 = deleteLinkageInfo.editType;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * A one-byte length, then the date characters, so a 10-character date gives 11. queryDate must
	 * not be null, since its length is read before queueing.
	 */
	public boolean getAlarmHistoryInfo(String queryDate) {
		PPUtils.logPrint(PPManager.class, "getAlarmHistoryInfo");
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			
			PPCommand.PPGetAlarmHistoryInfoCMD getAlarmHistoryInfoCMD = new PPCommand.PPGetAlarmHistoryInfoCMD((short) 4110);
			getAlarmHistoryInfoCMD.queryDate = queryDate;
			getAlarmHistoryInfoCMD.queryDateLength = (byte)queryDate.length();
			getAlarmHistoryInfoCMD.setDataLen(1 + queryDate.length());
			
	    	Message msg = new Message();
	    	msg.what = 4110;
	    	msg.obj = getAlarmHistoryInfoCMD;
	    	handler.sendMessage(msg);
	    	
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * The payload is the single timeType byte.
	 */
	public boolean getAlarmTimeInfo(byte alarmTimeType) {
		PPUtils.logPrint(PPManager.class, "getAlarmTimeInfo");
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			
			PPCommand.PPGetAlarmTimeInfoCMD getAlarmTimeInfoCMD = new PPCommand.PPGetAlarmTimeInfoCMD((short) 4133);
			getAlarmTimeInfoCMD.timeType = alarmTimeType;
			getAlarmTimeInfoCMD.setDataLen(1);
			
	    	Message msg = new Message();
	    	msg.what = 4133;
	    	msg.obj = getAlarmTimeInfoCMD;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * The declared payload length is 3, holding the byte timeType and timeValue; how the int is
	 * packed into the remaining two bytes is left to PPSetAlarmTimeInfoCMD.
	 */
	public boolean setAlarmTimeInfo(byte alarmTimeType, int alarmTimeValue) {
		PPUtils.logPrint(PPManager.class, "setAlarmTimeInfo");
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			
			PPCommand.PPSetAlarmTimeInfoCMD setAlarmTimeInfoCMD =  new PPCommand.PPSetAlarmTimeInfoCMD((short) 4116);
			setAlarmTimeInfoCMD.timeType = alarmTimeType;
			setAlarmTimeInfoCMD.timeValue = alarmTimeValue;
			setAlarmTimeInfoCMD.setDataLen(2 + 1);
			
	    	Message msg = new Message();
	    	msg.what = 4116;
	    	msg.obj = setAlarmTimeInfoCMD;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}

	// ZWareCommand
	public boolean getAreaInfo() {
		// Every ZWave request shares event code -28648 and differs only by zwaveCmdType, so one
		// handler case and onSendZWaveCMD serve them all; every ZWave reply arrives as -28647 for
		// processZWaveCmdACK.
		PPUtils.logPrint(PPManager.class, "getAreaInfo");
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			
			PPCommand.PPZWaveCMD zwaveCMD = new PPCommand.PPZWaveCMD((short) -28648);
			zwaveCMD.zwaveCmdType = 5;	// Query area infomation
			// The area query sends only the command type, with a payload length of 2.
			zwaveCMD.setDataLen(2);
			
	    	Message msg = new Message();
	    	msg.what = -28648;
	    	msg.obj = zwaveCMD;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * Type 2 with one type id byte gives a payload length of 3.
	 */
	public boolean getDeviceByType(byte typeID) {
		PPUtils.logPrint(PPManager.class, "getDeviceByType typeID = " + typeID);
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			
            Log.i("Debug", "getDeviceByType 1");
			PPCommand.PPZWaveCMD zwaveCMD = new PPCommand.PPZWaveCMD((short) -28648);
			zwaveCMD.typeId = typeID;
			zwaveCMD.zwaveCmdType = 2;	// Query device by type id
			zwaveCMD.setDataLen(3);
			
	    	Message msg = new Message();
	    	msg.what = -28648;
	    	msg.obj = zwaveCMD;
	    	handler.sendMessage(msg);
		} else {
            Log.i("Debug", "getDeviceByType 2");
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * Type 3 with one area id byte gives a payload length of 3, the same shape as getDeviceByType.
	 */
	public boolean getAreaDevices(byte areaID) {
		PPUtils.logPrint(PPManager.class, "getAreaDevices areaID = " + areaID);
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			
			PPCommand.PPZWaveCMD zwaveCMD = new PPCommand.PPZWaveCMD((short) -28648);
			zwaveCMD.areaId = areaID;
			zwaveCMD.zwaveCmdType = 3;	// Query device list by area id
			zwaveCMD.setDataLen(3);
			
	    	Message msg = new Message();
	    	msg.what = -28648;
	    	msg.obj = zwaveCMD;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}

	/**
	 * Type 6. The length is id characters + 5 + name characters, so id "12" and name "Hall" give
	 * 11.
	 */
	public boolean editMobusACSetting(byte index, String id, String name) {
		PPUtils.logPrint(PPManager.class, "editMobusACSetting with index = " + index + 
				" id = " + id + " name = " + name);
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			
			PPCommand.PPZWaveCMD zwaveCMD = new PPCommand.PPZWaveCMD((short) -28648);
			zwaveCMD.deviceIndex = index;
			zwaveCMD.deviceId = id;
			zwaveCMD.deviceName = name;
			zwaveCMD.zwaveCmdType = 6;	// Edit ac device
			zwaveCMD.setDataLen(id.length() + 5 + name.length());
			
	    	Message msg = new Message();
	    	msg.what = -28648;
	    	msg.obj = zwaveCMD;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * Type 11. The length is id characters + 5, where the fixed part also covers powerNumber and
	 * powerType; id "12" gives 7.
	 */
	public boolean getACPower(String id, byte number,byte type) {
		PPUtils.logPrint(PPManager.class, "getACPower with  id = " + id + " number = " + number+" type:"+type);
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			
			PPCommand.PPZWaveCMD zwaveCMD = new PPCommand.PPZWaveCMD((short) -28648);
			zwaveCMD.deviceId = id;
			zwaveCMD.powerNumber = number;
			zwaveCMD.powerType = type;
			zwaveCMD.zwaveCmdType = 11;	// Query ac power
			zwaveCMD.setDataLen(id.length() + 5);
			
	    	Message msg = new Message();
	    	msg.what = -28648;
	    	msg.obj = zwaveCMD;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * Type 7. The length is id + 4 + name characters, one less than editMobusACSetting, which also
	 * sets deviceIndex.
	 */
	public boolean addMobusACSetting(String id, String name) {
		PPUtils.logPrint(PPManager.class, "addMobusACSetting with id = " + id + 
				" name = " + name);
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			
			PPCommand.PPZWaveCMD zwaveCMD = new PPCommand.PPZWaveCMD((short) -28648);
			zwaveCMD.deviceId = id;
			zwaveCMD.deviceName = name;
			zwaveCMD.zwaveCmdType = 7;	// Add ac device
			zwaveCMD.setDataLen(id.length() + 4 + name.length());
			
	    	Message msg = new Message();
	    	msg.what = -28648;
	    	msg.obj = zwaveCMD;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
		
    	return isSuccess;
	}
	
	/**
	 * The index arrives as text and is counted in characters plus 3 fixed bytes, so "12" gives 5.
	 */
	public boolean deleteMobusACSetting(String index) {
		PPUtils.logPrint(PPManager.class, "deleteMobusACSetting with index = " + index);
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			
			PPCommand.PPZWaveCMD zwaveCMD = new PPCommand.PPZWaveCMD((short) -28648);
			zwaveCMD.deviceIndexForDelete = index;
			zwaveCMD.zwaveCmdType = 8;	// Delete ac device
			zwaveCMD.setDataLen(1 + 1 + 1 + index.length());
			
	    	Message msg = new Message();
	    	msg.what = -28648;
	    	msg.obj = zwaveCMD;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * Scene replies and updates arrive as -28667 or 20486, and both go to
	 * processCurrentSceneUpdatedEVTOrAck.
	 */
	public boolean getSceneInfo() {
		PPUtils.logPrint(PPManager.class, "getSceneInfo");
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			
			PPCommand.PPQueryCurrentSceneCMD zwaveCMD = new PPCommand.PPQueryCurrentSceneCMD((short) 4102);
			
	    	Message msg = new Message();
	    	msg.what = 4102;
	    	msg.obj = zwaveCMD;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * One scene id byte; the reply 20490 is parsed by processChangeSceneACK.
	 */
	public boolean changeScene(byte sceneID) {
		PPUtils.logPrint(PPManager.class, "changeScene sceneID = " + sceneID);
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			
			PPCommand.PPChangeSceneCMD changeSceneCMD = new PPCommand.PPChangeSceneCMD((short) 4106);
			changeSceneCMD.sceneID = sceneID;
			changeSceneCMD.setDataLen(1);
			
	    	Message msg = new Message();
	    	msg.what = 4106;
	    	msg.obj = changeSceneCMD;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	
	/**
	 * Wraps the three values in a new SceneInfo and attaches s_allSceneInfo as it stands at call
	 * time. The frame length comes from the command's getDataLen(), because no length is set here.
	 */
	public boolean editSceneInfo(byte sceneID, String sceneName, byte sceneStatus) {
		PPUtils.logPrint(PPManager.class, "editSceneInfo sceneID = " + sceneID);
		PPUtils.logPrint(PPManager.class, "editSceneInfo sceneName = " + sceneName);
		PPUtils.logPrint(PPManager.class, "editSceneInfo sceneStatus = " + sceneStatus);
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			
			PPCommand.PPSetSceneInfoCMD setSceneCMD = new PPCommand.PPSetSceneInfoCMD((short) 4103);
			PPResponse.SceneInfo sceneInfo = new PPResponse.SceneInfo();
			sceneInfo.sceneID = sceneID;
			sceneInfo.sceneName = sceneName;
			sceneInfo.sceneStatus = sceneStatus;
			setSceneCMD.sceneInfo = sceneInfo;
			// The static value is read now, so a later change to s_allSceneInfo does not reach a
			// command that is already queued.
			setSceneCMD.allSceneInfo = s_allSceneInfo;
			
	    	Message msg = new Message();
	    	msg.what = 4103;
	    	msg.obj = setSceneCMD;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * Package-visible static that every editSceneInfo() call reads. It starts null, and nothing in
	 * this class assigns it.
	 */
	static PPResponse.AllSceneInfo s_allSceneInfo = null;
	
	/**
	 * No request fields; the reply 20510 is parsed by processZWaveAuthenticationInfoACK.
	 */
	public boolean getZWaveAuthenticationInfo() {
		PPUtils.logPrint(PPManager.class, "getZWaveAuthenticationInfo");
		boolean isSuccess = true;
		if (isInited && isRegistered) {

            PPCommand.PPGetZWaveAuthenticationInfoCMD authenticationCMD = new PPCommand.PPGetZWaveAuthenticationInfoCMD((short) 4126);
			
	    	Message msg = new Message();
	    	msg.what = 4126;
	    	msg.obj = authenticationCMD;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * Type 1 sets a device value. The length is 2 + id + 2 + value characters, so id "7" and value
	 * "255" give 8.
	 */
	public boolean setDeviceValue(String deviceId, String deviceValue) {
		PPUtils.logPrint(PPManager.class, "setDeviceValue");
		PPUtils.logPrint(PPManager.class, "deviceId = " + deviceId);
		PPUtils.logPrint(PPManager.class, "deviceValue = " + deviceValue);
		boolean isSuccess = true;

		
		if (isInited && isRegistered) {
			
			PPCommand.PPZWaveCMD zwaveCMD = new PPCommand.PPZWaveCMD((short) -28648);
			zwaveCMD.deviceId = deviceId;
			zwaveCMD.commandValue = deviceValue;
			zwaveCMD.zwaveCmdType = 1;	// Set device value
			zwaveCMD.setDataLen(2+deviceId.length() + 2 + deviceValue.length());
			
	    	Message msg = new Message();
	    	msg.what = -28648;
	    	msg.obj = zwaveCMD;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * Type 9. The length is 1 + 2 + id characters, so id "7" gives 4. This method logs nothing,
	 * unlike its neighbours.
	 */
	public boolean getScheduleValue(String deviceId){
		boolean isSuccess = true;
		if(isInited && isRegistered){
			PPCommand.PPZWaveCMD zwaveCMD = new PPCommand.PPZWaveCMD((short) -28648);
			zwaveCMD.deviceId = deviceId;
			zwaveCMD.zwaveCmdType = 9;	// get schedule device value
			zwaveCMD.setDataLen(1 + 2 + deviceId.length());			
	    	Message msg = new Message();
	    	msg.what = -28648;
	    	msg.obj = zwaveCMD;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}	
		return isSuccess;	
	}
	
	/**
	 * Type 10. The length is id + 9 + time + repeat + value + remark characters.
	 */
	public boolean setScheduleValue(byte index, String deviceId, byte status, String time, String repeat, String value, String remark){
		boolean isSuccess = true;
		if(isInited && isRegistered){
			PPCommand.PPZWaveCMD zwaveCMD = new PPCommand.PPZWaveCMD((short) -28648);			
			zwaveCMD.scheduleIndex = index;
			zwaveCMD.deviceId = deviceId;
			zwaveCMD.scheduleStauts = status;
			zwaveCMD.scheduleTime = time;
			zwaveCMD.scheduleRepeat = repeat;
			zwaveCMD.scheduleValue = value;
			zwaveCMD.scheduleRemark = remark;
			zwaveCMD.zwaveCmdType = 10;	// set schedule device value
			// A null among the strings makes the sum throw. The exception is only printed, and the
			// command is still queued without a length set by this call.
			try {
				zwaveCMD.setDataLen(deviceId.length() + 9 + time.length() + repeat.length() + value.length() + remark.length());
			}
			catch (Exception e) { 
				e.printStackTrace();
			}
	    	Message msg = new Message();
	    	msg.what = -28648;
	    	msg.obj = zwaveCMD;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}	
		return isSuccess;	
	}
	
	/**
	 * Reply 28672 goes to processGetCommunityMessagesInfoACK. Notices of new messages arrive
	 * separately as -20480.
	 */
	public boolean getCommunityMessageInfo() {
		PPUtils.logPrint(PPManager.class, "getCommunityMessageInfo");
		boolean isSuccess = true;
		if (isInited && isRegistered) {			
			PPCommand.PPGetCommunityMessagesInfoCMD getCommunityMessagesInfo = new PPCommand.PPGetCommunityMessagesInfoCMD((short) 12288);
	   
			Message msg = new Message();
	    	msg.what = 12288;
	    	msg.obj = getCommunityMessagesInfo;
	    	handler.sendMessage(msg);			
		} else {
			isSuccess = false;
		}
		return isSuccess;
	}
	
	public boolean deleteCommunityMessageInfo(byte messageIndex) {
		PPUtils.logPrint(PPManager.class, "deleteCommunityMessageInfo");
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			PPCommand.PPDeleteCommunityMessagesInfoCMD CommunityMessagesInfo = new PPCommand.PPDeleteCommunityMessagesInfoCMD((short) 12289);
			// The payload is the single messageIndex byte.
			CommunityMessagesInfo.setDataLen(1);
			CommunityMessagesInfo.messageIndex = messageIndex;
		
			Message msg = new Message();
	    	msg.what = 12289;
	    	msg.obj = CommunityMessagesInfo;
	    	handler.sendMessage(msg);		
		} else {
			isSuccess = false;
		}
		return isSuccess;	
	}
	
	/**
	 * One message index byte; the reply 28674 is parsed by processReadOneCommunityMessagesInfoACK.
	 */
	public boolean readOneCommunityMessageInfo(byte messageIndex) {
		PPUtils.logPrint(PPManager.class, "readOneCommunityMessageInfo");
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			PPCommand.PPReadOneCommunityMessagesInfoCMD CommunityMessagesInfo = new PPCommand.PPReadOneCommunityMessagesInfoCMD((short) 12290);
			CommunityMessagesInfo.setDataLen(1);
			CommunityMessagesInfo.messageIndex = messageIndex;
		
			Message msg = new Message();
	    	msg.what = 12290;
	    	msg.obj = CommunityMessagesInfo;
	    	handler.sendMessage(msg);		
		} else {
			isSuccess = false;
		}
		return isSuccess;	
	}	
	
	/**
	 * One calloutType byte; the reply 28678 is parsed by processQueryCallOutOptions.
	 */
	public boolean queryCallOutOptions(byte calloutType) {
		PPUtils.logPrint(PPManager.class, "queryCallOutOptions");
		boolean isSuccess = true;
		if (isInited && isRegistered) {			
			PPCommand.PPQueryCallOutOptionsCMD CommunityMessagesInfo = new PPCommand.PPQueryCallOutOptionsCMD((short) 12294);
			CommunityMessagesInfo.setDataLen(1);
			CommunityMessagesInfo.callout = calloutType;
		
			Message msg = new Message();
	    	msg.what = 12294;
	    	msg.obj = CommunityMessagesInfo;
	    	handler.sendMessage(msg);			
		} else {
			isSuccess = false;
		}
		return isSuccess;
	}
	
	/**
	 * Two bytes, type then option; the reply 28679 is parsed by procesSetCallOutOptions.
	 */
	public boolean setCallOutOptions(byte calloutType, byte callOutOption) {
		PPUtils.logPrint(PPManager.class, "setCallOutOptions");
		boolean isSuccess = true;
		if (isInited && isRegistered) {		
			PPCommand.PPSetCallOutOptionsCMD CommunityMessagesInfo = new PPCommand.PPSetCallOutOptionsCMD((short) 12295);
			CommunityMessagesInfo.setDataLen(2);
			CommunityMessagesInfo.type = calloutType;
			CommunityMessagesInfo.option = callOutOption;
		
			Message msg = new Message();
	    	msg.what = 12295;
	    	msg.obj = CommunityMessagesInfo;
	    	handler.sendMessage(msg);			
		} else {
			isSuccess = false;
		}
		return isSuccess;
	}
	
	
	/**
	 * No request fields; the reply 28680 is parsed by processQueryCallOutNumber.
	 */
	public boolean queryCallOutNumber() {
		PPUtils.logPrint(PPManager.class, "queryCallOutNumber");
		boolean isSuccess = true;
		if (isInited && isRegistered) {			
			PPCommand.PPQueryCallOutNumberCMD CommunityMessagesInfo = new PPCommand.PPQueryCallOutNumberCMD((short) 12296);
			
			Message msg = new Message();
	    	msg.what = 12296;
	    	msg.obj = CommunityMessagesInfo;
	    	handler.sendMessage(msg);	
		} else {
			isSuccess = false;
		}
		return isSuccess;
	}
	
	/**
	 * The number's length is measured in UTF-8 bytes, so non-ASCII characters count by their
	 * encoded size.
	 */
	public boolean setCallOutNumber(byte calloutType, byte numberIndex, String outerNumber) {
		PPUtils.logPrint(PPManager.class, "setCallOutNumber");
		boolean isSuccess = true;
		if (isInited && isRegistered) {				
			PPCommand.PPSetCallOutNumberCMD CommunityMessagesInfo = new PPCommand.PPSetCallOutNumberCMD((short) 12297);
			CommunityMessagesInfo.outNumberLength = PPUtils.StringToUTF8Byte(outerNumber).length;
			CommunityMessagesInfo.callOutType = calloutType;
			CommunityMessagesInfo.numberIndex = numberIndex;
			CommunityMessagesInfo.outerNumber = outerNumber;
			// Three one-byte fields plus the number bytes, so 10 ASCII digits give 13.
			CommunityMessagesInfo.setDataLen(3+CommunityMessagesInfo.outNumberLength);
			
			Message msg = new Message();
	    	msg.what = 12297;
	    	msg.obj = CommunityMessagesInfo;
	    	handler.sendMessage(msg);			
		} else {
			isSuccess = false;
		}
		return isSuccess;	
	}
	
	
	/**
	 * No request fields; the reply 28675 is parsed by procesQueryBodNumber.
	 */
	public boolean queryBodNumber() {
		PPUtils.logPrint(PPManager.class, "queryBodNumber");
		boolean isSuccess = true;
		if (isInited && isRegistered) {				
			PPCommand.PPQueryBodNumberCMD CommunityMessagesInfo = new PPCommand.PPQueryBodNumberCMD((short) 12291);
			
			Message msg = new Message();
	    	msg.what = 12291;
	    	msg.obj = CommunityMessagesInfo;
	    	handler.sendMessage(msg);		
		} else {
			isSuccess = false;
		}
		return isSuccess;	
	}
	
	/**
	 * No request fields; the reply 28677 is parsed by procesQueryDialPlan, and dial plan updates
	 * arrive unasked as -20478.
	 */
	public boolean queryDialPlan() {
		PPUtils.logPrint(PPManager.class, "queryDialPlan");
		boolean isSuccess = true;
		if (isInited && isRegistered) {				
			PPCommand.PPQueryDialPlanCMD CommunityMessagesInfo = new PPCommand.PPQueryDialPlanCMD((short) 12293);
			
			Message msg = new Message();
	    	msg.what = 12293;
	    	msg.obj = CommunityMessagesInfo;
	    	handler.sendMessage(msg);	
		} else {
			isSuccess = false;
		}
		return isSuccess;	
	}
	
	/**
	 * No request fields; the reply 28686 is parsed by procesqueryPhoneNumberType.
	 */
	public boolean queryPhoneNumberType() {
		PPUtils.logPrint(PPManager.class, "queryPhoneNumberType");
		boolean isSuccess = true;
		if (isInited && isRegistered) {
			PPCommand.PPQueryPhoneNumberTypCMD CommunityMessagesInfo = new PPCommand.PPQueryPhoneNumberTypCMD((short) 12302);
			
			Message msg = new Message();
	    	msg.what = 12302;
	    	msg.obj = CommunityMessagesInfo;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
		return isSuccess;
	}
	
	
	/**
	 * A one-byte character count followed by bodNumber, so a 4-character number gives 5. The reply
	 * 28676 is parsed by procesOpenBod.
	 */
	public boolean openBod(String bodNumber) {
		PPUtils.logPrint(PPManager.class, "openBod");
		boolean isSuccess = true;
		if( isInited && isRegistered) {
			PPCommand.PPOpenBodCMD CommunityMessagesInfo = new PPCommand.PPOpenBodCMD((short) 12292);
			CommunityMessagesInfo.bodNumberLength = (byte)bodNumber.length();
			CommunityMessagesInfo.bodNumber =bodNumber;
			CommunityMessagesInfo.setDataLen(1+bodNumber.length());
			Message msg = new Message();
	    	msg.what = 12292;
	    	msg.obj = CommunityMessagesInfo;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
		
		return isSuccess;
	}
	/**
	 * No request fields; the reply 28682 is parsed by processQuerySGPList.
	 */
	public boolean querySGPList() {
		PPUtils.logPrint(PPManager.class, "querySGPList");
		boolean isSuccess = true;
		if (isInited && isRegistered) {			
			PPCommand.PPQuerySGPListCMD querySGPList = new PPCommand.PPQuerySGPListCMD((short) 12298);

	    	Message msg = new Message();
	    	msg.what = 12298;
	    	msg.obj = querySGPList;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;	
	}
	
	/**
	 * The reply 28687 goes to processQueryCommunityNews. News notices arrive separately as -20474.
	 */
	public boolean queryCommunityNews() {
		PPUtils.logPrint(PPManager.class, "queryCommunityNews");
		boolean isSuccess = true;
		if (isInited && isRegistered) {			
			PPCommand.PPQueryCommunityNewsCMD queryCommunityNews = new PPCommand.PPQueryCommunityNewsCMD((short) 12303);

	    	Message msg = new Message();
	    	msg.what = 12303;
	    	msg.obj = queryCommunityNews;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;	
	}
	
	/**
	 * The payload length counts only the UTF-8 bytes of bodNumber; no length byte is added.
	 */
	public boolean queryBopDoorStatus(String bodNumber) {
		PPUtils.logPrint(PPManager.class, "queryBopDoorStatus");
		boolean isSuccess = true;
		if (isInited && isRegistered) {			
			PPCommand.PPQueryBopDoorStatusCMD queryBopDoorStatus = new PPCommand.PPQueryBopDoorStatusCMD((short) 12301);
			queryBopDoorStatus.bodNumber = bodNumber;
			queryBopDoorStatus.setDataLen(PPUtils.StringToUTF8Byte(bodNumber).length);
			
	    	Message msg = new Message();
	    	msg.what = 12301;
	    	msg.obj = queryBopDoorStatus;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;	
	}
	
	/**
	 * Reply 20481 is parsed by processOpenDoor.
	 */
	public boolean openDoor(byte doorID, byte requirePasswordFlag, String password) {
		PPUtils.logPrint(PPManager.class, "openDoor");
		boolean isSuccess = true;
		if (isInited && isRegistered) {			
			PPCommand.PPOpenDoorCMD cmd = new PPCommand.PPOpenDoorCMD((short) 4097);
			cmd.doorId = doorID;
			cmd.requirePasswordFlag = requirePasswordFlag;
			// The UTF-8 byte count, cast to byte, so lengths above 127 wrap to negative values.
			cmd.passwordLength = (byte) (PPUtils.StringToUTF8Byte(password).length);
			cmd.password = password;
			// Three one-byte fields plus the password bytes, so a 4-digit password gives 7 and an
			// empty one gives 3.
			cmd.setDataLen(cmd.passwordLength + 3);
			
	    	Message msg = new Message();
	    	msg.what = 4097;
	    	msg.obj = cmd;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * One door id byte; the reply 20482 goes to processQueryDoorStatus. Door changes are also
	 * pushed as -28662 to processDoorStatusUpdateNotice.
	 */
	public boolean queryDoorStatus(byte doorID) {
		PPUtils.logPrint(PPManager.class, "queryDoorStatus");
		boolean isSuccess = true;
		if (isInited && isRegistered) {			
			PPCommand.PPQueryDoorStatusCMD cmd = new PPCommand.PPQueryDoorStatusCMD((short) 4098);
			cmd.doorId = doorID;
			cmd.setDataLen(1);
			
	    	Message msg = new Message();
	    	msg.what = 4098;
	    	msg.obj = cmd;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * Two bytes, door id then volume; the reply 20514 is parsed by procesAdjustDoorSpeakerVol.
	 */
	public boolean adjustDoorSpeakerVol(byte doorID, byte speakerVolume) {
		PPUtils.logPrint(PPManager.class, "adjustDoorSpeakerVol");
		boolean isSuccess = true;
		if (isInited && isRegistered) {			
			PPCommand.PPAdjustDoorSpeakerVolCMD cmd = new PPCommand.PPAdjustDoorSpeakerVolCMD((short) 4130);
			cmd.doorId = doorID;
			cmd.speakerVolume = speakerVolume;
			cmd.setDataLen(2);
			
	    	Message msg = new Message();
	    	msg.what = 4130;
	    	msg.obj = cmd;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * One door id byte; the reply 20515 is parsed by processQueryDoorSpeakerVol.
	 */
	public boolean queryDoorSpeakerVol(byte doorID) {
		PPUtils.logPrint(PPManager.class, "queryDoorSpeakerVol");
		boolean isSuccess = true;
		if (isInited && isRegistered) {			
			PPCommand.PPQueryDoorSpeakerVolCMD cmd = new PPCommand.PPQueryDoorSpeakerVolCMD((short) 4131);
			cmd.doorId = doorID;
			cmd.setDataLen(1);
			
	    	Message msg = new Message();
	    	msg.what = 4131;
	    	msg.obj = cmd;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * No request fields; the reply 20497 is parsed by processQueryCam.
	 */
	public boolean queryCam() {
		PPUtils.logPrint(PPManager.class, "queryCam");
		boolean isSuccess = true;
		if (isInited && isRegistered) {			
			PPCommand.PPQueryCamCMD cmd = new PPCommand.PPQueryCamCMD((short) 4113);
			
	    	Message msg = new Message();
	    	msg.what = 4113;
	    	msg.obj = cmd;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * One operationType byte; the reply 20523 is parsed by processAutoDetectCamera.
	 */
	public boolean autoDetectCamera(byte operationType) {
		PPUtils.logPrint(PPManager.class, "autoDetectCamera");
		boolean isSuccess = true;
		if (isInited && isRegistered) {			
			PPCommand.PPAutoDetectCameraCMD cmd = new PPCommand.PPAutoDetectCameraCMD((short) 4139);
			cmd.operationType = operationType;
			cmd.setDataLen(1);
			
	    	Message msg = new Message();
	    	msg.what = 4139;
	    	msg.obj = cmd;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * All five strings must be non-null, because their lengths are read on the caller's thread
	 * before anything is queued.
	 */
	public boolean addCam(PPResponse.AddCamRequestInfo addCamRequestInfo) {
		PPUtils.logPrint(PPManager.class, "addCamRequestInfo");
		boolean isSuccess = true;
		if (isInited && isRegistered) {

			PPCommand.PPAddCamRequestInfoCMD addCamInfo = new PPCommand.PPAddCamRequestInfoCMD((short) 4114);
			addCamInfo.camType = addCamRequestInfo.camType;
			addCamInfo.camName = addCamRequestInfo.camName;
			// Each string length is stored in one byte, so the cast keeps only the low 8 bits.
			addCamInfo.camNameLength = (byte)addCamRequestInfo.camName.length();
			addCamInfo.camIP = addCamRequestInfo.camIP;
			addCamInfo.camIPLength = (byte)addCamRequestInfo.camIP.length();
			addCamInfo.camPort = addCamRequestInfo.camPort;
			addCamInfo.camPortLength = (byte)addCamRequestInfo.camPort.length();
			addCamInfo.authenticationName = addCamRequestInfo.authenticationName;
			addCamInfo.authenticationNameLength = (byte)addCamRequestInfo.authenticationName.length();
			addCamInfo.authenticationPWD = addCamRequestInfo.authenticationPWD;
			addCamInfo.authenticationPWDLength = (byte)addCamRequestInfo.authenticationPWD.length();
			// camType, then five strings each preceded by a length byte, plus one more byte: six
			// single bytes in all. Five 4-character strings give 6 + 20 = 26.
			addCamInfo.setDataLen(1 + addCamRequestInfo.camName.length() + 1 + addCamRequestInfo.camIP.length() + 1 + addCamRequestInfo.camPort.length() + 1 + addCamRequestInfo.authenticationName.length() + 1 + addCamRequestInfo.authenticationPWD.length() + 1);
			
	    	Message msg = new Message();
	    	msg.what = 4114;
	    	msg.obj = addCamInfo;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * Reply 20499 with second payload byte 2 is parsed by processEditSingleCamACK.
	 */
	public boolean editSingleCam(PPResponse.EditSingleCamInfo editSingleCamInfo) {
		PPUtils.logPrint(PPManager.class, "editSingleCam");
		boolean isSuccess = true;
		if (isInited && isRegistered) {

			PPCommand.PPEditSingleCamInfoCMD editSingleCam = new PPCommand.PPEditSingleCamInfoCMD((short) 4115);
			editSingleCam.camID = editSingleCamInfo.camID;
			// editType 2 means edit. It is also placed in arg1 so handleMessage picks
			// onSendEditSingleCamRequest.
			editSingleCam.editType = 2;
			editSingleCam.camType = editSingleCamInfo.camType;
			editSingleCam.camName = editSingleCamInfo.camName;
			editSingleCam.camNameLength = (byte)editSingleCamInfo.camName.length();
			editSingleCam.camIP = editSingleCamInfo.camIP;
			editSingleCam.camIPLength = (byte)editSingleCamInfo.camIP.length();
			editSingleCam.camPort = editSingleCamInfo.camPort;
			editSingleCam.camPortLength = (byte)editSingleCamInfo.camPort.length();
			editSingleCam.authenticationName = editSingleCamInfo.authenticationName;
			editSingleCam.authenticationNameLength = (byte)editSingleCamInfo.authenticationName.length();
			editSingleCam.authenticationPWD = editSingleCamInfo.authenticationPWD;
			editSingleCam.authenticationPWDLength = (byte)editSingleCamInfo.authenticationPWD.length();
			// camID and editType add two bytes to the addCam layout, so five 4-character strings
			// give 8 + 20 = 28.
			editSingleCam.setDataLen(1 + 1 + 1 + editSingleCamInfo.camName.length() + 1 + editSingleCamInfo.camIP.length() + 1 + editSingleCamInfo.camPort.length() + 1 + editSingleCamInfo.authenticationName.length() + 1 + editSingleCamInfo.authenticationPWD.length() + 1);
			
	    	Message msg = new Message();
	    	msg.what = 4115;
	    	msg.obj = editSingleCam;
	    	msg.arg1 = editSingleCam.editType;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * Same frame shape and length as editSingleCam, with the full camera description still sent.
	 * editType 1 sends it through onSendDeleteSingleCamRequest, and a reply byte of 1 goes to
	 * processDeleteSingleCamACK.
	 */
	public boolean deleteSingleCam(PPResponse.EditSingleCamInfo editSingleCamInfo) {
		PPUtils.logPrint(PPManager.class, "editSingleCam");
		boolean isSuccess = true;
		if (isInited && isRegistered) {

			PPCommand.PPEditSingleCamInfoCMD editSingleCam = new PPCommand.PPEditSingleCamInfoCMD((short) 4115);
			editSingleCam.camID = editSingleCamInfo.camID;
			editSingleCam.editType = 1;
			editSingleCam.camType = editSingleCamInfo.camType;
			editSingleCam.camName = editSingleCamInfo.camName;
			editSingleCam.camNameLength = (byte)editSingleCamInfo.camName.length();
			editSingleCam.camIP = editSingleCamInfo.camIP;
			editSingleCam.camIPLength = (byte)editSingleCamInfo.camIP.length();
			editSingleCam.camPort = editSingleCamInfo.camPort;
			editSingleCam.camPortLength = (byte)editSingleCamInfo.camPort.length();
			editSingleCam.authenticationName = editSingleCamInfo.authenticationName;
			editSingleCam.authenticationNameLength = (byte)editSingleCamInfo.authenticationName.length();
			editSingleCam.authenticationPWD = editSingleCamInfo.authenticationPWD;
			editSingleCam.authenticationPWDLength = (byte)editSingleCamInfo.authenticationPWD.length();
			editSingleCam.setDataLen(1 + 1 + 1 + editSingleCamInfo.camName.length() + 1 + editSingleCamInfo.camIP.length() + 1 + editSingleCamInfo.camPort.length() + 1 + editSingleCamInfo.authenticationName.length() + 1 + editSingleCamInfo.authenticationPWD.length() + 1);
			
	    	Message msg = new Message();
	    	msg.what = 4115;
	    	msg.obj = editSingleCam;
	    	msg.arg1 = editSingleCam.editType;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	public boolean getCameraVideo(PPResponse.CameraVideoInfo cameraVideoInfo) {
		PPUtils.logPrint(PPManager.class, "cameraVideoInfo");
		boolean isSuccess = true;
		if (isInited && isRegistered) {

			PPCommand.PPGetCameraVideoInfoCMD getCameraVideoInfo = new PPCommand.PPGetCameraVideoInfoCMD((short) 4138);
			getCameraVideoInfo.camType = cameraVideoInfo.camType;
			getCameraVideoInfo.camIP = cameraVideoInfo.camIP;
			getCameraVideoInfo.camIPLength = (byte)cameraVideoInfo.camIP.length();
			getCameraVideoInfo.camPort = cameraVideoInfo.camPort;
			getCameraVideoInfo.camPortLength = (byte)cameraVideoInfo.camPort.length();
			getCameraVideoInfo.authenticationName = cameraVideoInfo.authName;
			getCameraVideoInfo.authenticationNameLength = (byte)cameraVideoInfo.authName.length();
			getCameraVideoInfo.authenticationPWD = cameraVideoInfo.authPWD;
			getCameraVideoInfo.authenticationPWDLength = (byte)cameraVideoInfo.authPWD.length();
			// camType plus four length-prefixed strings, five single bytes in all, so four
			// 4-character strings give 5 + 16 = 21.
			getCameraVideoInfo.setDataLen(1 + 1 + cameraVideoInfo.camIP.length() + 1 + cameraVideoInfo.camPort.length() + 1 + cameraVideoInfo.authName.length() + 1 + cameraVideoInfo.authPWD.length());
			
	    	Message msg = new Message();
	    	msg.what = 4138;
	    	msg.obj = getCameraVideoInfo;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * Reply 20524 is parsed by processControlCameraACK.
	 */
	public boolean controlCamera(PPResponse.ControlCameraInfo controlCameraInfo) {
		PPUtils.logPrint(PPManager.class, "controlCameraInfo");
		boolean isSuccess = true;
		if (isInited && isRegistered) {

			PPCommand.PPControlCameraInfoCMD controlCamera = new PPCommand.PPControlCameraInfoCMD((short) 4140);
			controlCamera.camType = controlCameraInfo.camType;
			controlCamera.camIP = controlCameraInfo.camIP;
			controlCamera.camIPLength = (byte)controlCameraInfo.camIP.length();
			controlCamera.camPort = controlCameraInfo.camPort;
			controlCamera.camPortLength = (byte)controlCameraInfo.camPort.length();
			controlCamera.authenticationName = controlCameraInfo.authName;
			controlCamera.authenticationNameLength = (byte)controlCameraInfo.authName.length();
			controlCamera.authenticationPWD = controlCameraInfo.authPWD;
			controlCamera.authenticationPWDLength = (byte)controlCameraInfo.authPWD.length();
			controlCamera.actionType = controlCameraInfo.actionType;
			controlCamera.oneStep = controlCameraInfo.oneStep;
			// getCameraVideo's layout plus actionType and oneStep, so four 4-character strings
			// give 7 + 16 = 23.
			controlCamera.setDataLen(1 + 1 + controlCameraInfo.camIP.length() + 1 + controlCameraInfo.camPort.length() + 1 + controlCameraInfo.authName.length() + 1 + controlCameraInfo.authPWD.length() + 1 + 1);
			
	    	Message msg = new Message();
	    	msg.what = 4140;
	    	msg.obj = controlCamera;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * No request fields. Reply 20503 goes to processSynchronizeUnitACK, and unit updates arrive as
	 * -28660 to processSynchronizeUnitUpdateACK.
	 */
	public boolean synchronizeUnit() {
		PPUtils.logPrint(PPManager.class, "synchronizeUnit");
		boolean isSuccess = true;
		if (isInited && isRegistered) {

			PPCommand.PPSynchronizeUnitCMD controlCamera = new PPCommand.PPSynchronizeUnitCMD((short) 4119);
			
	    	Message msg = new Message();
	    	msg.what = 4119;
	    	msg.obj = controlCamera;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	/**
	 * No request fields; the reply 20520 is parsed by processQuerySipRegisterPortACK.
	 */
	public boolean querySipRegisterPort() {
		PPUtils.logPrint(PPManager.class, "querySipRegisterPort");
		boolean isSuccess = true;
		if (isInited && isRegistered) {

			PPCommand.PPQuerySipRegisterPortInfoCMD querySipRegisterPortInfoCMD = new PPCommand.PPQuerySipRegisterPortInfoCMD((short) 4136);
			
	    	Message msg = new Message();
	    	msg.what = 4136;
	    	msg.obj = querySipRegisterPortInfoCMD;
	    	handler.sendMessage(msg);
		} else {
			isSuccess = false;
		}
    	return isSuccess;
	}
	
	
	/**
	 * In-memory form of the 40-byte header, used both to build outgoing frames and to describe
	 * received ones. Byte positions come from FrameHeadToByteArray and checkFrameHead, not from
	 * the field order here.
	 */
	public class FrameHead {
		
		/**
		 * Set true by both producers, checkFrameHead and produceFrameHead; read() also checks it
		 * before reading a payload.
		 */
		public boolean isAllRight = false;
		
		public short version;					// 2
		public short phoneNum;					// 2
		public byte[] MAC = new byte[6];	// 6
		public byte customerID;					// 1
		public byte[] reserved = new byte[24];	// 24
		public short eventType;					// 2
		/**
		 * Byte count that follows the header. checkFrameHead rejects negative values, and read()
		 * reads exactly this many.
		 */
		public int payLoadLength;				// 4
	}
	
	/**
	 * Closes and forgets the socket; a close error is only printed. in and out keep referring to
	 * the closed socket's streams until openConnection() replaces them.
	 */
	private void closeConnection() {
		PPUtils.logPrint(PPManager.class, "closeConnection");
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Nulled even when close failed, so the next openConnection() always starts from a new
		// Socket.
		socket = null;
	}
	
	private void openConnection() throws IOException {
		// Any earlier socket is closed first, so calling init() again after a failure reconnects
		// from scratch.
		closeConnection();
		try {
			socket = new Socket();
			PPUtils.logPrint(PPManager.class, "Open connection ip = " + ip + ", port = " + port + ", timeout = " + timeout);
			// Waits at most timeout milliseconds (4000 by default) for the connection.
			socket.connect(new InetSocketAddress(ip, port), timeout);
			in = socket.getInputStream();
			out = socket.getOutputStream();
		} catch (IOException e) {
			// The half-open socket is closed before the exception is rethrown, which is what makes
			// init() report failure.
			closeConnection();
			throw e;
		} catch (Exception e) {
			closeConnection();
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true at once if already connected. Otherwise it connects and starts each worker
	 * thread the first time only; after a failure, the existing threads use the new streams
	 * because they read the shared in and out fields.
	 */
	public boolean init() {
		boolean isSuccess = true;
		if (!isInited) {
			try {
				PPUtils.logPrint(PPManager.class, "init");
				openConnection();
				
				// acceptThread is created and started before keepAliveThread exists, which is why
				// the keep-alive parsers check it for null.
				if (acceptThread == null) {
					PPUtils.logPrint(PPManager.class, "acceptThread.start");
					acceptThread = new TcpAcceptDataThread();
					acceptThread.start();
				}
				
				if (keepAliveThread == null) {
					PPUtils.logPrint(PPManager.class, "keepAliveThread.start");
					keepAliveThread = new KeepAliveThread();
					// Reapplies the default period, so a new thread starts at 28 seconds.
					keepAliveThread.setKeepaliveTime(KEEPALIVE_TIMEOUT);
					keepAliveThread.start();
				}
			} catch (IOException e) {
				e.printStackTrace();
				isSuccess = false;
			}
		}
		// isInited is set only after the connection and both threads are in place; that releases
		// TcpAcceptDataThread from its idle loop.
		if (isSuccess) {
			isInited = true;
		}
		return isSuccess;
	}
	
	public boolean isInited() {
		return isInited;
	}
	
	/**
	 * Does not reconnect; the new values apply at the next init() that connects.
	 */
	public void setIPParameter(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}
	
	public String getIP() {
		return ip;
	}
	
	
	/**
	 * Returns null when head is missing, when it is shorter than len, when len is not exactly 40
	 * (so a header cut short by end of stream is rejected), or when the payload length is
	 * negative. Fields are read from the same offsets FrameHeadToByteArray writes.
	 */
	private FrameHead checkFrameHead(byte[] head, int len) {
		FrameHead frameHead = null;
		if (head == null) {
			PPUtils.logPrint(PPManager.class, "checkFrameHead  invalid head == null !!!");		
		} else if ((head != null) && (head.length < len) || (len != FrameHeadLen)) {
			PPUtils.logPrint(PPManager.class, "checkFrameHead  invalid head length !!!");
		} else {
			PPUtils.printfDataBuff(head, len);
			
			frameHead = new FrameHead();
			frameHead.isAllRight = true;
			
			// The event type sits at bytes 34 and 35 and decides which parser processInfoData
			// calls.
			frameHead.eventType = PPUtils.toShort(head[34], head[35]);

			// A version other than 3 is only logged; the frame is still accepted and version stays
			// 0.
			if (PPUtils.toShort(head[0], head[1]) != 3) {
				PPUtils.logPrint(PPManager.class, "checkFrameHead  error protocol version !!!");
			}else {
				frameHead.version = PPUtils.toShort(head[0], head[1]);
			}
			frameHead.phoneNum = PPUtils.toShort(head[2], head[3]);
			// Bytes 36 to 39 combine into the payload length through PPUtils.toInt.
			frameHead.payLoadLength = PPUtils.toInt(head[36], head[37], head[38], head[39]);
			// A negative length discards the header, so read() skips the payload and returns null.
			if (frameHead.payLoadLength < 0) {
				PPUtils.logPrint(PPManager.class, "checkFrameHead  invalid payload length !!! " + frameHead.payLoadLength);
				frameHead = null;
			}
		}
		
		return frameHead;
	}
	
	
	
	

	/**
	 * The only place isRegistered becomes true. Status 1 registers; any other status clears the
	 * flag, which also stops keep-alives and makes every request method refuse work.
	 */
	private PPResponse processRegisterRequestACK(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processRegisterRequestACK");
    	PPResponse.PPResponseRegisterACK regisgerACK = new PPResponse.PPResponseRegisterACK((short) 20480);
    	regisgerACK.setData(infoData, 0, infoData.length);
    	if (regisgerACK.registerStatus == 1) {
    		isRegistered = true;
    	} else {
    		isRegistered = false;
    	}
    	return regisgerACK;
    }
    /**
     * Like every process method, it builds the response type for one event code and lets setData
     * parse the whole payload from offset 0. The object then goes to observers without further
     * checks.
     */
    private PPResponse processChangeSecurityPasswordACK(byte[] infoData) {
       	PPUtils.logPrint(PPManager.class, "processChangeSecurityPasswordACK");
       	PPResponse.PPChangeSecurityPassword changeSecurityPasswordACK = new PPResponse.PPChangeSecurityPassword((short) 20505);
       	changeSecurityPasswordACK.setData(infoData, 0, infoData.length);
       	return changeSecurityPasswordACK;
       }
    private PPResponse processCheckSecurityPasswordACK(byte[] infoData) {
       	PPUtils.logPrint(PPManager.class, "processCheckSecurityPasswordACK");
       	PPResponse.PPCheckSecurityPassword checkSecurityPasswordACK = new PPResponse.PPCheckSecurityPassword((short) 20506);
       	checkSecurityPasswordACK.setData(infoData, 0, infoData.length);
       	return checkSecurityPasswordACK;
       }
    private PPResponse processResetSecurityPasswordACK(byte[] infoData) {
       	PPUtils.logPrint(PPManager.class, "processResetSecurityPasswordACK");
       	PPResponse.PPResetSecurityPassword resetSecurityPasswordACK = new PPResponse.PPResetSecurityPassword((short) 20754);
       	resetSecurityPasswordACK.setData(infoData, 0, infoData.length);
       	return resetSecurityPasswordACK;
       }
    private PPResponse processGetSecurityProfileInfoACK(byte[] infoData) {
       	PPUtils.logPrint(PPManager.class, "processGetSecurityProfileInfoACK");
       	PPResponse.PPGetSecurityProfileInfo getSecurityProfileInfoACK = new PPResponse.PPGetSecurityProfileInfo((short) 20501);
       	getSecurityProfileInfoACK.setData(infoData, 0, infoData.length);
       	return getSecurityProfileInfoACK;
       }
    private PPResponse processSetSecurityProfileACK(byte[] infoData) {
       	PPUtils.logPrint(PPManager.class, "processSetSecurityProfileACK");
       	PPResponse.PPSetSecurityProfile setSecurityProfileACK = new PPResponse.PPSetSecurityProfile((short) 20488);
       	setSecurityProfileACK.setData(infoData, 0, infoData.length);
       	return setSecurityProfileACK;
       }
    
    /**
     * No request method here is tied to this code; it is reached only through processInfoData's
     * -28670 case.
     */
    private PPResponse processUpdateSecurityProfileACK(byte[] infoData) {
       	PPUtils.logPrint(PPManager.class, "processUpdateSecurityProfileACK");
       	PPResponse.PPUpdateSecurityProfileACK updateSecurityProfileACK = new PPResponse.PPUpdateSecurityProfileACK((short) -28670);
       	updateSecurityProfileACK.setData(infoData, 0, infoData.length);
       	return updateSecurityProfileACK;
       }
    
    private PPResponse processGetDetectPointInfoACK(byte[] infoData) {
       	PPUtils.logPrint(PPManager.class, "processGetDetectPointInfoACK");
       	PPResponse.PPGetDetectPointInfo getDetectPointInfoACK = new PPResponse.PPGetDetectPointInfo((short) 20489);
       	getDetectPointInfoACK.setData(infoData, 0, infoData.length);
       	return getDetectPointInfoACK;
       }
    private PPResponse processSetSecurityDPInfoACK(byte[] infoData) {
       	PPUtils.logPrint(PPManager.class, "processSetSecurityDPInfoACK");
       	PPResponse.PPSetProfileDPInfoACK setSecurityDPInfoACK = new PPResponse.PPSetProfileDPInfoACK((short) 20491);
       	setSecurityDPInfoACK.setData(infoData, 0, infoData.length);
       	return setSecurityDPInfoACK;
       }
    private PPResponse processGetDOInfoACK(byte[] infoData) {
       	PPUtils.logPrint(PPManager.class, "processGetDOInfoACK");
       	PPResponse.PPGetDOInfoACK getDOInfoACK = new PPResponse.PPGetDOInfoACK((short) 20504);
       	getDOInfoACK.setData(infoData, 0, infoData.length);
       	return getDOInfoACK;
       }
    /**
     * The name, type and delay replies all build the same PPSetDOACK with 20502. Only the log text
     * differs, along with the second payload byte processInfoData used to choose among them.
     */
    private PPResponse processSetDONameACK(byte[] infoData) {
       	PPUtils.logPrint(PPManager.class, "processSetDONameACK");
       	PPResponse.PPSetDOACK setDONameACK = new PPResponse.PPSetDOACK((short) 20502);
       	setDONameACK.setData(infoData, 0, infoData.length);
       	return setDONameACK;
       }
    private PPResponse processSetDOTypeACK(byte[] infoData) {
       	PPUtils.logPrint(PPManager.class, "processSetDOTypeACK");
       	PPResponse.PPSetDOACK setDOTypeACK = new PPResponse.PPSetDOACK((short) 20502);
       	setDOTypeACK.setData(infoData, 0, infoData.length);
       	return setDOTypeACK;
       }
    private PPResponse processSetDODelayTimeACK(byte[] infoData) {
       	PPUtils.logPrint(PPManager.class, "processSetDOTypeACK");
       	PPResponse.PPSetDOACK setDODelayTimeACK = new PPResponse.PPSetDOACK((short) 20502);
       	setDODelayTimeACK.setData(infoData, 0, infoData.length);
       	return setDODelayTimeACK;
       }
    
    private PPResponse processGetLinkageInfoACK(byte[] infoData) {
       	PPUtils.logPrint(PPManager.class, "processGetLinkageInfoACK");
       	PPResponse.PPGetLinkageInfoACK getLinkageInfoACK = new PPResponse.PPGetLinkageInfoACK((short) 20531);
       	getLinkageInfoACK.setData(infoData, 0, infoData.length);
       	return getLinkageInfoACK;
       }

    /**
     * Add and delete replies share PPAddDeleteLinkageInfoACK with 20532; processInfoData separates
     * them by the first payload byte.
     */
    private PPResponse processAddLinkageInfoACK(byte[] infoData) {
       	PPUtils.logPrint(PPManager.class, "processGetLinkageInfoACK");
       	PPResponse.PPAddDeleteLinkageInfoACK addLinkageInfoACK = new PPResponse.PPAddDeleteLinkageInfoACK((short) 20532);
       	addLinkageInfoACK.setData(infoData, 0, infoData.length);
       	return addLinkageInfoACK;
       }

    private PPResponse processDeleteLinkageInfoACK(byte[] infoData) {
       	PPUtils.logPrint(PPManager.class, "processGetLinkageInfoACK");
       	PPResponse.PPAddDeleteLinkageInfoACK deleteLinkageInfoACK = new PPResponse.PPAddDeleteLinkageInfoACK((short) 20532);
       	deleteLinkageInfoACK.setData(infoData, 0, infoData.length);
       	return deleteLinkageInfoACK;
       }
    
    private PPResponse processGetAlarmHistoryInfoACK(byte[] infoData) {
       	PPUtils.logPrint(PPManager.class, "processGetAlarmHistoryInfoACK");
       	PPResponse.PPGetAlarmHistoryInfoACK getAlarmHistoryInfoACK = new PPResponse.PPGetAlarmHistoryInfoACK((short) 20494);
       	getAlarmHistoryInfoACK.setData(infoData, 0, infoData.length);
       	return getAlarmHistoryInfoACK;
       }
    
    private PPResponse processGetAlarmTimeInfoACK(byte[] infoData) {
       	PPUtils.logPrint(PPManager.class, "processGetAlarmTimeInfoACK");
       	PPResponse.PPGetAlarmTimeInfoACK getAlarmTimeInfoACK = new PPResponse.PPGetAlarmTimeInfoACK((short) 20517);
       	getAlarmTimeInfoACK.setData(infoData, 0, infoData.length);
       	return getAlarmTimeInfoACK;
       }
    
    private PPResponse processSetAlarmTimeInfoACK(byte[] infoData) {
       	PPUtils.logPrint(PPManager.class, "processSetAlarmTimeInfoACK");
       	PPResponse.PPSetAlarmTimeInfoACK setAlarmTimeInfoACK = new PPResponse.PPSetAlarmTimeInfoACK((short) 20500);
       	setAlarmTimeInfoACK.setData(infoData, 0, infoData.length);
       	return setAlarmTimeInfoACK;
       }
    
    
    

    /**
     * Reached only through the -28671 case; no request in this class is paired with it.
     */
    private PPResponse processAlertDetectInfoACK(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processAlertDetectInfoACK");
    	PPResponse.PPAlertDetectACK alertDetectInfoACK = new PPResponse.PPAlertDetectACK((short) -28671);
    	alertDetectInfoACK.setData(infoData, 0, infoData.length);
    	return alertDetectInfoACK;
    }
    
    /**
     * Reached only through the -28665 case; no request in this class is paired with it.
     */
    private PPResponse processAlarmRingInfoACK(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processAlarmRingInfoACK");
    	PPResponse.PPAlarmRingACK alarmRingInfoACK = new PPResponse.PPAlarmRingACK((short) -28665);
    	alarmRingInfoACK.setData(infoData, 0, infoData.length);
    	return alarmRingInfoACK;
    }
    private PPResponse processGetCommunityMessagesInfoACK(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processGetCommunityMessagesInfoACK");
    	PPResponse.PPGetCommunityMessagesInfoACK getCommunityMessagesInfoACK = new PPResponse.PPGetCommunityMessagesInfoACK((short) 28672);
    	getCommunityMessagesInfoACK.setData(infoData, 0, infoData.length);
    	return getCommunityMessagesInfoACK;
    }
    private PPResponse processDeleteCommunityMessagesInfoACK(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processDeleteCommunityMessagesInfoACK");
    	PPResponse.PPDeleteCommunityMessagesInfoACK CommunityMessagesInfoACK = new PPResponse.PPDeleteCommunityMessagesInfoACK((short) 28673);
    	CommunityMessagesInfoACK.setData(infoData, 0, infoData.length);
    	return CommunityMessagesInfoACK;
    }
    private PPResponse processReadOneCommunityMessagesInfoACK(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processReadOneCommunityMessagesInfoACK");
    	PPResponse.PPReadOneCommunityMessagesInfoACK CommunityMessagesInfoACK = new PPResponse.PPReadOneCommunityMessagesInfoACK((short) 28674);
    	CommunityMessagesInfoACK.setData(infoData, 0, infoData.length);
    	return CommunityMessagesInfoACK;
    }
    /**
     * Reached only through the -20480 case, separate from the reply to getCommunityMessageInfo().
     */
    private PPResponse processNewCommunityMessageAvailable(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processNewCommunityMessageAvailable");
    	PPResponse.PPNewCommunityMessageNoticeACK CommunityMessagesInfoACK = new PPResponse.PPNewCommunityMessageNoticeACK((short) -20480);
    	CommunityMessagesInfoACK.setData(infoData, 0, infoData.length);
    	return CommunityMessagesInfoACK;
    }
    
    /**
     * Reached only through the -20474 case, separate from the reply to queryCommunityNews().
     */
    private PPResponse processCommunityNewsAvailable(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processCommunityNewsAvailable");
    	PPResponse.PPCommunityNewsNoticeACK CommunityMessagesInfoACK = new PPResponse.PPCommunityNewsNoticeACK((short) -20474);
    	CommunityMessagesInfoACK.setData(infoData, 0, infoData.length);
    	return CommunityMessagesInfoACK;
    }
    private PPResponse processQueryCallOutOptions(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processQueryCallOutOptions");
    	PPResponse.PPQueryCallOutOptionsACK CommunityMessagesInfoACK = new PPResponse.PPQueryCallOutOptionsACK((short) 28678);
    	CommunityMessagesInfoACK.setData(infoData, 0, infoData.length);
    	return CommunityMessagesInfoACK;
    }
    private PPResponse procesSetCallOutOptions(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "procesSetCallOutOptions");
    	PPResponse.PPSetCallOutOptionsACK CommunityMessagesInfoACK = new PPResponse.PPSetCallOutOptionsACK((short) 28679);
    	CommunityMessagesInfoACK.setData(infoData, 0, infoData.length);
    	return CommunityMessagesInfoACK;
    }
    private PPResponse processQueryCallOutNumber(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processQueryCallOutNumber");
    	PPResponse.PPQueryCallOutNumberACK CommunityMessagesInfoACK = new PPResponse.PPQueryCallOutNumberACK((short) 28680);
    	CommunityMessagesInfoACK.setData(infoData, 0, infoData.length);
    	return CommunityMessagesInfoACK;
    }
    private PPResponse procesSetCallOutNumber(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "procesSetCallOutNumber");
    	PPResponse.PPSetCallOutNumberACK CommunityMessagesInfoACK = new PPResponse.PPSetCallOutNumberACK((short) 28681);
    	CommunityMessagesInfoACK.setData(infoData, 0, infoData.length);
    	return CommunityMessagesInfoACK;
    }
    private PPResponse procesQueryBodNumber(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "procesSetCallOutNumber");
    	PPResponse.PPQueryBodNumberACK CommunityMessagesInfoACK = new PPResponse.PPQueryBodNumberACK((short) 28675);
    	CommunityMessagesInfoACK.setData(infoData, 0, infoData.length);
    	return CommunityMessagesInfoACK;
    }
    private PPResponse procesQueryDialPlan(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "procesQueryDialPlan");
    	PPResponse.PPQueryDialPlanACK queryDialPlanACK = new PPResponse.PPQueryDialPlanACK((short) 28677);
    	queryDialPlanACK.setData(infoData, 0, infoData.length);
    	return queryDialPlanACK;
    }    
    
    /**
     * Reuses PPQueryDialPlanACK but builds it with -20478, so the object carries the update code
     * rather than the query reply code 28677.
     */
    private PPResponse procesUpdateDialPlan(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "procesUpdateDialPlan");
    	PPResponse.PPQueryDialPlanACK queryDialPlanACK = new PPResponse.PPQueryDialPlanACK((short) -20478);
    	queryDialPlanACK.setData(infoData, 0, infoData.length);
    	return queryDialPlanACK;
    }
    private PPResponse procesqueryPhoneNumberType(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "procesqueryPhoneNumberType");
    	PPResponse.PPQueryPhoneNumberTypeACK CommunityMessagesInfoACK = new PPResponse.PPQueryPhoneNumberTypeACK((short) 28686);
    	CommunityMessagesInfoACK.setData(infoData, 0, infoData.length);
    	return CommunityMessagesInfoACK;
    }
    
    private PPResponse procesOpenBod(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "procesOpenBod");
    	PPResponse.PPOpenBodACK CommunityMessagesInfoACK = new PPResponse.PPOpenBodACK((short) 28676);
    	CommunityMessagesInfoACK.setData(infoData, 0, infoData.length);
    	return CommunityMessagesInfoACK;
    }
    
    
    private PPResponse processPlayEnvironmentGuardRing(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processPlayEnvironmentGuardRing");
    	PPResponse.PPPlayEnvironmentGuardRing PlayEnvironmentGuardRingACK = new PPResponse.PPPlayEnvironmentGuardRing((short) -20479);
    	PlayEnvironmentGuardRingACK.setData(infoData, 0, infoData.length);
    	return PlayEnvironmentGuardRingACK;
    }
    private PPResponse processQuerySGPList(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processQuerySGPList");
    	PPResponse.PPQuerySGPListInfoACK querySGPListACK = new PPResponse.PPQuerySGPListInfoACK((short) 28682);
    	querySGPListACK.setData(infoData, 0, infoData.length);
    	return querySGPListACK;
    }
    
    private PPResponse processQueryCommunityNews(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processQueryCommunityNews");
    	PPResponse.PPQueryCommunityNewsACK queryCommunityNewsACK = new PPResponse.PPQueryCommunityNewsACK((short) 28687);
    	queryCommunityNewsACK.setData(infoData, 0, infoData.length);
    	return queryCommunityNewsACK;
    }
    
    private PPResponse processQueryBopDoorStatus(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processQueryBopDoorStatus");
    	PPResponse.PPQueryBopDoorStatusACK queryBopDoorStatusACK = new PPResponse.PPQueryBopDoorStatusACK((short) 28685);
    	queryBopDoorStatusACK.setData(infoData, 0, infoData.length);
    	return queryBopDoorStatusACK;
    }
    
    private PPResponse processOpenDoor(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "procesOpenDoor");
    	PPResponse.PPOpenDoorACK queryBopDoorStatusACK = new PPResponse.PPOpenDoorACK((short) 20481);
    	queryBopDoorStatusACK.setData(infoData, 0, infoData.length);
    	return queryBopDoorStatusACK;
    }
    
    /**
     * Reached only through the -28633 case; no request here is paired with it.
     */
    private PPResponse processUpdateCameraNotice(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processUpdateCameraNotice");
    	PPResponse.PPUpdateCameraNoticeACK queryBopDoorStatusACK = new PPResponse.PPUpdateCameraNoticeACK((short) -28633);
    	queryBopDoorStatusACK.setData(infoData, 0, infoData.length);
    	return queryBopDoorStatusACK;
    }
    
    private PPResponse processAutoDetectCamera(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processAutoDetectCamera");
    	PPResponse.PPAutoDetectCameraACK queryBopDoorStatusACK = new PPResponse.PPAutoDetectCameraACK((short) 20523);
    	queryBopDoorStatusACK.setData(infoData, 0, infoData.length);
    	return queryBopDoorStatusACK;
    }
    
    private PPResponse processQueryCam(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processQueryCam");
    	PPResponse.PPQueryCamACK queryBopDoorStatusACK = new PPResponse.PPQueryCamACK((short) 20497);
    	queryBopDoorStatusACK.setData(infoData, 0, infoData.length);
    	return queryBopDoorStatusACK;
    }
    
    private PPResponse processQueryDoorSpeakerVol(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processQueryDoorSpeakerVol");
    	PPResponse.PPQueryDoorSpeakerVolACK queryBopDoorStatusACK = new PPResponse.PPQueryDoorSpeakerVolACK((short) 20515);
    	queryBopDoorStatusACK.setData(infoData, 0, infoData.length);
    	return queryBopDoorStatusACK;
    }
    
    private PPResponse procesAdjustDoorSpeakerVol(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "procesAdjustDoorSpeakerVol");
    	PPResponse.PPAdjustDoorSpeakerVolACK queryBopDoorStatusACK = new PPResponse.PPAdjustDoorSpeakerVolACK((short) 20514);
    	queryBopDoorStatusACK.setData(infoData, 0, infoData.length);
    	return queryBopDoorStatusACK;
    }
    
    /**
     * Reached only through the -28662 case, separate from the reply to queryDoorStatus().
     */
    private PPResponse processDoorStatusUpdateNotice(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processDoorStatusUpdateNotice");
    	PPResponse.PPDoorStatusUpdateACK queryBopDoorStatusACK = new PPResponse.PPDoorStatusUpdateACK((short) -28662);
    	queryBopDoorStatusACK.setData(infoData, 0, infoData.length);
    	return queryBopDoorStatusACK;
    }
    
    private PPResponse processQueryDoorStatus(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processQueryDoorStatus");
    	PPResponse.PPQueryDoorStatusACK queryBopDoorStatusACK = new PPResponse.PPQueryDoorStatusACK((short) 20482);
    	queryBopDoorStatusACK.setData(infoData, 0, infoData.length);
    	return queryBopDoorStatusACK;
    }
    
    private PPResponse processAddCamACK(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processAddCamACK");
    	PPResponse.PPAddCamACK addCamACK = new PPResponse.PPAddCamACK((short) 20498);
    	addCamACK.setData(infoData, 0, infoData.length);
    	return addCamACK;
    }
    
    /**
     * The edit and delete replies parse identically; only the dispatch in processInfoData differs.
     */
    private PPResponse processEditSingleCamACK(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processEditSingleCamACK");
    	PPResponse.PPEditSingleCamACK editSingleCamACK = new PPResponse.PPEditSingleCamACK((short) 20499);
    	editSingleCamACK.setData(infoData, 0, infoData.length);
    	return editSingleCamACK;
    }
    
    private PPResponse processDeleteSingleCamACK(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processEditSingleCamACK");
    	PPResponse.PPEditSingleCamACK editSingleCamACK = new PPResponse.PPEditSingleCamACK((short) 20499);
    	editSingleCamACK.setData(infoData, 0, infoData.length);
    	return editSingleCamACK;
    }
    
    private PPResponse processGetCameraVideoCamACK(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processGetCameraVideoCamACK");
    	PPResponse.PPGetCameraVideoACK getCameraVideoACK = new PPResponse.PPGetCameraVideoACK((short) 20522);
    	getCameraVideoACK.setData(infoData, 0, infoData.length);
    	return getCameraVideoACK;
    }

    private PPResponse processControlCameraACK(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processControlCameraACK");
    	PPResponse.PPControlCameraInfoACK controlCameraACK = new PPResponse.PPControlCameraInfoACK((short) 20524);
    	controlCameraACK.setData(infoData, 0, infoData.length);
    	return controlCameraACK;
    }
    
    private PPResponse processSynchronizeUnitACK(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processSynchronizeUnitACK");
    	PPResponse.PPSynchronizeUnitACK controlCameraACK = new PPResponse.PPSynchronizeUnitACK((short) 20503);
    	controlCameraACK.setData(infoData, 0, infoData.length);
    	return controlCameraACK;
    }
    
    /**
     * Reuses PPSynchronizeUnitACK but builds it with -28660 rather than the reply code 20503.
     */
    private PPResponse processSynchronizeUnitUpdateACK(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processSynchronizeUnitUpdateACK");
    	PPResponse.PPSynchronizeUnitACK controlCameraACK = new PPResponse.PPSynchronizeUnitACK((short) -28660);
    	controlCameraACK.setData(infoData, 0, infoData.length);
    	return controlCameraACK;
    }
    
    private PPResponse processQuerySipRegisterPortACK(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processQuerySipRegisterPortACK");
    	PPResponse.PPQuerySipRegisterPortACK querySipRegisterPortACK = new PPResponse.PPQuerySipRegisterPortACK((short) 20520);
    	querySipRegisterPortACK.setData(infoData, 0, infoData.length);
    	return querySipRegisterPortACK;
    }
    
    /**
     * Serves both -28667 and 20486, and builds the object with -28667 in either case.
     */
    private PPResponse processCurrentSceneUpdatedEVTOrAck(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processCurrentSceneUpdatedEVTOrAck");
    	PPResponse.PPCurrentSceneUpdatedEVTOrAck ringDingDongACK = new PPResponse.PPCurrentSceneUpdatedEVTOrAck((short) -28667);
    	ringDingDongACK.setData(infoData, 0, infoData.length);
    	return ringDingDongACK;
    }
    
    private PPResponse processRingDingDongACK(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processRingDingDongACK");
    	PPResponse.PPRingDingDongACK ringDingDongACK = new PPResponse.PPRingDingDongACK((short) -28634);
    	ringDingDongACK.setData(infoData, 0, infoData.length);
    	return ringDingDongACK;
    }
    
    /**
     * Sets the keep-alive sleep to half the server's value minus 2 seconds, using integer
     * division: 60 gives 28, and 61 gives 28 as well.
     */
    private PPResponse processKeepAliveTimeOutACK(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processKeepAliveTimeOutACK");
    	PPResponse.PPKeepAliveTimeOutACK ACK = new PPResponse.PPKeepAliveTimeOutACK((short) 20496);
    	ACK.setData(infoData, 0, infoData.length);
		// acceptThread starts before keepAliveThread is created in init(), so a reply can arrive
		// while this field is still null.
		if (keepAliveThread != null) {
			keepAliveThread.setKeepaliveTime(ACK.keepAliveTime / 2 - 2);
		}
    	
    	return ACK;
    }
    
    private PPResponse processZWaveCmdACK(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processZWaveCmdACK");
    	PPResponse.PPZWaveACK ACK = new PPResponse.PPZWaveACK((short) -28647);
    	ACK.setData(infoData, 0, infoData.length);
    	return ACK;
    }

    /**
     * Sets the flag KeepAliveThread polls every 10 ms. That flag lets the thread stop polling and
     * start its long sleep, and without it every keep-alive counts as a miss.
     */
    private PPResponse processKeepAliveACK(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processKeepAliveACK");
    	PPResponse.PPKeepAliveACK ACK = new PPResponse.PPKeepAliveACK((short) 20495);
    	ACK.setData(infoData, 0, infoData.length);
    	if (keepAliveThread != null) {
    		keepAliveThread.receivedKeepAlive();
    	}
    	return ACK;
    }
    
    private PPResponse processZWaveAuthenticationInfoACK(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processZWaveAuthenticationInfoACK");
    	PPResponse.PPZWaveAuthenticationInfoACK ACK = new PPResponse.PPZWaveAuthenticationInfoACK((short) 20510);
    	ACK.setData(infoData, 0, infoData.length);
    	return ACK;
    }
    
    private PPResponse processSetSceneInfoACK(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processSetSceneInfoACK");
    	PPResponse.PPSetSceneInfoACK ACK = new PPResponse.PPSetSceneInfoACK((short) 20487);
    	ACK.setData(infoData, 0, infoData.length);
    	return ACK;
    }
    
    private PPResponse processResetDefaultEvent(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processResetDefaultEvent");
    	PPResponse.PPResetDefaultEvent ACK = new PPResponse.PPResetDefaultEvent((short) -28666);
    	ACK.setData(infoData, 0, infoData.length);
    	return ACK;
    }
    
    private PPResponse processChangeSceneACK(byte[] infoData) {
    	PPUtils.logPrint(PPManager.class, "processChangeSceneACK");
    	PPResponse.PPChangeSceneACK ACK = new PPResponse.PPChangeSceneACK((short) 20490);
    	ACK.setData(infoData, 0, infoData.length);
    	return ACK;
    }
    
    /**
     * Maps the header's event type to one parser. An unknown type is logged and yields null, which
     * read() returns and TcpAcceptDataThread answers with a 10 ms pause.
     */
    private PPResponse processInfoData(FrameHead head, byte[] infoData) {
    	PPResponse response = null;
    	
    	PPUtils.printfDataBuff(infoData, infoData.length);
    	
    	// For 20502, 20532 and 20499 the payload also picks the parser, so those payloads must be
    	// long enough for the byte being indexed.
    	switch (head.eventType) {
        case 20480:
            response = processRegisterRequestACK(infoData);
            break;
        case 20505:
        	response = processChangeSecurityPasswordACK(infoData);
        	break;
        case 20506:
        	response = processCheckSecurityPasswordACK(infoData);
        	break;
        case 20754:
        	response = processResetSecurityPasswordACK(infoData);
        	break;
        case 20501:
        	response = processGetSecurityProfileInfoACK(infoData);
        	break;
        case 20488:
        	response = processSetSecurityProfileACK(infoData);
        	break;
        case -28670:
        	response = processUpdateSecurityProfileACK(infoData);
        	break;
        case 20489:
        	response = processGetDetectPointInfoACK(infoData);
        	break;
        case 20491:
        	response = processSetSecurityDPInfoACK(infoData);
        	break;        
        case 20504:
        	response = processGetDOInfoACK(infoData);
        	break;
        case 20502:
        	// The DO replies share one code, so the second payload byte is matched against the
        	// values 1, 2 and 3 that setDOName, setDOType and setDODelayTime put in controlType.
        	switch (infoData[1]) {
        	case 1:
        		response = processSetDONameACK(infoData);
        		break;
        	case 2:
        		response = processSetDOTypeACK(infoData);
        		break;
        	case 3:
        		response = processSetDODelayTimeACK(infoData);
        		break;
        		
		default:
			response = processGetLinkageInfoACK(infoData);
			break;
        	}
        	break;
        	
        case 20531:
        	response = processGetLinkageInfoACK(infoData);
        	break;
        	
        case 20532:
        	// Matched against editType 1 or 2 from addLinkageInfo and deleteLinkageInfo; any other
        	// first byte leaves the response null.
        	switch (infoData[0])
        	{
        	case 1:
        		response = processAddLinkageInfoACK(infoData);
        		break;
        	case 2:
        		response = processDeleteLinkageInfoACK(infoData);
        		break;
        	default:
        		response = null;
        		break;
        	}
        	break;
        	
        case 20494:
        	response = processGetAlarmHistoryInfoACK(infoData);
        	break;
        case 20517:
        	response = processGetAlarmTimeInfoACK(infoData);
        	break;
        case 20500:
        	response = processSetAlarmTimeInfoACK(infoData);
        	break;
       	
        case -28671:
        	response = processAlertDetectInfoACK(infoData);
        	break;
        	
        case -28665:
        	response = processAlarmRingInfoACK(infoData);
        	break;
        case 28672:
        	response = processGetCommunityMessagesInfoACK(infoData);
        	break;
        case 28673:
        	response = processDeleteCommunityMessagesInfoACK(infoData);
        	break;
        case 28674:
        	response = processReadOneCommunityMessagesInfoACK(infoData);
        	break;
        case -20480:
        	response = processNewCommunityMessageAvailable(infoData);
        	break;
        case -20474:
        	response = processCommunityNewsAvailable(infoData);
        	break;
        case 28678:
        	response = processQueryCallOutOptions(infoData);
        	break;
        case 28679:
        	response = procesSetCallOutOptions(infoData);
        	break;
        case 28680:
        	response = processQueryCallOutNumber(infoData);
        	break;
        case 28681:
        	response = procesSetCallOutNumber(infoData);
        	break;
        case 28675:
        	response = procesQueryBodNumber(infoData);
        	break;       	
        case 28677:
        	response = procesQueryDialPlan(infoData);
        	break;
        case -20478:
        	response = procesUpdateDialPlan(infoData);
        	break;
        	
        case 28676:
        	response = procesOpenBod(infoData);
        	break;
        	
        case -20479:
        	response = processPlayEnvironmentGuardRing(infoData);
        	break;
        case 28682:
        	response = processQuerySGPList(infoData);
        	break;
        	
        case 28686:
        	response = procesqueryPhoneNumberType(infoData);
        	break;
        	
        case 28685:
        	response = processQueryBopDoorStatus(infoData);
        	break;
        	
        case 28687:
        	response = processQueryCommunityNews(infoData);
        	break;
        	
        case 20481:
        	response = processOpenDoor(infoData);
        	break;
        	
        case -28662:
        	response = processDoorStatusUpdateNotice(infoData);
        	break;
        	
        case 20523:
        	response = processAutoDetectCamera(infoData);
        	break;
        	
        case 20497:
        	response = processQueryCam(infoData);
        	break;
        	
        case 20498:
        	response = processAddCamACK(infoData);
        	break;        	
                 	
        case 20499:
        	// The second payload byte picks the parser: 1 for delete and 2 for edit, the editType
        	// values deleteSingleCam and editSingleCam send.
        	switch (infoData[1])
        	{
        	case 1:
        		response = processDeleteSingleCamACK(infoData);
        		break;
        	case 2:
        		response = processEditSingleCamACK(infoData);
        		break;
        	default:
        		response = processGetCameraVideoCamACK(infoData);
        		break;
        	}
        	break;
        	
        case 20522:
        	response = processGetCameraVideoCamACK(infoData);
        	break;
        	
        case 20524:
        	response = processControlCameraACK(infoData);
        	break; 
        	
        case 20482:
        	response = processQueryDoorStatus(infoData);
        	break;
        	
        case 20514:
        	response = procesAdjustDoorSpeakerVol(infoData);
        	break;
        	
        case 20515:
        	response = processQueryDoorSpeakerVol(infoData);
        	break;
        	
        case -28633:
        	response = processUpdateCameraNotice(infoData);
        	break;
        	
        case 20503:
        	response = processSynchronizeUnitACK(infoData);
        	break;
        	
        case -28660:
        	response = processSynchronizeUnitUpdateACK(infoData);
        	break;
        	
        case 20520:
        	response = processQuerySipRegisterPortACK(infoData);
        	break;
        	
        case -28634:
        	response = processRingDingDongACK(infoData);
        	break;
        case 20496:
        	response = processKeepAliveTimeOutACK(infoData);
        	break;
        	
        case 20495:
        	response = processKeepAliveACK(infoData);
        	break;
        case -28647:
        	response = processZWaveCmdACK(infoData);
        	break;
        case 20510:
        	response = processZWaveAuthenticationInfoACK(infoData);
        	break;
        	
        case 20487:
        	response = processSetSceneInfoACK(infoData);
        	break;

        case -28666:
        	response = processResetDefaultEvent(infoData);
        	break; 
        	
        case 20490:
        	response = processChangeSceneACK(infoData);
        	break;
        	
    	// Both codes share one parser.
    	case -28667:
    	case 20486:
    		response = processCurrentSceneUpdatedEVTOrAck(infoData);
    		break;
        // The response stays null, so nothing reaches observers for this frame.
        default:
        	PPUtils.logPrint(PPManager.class, "processInfoData Invalid PPResponseCommunity Type !!!  " + head.eventType);
            break;
    	}
    	
    	return response;
    }
	
	/**
	 * Writes the header into b at start. Version goes at 0 to 1, phone at 2 to 3, MAC at 4 to 9,
	 * customer id at 10, event type at 34 to 35 and payload length at 36 to 39. b needs start + 40
	 * bytes; PPUtils.toByte splits each multi-byte value.
	 */
	private void FrameHeadToByteArray(FrameHead head, byte [] b, int start) {
		// version
		b[start] = PPUtils.toByte(head.version, true);
		b[start + 1] = PPUtils.toByte(head.version, false);
		// phoneNum
		b[start + 2] = PPUtils.toByte(head.phoneNum, true);
		b[start + 3] = PPUtils.toByte(head.phoneNum, false);
		// MAC
		System.arraycopy(head.MAC, 0, b, start + 4, head.MAC.length);
		// customerID
		b[start + 10] = head.customerID;
		// reserved bytes 11..33 stay zero
		
		//eventType
		b[start + 34] = PPUtils.toByte(head.eventType, true);
		b[start + 35] = PPUtils.toByte(head.eventType, false);
		//payLoadLength
		b[start + 36] = PPUtils.toByte(head.payLoadLength, 0);
		b[start + 37] = PPUtils.toByte(head.payLoadLength, 1);
		b[start + 38] = PPUtils.toByte(head.payLoadLength, 2);
		b[start + 39] = PPUtils.toByte(head.payLoadLength, 3);
	}
	
	/**
	 * For queued commands this runs on the handler thread. A write failure, including a null out
	 * before any connection, clears both flags; request methods then refuse work, and observers
	 * get a synthetic register reply with status 2 and failure code 3.
	 */
	private void send(byte[] frame, int len) {
		// Callers always pass frame.length, which is at least 40, so this guard only catches
		// direct misuse.
		if ((frame == null) || (frame.length <= 0) || (len <= 0)) {
			PPUtils.logPrint(PPManager.class, "send function error !");
		} else {
			PPUtils.printfDataBuff(frame, len);
			try {
				out.write(frame, 0, len);
			} catch (Exception e) {
				e.printStackTrace();
                Log.i("Debug", "set isInited = false. 1");
                isInited = false;
				isRegistered = false;
				// The synthetic reply uses the register reply type so observers handle a lost link
				// the same way as a refused registration.
				PPResponse.PPResponseRegisterACK responseCMD = new PPResponse.PPResponseRegisterACK((short) 20480);
				responseCMD.registerStatus = 2;
				responseCMD.registerFailedCode = 3;
				notifyObservers(responseCMD);
			}
		}
	}
	
	/**
	 * Maps one ASCII character to a digit value: '0' to '9' give 0 to 9, letters of either case
	 * count up from 10 (so 'F' gives 15), and anything else gives 0.
	 */
	private static byte ascTobyte(byte asc) {
		byte result = 0;
		if (asc >= 0x30 && asc <= 0x39) {
			result = (byte) (asc - 0x30);
		} else if (asc >= 'a' && asc <= 'z') {
			result = (byte) (asc - 'a' + 10);
		} else if (asc >= 'A' && asc <= 'Z') {
			result = (byte) (asc - 'A' + 10);
		}
		return result;
	}

	/**
	 * Combines the characters at start and start + 1 into one byte, high digit first: "F","F"
	 * gives 15 << 4 = 240, stored as -16, then adds 15 to reach -1, the bit pattern 0xFF. A null
	 * array gives 0; an array shorter than start + 2 throws.
	 */
	private static byte twoByteToMac(byte[] sourceData, int start){
		byte returnValue = 0;
		if (sourceData == null) {
			PPUtils.logPrint(PPManager.class, "twoByteToMac ourceData is null!");
		} else {
			byte temp1 =ascTobyte(sourceData[start]);
			// The byte cast wraps 240 to -16, but after the addition and the final cast the low 8
			// bits are still the intended value.
			temp1 = (byte) (temp1 << 4);
			byte temp2 = ascTobyte(sourceData[start + 1]); 
			returnValue = (byte) (temp1 + temp2);
		}
		return returnValue;
	}

	/**
	 * Turns the stored text into six header bytes. Null or empty text gives six zeros; otherwise
	 * the separators are removed and the remaining characters are read two at a time. Fewer than
	 * 12 remaining characters make twoByteToMac index past the array.
	 */
	private byte[] getMac(){
		byte [] bNewMac = new byte[6]; 
        
        if (macAddress == null || "".equals(macAddress)) {
	        PPUtils.logPrint(PPManager.class, "getMac error  :: mac address is null");
	    } else {
	        
        	String[] num;
	    	// A dotted form is split on dots, and any other form on colons. split takes a regular
	    	// expression, hence the escaped separators.
	    	if (macAddress.contains(".")) {
	    		num = macAddress.split("\\.");
        	} else {
            	num = macAddress.split("\\:");
        	}
	    	
	    	// Concatenating the pieces drops the separators, so "3F:00" and "3F.00" both become
	    	// "3F00".
	    	String newMac = "";
	    	for (int i = 0; i < num.length; i++) {
	    		newMac += num[i];
	    	}
	    	
	    	byte[] aNewMac;
	    	try {
	    		// The standard library always supports UTF-8, so the catch returns the zero array
	    		// only in theory.
	    		aNewMac = newMac.getBytes("UTF-8");
	    	} catch (UnsupportedEncodingException e) {
	    		e.printStackTrace();
	    		return bNewMac;
	    	}
	    	// Byte pairs at offsets 0, 2, 4, 6, 8 and 10 fill the six slots in order.
	    	bNewMac[0] = twoByteToMac(aNewMac, 0);
	    	bNewMac[1] = twoByteToMac(aNewMac, 2);
	    	bNewMac[2] = twoByteToMac(aNewMac, 4);
	    	bNewMac[3] = twoByteToMac(aNewMac, 6);
	    	bNewMac[4] = twoByteToMac(aNewMac, 8);
	    	bNewMac[5] = twoByteToMac(aNewMac, 10);
	    }
	    return bNewMac;
	}
	
	/**
	 * Fills every header field for one outgoing frame. The version is fixed at 3, the value
	 * checkFrameHead expects back, and customerID is fixed at 3; phoneNumber and the MAC are
	 * current, and the caller supplies the event type and payload length.
	 */
	private FrameHead produceFrameHead(short type, int infoDataLen) {
		FrameHead frameHead = new FrameHead();
		
		frameHead.isAllRight = true;
		
		frameHead.version = 3;
		frameHead.phoneNum = phoneNumber;
		// getMac() runs once per frame, so a register() with new MAC text changes the very next
		// frame.
		byte [] bMac = getMac();
		System.arraycopy(bMac, 0, frameHead.MAC, 0, bMac.length);
		
		frameHead.customerID = 3;
		frameHead.eventType = type;
		
		frameHead.payLoadLength = infoDataLen;
		
		return frameHead;
	}
	
	/**
	 * Pattern shared by all senders below: a header sized from getDataLen(), a frame 40 bytes
	 * longer, the header at 0, the payload copied at 40, then send(). This one copies getData()
	 * without a null check, so the register command must produce data.
	 */
	private void onSendRegisterRequest(PPCommand cmd) {
		
    	PPUtils.logPrint(PPManager.class, "onSendRegisterRequest");
    	PPCommand.PPRegisterCMD requestCMD = (PPCommand.PPRegisterCMD) cmd;

    	FrameHead frameHead = produceFrameHead((short) 4096, requestCMD.getDataLen());
    	
    	// For the 26-byte register payload from the register() example the frame is 66 bytes.
    	byte [] frame = new byte [frameHead.payLoadLength + FrameHeadLen];
    	
   		FrameHeadToByteArray(frameHead, frame, 0);
    	
        // getData() must hold at least getDataLen() bytes, or arraycopy throws on the handler
        // thread.
        System.arraycopy(requestCMD.getData(), 0, frame, FrameHeadLen, requestCMD.getDataLen());
        
        send(frame, frame.length);    	
    }
	
	/**
	 * Sends the frame queued by changeSecurityPassword(); its 10-byte "1234"/"5678" payload makes
	 * a 50-byte frame.
	 */
	private void onSendChangeSecurityPasswordRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendChangeSecurityPasswordRequest");
    	PPCommand.PPChangeSecurityPasswordCMD changeSecurityPasswordCMD = (PPCommand.PPChangeSecurityPasswordCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 4121, changeSecurityPasswordCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	System.arraycopy(changeSecurityPasswordCMD.getData(), 0, frame, FrameHeadLen, changeSecurityPasswordCMD.getDataLen());
        
        send(frame, frame.length);    	
    }
	
	/**
	 * Sends the frame queued by checkSecurityPassword(); a 4-character password makes a 45-byte
	 * frame.
	 */
	private void onSendCheckSecurityPasswordRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendCheckSecurityPasswordRequest");
    	PPCommand.PPCheckSecurityPasswordCMD checkSecurityPasswordCMD = (PPCommand.PPCheckSecurityPasswordCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 4122, checkSecurityPasswordCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	System.arraycopy(checkSecurityPasswordCMD.getData(), 0, frame, FrameHeadLen, checkSecurityPasswordCMD.getDataLen());
        
        send(frame, frame.length);    	
    }
	
	/**
	 * When getData() is null the copy is skipped, and the frame is the header plus getDataLen()
	 * zero bytes, or the header alone when that length is 0.
	 */
	private void onSendSetDefaultSecurityPasswordRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendSetDefaultSecurityPasswordRequest");
    	PPCommand.PPResetSecurityPasswordCMD resetSecurityPasswordCMD = (PPCommand.PPResetSecurityPasswordCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 4370, resetSecurityPasswordCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (resetSecurityPasswordCMD.getData() != null) {
    		System.arraycopy(resetSecurityPasswordCMD.getData(), 0, frame, FrameHeadLen, resetSecurityPasswordCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }
	
	/**
	 * Sends the frame queued by setSecurityProfile(); a 4-character password gives 6 payload bytes
	 * and a 46-byte frame.
	 */
	private void onSendSetSecurityProfileRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendSetSecurityProfileRequest");
    	PPCommand.PPSetSecurityProfileCMD setSecurityProfileCMD = (PPCommand.PPSetSecurityProfileCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 4104, setSecurityProfileCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (setSecurityProfileCMD.getData() != null) {
    		System.arraycopy(setSecurityProfileCMD.getData(), 0, frame, FrameHeadLen, setSecurityProfileCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }
	
	/**
	 * Sends the frame queued by getSecurityProfileInfo(); with no payload it is the 40-byte header
	 * alone.
	 */
	private void onSendQueryCurrentSecurityProfileRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendQueryCurrentSecurityProfileRequest");
    	PPCommand.PPGetSecurityProfileInfoCMD getSecurityProfileInfoCMD = (PPCommand.PPGetSecurityProfileInfoCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 4117, getSecurityProfileInfoCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (getSecurityProfileInfoCMD.getData() != null) {
    		System.arraycopy(getSecurityProfileInfoCMD.getData(), 0, frame, FrameHeadLen, getSecurityProfileInfoCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }
	
	/**
	 * Sends the frame queued by getDetectPointInfo(); with no payload it is the header alone.
	 */
	private void onSendQueryDetectPointInfoRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendQueryDetectPointInfoRequest");
    	PPCommand.PPGetDetectPointInfoCMD getDetectPonitInfoCMD = (PPCommand.PPGetDetectPointInfoCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 4105, getDetectPonitInfoCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (getDetectPonitInfoCMD.getData() != null) {
    		System.arraycopy(getDetectPonitInfoCMD.getData(), 0, frame, FrameHeadLen, getDetectPonitInfoCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }
	
	/**
	 * Sends the frame queued by setSecurityProfileDetectPointInfo(); the 27-byte example payload
	 * makes a 67-byte frame.
	 */
	private void onSendSetSecurityDPInfoRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendSetSecurityDPInfoRequest");
    	PPCommand.PPSetProfileDPInfoCMD setProfileDPInfoCMD = (PPCommand.PPSetProfileDPInfoCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 4107, setProfileDPInfoCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (setProfileDPInfoCMD.getData() != null) {
    		System.arraycopy(setProfileDPInfoCMD.getData(), 0, frame, FrameHeadLen, setProfileDPInfoCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }
	
	/**
	 * Sends the frame queued by getDOInfo(); with no payload it is the header alone.
	 */
	private void onSendGetDOInfoRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendGetDOInfoRequest");
    	PPCommand.PPGetDOInfoCMD getDOInfoCMD = (PPCommand.PPGetDOInfoCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 4120, getDOInfoCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (getDOInfoCMD.getData() != null) {
    		System.arraycopy(getDOInfoCMD.getData(), 0, frame, FrameHeadLen, getDOInfoCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }
	
	/**
	 * The three DO senders build frames of the same shape with event 4118; which one runs depends
	 * on arg1 in handleMessage. A 6-character name gives 9 payload bytes.
	 */
	private void onSendSetDONameRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendSetDONameRequest");
    	PPCommand.PPSetDOCMD setDONameCMD = (PPCommand.PPSetDOCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 4118, setDONameCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (setDONameCMD.getData() != null) {
    		System.arraycopy(setDONameCMD.getData(), 0, frame, FrameHeadLen, setDONameCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }
	
	/**
	 * Runs for arg1 2; the payload is always 3 bytes, so the frame is 43.
	 */
	private void onSendSetDOTypeRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendSetDOTypeRequest");
    	PPCommand.PPSetDOCMD setDOTypeCMD = (PPCommand.PPSetDOCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 4118, setDOTypeCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (setDOTypeCMD.getData() != null) {
    		System.arraycopy(setDOTypeCMD.getData(), 0, frame, FrameHeadLen, setDOTypeCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }
	
	/**
	 * Runs for arg1 3; the payload is always 3 bytes, so the frame is 43.
	 */
	private void onSendSetDODelayTimeRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendSetDODelayTimeRequest");
    	PPCommand.PPSetDOCMD setDODelayTimeCMD = (PPCommand.PPSetDOCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 4118, setDODelayTimeCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (setDODelayTimeCMD.getData() != null) {
    		System.arraycopy(setDODelayTimeCMD.getData(), 0, frame, FrameHeadLen, setDODelayTimeCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }
	
	/**
	 * Sends the frame queued by getLinkageInfo(); with no payload it is the header alone.
	 */
	private void onSendGetLinkageInfoRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendGetLinkageInfoRequest");
    	PPCommand.PPGetLinkageInfoCMD getLinkageInfoCMD = (PPCommand.PPGetLinkageInfoCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 4147, getLinkageInfoCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (getLinkageInfoCMD.getData() != null) {
    		System.arraycopy(getLinkageInfoCMD.getData(), 0, frame, FrameHeadLen, getLinkageInfoCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Chosen for event 4148 when arg1 is 1; the 7-byte payload makes a 47-byte frame.
	 */
	private void onSendAddLinkageInfoRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendAddLinkageInfoRequest");
    	PPCommand.PPAddDeleteLinkageInfoCMD addLinkageInfoCMD = (PPCommand.PPAddDeleteLinkageInfoCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 4148, addLinkageInfoCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (addLinkageInfoCMD.getData() != null) {
    		System.arraycopy(addLinkageInfoCMD.getData(), 0, frame, FrameHeadLen, addLinkageInfoCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Chosen for event 4148 when arg1 is 2; the 6-byte payload makes a 46-byte frame.
	 */
	private void onSendDeleteLinkageInfoRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendDeleteLinkageInfoRequest");
    	PPCommand.PPAddDeleteLinkageInfoCMD deleteLinkageInfoCMD = (PPCommand.PPAddDeleteLinkageInfoCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 4148, deleteLinkageInfoCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (deleteLinkageInfoCMD.getData() != null) {
    		System.arraycopy(deleteLinkageInfoCMD.getData(), 0, frame, FrameHeadLen, deleteLinkageInfoCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }
	
	/**
	 * Sends the frame queued by getAlarmHistoryInfo(); a 10-character date makes a 51-byte frame.
	 */
	private void onSendGetAlarmHistoryInfoRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendGetAlarmHistoryInfoRequest");
    	PPCommand.PPGetAlarmHistoryInfoCMD getAlarmHistoryInfoCMD = (PPCommand.PPGetAlarmHistoryInfoCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 4110, getAlarmHistoryInfoCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (getAlarmHistoryInfoCMD.getData() != null) {
    		System.arraycopy(getAlarmHistoryInfoCMD.getData(), 0, frame, FrameHeadLen, getAlarmHistoryInfoCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }
	
	/**
	 * Sends the frame queued by getAlarmTimeInfo(); the single type byte makes a 41-byte frame.
	 */
	private void onSendGetAlarmTimeInfoRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendGetAlarmTimeInfoRequest");
    	PPCommand.PPGetAlarmTimeInfoCMD getAlarmTimeInfoCMD = (PPCommand.PPGetAlarmTimeInfoCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 4133, getAlarmTimeInfoCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (getAlarmTimeInfoCMD.getData() != null) {
    		System.arraycopy(getAlarmTimeInfoCMD.getData(), 0, frame, FrameHeadLen, getAlarmTimeInfoCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Sends the frame queued by setAlarmTimeInfo(); the 3-byte payload makes a 43-byte frame.
	 */
	private void onSendSetAlarmTimeInfoRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendSetAlarmTimeInfoRequest");
    	PPCommand.PPSetAlarmTimeInfoCMD setAlarmTimeInfoCMD = (PPCommand.PPSetAlarmTimeInfoCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 4116, setAlarmTimeInfoCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (setAlarmTimeInfoCMD.getData() != null) {
    		System.arraycopy(setAlarmTimeInfoCMD.getData(), 0, frame, FrameHeadLen, setAlarmTimeInfoCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Queued by KeepAliveThread, not by a public method. Its reply, 20495, reaches
	 * processKeepAliveACK and ends the thread's polling.
	 */
	private void onSendKeepAliveRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendKeepAliveRequest");
    	PPCommand.PPKeepAliveCMD keepAliveCMD = (PPCommand.PPKeepAliveCMD) cmd;
    	FrameHead frameHead = produceFrameHead((short) 4111, keepAliveCMD.getDataLen());
    	
    	byte [] frame = new byte [frameHead.payLoadLength + FrameHeadLen];
    	FrameHeadToByteArray(frameHead, frame, 0);
    	
		if (keepAliveCMD.getData() != null) {
			System.arraycopy(keepAliveCMD.getData(), 0, frame, FrameHeadLen, keepAliveCMD.getDataLen());
		}
        
        send(frame, frame.length);
    }
    
    /**
     * Public, so a direct call writes on the caller's thread instead of the handler thread;
     * queryKeepAliveTimeout() goes through the queue.
     */
    public void onSendKeepAliveTimeOutRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendKeepAliveTimeOutRequest");
    	PPCommand.PPKeepAliveTimeOutCMD requestCMD = (PPCommand.PPKeepAliveTimeOutCMD) cmd;

    	FrameHead frameHead = produceFrameHead((short) 4112, requestCMD.getDataLen());
    	
    	byte [] frame = new byte [frameHead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(frameHead, frame, 0);
    	
        if (requestCMD.getData() != null) {
            System.arraycopy(requestCMD.getData(), 0, frame, FrameHeadLen, requestCMD.getDataLen());
        }

        send(frame, frame.length);
    }
    
    /**
     * Shared by every ZWave request. There is no null check on getData(), so every zwaveCmdType
     * must produce data of at least the declared length.
     */
    private void onSendZWaveCMD(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendZWaveCMD");
    	PPCommand.PPZWaveCMD zwaveCMD = (PPCommand.PPZWaveCMD) cmd;
    	FrameHead frameHead = produceFrameHead((short) -28648, zwaveCMD.getDataLen());
    	
    	byte [] frame = new byte [frameHead.payLoadLength + FrameHeadLen];
    	FrameHeadToByteArray(frameHead, frame, 0);
    	
        // For the getAreaInfo() request the 2-byte payload makes a 42-byte frame.
        System.arraycopy(zwaveCMD.getData(), 0, frame, FrameHeadLen, zwaveCMD.getDataLen());
        
        send(frame, frame.length);
    }
    
    /**
     * Sends the frame queued by changeScene(); the one scene byte makes a 41-byte frame.
     */
    private void onSendChangeSceneCMD(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendChangeSceneCMD");
    	PPCommand.PPChangeSceneCMD zwaveCMD = (PPCommand.PPChangeSceneCMD) cmd;
    	FrameHead frameHead = produceFrameHead((short) 4106, zwaveCMD.getDataLen());
    	
    	byte [] frame = new byte [frameHead.payLoadLength + FrameHeadLen];
    	FrameHeadToByteArray(frameHead, frame, 0);
    	
        if (zwaveCMD.getData() != null) {
        	System.arraycopy(zwaveCMD.getData(), 0, frame, FrameHeadLen, zwaveCMD.getDataLen());
        }
        
        send(frame, frame.length);
    }
    
    /**
     * Sends the frame queued by editSceneInfo(); its length is whatever the command reports,
     * because editSceneInfo() sets none.
     */
    private void onSendSetSceneInfoCMD(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendSetSceneInfoCMD");
    	PPCommand.PPSetSceneInfoCMD zwaveCMD = (PPCommand.PPSetSceneInfoCMD) cmd;
    	FrameHead frameHead = produceFrameHead((short) 4103, zwaveCMD.getDataLen());
    	
    	byte [] frame = new byte [frameHead.payLoadLength + FrameHeadLen];
    	FrameHeadToByteArray(frameHead, frame, 0);
    	
        if (zwaveCMD.getData() != null) {
            System.arraycopy(zwaveCMD.getData(), 0, frame, FrameHeadLen, zwaveCMD.getDataLen());
        }
        
        send(frame, frame.length);
    }
    
    /**
     * Sends the frame queued by getZWaveAuthenticationInfo(); with no payload it is the header
     * alone.
     */
    private void onGetZWaveAuthenticationInfoCMD(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onGetZWaveAuthenticationInfoCMD");
    	PPCommand.PPGetZWaveAuthenticationInfoCMD zwaveCMD = (PPCommand.PPGetZWaveAuthenticationInfoCMD) cmd;
    	FrameHead frameHead = produceFrameHead((short) 4126, zwaveCMD.getDataLen());
    	
    	byte [] frame = new byte [frameHead.payLoadLength + FrameHeadLen];
    	FrameHeadToByteArray(frameHead, frame, 0);
    	
        if (zwaveCMD.getData() != null) {
            System.arraycopy(zwaveCMD.getData(), 0, frame, FrameHeadLen, zwaveCMD.getDataLen());
        }
        
        send(frame, frame.length);
    }

	/**
	 * Sends the frame queued by getCommunityMessageInfo(); with no payload it is the header alone.
	 */
	private void onSendGetCommunityMessagesInfoRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendGetCommunityMessagesInfoRequest");
    	PPCommand.PPGetCommunityMessagesInfoCMD getCommunityMessagesInfoCMD = (PPCommand.PPGetCommunityMessagesInfoCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 12288, getCommunityMessagesInfoCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (getCommunityMessagesInfoCMD.getData() != null) {
    		System.arraycopy(getCommunityMessagesInfoCMD.getData(), 0, frame, FrameHeadLen, getCommunityMessagesInfoCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Sends the frame queued by deleteCommunityMessageInfo(); the index byte makes a 41-byte
	 * frame.
	 */
	private void onSendDeleteCommunityMessagesInfoRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendDeleteCommunityMessagesInfoRequest");
    	PPCommand.PPDeleteCommunityMessagesInfoCMD CommunityMessagesInfoCMD = (PPCommand.PPDeleteCommunityMessagesInfoCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 12289, CommunityMessagesInfoCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (CommunityMessagesInfoCMD.getData() != null) {
    		System.arraycopy(CommunityMessagesInfoCMD.getData(), 0, frame, FrameHeadLen, CommunityMessagesInfoCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Sends the frame queued by readOneCommunityMessageInfo(); the index byte makes a 41-byte
	 * frame.
	 */
	private void onSendReadOneCommunityMessagesInfoRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendReadOneCommunityMessagesInfoRequest");
    	PPCommand.PPReadOneCommunityMessagesInfoCMD CommunityMessagesInfoCMD = (PPCommand.PPReadOneCommunityMessagesInfoCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 12290, CommunityMessagesInfoCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (CommunityMessagesInfoCMD.getData() != null) {
    		System.arraycopy(CommunityMessagesInfoCMD.getData(), 0, frame, FrameHeadLen, CommunityMessagesInfoCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Sends the frame queued by queryCallOutOptions(); the type byte makes a 41-byte frame.
	 */
	private void queryCallOutOptionsInfoRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "queryCallOutOptionsInfoRequest");
    	PPCommand.PPQueryCallOutOptionsCMD CommunityMessagesInfoCMD = (PPCommand.PPQueryCallOutOptionsCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 12294, CommunityMessagesInfoCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (CommunityMessagesInfoCMD.getData() != null) {
    		System.arraycopy(CommunityMessagesInfoCMD.getData(), 0, frame, FrameHeadLen, CommunityMessagesInfoCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Sends the frame queued by setCallOutOptions(); the two bytes make a 42-byte frame.
	 */
	private void setCallOutOptionsInfoRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "setCallOutOptionsInfoRequest");
    	PPCommand.PPSetCallOutOptionsCMD CommunityMessagesInfoCMD = (PPCommand.PPSetCallOutOptionsCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 12295, CommunityMessagesInfoCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (CommunityMessagesInfoCMD.getData() != null) {
    		System.arraycopy(CommunityMessagesInfoCMD.getData(), 0, frame, FrameHeadLen, CommunityMessagesInfoCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Sends the frame queued by queryCallOutNumber(); with no payload it is the header alone.
	 */
	private void queryCallOutNumberInfoRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "queryCallOutNumberInfoRequest");
    	PPCommand.PPQueryCallOutNumberCMD CommunityMessagesInfoCMD = (PPCommand.PPQueryCallOutNumberCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 12296, CommunityMessagesInfoCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (CommunityMessagesInfoCMD.getData() != null) {
    		System.arraycopy(CommunityMessagesInfoCMD.getData(), 0, frame, FrameHeadLen, CommunityMessagesInfoCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Sends the frame queued by setCallOutNumber(); 10 ASCII digits give 13 payload bytes and a
	 * 53-byte frame.
	 */
	private void setCallOutNumberInfoRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "setCallOutNumberInfoRequest");
    	PPCommand.PPSetCallOutNumberCMD CommunityMessagesInfoCMD = (PPCommand.PPSetCallOutNumberCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 12297, CommunityMessagesInfoCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (CommunityMessagesInfoCMD.getData() != null) {
    		System.arraycopy(CommunityMessagesInfoCMD.getData(), 0, frame, FrameHeadLen, CommunityMessagesInfoCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Sends the frame queued by queryBodNumber(); with no payload it is the header alone.
	 */
	private void setQueryBodNumberInfoRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "setQueryBodNumberInfoRequest");
    	PPCommand.PPQueryBodNumberCMD CommunityMessagesInfoCMD = (PPCommand.PPQueryBodNumberCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 12291, CommunityMessagesInfoCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (CommunityMessagesInfoCMD.getData() != null) {
    		System.arraycopy(CommunityMessagesInfoCMD.getData(), 0, frame, FrameHeadLen, CommunityMessagesInfoCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Sends the frame queued by queryDialPlan(); with no payload it is the header alone.
	 */
	private void setQueryDialPlanRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "setQueryDialPlanRequest");
    	PPCommand.PPQueryDialPlanCMD queryDialPlanCMD = (PPCommand.PPQueryDialPlanCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 12293, queryDialPlanCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (queryDialPlanCMD.getData() != null) {
    		System.arraycopy(queryDialPlanCMD.getData(), 0, frame, FrameHeadLen, queryDialPlanCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Sends the frame queued by queryPhoneNumberType(); with no payload it is the header alone.
	 */
	private void setqueryPhoneNumberTypeInfoRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "setqueryPhoneNumberTypeInfoRequest");
    	PPCommand.PPQueryPhoneNumberTypCMD CommunityMessagesInfoCMD = (PPCommand.PPQueryPhoneNumberTypCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 12302, CommunityMessagesInfoCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (CommunityMessagesInfoCMD.getData() != null) {
    		System.arraycopy(CommunityMessagesInfoCMD.getData(), 0, frame, FrameHeadLen, CommunityMessagesInfoCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Sends the frame queued by openBod(); a 4-character number gives 5 payload bytes and a
	 * 45-byte frame.
	 */
	private void setOpenBodRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "setOpenBodRequest");
    	PPCommand.PPOpenBodCMD CommunityMessagesInfoCMD = (PPCommand.PPOpenBodCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 12292, CommunityMessagesInfoCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (CommunityMessagesInfoCMD.getData() != null) {
    		System.arraycopy(CommunityMessagesInfoCMD.getData(), 0, frame, FrameHeadLen, CommunityMessagesInfoCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Sends the frame queued by querySGPList(); with no payload it is the header alone.
	 */
	private void onSendQuerySGPListRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendQuerySGPListRequest");
    	PPCommand.PPQuerySGPListCMD querySGPListCMD = (PPCommand.PPQuerySGPListCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 12298, querySGPListCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (querySGPListCMD.getData() != null) {
    		System.arraycopy(querySGPListCMD.getData(), 0, frame, FrameHeadLen, querySGPListCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Sends the frame queued by queryCommunityNews(); with no payload it is the header alone.
	 */
	private void onSendQueryCommunityNewsRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendQueryCommunityNewsRequest");
    	PPCommand.PPQueryCommunityNewsCMD queryCommunityNewsCMD = (PPCommand.PPQueryCommunityNewsCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 12303, queryCommunityNewsCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (queryCommunityNewsCMD.getData() != null) {
    		System.arraycopy(queryCommunityNewsCMD.getData(), 0, frame, FrameHeadLen, queryCommunityNewsCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Sends the frame queued by queryBopDoorStatus(); a 4-byte number makes a 44-byte frame.
	 */
	private void onSendQueryBopDoorStatusRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendQueryBopDoorStatusRequest");
    	PPCommand.PPQueryBopDoorStatusCMD queryBopDoorStatusCMD = (PPCommand.PPQueryBopDoorStatusCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 12301, queryBopDoorStatusCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (queryBopDoorStatusCMD.getData() != null) {
    		System.arraycopy(queryBopDoorStatusCMD.getData(), 0, frame, FrameHeadLen, queryBopDoorStatusCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Sends the frame queued by openDoor(); a 4-digit password gives 7 payload bytes and a 47-byte
	 * frame.
	 */
	private void onSendOpenDoorRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendOpenDoorRequest");
    	PPCommand.PPOpenDoorCMD queryBopDoorStatusCMD = (PPCommand.PPOpenDoorCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 4097, queryBopDoorStatusCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (queryBopDoorStatusCMD.getData() != null) {
    		System.arraycopy(queryBopDoorStatusCMD.getData(), 0, frame, FrameHeadLen, queryBopDoorStatusCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Public like several senders below, so a direct call bypasses the handler queue and writes on
	 * the caller's thread; queryDoorStatus() goes through the queue.
	 */
	public void onSendQueryDoorStatusRequest(PPCommand obj) {
    	PPUtils.logPrint(PPManager.class, "onSendQueryDoorStatusRequest");
    	PPCommand.PPQueryDoorStatusCMD queryBopDoorStatusCMD = (PPCommand.PPQueryDoorStatusCMD) obj;

    	FrameHead framehead = produceFrameHead((short) 4098, queryBopDoorStatusCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (queryBopDoorStatusCMD.getData() != null) {
    		System.arraycopy(queryBopDoorStatusCMD.getData(), 0, frame, FrameHeadLen, queryBopDoorStatusCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Sends the frame queued by autoDetectCamera(); the operation byte makes a 41-byte frame.
	 */
	public void onSendAutoDetectCameraRequest(PPCommand obj) {
    	PPUtils.logPrint(PPManager.class, "onSendAutoDetectCameraRequest");
    	PPCommand.PPAutoDetectCameraCMD queryBopDoorStatusCMD = (PPCommand.PPAutoDetectCameraCMD) obj;

    	FrameHead framehead = produceFrameHead((short) 4139, queryBopDoorStatusCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (queryBopDoorStatusCMD.getData() != null) {
    		System.arraycopy(queryBopDoorStatusCMD.getData(), 0, frame, FrameHeadLen, queryBopDoorStatusCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Sends the frame queued by queryCam(); with no payload it is the header alone.
	 */
	public void onSendQueryCamRequest(PPCommand obj) {
    	PPUtils.logPrint(PPManager.class, "onSendQueryCamRequest");
    	PPCommand.PPQueryCamCMD queryBopDoorStatusCMD = (PPCommand.PPQueryCamCMD) obj;

    	FrameHead framehead = produceFrameHead((short) 4113, queryBopDoorStatusCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (queryBopDoorStatusCMD.getData() != null) {
    		System.arraycopy(queryBopDoorStatusCMD.getData(), 0, frame, FrameHeadLen, queryBopDoorStatusCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Sends the frame queued by queryDoorSpeakerVol(); the door byte makes a 41-byte frame.
	 */
	public void onSendQueryDoorSpeakerVolRequest(PPCommand obj) {
    	PPUtils.logPrint(PPManager.class, "onSendQueryDoorSpeakerVolRequest");
    	PPCommand.PPQueryDoorSpeakerVolCMD queryBopDoorStatusCMD = (PPCommand.PPQueryDoorSpeakerVolCMD) obj;

    	FrameHead framehead = produceFrameHead((short) 4131, queryBopDoorStatusCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (queryBopDoorStatusCMD.getData() != null) {
    		System.arraycopy(queryBopDoorStatusCMD.getData(), 0, frame, FrameHeadLen, queryBopDoorStatusCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Sends the frame queued by adjustDoorSpeakerVol(); door and volume make a 42-byte frame.
	 */
	public void onSendAdjustDoorSpeakerVolRequest(PPCommand obj) {
    	PPUtils.logPrint(PPManager.class, "onSendAdjustDoorSpeakerVolRequest");
    	PPCommand.PPAdjustDoorSpeakerVolCMD queryBopDoorStatusCMD = (PPCommand.PPAdjustDoorSpeakerVolCMD) obj;

    	FrameHead framehead = produceFrameHead((short) 4130, queryBopDoorStatusCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (queryBopDoorStatusCMD.getData() != null) {
    		System.arraycopy(queryBopDoorStatusCMD.getData(), 0, frame, FrameHeadLen, queryBopDoorStatusCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Sends the frame queued by addCam(); five 4-character strings give 26 payload bytes and a
	 * 66-byte frame.
	 */
	private void onSendAddCamRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendAddCamRequest");
    	PPCommand.PPAddCamRequestInfoCMD addCamInfoCMD = (PPCommand.PPAddCamRequestInfoCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 4114, addCamInfoCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (addCamInfoCMD.getData() != null) {
    		System.arraycopy(addCamInfoCMD.getData(), 0, frame, FrameHeadLen, addCamInfoCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Chosen for event 4115 when arg1 is 2; five 4-character strings give 28 payload bytes and a
	 * 68-byte frame.
	 */
	private void onSendEditSingleCamRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onEditSingleCamRequest");
    	PPCommand.PPEditSingleCamInfoCMD editSingleCamInfoCMD = (PPCommand.PPEditSingleCamInfoCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 4115, editSingleCamInfoCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (editSingleCamInfoCMD.getData() != null) {
    		System.arraycopy(editSingleCamInfoCMD.getData(), 0, frame, FrameHeadLen, editSingleCamInfoCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Chosen for event 4115 when arg1 is 1; it builds the same frame shape as the edit sender.
	 */
	private void onSendDeleteSingleCamRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendDeleteSingleCamRequest");
    	PPCommand.PPEditSingleCamInfoCMD editSingleCamInfoCMD = (PPCommand.PPEditSingleCamInfoCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 4115, editSingleCamInfoCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (editSingleCamInfoCMD.getData() != null) {
    		System.arraycopy(editSingleCamInfoCMD.getData(), 0, frame, FrameHeadLen, editSingleCamInfoCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Sends the frame queued by getCameraVideo(); four 4-character strings give 21 payload bytes
	 * and a 61-byte frame.
	 */
	private void onSendGetCameraVideoRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendGetCameraVideoRequest");
    	PPCommand.PPGetCameraVideoInfoCMD getCameraVideoInfoCMD = (PPCommand.PPGetCameraVideoInfoCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 4138, getCameraVideoInfoCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (getCameraVideoInfoCMD.getData() != null) {
    		System.arraycopy(getCameraVideoInfoCMD.getData(), 0, frame, FrameHeadLen, getCameraVideoInfoCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Sends the frame queued by controlCamera(); four 4-character strings give 23 payload bytes
	 * and a 63-byte frame.
	 */
	private void onSendControlCameraRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendControlCameraRequest");
    	PPCommand.PPControlCameraInfoCMD controlCameraInfoCMD = (PPCommand.PPControlCameraInfoCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 4140, controlCameraInfoCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (controlCameraInfoCMD.getData() != null) {
    		System.arraycopy(controlCameraInfoCMD.getData(), 0, frame, FrameHeadLen, controlCameraInfoCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Sends the frame queued by synchronizeUnit(); with no payload it is the header alone.
	 */
	private void onSendSynchronizeUnitRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendSynchronizeUnitRequest");
    	PPCommand.PPSynchronizeUnitCMD controlCameraInfoCMD = (PPCommand.PPSynchronizeUnitCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 4119, controlCameraInfoCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (controlCameraInfoCMD.getData() != null) {
    		System.arraycopy(controlCameraInfoCMD.getData(), 0, frame, FrameHeadLen, controlCameraInfoCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Sends the frame queued by getSceneInfo(); with no payload it is the header alone.
	 */
	private void onSendQueryCurrentSceneRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendQueryCurrentSceneRequest");
    	PPCommand.PPQueryCurrentSceneCMD querySipRegisterPortCMD = (PPCommand.PPQueryCurrentSceneCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 4102, querySipRegisterPortCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (querySipRegisterPortCMD.getData() != null) {
    		System.arraycopy(querySipRegisterPortCMD.getData(), 0, frame, FrameHeadLen, querySipRegisterPortCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }

	/**
	 * Sends the frame queued by querySipRegisterPort(); with no payload it is the header alone.
	 */
	private void onSendQuerySipRegisterPortRequest(PPCommand cmd) {
    	PPUtils.logPrint(PPManager.class, "onSendQuerySipRegisterPortRequest");
    	PPCommand.PPQuerySipRegisterPortInfoCMD querySipRegisterPortCMD = (PPCommand.PPQuerySipRegisterPortInfoCMD) cmd;

    	FrameHead framehead = produceFrameHead((short) 4136, querySipRegisterPortCMD.getDataLen());
    	
    	byte[] frame = new byte[framehead.payLoadLength + FrameHeadLen];
    	
    	FrameHeadToByteArray(framehead, frame, 0);
    	
    	if (querySipRegisterPortCMD.getData() != null) {
    		System.arraycopy(querySipRegisterPortCMD.getData(), 0, frame, FrameHeadLen, querySipRegisterPortCMD.getDataLen());
    	}
        
        send(frame, frame.length);    	
    }
    
	/**
	 * Runs on the HandlerThread's looper, so frames are built and written one at a time in queue
	 * order. Each case casts msg.obj to PPCommand and the sender casts again to the concrete
	 * command, so what and obj must match or a ClassCastException is thrown on this thread.
	 */
	public class PPCommandCommunityProcessHandler extends Handler {
	    public PPCommandCommunityProcessHandler(Looper looper) {
	        super(looper);
	    }

	    @Override
	    public void handleMessage(Message msg) {
	        // Handler's default handleMessage does nothing, so calling it first has no effect on
	        // routing.
	        super.handleMessage(msg);
	        switch (msg.what) {
	        case -28648:
	        	onSendZWaveCMD((PPCommand) msg.obj);
	        	break;
	        case 4096:
	        	onSendRegisterRequest((PPCommand) msg.obj);
	        	break;
	        case 4121:
	        	onSendChangeSecurityPasswordRequest((PPCommand) msg.obj);
	        	break;
	        case 4122:
	        	onSendCheckSecurityPasswordRequest((PPCommand) msg.obj);
	        	break;
			case 4370:
				onSendSetDefaultSecurityPasswordRequest((PPCommand) msg.obj);
	        	break;
	        case 4117:
	        	onSendQueryCurrentSecurityProfileRequest((PPCommand) msg.obj);
	        	break;
	        case 4104:
	        	onSendSetSecurityProfileRequest((PPCommand) msg.obj);
	        	break;
	        case 4105:
	        	onSendQueryDetectPointInfoRequest((PPCommand) msg.obj);
	        	break;
	        case 4107:
	        	onSendSetSecurityDPInfoRequest((PPCommand) msg.obj);
	        	break;
	        case 4120:
	        	onSendGetDOInfoRequest((PPCommand) msg.obj);
	        	break;
	        case 4118:
	        	// All three DO commands share what 4118, so controlType travels in arg1; any value
	        	// other than 1 to 3 sends nothing.
	        	byte controlType = (byte) msg.arg1;
	        	switch (controlType) {
		        	case 1:
	        			onSendSetDONameRequest((PPCommand) msg.obj);
	        			break;
		        	case 2:
	        			onSendSetDOTypeRequest((PPCommand) msg.obj);
	        			break;
		        	case 3:
	        			onSendSetDODelayTimeRequest((PPCommand) msg.obj);
	        			break;	 
		        	default:
		        		break;        			
	        	}
	        	break;	
	        	
	        case 4147:
	        	onSendGetLinkageInfoRequest((PPCommand) msg.obj);
	        	break;
	        case 4148:
	        	// Add and delete share what 4148, so editType in arg1 chooses; any other value
	        	// sends nothing.
	        	byte editType = (byte) msg.arg1;
	        	switch (editType)
	        	{
	        	case 1:
	        		onSendAddLinkageInfoRequest((PPCommand) msg.obj);
	        		break;
	        	case 2:
	        		onSendDeleteLinkageInfoRequest((PPCommand) msg.obj);
	        		break;
	        	default:
	        		break;
	        	}
	        	break;
	        	
	        case 4110:
	        	onSendGetAlarmHistoryInfoRequest((PPCommand) msg.obj);
	        	break;
	        	
	        case 4133:
	        	onSendGetAlarmTimeInfoRequest((PPCommand) msg.obj);
	        	break;
	        case 4116:
	        	onSendSetAlarmTimeInfoRequest((PPCommand) msg.obj);
	        	break;
	        case 4112:
	        	onSendKeepAliveTimeOutRequest((PPCommand) msg.obj);
	        	break;	
	        // Only KeepAliveThread posts this code.
	        case 4111:
	        	onSendKeepAliveRequest((PPCommand) msg.obj);
	        	break;
	        case 4126:
	        	onGetZWaveAuthenticationInfoCMD((PPCommand) msg.obj);
	        	break;	        		        	
	        case 4103:
	        	onSendSetSceneInfoCMD((PPCommand) msg.obj);
	        	break;
	        case 4106:
	        	onSendChangeSceneCMD((PPCommand) msg.obj);
	        	break;
	        case 4102:
	        	onSendQueryCurrentSceneRequest((PPCommand) msg.obj);
	        	break;
	        case 12288:
	        	onSendGetCommunityMessagesInfoRequest((PPCommand) msg.obj);
	        	break;
	        case 12289:
	        	onSendDeleteCommunityMessagesInfoRequest((PPCommand) msg.obj);
	        	break;
	        case 12290:
	        	onSendReadOneCommunityMessagesInfoRequest((PPCommand) msg.obj);
	        	break; 
	        case 12294:
	        	queryCallOutOptionsInfoRequest((PPCommand) msg.obj);
	        	break;
	        case 12295:
	        	setCallOutOptionsInfoRequest((PPCommand) msg.obj);
	        	break;
	        case 12296:
	        	queryCallOutNumberInfoRequest((PPCommand) msg.obj);
	        	break;
	        case 12297:
	        	setCallOutNumberInfoRequest((PPCommand) msg.obj);
	        	break;
	        case 12291:
	        	setQueryBodNumberInfoRequest((PPCommand) msg.obj);
	        	break;
	        case 12292:
	        	setOpenBodRequest((PPCommand) msg.obj);
	        	break;
	        case 12293:
	        	setQueryDialPlanRequest((PPCommand) msg.obj);	        	
	        	break;
	        	
	        case 12302:
	        	setqueryPhoneNumberTypeInfoRequest((PPCommand) msg.obj);
	        	break;       	
	        
	        case 12298:
	        	onSendQuerySGPListRequest((PPCommand) msg.obj);
	        	break;
	        	
	        case 12301:
	        	onSendQueryBopDoorStatusRequest((PPCommand) msg.obj);
	        	break;
	        	
	        case 12303:
	        	onSendQueryCommunityNewsRequest((PPCommand) msg.obj);
	        	break;
	        	
	        case 4097:
	        	onSendOpenDoorRequest((PPCommand) msg.obj);
	        	break;
	        	
	        case 4098:
	        	onSendQueryDoorStatusRequest((PPCommand) msg.obj);
	        	break;
	        	
	        case 4139:
	        	onSendAutoDetectCameraRequest((PPCommand) msg.obj);
	        	break;
	        	
	        case 4113:
	        	onSendQueryCamRequest((PPCommand) msg.obj);
	        	break;
	        	
        case 4131:
        	onSendQueryDoorSpeakerVolRequest((PPCommand) msg.obj);
        	break;
        	
        case 4130:
        	onSendAdjustDoorSpeakerVolRequest((PPCommand) msg.obj);
        	break;
        	
        	case 4114:
        		onSendAddCamRequest((PPCommand) msg.obj);
        		break;
        		
        	case 4115:
        		// Edit and delete share what 4115: 1 deletes and 2 edits, and any other value
        		// sends nothing.
        		byte type = (byte) msg.arg1;
        		switch (type) {
        		case 1:
        			onSendDeleteSingleCamRequest((PPCommand) msg.obj);
        			break;
        		case 2:
        			onSendEditSingleCamRequest((PPCommand) msg.obj);
        			break;
        		default:
        			break;
        		}
        		break;
	        	
	        case 4138:
	        	onSendGetCameraVideoRequest((PPCommand) msg.obj);
	        	break; 
	        	
	        case 4140:
	        	onSendControlCameraRequest((PPCommand) msg.obj);
	        	break;	
	        	
	        case 4119:
	        	onSendSynchronizeUnitRequest((PPCommand) msg.obj);
	        	break;
	        	
	        case 4136:
	        	onSendQuerySipRegisterPortRequest((PPCommand) msg.obj);
	        	break;
	        // An unrouted command is dropped after logging.
	        default:        
	            PPUtils.logPrint(PPManager.class, "UnKnow PPCommand !!! msg.what = " + msg.what);
	        	break;
	        }
	    }
	    
	}
	
	
	/**
	 * Blocks on in until a whole frame has arrived, then returns its parsed response, or null.
	 * Because it is synchronized, concurrent callers would each get whole frames; in this class
	 * only TcpAcceptDataThread calls it.
	 */
	public synchronized PPResponse read() {
		PPResponse ret = null;

		try {

			byte[] buf = new byte[FrameHeadLen];
			int frameHeadRead = 0;
			int headNum = 0;
			// Loops because one read may return only part of the header; it stops at 40 bytes or
			// at end of stream (-1).
			while (frameHeadRead < FrameHeadLen && (headNum = in.read(buf, frameHeadRead, FrameHeadLen - frameHeadRead)) != -1) {
				frameHeadRead += headNum;
			}
			// A short header is only logged here; checkFrameHead then rejects it because
			// frameHeadRead is not 40.
			if (frameHeadRead != FrameHeadLen) {
				PPUtils.logPrint(PPManager.class, "Read Frame Head Failed!!! length = " + frameHeadRead);
			}
			
			FrameHead head = checkFrameHead(buf, frameHeadRead);
			
			if (head != null && head.isAllRight) {
				int infoDataRead = 0;
				int num = 0;
				// Collects the payload in chunks of at most 8192 bytes instead of one buffer of
				// the declared size; a 20000-byte payload takes at least three reads (8192, 8192,
				// 3616). With a zero length the single read asks for 0 bytes and the payload is
				// empty.
				int chunkLen = Math.min(head.payLoadLength, 8192);
				ByteArrayOutputStream payload = new ByteArrayOutputStream(chunkLen);
				byte[] chunk = new byte[chunkLen];
				do {
					// Each read asks for no more than what remains, so bytes of the next frame
					// stay in the stream for the next call.
					num = in.read(chunk, 0, Math.min(chunk.length, head.payLoadLength - infoDataRead));
					if (num != -1) {
						payload.write(chunk, 0, num);
						infoDataRead += num;
					}
				} while ((head.payLoadLength - infoDataRead > 0) && (num != -1));
				// The loop ends when the declared length is reached or the stream ends, whichever
				// comes first.
				byte[] infoDate = payload.toByteArray();
				
				// A payload cut short by end of stream is logged and discarded, leaving ret null.
				if (infoDataRead != head.payLoadLength) {
					PPUtils.logPrint(PPManager.class, "Read Frame info Data Failed !!! ");
					PPUtils.logPrint(PPManager.class, "offset = " + infoDataRead);
					PPUtils.logPrint(PPManager.class, "result = " + num);

				} else {
					ret = processInfoData(head, infoDate);
				}
				
			} else {
				PPUtils.logPrint(PPManager.class, "Frame Head format Invalid !!! ");
			}
		} catch (Exception e) {
			// Any exception, such as an IOException from a closed socket, marks the link down and
			// tells observers with status 2 and failure code 4. TcpAcceptDataThread then idles
			// until init() succeeds again.
			e.printStackTrace();
			ret = null;
            Log.i("Debug", "set isInited = false. 2");
			isInited = false;
			isRegistered = false;
			PPResponse.PPResponseRegisterACK responseCMD = new PPResponse.PPResponseRegisterACK((short) 20480);
			responseCMD.registerStatus = 2;
			responseCMD.registerFailedCode = 4;
			notifyObservers(responseCMD);
		}
		return ret;
	}
	
	/**
	 * Sends nothing until isRegistered is true. Each round queues a keep-alive, polls every 10 ms
	 * for receivedKeepAlive(), then sleeps sendKeepliveTime seconds, which by default gives one
	 * keep-alive about every 28 s. More than timeout / 10 polls without a reply counts a miss and
	 * resends.
	 */
	class KeepAliveThread extends Thread {
		/**
		 * Cleared by exit() and checked once per loop, so the thread stops after its current sleep
		 * or poll.
		 */
		private boolean isRun = true;
		/**
		 * Seconds to sleep after an answered keep-alive; setKeepaliveTime writes it from the
		 * reader thread.
		 */
		private int sendKeepliveTime = KEEPALIVE_TIMEOUT;
		/**
		 * Reset to false each time a keep-alive is queued, and set by receivedKeepAlive() from the
		 * reader thread.
		 */
		private boolean isKeepAliveAck = false;
		/**
		 * 0 means a keep-alive must be sent now; any other value is the number of 10 ms polls
		 * spent waiting for the reply.
		 */
		private int cnt = 0;
		/**
		 * Counts unanswered keep-alives. The third one reports the link down, and the count is
		 * reset only after that report.
		 */
		private int realMissCnt = 0;
		
		@Override
		public void run() {
			// A caught InterruptedException clears the interrupt status, so an interrupt that
			// arrives during a sleep does not end this loop.
			while (isRun && !Thread.interrupted()) {
				if (isRegistered) {
					// cnt == 0 starts a new round: at thread start, after the long sleep, and
					// after each miss.
					if (cnt == 0) {
						// send keepAlive request
						PPCommand.PPKeepAliveCMD keepAlive = new PPCommand.PPKeepAliveCMD((short) 4111);
						Message msg = new Message();
						msg.what = 4111;
						msg.obj = keepAlive;
						PPUtils.logPrint(KeepAliveThread.class, "msg.what = " + msg.what);
			        	handler.sendMessage(msg);
						// Cleared after queueing, so an acknowledgement still pending from the
						// previous round cannot count for this one.
						isKeepAliveAck = false;
					}
					
					if (isKeepAliveAck) {
						// sleep
						try {
							// The long sleep takes seconds, 28 * 1000 ms by default; setting cnt
							// to 0 afterwards forces the next send.
							Thread.sleep(sendKeepliveTime * 1000);
							cnt = 0;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						try {
							// Each failed poll adds one 10 ms step toward the miss limit.
							Thread.sleep(10);
							cnt++;
							
							// 4000ms
							if (cnt > (timeout / 10)) {
								// error
								PPUtils.errorPrint(KeepAliveThread.class, "realMissCnt = " + realMissCnt);
								// timeout is the 4000 ms connect timeout, so more than 400 polls
								// without a reply count as one miss.
								realMissCnt ++;
								// realMissCnt > 2
								if (realMissCnt > 2) {
                                    Log.i("Debug", "set isInited = false. 3");

									// After the third miss (realMissCnt reaches 3, which is above
									// 2) both flags drop. That stops this thread's sending, parks
									// TcpAcceptDataThread, and sends observers status 2 with
									// failure code 5.
									isRegistered = false;
									isInited = false;
									
									PPResponse.PPResponseRegisterACK responseCMD = new PPResponse.PPResponseRegisterACK((short) 20480);
									responseCMD.registerStatus = 2;
									responseCMD.registerFailedCode = 5;
									notifyObservers(responseCMD);
									// Reset so a later registration starts counting misses from
									// zero.
									realMissCnt = 0;
								}
								
								// Setting cnt to 0 makes the next loop resend the keep-alive right
								// after each miss.
								cnt = 0;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					// Polls every 10 ms until a register reply sets isRegistered.
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		
		/**
		 * Takes effect at the next long sleep; a sleep already running keeps its old length.
		 */
		public void setKeepaliveTime(int timeout) {
			PPUtils.logPrint(PPManager.class, "setKeepaliveTime timeout = " + timeout);
			sendKeepliveTime = timeout;
		}
		
		/**
		 * Called from processKeepAliveACK on the reader thread; the poll loop sees the flag within
		 * 10 ms.
		 */
		public void receivedKeepAlive() {
			isKeepAliveAck = true;
		}
		
		public void exit() {
			isRun = false;
		}
	}
	
	/**
	 * The only reader of the socket. While isInited it blocks in read() and passes each non-null
	 * response to observers on this thread. A null result (unknown event, bad header or a failure)
	 * costs a 10 ms pause, and while not initialized it polls every 10 ms.
	 */
	class TcpAcceptDataThread extends Thread {
		private boolean isRun = true;
		@Override
		public void run() {
			while (isRun && !Thread.interrupted()) {
				// The flag is checked before every read, so after a failure clears it the loop
				// stops reading until init() connects again.
				if (isInited) {
					PPResponse response = null;
					// Blocks here until a frame arrives, the stream ends or an exception is
					// raised.
					response = read();
					if(response != null) {
						notifyObservers(response);
					} else {
						// A null here also covers end of stream, so on a closed stream the loop
						// retries every 10 ms while isInited stays true.
						PPUtils.logPrint(PPManager.class, "Invalid Response sleep 10ms!!! ");
						try {
							sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * Checked once per loop, so a thread blocked in read() stops only after that read returns.
		 */
		public void exit() {
			isRun = false;
		}
	}
	
}
