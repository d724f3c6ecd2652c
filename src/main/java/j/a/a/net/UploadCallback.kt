/*
 * Implemented by whoever starts an upload through AesEncryptor.encryptAndSend.
 */
package j.a.a.net

/** Outcome of one report upload; errorCode is the HTTP status, or -1 when no answer came. */
interface UploadCallback {
    fun onSuccess()
    fun onError(errorCode: Int)
}
