/*
 * Routes each PPResponse to one typed callback by its command ID. notify reads getPPCommandID,
 * casts the response to the ACK class for that ID, pulls out its fields and passes them to the
 * matching on... method. Every callback here is an empty default, so a subclass overrides only
 * those it needs and the rest do nothing. The class keeps no state beyond its log tag. An ID with
 * no case reaches default and gets no callback, and a response object of another class throws
 * ClassCastException at the cast before any callback runs.
 */
package com.android.sdk.network;

import android.util.Log;

import com.android.sdk.network.PPResponse.AllCallOutNumberInfo;
import com.android.sdk.network.PPResponse.AllCommunityMessageInfo;
import com.android.sdk.network.PPResponse.AllSGPListInfo;
import com.android.sdk.network.PPResponse.CommunityNewsInfo;
import com.android.sdk.network.PPResponse.DialPlanContent;
import com.android.sdk.network.PPResponse.PPDeleteCommunityMessagesInfoACK;
import com.android.sdk.network.PPResponse.PPGetCommunityMessagesInfoACK;
import com.android.sdk.network.PPResponse.PPOpenBodACK;
import com.android.sdk.network.PPResponse.PPQueryBodNumberACK;
import com.android.sdk.network.PPResponse.PPQueryBopDoorStatusACK;
import com.android.sdk.network.PPResponse.PPQueryCallOutNumberACK;
import com.android.sdk.network.PPResponse.PPQueryCallOutOptionsACK;
import com.android.sdk.network.PPResponse.PPQueryCommunityNewsACK;
import com.android.sdk.network.PPResponse.PPQueryDialPlanACK;
import com.android.sdk.network.PPResponse.PPQueryPhoneNumberTypeACK;
import com.android.sdk.network.PPResponse.PPQuerySGPListInfoACK;
import com.android.sdk.network.PPResponse.PPReadOneCommunityMessagesInfoACK;
import com.android.sdk.network.PPResponse.PPSetCallOutNumberACK;
import com.android.sdk.network.PPResponse.PPSetCallOutOptionsACK;
import com.android.sdk.network.PPResponse.readCommunityMessageInfo;

import java.util.ArrayList;

public abstract class PPManagerCommunityObserver implements PPManagerObserver {
	private static final String TAG = "PPManagerCommunityObserver";

	@Override
	public void notify(PPResponse response) {
		// The ID is logged before the switch, so every response is recorded, including IDs that
		// fall to default.
		Log.d(TAG, "PPManagerSecurityObserver " + response.getPPCommandID());
		switch (response.getPPCommandID()) {
		case 28672: {
			PPGetCommunityMessagesInfoACK respons = (PPGetCommunityMessagesInfoACK)response;
			onGetCommunityMessageInfoResponse(respons.allCommunityMessagesInfo);
			// This log runs after the callback, so the subclass sees the data first; it
			// dereferences allCommunityMessagesInfo, so a null field throws here once the override
			// has returned.
			Log.d(TAG, "totalMessage=" + respons.allCommunityMessagesInfo.totalMessage);
			break;
		}
		case 28673: {
			PPDeleteCommunityMessagesInfoACK respons = (PPDeleteCommunityMessagesInfoACK)response;
			onDeleteCommunityMessageInfoResponse(respons.result,respons.deleteResult);
			Log.d(TAG, "result=" + respons.result + "deleteResult" + respons.deleteResult);
			break;
		}
		case 28674: {
			PPReadOneCommunityMessagesInfoACK respons = (PPReadOneCommunityMessagesInfoACK)response;
			// The result byte is read out of info and also passed inside info, so an override can
			// use either; a null info throws on this line before any callback runs.
			onReadOneCommunityMessageInfoResponse(respons.info.result, respons.info);
			Log.d(TAG, "result=" + respons.info.result + "  message="+ respons.info.messageContent);
			break;
		}
		case 28675: {
			PPQueryBodNumberACK respons = (PPQueryBodNumberACK)response;
			Log.d(TAG, "Result=" + respons.result + "  bodNumber="+ respons.number);
			onQueryBodNumberResponse(respons.result, respons.number);
			break;
		}
		case 28676: {
			PPOpenBodACK respons = (PPOpenBodACK)response;
			Log.d(TAG, "Result=" + respons.result + "  doorStatus=" + respons.state);
			onOpenBodResponse(respons.result,respons.state);
			break;
		}
		case 28677: {
			PPQueryDialPlanACK respons = (PPQueryDialPlanACK)response;
			// The four ACK fields are passed through unchanged; the same ACK class is reused by
			// the -20478 case, which sends the same fields to onUpdateDialPlanResponse instead.
			onQueryDialPlanResponse(respons.result,
					respons.currentPhoneNumberType,respons.dialPlanContent,respons.egwNumber);
			break;
		}
		case 28678: {
			PPQueryCallOutOptionsACK respons = (PPQueryCallOutOptionsACK)response;		
			// Both bytes are logged before the callback, so the values are recorded even if the
			// override throws.
			Log.d(TAG, "callOutType=" + respons.callOutType + "  callOutOption="+ respons.option);
			onQueryCallOutOptionsResponse(respons.callOutType, respons.option);
			break;
		}
		case 28679: {
			PPSetCallOutOptionsACK respons = (PPSetCallOutOptionsACK)response;			
			Log.d(TAG, "callOutType=" + respons.callOutType + "  callOutOption="
					+ respons.option + "  result=" + respons.result);
			onSetCallOutOptionsResponse(respons.callOutType, respons.option, respons.result);
			break;
		}
		case 28680: {
			PPQueryCallOutNumberACK respons = (PPQueryCallOutNumberACK)response;
			// The list is handed to the override without being read or checked here.
			onQueryCallOutNumberResponse(respons.allCallOutNumberList);	
			break;
		}
		case 28681: {
			PPSetCallOutNumberACK respons = (PPSetCallOutNumberACK)response;		
			Log.d(TAG, "setResult="+ respons.result + "  callOutTyp="+ respons.callOutType
					+ "  numberIndex=" + respons.numberIndex + "  outerNumber="+ respons.outerNumber);
			onSetCallOutNumberResponse(respons.result, respons.callOutType,
					respons.numberIndex, respons.outerNumber);	
			break;
		}
		case 28682:  {
			PPQuerySGPListInfoACK respons = (PPQuerySGPListInfoACK)response;	
			onQuerySGPListInfoResponse(respons.allSGPListInfo);
			break;
		}
		case 28685: {
			PPQueryBopDoorStatusACK respons = (PPQueryBopDoorStatusACK)response;	
			onQueryBopDoorStatusInfoResponse(respons.result, respons.bodNumber, respons.doorStatus);
			break;
		}
		case 28686: {
			PPQueryPhoneNumberTypeACK respons = (PPQueryPhoneNumberTypeACK)response;
			Log.d(TAG, "Result=" + respons.result + "  phoneNumberType="+ respons.numberType);
			onQueryPhoneNumberTypeResponse(respons.result,respons.numberType);
			break;
		}
		// This case has no braces, so respons is declared in the scope of the whole switch; that
		// is why the -20478 case below must use a different name, respon, to compile.
		case 28687:
			PPQueryCommunityNewsACK respons = (PPQueryCommunityNewsACK)response;		
			onQueryCommunityNewsInfoResponse(respons.communityNewsInfo);
			break;
		// Cases -20474, -20480 and -20479 make no cast and pass nothing, so any response object
		// with these IDs reaches its callback.
		case -20474:
			onNewCommunityNewsNoticeResponse();
			break;
		case -20480:	
			onNewCommunityMessageNoticeResponse();
			break;
		case -20479:
			onPlayEnvironmentGuardRingNotice();
			break;
		// The update reuses PPQueryDialPlanACK, so it carries the same four fields as the 28677
		// query reply but goes to onUpdateDialPlanResponse, letting a subclass handle the two
		// separately.
		case -20478:
			PPQueryDialPlanACK respon = (PPQueryDialPlanACK)response;
			onUpdateDialPlanResponse(respon.result,
					respon.currentPhoneNumberType,respon.dialPlanContent,respon.egwNumber);
			break;
		default:
			break;
	    }
    }	
	
