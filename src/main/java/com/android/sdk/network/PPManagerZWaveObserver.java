package com.android.sdk.network;

/**
 * class PPManagerZWaveObserver
 * Description: group event to different function to notify the specific command result
 */
public abstract class PPManagerZWaveObserver implements PPManagerObserver {
	/*
	 * Dispatches a response to the matching callback by its command ID and,
	 * for Z-Wave ACKs, by the Z-Wave command type.
	 */
	@Override
	public void notify(PPResponse data) {
		// Every callback below is an empty default, so a subclass overrides only the ones it
		// needs; unmatched command IDs and ACK types are dropped without any callback.
		switch (data.getPPCommandID()) {
		case 20510:
			// Each cast assumes the response for this command ID is that PPResponse subclass; any
			// other type throws ClassCastException.
			PPResponse.PPZWaveAuthenticationInfoACK authenticationInfo = (PPResponse.PPZWaveAuthenticationInfoACK)data;
			onZWaveAuthenticationInfoResponse(authenticationInfo.userName, authenticationInfo.password, authenticationInfo.httpPort);
			break;
			
		case -28647:
			PPResponse.PPZWaveACK zwave_ack = (PPResponse.PPZWaveACK)data;

			// The ACK type decides which field of zwave_ack carries the payload; the other fields
			// are not read.
			switch (zwave_ack.zwaveCmdType) {
			case -12287:
				// Fires one callback per device. The count comes from totalDeviceNumber, so it
				// must not exceed deviceList's size or get throws IndexOutOfBoundsException.
				for (int i = 0; i < zwave_ack.allDeviceInfo.totalDeviceNumber; i++) {
					onDeviceStatusNofity(zwave_ack.allDeviceInfo.deviceList.get(i));
				}
				break;
			// Types -12286 and 20482 both go to onSceneInfoResponse, and -12284 and 20481 both go
			// to onAreaInfoResponse.
			case -12286:
				onSceneInfoResponse(zwave_ack.allSceneInfo);
				break;
			case -12284:
				onAreaInfoResponse(zwave_ack.allAreaInfo);
				break;
			case 20481:
				onAreaInfoResponse(zwave_ack.allAreaInfo);
				break;
			case 20482:
				onSceneInfoResponse(zwave_ack.allSceneInfo);
				break;
			case 20483:
				onAreaDevicesResponse(zwave_ack.allDeviceInfo);
				break;
			case 20484:
				onDeviceByTypeResponse(zwave_ack.allDeviceByTypeInfo);
				break;
			case 20487:
				onEditMobusACSettingResponse(zwave_ack.editMobusACSettingACK);
				break;
			case 20488:
				onAddMobusACSettingResponse(zwave_ack.addMobusACSettingACK);
				break;
			case 20489:
				onDeleteMobusACSettingResponse(zwave_ack.deleteMobusACSettingACK);
				break;

			case 20490:
				onGetScheduleInfoResponse(zwave_ack.getScheduleInfoAck);
				break;
			case 20491:
				onEditScheduleInfoResponse(zwave_ack.editScheduleInfoAck);
				break;
			case 20494:
				onACPowerHistoryData(zwave_ack.acPowerInfo);
				break;
				
			default:
				break;
			}
			break;

		// These 20490 and 20487 are outer command IDs, separate from the same numbers used as ACK
		// types in the inner switch.
		case 20490:
			PPResponse.PPChangeSceneACK change_scene_ack = (PPResponse.PPChangeSceneACK)data;
			onChangeSceneResponse(change_scene_ack.result);
			break;

		case 20487:
			PPResponse.PPSetSceneInfoACK set_scene_info_ack = (PPResponse.PPSetSceneInfoACK)data;
			// A set-scene-info result is delivered through onChangeSceneResponse, the same
			// callback as a change-scene result.
			onChangeSceneResponse(set_scene_info_ack.result);
			break;

		case -28667:
			// The event and the ack share one response type, and both hand over the full scene
			// list.
			PPResponse.PPCurrentSceneUpdatedEVTOrAck current_scene_updated_EVT = (PPResponse.PPCurrentSceneUpdatedEVTOrAck)data;
			onSceneInfoResponse(current_scene_updated_EVT.allSceneInfo);
			break;
			
		default:
			break;
		}
	}



	/**
	 * notify information for all areas
	 *
	 * @param : areaInfo
	 */
	public void onAreaInfoResponse(PPResponse.AllAreaInfo areaInfo) {

	}

	/**
	 * notify device information for specific area
	 *
	 * @param : deviceInfo
	 */
	public void onAreaDevicesResponse(PPResponse.AllDeviceInfo deviceInfo) {

	}

	/**
	 * notify device information by device type
	 *
	 * @param : deviceByTypeInfo
	 */
	public void onDeviceByTypeResponse(PPResponse.AllDeviceByTypeInfo deviceByTypeInfo) {

	}

	/**
	 * notify information for all scenes
	 *
	 * @param : sceneInfo
	 */
	public void onSceneInfoResponse(PPResponse.AllSceneInfo sceneInfo) {

	}

	/**
	 * notify the result for edit modbus acset
	 */
	public void onEditMobusACSettingResponse(PPResponse.EditMobusACSettingACK editMobusACSettingAck){

	}

	/**
	 * notify the result of add modbus Acset
	 */
	public void onAddMobusACSettingResponse(PPResponse.AddMobusACSettingACK addMobusACSettingAck){

	}

	/**
	 * notify the result of delete modbus Acset
	 */
	public void onDeleteMobusACSettingResponse(PPResponse.DeleteMobusACSettingACK deleteMobusACSettingAck){

	}

	/**
	 * notify the result of get schedule info
	 */
	public void onGetScheduleInfoResponse(PPResponse.GetScheduleInfo scheduleInfoAck) {

	}
	
	/**
	 * notify the result of edit schedule info
	 */
	public void onEditScheduleInfoResponse(PPResponse.EditScheduleInfo editScheduleInfoAck) {

	}
	
	/**
	 * notify the result for edit scene info
	 *
	 * @param : result
	 */
	public void onEditSceneInfoResponse(byte result){

	}


	/**
	 * notify the result for change scene
	 *
	 * @param : result
	 */
	public void onChangeSceneResponse(byte result){

	}

	/**
	 * notify the result for get zwave authentication information
	 *
	 * @param : username
	 * @param : password
	 * @param : http_port
	 */
	public void onZWaveAuthenticationInfoResponse(String username, String password, int http_port) {
		
	}

	/**
	 * notify the device state change
	 *
	 * @param : deviceinfo
	 */
	public void onDeviceStatusNofity(PPResponse.DeviceInfo deviceinfo){

	}
	
	
	public void onACPowerHistoryData(PPResponse.GetACPowerACK acPowerInfo){
		
	}

}
