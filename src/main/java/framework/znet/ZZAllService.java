/*
 * Entry point for business requests: toService wraps a parameter map in an encrypted envelope, and
 * serviceQueryByObj hands it to HttpHelper. HttpHelper's callbacks are then forwarded to a
 * ServiceHelperDelegate. That delegate sits in a static field that each serviceQueryByObj call
 * replaces and serviceWithReqObj reads, so the replacement must come first.
 */
package framework.znet;

import android.util.Base64;

import com.brasadex.lidao.util.LogUtil;

import framework.threeDes.ThreeDesUtil;
import framework.util.JsonUtil;
import framework.znet.HttpHelper.HTTPHelperDelegate;
import framework.znet.InterfaceConfig.HttpHelperTag;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 提供给业务层的工具类
 * 提供一个toService公共方法
 * 
 */
public class ZZAllService extends ServiceHelper {
	/**
	 * Shared by all callers; serviceWithReqObj copies it when a request starts, so a later
	 * replacement does not redirect that request's callbacks.
	 */
	public static ServiceHelperDelegate serviceHelperDelegate;
	private static volatile ZZAllService sharedInstance;

	private ZZAllService() {
	}

	public static ZZAllService sharedInstance() {
		if (sharedInstance == null) {
			synchronized (ZZAllService.class) {
				if (sharedInstance == null) {
					sharedInstance = new ZZAllService();
				}
			}
		}
		return sharedInstance;
	}

	/**
	 * 提供外部调用接口
	 * @param method 公联接口名称
	 * @param obj  原报文参数
	 * @param serDelegate
	 * @param tag serviceQueryByObj() HTTP服务请求
	 */
	public void toService(String method,Map<String, Object> obj,
			ServiceHelperDelegate serDelegate, HttpHelperTag tag) {
		Map<String, Object>param=new HashMap<String, Object>();
		param.put("cmdId", method);
		param.put("merId", HttpConfig.MERID);
		
		try {
			// obj is turned into JSON, its bytes are encrypted with ThreeDesUtil, and the result
			// is Base64-encoded.
			String reqData= Base64.encodeToString(ThreeDesUtil.encrypt(JsonUtil.objetcToJson(obj).getBytes()), Base64.DEFAULT);
			param.put("reqData",reqData);
		} catch (Exception e) {
			// If any of these steps fails, the request is still sent, only without reqData.
			LogUtil.w(e);
		}	
		
		this.serviceQueryByObj(param,serDelegate,tag);

	}
	/**
	 * 统一的外部调用接口 {@link ServiceHelperDelegate}
	 * @param obj  许多不同的逻辑业务报文参数
	 * @param serDelegate
	 * @param tag serviceQueryByObj() HTTP服务请求
	 */
	@Override
	public void serviceQueryByObj(Object obj,
			ServiceHelperDelegate serDelegate, HttpHelperTag tag) {
		serviceHelperDelegate = serDelegate;
		if (obj == null) {
			// A null body never reaches the network; the delegate gets validateFailed with an
			// empty message.
			serviceHelperDelegate.validateFailed(tag, "");
		} else {
			serviceWithReqObj((Map<String, String>) obj, tag);
		}
	}

	//使用HttpHelper的sharedInstance方法调用HttpHelper中的requestWithObj
	public static void serviceWithReqObj(Object reqObj, HttpHelperTag tag) {
		final ServiceHelperDelegate delegate = serviceHelperDelegate;
		HTTPHelperDelegate httpDelegate = new HTTPHelperDelegate() {
			@Override
			public void requestSuccess(HttpHelperTag tag,
					Object responseObj) {
				delegate.gainDataSuccess(tag, responseObj);
			}

			@Override
			public void requestStart(HttpHelperTag tag) {
				delegate.gainDataStart(tag);
			}

			@Override
			public void requestFailed(HttpHelperTag tag, String errorInfo) {
				delegate.gainDataFailed(tag, errorInfo);
			}
		};
		try {
			HttpHelper.sharedInstance().requestWithObj(reqObj, httpDelegate,
					tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
