/*
 * Decodes the byte payloads of acknowledgements and events into typed Java objects. Each nested
 * subclass of the abstract PPResponse is built with a short command ID and then filled by one call
 * to setData with the raw bytes; callers read the public fields afterward. Payloads are mostly
 * single bytes, big-endian 16-bit values and length-prefixed UTF-8 strings, walked with a running
 * offset. The Serializable holder classes carry the parsed records, and PPZWaveACK adds a second
 * dispatch on a 16-bit sub-command at the head of its payload. Most decoders guard for null and
 * bounds and catch RuntimeException, so a failure is only logged and leaves partly filled fields.
 */
package com.android.sdk.network;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Base of every decoded message. It holds the command ID given at construction and a data length
 * that callers set separately, and it leaves all payload parsing to the subclass setData
 * implementations.
 */
public abstract class PPResponse {
	/**
	 * Command IDs that the class exposes. ACK constants are positive 16-bit values in the 0x5000
	 * and 0x7000 ranges. EVT constants are written as negative literals because their unsigned
	 * value is above Short.MAX_VALUE.
	 */
	public static final short ACK_IDP_TO_MFCB_REGISTER = 0x5000;			
	public static final short ACK_IDP_TO_MFCB_OPEN_DOOR = 0x5001;			
	public static final short ACK_IDP_TO_MFCB_QUERY_DOOR_STATUS = 0x5002;	
	/**
	 * As an unsigned 16-bit pattern this literal is 0x10000 - 0x6FF6 = 0x900A. The negative form
	 * is how such a value has to be spelled to fit a short.
	 */
	public static final short EVT_MFCB_TO_IDP_DOOR_STATUS_UPDATE = -0x6FF6;	
	public static final short ACK_IDP_TO_MFCB_QUERY_CURRENT_SCENE = 0x5006; 
	public static final short ACK_IDP_TO_MFCB_SET_SCENE_INFO = 0x5007; 
	public static final short ACK_IDP_TO_MFCB_SET_SECURITY_PROFILE = 0x5008; 
	public static final short ACK_IDP_TO_MFCB_QUERY_DETECT_POINT = 0x5009; 
	public static final short EVT_MFCB_TO_IDP_UPDATE_SCENE = -0x6FFB; 
	public static final short EVT_MFCB_TO_IDP_RESET_DEFAULT = -0x6FFA; 
	public static final short EVT_MFCB_TO_IDP_ALARM_RING = -0x6FF9; 
	public static final short ACK_IDP_TO_MFCB_GET_LINKAGE_DI= 0x500C;		
	public static final short ACK_IDP_TO_MFCB_CHANGE_SCENE = 0x500A;		
	public static final short ACK_IDP_TO_MFCB_UPDATE_ONE_SECURITY_PROFILE = 0x500B; 
	public static final short ACK_IDP_TO_MFCB_KEEP_ALIVE = 0x500F;
	public static final short ACK_CONSULT_KEEP_ALIVE_TIMEOUT = 0x5010;
	public static final short ACK_IDP_TO_MFCB_QUERY_ALARM_HISTORY = 0x500E;
	public static final short ACK_IDP_TO_MFCB_SYNCHRONIZE_UNIT = 0x5017;
	public static final short EVT_MFCB_TO_IDP_COMMUNITY_NEWS_AVAILABLE = -0x4FFA;
	public static final short EVT_MFCB_TO_IDP_PLAY_ENVIRONMENT_GUARD_RING = -0x4FFF;
	public static final short EVT_MFCB_TO_IDP_NEW_COMMUNITY_MESSAGE_AVAILABLE = -0x5000;
	public static final short EVT_MFCB_TO_IDP_UPDATE_DIAL_PLAN = -0x4FFE;
	public static final short EVT_MFCB_TO_IDP_RING_DINGDONG = -0x6FDA;
	public static final short ACK_IDP_TO_MFCB_DO_CONTROL = 0x5016;
	public static final short EVT_MFCB_TO_IDP_SYNCHRONIZE_UNIT = -0x6FF4;
	public static final short EVT_MFCB_TO_IDP_ALERT_DETECT = -0x6FFF;
	public static final short ACK_IDP_TO_MFCB_QUERY_SGP_LIST = 0x700A;
	public static final short ACK_IDP_TO_MFCB_QUERY_PHONE_NUMBER_TYPE = 0x700E;
	public static final short ACK_IDP_TO_MFCB_QUERY_BOP_DOOR_STATUS = 0x700D;
	public static final short ACK_IDP_TO_MFCB_OPEN_BOD = 0x7004;
	public static final short ACK_IDP_TO_MFCB_QUERY_BOD_NUMBER = 0x7003;
	public static final short ACK_IDP_TO_MFCB_QUERY_CALL_OUT_OPTIONS = 0x7006;
	public static final short ACK_IDP_TO_MFCB_SET_CALL_OUT_OPTIONS = 0x7007;
	public static final short ACK_IDP_TO_MFCB_QUERY_DIAL_PLAN = 0x7005;
	public static final short ACK_IDP_TO_MFCB_QUERY_CALL_OUT_NUMBER = 0x7008;
	public static final short ACK_IDP_TO_MFCB_SET_CALL_OUTER_NUMBER = 0x7009;
	public static final short ACK_IDP_TO_MFCB_QUERY_COMMUNITY_MESSAGE = 0x7000;
	public static final short EVT_MFCB_TO_IDP_UPDATE_CAMERA = -0x6FD9;
	public static final short EVT_MFCB_TO_IDP_ZWAVE_COMMAND = -0x6FE7;
	public static final short ACK_IDP_TO_MFCB_READ_ONE_COMMUNITY_MESSAGE = 0x7002;
	public static final short ACK_IDP_TO_MFCB_DELETE_COMMUNITY_MESSAGE = 0x7001;
	public static final short ACK_IDP_TO_MFCB_GET_CAMERA_VIDEO = 0x502A;
	public static final short ACK_IDP_TO_MFCB_QUERY_COMMUNITY_NEWS = 0x700F;
	public static final short ACK_IDP_TO_MFCB_AUTODETECT_CAMERA = 0x502B;
	public static final short ACK_IDP_TO_MFCB_CONTROL_CAMERA = 0x502C;
	public static final short ACK_IDP_TO_MFCB_SIP_REGISTER_PORT = 0x5028;
	public static final short EVT_MFCB_TO_IDP_UPDATE_SECURITY_PROFILE = -0x6FFE;
	
	public static final short ACK_IDP_TO_MFCB_ADD_CAM = 0x5012;	
	public static final short ACK_IDP_TO_MFCB_EDIT_SINGLE_CAM = 0x5013;
	public static final short ACK_IDP_TO_MFCB_QUERY_CAM = 0x5011;
	public static final short ACK_IDP_TO_MFCB_QUERY_DO = 0x5018; 
	/**
	 * One statement declares two constants. The query ID is 0x5023 and the adjust ID is 0x5022.
	 */
	public static final short ACK_IDP_TO_MFCB_QUERY_DOOR_SPEAKER_VOL = 0x5023, ACK_IDP_TO_MFCB_ADJUST_DOOR_SPEAKER_VOL = 0x5022;

	public static final short ACK_IDP_TO_MFCB_CHECK_SECURITY_PASSWORD = 0x501A;
	public static final short ACK_IDP_TO_MFCB_SET_ALARM_TIME = 0x5014;
	public static final short ACK_IDP_TO_MFCB_CHANGE_SECURITY_PASSWORD= 0x5019;
	public static final short ACK_IDP_TO_MFCB_GET_ALARM_TIME = 0x5025;
	public static final short ACK_IDP_TO_MFCB_SET_DEFAULT_SECURITY_PASSWORD = 0x5112;
	public static final short ACK_IDP_TO_MFCB_GET_ALARM_VOLUME_ENABLE = 0x5117;
	public static final short ACK_IDP_TO_MFCB_SET_ALARM_VOLUME_ENABLE = 0x5118;
	public static final short ACK_IDP_TO_MFCB_QUERY_CURRENT_SECURITY_PROFILE = 0x5015;
	
    public static final short ACK_IDP_TO_MFCB_QUERY_ALARM_LINKAGE_INFO = 0x501B;	
	public static final short ACK_IDP_TO_MFCB_EDIT_ALARM_LINKAGE_INFO = 0x501C;	
	public static final short ACK_IDP_TO_MFCB_GET_LINKAGE_INFO = 0x5033;		    
	public static final short ACK_IDP_TO_MFCB_ADD_DELETE_LINKAGE_INFO = 0x5034;  	
    public static final short ACK_IDP_TO_MFCB_GET_ZWAVE_AUTHENTICATION_INFO = 0x501E;

    private static final String TAG = "PPResponse";
	
    /**
     * Assigned only by the constructor and never changed afterward, because there is no setter.
     */
    private short cmdID = 0;
    /**
     * Stays 0 until setDataLen is called. No setData implementation here updates it, so it is only
     * as accurate as the caller makes it.
     */
    private int dataLen = 0;
    
    public PPResponse(short cmd){
    	cmdID = cmd;
    }
    
    public int getDataLen(){
        return dataLen;
    }

    
    public short getPPCommandID(){
    	return cmdID;
    }
        
    
    public void setDataLen(int dataLength){
    	dataLen = dataLength;
    }
    
    
    /**
     * Contract for subclasses: decode len bytes of dataInfo beginning at start into public fields.
     * Implementations differ on whether they index relative to start or from absolute index 0, so
     * check the subclass before passing a slice of a larger buffer.
     */
    public abstract void setData(byte[] dataInfo, int start, int len);
    
    
    
    /**
     * Decodes a single 16-bit keep-alive time from the first two bytes of the array.
     */
    public static class PPKeepAliveTimeOutACK extends PPResponse{
    	public short keepAliveTime;
    	
