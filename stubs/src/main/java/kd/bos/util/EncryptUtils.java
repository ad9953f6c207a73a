// Stand-in for the platform's kd.bos.util.EncryptUtils: RSA (PKCS#1 v1.5) encryption in blocks,
// Base64 of the whole.
package kd.bos.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.interfaces.RSAKey;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;

public class EncryptUtils {

    public static String encryptWithEncodeBase64UTF8(String text, Key key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        int block = (((RSAKey) key).getModulus().bitLength() + 7) / 8 - 11;
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return Base64.encodeBase64String(out.toByteArray());
    }
}
