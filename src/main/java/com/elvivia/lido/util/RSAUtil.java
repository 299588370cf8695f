/*
 * Verifies a SHA1withRSA signature over the UTF-8 bytes of data. The key chosen by mode is decoded
 * from Base64 as an X.509 public key, and the signature is decoded from Base64 too. Any failure is
 * logged and reported as false rather than thrown.
 */
package com.elvivia.lido.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 银联支付结果验签(SHA1withRSA)
 */
public class RSAUtil {

	private static final String TAG = "RSAUtil";

	/** 银联验签公钥(Base64的X.509)，"00"生产环境，"01"测试环境；由银联商户平台获取后填入 */
	private static final String PUBLIC_KEY_PRODUCT = "";
	private static final String PUBLIC_KEY_TEST = "";

	/**
	 * @param data 支付控件返回的data
	 * @param sign Base64签名
	 * @param mode "00"生产，"01"测试
	 * @return 验签通过返回true；没有公钥时返回false
	 */
	public static boolean verify(String data, String sign, String mode) {
		// Any mode other than "00", including null, selects the test key.
		String key = "00".equals(mode) ? PUBLIC_KEY_PRODUCT : PUBLIC_KEY_TEST;
		if (StringUtil.isEmpty(key)) {
			LogUtil.w(TAG, "no public key for mode " + mode);
			return false;
		}
		try {
			PublicKey publicKey = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(publicKey);
			signature.update(data.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			LogUtil.w(TAG, e.getMessage(), e);
			return false;
		}
	}
}
