/*
 * Reads the server's error list out of a failed HTTP response, so that screens can show it as one
 * text.
 */
package com.pelvitro.iu.model

import com.google.gson.Gson
import retrofit2.adapter.rxjava.HttpException

/**
 * The server's error body: {"errors": ["…", …]}.
 */
class BaseErrorModel(val errors: List<String>?) {

    /**
     * Null errors count as none and give an empty string. With ", " as separator, ["a", "b"] gives
     * "a, b".
     */
    fun mergeErrorMessages(separator: String): String = errors.orEmpty().joinToString(separator)

    companion object {
        /**
         * Null when the body is missing, is not JSON or holds no errors.
         */
        fun create(exception: HttpException): BaseErrorModel? = try {
            Gson().fromJson(exception.response()?.errorBody()?.string(), BaseErrorModel::class.java)
                    ?.takeIf { !it.errors.isNullOrEmpty() }
        } catch (e: Exception) {
            null
        }
    }
}
