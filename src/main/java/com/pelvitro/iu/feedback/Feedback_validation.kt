/*
 * Checks a Feedback's fields in a fixed order and returns the first failure as a left value, or
 * the feedback itself as a right value when every check passes.
 */
package com.pelvitro.iu.feedback

import arrow.core.Either
import com.pelvitro.iu.helpers.DefaultError
import com.pelvitro.iu.helpers.FeedbackEmailEmptyError
import com.pelvitro.iu.helpers.FeedbackEmailIncorrectError
import com.pelvitro.iu.helpers.FeedbackFullNameEmptyError
import com.pelvitro.iu.helpers.FeedbackMessageEmptyError
import com.pelvitro.iu.helpers.MatcherHelper
import com.pelvitro.iu.model.Feedback

/**
 * Return the error of the first invalid field if validation failed, otherwise return feedback model.
 */
fun Feedback.validate(): Either<DefaultError, Feedback> = when {
    fullName.isNullOrEmpty() -> Either.left(FeedbackFullNameEmptyError)
    email.isNullOrEmpty() -> Either.left(FeedbackEmailEmptyError)
    // This check is reached only for a non-empty email, so the matcher never sees null or empty
    // input.
    !MatcherHelper.isEmailValid(email) -> Either.left(FeedbackEmailIncorrectError)
    message.isNullOrEmpty() -> Either.left(FeedbackMessageEmptyError)
    else -> Either.right(this)
}
