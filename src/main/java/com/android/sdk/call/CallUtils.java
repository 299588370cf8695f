/*
 * Shared logging and network helpers for the call package. logPrint is gated by a global debug
 * flag, while errorPrint always logs. Both tag entries with the given class name. The state
 * constants name the values that call-state events carry. getLocalIpAddress prefers the Wi-Fi
 * address and otherwise scans the network interfaces through getLocalIp.
 */
package com.android.sdk.call;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class CallUtils {
    /**
     * Public and static: any caller can change it directly or through setDebug, and the change
     * affects all later logPrint calls process-wide.
     */
    public static boolean isDebug = true;

    public static void setDebug(boolean isDeg){
        isDebug = isDeg;
    }

    public static void logPrint(Class context, String info) {
        if (isDebug) {
            String TAG = context.getName();
            Log.d(TAG, info);
        }
    }

    public static void errorPrint(Class context, String info){
        String TAG = context.getName();
        Log.e(TAG, info);
    }

    public final static int STATE_IDLE              = 0;
    public final static int STATE_DIALING           = 1;
    public final static int STATE_RINGING           = 2;
    public final static int STATE_WAITANSWER        = 3;
    public final static int STATE_CONNECT           = 4;
    public final static int STATE_LOCAL_HOLD        = 5;
    public final static int STATE_REMOTE_HOLD       = 6;
    public final static int STATE_LOCAL_REMOTE_HOLD = 7;
    public final static int STATE_CONFERENCE        = 8;
    public final static int STATE_WAITONHOOK        = 9;

    public final static int PORT_ODP1               = 49004;
    public final static int PORT_ODP2               = 49006;
    public final static int PORT_BOP                = 49008;
    public final static int PORT_ODP3               = 49010;
    public final static int PORT_ODP4               = 49012;

    /**
     * Returns a dotted-quad string, or an empty string when no address is found.
     */
    public static String getLocalIpAddress(Context context) {
        logPrint(CallUtils.class,"getLocalIpAddress======");
        String ip = "";
        boolean needNextCheck = true;



        ConnectivityManager connMgr =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // A zero integer address, or its all-zero text form, counts as no Wi-Fi address, so the
        // interface scan below still runs.
        if (wifi.isAvailable()) {
            WifiManager myWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
            int ipAddress = myWifiInfo.getIpAddress();
            ip = Formatter.formatIpAddress(ipAddress);
            CallUtils.logPrint(CallUtils.class,"WiFi address is:" + ip + "~" + ipAddress);
            if (ipAddress != 0 && !ip.equalsIgnoreCase("0.0.0.0")) {
                needNextCheck = false;
            }else {
                needNextCheck = true;
            }
        }
        // No usable Wi-Fi address: fall back to the first non-loopback IPv4 interface address
        if(needNextCheck) {
            // Both branches call the same interface scan; they differ only in the log message.
            if (mobile != null && mobile.isAvailable()) {
                ip = getLocalIp()+"";
                logPrint(CallUtils.class,"mobile data:" + ip);
            } else {
                ip = getLocalIp()+"";
                logPrint(CallUtils.class," not wifi and 3g, other network or no network."+ip);
            }

        }
        return ip;
    }

    /**
     * Returns the first non-loopback IPv4 address across all interfaces. If none is IPv4, it
     * returns the last non-loopback address it examined, which may be IPv6. If there is none at
     * all, it returns the empty string. An exception ends the scan and returns whatever value was
     * last stored.
     */
    private static String getLocalIp(){
        String ipv4 = "";
        try {
            List<NetworkInterface> nilist = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : nilist)
            {
                List<InetAddress> ialist = Collections.list(ni.getInetAddresses());
                for (InetAddress address : ialist){
                    if (!address.isLoopbackAddress())
                    {
                        ipv4 = address.getHostAddress();
                        if (InetAddressUtils.isIPv4Address(ipv4))
                        {
                            return ipv4;
                        }
                    }
                }
            }

        }
        catch (Exception ex)
        {
            errorPrint(CallUtils.class, "WifiPreference IpAddress" + ex.toString());
        }
        return ipv4;
    }
}