		public PPKeepAliveTimeOutACK(short cmd) {
			super(cmd);
		}

		
		@Override
		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){


				// Big-endian read of indices 0 and 1. The masks stop sign extension. Bytes
				// 0x00,0x3C give 60, and bytes 0xFF,0xFF give 0xFFFF, which the short cast turns
				// into -1.
				keepAliveTime = (short)(((dataInfo[0]<<8)&0xFF00)|(dataInfo[1] & 0xFF));

				PPUtils.logPrint(PPResponse.class, "keep alive time is " + keepAliveTime);
				
			} else {
				PPUtils.logPrint(PPResponse.class, "PPResponseMSGDelACK::setData error !!!");
			}			
			
		}
    }
    
    /**
     * Has no payload fields. setData ignores its input, so the command ID alone identifies the
     * message.
     */
    public static class PPKeepAliveACK extends PPResponse{
    	
		public PPKeepAliveACK(short cmd) {
			super(cmd);
		}

		public void setData(byte[] dataInfo, int start, int len) {}
    }
   
    /**
     * One area record built by PPZWaveACK.processAreaInfo. The name and picture path stay null
     * when their length byte on the wire is zero or negative.
     */
    public static class AreaInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte areaID;
		public String areaName;
		public String areaPicURL;
    }
    
    
    /**
     * totalAreaNumber is the count read from the wire. areaList grows record by record, so a parse
     * cut short by an exception can leave fewer entries than the count.
     */
    public static class AllAreaInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte totalAreaNumber;
		public byte currentAreaID;
		/**
		 * Allocated with the object, so it is never null even when no records are parsed.
		 */
		public ArrayList<AreaInfo> areaList = new ArrayList<AreaInfo>();
    }
    
    
    /**
     * sceneID, sceneName and sceneStatus come from both scene parsers. linkageProfileId is filled
     * only by PPCurrentSceneUpdatedEVTOrAck and stays 0 after PPZWaveACK.processSceneInfo.
     */
    public static class SceneInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte sceneID;
		public String sceneName;
		public byte sceneStatus;
		public byte linkageProfileId;
    }
    
    
    /**
     * Record for device type 1 in PPSynchronizeUnitACK. On the wire, subType and idpIP come after
     * the common name and number strings.
     */
    public static class IdpInfo extends SynchronizeInfo implements Serializable{
    	public String idpIP;
    	public byte subType;
    }
    
    
    /**
     * Record for device type 3 in PPSynchronizeUnitACK. subType comes before the status byte, and
     * smpIP is the last string.
     */
    public static class SmpInfo extends SynchronizeInfo implements Serializable{
    	public String smpIP;
    	public byte subType;
    }
    
    
    /**
     * Record for device type 2 in PPSynchronizeUnitACK. Its per-kind byte is stored in ODPType
     * instead of a subType field.
     */
    public static class OdpInfo extends SynchronizeInfo implements Serializable{
    	public String odpIP;
    	public byte ODPType;
    }
    
    
    /**
     * Record for device type 4 in PPSynchronizeUnitACK. Its wire layout is the same as the type 1
     * record.
     */
    public static class IpPhoneInfo extends SynchronizeInfo implements Serializable {
    	public byte subType;
    	public String ipPhoneIp;
    }
    
    
    /**
     * Record for device type 5 in PPSynchronizeUnitACK. Its wire layout is the same as the type 1
     * record.
     */
    public static class IpTvInfo extends SynchronizeInfo implements Serializable {
    	public byte subType;
    	public String ipTvIp;
    }
    
    
    /**
     * Fields shared by every device kind. The wire order is deviceID, name string, number string,
     * a per-kind byte, deviceStatus, then an IP string. Name is read before number even though the
     * fields are declared the other way round.
     */
    public static abstract class SynchronizeInfo implements Serializable {
    	public byte deviceID;
    	public String deviceNumber;
		public String deviceName;
		public byte deviceStatus;
	}
    
    
    /**
     * Non-static inner class, so each instance holds a reference to the PPResponse that created
     * it. PPSynchronizeUnitACK.setData creates these with itself as the enclosing instance.
     * synchronizeInfos stays null until the first record of the group is added.
     */
    public class SynchronizeUnitInfo<T extends SynchronizeInfo> {
		private static final long serialVersionUID = 1L;
		public byte deviceType;
    	/**
    	 * Holds the per-group record count as read from the wire, a signed byte.
    	 */
    	public byte deviceNumber;
    	public ArrayList<T> synchronizeInfos;					//Idp 、Smp、 Odp、 IpPhone、 IpTv是各自的信息结构
    }
    
    
    
    /**
     * Scene list container used by both scene parsers. totalSceneNumber is the wire count, and
     * sceneList holds the records that were actually parsed.
     */
    public static class AllSceneInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte totalSceneNumber;
		public byte currentSceneID;
		public ArrayList<SceneInfo> sceneList = new ArrayList<SceneInfo>();
    }
    
    
    
    
    /**
     * Filled by PPAlarmRingACK. The detect point ID is a single byte, and the duration is built
     * from two payload bytes.
     */
    public static class AlarmInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte detectPointID;
		public int alarmDuration;
    }
    
    
    
    
    
    /**
     * deviceID, deviceName and deviceValue are length-prefixed strings on the wire, and each stays
     * null when its length byte is not positive. deviceType is the single byte between the ID and
     * the name.
     */
    public static class DeviceInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte deviceType;
		public String deviceID;
		public String deviceName;					
		public String deviceValue;
    }
    
    
    
    
    
    /**
     * Shared by the area device list and the device status notification. areaID is set only by
     * processAreaDeviceInfo, and processDeviceStatus leaves it 0.
     */
    public static class AllDeviceInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte areaID;
		public byte totalDeviceNumber;
		public ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
    }
    
    
    
    
    
    /**
     * Result of a by-type device query. typeID and totalDeviceNumber are the first two payload
     * bytes, and the records follow them.
     */
    public static class AllDeviceByTypeInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte typeID;
		public byte totalDeviceNumber;
		public ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
    }
    
    
    
    

	/**
	 * Filled by PPAddCamACK in wire order: camera type, five length-prefixed strings, the add
	 * result, then camID.
	 */
	public static class AddCamResponseInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte camType;
		public String camName;
		public String camIP;
		public String camPort;
		public String authenticationName;
		public String authenticationPWD;
		public byte camAddResult;
		public byte camID;
		}
	
	/**
	 * Holds the same camera fields as AddCamResponseInfo, without the result and ID bytes.
	 */
	public static class AddCamRequestInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte camType;
		public String camName;
		public String camIP;
		public String camPort;
		public String authenticationName;
		public String authenticationPWD;		
		}
	
	

	/**
	 * Filled by PPEditSingleCamACK. camID, editType and camType are the first three bytes, and the
	 * five strings follow them. The edit result is kept on the ACK itself, not in this object.
	 */
	public static class EditSingleCamInfo  implements Serializable{
		private static final long serialVersionUID = 1L;
	    public byte camID;				
	    public byte editType;  		
	    public byte camType;
		public String camName;
		public String camIP;
		public String camPort;
		public String authenticationName;
		public String authenticationPWD;	
	}

    /**
     * Decodes a user name, password and HTTP port, with positions relative to start.
     */
    public static class PPZWaveAuthenticationInfoACK extends PPResponse{
    	public String userName;
    	public String password;
    	public int httpPort;
		public PPZWaveAuthenticationInfoACK(short cmd) {
			super(cmd);
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				try {
				// Layout from start: name length, name, password length, password, then a
				// big-endian 16-bit port. With start 0, name length 3 and password length 2, the
				// password length is at index 4 and the port bytes are at indices 7 and 8.
				byte nameLen = dataInfo[start];
				
				// The length is a signed byte, so only values 1 to 127 produce a string. For any
				// other value userName stays null.
				if (nameLen > 0) {
					byte[] bName = new byte[nameLen];
					System.arraycopy(dataInfo, start + 1, bName, 0, nameLen);
					userName = PPUtils.UTF8ByteToString(bName, bName.length);
				}
				PPUtils.logPrint(PPResponse.class, "userName = " + userName);
				
				byte passwordLen = dataInfo[start + 1 + nameLen];
				
				if (passwordLen > 0) {
					byte[] bPassword = new byte[passwordLen];
					System.arraycopy(dataInfo, start + 2 + nameLen, bPassword, 0, passwordLen);
					password = PPUtils.UTF8ByteToString(bPassword, bPassword.length);
				}
				
				// Masking keeps the port unsigned, so bytes 0x1F,0x90 give 0x1F90 = 8080. The int
				// cast only widens the value.
				httpPort = (int)(((dataInfo[start+2+nameLen+passwordLen]<<8)&0xFF00)|(dataInfo[start+3+nameLen+passwordLen] & 0xFF));
				PPUtils.logPrint(PPResponse.class, "httpPort = " + httpPort);
				} catch (RuntimeException e) {
					PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
				}
				

			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}
		}
    }
    
    /**
     * Holds one byte that the field name treats as a start or stop flag.
     */
    public static class PPRingDingDongACK extends PPResponse{
    	public byte startOrstop;
    	public PPRingDingDongACK(short cmd){
    		super(cmd);
    	}
    	@Override
    	public void setData(byte[] dataInfo,int start ,int len){
    		// Reads only the first byte of the array and does not look at start or len. There is
    		// no guard or catch, so a null or empty array throws out of setData.
    		int offset = 0;
    		startOrstop = dataInfo[offset]; 		
    	}
    }
    
    
    
    
    
    
    /**
     * Decodes a security profile ID and a 16-bit alarm delay into a fresh
     * SecurityProfileUpdateInfo on every call.
     */
    public static class PPUpdateSecurityProfileACK extends PPResponse{
    	public SecurityProfileUpdateInfo securityProfileUpdateInfo=null;

		public PPUpdateSecurityProfileACK(short cmd) {
			super(cmd);
		}


		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				
				byte offset = 0;
				securityProfileUpdateInfo = new SecurityProfileUpdateInfo();
				// The profile ID is at absolute index 0, whatever value start has.
				securityProfileUpdateInfo.sucurityProfileID = dataInfo[offset];
				Log.d("PPUpdateSecurityProfileACK", "sucurityProfileID:"+securityProfileUpdateInfo.sucurityProfileID);
				
				// Bytes 1 and 2 go into the last two slots of a zeroed four-byte buffer, which
				// PPUtils.byteToInt then turns into an int. The same padding is used for every
				// two-byte field in this class that is decoded with byteToInt.
				byte[] tempAlarmDealyTime = new byte[4];
				System.arraycopy(dataInfo,1,tempAlarmDealyTime,2,2); 
				securityProfileUpdateInfo.alarmDelayTime = PPUtils.byteToInt(tempAlarmDealyTime);
				
			} else {
				PPUtils.logPrint(PPResponse.class, "PPGetDetectPointInfo::setData error !!!");
			}
			
		}
    }
    
    /**
     * Target of PPUpdateSecurityProfileACK. The field name sucurityProfileID is kept exactly as
     * declared.
     */
    public static class SecurityProfileUpdateInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte sucurityProfileID;
		public int alarmDelayTime;
    }

    
    
    /**
     * Reads one result byte at start, not at index 0 as many other subclasses do.
     */
    public static class PPSetSceneInfoACK extends PPResponse{
    	public byte result;
		public PPSetSceneInfoACK(short cmd) {
			super(cmd);
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){

				result = dataInfo[start];

			} else {
				PPUtils.logPrint(PPResponse.class, "PPSetSceneInfoACK::setData error !!!");
			}
		}
    
    }
    
    


    /**
     * Filled by PPControlCameraInfoACK. It has no camera name. actionType and oneStep follow the
     * four strings on the wire.
     */
    public static class ControlCameraInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte camType;
		public String camIP;
		public String camPort;
		public String authName;
		public String authPWD;
		public byte actionType;
		public byte oneStep;
    }
    
    /**
     * Empty inner base type, so that PPQueryDialPlanACK.dialPlanContent can refer to either the A
     * or the B layout. Being non-static, every subclass instance needs an enclosing PPResponse.
     */
    public class DialPlanContent {
    }
    
    /**
     * Fixed layout used when the phone number type is 1: pairs of an enable flag and from/to
     * bounds. Most bounds are single unsigned bytes stored in shorts, while the house number
     * bounds are 16-bit values stored in ints.
     */
    public class DialPlanContentA extends DialPlanContent implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte whetherInputBuilding;	
		public short buildingFrom;
		public short buildingTo;
		public byte whetherInputHouseNumber;
		public int houseNumberFrom;
		public int houseNumberTo;
		public byte whetherInputNumberThis;
		public short numberThisFrom;
		public short numberThisTo;
		public byte whetherInputFloor;
		public short floorFrom;
		public short floorTo;
		public byte whetherInputFloorThis;
		public short floorThisFrom;
		public short floorThisTo;
		public byte whetherInputRoom;
		public short roomFrom;
		public short roomTO;
    }
    
    /**
     * Layout used when the phone number type is 2: the from and to bounds are length-prefixed
     * strings.
     */
    public class DialPlanContentB extends DialPlanContent implements Serializable{
		private static final long serialVersionUID = 1L;
		public String from;
		public String to;
    }

    /**
     * Decodes groups of devices by type into SynchronizeUnitInfo objects, with parsing relative to
     * start.
     */
    public static class PPSynchronizeUnitACK extends PPResponse{
    	/**
    	 * One entry is added per group whose device count is positive. The list is never cleared,
    	 * so calling setData a second time appends to the earlier results.
    	 */
    	public ArrayList<SynchronizeUnitInfo<SynchronizeInfo>> synchronizeUnitInfoList = new ArrayList<SynchronizeUnitInfo<SynchronizeInfo>>();
		public PPSynchronizeUnitACK(short cmd) {
			super(cmd);
		}
		
		/**
		 * The cast at the end of each group widens SynchronizeUnitInfo of a concrete record type
		 * to SynchronizeUnitInfo<SynchronizeInfo>. Generics are erased, so the compiler can only
		 * report it as unchecked.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				// offset always points at the last byte consumed, which is why every field read is
				// preceded by offset++.
				int offset = start;
				try {
				// The first byte is the number of groups. Each group is a type byte, a count byte
				// and that many records.
				byte deviceTypeNumber = dataInfo[offset];
				for(int i=0; i < deviceTypeNumber; i++){

					offset++;
					byte deviceType = dataInfo[offset];
					offset++;
					byte deviceNumber = dataInfo[offset];
					// A zero or negative count adds no group, and the next iteration reads the
					// byte after the count as its type.
					if(deviceNumber > 0){
						SynchronizeUnitInfo<? extends SynchronizeInfo> infos = null;
						// Types 1 to 5 choose the record class. For any other type, infos stays
						// null and that null is what gets added to the list.
						switch(deviceType){
							case 1:{
								SynchronizeUnitInfo<IdpInfo> idps = new SynchronizeUnitInfo<IdpInfo>();
								idps.deviceType = deviceType;
								idps.deviceNumber = deviceNumber;
								for(int j=0; j<deviceNumber; j++){
									// Each record is deviceID, name length and text, number length
									// and text, subType, deviceStatus, then IP length and text.
									IdpInfo idpInfo = new IdpInfo();
									offset++;
									idpInfo.deviceID = dataInfo[offset];
									offset++;
							    	// Length-prefixed string step: offset moves onto the first
							    	// text byte, and after decoding offset += len - 1 leaves it on
							    	// the last text byte. Example: a length of 4 at index 10 puts
							    	// the text at 11 to 14, and offset ends at 14, so the next
							    	// offset++ reaches 15.
							    	byte tempLength = dataInfo[offset];
							    	if(tempLength > 0){
										offset++;
							    		idpInfo.deviceName = PPUtils.UTF8ByteToString(PPUtils.subByteArray(dataInfo, offset, tempLength), tempLength);
										offset += tempLength - 1;
							    	}
									offset++;
							    	tempLength = dataInfo[offset];
							    	if(tempLength > 0){
										offset++;
										idpInfo.deviceNumber = PPUtils.UTF8ByteToString(PPUtils.subByteArray(dataInfo, offset, tempLength), tempLength);
										offset += tempLength - 1;
							    	}
									offset++;
									idpInfo.subType = dataInfo[offset];
									offset++;
									idpInfo.deviceStatus = dataInfo[offset];
									offset++;
							    	tempLength = dataInfo[offset];
							    	if(tempLength > 0){
										offset++;
										idpInfo.idpIP = PPUtils.UTF8ByteToString(PPUtils.subByteArray(dataInfo, offset, tempLength), tempLength);
										offset += tempLength - 1;
							    	}
							    	// The list is created lazily on the first record. Since the
							    	// count was positive, it is non-null by the time the group is
							    	// added.
							    	if(idps.synchronizeInfos == null){
							    		idps.synchronizeInfos = new ArrayList<IdpInfo>();
							    	}
									idps.synchronizeInfos.add(idpInfo);
									// Reassigned on every record, but always to the same idps
									// object.
									infos = idps;
								}
								break;
							}
							// Same record layout as type 1. The per-kind byte goes to ODPType and
							// the IP goes to odpIP.
							case 2:{
								SynchronizeUnitInfo<OdpInfo> odps = new SynchronizeUnitInfo<OdpInfo>();
								odps.deviceType = deviceType;
								odps.deviceNumber = deviceNumber;
								for(int j=0; j<deviceNumber; j++){
									OdpInfo info = new OdpInfo();
									offset++;
									info.deviceID = dataInfo[offset];
									offset++;
							    	byte tempLength = dataInfo[offset];
							    	if(tempLength > 0){
										offset++;
							    		info.deviceName = PPUtils.UTF8ByteToString(PPUtils.subByteArray(dataInfo, offset, tempLength), tempLength);
										offset += tempLength - 1;
							    	}
									offset++;
							    	tempLength = dataInfo[offset];
							    	if(tempLength > 0){
										offset++;
										info.deviceNumber = PPUtils.UTF8ByteToString(PPUtils.subByteArray(dataInfo, offset, tempLength), tempLength);
										offset += tempLength - 1;
							    	}
									offset++;
									info.ODPType = dataInfo[offset];
									offset++;
									info.deviceStatus = dataInfo[offset];
									offset++;
							    	tempLength = dataInfo[offset];
							    	if(tempLength > 0){
										offset++;
										info.odpIP = PPUtils.UTF8ByteToString(PPUtils.subByteArray(dataInfo, offset, tempLength), tempLength);
										offset += tempLength - 1;
							    	}
							    	if(odps.synchronizeInfos == null){
							    		odps.synchronizeInfos = new ArrayList<OdpInfo>();
							    	}
									odps.synchronizeInfos.add(info);
									infos = odps;
								}
								break;
							}
							// Same record layout as type 1, stored as SmpInfo with the IP in
							// smpIP.
							case 3:{
								SynchronizeUnitInfo<SmpInfo> smps = new SynchronizeUnitInfo<SmpInfo>();
								smps.deviceType = deviceType;
								smps.deviceNumber = deviceNumber;
								for(int j=0; j<deviceNumber; j++){
									SmpInfo info = new SmpInfo();
									offset++;
									info.deviceID = dataInfo[offset];
									offset++;
							    	byte tempLength = dataInfo[offset];
							    	if(tempLength > 0){
										offset++;
							    		info.deviceName = PPUtils.UTF8ByteToString(PPUtils.subByteArray(dataInfo, offset, tempLength), tempLength);
										offset += tempLength - 1;
							    	}
									offset++;
							    	tempLength = dataInfo[offset];
							    	if(tempLength > 0){
										offset++;
										info.deviceNumber = PPUtils.UTF8ByteToString(PPUtils.subByteArray(dataInfo, offset, tempLength), tempLength);
										offset += tempLength - 1;
							    	}
									offset++;
									info.subType = dataInfo[offset];
									offset++;
									info.deviceStatus = dataInfo[offset];
									offset++;
							    	tempLength = dataInfo[offset];
							    	if(tempLength > 0){
										offset++;
										info.smpIP = PPUtils.UTF8ByteToString(PPUtils.subByteArray(dataInfo, offset, tempLength), tempLength);
										offset += tempLength - 1;
							    	}
							    	if(smps.synchronizeInfos == null){
							    		smps.synchronizeInfos = new ArrayList<SmpInfo>();
							    	}
									smps.synchronizeInfos.add(info);
									infos = smps;
								}
								break;
							}
							// Same record layout as type 1, stored as IpPhoneInfo with the IP in
							// ipPhoneIp.
							case 4:{
								SynchronizeUnitInfo<IpPhoneInfo> ipPhones = new SynchronizeUnitInfo<IpPhoneInfo>();
								ipPhones.deviceType = deviceType;
								ipPhones.deviceNumber = deviceNumber;
								for(int j=0; j<deviceNumber; j++){
									IpPhoneInfo info = new IpPhoneInfo();
									offset++;
									info.deviceID = dataInfo[offset];
									offset++;
							    	byte tempLength = dataInfo[offset];
							    	if(tempLength > 0){
										offset++;
							    		info.deviceName = PPUtils.UTF8ByteToString(PPUtils.subByteArray(dataInfo, offset, tempLength), tempLength);
										offset += tempLength - 1;
							    	}
									offset++;
							    	tempLength = dataInfo[offset];
							    	if(tempLength > 0){
										offset++;
										info.deviceNumber = PPUtils.UTF8ByteToString(PPUtils.subByteArray(dataInfo, offset, tempLength), tempLength);
										offset += tempLength - 1;
							    	}
									offset++;
									info.subType = dataInfo[offset];
									offset++;
									info.deviceStatus = dataInfo[offset];
									offset++;
							    	tempLength = dataInfo[offset];
							    	if(tempLength > 0){
										offset++;
										info.ipPhoneIp = PPUtils.UTF8ByteToString(PPUtils.subByteArray(dataInfo, offset, tempLength), tempLength);
										offset += tempLength - 1;
							    	}
							    	if(ipPhones.synchronizeInfos == null){
							    		ipPhones.synchronizeInfos = new ArrayList<IpPhoneInfo>();
							    	}
									ipPhones.synchronizeInfos.add(info);
									infos = ipPhones;
								}
								break;
							}
							// Same record layout as type 1, stored as IpTvInfo with the IP in
							// ipTvIp.
							case 5:{
								SynchronizeUnitInfo<IpTvInfo> ipTvs = new SynchronizeUnitInfo<IpTvInfo>();
								ipTvs.deviceType = deviceType;
								ipTvs.deviceNumber = deviceNumber;
								for(int j=0; j<deviceNumber; j++){
									IpTvInfo info = new IpTvInfo();
									offset++;
									info.deviceID = dataInfo[offset];
									offset++;
							    	byte tempLength = dataInfo[offset];
							    	if(tempLength > 0){
										offset++;
							    		info.deviceName = PPUtils.UTF8ByteToString(PPUtils.subByteArray(dataInfo, offset, tempLength), tempLength);
										offset += tempLength - 1;
							    	}
									offset++;
							    	tempLength = dataInfo[offset];
							    	if(tempLength > 0){
										offset++;
										info.deviceNumber = PPUtils.UTF8ByteToString(PPUtils.subByteArray(dataInfo, offset, tempLength), tempLength);
										offset += tempLength - 1;
							    	}
									offset++;
									info.subType = dataInfo[offset];
									offset++;
									info.deviceStatus = dataInfo[offset];
									offset++;
							    	tempLength = dataInfo[offset];
							    	if(tempLength > 0){
										offset++;
										info.ipTvIp = PPUtils.UTF8ByteToString(PPUtils.subByteArray(dataInfo, offset, tempLength), tempLength);
										offset += tempLength - 1;
							    	}
							    	if(ipTvs.synchronizeInfos == null){
							    		ipTvs.synchronizeInfos = new ArrayList<IpTvInfo>();
							    	}
									ipTvs.synchronizeInfos.add(info);
									infos = ipTvs;
								}
								break;
							}
						}
						// Because of erasure this cast does nothing at runtime. Callers get the
						// concrete record class back by checking deviceType or by using instanceof
						// on the elements.
						this.synchronizeUnitInfoList.add((SynchronizeUnitInfo<SynchronizeInfo>) infos);
					} 
				}
				} catch (RuntimeException e) {
					PPUtils.logPrint(PPResponse.class, "PPSynchronizeUnitACK::setData error !!!");
				}
				
			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}			
		}

    }
    
    /**
     * Decodes a result byte and a state byte from absolute indices 0 and 1.
     */
    public static class PPOpenBodACK extends PPResponse{
    	public byte result;
		public byte state;

		public PPOpenBodACK(short cmd){
    		super(cmd);
    	}
    	@Override
    	public void setData(byte[] dataInfo,int start ,int len){
    		if((dataInfo!=null) && (dataInfo.length >= (start+len))){
    			int offset = 0;
    			result = dataInfo[offset];
    			offset++;
    			state = dataInfo[offset];
    		} else {
    			PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
    		}
    		
    	}
    }
    

	/**
	 * Decodes payloads whose first two bytes are a big-endian sub-command. setData dispatches on
	 * it to one process method, which replaces exactly one result field and leaves the others as
	 * they were.
	 */
	public static class PPZWaveACK extends PPResponse{
		/**
		 * Set by setData before the dispatch, so it still shows the last sub-command even if
		 * parsing fails afterward.
		 */
		public short zwaveCmdType;			
		public PPZWaveACK(short cmd) {
			super(cmd);
		}
		
		/**
		 * Sub-command IDs matched only against zwaveCmdType, never against the outer command ID.
		 * Some share numeric values with the outer ACK constants.
		 */
		public final static short ACK_GET_AREA_INFO = 0x5001;				
		public final static short ACK_GET_SCENE_INFO = 0x5002; 				
		public final static short ACK_GET_AREA_DEVICES = 0x5003; 			
		public final static short ACK_GET_DEVICE_BY_TYPE = 0x5004; 			
		/**
		 * The cast is needed because 0xD004 exceeds Short.MAX_VALUE, so the stored value is
		 * negative. zwaveCmdType is built with a short cast too, so the switch labels still match.
		 */
		public final static short NOTIFY_AREA_INFO = (short)0xD004;  		
		public final static short NOTIFY_SCENE_CHANGE = (short)0xD002; 		
		public final static short NOTIFY_DEVICE_STATUS = (short)0xD001;			
		
		public final static short ACK_EDIT_MOBUSAC_SETTING = 0x5007;
		public final static short ACK_ADD_MOBUSAC_SETTING = 0x5008;
		public final static short ACK_DELETE_MOBUSAC_SETTING = 0x5009;
		
		public final static short ACK_EDIT_MOBUSAC_SCHEDULE_INFO = 0x500B;
		/**
		 * The add and delete schedule sub-commands have no case in setData. They reach the default
		 * branch and are only logged.
		 */
		public final static short ACK_ADD_MOBUSAC_SCHEDULE_INFO = 0x500C;
		public final static short ACK_DELETE_MOBUSAC_SCHEDULE_INFO = 0x500D;	
		
		public final static short ACK_GET_POWER_HISTORY = 0x500E;
		public final static short ACK_GET_MOBUSAC_SCHEDULE_INFO = 0x500A;
		
		
		
		/**
		 * Each field starts null and is replaced only by its own process method. A message for
		 * another sub-command leaves earlier results in place.
		 */
		public PPResponse.AllAreaInfo allAreaInfo = null;
		public PPResponse.AllSceneInfo allSceneInfo = null;
		public PPResponse.AllDeviceInfo allDeviceInfo = null;
		public AllDeviceByTypeInfo allDeviceByTypeInfo = null;
		public GetACPowerACK acPowerInfo = null;
		public EditMobusACSettingACK editMobusACSettingACK = null;
		public AddMobusACSettingACK addMobusACSettingACK = null;
		public DeleteMobusACSettingACK deleteMobusACSettingACK = null;
		public GetScheduleInfo getScheduleInfoAck = null;
		public EditScheduleInfo editScheduleInfoAck = null;
		

		/**
		 * Layout from start: total count, current area ID, then per area an ID byte, name length
		 * and text, and picture path length and text. A record takes 3 + nameLen + pathLen bytes,
		 * so with a name of 4 and a path of 10 the next record starts 17 bytes later.
		 */
		private void processAreaInfo(byte[] rawData, int start)
		{
			// The new object is assigned before parsing, so if a later read throws, callers see a
			// partly filled allAreaInfo.
			this.allAreaInfo = null;
			this.allAreaInfo = new AllAreaInfo();
			this.allAreaInfo.totalAreaNumber = rawData[start];
			this.allAreaInfo.currentAreaID = rawData[start+1];
			int startPos = start + 2;
			// The byte counter is compared with a signed count. A count byte of 0x80 or more reads
			// as negative, and then no records are parsed.
			for(byte i=0;i<this.allAreaInfo.totalAreaNumber;i++)
			{
				PPUtils.logPrint(PPResponse.class,"**************Process Area "+(i+1)+"  Begin*************");
				PPResponse.AreaInfo tempAreaInfo = new PPResponse.AreaInfo();
				tempAreaInfo.areaID=rawData[startPos];
				PPUtils.logPrint(PPResponse.class,"tempAreaInfo.areaID = "+ tempAreaInfo.areaID);
				byte nameLen = rawData[startPos+1];
				if(nameLen>0)
				{
					byte[] bName = new byte[nameLen];
					System.arraycopy(rawData, startPos+2, bName, 0, nameLen);
					tempAreaInfo.areaName = PPUtils.UTF8ByteToString(bName,bName.length);
				}
				PPUtils.logPrint(PPResponse.class,"tempAreaInfo.areaName = "+ tempAreaInfo.areaName);
				
				
				byte pathLen = rawData[startPos+2+nameLen];
				if(pathLen>0)
				{
					byte[] bPath = new byte[pathLen];
					System.arraycopy(rawData, startPos+3+nameLen, bPath, 0, pathLen);
					tempAreaInfo.areaPicURL= PPUtils.UTF8ByteToString(bPath,bPath.length);
				}
				PPUtils.logPrint(PPResponse.class,"tempAreaInfo.areaPicURL = "+ tempAreaInfo.areaPicURL);
				this.allAreaInfo.areaList.add(tempAreaInfo);
				
				startPos += (3+nameLen+pathLen);
				PPUtils.logPrint(PPResponse.class,"**************Process Area "+(i+1)+"  End*************");
			}
		}

		
		/**
		 * Scene records here are an ID byte, name length and text, then a status byte, 3 + nameLen
		 * bytes each. Unlike PPCurrentSceneUpdatedEVTOrAck, there is no linkage profile byte.
		 */
		private void processSceneInfo(byte[] rawData, int start)
		{
			this.allSceneInfo = null;
			this.allSceneInfo = new AllSceneInfo();
			this.allSceneInfo.totalSceneNumber = rawData[start];
			this.allSceneInfo.currentSceneID = rawData[start+1];
			int startPos = start + 2;
			for(byte i=0;i<this.allSceneInfo.totalSceneNumber;i++)
			{
				PPUtils.logPrint(PPResponse.class,"**************Process Scene "+(i+1)+"  Begin*************");
				PPResponse.SceneInfo tempSceneInfo = new PPResponse.SceneInfo();
				tempSceneInfo.sceneID=rawData[startPos];
				PPUtils.logPrint(PPResponse.class,"tempSceneInfo.sceneID = "+ tempSceneInfo.sceneID);
				byte nameLen = rawData[startPos+1];
				if(nameLen>0)
				{
					byte[] bName = new byte[nameLen];
					System.arraycopy(rawData, startPos+2, bName, 0, nameLen);
					tempSceneInfo.sceneName = PPUtils.UTF8ByteToString(bName,bName.length);
				}
				PPUtils.logPrint(PPResponse.class,"tempSceneInfo.sceneName = "+ tempSceneInfo.sceneName);
				
				tempSceneInfo.sceneStatus = rawData[startPos+2+nameLen];
				PPUtils.logPrint(PPResponse.class,"tempSceneInfo.sceneStatus = "+ tempSceneInfo.sceneStatus);
				this.allSceneInfo.sceneList.add(tempSceneInfo);
				
				startPos += (3+nameLen);
				PPUtils.logPrint(PPResponse.class,"**************Process Scene "+(i+1)+"  End*************");
			}
		}
		
		
		/**
		 * The count comes from start+1, and the byte at start is not stored. Records start at
		 * start+2 and are an ID string, a type byte, a name string and a value string. With an ID
		 * of 2, a name of 3 and a value of 1, a record takes 4+2+3+1 = 10 bytes.
		 */
		private void processDeviceStatus(byte[] rawData, int start)
		{						
			this.allDeviceInfo = null;
			this.allDeviceInfo = new PPResponse.AllDeviceInfo();				
				
			this.allDeviceInfo.totalDeviceNumber = rawData[start+1];
			// Only logs the single-device case. Parsing is the same for any count.
			if(1 == this.allDeviceInfo.totalDeviceNumber){
				PPUtils.logPrint(PPResponse.class, "It has one device status changed!!!");
			}

			PPUtils.logPrint(PPResponse.class, "processDeviceStatus ");				
			int startPos = start + 2; 	
								
			// An int counter against a signed byte count, so a count byte above 127 parses
			// nothing.
			for(int i=0;i<this.allDeviceInfo.totalDeviceNumber;i++)
			{				
				DeviceInfo changeDeviceInfo = new DeviceInfo();
										
				byte idLen = rawData[startPos];
				if(idLen>0)
				{
					byte[] bID = new byte[idLen];
					System.arraycopy(rawData, startPos+1, bID, 0, idLen);
					changeDeviceInfo.deviceID = PPUtils.UTF8ByteToString(bID,bID.length);
				}
				PPUtils.logPrint(PPResponse.class,"changeDeviceInfo.deviceID = "+ changeDeviceInfo.deviceID);
				
				// The type byte sits right after the ID text, at startPos + 1 + idLen.
				changeDeviceInfo.deviceType = rawData[startPos+1+idLen];
				PPUtils.logPrint(PPResponse.class,"changeDeviceInfo.deviceType  = "+ (int)changeDeviceInfo.deviceType );
																		
				byte nameLen = rawData[startPos+2+idLen];
				if(nameLen>0)
				{
					byte[] bName = new byte[nameLen];
					System.arraycopy(rawData, startPos+3+idLen, bName, 0, nameLen);
					changeDeviceInfo.deviceName = PPUtils.UTF8ByteToString(bName,bName.length);
				}
				PPUtils.logPrint(PPResponse.class,"changeDeviceInfo.deviceName "+ changeDeviceInfo.deviceName);
						
				byte valueLen = rawData[startPos+3+idLen+nameLen];
				if(valueLen>0)
				{
					byte[] bValue = new byte[valueLen];
					System.arraycopy(rawData, startPos+4+idLen+nameLen, bValue, 0, valueLen);
					changeDeviceInfo.deviceValue = PPUtils.UTF8ByteToString(bValue,bValue.length);
				}
				// Advances by the one ID length byte, the type byte, the name and value length
				// bytes, and the three string lengths.
				startPos +=(4+idLen+nameLen+valueLen);
				this.allDeviceInfo.deviceList.add(changeDeviceInfo);
				PPUtils.logPrint(PPResponse.class,"changeDeviceInfo.deviceValue " + changeDeviceInfo.deviceValue);
			}
		}
		
		
		/**
		 * Uses the same record layout as processDeviceStatus. The type ID byte at start is kept in
		 * typeID, and the count is at start+1.
		 */
		private void processDeviceByType(byte[] rawData, int start)
		{
			this.allDeviceByTypeInfo = null;
			this.allDeviceByTypeInfo = new AllDeviceByTypeInfo();
			this.allDeviceByTypeInfo.typeID = rawData[start];
			this.allDeviceByTypeInfo.totalDeviceNumber = rawData[start+1];
			PPUtils.logPrint(PPResponse.class,"processDeviceByType allDeviceByTypeInfo.typeID = "+ (int)this.allDeviceByTypeInfo.typeID );
			int startPos = start + 2;
			for(byte i=0;i<allDeviceByTypeInfo.totalDeviceNumber;i++)
			{
				PPUtils.logPrint(PPResponse.class,"**************Process DeviceByType "+(i+1)+"  Begin*************");
				PPResponse.DeviceInfo tempDeviceInfo = new PPResponse.DeviceInfo();
				
				byte idLen = rawData[startPos];
				if(idLen>0)
				{
					byte[] bID = new byte[idLen];
					System.arraycopy(rawData, startPos+1, bID, 0, idLen);
					tempDeviceInfo.deviceID = PPUtils.UTF8ByteToString(bID,bID.length);
				}
				PPUtils.logPrint(PPResponse.class,"tempDeviceInfo.deviceID = "+ tempDeviceInfo.deviceID);
				
				tempDeviceInfo.deviceType = rawData[startPos+1+idLen];
				PPUtils.logPrint(PPResponse.class,"tempDeviceInfo.deviceType  = "+ (int)tempDeviceInfo.deviceType );
				
				byte nameLen = rawData[startPos+2+idLen];
				if(nameLen>0)
				{
					byte[] bName = new byte[nameLen];
					System.arraycopy(rawData, startPos+3+idLen, bName, 0, nameLen);
					tempDeviceInfo.deviceName = PPUtils.UTF8ByteToString(bName,bName.length);
				}
				PPUtils.logPrint(PPResponse.class,"tempDeviceInfo.deviceName "+ tempDeviceInfo.deviceName);
				
				byte valueLen = rawData[startPos+3+idLen+nameLen];
				if(valueLen>0)
				{
					byte[] bValue = new byte[valueLen];
					System.arraycopy(rawData, startPos+4+idLen+nameLen, bValue, 0, valueLen);
					tempDeviceInfo.deviceValue = PPUtils.UTF8ByteToString(bValue,bValue.length);
				}
				PPUtils.logPrint(PPResponse.class,"tempDeviceInfo.deviceValue "+ tempDeviceInfo.deviceValue);
				this.allDeviceByTypeInfo.deviceList.add(tempDeviceInfo);
				startPos +=(4+idLen+nameLen+valueLen);
				PPUtils.logPrint(PPResponse.class,"**************Process DeviceByType "+(i+1)+"  End*************");
			}
		}
		
		
		/**
		 * Same as processDeviceByType, except the first byte is stored as areaID. It writes
		 * allDeviceInfo, the same field processDeviceStatus writes, so whichever ran last is what
		 * callers see.
		 */
		private void processAreaDeviceInfo(byte[] rawData, int start)
		{
			this.allDeviceInfo = null;
			this.allDeviceInfo = new PPResponse.AllDeviceInfo();
			this.allDeviceInfo.areaID = rawData[start];
			this.allDeviceInfo.totalDeviceNumber = rawData[start+1];
			PPUtils.logPrint(PPResponse.class,"processAreaDeviceInfo allDeviceInfo.areaID = "+ (int)this.allDeviceInfo.areaID );
			int startPos = start + 2;
			for(byte i=0;i<allDeviceInfo.totalDeviceNumber;i++)
			{
				PPUtils.logPrint(PPResponse.class,"**************Process AreaDevice "+(i+1)+"  Begin*************");
				PPResponse.DeviceInfo tempDeviceInfo = new PPResponse.DeviceInfo();
				
				byte idLen = rawData[startPos];
				if(idLen>0)
				{
					byte[] bID = new byte[idLen];
					System.arraycopy(rawData, startPos+1, bID, 0, idLen);
					tempDeviceInfo.deviceID = PPUtils.UTF8ByteToString(bID,bID.length);
				}
				PPUtils.logPrint(PPResponse.class,"tempDeviceInfo.deviceID = "+ tempDeviceInfo.deviceID);
				
				tempDeviceInfo.deviceType = rawData[startPos+1+idLen];
				PPUtils.logPrint(PPResponse.class,"tempDeviceInfo.deviceType  = "+ (int)tempDeviceInfo.deviceType );
				
				byte nameLen = rawData[startPos+2+idLen];
				if(nameLen>0)
				{
					byte[] bName = new byte[nameLen];
					System.arraycopy(rawData, startPos+3+idLen, bName, 0, nameLen);
					tempDeviceInfo.deviceName = PPUtils.UTF8ByteToString(bName,bName.length);
				}
				PPUtils.logPrint(PPResponse.class,"tempDeviceInfo.deviceName "+ tempDeviceInfo.deviceName);
				
				byte valueLen = rawData[startPos+3+idLen+nameLen];
				if(valueLen>0)
				{
					byte[] bValue = new byte[valueLen];
					System.arraycopy(rawData, startPos+4+idLen+nameLen, bValue, 0, valueLen);
					tempDeviceInfo.deviceValue = PPUtils.UTF8ByteToString(bValue,bValue.length);
				}
				PPUtils.logPrint(PPResponse.class,"tempDeviceInfo.deviceValue "+ tempDeviceInfo.deviceValue);
				this.allDeviceInfo.deviceList.add(tempDeviceInfo);
				startPos +=(4+idLen+nameLen+valueLen);
				PPUtils.logPrint(PPResponse.class,"**************Process AreaDevice "+(i+1)+"  End*************");
			}
		}
		
		
		/**
		 * Layout: device ID length and text, schedule count, then per schedule an index, a status
		 * byte and four length-prefixed strings for time, repeat, value and remark. A record takes
		 * 6 + the four lengths, so time 5, repeat 7, value 2 and remark 0 give 20 bytes.
		 */
		private void processGetScheduleInfoACK(byte[] rawData, int start)
		{
			this.getScheduleInfoAck = null;
			this.getScheduleInfoAck = new GetScheduleInfo();
			int startPos = start;
			byte idLen = rawData[startPos];
			if(idLen>0)
			{
				byte[] bID = new byte[idLen];
				System.arraycopy(rawData, startPos+1, bID, 0, idLen);
				this.getScheduleInfoAck.deviceID = PPUtils.UTF8ByteToString(bID,bID.length);
			}
			this.getScheduleInfoAck.scheduleNumber = rawData[startPos+1+idLen];
			// Records begin right after the count byte, at start + 2 + idLen.
			startPos = start+2+idLen;
			for(byte i=0;i<this.getScheduleInfoAck.scheduleNumber;i++) 
			{
				OneScheduleInfo tempScheduleInfo = new OneScheduleInfo();
				tempScheduleInfo.scheduleIndex = rawData[startPos];
				
				tempScheduleInfo.scheduleStatus = rawData[startPos+1];
				
				byte timeLen = rawData[startPos+2];
				if(timeLen>0)
				{
					byte[] bTime = new byte[timeLen];
					System.arraycopy(rawData, startPos+3, bTime, 0, timeLen);
					tempScheduleInfo.scheduleTime = PPUtils.UTF8ByteToString(bTime,bTime.length);
				}
				
				byte repeatLen = rawData[startPos+3+timeLen];
				if(repeatLen>0)
				{
					byte[] bRepeat = new byte[repeatLen];
					System.arraycopy(rawData, startPos+4+timeLen, bRepeat, 0, repeatLen);
					tempScheduleInfo.scheduleRepeat = PPUtils.UTF8ByteToString(bRepeat,bRepeat.length);
				}
				
				byte valueLen = rawData[startPos+4+timeLen+repeatLen];
				if(valueLen>0)
				{
					byte[] bValue = new byte[valueLen];
					System.arraycopy(rawData, startPos+5+timeLen+repeatLen, bValue, 0, valueLen);
					tempScheduleInfo.scheduleValue = PPUtils.UTF8ByteToString(bValue,bValue.length);
				}
				
				byte remarkLen = rawData[startPos+5+timeLen+repeatLen+valueLen];
				if(remarkLen>0)
				{
					byte[] bRemark = new byte[remarkLen];
					System.arraycopy(rawData, startPos+6+timeLen+repeatLen+valueLen, bRemark, 0, remarkLen);
					tempScheduleInfo.scheduleRemark = PPUtils.UTF8ByteToString(bRemark,bRemark.length);
				}
				this.getScheduleInfoAck.scheduleList.add(tempScheduleInfo);
				// The 6 counts the index byte, the status byte and the four length bytes.
				startPos += (6+timeLen+repeatLen+valueLen+remarkLen);
			}
		}
		
		
		/**
		 * Layout: device ID length and text, item count, type byte, then items made of an index
		 * byte, date length and text, and power length and text. number and type are ints taken
		 * from signed bytes, so a byte above 127 arrives negative.
		 */
		private void processGetPowerHistoryInfo(byte[] rawData, int start)
		{
			this.acPowerInfo = null;
			this.acPowerInfo = new GetACPowerACK();
			int startPos = start;
			
			byte idLen = rawData[startPos];
			if(idLen>0)
			{
				byte[] bID = new byte[idLen];
				System.arraycopy(rawData, startPos+1, bID, 0, idLen);
				this.acPowerInfo.deviceID = PPUtils.UTF8ByteToString(bID,bID.length);
			}
			
			this.acPowerInfo.number = rawData[startPos+1+idLen];
			this.acPowerInfo.type = rawData[startPos+2+idLen];
			
			// Items begin after the ID string, the count byte and the type byte.
			startPos = start+3+idLen;
			for(byte i=0;i<this.acPowerInfo.number;i++) 
			{
				
				ACPowerDataItem item = new ACPowerDataItem();
				byte dataIndex = rawData[startPos];
				item.setIndex(dataIndex);
				
				byte dateLen = rawData[startPos+1];
				if(dateLen>0)
				{
					byte[] bID = new byte[dateLen];
					System.arraycopy(rawData, startPos+2, bID, 0, dateLen);
					String date = PPUtils.UTF8ByteToString(bID,bID.length);
					item.setmDate(date);
				}
				
				byte powertLen = rawData[startPos+2+dateLen];
				if(powertLen>0)
				{
					byte[] bData = new byte[powertLen];
					System.arraycopy(rawData, startPos+3+dateLen, bData, 0, powertLen);
					String data = PPUtils.UTF8ByteToString(bData,bData.length);
					item.setmPowerData(data);
				}
				// An item takes 3 + dateLen + powerLen bytes: the index byte, the two length bytes
				// and the two strings.
				startPos += (3+dateLen+powertLen);
				this.acPowerInfo.ACPowerDataList.add(item);
			}
		}
		
		
		/**
		 * Decodes a single schedule: index, device ID string, status, the four strings, and a
		 * trailing edit result byte at start + 7 + idLen + timeLen + repeatLen + valueLen +
		 * remarkLen. It writes into the OneScheduleInfo that EditScheduleInfo allocates when it is
		 * constructed.
		 */
		private void processEditScheduleInfoACK(byte[] rawData, int start)
		{
			int startPos = start;
			this.editScheduleInfoAck = null;
			this.editScheduleInfoAck = new EditScheduleInfo();
			this.editScheduleInfoAck.scheduleInfo.scheduleIndex = rawData[startPos];
			byte idLen = rawData[startPos+1];
			if(idLen>0)
			{
				byte[] bID = new byte[idLen];
				System.arraycopy(rawData, startPos+2, bID, 0, idLen);
				this.editScheduleInfoAck.deviceID = PPUtils.UTF8ByteToString(bID,bID.length);
			}
			
			this.editScheduleInfoAck.scheduleInfo.scheduleStatus = rawData[startPos+2+idLen];
			
			byte timeLen = rawData[startPos+3+idLen];
			if(timeLen>0)
			{
				byte[] bTime = new byte[timeLen];
				System.arraycopy(rawData, startPos+4+idLen, bTime, 0, timeLen);
				this.editScheduleInfoAck.scheduleInfo.scheduleTime = PPUtils.UTF8ByteToString(bTime,bTime.length);
			}
			
			byte repeatLen = rawData[startPos+4+idLen+timeLen];
			if(repeatLen>0)
			{
				byte[] bRepeat = new byte[repeatLen];
				System.arraycopy(rawData, startPos+5+idLen+timeLen, bRepeat, 0, repeatLen);
				this.editScheduleInfoAck.scheduleInfo.scheduleRepeat = PPUtils.UTF8ByteToString(bRepeat,bRepeat.length);
			}
			
			byte valueLen = rawData[startPos+5+idLen+timeLen+repeatLen];
			if(valueLen>0)
			{
				byte[] bValue = new byte[valueLen];
				System.arraycopy(rawData, startPos+6+idLen+timeLen+repeatLen, bValue, 0, valueLen);
				this.editScheduleInfoAck.scheduleInfo.scheduleValue = PPUtils.UTF8ByteToString(bValue,bValue.length);
			}
			
			byte remarkLen = rawData[startPos+6+idLen+timeLen+repeatLen+valueLen];
			if(remarkLen>0)
			{
				byte[] bRemark = new byte[remarkLen];
				System.arraycopy(rawData, startPos+7+idLen+timeLen+repeatLen+valueLen, bRemark, 0, remarkLen);
				this.editScheduleInfoAck.scheduleInfo.scheduleRemark = PPUtils.UTF8ByteToString(bRemark,bRemark.length);
			}
			this.editScheduleInfoAck.editResult = rawData[startPos+7+idLen+timeLen+repeatLen+valueLen+remarkLen];
		}
		
		
		/**
		 * Layout: deviceIndex byte, ID length and text, name length and text, then the result byte
		 * at start + 3 + idLen + nameLen. With an ID of 4 and a name of 6, the result is at start
		 * + 13.
		 */
		private void processEditMobusACSettingACK(byte[] rawData, int start)
		{
			this.editMobusACSettingACK = null;
			this.editMobusACSettingACK = new EditMobusACSettingACK();
			this.editMobusACSettingACK.deviceIndex = rawData[start];
			
			byte idLen = rawData[start+1];
			if(idLen>0)
			{
				byte[] bID = new byte[idLen];
				System.arraycopy(rawData, start+2, bID, 0, idLen);
				this.editMobusACSettingACK.deviceID = PPUtils.UTF8ByteToString(bID,bID.length);
			}
			
			byte nameLen = rawData[start+2+idLen];
			if(nameLen>0)
			{
				byte[] bName = new byte[nameLen];
				System.arraycopy(rawData, start+3+idLen, bName, 0, nameLen);
				this.editMobusACSettingACK.deviceName = PPUtils.UTF8ByteToString(bName,bName.length);
			}
			
			this.editMobusACSettingACK.result = rawData[start+3+idLen+nameLen];
		}
		
		
		/**
		 * Same as the edit layout without the leading index byte, so the result is at start + 2 +
		 * idLen + nameLen.
		 */
		private void processAddMobusACSettingACK(byte[] rawData, int start)
		{
			this.addMobusACSettingACK = null;
			this.addMobusACSettingACK = new AddMobusACSettingACK();
			
			byte idLen = rawData[start];
			if(idLen>0)
			{
				byte[] bID = new byte[idLen];
				System.arraycopy(rawData, start+1, bID, 0, idLen);
				this.addMobusACSettingACK.deviceID = PPUtils.UTF8ByteToString(bID,bID.length);
			}
			
			byte nameLen = rawData[start+1+idLen];
			if(nameLen>0)
			{
				byte[] bName = new byte[nameLen];
				System.arraycopy(rawData, start+2+idLen, bName, 0, nameLen);
				this.addMobusACSettingACK.deviceName = PPUtils.UTF8ByteToString(bName,bName.length);
			}
			this.addMobusACSettingACK.result = rawData[start+2+idLen+nameLen];
		}
		
		
		/**
		 * The index to delete arrives as a length-prefixed string, not a single byte. The result
		 * byte follows it at start + 1 + indexLen.
		 */
		private void processDeleteMobusACSettingACK(byte[] rawData, int start)
		{
			this.deleteMobusACSettingACK = null;
			this.deleteMobusACSettingACK = new DeleteMobusACSettingACK();
			byte indexLen = rawData[start];
			if(indexLen>0)
			{
				byte[] bIndex = new byte[indexLen];
				System.arraycopy(rawData, start+1, bIndex, 0, indexLen);
				this.deleteMobusACSettingACK.deviceIndexForDelete = PPUtils.UTF8ByteToString(bIndex,bIndex.length);
			}
			
			this.deleteMobusACSettingACK.result = rawData[start+1+indexLen];
		}

		/**
		 * The sub-command is read from indices 0 and 1, and every process method gets 2 as its
		 * start, so parsing always begins at the front of dataInfo.
		 */
		@Override
		public void setData(byte[] dataInfo, int start, int len) {

			
			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				try {
				// Bytes 0xD0,0x04 combine to 0xD004, and the short cast makes it equal to
				// NOTIFY_AREA_INFO.
				this.zwaveCmdType = (short)(((dataInfo[0]<<8)&0xFF00)|(dataInfo[1] & 0xFF));
				PPUtils.logPrint(PPResponse.class,"zwaveCmdType is "+ this.zwaveCmdType);
				switch (this.zwaveCmdType)
				{
					case ACK_GET_AREA_INFO:
					{
						processAreaInfo(dataInfo, 2);
						break;
					}
					case ACK_GET_SCENE_INFO:
					{
						processSceneInfo(dataInfo, 2);
						break;
					}
					case ACK_GET_AREA_DEVICES:
					{
						processAreaDeviceInfo(dataInfo, 2);
						break;
					}
					case ACK_GET_DEVICE_BY_TYPE: //Callback for Get All Device by Type
					{
						processDeviceByType(dataInfo, 2);
						break;
					}
					case ACK_GET_POWER_HISTORY:
					{
						processGetPowerHistoryInfo(dataInfo, 2);
						break;
					}
					case ACK_EDIT_MOBUSAC_SETTING:
					{
						processEditMobusACSettingACK(dataInfo, 2);
						break;
					}
					case ACK_ADD_MOBUSAC_SETTING:
					{
						processAddMobusACSettingACK(dataInfo, 2);
						break;
					}
					case ACK_DELETE_MOBUSAC_SETTING:
					{
						processDeleteMobusACSettingACK(dataInfo, 2);
						break;
					}					
					
					case ACK_GET_MOBUSAC_SCHEDULE_INFO:
					{
						processGetScheduleInfoACK(dataInfo, 2);
						break;
					}
					case ACK_EDIT_MOBUSAC_SCHEDULE_INFO:
					{
						processEditScheduleInfoACK(dataInfo, 2);
						break;
					}
					// The area notification and ACK_GET_AREA_INFO share one parser, so either of
					// them refreshes allAreaInfo.
					case NOTIFY_AREA_INFO:
					{
						processAreaInfo(dataInfo, 2);
						break;
					}					
					case NOTIFY_DEVICE_STATUS:  	//Notify for a device status changed
					{
						processDeviceStatus(dataInfo, 2);
						break;
					}
					case NOTIFY_SCENE_CHANGE:  	//Notify for Scene Changed
					{
						// Shares the parser with ACK_GET_SCENE_INFO, so both refresh allSceneInfo.
						processSceneInfo(dataInfo, 2);
						break;
					}
					

					default:
					{
						PPUtils.logPrint(PPResponse.class,"Got unknown zwave message type 0X%x from MFCB." + (int)this.zwaveCmdType);
						break;
					}
				}
				} catch (RuntimeException e) {
					PPUtils.logPrint(PPResponse.class,"PPZWaveACK::setData error !!!");
				}

				} else {

				PPUtils.logPrint(PPResponse.class,"PPZWaveACK::setData error !!!");
				}
		}
	}

	/**
	 * One entry of a power history built by processGetPowerHistoryInfo. The date and power strings
	 * stay null when their length byte is not positive.
	 */
	public static class ACPowerDataItem implements Serializable{
		private static final long serialVersionUID = 1L;
		private byte index;
		private String mDate;
		private String mPowerData;
		
		public byte getIndex() {
			return index;
		}
		public void setIndex(byte index) {
			this.index = index;
		}
		public String getmDate() {
			return mDate;
		}
		public void setmDate(String mDate) {
			this.mDate = mDate;
		}
		public String getmPowerData() {
			return mPowerData;
		}
		public void setmPowerData(String mPowerData) {
			this.mPowerData = mPowerData;
		}		
	}
	
	/**
	 * number and type hold the count and type bytes as signed ints. ACPowerDataList holds the
	 * items that were actually parsed.
	 */
	public static class GetACPowerACK implements Serializable{
		private static final long serialVersionUID = 1L;
		public String deviceID;
		public int number;
		public int type;
		public ArrayList<ACPowerDataItem> ACPowerDataList = new ArrayList<ACPowerDataItem>();
	}
	
	/**
	 * The device index, ID and name echoed back with the result byte of an edit.
	 */
	public static class EditMobusACSettingACK implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte deviceIndex;
		public String deviceID;
		public String deviceName;
		public byte result;
	}
	
	/**
	 * The device ID and name echoed back with the result byte of an add.
	 */
	public static class AddMobusACSettingACK implements Serializable{
		private static final long serialVersionUID = 1L;
		public String deviceID;
		public String deviceName;
		public byte result;
	}
	
	/**
	 * The deletion index is kept as the string it arrives as.
	 */
	public static class DeleteMobusACSettingACK implements Serializable{
		private static final long serialVersionUID = 1L;
		public String deviceIndexForDelete;
		public byte result;
	}
	
	
	/**
	 * One schedule record. Index and status are single bytes, and the other fields are
	 * length-prefixed strings on the wire.
	 */
	public static class OneScheduleInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte scheduleIndex;
		public byte scheduleStatus;
		public String scheduleTime;
		public String scheduleRepeat;
		public String scheduleValue;
		public String scheduleRemark;
	}

	/**
	 * scheduleNumber is the wire count. scheduleList holds the records that were parsed.
	 */
	public static class GetScheduleInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public String deviceID;
		public byte scheduleNumber;
		public ArrayList<OneScheduleInfo> scheduleList= new ArrayList<OneScheduleInfo>();
	}
	
	/**
	 * scheduleInfo is allocated eagerly, so processEditScheduleInfoACK can assign its fields
	 * without a null check.
	 */
	public static class EditScheduleInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public String deviceID;
		public OneScheduleInfo scheduleInfo = new OneScheduleInfo();
		public byte editResult;
	}

    
    /**
     * Decodes one reset type byte taken at start.
     */
    public static class PPResetDefaultEvent extends PPResponse{
    	public byte resetType;

		public PPResetDefaultEvent(short cmd) {
			super(cmd);
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){

				this.resetType = dataInfo[start];
				PPUtils.logPrint(PPResponse.class, "resetType " + this.resetType);

			} else {
				PPUtils.logPrint(PPResponse.class, "PPResetDefaultEvent::setData error !!!");
			}
		}
    }
    
    
    
    /**
     * Decodes a detect point ID from index 0 and a duration from bytes 1 and 2 into a new
     * AlarmInfo.
     */
    public static class PPAlarmRingACK extends PPResponse{
    	public AlarmInfo alarmInfo=null;

		public PPAlarmRingACK(short cmd) {
			super(cmd);
			
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				
				alarmInfo = new AlarmInfo();
				int offset = 0;
				alarmInfo.detectPointID = dataInfo[offset];
				byte[] tempAlarmDuration = new byte[4];
				// The two duration bytes go into the last two slots of a zeroed buffer before
				// byteToInt converts it.
				System.arraycopy(dataInfo, 1, tempAlarmDuration, 2, 2);
				alarmInfo.alarmDuration = PPUtils.byteToInt(tempAlarmDuration);
				
			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}
			
		}
    }
    
    
    
    
    /**
     * Parses relative to start: count, current scene ID, then scene records of ID byte, name
     * length and text, status byte and linkageProfileId. A record takes 4 + nameLen bytes, so a
     * name of 5 moves the next record 9 bytes on.
     */
    public static class PPCurrentSceneUpdatedEVTOrAck extends PPResponse{
    	public AllSceneInfo allSceneInfo=null;

		public PPCurrentSceneUpdatedEVTOrAck(short cmd) {
			super(cmd);
			
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				// Replaced on every call before parsing, so a failed parse leaves a partly filled
				// object and not the previous one.
				allSceneInfo = null;
				allSceneInfo = new AllSceneInfo();
				try {
				allSceneInfo.totalSceneNumber = dataInfo[start];
				allSceneInfo.currentSceneID = dataInfo[start + 1];
				int startPos = start + 2;
				for(byte i=0;i<allSceneInfo.totalSceneNumber;i++)
				{
					PPUtils.logPrint(PPResponse.class,"**************Process Scene "+(i+1)+"  Begin*************");
					SceneInfo tempSceneInfo = new SceneInfo();
					tempSceneInfo.sceneID=dataInfo[startPos];
					PPUtils.logPrint(PPResponse.class,"tempSceneInfo.sceneID = "+ tempSceneInfo.sceneID);
					byte nameLen = dataInfo[startPos+1];
					if(nameLen>0)
					{
						byte[] bName = new byte[nameLen];
						System.arraycopy(dataInfo, startPos+2, bName, 0, nameLen);
						tempSceneInfo.sceneName = PPUtils.UTF8ByteToString(bName,bName.length);
					}
					PPUtils.logPrint(PPResponse.class,"tempSceneInfo.sceneName = "+ tempSceneInfo.sceneName);
					
					tempSceneInfo.sceneStatus = dataInfo[startPos+2+nameLen];
					PPUtils.logPrint(PPResponse.class,"tempSceneInfo.sceneStatus = "+ tempSceneInfo.sceneStatus);
					
					tempSceneInfo.linkageProfileId=dataInfo[startPos+3+nameLen];
					PPUtils.logPrint(PPResponse.class,"tempSceneInfo.linkageProfileId = "+tempSceneInfo.linkageProfileId);
					
					this.allSceneInfo.sceneList.add(tempSceneInfo);
					
					startPos +=(4+nameLen);
					PPUtils.logPrint(PPResponse.class,"**************Process Scene "+(i+1)+"  End*************");
				}
				} catch (RuntimeException e) {
					PPUtils.logPrint(PPResponse.class, "PPCurrentSceneUpdatedEVTOrAck::setData error !!!");
				}
				
			} else {
				PPUtils.logPrint(PPResponse.class, "PPCurrentSceneUpdatedEVTOrAck::setData error !!!");
			}
			
		}
    }
    
    
    
    /**
     * Decodes a detect point list followed by security profiles. Each profile lists a status
     * triple for every detect point, and the results are collected in allDetectPointInfo.
     */
    public static class PPGetDetectPointInfo extends PPResponse{
    	public AllDetectPointInfo allDetectPointInfo=null;
    	public ProfileDPList profileDPList = null;
    	public ProfileDPInfo profileDPInfo = null;
		/**
		 * detectPointNameLength and profileNameLength hold the length byte of the most recent
		 * record and are overwritten on each iteration.
		 */
		public byte detectPointNameLength;
		public byte profileNameLength;
		public byte detectPointNumber;
		public byte profileID;
		public byte[] profileName;
		
		
		public PPGetDetectPointInfo(short cmd) {
			super(cmd);
			
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				allDetectPointInfo = null;
				allDetectPointInfo = new AllDetectPointInfo();
								
				profileDPList = null;
				profileDPList = new ProfileDPList(); 
				
				profileDPInfo = null;
				profileDPInfo = new ProfileDPInfo();
				try {
				int offset = 0;
				

				// The detect point count is at absolute index 0, and records begin at index 1.
				allDetectPointInfo.totalDetectPointNumber = dataInfo[offset];	
				int startPos = offset + 1;

				
				// A record is an ID byte, name length and text, type, alarm delay status and alarm
				// status, 5 + nameLen bytes in all.
				for(byte i=0;i<allDetectPointInfo.totalDetectPointNumber;i++)
				{
					PPUtils.logPrint(PPResponse.class,"**************Process DetectPointInfo "+(i+1)+"  Begin*************");
					DetectPointInfo tempDetectPointInfo = new DetectPointInfo();
					tempDetectPointInfo.detectPointID=dataInfo[startPos];
					
					detectPointNameLength=dataInfo[startPos+1];
					PPUtils.logPrint(PPResponse.class,"tempDetectPointInfo.detectPointID = "+ tempDetectPointInfo.detectPointID);
					if(detectPointNameLength>0)
					{
						byte[] detectPointName = new byte[detectPointNameLength];
						System.arraycopy(dataInfo, startPos+2, detectPointName, 0, detectPointNameLength);
						tempDetectPointInfo.detectPointName = PPUtils.UTF8ByteToString(detectPointName,detectPointName.length);
					}
					PPUtils.logPrint(PPResponse.class,"tempDetectPointInfo.detectPointName = "+ tempDetectPointInfo.detectPointName);
					
					tempDetectPointInfo.detectPointType = dataInfo[startPos+2+detectPointNameLength];
					
					tempDetectPointInfo.detectPointAlarmDelayStatus = dataInfo[startPos+3+detectPointNameLength];
					
					tempDetectPointInfo.detectPointAlarmStatus = dataInfo[startPos+4+detectPointNameLength];
					
					allDetectPointInfo.detectPointList.add(tempDetectPointInfo);
					
					startPos +=(5+detectPointNameLength);
					
					PPUtils.logPrint(PPResponse.class,"**************Process detectPointInfo "+(i+1)+"  End*************");
				}
				
				// After the last detect point, startPos is on the profile count, and the current
				// profile ID follows it.
				allDetectPointInfo.totalSecurityProfileNumber=dataInfo[startPos];
				allDetectPointInfo.currentSecurityProfileID=dataInfo[startPos+1];
				startPos+=2;
				
				// A profile is an ID byte, name length and text, then one triple per detect point.
				// The triple count is not on the wire but taken from the first section. With 3
				// detect points and a 4-byte name, a profile takes 2+4+9 = 15 bytes.
				for(byte j=0;j<allDetectPointInfo.totalSecurityProfileNumber;j++)
				{
					ProfileDPList tempProfileDPList = new ProfileDPList();
					

					tempProfileDPList.securityProfileID=dataInfo[startPos];
					
					
					profileNameLength=dataInfo[startPos+1];
					
					if(profileNameLength>0)
					{
						byte[] profileName = new byte[profileNameLength];
						System.arraycopy(dataInfo, startPos+2, profileName, 0, profileNameLength);
						tempProfileDPList.securityProfileName = PPUtils.UTF8ByteToString(profileName,profileName.length);
					}
					PPUtils.logPrint(PPResponse.class,"tempProfileDPList.profileName = "+ tempProfileDPList.securityProfileName);
					
					startPos +=(2+profileNameLength);
					for(byte m=0;m<allDetectPointInfo.totalDetectPointNumber;m++)
					{
						ProfileDPInfo tempProfileDPInfo=new ProfileDPInfo();
						tempProfileDPInfo.detectPointID=dataInfo[startPos];
						tempProfileDPInfo.detectPointActiveStatus=dataInfo[startPos+1];
						// The triple is detect point ID, active status, then attribute.
						tempProfileDPInfo.detectPointAttribute=dataInfo[startPos+2];	
						PPUtils.logPrint(PPResponse.class,"tempProfileDPInfo.detectPointAttribute = "+ tempProfileDPInfo.detectPointAttribute);
						tempProfileDPList.profileDPInfoList.add(tempProfileDPInfo);						
						startPos+=3;
						
					}
					allDetectPointInfo.profileDPList.add(tempProfileDPList);
					PPUtils.logPrint(PPResponse.class,"**************Process profileDPListInfo "+(j+1)+"  End*************");
					
				}
				} catch (RuntimeException e) {
					PPUtils.logPrint(PPResponse.class, "PPGetDetectPointInfo::setData error !!!");
				}
				
			} else {
				PPUtils.logPrint(PPResponse.class, "PPGetDetectPointInfo::setData error !!!");
			}
			
		}
    }
           
    
    
    /**
     * Decodes a registration reply. The first byte picks the layout: 1 carries a broadcast number
     * and a gateway IP as raw byte arrays, 2 carries a failure code, and any other value is only
     * logged.
     */
    public static class PPResponseRegisterACK extends PPResponse{
    	    public byte registerStatus;
    	    public byte registerFailedCode;
    	    public byte broadcastNumLen;
    	    public byte[] broadcastNum=null;
    	    public byte egwIpLen;
    	    public byte[] egwIp=null;
    	    
    		public PPResponseRegisterACK(short cmd) {
    			super(cmd);
    		}
    		
    	
    		@Override
    		public void setData(byte[] dataInfo, int start, int len) {

    			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
    			    try {
    			    PPUtils.logPrint(PPResponse.class, "Get ACK_IDP_TO_MFCB_REGISTER.");
    			    if(dataInfo[0] == 1)
    			    {
    			        // For status 1 the layout is status, broadcast length, broadcast bytes, IP
    			        // length, IP bytes. With a broadcast length of 3, those bytes are at 2 to
    			        // 4, the IP length is at 5 and the IP starts at 6.
    			        byte offset = 0;
    			        this.registerStatus = dataInfo[offset];
    			        PPUtils.logPrint(PPResponse.class, "registerStatus:" + this.registerStatus);
    			        offset +=1;
    			        this.broadcastNumLen = dataInfo[offset];
    			        PPUtils.logPrint(PPResponse.class, "broadcastNumLength:" + this.broadcastNumLen);
    			        offset +=1;
    			        // The array is sized from the length byte. A negative length makes the
    			        // allocation throw, and the catch below logs it.
    			        this.broadcastNum = new byte[this.broadcastNumLen];
    			        for(byte m=0;m<this.broadcastNumLen;m++)
    			        {
    			            this.broadcastNum[m] = dataInfo[offset];
    			            PPUtils.logPrint(PPResponse.class, "broadcastNum[m]:" + broadcastNum[m]);
    			            offset +=1;
    			        }
    			        this.egwIpLen = dataInfo[offset];
    			        PPUtils.logPrint(PPResponse.class, "egwIpLength:" + this.egwIpLen);
    			        offset +=1;
    			        this.egwIp = new byte[this.egwIpLen];
    			        for(byte m=0;m<this.egwIpLen;m++)
    			        {
    			            this.egwIp[m] = dataInfo[offset];
    			            PPUtils.logPrint(PPResponse.class, "egwIp[m]:" + egwIp[m]);
    			            offset +=1;
    			        }

    			    }
    			    else if(dataInfo[0] == 2)
    			    {
    			        // On failure the code is in byte 1, and the broadcast and IP arrays stay
    			        // null.
    			        this.registerStatus = dataInfo[0];
    			        this.registerFailedCode = dataInfo[1];
    			    }
    			    else
    			    {
    			    	PPUtils.logPrint(PPResponse.class, "e-GW report register Status error.");
    			    }
    			    } catch (RuntimeException e) {
    			    	PPUtils.logPrint(PPResponse.class, "PPResponseRegisterACK::setData error !!!");
    			    }
    			} else {
    				PPUtils.logPrint(PPResponse.class, "PPResponseRegisterACK::setData error !!!");
    			}
    			
    		}
    		
    }
    
    
	/**
	 * One detect point record from PPGetDetectPointInfo. Only the name is a string, and the other
	 * fields are single bytes.
	 */
	public static class DetectPointInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte detectPointID;
		public String detectPointName;					
		public byte detectPointType;
		public byte detectPointAlarmDelayStatus;
		public byte detectPointAlarmStatus;

    }
    

    
	/**
	 * The per-profile status of one detect point, filled from a three-byte triple.
	 */
	public static class ProfileDPInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte detectPointID;
		public byte detectPointActiveStatus;
		public byte detectPointAttribute;
    }
    
    /**
     * One security profile with one ProfileDPInfo per detect point, in wire order.
     */
    public static class ProfileDPList implements Serializable{
		private static final long serialVersionUID = 1L;
    	public byte securityProfileID;
    	public String securityProfileName;
    	public ArrayList<ProfileDPInfo> profileDPInfoList=new ArrayList<ProfileDPInfo>();
    
    }
    
    /**
     * The two counts and the current profile ID come straight from the wire. The lists hold the
     * records that were parsed.
     */
    public static class AllDetectPointInfo implements Serializable{
		private static final long serialVersionUID = 1L;
    	public byte totalDetectPointNumber;
    	public byte totalSecurityProfileNumber;
    	public byte currentSecurityProfileID;
    	public ArrayList<DetectPointInfo> detectPointList = new ArrayList<DetectPointInfo>();	
    	public ArrayList<ProfileDPList> profileDPList = new ArrayList<ProfileDPList>();	
    
    }
    
	/**
	 * Filled by PPGetAlarmTimeInfoACK. The value is a two-byte field widened to int.
	 */
	public static class AlarmTimeInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte alarmTimeType;
		public int alarmTimeValue;			

	   }
    
	/**
	 * Holds the alarm time value as a short, not as the int used by AlarmTimeInfo.
	 */
	public static class SetAlarmTimeInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte alarmTimeType;
		public short alarmTimeValue;
		public byte result;
	}
	
	/**
	 * One profile from PPGetSecurityProfileInfo. The name stays null when its length byte is not
	 * positive.
	 */
	public static class SecurityProfileInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte securityProfileID;
		public String securityProfileName;		
		
    }
	
	
	/**
	 * Filled by PPGetCameraVideoACK. The video port is kept on the ACK, not here.
	 */
	public static class CameraVideoInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte camType;
		public String camIP;
		public String camPort;
		public String authName;
		public String authPWD;		
   }
	
	
	/**
	 * Decodes the alarm time type from index 0 and a 16-bit value from bytes 1 and 2 into a new
	 * alarmTimeInfo.
	 */
	public static class PPGetAlarmTimeInfoACK extends PPResponse{
		public AlarmTimeInfo alarmTimeInfo=null;
		public byte timeType;
		public int timeValue;
		
		

		public PPGetAlarmTimeInfoACK(short cmd) {
			super(cmd);
			
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				
				alarmTimeInfo=new AlarmTimeInfo();
				int offset = 0;
				
				alarmTimeInfo.alarmTimeType = dataInfo[offset];
				Log.d("PPResponse", "alarmTimeType" + alarmTimeInfo.alarmTimeType);
				byte[] tempTimeValue = new byte[4];
				// The value bytes are padded into the last two slots of a zeroed four-byte buffer
				// for byteToInt.
				System.arraycopy(dataInfo,1,tempTimeValue,2,2); 
				alarmTimeInfo.alarmTimeValue = PPUtils.byteToInt(tempTimeValue);
	
				
			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}
			
		}
		
}
	
	
   /**
    * Decodes an alarm history: query date string, 16-bit record count, then records each made of a
    * 16-bit index, a byte that is not stored, a time string and an info string.
    */
   public static class PPGetAlarmHistoryInfoACK extends PPResponse{
			
		public byte queryDateLength;
		public String name;
		/**
		 * nameLength and timelength hold the lengths from the most recently parsed record.
		 */
		public  byte nameLength;
		public  byte timelength;
		public AllAlarmHistoryInfo allAlarmHistoryInfo = null;
		public AlarmHistory alarmHistoryInfo=null;
		public String queryDate;
		public String time;
		public byte nodeIndex;
		
		

		public PPGetAlarmHistoryInfoACK(short cmd) {
			super(cmd);
			
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				this.allAlarmHistoryInfo = new AllAlarmHistoryInfo();
				try {
			
				int offset = 0;
				// The date length is at absolute index 0, and the date text starts at index 1.
				queryDateLength = dataInfo[offset]; 
				if(queryDateLength > 0 )
				{
					byte[] tempqueryDate = new byte[queryDateLength];
					System.arraycopy(dataInfo,1,tempqueryDate,0,queryDateLength);
					this.allAlarmHistoryInfo.queryDate = PPUtils.UTF8ByteToString(tempqueryDate, queryDateLength);
				}
				
				byte[] temptotalRecord = new byte[4];
				// The count bytes follow the date, at queryDateLength+1 and queryDateLength+2.
				System.arraycopy(dataInfo, queryDateLength+1, temptotalRecord, 2, 2);
				this.allAlarmHistoryInfo.totalRecordNumber = PPUtils.byteToInt(temptotalRecord);
				Log.d("PPResponse", "this.allAlarmHistoryInfo.totalRecordNumber="+this.allAlarmHistoryInfo.totalRecordNumber);
				

			    // Skips the date length byte, the date and the two count bytes. With a date length
			    // of 10, records start at 13.
			    int startPos = queryDateLength + 3;
				
				for(int i = 0; i < allAlarmHistoryInfo.totalRecordNumber; i++)
				{
					PPUtils.logPrint(PPResponse.class,"**************Process AlarmHistoryInfo "+(i+1)+"  Start*************");
					AlarmHistory  tempAlarmHistory = new AlarmHistory();
					
					byte[] temprecordIndex = new byte[4];
					System.arraycopy(dataInfo, startPos, temprecordIndex, 2, 2);
					tempAlarmHistory.recordIndex = PPUtils.byteToInt(temprecordIndex);
					Log.d("PPResponse", "tempAlarmHistory.recordIndex="+tempAlarmHistory.recordIndex);
					
					// The index occupies startPos and startPos+1. The time length is read at
					// startPos+3, so startPos+2 is not stored.
					timelength = dataInfo[startPos+3];
					if(timelength > 0)
					{
						byte[] timelen = new byte[timelength];
						System.arraycopy(dataInfo,startPos+4,timelen,0,timelength);
						tempAlarmHistory.alarmTime = PPUtils.UTF8ByteToString(timelen, timelength);
						Log.d("PPResponse", "tempAlarmHistory.alarmTime="+tempAlarmHistory.alarmTime);
					}
					
				    nameLength= dataInfo[startPos+4+timelength];
					if(nameLength > 0)
					{
						byte[] namelen = new byte[nameLength];
						System.arraycopy(dataInfo,startPos+5+timelength,namelen,0,nameLength);
						tempAlarmHistory.alarmInfo = PPUtils.UTF8ByteToString(namelen, nameLength);
						Log.d("PPResponse", "tempAlarmHistory.alarmInfo="+tempAlarmHistory.alarmInfo);
					}
					
		
					this.allAlarmHistoryInfo.alarmHistoryList.add(tempAlarmHistory);
					PPUtils.logPrint(PPResponse.class,"**************Process AlarmHistoryInfo "+(i+1)+"  End*************");
					
					// A record takes 2 index bytes, the skipped byte, two length bytes and both
					// strings, which is 5 + timelength + nameLength.
					startPos += (5+timelength+nameLength);
				}
				} catch (RuntimeException e) {
					PPUtils.logPrint(PPResponse.class, "PPGetAlarmHistoryInfoACK::setData error !!!");
				}
				
			} else {
				PPUtils.logPrint(PPResponse.class, "PPGetAlarmHistoryInfoACK::setData error !!!");
		}
     }
	}
	
	public static class AlarmHistory implements Serializable{
		private static final long serialVersionUID = 1L;
			public int recordIndex;
			public String alarmTime;					
			public String alarmInfo;
	    }
	
	public static class AllAlarmHistoryInfo implements Serializable{
			private static final long serialVersionUID = 1L;
			public int totalRecordNumber;
			public String queryDate;
			public ArrayList<AlarmHistory> alarmHistoryList = new ArrayList<AlarmHistory>();
	    }
	
	
	public static class AllSecurityProfileInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte totalSecurityProfileNumber;
		public byte currentSecurityProfileID;
		public ArrayList<SecurityProfileInfo> securityProfileList = new ArrayList<SecurityProfileInfo>();
    }
	
	
	
	
     /**
      * Decodes a profile count at index 0, the current profile ID at index 1, then records of ID
      * byte and name length and text, 2 + nameLen bytes each.
      */
     public static class PPGetSecurityProfileInfo extends PPResponse{
    	public AllSecurityProfileInfo allSecurityProfileInfo;
		public byte profileNameLength;
		public byte profileID;
		public byte[] profileName;
		
		
		public PPGetSecurityProfileInfo(short cmd) {
			super(cmd);
			
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				allSecurityProfileInfo = null;
				// Replaced on every call, so an earlier result is discarded even if this parse
				// fails.
				allSecurityProfileInfo = new AllSecurityProfileInfo();
				try {
								
				int offset = 0;
			
				allSecurityProfileInfo.totalSecurityProfileNumber=dataInfo[offset];
				offset+=1;
				allSecurityProfileInfo.currentSecurityProfileID=dataInfo[offset];
				offset+=1;
				int startPos=offset;
				
				for(byte i=0;i<allSecurityProfileInfo.totalSecurityProfileNumber;i++)
				{
					PPUtils.logPrint(PPResponse.class,"**************Process SecurityProfileInfo "+(i+1)+"  Begin*************");
					SecurityProfileInfo tempSecurityProfileInfo = new SecurityProfileInfo();

					tempSecurityProfileInfo.securityProfileID=dataInfo[startPos];
					
					
					profileNameLength=dataInfo[startPos+1];
					PPUtils.logPrint(PPResponse.class,"tempSecurityProfileInfo.securityProfileID = "+ tempSecurityProfileInfo.securityProfileID);
					
					if(profileNameLength>0)
					{
						byte[] bName = new byte[profileNameLength];
						System.arraycopy(dataInfo, startPos+2, bName, 0, profileNameLength);
						tempSecurityProfileInfo.securityProfileName = PPUtils.UTF8ByteToString(bName,bName.length);
					}
					PPUtils.logPrint(PPResponse.class,"tempSecurityProfileInfo.securityProfileName = "+ tempSecurityProfileInfo.securityProfileName);
					
					
					allSecurityProfileInfo.securityProfileList.add(tempSecurityProfileInfo);
					
					startPos +=(2+profileNameLength);
					
					
					PPUtils.logPrint(PPResponse.class,"**************Process securityProfileInfo "+(i+1)+"  End*************");
				}
				} catch (RuntimeException e) {
					PPUtils.logPrint(PPResponse.class, "PPGetSecurityProfileInfo::setData error !!!");
				}
			
			} else {
				PPUtils.logPrint(PPResponse.class, "PPGetSecurityProfileInfo::setData error !!!");
			}
			
		}
    }
    
    
     
      /**
       * Stores the profile ID from index 0 and the result from index 1. Results 1 to 4 only pick a
       * log line (success, failure, password error, circuit error), and any other value is still
       * stored.
       */
      public static class PPSetSecurityProfile extends PPResponse{
    	public byte securityProfileID;
		public byte setSecurityProfileResult ;
		
		
		public PPSetSecurityProfile(short cmd) {
			super(cmd);
			
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				int offset = 0;
				this.securityProfileID=dataInfo[offset];
				this.setSecurityProfileResult = dataInfo[1];
							
                if(dataInfo[1] == 1)
                {
                	PPUtils.logPrint(PPResponse.class,"PPSetSecurityProfile:: Successful!!!");		
                }
                else if(dataInfo[1] == 2)
                {
                	PPUtils.logPrint(PPResponse.class,"PPSetSecurityProfile:: Failed!!!");
                }
                else if(dataInfo[1] == 3)
                {
                    PPUtils.logPrint(PPResponse.class,"PPSetSecurityProfile:: Password error!!!");
                }
                else if(dataInfo[1] == 4)
                {
                	PPUtils.logPrint(PPResponse.class,"PPSetSecurityProfile:: Circuit error!!!");
                }
			}
			else
			{
				PPUtils.logPrint(PPResponse.class, "PPChangeSecurityPassword::setData error !!!");
			}
		}
      }
    
     
    
    /**
     * Reads the scene ID and result relative to start, at start and start+1.
     */
    public static class PPChangeSceneACK extends PPResponse{
    	public byte sceneID;
    	public byte result;
    	public byte setSceneProfileID;
		
		
		public PPChangeSceneACK(short cmd) {
			super(cmd);
			
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				this.sceneID = dataInfo[start];
				PPUtils.logPrint(PPResponse.class,"sceneID = "+ this.sceneID);
				this.result = dataInfo[start+1];
				PPUtils.logPrint(PPResponse.class,"result = "+ this.result);
			} else {
				PPUtils.logPrint(PPResponse.class, "PPChangeSceneACK::setData error !!!");
			}
		}
    }
    
    

    /**
     * Result 1 stores only changeResult. Result 2 also stores a failure ID from byte 1. Any other
     * first byte leaves both fields unchanged.
     */
    public static class PPChangeSecurityPassword extends PPResponse{
    	public byte changeResult;
    	public byte changeFailedID;
		
		
		public PPChangeSecurityPassword(short cmd) {
			super(cmd);
			
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				
				if(dataInfo[0] == 1)
				{
				int offset = 0;
				changeResult = dataInfo[offset];
			    PPUtils.logPrint(PPResponse.class, "changeResult" + changeResult);
				}
				else if(dataInfo[0] == 2)
				{
				this.changeResult = dataInfo[0];
				this.changeFailedID = dataInfo[1];
				}
		
			} else {
				PPUtils.logPrint(PPResponse.class, "PPChangeSecurityPassword::setData error !!!");
			}
		}
    }
    
    /**
     * Holds the old and new password strings with a result byte.
     */
    public static class ChangeSecurityPassword implements Serializable{
		private static final long serialVersionUID = 1L;
		public String newPassword;
		public String oldPassword;
		public byte result;
    }
    
    public static class CheckSecurityPassword implements Serializable{
		private static final long serialVersionUID = 1L;
		public String password;
		public byte result;
    }
    
    /**
     * Same shape as ChangeSecurityPassword. The class name is kept exactly as declared.
     */
    public static class SetDefultSecurityPassword implements Serializable{
		private static final long serialVersionUID = 1L;
		public String newPassword;
		public String oldPassword;
		public byte result;
    }
    
    
    
    /**
     * Stores the single result byte from index 0.
     */
    public static class PPCheckSecurityPassword extends PPResponse{
    	public byte checkResult;
		
		
		public PPCheckSecurityPassword(short cmd) {
			super(cmd);
			
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				
				int offset = 0;
				checkResult = dataInfo[offset];
			    PPUtils.logPrint(PPResponse.class, "checkResult" + checkResult);
		
			} else {
				PPUtils.logPrint(PPResponse.class, "PPCheckSecurityPassword::setData error !!!");
			}
		}
    }
    
    
    
    /**
     * checkResult is assigned only when the first byte is 1, so any other result leaves it at its
     * previous value, which is 0 on a new object.
     */
    public static class PPResetSecurityPassword extends PPResponse{
    	public byte checkResult;
		
		
		public PPResetSecurityPassword(short cmd) {
			super(cmd);
			
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				
				if(dataInfo[0] == 1)
				{
				int offset = 0;
				checkResult = dataInfo[offset];
			    PPUtils.logPrint(PPResponse.class, "checkResult" + checkResult);
				}
		
			} else {
				PPUtils.logPrint(PPResponse.class, "PPResetSecurityPassword::setData error !!!");
			}
		}
    }
    
    
    
    
    /**
     * Type at index 0, a 16-bit value at bytes 1 and 2 padded for byteToInt, and the result at
     * index 3.
     */
    public static class PPSetAlarmTimeInfoACK extends PPResponse{
    	public byte timeType;
		public int timeValue;	
    	public byte setResult;
    	
		
		
		public PPSetAlarmTimeInfoACK(short cmd) {
			super(cmd);
			
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				
				int offset = 0;
				
				this.timeType = dataInfo[offset];
				
				byte[] valuelen= new byte[4];
				System.arraycopy(dataInfo, 1, valuelen, 2, 2);
				this.timeValue = PPUtils.byteToInt(valuelen);
				
				this.setResult = dataInfo[3];
				
		
			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}
		}
    }
    
    
    
    
    
    
    
    /**
     * Layout from index 0: camID, editType, camType, then name, IP, port, user and password
     * strings, each length-prefixed, and finally the result byte. With lengths 4, 11, 2, 5 and 6,
     * the result is at 8+28 = 36.
     */
    public static class PPEditSingleCamACK extends PPResponse{
    	public byte authenticationNameLength;
		public byte authenticationPWDLength;
		public byte camNameLength;
		public byte camIPLength;
		public byte camPortLength;
		public byte editResult;
		/**
		 * Replaced on each call. The edit result goes to editResult on the ACK, not into this
		 * object.
		 */
		public EditSingleCamInfo editCamResponseInfo=null;
		
	    
		public PPEditSingleCamACK(short cmd) {
			super(cmd);
			
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				
				editCamResponseInfo = new EditSingleCamInfo();
				try {
				int offset = 0;
				editCamResponseInfo.camID = dataInfo[offset];
				PPUtils.logPrint(PPResponse.class,"editCamResponseInfo.camID" + editCamResponseInfo.camID);
				editCamResponseInfo.editType = dataInfo[1];  
				PPUtils.logPrint(PPResponse.class,"editCamResponseInfo.editType" + editCamResponseInfo.editType);
				
				editCamResponseInfo.camType = dataInfo[2]; 
				PPUtils.logPrint(PPResponse.class,"editCamResponseInfo.camType" + editCamResponseInfo.camType);
				
				camNameLength=dataInfo[3];
			    if(camNameLength>0){
					byte[] camNameLen = new byte[camNameLength];
			    	System.arraycopy(dataInfo, 4, camNameLen, 0, camNameLength);
			    	editCamResponseInfo.camName=PPUtils.UTF8ByteToString(camNameLen,camNameLength);
			    	PPUtils.logPrint(PPResponse.class,"editCamResponseInfo.camName" + editCamResponseInfo.camName);
			    	
			    }
		
			    // Each later length byte sits right after the text before it, so every position
			    // adds up the lengths decoded so far.
			    camIPLength=dataInfo[camNameLength+4];
				if(camIPLength>0){
					byte[] camIPLen = new byte[camIPLength];
					System.arraycopy(dataInfo, (int)(camNameLength+5), camIPLen, 0, camIPLength);
					editCamResponseInfo.camIP=PPUtils.UTF8ByteToString(camIPLen,(int)camIPLength);
					PPUtils.logPrint(PPResponse.class,"editCamResponseInfo.camIP" + editCamResponseInfo.camIP);
				}

				camPortLength=dataInfo[(int)(camNameLength+5+camIPLength)];
				if(camPortLength>0){
					byte[] camPortLen = new byte[camPortLength];
					System.arraycopy(dataInfo, (int)(camNameLength+6+camIPLength), camPortLen, 0, camPortLength);
					editCamResponseInfo.camPort=PPUtils.UTF8ByteToString(camPortLen,camPortLength);
					PPUtils.logPrint(PPResponse.class,"editCamResponseInfo.camPort" + editCamResponseInfo.camPort);
				}
				
				authenticationNameLength=dataInfo[(int)(camNameLength+6+camIPLength+camPortLength)];
				if(authenticationNameLength>0){
					byte[] authNameLen = new byte[authenticationNameLength];
					System.arraycopy(dataInfo, (int)(camNameLength+7+camIPLength+camPortLength), authNameLen, 0, authenticationNameLength);
					editCamResponseInfo.authenticationName=PPUtils.UTF8ByteToString(authNameLen,authenticationNameLength);
					PPUtils.logPrint(PPResponse.class,"editCamResponseInfo.authenticationName" + editCamResponseInfo.authenticationName);
				}
				
				authenticationPWDLength=dataInfo[camNameLength+7+camIPLength+camPortLength+authenticationNameLength];
				if(authenticationPWDLength>0){
					byte[] authPWDLen = new byte[authenticationPWDLength];
					System.arraycopy(dataInfo, camNameLength+8+camIPLength+camPortLength+authenticationNameLength, authPWDLen, 0, authenticationPWDLength);
					editCamResponseInfo.authenticationPWD=PPUtils.UTF8ByteToString(authPWDLen,authenticationPWDLength);
				}
							
				// The 8 counts the three header bytes and the five length bytes.
				editResult=dataInfo[camNameLength+8+camIPLength+camPortLength+authenticationNameLength+authenticationPWDLength];
				PPUtils.logPrint(PPResponse.class,"editResult" + editResult);
				} catch (RuntimeException e) {
					PPUtils.logPrint(PPResponse.class, "PPEditSingleCamACK::setData error !!!");
				}
		
			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}
		}
    }
    
    
    
    
    
    
    
    
    /**
     * Layout from index 0: camType, then name, IP, port, user and password strings, each
     * length-prefixed, then the add result and camID. With lengths 3, 9, 4, 0 and 0, the result is
     * at 6+16 = 22 and camID at 23.
     */
    public static class PPAddCamACK extends PPResponse{
		public byte camNameLength;
		public byte camIPLength;
		public byte camPortLength;
		public byte authenticationNameLength;
		public byte authenticationPWDLength;
		public AddCamResponseInfo addCamResponseInfo=null;
		

		public PPAddCamACK(short cmd) {
			super(cmd);
			
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				
				addCamResponseInfo = new AddCamResponseInfo();
				try {
				int offset = 0;
				
				addCamResponseInfo.camType = dataInfo[offset];
				PPUtils.logPrint(PPResponse.class,"addCamResponseInfo.camType"+addCamResponseInfo.camType);
		
				camNameLength=dataInfo[1];
			    if(camNameLength>0){
					byte[] camNameLen = new byte[camNameLength];
			    	System.arraycopy(dataInfo, 2, camNameLen, 0, camNameLength);
			    	addCamResponseInfo.camName=PPUtils.UTF8ByteToString(camNameLen,camNameLength);
			    	PPUtils.logPrint(PPResponse.class,"addCamResponseInfo.camName"+addCamResponseInfo.camName);
			    }
		
			    camIPLength=dataInfo[camNameLength+2];
				if(camIPLength>0){
					byte[] camIPLen = new byte[camIPLength];
					System.arraycopy(dataInfo, (int)(camNameLength+3), camIPLen, 0, camIPLength);
					addCamResponseInfo.camIP=PPUtils.UTF8ByteToString(camIPLen,(int)camIPLength);
					PPUtils.logPrint(PPResponse.class,"addCamResponseInfo.camIP"+addCamResponseInfo.camIP);
				}

				camPortLength=dataInfo[(int)(camNameLength+3+camIPLength)];
				if(camPortLength>0){
					byte[] camPortLen = new byte[camPortLength];
					System.arraycopy(dataInfo, (int)(camNameLength+4+camIPLength), camPortLen, 0, camPortLength);
					addCamResponseInfo.camPort=PPUtils.UTF8ByteToString(camPortLen,camPortLength);
					PPUtils.logPrint(PPResponse.class,"addCamResponseInfo.camPort"+addCamResponseInfo.camPort);
				}
				
				authenticationNameLength=dataInfo[(int)(camNameLength+4+camIPLength+camPortLength)];
				if(authenticationNameLength>0){
					byte[] authNameLen = new byte[authenticationNameLength];
					System.arraycopy(dataInfo, (int)(camNameLength+5+camIPLength+camPortLength), authNameLen, 0, authenticationNameLength);
					addCamResponseInfo.authenticationName=PPUtils.UTF8ByteToString(authNameLen,authenticationNameLength);
					PPUtils.logPrint(PPResponse.class,"addCamResponseInfo.authenticationName"+addCamResponseInfo.authenticationName);
				}
				
				authenticationPWDLength=dataInfo[camNameLength+5+camIPLength+camPortLength+authenticationNameLength];
				if(authenticationPWDLength>0){
					byte[] authPWDLen = new byte[authenticationPWDLength];
					System.arraycopy(dataInfo, camNameLength+6+camIPLength+camPortLength+authenticationNameLength, authPWDLen, 0, authenticationPWDLength);
					addCamResponseInfo.authenticationPWD=PPUtils.UTF8ByteToString(authPWDLen,authenticationPWDLength);
				}
							
				addCamResponseInfo.camAddResult=dataInfo[camNameLength+6+camIPLength+camPortLength+authenticationNameLength+authenticationPWDLength];
				PPUtils.logPrint(PPResponse.class,"addCamResponseInfo.camAddResult"+addCamResponseInfo.camAddResult);
			
				addCamResponseInfo.camID=dataInfo[camNameLength+7+camIPLength+camPortLength+authenticationNameLength+authenticationPWDLength];  			
				PPUtils.logPrint(PPResponse.class,"addCamResponseInfo.camID"+addCamResponseInfo.camID);
				} catch (RuntimeException e) {
					PPUtils.logPrint(PPResponse.class, "PPAddCamACK::setData error !!!");
				}
		
			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}
		}
    }
    
    
    
    /**
     * Fields are set only when the result byte at index 1 is 1 or 2, and both branches store the
     * same two bytes. Any other result leaves the fields unchanged.
     */
    public static class PPSetProfileDPInfoACK extends PPResponse{
    	public byte securityProfileID;
    	public byte updateResult;
		
		
		public PPSetProfileDPInfoACK(short cmd) {
			super(cmd);
			
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				
				if(dataInfo[1] == 1)
				{
				int offset = 0;
				this.securityProfileID = dataInfo[offset];
				this.updateResult = dataInfo[1];
			    PPUtils.logPrint(PPResponse.class, "updateResult" + updateResult);
				}
				else if(dataInfo[1] == 2)
				{
				int offset = 0;
				this.securityProfileID = dataInfo[offset];
				this.updateResult = dataInfo[1];
				PPUtils.logPrint(PPResponse.class, "updateResult" + updateResult);
				}
			
			} else {
				PPUtils.logPrint(PPResponse.class, "PPChangeSecurityPassword::setData error !!!");
			}
		}
    }
    
    /**
     * A detect point setting that pairs the detection fields with the per-profile active status
     * and attribute.
     */
    public static class SetProfileDPInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte detectPointID;
		public String detectPointName;
		public byte detectPointType;
		public byte detectPointAlarmDelayStatus;
		public byte detectPointActiveStatus;
		public byte detectPointAttribute;
    }
    
    /**
     * detectPointNumber is a count kept beside the list it describes.
     */
    public static class SetProfileDPList implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte securityProfileID;
		public String securityProfileName;
		public byte detectPointNumber;
		public ArrayList<SetProfileDPInfo> setProfileDPList = new ArrayList<SetProfileDPInfo>();
    }
    
    public static class SetSecurityProfile implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte securityProfileID;
		public byte result;
    }
    
    

    /**
     * Decodes a 16-bit port from bytes 0 and 1, padded into four bytes for byteToInt.
     */
    public static class PPQuerySipRegisterPortACK extends PPResponse{    	
    	public int port;  	 
		
		
		public PPQuerySipRegisterPortACK(short cmd) {
			super(cmd);
			
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){		
				int offset = 0;
				byte[] tempPort = new byte[4];
				System.arraycopy(dataInfo,offset,tempPort,2,2);					
				this.port = PPUtils.byteToInt(tempPort);
		
			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}
		}
    }
    
    
    /**
     * Reads the door ID and volume relative to start.
     */
    public static class PPQueryDoorSpeakerVolACK extends PPResponse{    	
    	public byte doorId;
    	public byte SpeakerVolume;
    		
		
		public PPQueryDoorSpeakerVolACK(short cmd) {
			super(cmd);
			
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){		
				int offset = start;				
				this.doorId = dataInfo[offset];
				offset++;
				this.SpeakerVolume = dataInfo[offset];	
			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}
		}
    }
    
    
    
    /**
     * Reads the door ID and result relative to start.
     */
    public static class PPAdjustDoorSpeakerVolACK extends PPResponse{    	
    	public byte doorId;
    	public byte result;
    		
		
		public PPAdjustDoorSpeakerVolACK(short cmd) {
			super(cmd);
			
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){		
				int offset = start;				
				this.doorId = dataInfo[offset];
				offset++;
				this.result = dataInfo[offset];	
			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}
		}
    }
    
    /**
     * Reads the door ID and status relative to start, like PPDoorStatusUpdateACK.
     */
    public static class PPQueryDoorStatusACK extends PPResponse{    	
    	public byte doorId;
    	public byte doorStatus;
    		
		
		public PPQueryDoorStatusACK(short cmd) {
			super(cmd);
			
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){		
				int offset = start;				
				this.doorId = dataInfo[offset];
				offset++;
				this.doorStatus = dataInfo[offset];
				PPUtils.logPrint(PPResponse.class, "doorStatus" + doorStatus);
				
			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}
		}
    }
    
    
    
    
    
    /**
     * Same two-byte layout as PPQueryDoorStatusACK, without the log line.
     */
    public static class PPDoorStatusUpdateACK extends PPResponse{    	
    	public byte doorId;
    	public byte doorStatus;
    		
		
		public PPDoorStatusUpdateACK(short cmd) {
			super(cmd);
			
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){		
				int offset = start;				
				this.doorId = dataInfo[offset];
				offset++;
				this.doorStatus = dataInfo[offset];				
			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}
		}
    }
    
    
    
    
    
   /**
    * Decodes a count at index 0, then fixed six-byte LinkageInfo records. Three records take 1+18
    * = 19 bytes.
    */
   public static class PPGetLinkageInfoACK extends PPResponse{  
	    public byte srcType;				 
	    public byte srcID;					 
	    public byte triggerStatus;       		 
	    public byte gearType;
	    public byte destID;        		     
	    public byte controlContent; 	     	 
	    public AllLinkageInfo allLinkageInfo=null;
    		
		
		public PPGetLinkageInfoACK(short cmd) {
			super(cmd);
			
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){		
				int offset = 0;
				allLinkageInfo = new AllLinkageInfo();
				try {
				allLinkageInfo.infoNumber = dataInfo[offset];
				offset +=1;
				int startPos = offset;
				for(byte i=0;i<allLinkageInfo.infoNumber;i++)
				{
					PPUtils.logPrint(PPResponse.class,"**************Process LinkageInfo "+(i+1)+"  Begin*************");
					LinkageInfo tempLinkageInfo = new LinkageInfo();
					// The order is source type, source ID, trigger status, gear type, destination
					// ID, control content.
					tempLinkageInfo.srcType=dataInfo[startPos];	
					tempLinkageInfo.srcID=dataInfo[startPos+1];
					tempLinkageInfo.triggerStatus=dataInfo[startPos+2];
					tempLinkageInfo.gearType=dataInfo[startPos+3];		
					tempLinkageInfo.destID=dataInfo[startPos+4];
					tempLinkageInfo.controlContent=dataInfo[startPos+5];
					allLinkageInfo.linkageInfoList.add(tempLinkageInfo);
					startPos += 6;
					}			
				} catch (RuntimeException e) {
					PPUtils.logPrint(PPResponse.class, "PPGetLinkageInfoACK::setData error !!!");
				}
			} else {
				PPUtils.logPrint(PPResponse.class, "PPGetSecurityProfileInfo::setData error !!!");
			}
		}
    }
    
    
    


    /**
     * Edit type 1 carries all six linkage bytes and the result at index 7. Edit type 2 has no
     * control content, so its result is at index 6. Any other edit type stores only editType.
     */
    public static class PPAddDeleteLinkageInfoACK extends PPResponse{    	
    	public byte editType;   	
    	public byte srcType;				 
        public byte srcID;					 
        public byte triggerStatus;       		 
        public byte gearType;
        public byte destID;        		   
        public byte controlContent;      	
        public byte editResult;
        
		public PPAddDeleteLinkageInfoACK(short cmd) {
			super(cmd);
			
		}

		public void setData(byte[] dataInfo, int start, int len) {
			
			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				byte offset = 0;
				this.editType = dataInfo[offset];
				if(this.editType == 0x01)
				{
					this.srcType = dataInfo[1];	
					this.srcID = dataInfo[2];
					this.triggerStatus = dataInfo[3];
					this.gearType = dataInfo[4];		
					this.destID = dataInfo[5];
					this.controlContent = dataInfo[6];
					this.editResult = dataInfo[7];
				}
				else if(this.editType == 0x02){
					this.srcType = dataInfo[1];	
					this.srcID = dataInfo[2];
					this.triggerStatus = dataInfo[3];
					this.gearType = dataInfo[4];		
					this.destID = dataInfo[5];
					this.editResult = dataInfo[6];
				}

			} else {
				PPUtils.logPrint(PPResponse.class, "PPGetSecurityProfileInfo::setData error !!!");
			}
		}
    }
   
    
    
    


    /**
     * Decodes a count at index 0, then records of index, name length and text, type, delay and
     * status, 5 + nameLen bytes each.
     */
    public static class PPGetDOInfoACK extends PPResponse{  
    		    public byte doAmount;				 
    		    public byte doNameLength;				
    		    public AllDOInfo allDOInfo = null;
    		    public PPGetDOInfoACK(short cmd) {
    		        super(cmd);
    		    }

    		    @Override
    		    public void setData(byte[] dataInfo, int start, int len) {

    		        if((dataInfo!=null) && (dataInfo.length >= (start+len))){
    		            allDOInfo = new AllDOInfo();
    		            try {
    		            int offset = 0;
    		            allDOInfo.doAmount = dataInfo[offset];
    		            offset +=1;
    		            // The byte counter stops at once when the count is zero or negative.
    		            byte index = 0;
    		            int startPos = offset;
    		            while(index < allDOInfo.doAmount)
    		            {
    		                PPUtils.logPrint(PPResponse.class,"**************Process DOInfo "+(index+1)+"  Begin*************");
    		                DOInfo tempdoInfo = new DOInfo();
    		                tempdoInfo.doIndex=dataInfo[startPos];
    		                doNameLength=dataInfo[startPos+1];
    		                PPUtils.logPrint(PPResponse.class,"tempdoInfo.doIndex = "+ tempdoInfo.doIndex);
    		                if(doNameLength>0)
    		                {
    		                    byte[] doname = new byte[doNameLength];
    		                    System.arraycopy(dataInfo, startPos+2, doname, 0, doNameLength);
    		                    tempdoInfo.doName = PPUtils.UTF8ByteToString(doname,doname.length);
    		                }

    		                tempdoInfo.doType=dataInfo[startPos+2+doNameLength];
    		                tempdoInfo.doDelayTime=dataInfo[startPos+3+doNameLength];
    		                tempdoInfo.doStatus=dataInfo[startPos+4+doNameLength];
    		                allDOInfo.doInfoList.add(tempdoInfo);
    		                startPos +=(5+doNameLength);
    		                index++;
    		                PPUtils.logPrint(PPResponse.class,"**************Process DOInfo "+(index)+"  End*************");
    		            }
    		            } catch (RuntimeException e) {
    		                PPUtils.logPrint(PPResponse.class, "PPGetDOInfoACK::setData error !!!");
    		            }
    		        }
    		        else
    		        {
    		            PPUtils.logPrint(PPResponse.class, "PPChangeSecurityPassword::setData error !!!");
    		        }
    		    }

    }
    
	/**
	 * One DO record. The delay time is a single signed byte.
	 */
	public static class DOInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte doIndex;					
		public String doName;					
		public byte doType;
		public byte doDelayTime;
		public byte doStatus;

		
	}
	
	/**
	 * doAmount is the wire count, and doInfoList holds the records that were parsed.
	 */
	public static class AllDOInfo implements Serializable{
		private static final long serialVersionUID = 1L;
    	public byte doAmount;
    	public ArrayList<DOInfo> doInfoList=new ArrayList<DOInfo>();		
	 }
	
	public static class SetDODelayTime implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte doIndex;
		public byte setType;
		public byte doDelayTime;
		public byte result;
	}
	
	public static class SetDOName implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte doIndex;
		public byte setType;
		public byte doName;
		public byte result;
	}
	
	public static class SetDOType implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte doIndex;
		public byte setType;
		public byte doType;
		public byte result;
	}
    
   
		/**
		 * Six single-byte fields in the order PPGetLinkageInfoACK reads them.
		 */
		public static class LinkageInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte srcType;				 
		public byte srcID;					 
		public byte triggerStatus;       		 
		public byte gearType;
		public byte destID;        		     
		public byte controlContent; 
		}
	
	/**
	 * infoNumber is the wire count, and linkageInfoList holds the parsed records.
	 */
	public static class AllLinkageInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte infoNumber;
		public ArrayList<LinkageInfo> linkageInfoList = new ArrayList<LinkageInfo>();
    }
	
	public static class AddLinkageInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte editType;
		public LinkageInfo linkageInfo;
		public byte result;
	}
	
	public static class DeleteLinkageInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte editType;
		public LinkageInfo linkageInfo;
		public byte result;
	}
    
    
    /**
     * Has no payload fields. setData ignores its input.
     */
    public static class PPCommunityNewsNoticeACK extends PPResponse{
    	
		public PPCommunityNewsNoticeACK(short cmd) {
			super(cmd);
		}

		public void setData(byte[] dataInfo, int start, int len) {}
    }
    
    
    
    /**
     * Filled by PPQueryCommunityNewsACK. flag and accessMode are bytes, and the rest are strings.
     */
    public static class CommunityNewsInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte flag;
		public byte accessMode;
		public String ipOrdomain;
		public String port;
		public String page;
		public String account;
		public String password;
    }
    
    
    /**
     * Layout from index 0: flag, accessMode, then host, port, page, account and password strings,
     * each length-prefixed. Each length byte follows the text before it, so a host of 12 puts the
     * port length at 15.
     */
    public static class PPQueryCommunityNewsACK extends PPResponse{
    	public byte ipOrdomainLength;
    	public byte portLength;
    	public byte pageLength;
    	public byte accountLength;
    	public byte passwordLength;
    	public CommunityNewsInfo communityNewsInfo = null;
    	
		public PPQueryCommunityNewsACK(short cmd) {
			super(cmd);
		}

		public void setData(byte[] dataInfo, int start, int len) {
			
			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				int offset = 0;
				communityNewsInfo = new CommunityNewsInfo();
				try {
				communityNewsInfo.flag = dataInfo[offset];
				communityNewsInfo.accessMode = dataInfo[1];
				
				ipOrdomainLength = dataInfo[2];
				if(ipOrdomainLength>0){
					byte[] ipOrdomainLen = new byte[ipOrdomainLength];
					System.arraycopy(dataInfo, 3, ipOrdomainLen, 0, ipOrdomainLength);
					communityNewsInfo.ipOrdomain = PPUtils.UTF8ByteToString(ipOrdomainLen, ipOrdomainLength);
				}
				
				portLength = dataInfo[ipOrdomainLength+3];
				if(portLength>0){
					byte[] portLen = new byte[portLength];
					System.arraycopy(dataInfo, ipOrdomainLength+4, portLen, 0, portLength);
					communityNewsInfo.port = PPUtils.UTF8ByteToString(portLen, portLength);
				}
				
				pageLength = dataInfo[ipOrdomainLength+4+portLength];
				if(pageLength>0){
					byte[] pageLen = new byte[pageLength];
					System.arraycopy(dataInfo, ipOrdomainLength+5+portLength, pageLen, 0, pageLength);
					communityNewsInfo.page = PPUtils.UTF8ByteToString(pageLen, pageLength);
				}
				
				accountLength = dataInfo[ipOrdomainLength+5+portLength+pageLength];
				if(accountLength>0){
					byte[] accountLen = new byte[accountLength];
					System.arraycopy(dataInfo, ipOrdomainLength+6+portLength+pageLength, accountLen, 0, accountLength);
					communityNewsInfo.account = PPUtils.UTF8ByteToString(accountLen, accountLength);
				}
				
				passwordLength = dataInfo[ipOrdomainLength+6+portLength+pageLength+accountLength];
				if(passwordLength>0){
					byte[] passwordLen = new byte[passwordLength];
					System.arraycopy(dataInfo, ipOrdomainLength+7+portLength+pageLength+accountLength, passwordLen, 0, passwordLength);
					communityNewsInfo.password = PPUtils.UTF8ByteToString(passwordLen, passwordLength);
				}
				} catch (RuntimeException e) {
					PPUtils.logPrint(PPResponse.class, "PPQueryCommunityNewsACK::setData error !!!");
				}
			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}
		}
    }
    
    
    
    /**
     * Has no payload fields. setData ignores its input.
     */
    public static class PPPlayEnvironmentGuardRing extends PPResponse{
    	
		public PPPlayEnvironmentGuardRing(short cmd) {
			super(cmd);
		}

		public void setData(byte[] dataInfo, int start, int len) {
			
		}
    }
    
    
    
    /**
     * Has no payload fields. setData ignores its input.
     */
    public static class PPNewCommunityMessageNoticeACK extends PPResponse{
    	
		public PPNewCommunityMessageNoticeACK(short cmd) {
			super(cmd);
		}

		public void setData(byte[] dataInfo, int start, int len) {}
    }
    

    /**
     * Decodes a dial plan. Result 1 is followed by a phone number type that picks layout A or B,
     * and results 2 to 4 only log. Both layouts are allocated on every call, and dialPlanContent
     * points at the one that was filled.
     */
    public static class PPQueryDialPlanACK extends PPResponse{
    	public byte result;
    	public byte currentPhoneNumberType;
    	public String egwNumber;
    	public byte egwNumberLength;
    	public byte fromLength;
    	public byte toLength;
    	public DialPlanContent dialPlanContent=null;
    	public DialPlanContentA dialPlanContentA=null;
    	public DialPlanContentB dialPlanContentB=null;
		

		public PPQueryDialPlanACK(short cmd) {
			super(cmd);
			
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				int offset = 0;
				// DialPlanContentA and DialPlanContentB are inner classes, so these instances take
				// this response as their enclosing instance.
				dialPlanContentA =  new DialPlanContentA();
				dialPlanContentB =  new DialPlanContentB();
				try {
				this.result = dataInfo[offset];
				if(this.result == 1)
				{
					this.currentPhoneNumberType = dataInfo[1];
					Log.d("PPQueryDialPlanACK", "currentPhoneNumberType" + this.currentPhoneNumberType);
					if(this.currentPhoneNumberType == 1)
					{
						dialPlanContentA.whetherInputBuilding = dataInfo[2];
						// Masking with 0xFF reads the byte as unsigned, so 0xC8 becomes 200, not
						// -56.
						dialPlanContentA.buildingFrom = (short)(dataInfo[3] & 0xFF);
						dialPlanContentA.buildingTo = (short)(dataInfo[4] & 0xFF);
						Log.d("PPQueryDialPlanACK", "dialPlanContentA.buildingTo = " + dialPlanContentA.buildingTo);
						
						dialPlanContentA.whetherInputHouseNumber = dataInfo[5];
						
						Log.d("PPQueryDialPlanACK", "dialPlanContentA.whetherInputHouseNumber = " + dialPlanContentA.whetherInputHouseNumber);
						byte[] houseNumberFromLen = new byte[4];
						// The house number bounds are two bytes each, at 6-7 and 8-9, padded into
						// four-byte buffers for byteToInt.
						System.arraycopy(dataInfo, 6, houseNumberFromLen, 2, 2);
						dialPlanContentA.houseNumberFrom = PPUtils.byteToInt(houseNumberFromLen);
						
						byte[] houseNumberToLen = new byte[4];
						System.arraycopy(dataInfo, 8, houseNumberToLen, 2, 2);
						dialPlanContentA.houseNumberTo = PPUtils.byteToInt(houseNumberToLen);
						
						dialPlanContentA.whetherInputNumberThis = dataInfo[10];
						dialPlanContentA.numberThisFrom = (short)(dataInfo[11] & 0xFF);
						dialPlanContentA.numberThisTo = (short)(dataInfo[12] & 0xFF);
						dialPlanContentA.whetherInputFloor = dataInfo[13];
						dialPlanContentA.floorFrom = (short)(dataInfo[14] & 0xFF);
						dialPlanContentA.floorTo = (short)(dataInfo[15] & 0xFF);
						dialPlanContentA.whetherInputFloorThis = dataInfo[16];
						dialPlanContentA.floorThisFrom = (short)(dataInfo[17] & 0xFF);
						dialPlanContentA.floorThisTo = (short)(dataInfo[18] & 0xFF);
						dialPlanContentA.whetherInputRoom = dataInfo[19];
						dialPlanContentA.roomFrom = (short)(dataInfo[20] & 0xFF);
						dialPlanContentA.roomTO = (short)(dataInfo[21] & 0xFF);
						Log.d("PPQueryDialPlanACK", "dialPlanContentA.roomFrom" + dialPlanContentA.roomFrom);
						Log.d("PPQueryDialPlanACK", "dialPlanContentA.roomTO" + dialPlanContentA.roomTO);
						
						// In layout A the gateway number length is at the fixed index 22, and its
						// text starts at 23.
						this.egwNumberLength = dataInfo[22];
						if(this.egwNumberLength > 0)
						{
							byte[] egwNumberLen = new byte[this.egwNumberLength];
							System.arraycopy(dataInfo, 23, egwNumberLen, 0, this.egwNumberLength);
							this.egwNumber = PPUtils.UTF8ByteToString(egwNumberLen, this.egwNumberLength);
						}
						dialPlanContent = dialPlanContentA;
					}
					else if(this.currentPhoneNumberType == 2)
					{
						this.fromLength = dataInfo[2];
						if(this.fromLength > 0)
						{
							byte[] fromLen = new byte[this.fromLength];
							System.arraycopy(dataInfo, 3, fromLen, 0, this.fromLength);
							dialPlanContentB.from = PPUtils.UTF8ByteToString(fromLen, this.fromLength);
							PPUtils.logPrint(PPResponse.class, "dialPlanContentB.from=" + dialPlanContentB.from);
						}
						
						// In layout B the to-length follows the from text, at 3 + fromLength. With
						// a from of 4 and a to of 4, the gateway number length is at 12.
						this.toLength = dataInfo[3 + this.fromLength];
						if(this.toLength > 0)
						{
							byte[] toLen = new byte[this.toLength];
							System.arraycopy(dataInfo, 4 + this.fromLength, toLen, 0, this.toLength);
							dialPlanContentB.to = PPUtils.UTF8ByteToString(toLen, this.toLength);
							PPUtils.logPrint(PPResponse.class, "dialPlanContentB.to=" + dialPlanContentB.to);
						}
						
						this.egwNumberLength = dataInfo[4 + this.fromLength + this.toLength];
						if(this.egwNumberLength > 0)
						{
							byte[] egwNumberLen = new byte[this.egwNumberLength];
							System.arraycopy(dataInfo, 5 + this.fromLength + this.toLength, egwNumberLen, 0, this.egwNumberLength);
							this.egwNumber = PPUtils.UTF8ByteToString(egwNumberLen, this.egwNumberLength);
						}
						dialPlanContent = dialPlanContentB;
					}
				}
				else if(this.result == 2)
				{
					PPUtils.logPrint(PPResponse.class, "CCP Failed");
				}
				else if(this.result == 3)
				{
					PPUtils.logPrint(PPResponse.class, "CMS Failed ");
				}
				else if(this.result == 4)
				{
					PPUtils.logPrint(PPResponse.class, "Other Failed");
				}
				} catch (RuntimeException e) {
					PPUtils.logPrint(PPResponse.class, "PPQueryDialPlanACK::setData error !!!");
				}

			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}
		}
    }
    
  
    /**
     * Decodes groups of call-out numbers relative to start. Each group is a type byte, an amount
     * byte, and that many entries made of an index byte and a length-prefixed number.
     */
    public static class PPQueryCallOutNumberACK extends PPResponse{    	
    	ArrayList<AllCallOutNumberInfo> allCallOutNumberList;
        		
    	public PPQueryCallOutNumberACK(short cmd) {
    		super(cmd);
    	
    	}
	
    	@Override
    	public void setData(byte[] dataInfo, int start, int len) {

    		if((dataInfo!=null) && (dataInfo.length >= (start+len))){		
    			// With an empty array or a zero len it returns early and leaves
    			// allCallOutNumberList null.
    			if((dataInfo.length == 0) || (len==0))
    			{
    				PPUtils.logPrint(PPResponse.class, "queryCallOutNumber..is null ..not have callOutNumber!");
    				return;
    			}
    			allCallOutNumberList = new ArrayList<AllCallOutNumberInfo>();
    			try {
    			int offset = start;
    			// The loop keeps going while at least two bytes (type and amount) remain. With
    			// start 0 and len 8, one group with a 4-byte number ends at offset 8, and 8 < 7
    			// fails, so the loop stops.
    			while(offset-start<len-1)
    			{
    				AllCallOutNumberInfo allInfo = new AllCallOutNumberInfo();
    				allInfo.callOutType = dataInfo[offset];
    				offset++;
    				allInfo.amount = dataInfo[offset];

    				// When the amount is not positive, the else branch steps past the amount byte,
    				// and callOutNumberInfoList stays null.
    				if(allInfo.amount>0)
    				{		
    					allInfo.callOutNumberInfoList = new ArrayList<CallOutNumberInfo>();
    					offset++;
    					for(byte i=0; i<allInfo.amount; i++)
    					{
    						CallOutNumberInfo info = new CallOutNumberInfo();
    						info.numberIndex = dataInfo[offset];
    						offset++;
    						byte numberLength = dataInfo[offset];
    						offset++;
    						info.outerNumber = PPUtils.UTF8ByteToString(PPUtils.subByteArray(dataInfo, offset, numberLength), numberLength);	
    						allInfo.callOutNumberInfoList.add(info);
    						// Unlike the other decoders, here offset ends on the byte after the
    						// text, so the next field is read without another increment.
    						offset +=numberLength;
    					}
    				}
    				else
    				{
    					offset++;
    				}
    				allCallOutNumberList.add(allInfo);
    			}
    			} catch (RuntimeException e) {
    				PPUtils.logPrint(PPResponse.class, "PPQueryCallOutNumberACK::setData error !!!");
    			}
    		} else {
    			PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
    		} 
    		
		}

    }
    

    
    /**
     * Reads the type, option and result relative to start.
     */
    public static class PPSetCallOutOptionsACK extends PPResponse{    	
    	public byte callOutType;
    	public byte option;
    	public byte result;  
    		
		public PPSetCallOutOptionsACK(short cmd) {
			super(cmd);
		}

		public void setData(byte[] dataInfo, int start, int len) {
			
			if((dataInfo!=null) && (dataInfo.length >= (start+len))){				
				int offset = start;				
				this.callOutType = dataInfo[offset];
				offset++;
				this.option = dataInfo[offset];
				offset++;
				this.result = dataInfo[offset];		
			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}
		}

    }
    
    
    /**
     * doIndex is at index 0 and controlType at index 1. Type 1 carries a name string, type 2 a DO
     * type byte and type 3 a delay byte, and each is followed by the setting result.
     */
    public static class PPSetDOACK extends PPResponse{    	
    	public byte doIndex;
    	public byte controlType;
    	public byte doNamelength;
    	public String doName;
    	public byte doType;
    	public byte doDelayTime;
    	public byte settingResult;
    		
    	public PPSetDOACK(short cmd) {
    		super(cmd);	
    	}
	
    	@Override
    	public void setData(byte[] dataInfo, int start, int len) {

    		if((dataInfo!=null) && (dataInfo.length >= (start+len))){
    			try {
    			byte offset = 1;
    			this.doIndex = dataInfo[0];
    			this.controlType = dataInfo[offset];

    			offset++;
    			if(this.controlType == 1)
    			{
    				this.doNamelength = dataInfo[offset];
    				// The result is read only inside the name branch, so for type 1 a zero-length
    				// name leaves settingResult unchanged.
    				if(this.doNamelength > 0)
    				{
    					byte[] doName = new byte[this.doNamelength];
    					System.arraycopy(dataInfo, offset+1, doName, 0, this.doNamelength);
    					this.doName = PPUtils.UTF8ByteToString(doName, doName.length);
    					this.settingResult = dataInfo[offset+1+this.doNamelength];
    				}
    			}
    			else if(this.controlType == 2)
    			{
    				this.doType = dataInfo[offset];
    				this.settingResult = dataInfo[offset+1];
    			}
    			else if(this.controlType == 3)
    			{
    				this.doDelayTime = dataInfo[offset];
    				this.settingResult = dataInfo[offset+1];
    			}
    			} catch (RuntimeException e) {
    				PPUtils.logPrint(PPResponse.class, "PPSetDOACK::setData error !!!");
    			}
    		} else {
    			PPUtils.logPrint(PPResponse.class, "PPGetSecurityProfileInfo::setData error !!!");
    		}
		}

    }
    
    
    /**
     * Reads the result at start, a length at start+1, then that many bytes of number.
     */
    public static class PPQueryBodNumberACK extends PPResponse{    	
    	public String number;
    	public byte result;
    		
		public PPQueryBodNumberACK(short cmd) {
			super(cmd);
		}

		public void setData(byte[] dataInfo, int start, int len) {
			
			if((dataInfo!=null) && (dataInfo.length >= (start+len))){				
				int offset = start;			
				try {
				this.result = dataInfo[offset];
				offset++;
				int length = dataInfo[offset];
				byte[] data = new byte[length];
				offset++;
				System.arraycopy(dataInfo, offset, data, 0, length);
				// Decoded with the platform default charset through new String, not through
				// PPUtils.UTF8ByteToString as the other strings are.
				this.number = new String(data);
				} catch (RuntimeException e) {
					PPUtils.logPrint(PPResponse.class, "PPQueryBodNumberACK::setData error !!!");
				}
			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}
		}

    }
    
    
    
    
    /**
     * For result 1, reads a fixed 21-byte number at indices 1 to 21 and the door status at 22, so
     * the array must hold at least 23 bytes. Other results only log.
     */
    public static class PPQueryBopDoorStatusACK extends PPResponse{    	
    	public byte result;
    	public String bodNumber;
    	public byte doorStatus;
    		

    	
		public PPQueryBopDoorStatusACK(short cmd) {
			super(cmd);
		
		}

		public void setData(byte[] dataInfo, int start, int len) {
			
			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				int offset = 0;	
				this.result = dataInfo[offset];
			    PPUtils.logPrint(PPResponse.class, "result" + result);	
			    if(this.result == 0x01)
			    {
					byte[] bodNumberLen = new byte[21];
					System.arraycopy(dataInfo, 1, bodNumberLen, 0, 21);
					bodNumber=PPUtils.UTF8ByteToString(bodNumberLen,21);
					PPUtils.logPrint(PPResponse.class,"bodNumber"+ bodNumber);
					
					this.doorStatus = dataInfo[22];
				    PPUtils.logPrint(PPResponse.class, "doorStatus" + doorStatus);
			    }
			    else if(this.result == 0x02)
			    {
			    	PPUtils.logPrint(PPResponse.class, "CCP Failed  ");
			    }
			    else if(this.result == 0x03)
			    {
			    	PPUtils.logPrint(PPResponse.class, "CMS Failed ");
			    }
			    else if(this.result == 0x04)
			    {
			    	PPUtils.logPrint(PPResponse.class, "Other Failed  ");
			    }
			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}
		}

    }


    /**
     * Reads the result and number type relative to start.
     */
    public static class PPQueryPhoneNumberTypeACK extends PPResponse{    	
    	public byte result;
    	public byte numberType;
    		
		public PPQueryPhoneNumberTypeACK(short cmd) {
			super(cmd);
		}

		public void setData(byte[] dataInfo, int start, int len) {
			
			if((dataInfo!=null) && (dataInfo.length >= (start+len))){				
				int offset = start;				
				this.result = dataInfo[offset];
				offset++;
				this.numberType = dataInfo[offset];
	
			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}
		}

    }
    
    
    
    
	/**
	 * One call-out number. numberIndex is the byte sent before the length-prefixed number.
	 */
	public static class CallOutNumberInfo   implements Serializable{	
		private static final long serialVersionUID = 1L;
		public byte numberIndex;
		public String outerNumber;
	}

    public static class AllCallOutNumberInfo implements Serializable{    	
		private static final long serialVersionUID = 1L;
		public byte callOutType;
    	public byte amount;
    	/**
    	 * Null when the group amount was not positive. Otherwise it holds the parsed entries.
    	 */
    	public ArrayList<CallOutNumberInfo> callOutNumberInfoList;
    }
    
    
    
    /**
     * One SGP entry from PPQuerySGPListInfoACK. Both strings stay null when their length is not
     * positive.
     */
    public static class SGPInfo   implements Serializable{	
		private static final long serialVersionUID = 1L;
		public byte index;
		public String phoneNumber;
		public String sgpName;
	}
    
    
    public static class AllSGPListInfo   implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte sgpNumber;
		public ArrayList<SGPInfo> SGPInfoList=new ArrayList<SGPInfo>();		
	 }



    /**
     * Decodes a count at index 0, then records of index byte, phone length and text, and name
     * length and text. An 11-byte phone and a 6-byte name give 3+11+6 = 20 bytes per record.
     */
    public static class PPQuerySGPListInfoACK extends PPResponse{
        public byte phoneNumberLength;
        public byte sgpNameLength;
        public AllSGPListInfo allSGPListInfo=null;
    		
		public PPQuerySGPListInfoACK(short cmd) {
			super(cmd);
		}

		public void setData(byte[] dataInfo, int start, int len) {
			
			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				int offset = 0;	
				allSGPListInfo = new AllSGPListInfo();
				try {
				allSGPListInfo.sgpNumber=dataInfo[offset];
				offset+=1;
				byte index = 0;
				int startPos=offset;
				while(index < allSGPListInfo.sgpNumber)
				{
					PPUtils.logPrint(PPResponse.class,"**************Process SGPInfo "+(index+1)+"  Start*************");
					SGPInfo tempSGPInfo=new SGPInfo();
					tempSGPInfo.index=dataInfo[startPos];
										
					phoneNumberLength=dataInfo[startPos+1];
					if(phoneNumberLength>0)
					{
					   byte[] phoneNumberLen = new byte[phoneNumberLength];
					   System.arraycopy(dataInfo, startPos+2, phoneNumberLen, 0, phoneNumberLength);
					   tempSGPInfo.phoneNumber=PPUtils.UTF8ByteToString(phoneNumberLen,phoneNumberLength);
					}
					sgpNameLength=dataInfo[startPos+2+phoneNumberLength];
					if(sgpNameLength>0){
						byte[] sgpNameLen = new byte[sgpNameLength];
				    	System.arraycopy(dataInfo, startPos+3+phoneNumberLength, sgpNameLen, 0, sgpNameLength);
				    	tempSGPInfo.sgpName=PPUtils.UTF8ByteToString(sgpNameLen,sgpNameLength);
				    }
				    allSGPListInfo.SGPInfoList.add(tempSGPInfo);
				   
					startPos+=(1+1+phoneNumberLength+1+sgpNameLength);
					index++;
					
				    PPUtils.logPrint(PPResponse.class,"**************Process SGPInfo "+(index)+"  End*************");
				}
				} catch (RuntimeException e) {
					PPUtils.logPrint(PPResponse.class, "PPQuerySGPListInfoACK::setData error !!!");
				}
			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}
		}
    }
    
    
    
    
    /**
     * One message header. year is a two-byte field widened to int, and the title is
     * length-prefixed.
     */
    public static class CommunityMessageInfo   implements Serializable{	
		private static final long serialVersionUID = 1L;
		public byte messageIndex;
		public byte messageType;
		public byte messageStatus;
		public byte sender;
		public byte month;
		public byte day;
		public byte hour;
		public byte minute;
		public String messageTitle;
		public int year;
    
	}
    
    
    
    /**
     * The result and total count come from the first two bytes, and the list holds the parsed
     * headers.
     */
    public static class AllCommunityMessageInfo implements Serializable{    	
		private static final long serialVersionUID = 1L;
		public byte result;
    	public byte totalMessage;
    	public ArrayList<CommunityMessageInfo> CommunityMessageInfoList=new ArrayList<CommunityMessageInfo>();
    }
    
    
