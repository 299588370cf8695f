/*
 * Bridges Java code to the native call manager in the tccallmanager library and owns the audio
 * paths around it. Calls go out through the native methods, while the On* methods fan incoming
 * call, registration, trunk, camera, tone and DTMF events out to two listener lists. Static fields
 * hold state shared across the app: the last trunk caller id, the IP camera details, the
 * AudioManager, and the capture and playback buffers whose sizes are handed to native code. The
 * singleton constructor sizes both buffers, but ConfigITRI has to run before capture or playback
 * starts, because those paths use the AudioManager it stores.
 */
package com.obbefen.soho.ipphone;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;

import com.android.sdk.call.CallUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ObbefenCallManagerAgent {

	private static String TAG = "ObbefenCallManagerAgent";

	/**
	 * Stays null until ConfigITRI stores the application context.
	 */
	Context appContext = null;

	/**
	 * Call event listeners, notified in the order they were added; nothing rejects duplicates, so
	 * a listener added twice is called twice, and removal drops only one entry.
	 */
	private ArrayList<TcCallManagerListener> mUAListener = new ArrayList<TcCallManagerListener>();

	/* init state */
	public final static int STATE_IDLE = 0;
	/**
	 * Call states matched against the currState values stored by OnCallStateChanged; hangup picks
	 * its native action from them.
	 */
	public final static int STATE_DIALING = 1;
	public final static int STATE_RINGING = 2;
	public final static int STATE_WAITANSWER = 3;
	public final static int STATE_CONNECT = 4;
	public final static int STATE_LOCAL_HOLD = 5;
	public final static int STATE_REMOTE_HOLD = 6;
	public final static int STATE_LOCAL_REMOTE_HOLD = 7;
	public final static int STATE_CONFERENCE = 8;
	public final static int STATE_WAITONHOOK = 9;

	/**
	 * Holds the last currState passed to OnCallStateChanged, so it is only as fresh as the latest
	 * event.
	 */
	int state = STATE_IDLE;

	private HashMap<String, CallInfo> calls = new HashMap<String, CallInfo>();

	private int callType = 0;
	/**
	 * Written by OnReportTrunkInfo and read by OnCallStateChanged; it keeps its old value until
	 * the next trunk report replaces it.
	 */
	public static String trunkNumber;

	/**
	 * Registration listeners, served only by OnRegistrationStateChanged.
	 */
	private ArrayList<RegisterListener> mRegisterListener = new ArrayList<RegisterListener>();

	/**
	 * Lock taken by resetCamera while it clears the camera fields.
	 */
	public static Object restCameraMutex = new Object();

	/**
	 * Camera fields filled by setCamera from OnReportIPCameraInfo, cleared by resetCamera and read
	 * by getCameraAddr.
	 */
	public static String address;
	public static String name;
	public static String password;
	public static String port;

	public static int callVolume;

	/* device type */
	public static final int IDP_1024x600 = 0;
	public static final int IDP_792x480 = 1;
	public static final int ODP_1024x600 = 2;
	public static final int ODP_792x480 = 3;
	public static final int SMP = 4;

	/**
	 * Camera type: "0" makes getCameraAddr build an http URL from address and port; any other
	 * non-null value is returned as is.
	 */
	public static String type;
	/**
	 * Set by ConfigITRI; doCaptureInit and doStartAudioPlayback read it, so they depend on
	 * ConfigITRI having run first.
	 */
	static AudioManager audioManager = null;

	/**
	 * Native entry points come from tccallmanager, loaded in the static block; each one returns
	 * whatever int the native side gives back.
	 */
	public native int UISendSIPRegister(int line);

	public native int UISendSIPNATKeepalive(int line);

	public native int Register(int line);

	public native int Unregister(int line);

	public native int Reregister(int line);

	public native int CloseVideo(int line);

	public native int OpenVideo(int line);

	public native int DisplayVideoRemoteView();

	public native int SetCallPartner(int sid);

	public native int BlindTransfer(int from, String to);

	public native int ForwardCall(int call_type, int sid, String ftarget);

	public native int CancelCall(int sid);

	public native int CodecForceUpdate();

	public native int PlayDTMF(int tid, int val0, char val1, int val2, int val3);

	public native int OpenLog(int val0, int val1);

	public native int SendIGNotify(int sid, String content);

	public native int EndCall(int sid);

	public native int RejectCall(int sid, int err);

	public native int ConfigCallManager(String config);

	public native int StartCallManager();

	public native int InitCallManager();

	public native int StopCallManager();

	public native int UpdateITRITXGain(int gain0, int gain1);

	public native int UpdateITRIRXGain(int gain0, int gain1);

	public native int GetITRITXGain(int gain0);

	public native int GetITRIRXGain(int gain0);

	public native int SetDeviceType(int device);

	public native int ConfigITRIMW(String xml, int iConfigDefault, String strLibPath, String strMWDataPath);

	public native int StopVideoMW();

	public native int StopAudioMW();

	public native int OutputObbefenLog(int val0, String val1, String val2);

	public native int InitObbefenLog(String str0);

	public native int PlayTone(int val0, int val1);

	public native int StopTone(int val0);

	public native int HoldCall(int val0);

	public native int Conference(int val0, int val1);

	public native int MuteOnCall(int val0);

	public native int MuteOffCall(int val0);

	public native int MuteOnVideo();

	public native int MuteOffVideo();

	public native int ResumeCall(int sid);

	public native int AttendTransfer(int val0, int val1, int val2);

	public native int AnswerCall(int sid);

	public native int CustomizeVideoParameter(String param);

	public native int MySystemCmd(String param1, String param2);

	public native int MakeCall(int val0, String val1);

	static {

		// Runs once, when the class is initialised and before any native method can be reached; if
		// the library cannot be found, the UnsatisfiedLinkError leaves the class unusable.
		System.loadLibrary("tccallmanager");

	}

	/**
	 * Adds without a null or duplicate check; a listener must not add or remove listeners from
	 * inside a callback, because that changes the list during the for-each loop and raises
	 * ConcurrentModificationException.
	 */
	public void addUAListener(TcCallManagerListener tcaListerner) {

		this.mUAListener.add(tcaListerner);

	}

	public void delUAListener(TcCallManagerListener tcaListerner) {

		this.mUAListener.remove(tcaListerner);

	}

	/*
	 * Singleton mode, only allow one instance to exist.
	 */

	private ObbefenCallManagerAgent() {
		CallUtils.logPrint(ObbefenCallManagerAgent.class, "ObbefenCallManagerAgent........");
		doAllocateBuffer();
		// AudioTrack.getMinBufferSize returns a negative error code for an unsupported format, so
		// native playback is set up only when a usable size came back; capture is sized afterwards
		// in its own step.
		if (audioPlaybackBufferSize > 0)
			initPlaybackJNI(audioPlaybackBufferSize, playbackSampleRate);
		doAllocateBufferForCapture();
	}

	/**
	 * Holder idiom: the JVM builds the instance the first time Instance() touches this class, and
	 * class initialisation makes that one-time and thread-safe.
	 */
	static class ObbefenCallManagerAgentHolder {
		private static ObbefenCallManagerAgent _callamanger = new ObbefenCallManagerAgent();
	}

	public static ObbefenCallManagerAgent Instance() {

		return ObbefenCallManagerAgentHolder._callamanger;

	}

	public int getState() {

		return state;

	}

	/**
	 * Always acts on session 0. For example, in state 2 (ringing) it sends RejectCall(0, 603), the
	 * SIP Decline code; in state 3 it cancels the outgoing attempt; idle, connected, remote hold
	 * and unknown states end the call; dialing, local hold, both-hold, conference and wait-on-hook
	 * states send nothing.
	 */
	public void hangup() {

		CallUtils.logPrint(ObbefenCallManagerAgent.class, "ObbefenCallManagerAgent hangup state is " + state);

		switch (state) {
		case STATE_IDLE:
			EndCall(0);
			break;
		case STATE_DIALING:
		case STATE_LOCAL_HOLD:
		case STATE_LOCAL_REMOTE_HOLD:
		case STATE_CONFERENCE:
		case STATE_WAITONHOOK:
			break;
		case STATE_RINGING:
			RejectCall(0, 603);
			break;
		case STATE_WAITANSWER:
			CancelCall(0);
			break;
		case STATE_CONNECT:
		case STATE_REMOTE_HOLD:
			EndCall(0);
			break;

		default:
			EndCall(0);
			break;

		}

	}

	/**
	 * Stores currState before notifying, so a listener that calls getState sees the new state.
	 */
	public void OnCallStateChanged(int line, int currState, int prevState, int mediaType, String modifierId,
			String replaceId, int sessionId) {

		String remoteId = modifierId;

		state = currState;

		// trunk based calls report the trunk caller id instead of the modifier id
		if (8 == mediaType || 9 == mediaType || 64 == mediaType) {
			// The substituted value is whatever the last OnReportTrunkInfo stored, and it is null
			// if no trunk report has arrived yet.
			remoteId = trunkNumber;
		}

		for (TcCallManagerListener tcaListener : this.mUAListener) {

			tcaListener.onCallStateChanged(line, currState, prevState, mediaType, remoteId, replaceId, sessionId);
		}

	}

	public void registerRAListener(RegisterListener listener) {

		this.mRegisterListener.add(listener);

	}

	public void unregisterRAListener(RegisterListener listener) {

		this.mRegisterListener.remove(listener);

	}

	/**
	 * Passes registration changes straight to every registered RegisterListener, in the order they
	 * registered.
	 */
	public void OnRegistrationStateChanged(int currState, int idx, int bDiscardRegResp) {

		CallUtils.logPrint(ObbefenCallManagerAgent.class, "ObbefenCallManagerAgent::OnRegistrationStateChanged........");

		for (RegisterListener regListerner : this.mRegisterListener) {

			regListerner.onRegistrationStateChanged(currState, idx, bDiscardRegResp);

		}

	}

	public void OnNewSessionCreated(int line, int sessionId, int prev_ss_id) {

		CallUtils.logPrint(ObbefenCallManagerAgent.class, "ObbefenCallManagerAgent::OnNewSessionCreated........");

		for (TcCallManagerListener regListerner : this.mUAListener) {

			regListerner.onNewSessionCreated(line, sessionId, prev_ss_id);

		}

	}

	/**
	 * Stores trunkCid before notifying, so later OnCallStateChanged calls with trunk media types
	 * report this caller id.
	 */
	public void OnReportTrunkInfo(int line, int calltype, String trunkLine, String trunkGroup, String trunkCid) {

		CallUtils.logPrint(ObbefenCallManagerAgent.class,
				"ObbefenCallManagerAgent::OnReportTrunkInfo........" + "trunkcid is " + trunkCid);

		trunkNumber = trunkCid;

		for (TcCallManagerListener tcaListerner : this.mUAListener) {

			tcaListerner.onReportTrunkInfo(line, calltype, trunkLine, trunkGroup, trunkCid);

		}

	}

	/**
	 * The address and port parameters shadow the static camera fields; nothing is stored here, and
	 * the values only go to the listeners.
	 */
	public void OnReportJPEGInfo(String address, int port) {

		CallUtils.logPrint(ObbefenCallManagerAgent.class,
				"ObbefenCallManagerAgent::OnReportJPEGInfo........" + address + ":" + port);

		for (TcCallManagerListener regListerner : this.mUAListener) {

			regListerner.onReportJPEGInfo(address, port);

		}

	}

	public void OnReportIPCameraInfo(String address, String name, String password, String port, String type) {

		// The password is replaced with asterisks in the log line.
		CallUtils.logPrint(ObbefenCallManagerAgent.class, "ObbefenCallManagerAgent::OnReportIPCameraInfo........" + address
				+ ":" + name + ":" + "***" + ":" + port + ":" + type);

		// A null or empty type leaves the previous type in place, yet listeners still receive the
		// empty value as it arrived.
		if (null != type && !"".equalsIgnoreCase(type)) {

			ObbefenCallManagerAgent.type = type;

		}

		// The four camera fields are overwritten unconditionally, so null arguments clear them.
		setCamera(address, name, password, port);

		for (TcCallManagerListener regListerner : this.mUAListener) {

			regListerner.onReportIPCameraInfo(address, name, password, port, type);

		}

	}

	public void OnReportBusyCallPartnerInfo(String partner) {

		CallUtils.logPrint(ObbefenCallManagerAgent.class, "ObbefenCallManagerAgent::OnReportBusyCallPartnerInfo........"
				+ partner);

		for (TcCallManagerListener regListerner : this.mUAListener) {

			regListerner.onReportBusyCallPartnerInfo(partner);

		}

	}

	public void OnReportInbandDTMFInfo(int mediaType) {

		CallUtils.logPrint(ObbefenCallManagerAgent.class, "ObbefenCallManagerAgent::OnReportInbandDTMFInfo........"
				+ mediaType);

		for (TcCallManagerListener tcaListerner : this.mUAListener) {

			tcaListerner.onReportInbandDTMFInfo(mediaType);

		}

	}

	public void OnReportOutbandDTMFInfo(int mediaType) {

		CallUtils.logPrint(ObbefenCallManagerAgent.class, "ObbefenCallManagerAgent::OnReportOutbandDTMFInfo........"
				+ mediaType);

		for (TcCallManagerListener tcaListerner : this.mUAListener) {

			tcaListerner.onReportOutbandDTMFInfo(mediaType);

		}

	}

	public void OnLogFileChanged(int fileId) {
	}

	/**
	 * Assigns every field from its argument, nulls included; the caller handles type separately.
	 */
	private static void setCamera(String address, String name, String password, String port) {

		ObbefenCallManagerAgent.address = address;
		ObbefenCallManagerAgent.name = name;
		ObbefenCallManagerAgent.password = password;
		ObbefenCallManagerAgent.port = port;

	}

	/**
	 * Also clears type, so getCameraAddr returns null until the next camera report.
	 */
	public static void resetCamera() {

		synchronized (restCameraMutex) {

			ObbefenCallManagerAgent.address = null;
			ObbefenCallManagerAgent.name = null;
			ObbefenCallManagerAgent.password = null;
			ObbefenCallManagerAgent.port = null;
			ObbefenCallManagerAgent.type = null;

		}

	}

	public static String getCameraAddr() {

		String returnAddress = null;

		if (null != type) {

			if (type.equalsIgnoreCase("0")) {

				if (ObbefenCallManagerAgent.address != null && ObbefenCallManagerAgent.port != null
						&& !"".equalsIgnoreCase(ObbefenCallManagerAgent.address)
						&& !"".equalsIgnoreCase(ObbefenCallManagerAgent.port)) {

					returnAddress = "http://" + ObbefenCallManagerAgent.address + ":" + ObbefenCallManagerAgent.port + "/";

				}

			}

			else

				returnAddress = ObbefenCallManagerAgent.type;

		}

		return returnAddress;

	}

	public void OnPlayTone(int sid, int tone_id) {

		CallUtils.logPrint(ObbefenCallManagerAgent.class, "ObbefenCallManagerAgent::OnPlayTone with sessionid " + sid
				+ " and toneid " + tone_id + "........");

		for (TcCallManagerListener tcaListerner : this.mUAListener) {

			tcaListerner.onPlayTone(sid, tone_id);

		}

	}

	public int LookupPIDCount(String name, int val1, int val2, int[] val3) {

		return 1;

	}

	/**
	 * Levels 0 to 5 write that digit to the speaker level sysfs node through the native shell
	 * command; for example, volume 3 runs "echo 3 > .../writelevel". Any other value does nothing.
	 */
	public static void setCallVolume(int volume) {

		String cmdStr;

		switch (volume) {

		case 0: // no call volume

			cmdStr = "echo 0 > /sys/devices/platform/speakerlevel/writelevel";
			Instance().MySystemCmd(cmdStr, "");
			break;

		case 1: // level 1

			cmdStr = "echo 1 > /sys/devices/platform/speakerlevel/writelevel";
			Instance().MySystemCmd(cmdStr, "");
			break;

		case 2: // level 2

			cmdStr = "echo 2 > /sys/devices/platform/speakerlevel/writelevel";
			Instance().MySystemCmd(cmdStr, "");
			break;

		case 3: // level 3

			cmdStr = "echo 3 > /sys/devices/platform/speakerlevel/writelevel";
			Instance().MySystemCmd(cmdStr, "");
			break;

		case 4: // level 4

			cmdStr = "echo 4 > /sys/devices/platform/speakerlevel/writelevel";
			Instance().MySystemCmd(cmdStr, "");
			break;

		case 5: // level 5

			cmdStr = "echo 5 > /sys/devices/platform/speakerlevel/writelevel";
			Instance().MySystemCmd(cmdStr, "");
			break;

		}

	}

	/**
	 * Writes 1 to the volume key sysfs node through the native command; setVolKeyOff writes 0 in
	 * the same way.
	 */
	public static void setVolKeyOn() {

		String commd = "echo 1 > /sys/devices/platform/volkeyonoff/writevalue";
		CallUtils.logPrint(ObbefenCallManagerAgent.class,"setVolKeyOn!");
		Instance().MySystemCmd(commd, "");

	}

	public static void setVolKeyOff() {

		String commd = "echo 0 > /sys/devices/platform/volkeyonoff/writevalue";
		CallUtils.logPrint(ObbefenCallManagerAgent.class,"setVolKeyOff!");
		Instance().MySystemCmd(commd, "");

	}

	/**
	 * Stores the context and the AudioManager that the capture and playback paths need, then sends
	 * one fixed XML block of audio and video defaults to the native middleware, together with two
	 * paths under the package's data directory.
	 */
	public void ConfigITRI(Context app_context) {

		appContext = app_context;
		audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);

		String defaultParam = "<ITRI>";
		defaultParam += "<Audio_VADENABLE>0</Audio_VADENABLE>";
		defaultParam += "<Audio_VADTHRESHOLD>200</Audio_VADTHRESHOLD>";
		defaultParam += "<Audio_AECENABLE>1</Audio_AECENABLE>";
		defaultParam += "<Audio_AECTAIL>500</Audio_AECTAIL>";
		defaultParam += "<Audio_LAG>0</Audio_LAG>";
		defaultParam += "<Audio_ADAPTIVE_JITTER_BUF>0</Audio_ADAPTIVE_JITTER_BUF>";
		defaultParam += "<Audio_MAXDELAY>300</Audio_MAXDELAY>";
		defaultParam += "<Audio_NORMALDELAY>40</Audio_NORMALDELAY>";
		defaultParam += "<Audio_UPPER_BOUND_RANGE>30</Audio_UPPER_BOUND_RANGE>";
		defaultParam += "<Audio_LOWER_BOUND_RANGE>30</Audio_LOWER_BOUND_RANGE>";
		defaultParam += "<Audio_V_ON_A0_THRESHOLD>100</Audio_V_ON_A0_THRESHOLD>";
		defaultParam += "<Audio_V_ON_A1_THRESHOLD>75</Audio_V_ON_A1_THRESHOLD>";
		defaultParam += "<Audio_V_ON_A3_THRESHOLD>15</Audio_V_ON_A3_THRESHOLD>";
		defaultParam += "<Audio_V_OFF_A0_THRESHOLD>15</Audio_V_OFF_A0_THRESHOLD>";
		defaultParam += "<Audio_V_OFF_A1_THRESHOLD>25</Audio_V_OFF_A1_THRESHOLD>";
		defaultParam += "<Audio_V_OFF_A3_THRESHOLD>70</Audio_V_OFF_A3_THRESHOLD>";
		defaultParam += "<Audio_JB_ALPHA>50</Audio_JB_ALPHA>";
		defaultParam += "<Audio_AGCENABLE>0</Audio_AGCENABLE>";
		defaultParam += "<Audio_AGCTXLEVEL>50</Audio_AGCTXLEVEL>";
		defaultParam += "<Audio_AGCTXMAXGAIN>400</Audio_AGCTXMAXGAIN>";
		defaultParam += "<Audio_AGCRXLEVEL>90</Audio_AGCRXLEVEL>";
		defaultParam += "<Audio_AGCRXMAXGAIN>400</Audio_AGCRXMAXGAIN>";
		defaultParam += "<Audio_AGCCONFERENCETXLEVEL>60</Audio_AGCCONFERENCETXLEVEL>";
		defaultParam += "<Audio_AGCCONFERENCETXMAXGAIN>400</Audio_AGCCONFERENCETXMAXGAIN>";
		defaultParam += "<Audio_TX_GAIN>3</Audio_TX_GAIN>";
		defaultParam += "<Audio_RX_GAIN>0</Audio_RX_GAIN>";
		defaultParam += "<Audio_G723_BITRATE>1</Audio_G723_BITRATE>";
		defaultParam += "<Audio_AMR_WB_BITRATE>1</Audio_AMR_WB_BITRATE>";
		defaultParam += "<Audio_AMR_NB_BITRATE>1</Audio_AMR_NB_BITRATE>";
		defaultParam += "<Audio_ILBC_BITRATE>1</Audio_ILBC_BITRATE>";
		defaultParam += "<Audio_COUNTRY_TONE>USA</Audio_COUNTRY_TONE>";
		defaultParam += "<Audio_INPUTVOL>8</Audio_INPUTVOL>";
		defaultParam += "<Audio_OUTPUTVOL>9</Audio_OUTPUTVOL>";
		defaultParam += "<Audio_SPEAKERENABLE>1</Audio_SPEAKERENABLE>";
		defaultParam += "<Audio_MINDELAY>40</Audio_MINDELAY>";
		defaultParam += "<Audio_DROP_THRESHOLD>3</Audio_DROP_THRESHOLD>";
		defaultParam += "<Audio_V_ON_A0_LOW_THRESHOLD>1</Audio_V_ON_A0_LOW_THRESHOLD>";
		defaultParam += "<Audio_V_ON_A1_LOW_THRESHOLD>1</Audio_V_ON_A1_LOW_THRESHOLD>";
		defaultParam += "<Audio_V_ON_A3_LOW_THRESHOLD>1</Audio_V_ON_A3_LOW_THRESHOLD>";
		defaultParam += "<Audio_V_OFF_A0_LOW_THRESHOLD>1</Audio_V_OFF_A0_LOW_THRESHOLD>";
		defaultParam += "<Audio_V_OFF_A1_LOW_THRESHOLD>1</Audio_V_OFF_A1_LOW_THRESHOLD>";
		defaultParam += "<Audio_V_OFF_A3_LOW_THRESHOLD>1</Audio_V_OFF_A3_LOW_THRESHOLD>";

		defaultParam += "<Video_FRAMERATE>10</Video_FRAMERATE>";
		defaultParam += "<Video_BITRATE>1024</Video_BITRATE>";
		defaultParam += "<Video_CAPTURECROPLEFT>0</Video_CAPTURECROPLEFT>";
		defaultParam += "<Video_CAPTURECROPTOP>0</Video_CAPTURECROPTOP>";
		defaultParam += "<Video_CAPTURECROPWIDTH>720</Video_CAPTURECROPWIDTH>";
		defaultParam += "<Video_CAPTURECROPHEIGHT>480</Video_CAPTURECROPHEIGHT>";
		defaultParam += "<Video_DISPLAYCROPLEFT>0</Video_DISPLAYCROPLEFT>";
		defaultParam += "<Video_DISPLAYCROPTOP>0</Video_DISPLAYCROPTOP>";
		defaultParam += "<Video_DISPLAYCROPWIDTH>720</Video_DISPLAYCROPWIDTH>";
		defaultParam += "<Video_DISPLAYCROPHEIGHT>480</Video_DISPLAYCROPHEIGHT>";
		defaultParam += "<Video_H264_WIDTH>720</Video_H264_WIDTH>";
		defaultParam += "<Video_H264_HEIGHT>480</Video_H264_HEIGHT>";
		defaultParam += "<Video_H264_ENCODER_SLICEMODE>1</Video_H264_ENCODER_SLICEMODE>";
		defaultParam += "<Video_ENCODER_SLICESIZE>9600</Video_ENCODER_SLICESIZE>";
		defaultParam += "<Video_ENCODER_ENABLE_AUTOSKIP>0</Video_ENCODER_ENABLE_AUTOSKIP>";
		defaultParam += "<Video_ENCODER_GOPSIZE>15</Video_ENCODER_GOPSIZE>";
		defaultParam += "<Video_DISPLAY_IMGOVERLAY>0</Video_DISPLAY_IMGOVERLAY>";
		defaultParam += "<Video_DISPLAY_IMGFLIP>-1</Video_DISPLAY_IMGFLIP>";
		defaultParam += "<Video_DISPLAY_IMGROTATION>0</Video_DISPLAY_IMGROTATION>";
		defaultParam += "<Video_CAPTURE_IMGOVERLAY>1</Video_CAPTURE_IMGOVERLAY>";
		defaultParam += "<Video_CAPTURE_IMGFLIP>-1</Video_CAPTURE_IMGFLIP>";
		defaultParam += "<Video_CAPTURE_IMGROTATION>0</Video_CAPTURE_IMGROTATION>";

		defaultParam += "<Video_AVSYNC_FLAG>0</Video_AVSYNC_FLAG>";
		defaultParam += "<Video_PACKET_LOSS_CHECK_FLAG>1</Video_PACKET_LOSS_CHECK_FLAG>";
		defaultParam += "<Video_AUDIO_VIDEO_OFFSET>0</Video_AUDIO_VIDEO_OFFSET>";
		defaultParam += "<Video_MIN_VOICE_JB_NUM>0</Video_MIN_VOICE_JB_NUM>";
		defaultParam += "<Video_MIN_VJB_FRAME>2</Video_MIN_VJB_FRAME>";
		defaultParam += "<Video_MAX_VJB_FRAME>10</Video_MAX_VJB_FRAME>";

		defaultParam += "</ITRI>";

		// Both paths are built from the package name, so they follow whatever package the app runs
		// as.
		String strLibPath = "/data/data/" + app_context.getPackageName() + "/lib/libITRI.so";
		String strMWDataPath = "/data/data/" + app_context.getPackageName() + "/libITRI.so";
		ConfigITRIMW(defaultParam, 0, strLibPath, strMWDataPath);

	}

	/**
	 * Repeats the 720x480 encode size and crop values that ConfigITRI sends, without the audio
	 * settings.
	 */
	static String VEDIO_CONFIG = "" + "<ITRI>"
			+ "<Video_H264_WIDTH>720</Video_H264_WIDTH>"
			+ "<Video_H264_HEIGHT>480</Video_H264_HEIGHT>"

			+ "<Video_CAPTURECROPLEFT>0</Video_CAPTURECROPLEFT>"
			+ "<Video_CAPTURECROPTOP>0</Video_CAPTURECROPTOP>"
			+ "<Video_CAPTURECROPWIDTH>720</Video_CAPTURECROPWIDTH>"
			+ "<Video_CAPTURECROPHEIGHT>480</Video_CAPTURECROPHEIGHT>"
			+ "<Video_DISPLAYCROPLEFT>0</Video_DISPLAYCROPLEFT>"
			+ "<Video_DISPLAYCROPTOP>0</Video_DISPLAYCROPTOP>"
			+ "<Video_DISPLAYCROPWIDTH>720</Video_DISPLAYCROPWIDTH>"
			+ "<Video_DISPLAYCROPHEIGHT>480</Video_DISPLAYCROPHEIGHT>"

			+ "</ITRI>";

	/**
	 * Receives microphone samples in doRead; its size is passed to native code through
	 * initCaptureJNI.
	 */
	static short[] audioCaptureBuffer = null;
	static int nShortsInBuffer = 0;
	static AudioRecord m_in_rec;
	int mNativeBufferSize = 0;
	/**
	 * Capture and playback both run at 8000 Hz, mono, 16-bit PCM.
	 */
	static int capturesampleRate = 8000;
	static int audioCaptureBufferSize = 0;
	/**
	 * Set by doCaptureInit once the AudioRecord exists and cleared by doStopAudioCapture; it
	 * guards doRead and the stop path.
	 */
	static boolean captureOpened = false;

	native static void initCaptureJNI(int bufferSize, int sampRate);

	native static void prepareQuitCapture();

	static Handler handlerCapture;
	/**
	 * Tracks whether doStartAudioPlayback has started a thread that doStopAudioPlayback has not
	 * yet torn down.
	 */
	static boolean playThreadOpened = false;
	static AudioPlaybackThread playbackThread;

	/**
	 * If startRecording throws, for example because the recorder failed to initialise, the
	 * exception is only printed and captureOpened stays true, so a later stop still releases the
	 * recorder.
	 */
	public static void doStartAudioCapture() {
		doCaptureInit();
		if (captureOpened) {
			CallUtils.logPrint(ObbefenCallManagerAgent.class,"doStartAudioCapture()---> startRecording");
			try {
				m_in_rec.startRecording();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			CallUtils.logPrint(ObbefenCallManagerAgent.class,"doStartAudioCapture()---> XXXX,capture not Opened");
		}
	}

	/**
	 * Clears captureOpened before stopping, so doRead returns 0 from then on; a second call finds
	 * the flag false and only logs.
	 */
	public static void doStopAudioCapture() {
		if (captureOpened) {
			captureOpened = false;
			CallUtils.logPrint(ObbefenCallManagerAgent.class,"doStopAudioCapture()---> stop");
			m_in_rec.stop();
			CallUtils.logPrint(ObbefenCallManagerAgent.class,"doStopAudioCapture()---> aftre stop()");
			doCaptureQuit();
		} else {
			CallUtils.logPrint(ObbefenCallManagerAgent.class,"doStopAudioCapture()---> XXXX,capture not Opened");
		}

	}

	/**
	 * Called from the constructor; if the size is zero or a negative error code, no buffer is made
	 * and native capture is not initialised, so doRead then returns 0.
	 */
	public static void doAllocateBufferForCapture() {
		audioCaptureBufferSize = AudioRecord.getMinBufferSize(capturesampleRate,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (audioCaptureBufferSize > 0) {
			audioCaptureBuffer = new short[audioCaptureBufferSize];
			initCaptureJNI(audioCaptureBufferSize, capturesampleRate);
		}
	}

	/**
	 * Notifies native code before the buffer is dropped; after that, doRead logs and returns 0.
	 */
	public static void doFreeBufferForCapture() {
		prepareQuitCapture();
		audioCaptureBuffer = null;
		audioCaptureBufferSize = 0;

	}

	/**
	 * Assumes m_in_rec is non-null; its only caller here is doStopAudioCapture, after the
	 * captureOpened check.
	 */
	public static void doCaptureQuit() {
		CallUtils.logPrint(ObbefenCallManagerAgent.class,"doCaptureQuit()");
		m_in_rec.release();
		m_in_rec = null;
		handlerCapture = null;
	}

	/**
	 * Does nothing while capture is already open. On HTC brands it turns on the HTCHWAEC parameter
	 * and communication mode, but only if audioManager is set. Other brands switch to
	 * communication mode on SDK 14 or later, which needs ConfigITRI to have set audioManager.
	 */
	public static void doCaptureInit() {
		CallUtils.logPrint(ObbefenCallManagerAgent.class,"doCaptureInit()");

		if (!captureOpened) {
			CallUtils.logPrint(ObbefenCallManagerAgent.class,"It is a " + android.os.Build.BRAND + " phone");
			if (android.os.Build.BRAND.equals("HTC") || android.os.Build.BRAND.startsWith("HTC")
					|| android.os.Build.BRAND.startsWith("htc")) {
				CallUtils.logPrint(ObbefenCallManagerAgent.class,"In HTC HW ACE");
				if (audioManager != null) {
					audioManager.setParameters("HTCHWAEC=ON");
					audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				}
			} else if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 14) {
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
			CallUtils.logPrint(ObbefenCallManagerAgent.class,"before new AudioRecord()");
			m_in_rec = new AudioRecord(MediaRecorder.AudioSource.MIC,
			capturesampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, audioCaptureBufferSize);
			// A constructor never yields null, so captureOpened becomes true whenever the
			// AudioRecord constructor returns, whatever state getState logs.
			if (m_in_rec != null) {
				CallUtils.logPrint(ObbefenCallManagerAgent.class, Integer.toString(m_in_rec.getState()));
				CallUtils.logPrint(ObbefenCallManagerAgent.class,"after new AudioRecord()");
				captureOpened = true;
			}
		}
	}

	/**
	 * Reads up to length shorts into the shared capture buffer and returns the count read, 0 when
	 * capture is closed or the buffer is gone, or the negative error code from AudioRecord.read.
	 */
	static int doRead(int length) {
		int read = 0;
		if (captureOpened) {
			if (audioCaptureBuffer == null) {
				CallUtils.logPrint(ObbefenCallManagerAgent.class,"audioCaptureBuffer = null, Cancel read..");
			} else {
				read = m_in_rec.read(audioCaptureBuffer, 0, length);
			}
		}
		return read;
	}

	/**
	 * Repeat calls do nothing while a thread is running. The stream defaults to 0,
	 * AudioManager.STREAM_VOICE_CALL; any device of brand "Samsung", or a "samsung" GT-I9000, uses
	 * the music stream instead. That stream's volume is then set back to its current value with
	 * flags 0, so no volume UI appears.
	 */
	public static void doStartAudioPlayback() {
		if (!playThreadOpened) {
			CallUtils.logPrint(ObbefenCallManagerAgent.class,"doStartAudioPlayback(), new()");
			playbackThread = new AudioPlaybackThread();
			playbackThread.doInit(playbackSampleRate);
			playbackThread.start();
			playThreadOpened = true;
			int strmTYPE = 0;
			if (android.os.Build.BRAND.equals("Samsung")
					|| (android.os.Build.BRAND.equals("samsung") && (android.os.Build.DEVICE.startsWith("GT-I9000")))) {
				strmTYPE = AudioManager.STREAM_MUSIC;
			}
			int origvol = audioManager.getStreamVolume(strmTYPE);
			audioManager.setStreamVolume(strmTYPE, origvol, 0);
		} else {
			CallUtils.logPrint(ObbefenCallManagerAgent.class,"doStartAudioPlayback(), do nothing");
		}
	}

	/**
	 * Asks the thread to quit and interrupts it if it is still alive, but returns without waiting
	 * for it to end. Dropping the reference and clearing the flag lets the next start create a
	 * fresh thread; the Samsung branch only logs.
	 */
	public static void doStopAudioPlayback() {
		if (playThreadOpened) {
			String output = playbackThread.isAlive() ? "doStopAudioPlayback(), thrd alive."
					: "doStopAudioPlayback(), thrd not alive";
			CallUtils.logPrint(ObbefenCallManagerAgent.class,output);

			if (android.os.Build.BRAND.equals("Samsung")
					|| (android.os.Build.BRAND.equals("samsung") && (android.os.Build.DEVICE.startsWith("GT-I9000") || android.os.Build.DEVICE
							.startsWith("GT-I9100")))) {
				CallUtils.logPrint(ObbefenCallManagerAgent.class,"doStopAudioPlayback it's Samsung SMP set Audio Output Device to Speaker!!!");
			}

			playbackThread.doQuit();
			if (playbackThread.isAlive()) {
				CallUtils.logPrint(ObbefenCallManagerAgent.class,"playbackThread is alive so interrupt it first");
				playbackThread.interrupt();
			}
			playbackThread = null;
			playThreadOpened = false;
		} else {
			CallUtils.logPrint(ObbefenCallManagerAgent.class,"doStopAudioPlayback(), do nothing");
		}
	}

	/**
	 * Comes from AudioTrack.getMinBufferSize; it is negative when that call reports an error, and
	 * 0 after doFreeBuffer.
	 */
	static int audioPlaybackBufferSize = 0;
	static short[] audioPlayBackBuffer = null;
	static int playbackSampleRate = 8000;

	native static void initPlaybackJNI(int bufferSize, int sampRate);

	native static void prepareQuitPlayback();

	/**
	 * Works only while no buffer exists, so repeat calls keep the first size; a non-positive size
	 * leaves the buffer null, and doWrite then does nothing.
	 */
	static void doAllocateBuffer() {
		CallUtils.logPrint(ObbefenCallManagerAgent.class,"doAllocateBuffer()");
		if (audioPlayBackBuffer == null) {
			int mTrackBufSize = AudioTrack.getMinBufferSize(playbackSampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			audioPlaybackBufferSize = mTrackBufSize;
			CallUtils.logPrint(ObbefenCallManagerAgent.class,"doAllocateBuffer() audioPlaybackBufferSize=" + Integer.toString(audioPlaybackBufferSize));
			if (audioPlaybackBufferSize > 0) {
				audioPlayBackBuffer = new short[audioPlaybackBufferSize];
			}
		}
	}

	/**
	 * After this, doWrite skips writing until doAllocateBuffer runs again.
	 */
	static void doFreeBuffer() {
		CallUtils.logPrint(ObbefenCallManagerAgent.class,"doFreeBuffer()");
		if (audioPlayBackBuffer != null) {
			// GC will reclaim the java buffer
			audioPlayBackBuffer = null;
			audioPlaybackBufferSize = 0;
		}
	}

	/**
	 * Hands the whole shared playback buffer and the sample count to the playback thread, so
	 * playbackThread must exist, which means doStartAudioPlayback has already run.
	 */
	static void doWrite(int length) {
		if (audioPlayBackBuffer != null) {
			playbackThread.doWrite(audioPlayBackBuffer, length);
		}
	}

	static int validLength = 0;

	public static void setValidLength(int value) {
		validLength = value;
	}

}
