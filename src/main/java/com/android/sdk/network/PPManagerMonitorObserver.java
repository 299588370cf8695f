/*
 * Dispatches monitor responses by command ID: notify casts each PPResponse to its ACK class and
 * calls one on... callback with the fields that callback takes. The callbacks are empty defaults
 * for subclasses to override, and the class holds no state beyond its log tag. The 20499 case also
 * filters on an inner editType before calling, and IDs with no case fall to default and are
 * ignored.
 */
package com.android.sdk.network;

import android.util.Log;

import com.android.sdk.network.PPResponse.AddCamResponseInfo;
import com.android.sdk.network.PPResponse.AllCamInfo;
import com.android.sdk.network.PPResponse.CameraVideoInfo;
import com.android.sdk.network.PPResponse.ControlCameraInfo;
import com.android.sdk.network.PPResponse.EditSingleCamInfo;
import com.android.sdk.network.PPResponse.PPAddCamACK;
import com.android.sdk.network.PPResponse.PPAdjustDoorSpeakerVolACK;
import com.android.sdk.network.PPResponse.PPAutoDetectCameraACK;
import com.android.sdk.network.PPResponse.PPControlCameraInfoACK;
import com.android.sdk.network.PPResponse.PPDoorStatusUpdateACK;
import com.android.sdk.network.PPResponse.PPEditSingleCamACK;
import com.android.sdk.network.PPResponse.PPGetCameraVideoACK;
import com.android.sdk.network.PPResponse.PPOpenDoorACK;
import com.android.sdk.network.PPResponse.PPQueryCamACK;
import com.android.sdk.network.PPResponse.PPQueryDoorSpeakerVolACK;
import com.android.sdk.network.PPResponse.PPQueryDoorStatusACK;
import com.android.sdk.network.PPResponse.PPQuerySipRegisterPortACK;
import com.android.sdk.network.PPResponse.PPRingDingDongACK;
import com.android.sdk.network.PPResponse.PPSynchronizeUnitACK;
import com.android.sdk.network.PPResponse.PPUpdateCameraNoticeACK;
import com.android.sdk.network.PPResponse.SynchronizeInfo;
import com.android.sdk.network.PPResponse.SynchronizeUnitInfo;

import java.util.ArrayList;

public abstract class PPManagerMonitorObserver implements PPManagerObserver{
	
	private static final String TAG="PPManagerMonitorObserver";

