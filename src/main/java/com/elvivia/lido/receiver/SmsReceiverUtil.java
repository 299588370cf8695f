/*
 * Listens for incoming SMS while registered and passes the first 4–6 digit code found in a message
 * to the listener. Calls to registerReceiver and unregisterReceiver must be paired on the same
 * Context. Unregistering a receiver that is not registered throws IllegalArgumentException.
 */
package com.elvivia.lido.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信，读出其中的验证码(4-6位数字)
 */
public class SmsReceiverUtil {

	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * Lookarounds make the digits a standalone run. "code 123456, valid 5 min" gives "123456".
	 * "12345678 code 4321" gives "4321", because no 4–6 digits inside the 8-digit run stand alone.
	 */
	private static final Pattern CAPTCHA = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private Context mContext;
	private SmsReceiverListener mListener;

	public interface SmsReceiverListener {
		void onReceive(String captcha);
	}

	private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			Object[] pdus = (Object[]) bundle.get("pdus");
			if (pdus == null) {
				return;
			}
			StringBuilder body = new StringBuilder();
			for (Object pdu : pdus) {
				// A long message arrives as several PDUs, so their bodies are joined first. A code
				// split across parts is then matched as one.
				body.append(SmsMessage.createFromPdu((byte[]) pdu).getMessageBody());
			}
			Matcher matcher = CAPTCHA.matcher(body);
			// Only the first match is reported. A message with no code produces no callback.
			if (matcher.find()) {
				mListener.onReceive(matcher.group());
			}
		}
	};

	public SmsReceiverUtil(Context context, SmsReceiverListener listener) {
		mContext = context;
		mListener = listener;
	}

	public void registerReceiver() {
		IntentFilter filter = new IntentFilter(SMS_RECEIVED);
		// Highest priority, so this receiver sees the SMS broadcast before lower-priority
		// receivers.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		mContext.registerReceiver(smsReceiver, filter);
	}

	public void unregisterReceiver() {
		mContext.unregisterReceiver(smsReceiver);
	}
}
