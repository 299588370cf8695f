package framework.threeDes;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * reqData的3DES加密（DESede/ECB/PKCS5Padding）。钱包网关用同一密钥解密。
 */
public class ThreeDesUtil {
	/** 24字节密钥，与网关约定 */
	public static final byte[] KEY = "lidao-wallet-3des-key-24".getBytes(StandardCharsets.US_ASCII);
	public static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

	public static byte[] encrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
		return cipher.doFinal(data);
	}
}
