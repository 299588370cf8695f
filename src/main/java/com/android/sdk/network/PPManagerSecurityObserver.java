/*
 * Turns security-related responses into typed callbacks: notify switches on the command ID, casts
 * to the matching ACK and passes its result fields or info object to one on... method. All
 * callbacks are empty defaults, and the class holds only its log tag. Two cases, 20502 and 20532,
 * check an inner type byte and drop any value outside the listed ones.
 */
package com.android.sdk.network;

import android.util.Log;

import com.android.sdk.network.PPResponse.AlarmInfo;
import com.android.sdk.network.PPResponse.AlarmTimeInfo;
import com.android.sdk.network.PPResponse.AllAlarmHistoryInfo;
import com.android.sdk.network.PPResponse.AllDOInfo;
import com.android.sdk.network.PPResponse.AllDetectPointInfo;
import com.android.sdk.network.PPResponse.AllLinkageInfo;
import com.android.sdk.network.PPResponse.AllSecurityProfileInfo;
import com.android.sdk.network.PPResponse.PPAddDeleteLinkageInfoACK;
import com.android.sdk.network.PPResponse.PPAlarmRingACK;
import com.android.sdk.network.PPResponse.PPChangeSecurityPassword;
import com.android.sdk.network.PPResponse.PPCheckSecurityPassword;
import com.android.sdk.network.PPResponse.PPGetAlarmHistoryInfoACK;
import com.android.sdk.network.PPResponse.PPGetAlarmTimeInfoACK;
import com.android.sdk.network.PPResponse.PPGetDOInfoACK;
import com.android.sdk.network.PPResponse.PPGetDetectPointInfo;
import com.android.sdk.network.PPResponse.PPGetLinkageInfoACK;
import com.android.sdk.network.PPResponse.PPGetSecurityProfileInfo;
import com.android.sdk.network.PPResponse.PPSetAlarmTimeInfoACK;
import com.android.sdk.network.PPResponse.PPSetDOACK;
import com.android.sdk.network.PPResponse.PPSetProfileDPInfoACK;
import com.android.sdk.network.PPResponse.PPSetSecurityProfile;
import com.android.sdk.network.PPResponse.PPUpdateSecurityProfileACK;
import com.android.sdk.network.PPResponse.SecurityProfileUpdateInfo;

public abstract class PPManagerSecurityObserver implements PPManagerObserver {
	
	private static final String TAG="PPManagerSecurityObserver";

