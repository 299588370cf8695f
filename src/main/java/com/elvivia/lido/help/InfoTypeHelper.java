/*
 * Fetches the info type list from the server and flattens its nested tree into a shared static map
 * keyed by type id, linking each entry into its parent's child list. queryInfoType resets the map
 * and posts the request. On success it parses the array and, if arguments and a listener were
 * given, calls openView with those arguments. checkAndGet queries only when the map is null or
 * empty.
 */
package com.elvivia.lido.help;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.entity.InfoType;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoTypeHelper {
	
    public static final String OPEN_ACTION_KEY = "open_action";
    
	public static Map<String , InfoType> infoTypeMap;
	
	
	
	public static void queryInfoType(Context context){
		queryInfoType(context,null,null);
	}
	
	
	public static void queryInfoType(Context context,final InfoTypeListener listener,Bundle arguments){
		// The map is replaced before the request, so it stays empty until a response is parsed,
		// and checkAndGet calls in the meantime query again.
		infoTypeMap = new HashMap<String, InfoType>();
		
		RequestParams params = RequestParamsBuilder.begin()
                .addToken()
                .addUserInfo().end();
		
		BusinessResponseHandler respHandler = new BusinessResponseHandler(context,arguments!=null,false) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				JSONArray jsonArr = response.optJSONArray("info_type_list");
				parseInfoType(jsonArr);
				if(extra!=null&&extra instanceof Bundle&&listener!=null){
					listener.openView((Bundle)extra);
				}else{
					LogUtil.i("InfoTypeHelper", "extra is null");
				}
			}
		};
        // The arguments travel as extra and come back into onBusinessSuccess, where a Bundle extra
        // plus a listener triggers openView.
        respHandler.setExtra(arguments);
        HttpUtil.post("https://203.0.113.10/community/rest/info/queryInfoType", params, respHandler);
	}
	
	public static void parseInfoType(JSONArray jsonArr){
		if(jsonArr==null){
			return;
		}
		Gson gson = new Gson();
		for(int i=0;i<jsonArr.length();i++){
			JSONObject jsonObject = jsonArr.optJSONObject(i);
			InfoType infoType =  gson.fromJson(jsonObject.toString(), InfoType.class);
			// Each parsed type starts with an empty child list, so children found later in this
			// pass can be appended to it.
			infoType.setChildList(new ArrayList<InfoType>());
			infoTypeMap.put(infoType.getInfo_type_id(), infoType);
			InfoType pInfoType = infoTypeMap.get(infoType.getParent_id());
			if(pInfoType!=null){
				pInfoType.getChildList().add(infoType);
			}
			JSONArray childArr = jsonObject.optJSONArray("child_list");
	        if(childArr!=null){
	        	infoType.setHasChild(true);
	        	// The recursive call fills the same static map, so nested types are stored flat
	        	// alongside their parents.
	        	parseInfoType(childArr);
	        }
		}
	}
	
	public static boolean checkAndGet(Context context,final InfoTypeListener listener,Bundle arguments){
		// A true result means cached types can be used now. A false result means an asynchronous
		// query was started.
		boolean result = infoTypeMap!=null&&!infoTypeMap.isEmpty();
		if(!result){
			queryInfoType(context,listener,arguments);
		}
		return result;
	}
	
	public static interface InfoTypeListener{
		void openView(Bundle arguments);
	}
	
}
