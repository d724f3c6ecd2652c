/*
 * Fetches a file over HTTP on a new thread into the cache's apk folder and then hands it to the
 * package installer. The Builder supplies the application context and the URL. startDownload
 * reports start, progress after each read, errors and completion to the listener, each posted to
 * the main thread, and install is reached only after the whole body has been written. All
 * instances share one lazily built HTTP client.
 */
package utils.download

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.core.content.FileProvider
import lib.base.common.log.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Downloads an APK to the app's cache ("apk/"), reporting to its listener, and then asks the
 * system to install it.
 */
class DownloadApkUtils private constructor(private val context: Context, private val url: String) {
    class Builder {
        private var context: Context? = null
        private var url = ""

        fun setContext(context: Context) = apply { this.context = context }
        fun setUrl(url: String) = apply { this.url = url }
        /**
         * build throws NullPointerException when no context was set; only the application context
         * is kept, so the worker thread holds no activity.
         */
        fun build() = DownloadApkUtils(context!!.applicationContext, url)
    }

    /**
     * The default listener overrides nothing, so a download runs without setDownloadListener being
     * called.
     */
    private var listener: DownloadListener = object : DownloadListener() {}
    private val main = Handler(Looper.getMainLooper())

    fun setDownloadListener(listener: DownloadListener) {
        this.listener = listener
    }

    fun startDownload() {
        // Every listener call is posted to the main thread, so the listener may touch views.
        main.post { listener.onStart() }
        Thread {
            try {
                // The name comes from the URL's hash as an unsigned number, so the same URL always
                // writes to the same file; a hash of -1 gives "4294967295.apk".
                val file = File(File(context.cacheDir, "apk").apply { mkdirs() }, "${url.hashCode().toUInt()}.apk")
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body
                    if (!response.isSuccessful || body == null) {
                        main.post { listener.onError(response.code, response.message) }
                        // Leaving the thread's block here skips onComplete and install; a failed
                        // or empty response reports only onError with the HTTP code and message.
                        return@Thread
                    }
                    val total = body.contentLength().toInt()
                    var done = 0
                    file.outputStream().use { out ->
                        body.byteStream().use { input ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                out.write(buffer, 0, n)
                                done += n
                                // The count is copied into a val, so each posted progress call
                                // reports the total at its own read and not a later value.
                                val current = done
                                main.post { listener.onProgress(total, current, "") }
                            }
                        }
                    }
                }
                // The streams are closed by use before this runs, so the installer sees the
                // complete file.
                main.post {
                    listener.onComplete()
                    install(file)
                }
            } catch (e: Exception) {
                Logger.tag("DownloadApkUtils").e(e)
                main.post { listener.onError(-1, e.message ?: "") }
            }
        }.start()
    }

    private fun install(file: File) {
        try {
            // The file is passed as a FileProvider content URI under the authority packageName
            // plus ".fileprovider"; the read grant lets the installer open it, and NEW_TASK is
            // needed because the start comes from the application context.
            context.startActivity(Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file),
                    "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION))
        } catch (e: Exception) {
            Logger.tag("DownloadApkUtils").e(e)
        }
    }

    companion object {
        /**
         * Built on first use and shared by every downloader in the process.
         */
        private val client by lazy { OkHttpClient() }
    }
}
