/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as a lowercase hexadecimal string.
 */
package app.hash;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /**
     * MD5加密
     *
     * @param content 需要加密的内容
     * @return 字符串
     */
    public static String md5(String content) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("md5").digest(content.getBytes("utf-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
            hash = null;
        }
        // Signum 1 reads the digest bytes as one non-negative number, so toString(16) prints no
        // minus sign.
        return new BigInteger(1, hash).toString(16);


    }
}