	@Override
	public void notify(PPResponse response) {
    	// The ID is logged before the switch, so IDs with no case are still recorded.
    	Log.d(TAG, TAG+" "+response.getPPCommandID());
    	switch (response.getPPCommandID()) {
		// Each case has its own braces, so every one can declare a local named respons without
		// clashing.
		case 20488:{
			PPSetSecurityProfile respons = (PPSetSecurityProfile)response;
			onSetSecurityProfileResponse(respons.setSecurityProfileResult);
			break;
		}
		case 20501:
		{
			PPGetSecurityProfileInfo respons = (PPGetSecurityProfileInfo)response;
			onGetSecurityProfileInfoResponse(respons.allSecurityProfileInfo);
			break;
		}
		case 20489: {
			PPGetDetectPointInfo respons = (PPGetDetectPointInfo)response;
			onGetDetectPointInfoResponse(respons.allDetectPointInfo);
			// This log runs after the callback and dereferences allDetectPointInfo, so a null
			// field throws here once the override has returned.
			Log.d(TAG, "totalDetectPointNumber="+ respons.allDetectPointInfo.totalDetectPointNumber);
			break;
		}
		case 20491: {
			PPSetProfileDPInfoACK respons = (PPSetProfileDPInfoACK)response;
			onSetSecurityProfileDetectPointInfoResponse(respons.updateResult);
			break;
		}
		case 20502: {
			PPSetDOACK respons = (PPSetDOACK)response;
			// controlType 1, 2 and 3 all make the same call, with controlType passed as setType;
			// any other value gets no callback, so the override never sees it.
			switch (respons.controlType) {
				case 1:
					onSetDOInfoResponse(respons.doIndex, respons.controlType, respons.settingResult);
					break;
				case 2:
					onSetDOInfoResponse(respons.doIndex, respons.controlType, respons.settingResult);
					break;
				case 3:
					onSetDOInfoResponse(respons.doIndex, respons.controlType, respons.settingResult);
					break;
				default:
					break;					
			}
			break;
		}
		case 20504: {
			PPGetDOInfoACK respons = (PPGetDOInfoACK)response;
			onGetDOInfoResponse(respons.allDOInfo);
			break;
		}
		case 20500: {
			PPSetAlarmTimeInfoACK respons = (PPSetAlarmTimeInfoACK)response;
			onSetAlarmTimeInfoResponse(respons.timeType, respons.setResult);
			break;
		}
		case 20494: {
			PPGetAlarmHistoryInfoACK respons = (PPGetAlarmHistoryInfoACK)response;
			onGetAlarmHistoryInfoResponse(respons.allAlarmHistoryInfo);
			break;
		}
		case -28670:
		{
			PPUpdateSecurityProfileACK respons = (PPUpdateSecurityProfileACK)response;
			onUpdateSecurityProfileNofity(respons.securityProfileUpdateInfo);
			break;
		}
		case -28665: {
			PPAlarmRingACK respons = (PPAlarmRingACK)response;
			onAlarmNotice(respons.alarmInfo);
			break;
		}
		case -28671: {
			// No cast is made and nothing is passed, so any response object with this ID reaches
			// onAlertDetectNotice.
			Log.d(TAG, "PPAlertDetectACK");
			onAlertDetectNotice();
			break;
		}
		case 20506: {
			PPCheckSecurityPassword respons = (PPCheckSecurityPassword)response;
			onCheckSecurityPasswordResponse(respons.checkResult);
			break;
		}
		case 20505: {
			PPChangeSecurityPassword respons = (PPChangeSecurityPassword)response;
			onChangeSecurityPasswordResponse(respons.changeResult);
			break;
		}
		case 20517: {
			PPGetAlarmTimeInfoACK respons = (PPGetAlarmTimeInfoACK)response;
			onGetAlarmTimeInfoResponse(respons.alarmTimeInfo);
			break;
		}
		case 20531: {
			PPGetLinkageInfoACK respons = (PPGetLinkageInfoACK)response;
			onGetLinkageInfoResponse(respons.allLinkageInfo);
			break;
		}
		case 20532:  {
			PPAddDeleteLinkageInfoACK respons = (PPAddDeleteLinkageInfoACK)response;
			// editType 1 and 2 call the same method with editType passed on; other values are
			// dropped, so the override receives only those two.
			switch (respons.editType) {
				case 1:
					onAddDeleteLinkageInfoResponse(respons.editType, respons.editResult);
					break;
				case 2:
					onAddDeleteLinkageInfoResponse(respons.editType, respons.editResult);
					break;
				default:
					break;
				
			}
			break;
		}
		default:
			break;
	    }
    }

    /**
     * This and the methods below are empty defaults; a subclass overrides the ones it needs, and
     * the rest discard their arguments.
     */
    public void onChangeSecurityPasswordResponse(byte result){}

    public void onCheckSecurityPasswordResponse(byte result){}

    public void onSetSecurityProfileResponse(byte result){}

    public void onGetSecurityProfileInfoResponse(AllSecurityProfileInfo allProfileInfo){};

    public void onUpdateSecurityProfileNofity(SecurityProfileUpdateInfo profileUpdateInfo){};

    public void onGetDetectPointInfoResponse(AllDetectPointInfo allDetectPointInfo){};

    public void onSetSecurityProfileDetectPointInfoResponse(byte result){}

    public void onAlertDetectNotice(){}
    /**
     * alarmInfo is the object from the -28665 ACK, handed over without being read here.
     */
    public void onAlarmNotice(AlarmInfo alarmInfo){};

    public void onGetAlarmHistoryInfoResponse(AllAlarmHistoryInfo allAlarmHistoryInfo){}

    public void onGetAlarmTimeInfoResponse(AlarmTimeInfo alarmTimeInfo){}

    public void onSetAlarmTimeInfoResponse(byte alarmTimeType, byte result){}

    public void onGetDOInfoResponse(AllDOInfo allDOInfo){};

    /**
     * When called from notify, setType holds the controlType byte from the 20502 case, so it is
     * only ever 1, 2 or 3.
     */
    public void onSetDOInfoResponse(byte doIndex, byte setType, byte result){}

    public void onGetLinkageInfoResponse(AllLinkageInfo allDOInfo){};

    /**
     * When called from notify, editType reaches this method only as 1 or 2.
     */
    public void onAddDeleteLinkageInfoResponse(byte editType, byte result){}

	
}
