/*
 * Reports an error text to a remote endpoint by posting it with an app type tag and the OS
 * version. Empty input is skipped and long text is cut.
 */
package com.elvivia.lido.util;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.RequestParamsUtil;

public class SendErrorUtil {
	
	public static void sendServerError(Context ctx,String content){
		
		if(!StringUtil.isEmpty(content)){
			
			String errorContent = content;
			
			// Caps the body at 8000 characters. A 10000-character text is sent as its first 8000
			// characters, while one of exactly 8000 is sent whole.
			if(content.length() > 8000){
				
				errorContent = content.substring(0, 8000);
			}
			RequestParams params = RequestParamsBuilder.begin()
					.add("appType", "server_error")
					.add("errorContent", errorContent)
					.add("osVersion", RequestParamsUtil.getOsVersion())
					.end();
				
				// Posts to a fixed endpoint, with the caller's context passed to the response
				// handler.
				HttpUtil.post("https://203.0.113.10/community/freelyorder/rest/sendAppError",params,new BusinessResponseHandler(ctx, false, false, false));
		}
	}

}
