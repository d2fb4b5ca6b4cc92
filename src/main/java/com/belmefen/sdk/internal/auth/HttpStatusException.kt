package com.belmefen.sdk.internal.auth

import java.io.IOException

/**
 * Thrown by ApiClient's interceptor for a non-2xx reply. It is an IOException, because OkHttp
 * only passes IOExceptions out of an interceptor to the caller.
 */
class HttpStatusException(val code: Int, message: String) : IOException(message)
