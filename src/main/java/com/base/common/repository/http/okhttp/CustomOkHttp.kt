/*
 * Builds and runs OkHttp requests that callers describe by filling in a RequestWrapper through get
 * and post. Those functions create the wrapper and let the caller's block and the request
 * interceptors adjust it. execute then builds the call and runs it synchronously or enqueues it.
 * The result is wrapped in an HttpResponse, passed through the response interceptors, and reported
 * to the wrapper's success or fail. All requests of an instance share one OkHttpClient, which is
 * created by the first call or by addInterceptors; setInterceptors swaps the interceptors it
 * holds.
 */
package com.base.common.repository.http.okhttp

import com.base.common.repository.http.HostConfig
import com.base.common.repository.http.HostConfigRegistry
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

@Suppress("MemberVisibilityCanBePrivate")
class CustomOkHttp {
    /**
     * buildCall creates the client only while this is null, so the first request's timeout, in
     * milliseconds, is the one the client keeps.
     */
    private var client: OkHttpClient? = null
    private val defaultConfigs: DefaultRequestConfig by lazy {
        RequestConfigDefaults.init()
        DefaultRequestConfig()
    }

    val interceptors: KueHttpInterceptors by lazy {
        KueHttpInterceptors()
    }

    private fun buildCall(wrap: RequestWrapper): Call? {
        AdRepository.register(defaultConfigs, wrap)
        if (client == null) {
            client = OkHttpClient()
                .newBuilder()
                .connectTimeout(wrap.timeout, TimeUnit.MILLISECONDS)
                .readTimeout(wrap.timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(wrap.timeout, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(HttpLoggingInterceptor().apply {
                    setLevel(HttpLoggingInterceptor.Level.NONE)
                })
                .build()
        }
        // A URL that starts with http, in any case, is used as it is. Otherwise it is appended to
        // baseUrl with no separator added, so one of the two must supply the slash.
        val url =
            if (wrap.url.lowercase().startsWith("http")) wrap.url else wrap.baseUrl + wrap.url
        val httpUrl: HttpUrl? = url.toHttpUrlOrNull()?.newBuilder()?.also {
            // Only GET moves params into the query string, and a null value adds the name with no
            // value. For other methods, params reach the request only through the body that post
            // builds.
            if (wrap.method == "GET") {
                wrap.params.forEach { o ->
                    it.addQueryParameter(o.key, o.value?.toString())
                }
            }
        }?.build()

        val builder = Request.Builder()
        // The let yields the builder when the URL parsed. Otherwise the raw string is passed, and
        // the builder throws on a malformed URL.
        if (httpUrl?.let { builder.url(it) } == null) {
            builder.url(url)
        }
        val request = builder
            .method(wrap.method, wrap.body)
            .headers(wrap.headers.toHeaders())
            .build()

        return client?.newCall(request)
    }

    private fun execute(wrap: RequestWrapper): HttpResponse? {
        val callback = object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                wrap.fail(e)
            }

            override fun onResponse(call: Call, response: Response) {
                val httpResponse = buildHttpResponse(wrap, response)
                if (null == httpResponse) {
                    wrap.fail(NullPointerException("response is null!"))
                } else {
                    wrap.success(httpResponse)
                }
            }
        }

        val call = buildCall(wrap)
        // A sync call returns the response and also hands it to success. An async call returns null
        // and reports only through the callbacks.
        return if (wrap.sync) {
            try {
                val response = call?.execute()
                // Exceptions from the call, from the response interceptors and from success itself
                // all go to fail, so fail can run after success has started.
                buildHttpResponse(wrap, response)?.also { wrap.success(it) }
            } catch (e: Exception) {
                wrap.fail(e)
                null
            }
        } else {
            call?.enqueue(callback)
            null
        }
    }

    private fun buildHttpResponse(wrap: RequestWrapper, response: Response?): HttpResponse? {
        return if (null == response) {
            null
        } else {
            // peekBody copies the whole body without consuming it, so the Response stored in the
            // HttpResponse can still be read; ignoreBody skips the copy and leaves an empty
            // string. Response interceptors then run in order on every HttpResponse before success
            // sees it.
            HttpResponse(
                this,
                if (wrap.ignoreBody) "" else (response.peekBody(Long.MAX_VALUE)?.string() ?: ""),
                response.code,
                "",
                null,
                wrap,
                response
            ).also { httpResponse ->
                interceptors.response.handlers.forEach {
                    it.fulfilled(httpResponse)
                }
            }
        }
    }

    private fun applyRequestInterceptors(config: RequestConfig) {
        // Handlers run in order and change the wrapper in place, after the caller's block.
        interceptors.request.handlers.forEach {
            it.fulfilled(config)
        }
    }

    private fun buildMultipartBody(wrap: RequestWrapper): MultipartBody.Builder {
        val formDataMediaType = "multipart/form-data;".toMediaTypeOrNull()
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // File and ByteFile values become file parts. An array adds one part for each File or
        // ByteFile element under the same key and skips other elements. Any other value is sent as
        // its toString text, so null becomes "null".
        wrap.params.entries.forEach {
            when (it.value) {
                is File -> {
                    val body = it.value as File
                    builder.addFormDataPart(
                        it.key, body.name, body.asRequestBody(formDataMediaType)
                    )
                }
                is ByteFile -> {
                    val body = it.value as ByteFile
                    builder.addFormDataPart(
                        it.key,
                        body.fileName,
                        body.bytes.toRequestBody(formDataMediaType)
                    )
                }
                is Array<*> -> {
                    (it.value as Array<*>).forEach { element ->
                        if(element is ByteFile){
                            builder.addFormDataPart(
                                it.key,
                                element.fileName,
                                element.bytes.toRequestBody(formDataMediaType)
                            )
                        }else if(element is File){
                            builder.addFormDataPart(
                                it.key, element.name,
                                element.asRequestBody(formDataMediaType)
                            )
                        }
                    }
                }
                else -> builder.addFormDataPart(it.key, it.value.toString())
            }
        }
        return builder
    }

