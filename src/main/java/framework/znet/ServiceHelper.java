package framework.znet;

import framework.znet.InterfaceConfig.HttpHelperTag;

/**
 * 业务请求的基类：发请求，结果交给ServiceHelperDelegate
 */
public abstract class ServiceHelper {

	public interface ServiceHelperDelegate {
		void validateFailed(HttpHelperTag tag, String validateInfo);

		void gainDataSuccess(HttpHelperTag tag, Object responseObj);

		void gainDataStart(HttpHelperTag tag);

		void gainDataFailed(HttpHelperTag tag, String errorInfo);
	}

	public abstract void serviceQueryByObj(Object obj, ServiceHelperDelegate serDelegate, HttpHelperTag tag);
}
