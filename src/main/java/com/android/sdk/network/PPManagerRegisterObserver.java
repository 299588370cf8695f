package com.android.sdk.network;

import com.android.sdk.network.PPResponse.PPResetDefaultEvent;
import com.android.sdk.network.PPResponse.PPResponseRegisterACK;

/**
 * Handles only 20480 and -28666; every other command ID is ignored without a callback.
 */
public abstract class PPManagerRegisterObserver implements PPManagerObserver{

	@Override
	public void notify(PPResponse response) {
		if(response.getPPCommandID() == 20480){
			PPResponseRegisterACK res = (PPResponseRegisterACK)response;
			String egwIp = null;
			String broadcastNum = null;
			// Both strings stay null when their length is zero or negative, so
			// onRegistrationStateChanged must accept null. The length only gates the conversion;
			// the whole array is converted.
			if(res.egwIpLen > 0){
				egwIp = new String(res.egwIp);
			}
			if(res.broadcastNumLen > 0){
				broadcastNum = new String(res.broadcastNum);
			}
    		onRegistrationStateChanged(res.registerStatus,res.registerFailedCode,broadcastNum,egwIp);
		}
		else if(response.getPPCommandID() == -28666){
			PPResetDefaultEvent res = (PPResetDefaultEvent)response;
	    	onResetToDefault(res.resetType);
		}
	}

    
	
	/**
	*call this method when device register status changed and subclass need implement the function
	*@param  registerState
	*@param  registerFailedCode the registerFailed event
	*@param  broadcastNumber
	*@param  egwIp
	**/
    public void onRegistrationStateChanged(int registerState, int registerFailedCode, String broadcastNumber, String egwIp){};
   
	/**
	*call this method when device reset to default and subclass need implement the function
	*@param  resetType
	**/
    public void onResetToDefault(int resetType){};
     
	
}
