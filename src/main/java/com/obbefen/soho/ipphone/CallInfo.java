package com.obbefen.soho.ipphone;

/**
 * A call known to the call manager, kept by its session.
 */
public class CallInfo {

}
