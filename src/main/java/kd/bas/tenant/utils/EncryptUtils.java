/*
 * Turns stored PKCS#8 bytes back into an RSA private key; malformed bytes make the key factory
 * throw rather than return null.
 */
package kd.bas.tenant.utils;

import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 云之家密钥工具
 */
public class EncryptUtils {

    /**
     * 由 PKCS#8 编码的字节还原 RSA 私钥
     */
    public static Key restorePrivateKey(byte[] keyBytes) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
    }
}
