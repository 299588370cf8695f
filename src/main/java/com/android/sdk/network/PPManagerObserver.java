package com.android.sdk.network;

/**
 * One entry point for every response; implementations choose their handling by getPPCommandID.
 */
public interface PPManagerObserver {

	/**
	* interface for notify message
	*@param   response  
	* */     
    public void notify(PPResponse response);

}
