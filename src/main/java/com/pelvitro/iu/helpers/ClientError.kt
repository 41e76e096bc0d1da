/*
 * A DefaultError that holds a message and an HTTP status code, exposing both as Option values.
 */
package com.pelvitro.iu.helpers

import arrow.core.Option
import arrow.core.toOption

class ClientError(private val message: String, private val errorCode: Int) : DefaultError {
    override fun message(): Option<String> = message.toOption()
    override fun code(): Option<Int> = errorCode.toOption()
}
