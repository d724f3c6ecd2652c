/*
 * Entry files are named by the MD5 hex of the request URL, so requests with the same URL share one
 * entry whatever their method or headers. putCache streams the body into a ".part" file, and only
 * on close writes the meta file and renames the part to ".body". getCache needs both files and
 * rebuilds a Response whose body is read from disk. removeCache deletes both files.
 */
package okhttp3

import android.content.Context
import java.io.File
import okhttp3.Headers.Companion.headersOf
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.ResponseBody.Companion.asResponseBody
import okhttp3.internal.cache.CacheRequest
import okio.ByteString.Companion.encodeUtf8
import okio.ForwardingSink
import okio.Sink
import okio.buffer
import okio.sink
import okio.source

/**
 * The responses that CacheInterceptor keeps, one per request URL, on disk under the app's cache dir
 * ("http_cache"): a ".meta" file (protocol, code, message, then header names and values, one a line)
 * and a ".body" file. An entry counts only once its body is complete.
 */
class CacheManager private constructor(private val dir: File) {

    /** Starts an entry for the response; it is kept when the body sink is closed, dropped on abort. */
    fun putCache(response: Response): CacheRequest? {
        // If the cache directory is missing and cannot be created, null tells the caller this
        // response is not cached.
        if (!dir.isDirectory && !dir.mkdirs()) return null
        val key = key(response.request)
        val part = File(dir, "$key.part")
        // Meta lines are protocol, code and message, then each header name followed by its value,
        // two lines per header.
        val meta = listOf(response.protocol.toString(), response.code.toString(), response.message) +
            response.headers.flatMap { listOf(it.first, it.second) }
        val out = part.sink()
        return object : CacheRequest {
            private var done = false

            // Bytes written to this sink go straight into the part file. The entry is published
            // only in close.
            override fun body(): Sink = object : ForwardingSink(out) {
                override fun close() {
                    super.close()
                    // done makes close and abort each take effect once. A close after abort, or a
                    // second close, publishes nothing.
                    if (done) return
                    done = true
                    // Newlines in any value become spaces, because each meta line is one field and
                    // a break would shift every later field by one.
                    File(dir, "$key.meta").writeText(meta.joinToString("\n") { it.replace("\n", " ") })
                    // Until this rename a new key has no ".body" file, so getCache returns null
                    // for it rather than a half-written body.
                    part.renameTo(File(dir, "$key.body"))
                }
            }

            override fun abort() {
                if (done) return
                done = true
                // runCatching swallows an error from closing the sink, so the part file is still
                // deleted.
                runCatching { out.close() }
                part.delete()
            }
        }
    }

    /** The stored response for the request's URL, or null. */
    fun getCache(request: Request): Response? {
        val key = key(request)
        val meta = File(dir, "$key.meta")
        val body = File(dir, "$key.body")
        if (!meta.isFile || !body.isFile) return null
        val lines = meta.readText().split("\n")
        // Fewer than three lines means the status line fields are missing, and the entry is
        // treated as absent.
        if (lines.size < 3) return null
        // The lines after the first three are read pairwise as name, value, in the order putCache
        // wrote them.
        val headers = headersOf(*lines.drop(3).toTypedArray())
        // The body is streamed from the file when consumed. Its content length is the file length,
        // and its media type comes from the stored Content-Type, or is null if none was stored.
        return Response.Builder()
            .request(request)
            .protocol(Protocol.get(lines[0]))
            .code(lines[1].toInt())
            .message(lines[2])
            .headers(headers)
            .body(body.source().buffer().asResponseBody(headers["Content-Type"]?.toMediaTypeOrNull(), body.length()))
            .build()
    }

    fun removeCache(request: Request) {
        val key = key(request)
        File(dir, "$key.meta").delete()
        File(dir, "$key.body").delete()
    }

    /**
     * MD5 of the full URL, query included, in hex. This gives a fixed-length key that is usable as
     * a file name.
     */
    private fun key(request: Request) = request.url.toString().encodeUtf8().md5().hex()

    companion object {
        // Each call builds a new manager on the same directory, and instances share state only
        // through the files.
        @JvmStatic
        fun getInstance(context: Context) = CacheManager(File(context.cacheDir, "http_cache"))
    }
}
