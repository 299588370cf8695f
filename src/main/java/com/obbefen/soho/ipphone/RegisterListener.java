package com.obbefen.soho.ipphone;

/**
 * Callback from the call manager when the SIP registration state of a line changes.
 */
public interface RegisterListener {

	void onRegistrationStateChanged(int currState, int idx, int bDiscardRegResp);

}
