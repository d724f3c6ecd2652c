/*
 * Encrypts a report payload and posts it asynchronously, turning the HTTP result into
 * UploadCallback calls.
 */
package j.a.a.net

import app.report.ReportManager
import configs.httpClient
import lib.base.common.log.Logger
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Sends one report payload: AES/CBC/PKCS5Padding with the key and IV of ReportManager.config, as
 * Base64 text, POSTed to its uploadUrl through the app's HTTP client. HTTP 200 is a success.
 */
object AesEncryptor {

    /**
     * Key and IV are the UTF-8 bytes of the strings, so the key must encode to 16, 24 or 32 bytes
     * and the IV to 16, or Cipher.init throws.
     */
    @JvmStatic
    fun encrypt(text: String, key: String, iv: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"), IvParameterSpec(iv.toByteArray(Charsets.UTF_8)))
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8)))
    }

    @JvmStatic
    fun encryptAndSend(payload: String?, callback: UploadCallback) {
        val config = ReportManager.config
        // Without a payload or a config nothing is sent, and the callback gets -1 at once on the
        // caller's thread.
        if (payload == null || config == null) {
            callback.onError(-1)
            return
        }
        if (config.debug) Logger.tag("ReportSdk").d(payload)
        val body = encrypt(payload, config.aesKey, config.aesIv)
        httpClient(ReportManager.appContext).post {
            url = config.uploadUrl
            headers["Content-Type"] = "text/plain"
            content = body
            sync = false
            // Any other status, such as 404 or 500, is passed to onError as it stands.
            setResponseHandler { if (it.state == 200) callback.onSuccess() else callback.onError(it.state) }
            setOnError {
                Logger.tag("ReportSdk").d("upload failed: $it")
                callback.onError(-1)
            }
        }
    }
}
