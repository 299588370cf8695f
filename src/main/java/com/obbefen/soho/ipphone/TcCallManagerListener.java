/*
 * Callbacks reporting call events: new sessions, call state changes with local and remote numbers,
 * busy partners, tones, in-band and out-of-band DTMF keys, trunk and IP camera details, JPEG
 * snapshots and video status.
 */
package com.obbefen.soho.ipphone;

public interface TcCallManagerListener {

	void onNewSessionCreated(int sessionId, int callType, int mediaType);
	void onCallStateChanged(int sessionId, int state, int reason, int caller, String localExtensionNumber, String remoteNumber, int audiooFrequency);
	void onReportBusyCallPartnerInfo(String extensionNumber);
	void onPlayTone(int type, int repeat);
	void onReportOutbandDTMFInfo(int DTMFKey);
	void onReportInbandDTMFInfo(int DTMFKey);
	void onReportTrunkInfo(int type, int state, String id, String pw, String server);
	void onReportIPCameraInfo(String id, String pw, String ip, String port, String vendorID);
	void onReportJPEGInfo(String jpegPath,int imageLength);
	void onReportVideoStatus(int mode);
	
}
