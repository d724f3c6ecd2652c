/*
 * Callbacks for a download's progress, all no-ops by default so a subclass overrides only those it
 * needs. DownloadApkUtils calls them on the main thread and always passes an empty string as
 * onProgress's message.
 */
package utils.download

/** What a download reports, on the main thread. */
abstract class DownloadListener {
    open fun onStart() {}
    open fun onProgress(totalSize: Int, currentSize: Int, errorMessage: String) {}
    open fun onComplete() {}
    open fun onError(statusCode: Int, errorMessage: String) {}
    open fun onCancel() {}
}