/**
 * Decodes the result at index 0, the total at index 1, then headers of 4 single bytes, a 2-byte
 * year, 4 date and time bytes, and a length-prefixed title: 11 + titleLen bytes each, so a title
 * of 8 takes 19.
 */
public static class PPGetCommunityMessagesInfoACK extends PPResponse{    	
		
	    /**
	     * Package-private fields, so they can be read only from within com.android.sdk.network.
	     */
	    PPResponse.CommunityMessageInfo communityMessagesInfo = null;
		PPResponse.AllCommunityMessageInfo allCommunityMessagesInfo = null;
		public byte messagesTitleLength;
    
		
		public PPGetCommunityMessagesInfoACK(short cmd) {
			super(cmd);
		}

		public void setData(byte[] dataInfo, int start, int len) {
			
			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				
				allCommunityMessagesInfo = new AllCommunityMessageInfo();
				try {
				int offset = 0;	
				
				allCommunityMessagesInfo.result = dataInfo[offset];
				offset += 1;
				allCommunityMessagesInfo.totalMessage = dataInfo[offset];
				offset += 1;
				byte index = 0;
				int startPos=offset;
				while(index < allCommunityMessagesInfo.totalMessage )
				{
					PPUtils.logPrint(PPResponse.class,"**************Process CommunityMessagesInfo "+(index+1)+"  Start*************");
					CommunityMessageInfo tempCommunityMessagesInfo=new CommunityMessageInfo();
					tempCommunityMessagesInfo.messageIndex= dataInfo[startPos];
				    startPos++; 
				    tempCommunityMessagesInfo.messageType = dataInfo[startPos];
					startPos++;
					tempCommunityMessagesInfo.messageStatus= dataInfo[startPos];
					startPos++;
					tempCommunityMessagesInfo.sender= dataInfo[startPos];
					startPos++;

					byte[] tempYear = new byte[4];
					System.arraycopy(dataInfo, startPos, tempYear, 2, 2);
					tempCommunityMessagesInfo.year = PPUtils.byteToInt(tempYear);
					Log.d("PPResponse", "tempCommunityMessagesInfo.year=" + tempCommunityMessagesInfo.year);
                    
					startPos+=2;
					tempCommunityMessagesInfo.month= dataInfo[startPos];
					startPos++;
					tempCommunityMessagesInfo.day= dataInfo[startPos];
					startPos++;
					tempCommunityMessagesInfo.hour= dataInfo[startPos];
					startPos++;
					tempCommunityMessagesInfo.minute= dataInfo[startPos];
					startPos++;
					
					messagesTitleLength=dataInfo[startPos];
					if(messagesTitleLength>0)
					{
					    byte[] messagesTitlelen = new byte[messagesTitleLength];
					    System.arraycopy(dataInfo,startPos+1,messagesTitlelen,0,messagesTitleLength);
					    tempCommunityMessagesInfo.messageTitle = PPUtils.UTF8ByteToString(messagesTitlelen, messagesTitleLength);
					    Log.d("PPResponse", "tempCommunityMessagesInfo.messageTitle="	+ tempCommunityMessagesInfo.messageTitle);
					}
										
				    allCommunityMessagesInfo.CommunityMessageInfoList.add(tempCommunityMessagesInfo);
				   
					// startPos is on the title length byte here, so 1 + titleLen moves it to the
					// next record.
					startPos += (1+messagesTitleLength);
					index++;
					
				    PPUtils.logPrint(PPResponse.class,"**************Process CommunityMessageInfo "+(index)+"  End*************");
				}
				} catch (RuntimeException e) {
					PPUtils.logPrint(PPResponse.class, "PPGetCommunityMessagesInfoACK::setData error !!!");
				}
			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}
		}
    }    
    
    
    /**
     * Has no payload fields. setData ignores its input.
     */
    public static class PPUpdateCameraNoticeACK extends PPResponse{
    	
		public PPUpdateCameraNoticeACK(short cmd) {
			super(cmd);
		}

		public void setData(byte[] dataInfo, int start, int len) {}
    }
    
    
    /**
     * Reads the door ID and a status byte relative to start.
     */
    public static class PPOpenDoorACK extends PPResponse{    	
    	public byte doorId;
    	public byte messageStaus;
    		
		
		public PPOpenDoorACK(short cmd) {
			super(cmd);
			
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){		
				int offset = start;				
				this.doorId = dataInfo[offset];
				offset++;
				this.messageStaus = dataInfo[offset];				
			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}
		}
    }

    /**
     * Reads the result and delete result relative to start.
     */
    public static class PPDeleteCommunityMessagesInfoACK extends PPResponse{    	
    	public byte result;
    	public byte deleteResult;
    		
		
		public PPDeleteCommunityMessagesInfoACK(short cmd) {
			super(cmd);
			
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){		
				int offset = start;				
				this.result = dataInfo[offset];
				offset++;
				this.deleteResult = dataInfo[offset];	
			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}
		}
    }

    /**
     * Decodes five header bytes from start, then treats the rest of the declared range as UTF-8
     * message content.
     */
    public static class PPReadOneCommunityMessagesInfoACK extends PPResponse{    	
    	
		
		public readCommunityMessageInfo info;
		
		public PPReadOneCommunityMessagesInfoACK(short cmd) {
			super(cmd);
			
		}

		public void setData(byte[] dataInfo, int start, int len) {
			if((dataInfo!=null) && (dataInfo.length >= (start+len))){		
				int offset = start;
				this.info = new readCommunityMessageInfo();
				try {
				
				this.info.result = dataInfo[offset];
				offset++;
				this.info.messageIndex = dataInfo[offset];		
				offset++;
				this.info.messageType = dataInfo[offset];
				offset++;
				this.info.totalPackage = dataInfo[offset];
				offset++;
				this.info.packageIndex = dataInfo[offset];
				offset++;
				// The content length is start + len minus the five header bytes, so a len of 20
				// leaves 15 content bytes. A len under 5 gives a negative size, and the catch
				// below logs the resulting exception.
				byte[] temp = new byte[start + len - offset];
				System.arraycopy(dataInfo, offset, temp, 0, temp.length);
				this.info.messageContent = PPUtils.UTF8ByteToString(temp, temp.length);
				} catch (RuntimeException e) {
					PPUtils.logPrint(PPResponse.class, "PPReadOneCommunityMessagesInfoACK::setData error !!!");
				}
			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}
		}
    }
    
    /**
     * Holds one package of message content with its header bytes. The class name is kept exactly
     * as declared.
     */
    public static class readCommunityMessageInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public byte result;
		public byte messageIndex;
		public byte messageType;
		public byte totalPackage;
		public byte packageIndex;
		public String messageContent;
    }
    
    
    
    
    
    
    /**
     * Has no payload fields. setData ignores its input.
     */
    public static class PPAlertDetectACK extends PPResponse{
    	
		public PPAlertDetectACK(short cmd) {
			super(cmd);
		}

		public void setData(byte[] dataInfo, int start, int len) {}
    }
    
    
    /**
     * Reads the operation and its result relative to start.
     */
    public static class PPAutoDetectCameraACK extends PPResponse{
    	public byte operation;
    	public byte operationResult;
    	
		public PPAutoDetectCameraACK(short cmd) {
			super(cmd);
		}

		public void setData(byte[] dataInfo, int start, int len) {

			if((dataInfo!=null) && (dataInfo.length >= (start+len))){		
				int offset = start;				
				this.operation = dataInfo[offset];
				offset++;
				this.operationResult = dataInfo[offset];	
			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}
		}
    }
    
    
    /**
     * Layout from index 0: camType, then IP, port, user and password strings, each
     * length-prefixed, then actionType, oneStep and the control result. With lengths 11, 4, 5 and
     * 8, actionType is at 5+28 = 33, oneStep at 34 and the result at 35.
     */
    public static class PPControlCameraInfoACK extends PPResponse{
    	public ControlCameraInfo controlCameraInfo = null;
    	public byte camIPLength;
    	public byte camPortLength;
    	public byte authenticationNameLength;
    	public byte authenticationPWDLength;
    	public byte controlResult;

		public PPControlCameraInfoACK(short cmd) {
			super(cmd);
		}

		public void setData(byte[] dataInfo, int start, int len) {

		if((dataInfo!=null) && (dataInfo.length >= (start+len))){		
			controlCameraInfo = new ControlCameraInfo(); 
			int offset = 0;		
			
			try {
			controlCameraInfo.camType = dataInfo[offset];
	
		    camIPLength=dataInfo[1];
		    if(camIPLength>0){
				byte[] camIPLen = new byte[camIPLength];
		    	System.arraycopy(dataInfo, 2, camIPLen, 0, camIPLength);
		    	controlCameraInfo.camIP=PPUtils.UTF8ByteToString(camIPLen,camIPLength);
		    }

		    camPortLength=dataInfo[camIPLength+2];
			if(camPortLength>0){
				byte[] camPortLen = new byte[camPortLength];
				System.arraycopy(dataInfo, camIPLength+3, camPortLen, 0, camPortLength);
				controlCameraInfo.camPort=PPUtils.UTF8ByteToString(camPortLen,camPortLength);
			}
	
			authenticationNameLength=dataInfo[camIPLength+3+camPortLength];
			if(authenticationNameLength>0){
				byte[] authNameLen = new byte[authenticationNameLength];
				System.arraycopy(dataInfo, camIPLength+4+camPortLength, authNameLen, 0, authenticationNameLength);
				controlCameraInfo.authName=PPUtils.UTF8ByteToString(authNameLen,authenticationNameLength);
			}
			
			authenticationPWDLength=dataInfo[camIPLength+4+camPortLength+authenticationNameLength];
			if(authenticationPWDLength>0){
				byte[] authPWDLen = new byte[authenticationPWDLength];
				System.arraycopy(dataInfo, camIPLength+5+camPortLength+authenticationNameLength, authPWDLen, 0, authenticationPWDLength);
				controlCameraInfo.authPWD=PPUtils.UTF8ByteToString(authPWDLen,authenticationPWDLength);
			}
			
			controlCameraInfo.actionType=dataInfo[camIPLength+5+camPortLength+authenticationNameLength+authenticationPWDLength];
			controlCameraInfo.oneStep=dataInfo[camIPLength+6+camPortLength+authenticationNameLength+authenticationPWDLength];
			controlResult=dataInfo[camIPLength+7+camPortLength+authenticationNameLength+authenticationPWDLength];
			} catch (RuntimeException e) {
				PPUtils.logPrint(PPResponse.class, "PPControlCameraInfoACK::setData error !!!");
			}
	
		} else {
			PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
		}
	}
    }
    
    
    /**
     * Same layout as PPControlCameraInfoACK up to the password, followed by a length-prefixed
     * video port string that is stored on the ACK.
     */
    public static class PPGetCameraVideoACK extends PPResponse{
    	public CameraVideoInfo cameraVideoInfo = null;
    	public byte camIPLength;
    	public byte camPortLength;
    	public byte authenticationNameLength;
    	public byte authenticationPWDLength;
    	public byte videoPortLength;
    	public String videoPort;

		public PPGetCameraVideoACK(short cmd) {
			super(cmd);
		}

		public void setData(byte[] dataInfo, int start, int len) {

		if((dataInfo!=null) && (dataInfo.length >= (start+len))){		
			cameraVideoInfo = new CameraVideoInfo(); 
			int offset = 0;		
			
			try {
			cameraVideoInfo.camType = dataInfo[offset];
			PPUtils.logPrint(PPResponse.class,"cameraVideoInfo.camType" + cameraVideoInfo.camType);
	
		    camIPLength=dataInfo[1];
		    if(camIPLength>0){
				byte[] camIPLen = new byte[camIPLength];
		    	System.arraycopy(dataInfo, 2, camIPLen, 0, camIPLength);
		    	cameraVideoInfo.camIP=PPUtils.UTF8ByteToString(camIPLen,camIPLength);
		    	PPUtils.logPrint(PPResponse.class,"cameraVideoInfo.camIP" + cameraVideoInfo.camIP);
		    }

		    camPortLength=dataInfo[camIPLength+2];
			if(camPortLength>0){
				byte[] camPortLen = new byte[camPortLength];
				System.arraycopy(dataInfo, (int)(camIPLength+3), camPortLen, 0, camPortLength);
				cameraVideoInfo.camPort=PPUtils.UTF8ByteToString(camPortLen,(int)camPortLength);
				PPUtils.logPrint(PPResponse.class,"cameraVideoInfo.camPort" + cameraVideoInfo.camPort);
			}
	
			authenticationNameLength=dataInfo[(int)(camIPLength+3+camPortLength)];
			if(authenticationNameLength>0){
				byte[] authNameLen = new byte[authenticationNameLength];
				System.arraycopy(dataInfo, (int)(camIPLength+4+camPortLength), authNameLen, 0, authenticationNameLength);
				cameraVideoInfo.authName=PPUtils.UTF8ByteToString(authNameLen,authenticationNameLength);
				PPUtils.logPrint(PPResponse.class,"cameraVideoInfo.authName" + cameraVideoInfo.authName);
			}
			
			authenticationPWDLength=dataInfo[camIPLength+4+camPortLength+authenticationNameLength];
			if(authenticationPWDLength>0){
				byte[] authPWDLen = new byte[authenticationPWDLength];
				System.arraycopy(dataInfo, camIPLength+5+camPortLength+authenticationNameLength, authPWDLen, 0, authenticationPWDLength);
				cameraVideoInfo.authPWD=PPUtils.UTF8ByteToString(authPWDLen,authenticationPWDLength);
			}
						
			// The 5 counts camType and the four length bytes read before this one.
			videoPortLength=dataInfo[camIPLength+5+camPortLength+authenticationNameLength+authenticationPWDLength];
			if(videoPortLength>0){
				byte[] videoPortLen = new byte[videoPortLength];
				System.arraycopy(dataInfo, camIPLength+6+camPortLength+authenticationNameLength+authenticationPWDLength, videoPortLen, 0, videoPortLength);
				videoPort=PPUtils.UTF8ByteToString(videoPortLen,videoPortLength);
				PPUtils.logPrint(PPResponse.class,"videoPort" + videoPort);	
			}					  			
			} catch (RuntimeException e) {
				PPUtils.logPrint(PPResponse.class, "PPGetCameraVideoACK::setData error !!!");
			}
	
		} else {
			PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
		}
	}
    }


		
	/**
	 * One camera from PPQueryCamACK: three single bytes followed by five strings.
	 */
	public static class CamInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public byte 	camID;
		public byte 	camType;
		public byte     camSubType;
		public String 	camName;					
		public String 	camIP;									
		public String 	camPort;
		public String 	authName;
		public String 	authPwd;
	}


	/**
	 * camNumber is the wire count, and camInfoList holds the parsed cameras.
	 */
	public static class AllCamInfo implements Serializable{
	  private static final long serialVersionUID = 1L;
	  public byte camNumber;
	  public ArrayList<CamInfo> camInfoList=new ArrayList<CamInfo>();		
	 }

	
	/**
	 * Decodes a camera count at start, then records of ID, type, subType and five length-prefixed
	 * strings (name, IP, port, user, password). It uses the pattern where offset points at the
	 * last byte consumed.
	 */
	public static class PPQueryCamACK extends PPResponse{
		public AllCamInfo allInfo; 
		
		public PPQueryCamACK(short cmd) {
			super(cmd);
		}
		
		public void setData(byte[] dataInfo,int start ,int len){
			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				allInfo = new AllCamInfo();
				int offset = start;
				try {
				allInfo.camNumber = dataInfo[offset];
				if(allInfo.camNumber > 0)
				{
					for(int i =0;i<allInfo.camNumber;i++)
					{
						CamInfo info = new CamInfo();
						// This increment also steps past the last byte of the previous record,
						// because each string leaves offset on its final text byte.
						offset +=1;
									
						info.camID = dataInfo[offset];
						offset +=1;
						
						info.camType = dataInfo[offset];
						offset +=1;
						
						info.camSubType = dataInfo[offset];
						
						offset +=1;
						
						byte temp = dataInfo[offset];
						

						if(temp>0)
						{
							offset +=1;
							info.camName = PPUtils.UTF8ByteToString(PPUtils.subByteArray(dataInfo, offset, temp), temp);
							// With a name of 6 whose text starts at 20, offset ends at 25, and the
							// next += 1 lands on the IP length at 26.
							offset +=(temp - 1);
						}
						offset +=1;
						temp = dataInfo[offset];	
						if(temp>0)
						{
							offset +=1;
							info.camIP = PPUtils.UTF8ByteToString(PPUtils.subByteArray(dataInfo, offset, temp), temp);
							offset +=(temp - 1);
						}
						offset +=1;
						temp = dataInfo[offset];
						if(temp>0)
						{
							offset +=1;
							info.camPort = PPUtils.UTF8ByteToString(PPUtils.subByteArray(dataInfo, offset, temp), temp);
							offset +=(temp - 1);
						}
						offset +=1;
						temp = dataInfo[offset];
						if(temp>0)
						{
							offset +=1;
							info.authName = PPUtils.UTF8ByteToString(PPUtils.subByteArray(dataInfo, offset, temp), temp);
							offset +=(temp - 1);
						}
						offset +=1;
						temp = dataInfo[offset];
						if(temp>0)
						{
							offset +=1;
							info.authPwd = PPUtils.UTF8ByteToString(PPUtils.subByteArray(dataInfo, offset, temp), temp);
							offset +=(temp - 1);
						}
								

						allInfo.camInfoList.add(info);
					}
				}
				} catch (RuntimeException e) {
					PPUtils.logPrint(PPResponse.class, "PPQueryCamACK::setData error !!!");
				}
			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}
			
		}
	}
	
	
	/**
	 * Reads the result, call-out type and number index relative to start, then a length-prefixed
	 * number. The fields are package-private.
	 */
	public static class PPSetCallOutNumberACK extends PPResponse{
		byte result;
		byte callOutType;
		byte numberIndex;
		String outerNumber;
		
		public PPSetCallOutNumberACK(short cmd){
			super(cmd);
		}
		
		@Override
		public void setData(byte[] dataInfo, int start, int len) {
			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				int offset = start;
				try {
				result = dataInfo[offset];
				offset++;
				callOutType = dataInfo[offset];
				offset++;
				numberIndex = dataInfo[offset];
				offset++;
				byte length = dataInfo[offset];
				offset++;
				outerNumber = PPUtils.UTF8ByteToString(PPUtils.subByteArray(dataInfo, offset, length), length);
				} catch (RuntimeException e) {
					PPUtils.logPrint(PPResponse.class, "PPSetCallOutNumberACK::setData error !!!");
				}
			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}		
		}

	}
	
	
	/**
	 * Reads the call-out type and option relative to start.
	 */
	public static class PPQueryCallOutOptionsACK extends PPResponse{
		public byte callOutType;
		public byte option;
		
		public PPQueryCallOutOptionsACK(short cmd){
			super(cmd);
		}

		@Override
		public void setData(byte[] dataInfo, int start, int len) {
			if((dataInfo!=null) && (dataInfo.length >= (start+len))){
				int offset = start;
				callOutType = dataInfo[offset];
				offset++;
				option = dataInfo[offset];
			} else {
				PPUtils.logPrint(PPResponse.class, "PPZWaveAuthenticationInfoACK::setData error !!!");
			}		
		}
		
	}


}