    /**
     * Both notices carry no payload; an override learns only that notify saw the matching ID.
     */
    public void onNewCommunityNewsNoticeResponse(){}
    public void onNewCommunityMessageNoticeResponse(){}
	
	/**
	read one community message
	@return none
    */
    public void onReadOneCommunityMessageInfoResponse(byte result,readCommunityMessageInfo info){}
	
	/**
	user manager query the community message info
	@return none
    */
    public void onGetCommunityMessageInfoResponse(AllCommunityMessageInfo allCMInfo){}
	
	/**
	user manager delete the community message info
	@return none
    */
    public void onDeleteCommunityMessageInfoResponse(byte result, byte deleteResult){}
	
	/**
	play environment guard ring notice
	@return none
    */
    public void onPlayEnvironmentGuardRingNotice(){}	

	//************BOD module********
	/**
	query the BOD number
	@return none
    */
    public void onQueryBodNumberResponse(byte result, String number){}     

	/**
	open Bod 
	@return none
    */
    public void onOpenBodResponse(byte result, byte state){}  

	/**
	query telephone number type 
	@return none
    */
    public void onQueryPhoneNumberTypeResponse(byte result, byte numberType){}  	
	
	//************************sgp*******************
	/**
	function query callout options
	@return none
    */
    public void onQueryCallOutOptionsResponse(byte callOutType, byte option){}    
	
	/**
	function set callout options
	@return none
    */
    public void onSetCallOutOptionsResponse(byte callOutType, byte option, byte result){}      
	
	/**
	function query callout number
	@allCallOutNumberList all number
	@return none
    */
    public void onQueryCallOutNumberResponse(ArrayList<AllCallOutNumberInfo> 
    	allCallOutNumberList){}  
	
	/**
	function set callout number
	@return none
    */
    public void onSetCallOutNumberResponse(byte result, byte callOutType, 
    	byte numberIndex, String outerNumber){}      	
		
	/**
	function query the installed sgp name list info
	@return none
    */
    public void onQuerySGPListInfoResponse(AllSGPListInfo allSGPInfo){}
	
    /**
    function query community news information
    @return none
     */
    public void onQueryCommunityNewsInfoResponse(CommunityNewsInfo communityNewsInfo){}
    
    /**
     function query bop door status
     @return none
      */
     public void onQueryBopDoorStatusInfoResponse(byte result, String bodNumber, byte doorStatus){}    
     
     
     /**
 	 query dialPlan
  	@return none
      */
      public void onQueryDialPlanResponse(byte result, byte currentPhoneNumberType,
     		DialPlanContent dialPlanContent,String EGWNumber){}       
       

      /**
  	   dialPlan update notice
   	@return none
       */
       public void onUpdateDialPlanResponse(byte result, byte currentPhoneNumberType,
      		DialPlanContent dialPlanContent,String egwNumber){}    
      
      
}
