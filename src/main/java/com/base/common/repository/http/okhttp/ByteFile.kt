package com.base.common.repository.http.okhttp

/** In-memory file content sent as a multipart file part. */
class ByteFile(val fileName: String, val bytes: ByteArray)