	@Override
	public void notify(PPResponse response) {
		// The ID is logged before the switch, so every response is recorded, even ones the switch
		// ignores.
		Log.d(TAG, TAG+" "+response.getPPCommandID());
		switch (response.getPPCommandID()) {
		case 20481:
			// Cases here have no braces, so all locals share the switch's scope; that is why each
			// cast result gets its own name (res, res1, res3 and so on).
			PPOpenDoorACK res = (PPOpenDoorACK)response;
			onOpenDoorResponse(res.doorId,res.messageStaus);
			break;
		case 20482:
			PPQueryDoorStatusACK res1 = (PPQueryDoorStatusACK)response;
			onQueryDoorStatusResponse(res1.doorId,res1.doorStatus);
			break;

		case 20514:
			PPAdjustDoorSpeakerVolACK res3 = (PPAdjustDoorSpeakerVolACK)response;
			onAdjustDoorSpeakerVolResponse(res3.doorId,res3.result);
			break;
		case 20515:
			PPQueryDoorSpeakerVolACK res4 = (PPQueryDoorSpeakerVolACK)response;
			// SpeakerVolume from the ACK is passed on as speakerVolume with no range check here.
			onQueryDoorSpeakerVolResponse(res4.doorId,res4.SpeakerVolume);
			break;
		case 20497:
			PPQueryCamACK res5 = (PPQueryCamACK)response;
			onQueryCamResponse(res5.allInfo);
			break;
		case -28633:
			PPUpdateCameraNoticeACK res6 = (PPUpdateCameraNoticeACK)response;
			// The notice passes no data; in this class camera lists only arrive through
			// onQueryCamResponse when a 20497 reply comes in.
			onUpdateCameraNotice();
			break;
		case 20498:
			PPAddCamACK res7 = (PPAddCamACK)response;
			onAddCamResponse(res7.addCamResponseInfo);
			break;
		case 20499:
			PPEditSingleCamACK res8 = (PPEditSingleCamACK)response;
			// Only editType 1 and 2 reach onEditSingleCamResponse, and both make the same call;
			// any other value is dropped, so an override must read editType from the info object
			// to tell the two apart.
			switch (res8.editCamResponseInfo.editType) {
			case 1:
				onEditSingleCamResponse(res8.editCamResponseInfo,res8.editResult);
				break;
			case 2:
				onEditSingleCamResponse(res8.editCamResponseInfo,res8.editResult);
				break;
			default:
				break;
			}
			break;
		case 20503:
			PPSynchronizeUnitACK res9 = (PPSynchronizeUnitACK)response;
			onSynchronizeUnitResponse(res9.synchronizeUnitInfoList);
			break;
		// This uses the same ACK class and list type as 20503 but goes to
		// onSynchronizeUnitUpdateResponse, so one subclass can handle a reply and an update
		// separately.
		case -28660:
			PPSynchronizeUnitACK res10 = (PPSynchronizeUnitACK)response;
			onSynchronizeUnitUpdateResponse(res10.synchronizeUnitInfoList);
			break;
		case -28662:
			PPDoorStatusUpdateACK res11 = (PPDoorStatusUpdateACK)response;
			// These are the same two bytes as the 20482 query reply but go to a separate callback,
			// so a queried status and an update notice reach different overrides.
			onDoorStatusUpdateNotice(res11.doorId,res11.doorStatus);
			break;

		case 20520:
			PPQuerySipRegisterPortACK respone = (PPQuerySipRegisterPortACK)response;
			onQuerySipRegisterPortResponse(respone.port);						
			break;
		case 20522:
			PPGetCameraVideoACK  respon= (PPGetCameraVideoACK )response;
			onGetCameraVideoResponse(respon.cameraVideoInfo,respon.videoPort); 
			break;
		case 20523:
			PPAutoDetectCameraACK  resp= (PPAutoDetectCameraACK )response;
			// operation is passed back together with its result, so a single override can handle
			// every operation kind by checking it.
			onAutoDetectCameraResponse(resp.operation,resp.operationResult);  
			break;
		case 20524:
			PPControlCameraInfoACK  res21= (PPControlCameraInfoACK )response;
			onControlCameraResponse(res21.controlCameraInfo,res21.controlResult);
			break;
		case -28634:
			PPRingDingDongACK res22= (PPRingDingDongACK )response;
			// No break follows, so control continues into default, which only breaks; nothing
			// further runs.
			onRingDingDongResponse(res22.startOrstop);
		default:
			break;				
		}
	}
    
/**
 *sync door unit list info update
 *@return none
 * */	
	public void onSynchronizeUnitUpdateResponse(ArrayList<SynchronizeUnitInfo<SynchronizeInfo>> synchronizeUnitInfoList){}

	
/**
 *sync door unit list info
 *@return none
 * */		
	public void onSynchronizeUnitResponse(ArrayList<SynchronizeUnitInfo<SynchronizeInfo>> synchronizeUnitInfoList){}

	

/**
 *query door lock status info
 *@return none
 * */	
	public void onQueryDoorStatusResponse(byte doorId, byte doorStatus){}

	
/**
 *door status update notice
 *@return none
 * */		
	public void onDoorStatusUpdateNotice(byte doorId, byte doorStatus){}

	
/**
 *adjust door speaker volume
 *@return none
 * */		
	public void onAdjustDoorSpeakerVolResponse(byte doorId, byte result){}

	
/**
 *query door speaker volume
 *@return none
 * */			
	public void onQueryDoorSpeakerVolResponse(byte doorId, byte speakerVolume){}

	
/**
 *function query cam
 *@return none
 * */		
		public void onQueryCamResponse(AllCamInfo allInfo){}

	
/**
 * function add cam
 *@return none
 * */		
		public void onAddCamResponse(AddCamResponseInfo addCamResponse){}

	
/**
 *msg delete or modify
 *@return none
 * */	
		public void onEditSingleCamResponse(EditSingleCamInfo editSingleCam, byte editResult){}

	
/**
 *camera status was updated,need query
 *@return none
 * */	
		public void onUpdateCameraNotice(){}

	
/**
 *open different door
 *@return none
 * */		
		public void onOpenDoorResponse(byte doorId,byte messageStaus){}

		
/**
 *get video from camera
 *@return none
 * */		
			public void onGetCameraVideoResponse(CameraVideoInfo cameraVideoInfo,
		    		String videoPort){}

			
/**
 *control video by camera
 *@return none
 * */				
		public void onControlCameraResponse(ControlCameraInfo controlCameraInfo, byte controlResult){}

		
/**
 *query sip register set port
 *@return none
 * */			    	
		public void onQuerySipRegisterPortResponse(int port){}

		
/**
 *auto detect camera
 *@return none
 * */				
		public void onAutoDetectCameraResponse(byte operation, byte operationResult){}
		
		

		
		
/**
 *ring ding dong start or stop
 *@return none
 * */	  	
		public void onRingDingDongResponse(byte startOrstop){}
}
