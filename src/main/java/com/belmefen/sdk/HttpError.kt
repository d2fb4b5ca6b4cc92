package com.belmefen.sdk

/**
 * Error handed to the error callbacks when a request fails. [code] is the HTTP status of an error
 * reply; failures without one carry another code (see DeviceOperation.callWithErrorMapping).
 */
class HttpError(val code: Int, message: String?, cause: Throwable? = null) : Error(message, cause) {
    constructor(code: Int, cause: Throwable) : this(code, cause.message, cause)
}
