/*
 * Builds the request payloads of a binary command protocol. Each nested subclass pairs a 16-bit
 * command ID, taken from the constants below, with a byte array that its getData assembles from
 * public fields set by the caller. getData reads the length from getDataLen, so the expected order
 * is: construct, fill the fields, call setDataLen with the payload size, then call getData. Every
 * payload-building getData returns null unless that length is positive, then allocates exactly
 * that many bytes and writes fields front to back, usually as a one-byte length followed by the
 * string's bytes, so any unwritten tail stays zero. Subclasses with no payload return null from
 * getData.
 */
package com.android.sdk.network;

import android.util.Log;

public abstract class PPCommand
{
	/**
	 * Set only by the constructor; there is no setter, so a command's ID is fixed once the object
	 * exists.
	 */
	private short cmdID = 0;
	/**
	 * Stays 0 until setDataLen is called, and at 0 or below every payload-building getData returns
	 * null instead of an array.
	 */
	private int dataLen = 0;

	/**
	 * Holds the same value, 0x1117, as CMD_IDP_TO_MFCB_GET_ALARM_VOLUME_ENABLE further down, so
	 * either name yields the same ID.
	 */
	public static final short CMS_IDP_TO_MFCB_GET_ALARM_VOLUME_ENABLE = 0x1117;
	/**
	 * The IDs from here to 0x7FFF fit in a positive short without a cast; only values above 0x7FFF
	 * need one, as with EVT_IDP_TO_MFCB_ZWAVE_COMMAND.
	 */
	public static final short CMD_IDP_TO_MFCB_REGISTER = 0x1000;	// 1000
	public static final short CMD_IDP_TO_MFCB_OPEN_DOOR = 0x1001;	// 1001
	public static final short CMD_IDP_TO_MFCB_QUERY_DOOR_STATUS = 0x1002;	// 1002
	public static final short CMD_IDP_TO_MFCB_QUERY_CURRENT_SCENE = 0x1006;	// 1006
	public static final short CMD_IDP_TO_MFCB_SET_SCENE_INFO = 0x1007;	// 1007
	public static final short CMD_IDP_TO_MFCB_SET_SECURITY_PROFILE = 0x1008;	// 1008
	public static final short CMD_IDP_TO_MFCB_QUERY_DETECT_POINT = 0x1009;	// 1009
	public static final short CMD_IDP_TO_MFCB_CHANGE_SCENE = 0x100A;	// 100A
	public static final short CMD_IDP_TO_MFCB_UPDATE_ONE_SECURITY_PROFILE = 0x100B;	// 100B
	public static final short CMD_IDP_TO_MFCB_GET_LINKAGE_DI = 0x100C;	// 100C
	public static final short CMD_IDP_TO_MFCB_QUERY_ALARM_HISTORY = 0x100E;	// 100E
	public static final short CMD_IDP_TO_MFCB_KEEP_ALIVE = 0x100F;	// 100F
	public static final short CMD_CONSULT_KEEP_ALIVE_TIMEOUT = 0x1010;	// 1010
	public static final short CMD_IDP_TO_MFCB_QUERY_CAM = 0x1011;	// 1011
	public static final short CMD_IDP_TO_MFCB_ADD_CAM = 0x1012;	// 1012
	public static final short CMD_IDP_TO_MFCB_EDIT_SINGLE_CAM = 0x1013;	// 1013
	public static final short CMD_IDP_TO_MFCB_SET_ALARM_TIME = 0x1014;	// 1014
	public static final short CMD_IDP_TO_MFCB_QUERY_CURRENT_SECURITY_PROFILE = 0x1015;	// 1015
	public static final short CMD_IDP_TO_MFCB_DO_CONTROL = 0x1016;	// 1016
	public static final short CMD_IDP_TO_MFCB_SYNCHRONIZE_UNIT = 0x1017;	// 1017
	public static final short CMD_IDP_TO_MFCB_QUERY_DO = 0x1018;	// 1018
	public static final short CMD_IDP_TO_MFCB_SET_DEFAULT_SECURITY_PASSWORD = 0x1112;	// 1112
	public static final short CMD_IDP_TO_MFCB_CHANGE_SECURITY_PASSWORD = 0x1019;	// 1019
	public static final short CMD_IDP_TO_MFCB_CHECK_SECURITY_PASSWORD = 0x101a;	// 101a
	public static final short CMD_IDP_TO_MFCB_GET_ALARM_VOLUME_ENABLE = 0x1117;		//1117
	public static final short CMD_IDP_TO_MFCB_SET_ALARM_VOLUME_ENABLE = 0x1118;		//1118
	/**
	 * 0x9018 is 36888, above Short.MAX_VALUE, so the cast is required and the stored short is
	 * negative (36888 - 65536 = -28648) while keeping the same 16 bits.
	 */
	public static final short EVT_IDP_TO_MFCB_ZWAVE_COMMAND = (short)0x9018 ;//event for zwave
	public static final short CMD_IDP_TO_MFCB_GET_ZWAVE_AUTHENTICATION_INFO = 0x101e;
	public static final short CMD_IDP_TO_MFCB_QUERY_ALARM_LINKAGE_INFO = 0x101b;
	public static final short CMD_IDP_TO_MFCB_EDIT_ALARM_LINKAGE_INFO = 0x101c;
	public static final short CMD_IDP_TO_MFCB_GET_ALARM_TIME = 0x1025;
	public static final short CMD_IDP_TO_MFCB_QUERY_DOOR_SPEAKER_VOL = 0x1023;
	public static final short CMD_IDP_TO_MFCB_ADJUST_DOOR_SPEAKER_VOL = 0x1022;
	public static final short CMD_IDP_TO_MFCB_SIP_REGISTER_PORT = 0x1028;
	public static final short CMD_IDP_TO_MFCB_GET_CAMERA_VIDEO = 0x102a;
	public static final short CMD_IDP_TO_MFCB_AUTODETECT_CAMERA=0x102b;
	public static final short CMD_IDP_TO_MFCB_CONTROL_CAMERA=0x102c;
	public static final short CMD_IDP_TO_MFCB_GET_LINKAGE_INFO = 0x1033;
	public static final short CMD_IDP_TO_MFCB_ADD_DELETE_LINKAGE_INFO=0x1034;
	/**
	 * The (short) casts in this group leave the values unchanged because 0x3000 to 0x300F are all
	 * below 0x7FFF.
	 */
	public static final short CMD_IDP_TO_MFCB_QUERY_COMMUNITY_MESSAGE = (short) 0x3000;
	public static final short CMD_IDP_TO_MFCB_READ_ONE_COMMUNITY_MESSAGE = (short) 0x3002;
	public static final short CMD_IDP_TO_MFCB_DELETE_COMMUNITY_MESSAGE = (short) 0X3001;
	public static final short CMD_IDP_TO_MFCB_OPEN_BOD = 0X3004;
	public static final short CMD_IDP_TO_MFCB_QUERY_BOD_NUMBER = 0X3003;
	public static final short CMD_IDP_TO_MFCB_QUERY_DIAL_PLAN=0x3005;
	public static final short CMD_IDP_TO_MFCB_QUERY_CALL_OUT_OPTIONS = 0X3006;
	public static final short CMD_IDP_TO_MFCB_SET_CALL_OUT_OPTIONS = 0X3007;
	public static final short CMD_IDP_TO_MFCB_QUERY_SGP_LIST=0X300A;
	public static final short CMD_IDP_TO_MFCB_SET_CALL_OUTER_NUMBER = 0X3009;
	public static final short CMD_IDP_TO_MFCB_QUERY_CALL_OUT_NUMBER = 0X3008;
	public static final short CMD_IDP_TO_MFCB_QUERY_COMMUNITY_NEWS=0X300F;
	public static final short CMD_IDP_TO_MFCB_QUERY_PHONE_NUMBER_TYPE=0X300E;
	public static final short CMD_IDP_TO_MFCB_QUERY_BOP_DOOR_STATUS = (short)0X300D;
	
