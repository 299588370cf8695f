/*
 * Converts numbers and strings to and from the big-endian byte order used in protocol frames, and
 * gates debug output behind a shared static flag. The packers (getBytes, intToByte through toByte)
 * and the readers (toShort, toInt, BigEndtoShort, BigEndtoInt, getShort, byteToInt) all put the
 * most significant byte first, so a value written by one reads back unchanged through the other.
 * setDebug changes isDebug for every caller at once, which silences logPrint and printfDataBuff
 * but not errorPrint.
 */
package com.android.sdk.network;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class PPUtils {
	public static final short PP_CUSTOMER_ID = 0x3;
	public static final short PP_VERSION = 0x0003;
	public static final byte PP_HEAD_SIZE = 40;
	public static final byte DEVICE_TYPE_SMP = 0x03;
	public static final byte Customer_M5000 = 0x00;
	public static final byte Customer_M2000 = 0x00;
	public static final byte Customer_Sporch = 0x03;
	public static final byte Customer_T7000 = 0x00;
	public static final byte DATA_FIRST_KEY = 0x00;

	/**
	 * Static and process-wide, so one setDebug call affects all classes that log through here.
	 */
	public static boolean isDebug = true;
    
    public static void setDebug(boolean enable){
    	isDebug = enable;
    }
    
    
    public static void logPrint(Class own, String context){    	    	
    	if(isDebug == true){    			
    		String TAG = own.getName();
    		Log.d(TAG, context);
    	}    	
    }
    
    public static void errorPrint(Class own, String context){    	    	
		String TAG = own.getName();
		Log.e(TAG, context);
    }
    
    /**
     * Writes the hex dump to standard output rather than the Android log; a bufflen larger than
     * buff throws ArrayIndexOutOfBoundsException.
     */
    public static void printfDataBuff(byte[] buff, int bufflen){
    	if(isDebug == true){
    		if(null == buff || bufflen <= 0){
        		logPrint(PPUtils.class, "printfDataBuff:buff is null or bufflen <= 0!");
        		return;
        	}
    		int i = 0, n = 0, iRel = 0;
    		logPrint(PPUtils.class, "FRAME DATA:");
    		for(i=0; i<bufflen; i++){    			
    			// Maps signed bytes to 0-255 before formatting, e.g. -1 becomes 256 + -1 = 255,
    			// printed as "ff".
    			if(buff[i] >= 0)
    				iRel = buff[i];
    			else
    				iRel = 256 + buff[i];
    			String strHex = Integer.toHexString(iRel);
    			if(strHex.length() == 1)
    				strHex = "0" + strHex;
    			System.out.print(strHex+", ");
    			n++;
    			// Breaks the dump into rows of 20 byte values.
    			if(n == 20){
					System.out.println();
					n = 0;
    			}
    		}
    		System.out.println();
    	}
    	
    }

	public static short toShort(byte first, byte second) {
		// Masking second keeps its sign bits out of the high byte; the sign bits of first are cut
		// off by the short cast, e.g. 0xFF,0x34 gives 0xFFFFFF34, which becomes 0xFF34.
		int ret = (first << 8) | (second&0xff);
		return (short)ret;
	}

	public static short BigEndtoShort(byte[] bits, int index) {
		byte first = bits[index];
		byte second = bits[index + 1];
		return toShort(first, second);
	}

	public static int toInt(byte first, byte second, byte third, byte four) {
		// Each byte is masked before shifting, e.g. 0x00,0x00,0x01,0x02 gives 258.
		int ret = (first & 0xff) << 24 | (second & 0xff) << 16 | (third & 0xff) << 8 | four&0xff;
		return ret;
	}

	public static int BigEndtoInt(byte[] bits, int index) {
		byte first = bits[index];
		byte second = bits[index + 1];
		byte third = bits[index + 2];
		byte four = bits[index + 3];
		return toInt(first, second, third, four);
	}

	public static byte toByte(short data, boolean highByte) {
		// 0xff : 1111 1111
		if (highByte) {
			return (byte) ((data >> 8) & 0xFF);
		} else {
			return (byte) ((data) & 0xFF);
		}
	}

	/**
	 * Position 0 is the most significant byte, e.g. 0x01020304 at position 1 gives 0x02; any
	 * position outside 0-3 gives 0.
	 */
	public static byte toByte(int data, int position)
	{
		byte ret = 0;
		switch (position)
		{
			case 0:
				ret = (byte) ((data >> 24) & 0xFF);
				break;
			case 1:
				ret = (byte) ((data >> 16) & 0xFF);
				break;
			case 2:
				ret = (byte) ((data >> 8) & 0xFF);
				break;
			case 3:
				ret = (byte) ((data) & 0xFF);
				break;

			default:
				ret = 0;
				break;
		}
		return ret;
	}

	/**
	 * A null string yields a one-byte zero array, while an encoding failure returns null.
	 */
	public static byte[] StringToUTF8Byte(String data) {
		byte[] bUTF8 = null;
		try {
			bUTF8 = data.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
			bUTF8 = new byte[1];
		}
		return bUTF8;
	}
	public static byte[] getBytes(short data) {
		byte[] bytes = new byte[2];
		bytes[0] = (byte) ((data & 0xff00) >> 8);
		bytes[1] = (byte) (data & 0xff);
		return bytes;
	}

	public static short getShort(byte[] bytes) {
		// Gives the same result as toShort(bytes[0], bytes[1]).
		return (short) ((0xff << 8) & (int) bytes[0] << 8 | (int) bytes[1] & 0xff);
	}

	public static int byteToInt(byte [] src){
		int result = (int)((0xff<<24) & (int)src[0]<<24 | (0xff<<16) & (int)src[1]<<16 | (0xff<<8) & (int)src[2]<<8 | (int)src[3] & 0xff);
		return result;
	}
	public static byte [] intToByte(int i){
		byte [] src = new byte[4];
		src[0] = toByte(i, 0);
		src[1] = toByte(i, 1);
		src[2] = toByte(i, 2);
		src[3] = toByte(i, 3);
		return src;
	}

	/**
	 * Decodes only the first Len bytes and returns null if the UTF-8 charset is unavailable.
	 */
	public static String UTF8ByteToString(byte[] data, int Len) {
		String ret = null;
		try {
			ret = new String(data, 0, Len, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Copies Len bytes starting at start; a range that runs past bSrc throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static byte[] subByteArray(byte[] bSrc, int start, int Len) {
		byte bDes[] = new byte[Len];
		for(int i=0;i<Len;i++)
		{
			bDes[i] = bSrc[start+i];	
		}
		return bDes;
	}
}