    /**
     * Applies the block to the shared defaults, then registers a HostConfig that carries cacheKey
     * under the base URL's host. An unparseable baseUrl registers nothing.
     */
    fun configure(init: DefaultRequestConfig.() -> Unit) {
        init(defaultConfigs)
        val baseHttpUrl = defaultConfigs.baseUrl.toHttpUrlOrNull()
        baseHttpUrl?.apply {
            val host = host
            HostConfigRegistry.hostConfigs()[host] = HostConfig().apply {
                cacheKey = defaultConfigs.cacheKey
                this.host = host
            }
        }
    }

    fun addInterceptors(interceptors: List<Interceptor>) {
        // With an existing client, the interceptors are added to a rebuilt copy. Without one, a
        // client with 30-second timeouts is created, and buildCall then reuses it instead of
        // making its own.
        client = client?.newBuilder()?.let { newBuilder ->
            interceptors.forEach { interceptor ->
                newBuilder.addInterceptor(interceptor)
            }
            newBuilder.build()
        } ?: OkHttpClient()
            .newBuilder()
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .addNetworkInterceptor(HttpLoggingInterceptor().apply {
                setLevel(HttpLoggingInterceptor.Level.NONE)
            })
            .also { builder ->
                interceptors.forEach { interceptor ->
                    builder.addInterceptor(interceptor)
                }
            }
            .build()
    }

    private var installed: List<Interceptor> = emptyList()

    /** Installs the app's interceptors in place of those that an earlier setInterceptors installed. */
    fun setInterceptors(interceptors: List<Interceptor>) {
        // Removing the previous list first keeps repeated calls from stacking interceptors. If no
        // client exists yet, nothing is removed and addInterceptors creates one.
        client = client?.newBuilder()?.apply { interceptors().removeAll(installed) }?.build()
        installed = interceptors
        addInterceptors(interceptors)
    }

    fun get2(init: RequestWrapper.() -> Unit) = get(init)

    fun report(init: RequestWrapper.() -> Unit) = post(init)

    fun get(init: RequestWrapper.() -> Unit): HttpResponse? {
        // method is set before the caller's block, so the block may change it. Each request starts
        // from a new DefaultRequestConfig, not from the defaults that configure edits.
        val wrap = RequestWrapper(DefaultRequestConfig()).apply {
            method = "GET"
            init(this)
            applyRequestInterceptors(this)
        }
        return execute(wrap)
    }

    fun post(init: RequestWrapper.() -> Unit): HttpResponse? {
        val wrapper = RequestWrapper(DefaultRequestConfig())
        wrapper.run {
            init(this)
            applyRequestInterceptors(this)
            // Set after the block and the interceptors, so a post request always goes out as POST
            // whatever they set.
            method = "POST"
            // The body is chosen by an exact lowercase match on Content-Type: form fields from
            // params via toString, a multipart body, or content with that media type. A value with
            // parameters, such as a charset, falls to the content case. Without the header, the
            // body stays whatever the block set, for example null.
            headers["Content-Type"]?.let {
                when (it.lowercase()) {
                    "application/x-www-form-urlencoded" -> {
                        FormBody.Builder().also { builder ->
                            params.keys.forEach {
                                builder.add(it, params[it].toString())
                            }
                        }.run {
                            body = build()
                        }
                    }
                    "multipart/form-data" -> {
                        body = buildMultipartBody(this).build()
                    }
                    else -> {
                        body = content.toRequestBody(it.toMediaTypeOrNull())
                    }
                }
            }
        }
        return execute(wrapper)
    }

    /**
     * Carries one request. RequestConfig members are delegated to the wrapped config, and success
     * and fail default to doing nothing, so unhandled results are dropped.
     */
    class RequestWrapper(
        config: RequestConfig
    ) : RequestConfig by config {
        var body: RequestBody? = null
        var success: (r: HttpResponse) -> Unit = {}
        var fail: (e: Throwable) -> Unit = {}

        fun setOnError(onError: (e: Throwable) -> Unit) {
            fail = onError
        }

        fun setResponseHandler(response: (r: HttpResponse) -> Unit) {
            success = response
        }

        /** The handlers under the property and call forms that other callers use. */
        var responseHandler: (r: HttpResponse) -> Unit
            get() = success
            /**
             * Renamed on the JVM because the generated setter would clash with the
             * setResponseHandler function. Every setter here writes the same success or fail
             * field, so the last call wins.
             */
            @JvmName("assignResponseHandler") set(value) {
                success = value
            }

        fun responseHandler(response: (r: HttpResponse) -> Unit) {
            success = response
        }

        fun onError(onError: (e: Throwable) -> Unit) {
            fail = onError
        }
    }

    companion object {
        /**
         * Lazily created shared instance; getInstanceHolder returns the same object.
         */
        val default: CustomOkHttp by lazy {
            CustomOkHttp()
        }

        fun getInstanceHolder() = default
    }
}
