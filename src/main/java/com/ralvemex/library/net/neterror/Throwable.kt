package com.ralvemex.library.net.neterror

/** A failed request: the cause's message, or a plain network error text. */
class Throwable(cause: kotlin.Throwable) : Exception(cause.message ?: "网络错误！", cause)
