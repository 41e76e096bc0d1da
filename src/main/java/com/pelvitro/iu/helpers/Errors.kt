/*
 * Translates failures into DefaultError values. Network and permission exceptions map to fixed
 * error objects. HTTP failures are classified by status code; their message comes from the parsed
 * error body joined by newlines, or is "Code: n" when no body parses.
 */
package com.pelvitro.iu.helpers

import com.pelvitro.iu.model.BaseErrorModel
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.adapter.rxjava.HttpException

fun Throwable.toDefaultError(): DefaultError = when (this) {
    is HttpException -> parseHttpException(this)
    is UnknownHostException -> NoInternetConnectionError
    is SocketTimeoutException -> TimeoutError
    is IllegalStateException -> IllegalStateError
    is RxLocation.DoNotHavePermissionsException -> PermissionsError
    else -> BaseError
}

fun parseHttpException(exception: HttpException): DefaultError {
    val code = exception.code()
    val errorModel = BaseErrorModel.create(exception)
    val errorMessage = errorModel?.mergeErrorMessages("\n") ?: "Code: $code"
    // Branches are tried in order, so 401 is caught first and 422 wins over 400..450. A 404 gives
    // ClientError and a 503 gives ServerError.
    return when (code) {
        in 300..306 -> RedirectionError(errorMessage)
        401 -> UnauthorizedServerError
        in 401..402 -> ClientError(errorMessage, code)
        422 -> UnprocessableEntityError
        in 400..450 -> ClientError(errorMessage, code)
        in 500..598 -> ServerError(errorMessage)
        else -> UnknownServerError
    }
}
