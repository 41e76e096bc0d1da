/*
 * Error values the screens pass around. Every one is a singleton object, so errors compare by
 * identity or by type in a when. None overrides message or code, so both stay None for all of
 * them. Validation marks the feedback form's field errors and ProgressError; the rest are plain
 * DefaultError.
 */
package com.pelvitro.iu.helpers

import arrow.core.None
import arrow.core.Option

/**
 * An error the screens can show. Validation errors belong to one input field; ProgressError is
 * the loading state, so like them it is no failure to report.
 */
interface DefaultError {
    fun message(): Option<String> = None
    fun code(): Option<Int> = None

    interface Validation : DefaultError
}

object ProgressError : DefaultError.Validation
object EmptyError : DefaultError
object FeedbackFullNameEmptyError : DefaultError.Validation
object FeedbackEmailEmptyError : DefaultError.Validation
object FeedbackEmailIncorrectError : DefaultError.Validation
object FeedbackMessageEmptyError : DefaultError.Validation
object FirebaseTopicError : DefaultError
object IllegalStateError : DefaultError
object NoInternetConnectionError : DefaultError
object TimeoutError : DefaultError
object PermissionsError : DefaultError
object BaseError : DefaultError
object UnauthorizedServerError : DefaultError
object UnprocessableEntityError : DefaultError
object UnknownServerError : DefaultError
object DeeplinkError : DefaultError
