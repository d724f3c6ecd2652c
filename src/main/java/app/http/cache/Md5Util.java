/*
 * Turns a string into its MD5 digest as lowercase hex; DynamicUrlInterceptor uses the result as a
 * host's lookup key.
 */
package app.http.cache;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5(String string) {
        // Empty or null input, or a missing MD5 algorithm, gives an empty string.
        if (TextUtils.isEmpty(string)) {
            return "";
        }

        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xff);
                // Each byte is masked to 0..255 and padded to two digits, so the result is 32
                // characters long: byte 0x0A gives "0a" and byte -1 gives "ff".
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }
}