	/**
	 * Any short is accepted; the ID is not checked against the constants, and the payload length
	 * starts at 0.
	 */
	public PPCommand(short cmd)
	{
		cmdID = cmd;
	}
	
	public short getPPCommandID()
	{
		return cmdID;
	}
	
	public int getDataLen()
	{
		return dataLen;
	}
	
	/**
	 * The length is not checked against the fields; getData allocates exactly this many bytes, so
	 * a value smaller than the fields need makes the writes in getData throw an index exception.
	 */
	public void setDataLen(int dataLength)
	{
		dataLen = dataLength;
	}

	/**
	 * Returns the payload for this command, or null when it has none or when the data length is
	 * not positive.
	 */
	public abstract byte[] getData();

	/**
	 * Sends only its command ID; getData carries no payload.
	 */
	public static class  PPKeepAliveCMD extends PPCommand
	{
		public PPKeepAliveCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			return null;
		}
		
	}
	
	public static class PPKeepAliveTimeOutCMD extends PPCommand
	{
		/**
		 * A short split into two payload bytes by getData.
		 */
		public short timeout;
		
		public PPKeepAliveTimeOutCMD(short cmd){
			super(cmd);
		}
		@Override
		public byte[] getData(){
			byte[] cmd = null;
			// Writes cmd[0] and cmd[1] unconditionally, so a positive data length below 2 throws
			// ArrayIndexOutOfBoundsException.
			int dataLen = getDataLen();
			if( dataLen > 0 ){
				cmd = new byte[dataLen];
				// The two bytes come from PPUtils.toByte called with true for cmd[0] and false for
				// cmd[1]; changing the flags changes the byte order on the wire.
				cmd[0] = PPUtils.toByte(timeout, true);
				cmd[1] = PPUtils.toByte(timeout, false);
			}
			return cmd;
		}		
	}

	public static class PPGetDetectPointInfoCMD extends PPCommand
	{
		public PPGetDetectPointInfoCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			return null;
		}
	}
	
	/**
	 * Encodes either one scene (when sceneInfo.sceneID is positive) or a whole list from
	 * allSceneInfo, each scene record ending in a 0xFF marker.
	 */
	public static class PPSetSceneInfoCMD extends PPCommand
	{
		public PPResponse.SceneInfo sceneInfo;
		public PPResponse.AllSceneInfo allSceneInfo;
		
		public PPSetSceneInfoCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			byte[] cmd = null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				cmd = new byte[dataLen];
				// sceneInfo is dereferenced before allSceneInfo is checked, so it must be set even
				// for list mode. The test is on a signed byte, so IDs 0x80 to 0xFF count as
				// negative and fall through to list mode.
				if( sceneInfo.sceneID > 0 )
				{
					// Single-scene layout is count 1, ID, name length, name, status, 0xFF. For a
					// 4-character name "Home" that is 3 + 4 + 2 = 9 bytes, with the status at
					// index 7 and 0xFF at index 8.
					cmd[0] = 1;
					cmd[1] = sceneInfo.sceneID;
					cmd[2] = (byte)sceneInfo.sceneName.length();
					// The length byte and the copy count both use the String's char count, which
					// equals the UTF-8 byte count only for single-byte characters.
					System.arraycopy(PPUtils.StringToUTF8Byte(sceneInfo.sceneName), 0, cmd, 3, sceneInfo.sceneName.length());
					cmd[3 + sceneInfo.sceneName.length()] = sceneInfo.sceneStatus;
					cmd[4 + sceneInfo.sceneName.length()] = (byte) 0xFF;
				}
				else if( allSceneInfo != null )
				{
					// List layout is one count byte, then one record per scene of 4 + name length
					// bytes. If neither branch runs, the zero-filled array is returned.
					cmd[0] = allSceneInfo.totalSceneNumber;
					int startPos = 1;
					PPResponse.SceneInfo tempSceneInfo;
					// totalSceneNumber must not exceed sceneList's size or get(i) fails; a zero or
					// negative count (signed byte) writes only the count byte.
					for( int i = 0;i < allSceneInfo.totalSceneNumber;i++ )
					{
						tempSceneInfo = allSceneInfo.sceneList.get(i);
						cmd[startPos + 0] = tempSceneInfo.sceneID;
						cmd[startPos + 1] = (byte)tempSceneInfo.sceneName.length();						
						System.arraycopy(PPUtils.StringToUTF8Byte(tempSceneInfo.sceneName), 0, cmd, startPos + 2, tempSceneInfo.sceneName.length());
						cmd[startPos + 2 + tempSceneInfo.sceneName.length()] = tempSceneInfo.sceneStatus;
						cmd[startPos + 3 + tempSceneInfo.sceneName.length()] = (byte) 0xFF;
						// Advances past the record just written. With names "A" and "Bed", the
						// first record starts at 1, the second at 1 + 4 + 1 = 6, and the payload
						// ends at 6 + 4 + 3 = 13.
						startPos = startPos + 4 + tempSceneInfo.sceneName.length();
					}
				}
			}
			return cmd;
		}
	}

	/**
	 * The payload is the single sceneID byte.
	 */
	public static class PPChangeSceneCMD extends PPCommand
	{
		public byte sceneID;
		
		public PPChangeSceneCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			byte[] cmd = null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				cmd = new byte[dataLen];
				cmd[0] = sceneID;
			}
			return cmd;
		}
	}

	public static class PPQueryCurrentSceneCMD extends PPCommand
	{
		public PPQueryCurrentSceneCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			return null;
		}
	}
	public static class PPQueryCamCMD extends PPCommand
	{
		public PPQueryCamCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			return null;
		}
		
	}
	
	
	/**
	 * Describes a camera as type, then four length-prefixed strings for name, IP, port, user name
	 * and password.
	 */
	public static class PPAddCamRequestInfoCMD extends PPCommand
	{
		public byte camType;
		public byte camNameLength;
		public String camName;        
		public byte camIPLength;
		public String camIP;
		public byte camPortLength;
		public String camPort;
		public byte authenticationNameLength;
		public String authenticationName;
		public byte authenticationPWDLength;
		public String authenticationPWD;
		public PPAddCamRequestInfoCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			byte[] cmd = null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				int startPos =0 ;
				cmd = new byte[dataLen];
				cmd[startPos++] = camType;
				// The length bytes are separate fields that the caller sets, while the offsets
				// advance by String.length(), so each length field has to match its string for the
				// following fields to land where the length bytes say.
				cmd[startPos++] = camNameLength;
				System.arraycopy(PPUtils.StringToUTF8Byte(camName), 0, cmd, startPos, camName.length());
				startPos +=camName.length();
				cmd[startPos++] = camIPLength;
				System.arraycopy(PPUtils.StringToUTF8Byte(camIP), 0, cmd, startPos, camIP.length());
				startPos +=camIP.length();
				cmd[startPos++] = camPortLength;
				System.arraycopy(PPUtils.StringToUTF8Byte(camPort), 0, cmd, startPos, camPort.length());
				startPos +=camPort.length();
				cmd[startPos++] = authenticationNameLength;
				System.arraycopy(PPUtils.StringToUTF8Byte(authenticationName), 0, cmd, startPos, authenticationName.length());
				startPos +=authenticationName.length();
				cmd[startPos++] = authenticationPWDLength;
				System.arraycopy(PPUtils.StringToUTF8Byte(authenticationPWD), 0, cmd, startPos, authenticationPWD.length());

			}
			
			return cmd;
		}
		
	}
	
	/**
	 * Same camera record as PPAddCamRequestInfoCMD, preceded by camID and editType.
	 */
	public static class PPEditSingleCamInfoCMD extends PPCommand
	{
		public byte camID;
		public byte editType;
		public byte camType;
		public byte camNameLength;
		public String camName;        
		public byte camIPLength;
		public String camIP;
		public byte camPortLength;
		public String camPort;
		public byte authenticationNameLength;
		public String authenticationName;
		public byte authenticationPWDLength;
		public String authenticationPWD;
		public PPEditSingleCamInfoCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			byte[] cmd = null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				int startPos =0 ;
				cmd = new byte[dataLen];
				cmd[startPos++] = camID;
				cmd[startPos++] = editType;
				// editType 0x01 and 0x02 write identical bytes after the first two; any other
				// editType returns null even when the data length is positive.
				if (editType==0x01) {
					cmd[startPos++] = camType;
					cmd[startPos++] = camNameLength;
					System.arraycopy(PPUtils.StringToUTF8Byte(camName), 0, cmd, startPos, camName.length());
					startPos +=camName.length();
					cmd[startPos++] = camIPLength;
					System.arraycopy(PPUtils.StringToUTF8Byte(camIP), 0, cmd, startPos, camIP.length());
					startPos +=camIP.length();
					cmd[startPos++] = camPortLength;
					System.arraycopy(PPUtils.StringToUTF8Byte(camPort), 0, cmd, startPos, camPort.length());
					startPos +=camPort.length();
					cmd[startPos++] = authenticationNameLength;
					System.arraycopy(PPUtils.StringToUTF8Byte(authenticationName), 0, cmd, startPos, authenticationName.length());
					startPos +=authenticationName.length();
					cmd[startPos++] = authenticationPWDLength;
					System.arraycopy(PPUtils.StringToUTF8Byte(authenticationPWD), 0, cmd, startPos, authenticationPWD.length());
					return cmd;
				}
				else if (editType==0x02) {
					cmd[startPos++] = camType;
					cmd[startPos++] = camNameLength;
					System.arraycopy(PPUtils.StringToUTF8Byte(camName), 0, cmd, startPos, camName.length());
					startPos +=camName.length();
					cmd[startPos++] = camIPLength;
					System.arraycopy(PPUtils.StringToUTF8Byte(camIP), 0, cmd, startPos, camIP.length());
					startPos +=camIP.length();
					cmd[startPos++] = camPortLength;
					System.arraycopy(PPUtils.StringToUTF8Byte(camPort), 0, cmd, startPos, camPort.length());
					startPos +=camPort.length();
					cmd[startPos++] = authenticationNameLength;
					System.arraycopy(PPUtils.StringToUTF8Byte(authenticationName), 0, cmd, startPos, authenticationName.length());
					startPos +=authenticationName.length();
					cmd[startPos++] = authenticationPWDLength;
					System.arraycopy(PPUtils.StringToUTF8Byte(authenticationPWD), 0, cmd, startPos, authenticationPWD.length());
					return cmd;
				}
			}
			
			return null;
		}
		
	}
	
	/**
	 * editType 0x01 writes seven bytes ending in controlContent, and 0x02 writes the same first
	 * six without it; any other editType returns null.
	 */
	public static class PPAddDeleteLinkageInfoCMD extends PPCommand
	{
		public byte editType;
		public byte srcType;
		public byte srcID;
		public byte triggerStatus;
		public byte gearType;
		public byte destID;
		public byte controlContent;
		public PPAddDeleteLinkageInfoCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			byte[] cmd = null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				int startPos =0 ;
				cmd = new byte[dataLen];
				cmd[startPos++] = editType;
				// The data length should be 7 for editType 0x01 and 6 for 0x02; a larger value
				// leaves trailing zero bytes.
				if (editType==0x01) {
					cmd[startPos++] = srcType;
					cmd[startPos++] = srcID;
					cmd[startPos++] = triggerStatus;
					cmd[startPos++] =  gearType;
					cmd[startPos++] = destID;
					cmd[startPos++] = controlContent;
					return cmd;
				}
				else if (editType==0x02) {
					cmd[startPos++] = srcType;
					cmd[startPos++] = srcID;
					cmd[startPos++] = triggerStatus;
					cmd[startPos++] =  gearType;
					cmd[startPos++] = destID;
					return cmd;
				}
			}
			
			return null;
		}
		
	}
	/**
	 * The payload is the single operationType byte.
	 */
	public static class PPAutoDetectCameraCMD extends PPCommand
	{
		public byte operationType;
		
		public PPAutoDetectCameraCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			byte[] cmd = null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				cmd = new byte[dataLen];
				cmd[0] = operationType;
			}
			return cmd;
		}
	}

	/**
	 * Like the add-camera record but without a name, and with actionType and oneStep appended, so
	 * the data length is 7 plus the IP, port, user and password lengths.
	 */
	public static class PPControlCameraInfoCMD extends PPCommand
	{
		public byte camType;
		public byte camIPLength;
		public String camIP;
		public byte camPortLength;
		public String camPort;
		public byte authenticationNameLength;
		public String authenticationName;
		public byte authenticationPWDLength;
		public String authenticationPWD;
		public byte actionType;
		public byte oneStep;
		public PPControlCameraInfoCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			byte[] cmd = null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				int startPos =0 ;
				cmd = new byte[dataLen];
				cmd[startPos++] = camType;
				cmd[startPos++] = camIPLength;
				System.arraycopy(PPUtils.StringToUTF8Byte(camIP), 0, cmd, startPos, camIP.length());
				startPos +=camIP.length();
				cmd[startPos++] = camPortLength;
				System.arraycopy(PPUtils.StringToUTF8Byte(camPort), 0, cmd, startPos, camPort.length());
				startPos +=camPort.length();
				cmd[startPos++] = authenticationNameLength;
				System.arraycopy(PPUtils.StringToUTF8Byte(authenticationName), 0, cmd, startPos, authenticationName.length());
				startPos +=authenticationName.length();
				cmd[startPos++] = authenticationPWDLength;
				System.arraycopy(PPUtils.StringToUTF8Byte(authenticationPWD), 0, cmd, startPos, authenticationPWD.length());
				startPos +=authenticationPWD.length();
				cmd[startPos++]=actionType;
				cmd[startPos++]=oneStep;
			}
			
			return cmd;
		}
		
	}
	
	/**
	 * Writes the add-camera layout minus the name (5 bytes plus the four string lengths) and logs
	 * each value through PPUtils.logPrint as it goes; camNameLength and camName are not written.
	 */
	public static class PPGetCameraVideoInfoCMD extends PPCommand
	{
		public byte camType;
		public byte camNameLength;
		public String camName;        
		public byte camIPLength;
		public String camIP;
		public byte camPortLength;
		public String camPort;
		public byte authenticationNameLength;
		public String authenticationName;
		public byte authenticationPWDLength;
		public String authenticationPWD;
		public PPGetCameraVideoInfoCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			byte[] cmd = null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				int startPos =0 ;
				cmd = new byte[dataLen];
				cmd[startPos++] = camType;
				// cmd[startPos-1] reads back the camType byte just stored, since startPos has
				// already been incremented.
				PPUtils.logPrint(PPCommand.class,"camType" + cmd[startPos-1]);
				cmd[startPos++] = camIPLength;
				System.arraycopy(PPUtils.StringToUTF8Byte(camIP), 0, cmd, startPos, camIP.length());
				startPos +=camIP.length();
				PPUtils.logPrint(PPCommand.class,"camIP" + camIP);
				cmd[startPos++] = camPortLength;
				System.arraycopy(PPUtils.StringToUTF8Byte(camPort), 0, cmd, startPos, camPort.length());
				startPos +=camPort.length();
				PPUtils.logPrint(PPCommand.class,"camPort" + camPort);
				cmd[startPos++] = authenticationNameLength;
				System.arraycopy(PPUtils.StringToUTF8Byte(authenticationName), 0, cmd, startPos, authenticationName.length());
				startPos +=authenticationName.length();
				PPUtils.logPrint(PPCommand.class,"authenticationName" + authenticationName);
				cmd[startPos++] = authenticationPWDLength;
				System.arraycopy(PPUtils.StringToUTF8Byte(authenticationPWD), 0, cmd, startPos, authenticationPWD.length());
			}
			
			return cmd;
		}
		
	}

	/**
	 * getData takes the profile ID, point count and names from setProfileDPList; the
	 * profileNameLength and detectPointNameLength fields are overwritten there as scratch values
	 * rather than read from the caller.
	 */
	public static class PPSetProfileDPInfoCMD extends PPCommand
	{
		public byte securityProfileID;
		public byte dpNumber;	
		public byte profileNameLength;
		public String profileName;
		public byte detectPointNameLength;
		
		public PPResponse.SetProfileDPList setProfileDPList = null;

		public PPSetProfileDPInfoCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			byte[] cmd = null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				byte[] profileNameUTF8 = PPUtils.StringToUTF8Byte(setProfileDPList.securityProfileName);
				// Unlike most commands here, the length comes from the encoded UTF-8 bytes, so a
				// character that encodes to two bytes counts as 2.
				profileNameLength = (byte) profileNameUTF8.length;
				Log.d("PPSetProfileDPInfoCMD", "profileNameLength:" + profileNameLength);
				
				cmd = new byte[dataLen];
				int startPos =0 ;
				cmd[startPos++] = setProfileDPList.securityProfileID;
				cmd[startPos++] = setProfileDPList.detectPointNumber;
				cmd[startPos++] = profileNameLength;
				// An empty profile name writes a zero length byte and copies nothing.
				if(profileNameLength > 0)
				{
					System.arraycopy(profileNameUTF8, 0, cmd, startPos, profileNameLength);
				}
				startPos +=profileNameLength;
				// Each detect-point record is ID, name length, name, then type, active status,
				// attribute and alarm-delay status: 6 bytes plus the name. Profile "Away" with
				// points "Door" and "Win" needs 3 + 4 + 10 + 9 = 26 bytes. detectPointNumber must
				// not exceed the list's size.
				for (byte i = 0; i < setProfileDPList.detectPointNumber; i++)
				{
					cmd[startPos++] = setProfileDPList.setProfileDPList.get(i).detectPointID;
					byte[] detectPointNameUTF8 = PPUtils.StringToUTF8Byte(setProfileDPList.setProfileDPList.get(i).detectPointName);
					detectPointNameLength = (byte) detectPointNameUTF8.length;
					Log.d("PPSetProfileDPInfoCMD", "DP name:" + setProfileDPList.setProfileDPList.get(i).detectPointName);
					Log.d("PPSetProfileDPInfoCMD", "DPNameLength:" + detectPointNameLength);
					cmd[startPos++] = detectPointNameLength;
					System.arraycopy(detectPointNameUTF8, 0, cmd, startPos, detectPointNameLength);
					startPos +=detectPointNameLength;
					cmd[startPos++] = setProfileDPList.setProfileDPList.get(i).detectPointType;
					cmd[startPos++] = setProfileDPList.setProfileDPList.get(i).detectPointActiveStatus;
					cmd[startPos++] = setProfileDPList.setProfileDPList.get(i).detectPointAttribute;
					cmd[startPos++] = setProfileDPList.setProfileDPList.get(i).detectPointAlarmDelayStatus;
				}
			}
			
			return cmd;
		}
		
	}

	/**
	 * The payload is the profile ID, the passwordLength byte as set by the caller, then the
	 * password bytes.
	 */
	public static class PPSetSecurityProfileCMD extends PPCommand
	{
		public byte securityProfileID;
		public byte passwordLength;
		public String password;
		
		public PPSetSecurityProfileCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			byte[] cmd = null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				cmd = new byte[dataLen];
				int startPos =0 ;
				cmd[startPos++] = securityProfileID;
				cmd[startPos++] = passwordLength;
				// The copy count is password.length(), so the data length should be 2 plus that
				// count.
				System.arraycopy(PPUtils.StringToUTF8Byte(password), 0, cmd, startPos, password.length());
			}
			
			return cmd;
		}
	}

	/**
	 * The layout is phone number, password, device type, firmware version and server IP, with each
	 * string prefixed by its length, so the data length is 5 plus the four encoded lengths.
	 */
	public static class PPRegisterCMD extends PPCommand
	{
		public String phoneNumber;
		public String registerPassword;
		public String firmwareVersion;
		public byte deviceType;
		public String serverIP;
		
		public PPRegisterCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			byte[] cmd = null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				int startPos = 0;
				cmd = new byte[dataLen];
				// The phone number's length byte is its char count, while the copy below uses the
				// encoded byte count; the two agree for single-byte characters such as digits.
				cmd[startPos++] = (byte)phoneNumber.length();
				byte[] phoneNumberData = PPUtils.StringToUTF8Byte(phoneNumber);
				byte[] registerPasswordData = PPUtils.StringToUTF8Byte(registerPassword);
				byte[] firmwareVersionData = PPUtils.StringToUTF8Byte(firmwareVersion);
				byte[] serverIPData = PPUtils.StringToUTF8Byte(serverIP);
				System.arraycopy(phoneNumberData, 0, cmd, startPos, phoneNumberData.length);
				startPos += phoneNumberData.length;
				// The remaining strings take their length bytes from the encoded arrays.
				cmd[startPos++] = (byte)registerPasswordData.length;
				System.arraycopy(registerPasswordData, 0, cmd, startPos, registerPasswordData.length);
				startPos += registerPasswordData.length;
				cmd[startPos++] = deviceType;
				cmd[startPos++] = (byte)firmwareVersionData.length;
				System.arraycopy(firmwareVersionData, 0, cmd, startPos, firmwareVersionData.length);
				startPos += firmwareVersionData.length;
				cmd[startPos++] = (byte)serverIPData.length;
				System.arraycopy(serverIPData, 0, cmd, startPos, serverIPData.length);
				startPos += serverIPData.length;
				
			}
			
			return cmd;
		}
		
	}
	
	public static class PPResetSecurityPasswordCMD extends PPCommand
	{
		public PPResetSecurityPasswordCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{			
			return null;
		}		
	}
	
	/**
	 * The payload is the single doorId byte.
	 */
	public static class PPQueryDoorStatusCMD extends PPCommand
	{
		public byte doorId;
		public PPQueryDoorStatusCMD(short cmd)
		{
			super(cmd);
		}
		@Override
		public byte[] getData()
		{
			byte[] cmd = null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				cmd = new byte[dataLen];
				cmd[0] = doorId;
			}
			return cmd;
		}	
	}
	
	/**
	 * The layout is door ID, password flag, passwordLength, then that many password bytes.
	 */
	public static class PPOpenDoorCMD extends PPCommand
	{
		public byte doorId;
		public byte requirePasswordFlag;
		public byte passwordLength;
		public String password;
		public PPOpenDoorCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			byte[] cmd = null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				cmd = new byte[dataLen];
				cmd[0] = doorId;
				cmd[1] = requirePasswordFlag;
				cmd[2] = passwordLength;
				// The copy count is the caller's passwordLength rather than the string length, so
				// the encoded password must have at least that many bytes and the data length
				// should be 3 + passwordLength.
				System.arraycopy(PPUtils.StringToUTF8Byte(password), 0, cmd, 3, passwordLength);
			}
			return cmd;
		}
	}
	public static class PPGetLinkageInfoCMD extends PPCommand
	{
		public PPGetLinkageInfoCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			return null;
		}
	}
	
	public static class PPGetSecurityProfileInfoCMD extends PPCommand
	{
		public PPGetSecurityProfileInfoCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			return null;
		}
		
	}
	
	/**
	 * The length byte is written first; the date is copied only when queryDateLength is positive,
	 * so a zero length sends just the one byte.
	 */
	public static class PPGetAlarmHistoryInfoCMD extends PPCommand
	{
		public byte queryDateLength;
		public String queryDate;
		
		public PPGetAlarmHistoryInfoCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			byte[] cmd = null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				int startPos = 0;
				cmd = new byte[dataLen];
				cmd[startPos++] = queryDateLength;
				if( queryDateLength > 0 )
				{
					// The copy count is queryDate.length(), not queryDateLength, so the two must
					// agree.
					System.arraycopy(PPUtils.StringToUTF8Byte(queryDate), 0, cmd, startPos, queryDate.length());
				}
				
			}
			
			return cmd;		
		}
	}
	
	/**
	 * The payload is one length byte followed by the password bytes, so the data length should be
	 * 1 + password.length().
	 */
	public static class PPCheckSecurityPasswordCMD extends PPCommand
	{
		public byte passwordLength;
		public String password;
		public PPCheckSecurityPasswordCMD(short cmd)
		{
			super(cmd);
		}
		@Override
		public byte[] getData()
		{
			byte[] cmd = null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				int startPos = 0;
				cmd = new byte[dataLen];
				cmd[startPos++] = passwordLength;				
				System.arraycopy(PPUtils.StringToUTF8Byte(password), 0, cmd, startPos, password.length());				
			}
			
			return cmd;		
		}
	}

	/**
	 * Two length-prefixed strings, old then new, so the data length is 2 plus both string lengths.
	 */
	public static class PPChangeSecurityPasswordCMD extends PPCommand
	{
		public byte oldPasswordLength;
		public String oldPassword;
		public byte newPasswordLength;
		public String newPassword;
		public PPChangeSecurityPasswordCMD(short cmd)
		{
			super(cmd);
		}
		@Override
		public byte[] getData()
		{
			byte[] cmd = null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				int startPos = 0;
				cmd = new byte[dataLen];
				cmd[startPos++] = oldPasswordLength;				
				System.arraycopy(PPUtils.StringToUTF8Byte(oldPassword), 0, cmd, startPos, oldPassword.length());
				// The offset advances by the old password's char count, which must match
				// oldPasswordLength for the new password's length byte to land where expected.
				startPos += oldPassword.length();
				cmd[startPos++] = newPasswordLength;				
				System.arraycopy(PPUtils.StringToUTF8Byte(newPassword), 0, cmd, startPos, newPassword.length());				
			}			
			return cmd;		
		}
	}
	/**
	 * The payload is two bytes: door ID then volume.
	 */
	public static class PPAdjustDoorSpeakerVolCMD extends PPCommand
	{
		public byte doorId;
		public byte speakerVolume;
		public PPAdjustDoorSpeakerVolCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			byte[] cmd = null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				cmd = new byte[dataLen];
				cmd[0] = doorId;
				cmd[1] = speakerVolume;
			}
			return cmd;
		}
	}
	/**
	 * The payload is the single doorId byte.
	 */
	public static class PPQueryDoorSpeakerVolCMD extends PPCommand
	{
		public byte doorId;
		public PPQueryDoorSpeakerVolCMD(short cmd)
		{
			super(cmd);
		}
		@Override
		public byte[] getData()
		{
			byte[] cmd = null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				cmd = new byte[dataLen];
				cmd[0] = doorId;				
			}
			return cmd;
		}	
	}
	/**
	 * timeType 0x01, 0x02 and 0x03 all write the same 3 bytes, the type followed by two bytes of
	 * timeValue; any other type returns null.
	 */
	public static class PPSetAlarmTimeInfoCMD extends PPCommand
	{
		public byte timeType;
		public int timeValue;
		public PPSetAlarmTimeInfoCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			byte[] result=null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				result=new byte[dataLen];
				int startPosition=0;
				if (timeType==0x01) {//Emergency
					result[startPosition++]=timeType;
					byte[] timeByte=PPUtils.intToByte(timeValue);
					// Copies indices 2 and 3 of the array from PPUtils.intToByte, so that array
					// must have at least four bytes, and only those two bytes of the int are sent.
					System.arraycopy(timeByte, 2, result, startPosition, 2);
					return result;
				}
				else if (timeType==0x02) {//Security
					result[startPosition++]=timeType;
					byte[] timeByte=PPUtils.intToByte(timeValue);
					System.arraycopy(timeByte, 2, result, startPosition, 2);
					return result;
				}
				else if (timeType==0x03) {//Curfew
					result[startPosition++]=timeType;
					byte[] timeByte=PPUtils.intToByte(timeValue);
					System.arraycopy(timeByte, 2, result, startPosition, 2);
					return result;
				}					
			}
			return null;
		}
	}
	
	/**
	 * The payload is the single timeType byte.
	 */
	public static class PPGetAlarmTimeInfoCMD extends PPCommand
	{
		public byte timeType;
		public PPGetAlarmTimeInfoCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			byte[] result=null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				result=new byte[dataLen];
				int startPosition=0;
				// Unlike PPSetAlarmTimeInfoCMD, a timeType outside 0x01 to 0x03 still returns the
				// zero-filled array instead of null.
				if (timeType==0x01) {//Emergency
					result[startPosition++]=timeType;
				}
				else if (timeType==0x02) {//Security
					result[startPosition++]=timeType;
				}
				else if (timeType==0x03) {//Curfew
					result[startPosition++]=timeType;
				}					
			}
			return result;
		}
		
	}
	
	public static class PPQuerySipRegisterPortInfoCMD extends PPCommand
	{
		public PPQuerySipRegisterPortInfoCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{			
			return null;
		}		
	}
	
	public static class PPSynchronizeUnitCMD extends PPCommand
	{
		public PPSynchronizeUnitCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{			
			return null;
		}
		
	}


	/**
	 * After doIndex and controlType, the next fields depend on the type: 0x01 sends a
	 * length-prefixed name, 0x02 the doType byte and 0x03 the doDelayTime byte; any other type
	 * returns null.
	 */
	public static class PPSetDOCMD extends PPCommand
	{
		public byte doIndex;
		public byte controlType;
		public byte doNameLength;
		public String doName;
		public byte doType;
		public byte doDelayTime;
		public PPSetDOCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			byte[] cmd = null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				cmd = new byte[dataLen];
				int startPos =0 ;
				cmd[startPos++] = doIndex;
				cmd[startPos++] = controlType;
				// The (byte) casts make the comparison explicit; 0x01 to 0x03 are the same as
				// bytes or ints.
				if (controlType==(byte) 0x01) {
					cmd[startPos++] = doNameLength;
					// The name copy count is doName.length(), so for type 0x01 the data length
					// should be 3 plus that count.
					System.arraycopy(PPUtils.StringToUTF8Byte(doName), 0, cmd, startPos, doName.length());
					return cmd;
				}
				else if (controlType==(byte) 0x02) {
					cmd[startPos++] = doType;
					return cmd;
				}
				else if (controlType==(byte) 0x03) {
					cmd[startPos++] = doDelayTime;
					return cmd;
				}
			}
			
			return null;
		}	
	}

	public static class PPGetZWaveAuthenticationInfoCMD extends PPCommand
	{
		public PPGetZWaveAuthenticationInfoCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			return null;
		}
		
	}
	public static class PPQueryPhoneNumberTypCMD extends PPCommand
	{
		public PPQueryPhoneNumberTypCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			return null;
		}
		
	}
	/**
	 * The payload is the raw bytes of bodNumber with no length prefix, so the data length sets how
	 * many bytes are sent.
	 */
	public static class PPQueryBopDoorStatusCMD extends PPCommand
	{
		public String bodNumber ;
		public PPQueryBopDoorStatusCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			byte[] result=null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				int startPosition=0;
				result=new byte[dataLen];
				// Copies bodNumber.length() bytes starting at offset 0; any extra length is padded
				// with zeros.
				System.arraycopy(PPUtils.StringToUTF8Byte(bodNumber), 0, result, startPosition, bodNumber.length());										
			}
			return result;
		}
		
	}
	
	/**
	 * The payload is the single messageIndex byte.
	 */
	public static class PPDeleteCommunityMessagesInfoCMD extends PPCommand
	{
		public byte messageIndex;
		
		public PPDeleteCommunityMessagesInfoCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			byte[] result=null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				int startPosition=0;
				result=new byte[dataLen];
				result[startPosition++]=messageIndex;
			}
			return result;
		}
		
	}
	
	/**
	 * Same one-byte layout as the delete command, differing only in the command ID passed to the
	 * constructor.
	 */
	public static class PPReadOneCommunityMessagesInfoCMD extends PPCommand
	{
		public byte messageIndex;
		
		public PPReadOneCommunityMessagesInfoCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			byte[] result=null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				int startPosition=0;
				result=new byte[dataLen];
				result[startPosition++]=messageIndex;
			}
			return result;
		}
		
	}
	
	public static class PPGetCommunityMessagesInfoCMD extends PPCommand
	{
		
		public PPGetCommunityMessagesInfoCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			return null;
		}
		
	}
	
	public static class PPGetDOInfoCMD extends PPCommand
	{
		
		public PPGetDOInfoCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			return null;
		}
		
	}
	
	public static class PPQueryBodNumberCMD extends PPCommand
	{
		
		public PPQueryBodNumberCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			return null;
		}
		
	}

	/**
	 * The fields have package access, so only code in com.android.sdk.network can fill them.
	 */
	public static class PPOpenBodCMD extends PPCommand
	{
		byte bodNumberLength;
		String bodNumber;
		
		public PPOpenBodCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			byte[] result=null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				int startPosition=0;
				result=new byte[dataLen];
				// Length byte then number; the copy count is bodNumber.length(), so the data
				// length should be 1 plus that count.
				result[startPosition++]=bodNumberLength;
				System.arraycopy(PPUtils.StringToUTF8Byte(bodNumber), 0, result, startPosition, bodNumber.length());
			}
			return result;
		}
		
	}
	
	public static class PPQueryDialPlanCMD extends PPCommand
	{
		
		public PPQueryDialPlanCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			return null;
		}
		
	}
	
	/**
	 * The payload is the single callout byte.
	 */
	public static class PPQueryCallOutOptionsCMD extends PPCommand
	{
		public byte callout;
		
		public PPQueryCallOutOptionsCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			byte[] result=null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				result=new byte[dataLen];
				result[0]=callout;
			}
			return result;
		}
		
	}
	
	/**
	 * The payload is two bytes: type then option.
	 */
	public static class PPSetCallOutOptionsCMD extends PPCommand
	{
		public byte type;
		public byte option;
		
		public PPSetCallOutOptionsCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			byte[] result=null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				result=new byte[dataLen];
				int startPosition =0;
				result[startPosition++]=type;
				result[startPosition++]=option;
			}
			return result;
		}
		
	}
	
	public static class PPQuerySGPListCMD extends PPCommand
	{
		
		public PPQuerySGPListCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			return null;
		}
		
	}
	
	/**
	 * The fields have package access; outNumberLength is an int, so the length byte keeps only its
	 * low 8 bits, while the copy below uses the full value.
	 */
	public static class PPSetCallOutNumberCMD extends PPCommand
	{
		byte callOutType;
		byte numberIndex;
		int outNumberLength;
		String outerNumber;
		
		public PPSetCallOutNumberCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			byte[] result=null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				result=new byte[dataLen];
				int startPosition=0;
				result[startPosition++]=callOutType;				
				result[startPosition++]=numberIndex;
				result[startPosition++]=(byte)outNumberLength;
				// Copies outNumberLength bytes, so the encoded number must be at least that long
				// and the data length should be 3 + outNumberLength.
				System.arraycopy(PPUtils.StringToUTF8Byte(outerNumber), 0, result, startPosition, outNumberLength);
			}
			return result;
		}
		
	}
	
	public static class PPQueryCallOutNumberCMD extends PPCommand
	{
		
		public PPQueryCallOutNumberCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			return null;
		}
		
	}
	
	public static class PPQueryCommunityNewsCMD extends PPCommand
	{
		
		public PPQueryCommunityNewsCMD(short cmd)
		{
			super(cmd);
		}
		
		@Override
		public byte[] getData()
		{
			return null;
		}
		
	}
	/**
	 * Wraps a set of sub-commands chosen by zwaveCmdType; getData maps each type to one of the
	 * private IDs below, writes that ID as two bytes and then that sub-command's arguments.
	 */
	public static class PPZWaveCMD extends PPCommand
	{
		public byte areaId;
		public byte typeId;
		public byte powerNumber;
		public byte powerType;
		public String deviceIndexForDelete;
		public byte deviceIndex;
		public byte profileId;
		public byte scheduleIndex;
		public byte scheduleStauts;
		public byte zwaveCmdType;
		public String deviceId;			//device ZWaveId;	
		public String deviceName;
		public String commandValue;
		public String scheduleValue;
		public String scheduleTime;
		public String scheduleRepeat;
		public String scheduleRemark;
		/**
		 * 0xa001 exceeds Short.MAX_VALUE, so this short is negative (41089 - 65536 = -24447) while
		 * keeping the same 16 bits.
		 */
		private static final short EVT_SET_CMD											=(short)  0xa001;
		private static final short CMD_GET_AREA_INFO									=(short)  0x01;
		private static final short CMD_GET_SCENE_INFO									=(short)  0x02;
		private static final short CMD_GET_AREA_DEVICES									=(short)  0x03;
		private static final short CMD_GET_DEVICE_BY_TYPE								=(short)  0x04;
		private static final short CMD_EDIT_MOBUSAC_SETTING								=(short)  0x07;
		private static final short CMD_ADD_MOBUSAC_SETTING								=(short)  0x08;
		private static final short CMD_DELETE_MOBUSAC_SETTING							=(short)  0x09;
		private static final short CMD_GET_MOBUSAC_SCHEDULE_INFO						=(short)  0x0A;
		private static final short CMD_EDIT_MOBUSAC_SCHEDULE_INFO						=(short)  0x0B;
		private static final short CMD_ADD_MOBUSAC_SCHEDULE_INFO						=(short)  0x0C;
		private static final short CMD_DELETE_MOBUSAC_SCHEDULE_INFO						=(short)  0x0D;
		private static final short CMD_GET_POWER_HISTORY								=(short)  0x0E;
		
		public PPZWaveCMD(short cmd)
		{
			super(cmd);
		}
		
		// payload: 2-byte big-endian command id followed by its arguments
		@Override
		public byte[] getData()
		{
			byte[] result = null;
			int dataLen = getDataLen();
			if( dataLen > 0 )
			{
				result=new byte[dataLen];
				int startPosition=0;
				// zwaveCmdType is not the sub-command ID itself; for example, type 0x02 sends
				// CMD_GET_DEVICE_BY_TYPE (0x0004) and type 0x05 sends CMD_GET_AREA_INFO (0x0001).
				switch (zwaveCmdType) {
				case (byte)0x01:
					// The short is promoted to int before the shift, so -24447 >> 8 is -96.
					// Masking with 0xff turns that back into 0xA0, and the next line yields 0x01.
					result[startPosition++]=(byte)((EVT_SET_CMD>>8)&0xff);				
					result[startPosition++]=(byte)(EVT_SET_CMD&0xff);	
					// The set command is ID, length-prefixed deviceId, then length-prefixed
					// commandValue, so the data length is 4 plus both string lengths.
					result[startPosition++]=(byte)deviceId.length();
					System.arraycopy(PPUtils.StringToUTF8Byte(deviceId), 0, result, startPosition, deviceId.length());
					startPosition+=deviceId.length();
					result[startPosition++]=(byte)commandValue.length();
					System.arraycopy(PPUtils.StringToUTF8Byte(commandValue), 0, result, startPosition, commandValue.length());
					break;
				case (byte)0x02:
					// Sends bytes 0x00, 0x04, then typeId, so the data length should be 3.
					result[startPosition++]=(byte)((CMD_GET_DEVICE_BY_TYPE>>8)&0xff);				
					result[startPosition++]=(byte)(CMD_GET_DEVICE_BY_TYPE&0xff);
					result[startPosition++]=typeId;
					break;
				case (byte)0x03:
					result[startPosition++]=(byte)((CMD_GET_AREA_DEVICES>>8)&0xff);				
					result[startPosition++]=(byte)(CMD_GET_AREA_DEVICES&0xff);
					result[startPosition++]=areaId;
					break;
				case (byte)0x04:
					// These two query types send only the two ID bytes, so a data length of 2
					// fits.
					result[startPosition++]=(byte)((CMD_GET_SCENE_INFO>>8)&0xff);				
					result[startPosition++]=(byte)(CMD_GET_SCENE_INFO&0xff);
					break;
				case (byte)0x05:
					result[startPosition++]=(byte)((CMD_GET_AREA_INFO>>8)&0xff);				
					result[startPosition++]=(byte)(CMD_GET_AREA_INFO&0xff);
					break;
				case (byte)0x06:
					result[startPosition++]=(byte)((CMD_EDIT_MOBUSAC_SETTING>>8)&0xff);				
					result[startPosition++]=(byte)(CMD_EDIT_MOBUSAC_SETTING&0xff);
					// The edit form puts deviceIndex before the two length-prefixed strings; the
					// add form in the next case is the same without it.
					result[startPosition++]=deviceIndex;
					result[startPosition++]=(byte)deviceId.length();
					System.arraycopy(PPUtils.StringToUTF8Byte(deviceId), 0, result, startPosition, deviceId.length());
					startPosition+=deviceId.length();
					result[startPosition++]=(byte)deviceName.length();
					System.arraycopy(PPUtils.StringToUTF8Byte(deviceName), 0, result, startPosition, deviceName.length());
					break;
				case (byte)0x07:
					result[startPosition++]=(byte)((CMD_ADD_MOBUSAC_SETTING>>8)&0xff);				
					result[startPosition++]=(byte)(CMD_ADD_MOBUSAC_SETTING&0xff);
					result[startPosition++]=(byte)deviceId.length();
					System.arraycopy(PPUtils.StringToUTF8Byte(deviceId), 0, result, startPosition, deviceId.length());
					startPosition+=deviceId.length();
					result[startPosition++]=(byte)deviceName.length();
					System.arraycopy(PPUtils.StringToUTF8Byte(deviceName), 0, result, startPosition, deviceName.length());
					break;
				case (byte)0x08:
					result[startPosition++]=(byte)((CMD_DELETE_MOBUSAC_SETTING>>8)&0xff);				
					result[startPosition++]=(byte)(CMD_DELETE_MOBUSAC_SETTING&0xff);
					// Deletion identifies the device by the deviceIndexForDelete string, not the
					// deviceIndex byte.
					result[startPosition++]=(byte)deviceIndexForDelete.length();
					System.arraycopy(PPUtils.StringToUTF8Byte(deviceIndexForDelete), 0, result, startPosition, deviceIndexForDelete.length());
					break;
				case (byte)0x09:
					result[startPosition++]=(byte)((CMD_GET_MOBUSAC_SCHEDULE_INFO>>8)&0xff);				
					result[startPosition++]=(byte)(CMD_GET_MOBUSAC_SCHEDULE_INFO&0xff);
					result[startPosition++]=(byte)deviceId.length();
					System.arraycopy(PPUtils.StringToUTF8Byte(deviceId), 0, result, startPosition, deviceId.length());
					break;
				case (byte)0x0a:
					result[startPosition++]=(byte)((CMD_EDIT_MOBUSAC_SCHEDULE_INFO>>8)&0xff);				
					result[startPosition++]=(byte)(CMD_EDIT_MOBUSAC_SCHEDULE_INFO&0xff);
					// The schedule edit writes index, deviceId, status, then time, repeat, value
					// and remark, each string with its length byte, so the data length is 9 plus
					// the five string lengths.
					result[startPosition++]=scheduleIndex;
					result[startPosition++]=(byte)deviceId.length();
					System.arraycopy(PPUtils.StringToUTF8Byte(deviceId), 0, result, startPosition, deviceId.length());
					startPosition+=deviceId.length();
					result[startPosition++]=scheduleStauts;
					result[startPosition++]=(byte)scheduleTime.length();
					System.arraycopy(PPUtils.StringToUTF8Byte(scheduleTime), 0, result, startPosition, scheduleTime.length());
					startPosition+=scheduleTime.length();
					result[startPosition++]=(byte)scheduleRepeat.length();
					System.arraycopy(PPUtils.StringToUTF8Byte(scheduleRepeat), 0, result, startPosition, scheduleRepeat.length());
					startPosition+=scheduleRepeat.length();
					result[startPosition++]=(byte)scheduleValue.length();
					System.arraycopy(PPUtils.StringToUTF8Byte(scheduleValue), 0, result, startPosition, scheduleValue.length());
					startPosition+=scheduleValue.length();
					result[startPosition++]=(byte)scheduleRemark.length();
					System.arraycopy(PPUtils.StringToUTF8Byte(scheduleRemark), 0, result, startPosition, scheduleRemark.length());
					break;
				case (byte)0x0b:
					result[startPosition++]=(byte)((CMD_GET_POWER_HISTORY>>8)&0xff);				
					result[startPosition++]=(byte)(CMD_GET_POWER_HISTORY&0xff);
					result[startPosition++]=(byte)deviceId.length();
					System.arraycopy(PPUtils.StringToUTF8Byte(deviceId), 0, result, startPosition, deviceId.length());
					startPosition+=deviceId.length();
					// The power-history query appends powerNumber and powerType after deviceId, so
					// the data length is 5 plus the deviceId length.
					result[startPosition++]=powerNumber;
					result[startPosition++]=powerType;
					break;
				// An unknown zwaveCmdType returns the zero-filled array of the data length rather
				// than null.
				default:
					break;
				}
			}
			
			return result;
		}		
	}
}
