/*
 * Turns a DefaultError into user-facing text from string resources, either by picking a fixed
 * string for each error type or by formatting the error's optional message into a template.
 */
package com.pelvitro.iu.errors

import android.content.res.Resources

import arrow.core.getOrElse

import com.pelvitro.iu.R
import com.pelvitro.iu.helpers.ClientError
import com.pelvitro.iu.helpers.DefaultError
import com.pelvitro.iu.helpers.FeedbackEmailEmptyError
import com.pelvitro.iu.helpers.FeedbackEmailIncorrectError
import com.pelvitro.iu.helpers.FeedbackFullNameEmptyError
import com.pelvitro.iu.helpers.FeedbackMessageEmptyError
import com.pelvitro.iu.helpers.FirebaseTopicError
import com.pelvitro.iu.helpers.IllegalStateError
import com.pelvitro.iu.helpers.NoInternetConnectionError
import com.pelvitro.iu.helpers.RedirectionError
import com.pelvitro.iu.helpers.ServerError
import com.pelvitro.iu.helpers.TimeoutError
import com.pelvitro.iu.helpers.UnprocessableEntity

/**
 * The branches are checked in order, so a value that matches more than one type gets the first
 * match; any type not listed falls back to error_unknown.
 */
fun DefaultError.toMessage(resources: Resources) = when (this) {
  is RedirectionError -> resources.getString(R.string.error_redirection_fmt, message().getOrElse { "" })
  is ClientError -> parseClientError(resources, this)
  is ServerError -> resources.getString(R.string.error_server_fmt, message().getOrElse { "" })
  is NoInternetConnectionError -> resources.getString(R.string.error_no_internet_connection)
  is TimeoutError -> resources.getString(R.string.error_timeout)
  is IllegalStateError -> resources.getString(R.string.error_unknown)
  is UnprocessableEntity -> reason
  is FeedbackFullNameEmptyError,
  is FeedbackEmailEmptyError,
  is FeedbackMessageEmptyError -> resources.getString(R.string.feedback_empty_error)
  is FeedbackEmailIncorrectError -> resources.getString(R.string.feedback_email_incorrect_error)
  is FirebaseTopicError -> resources.getString(R.string.announcements_dialog_error)
  else -> resources.getString(R.string.error_unknown)
}

/**
 * A missing code becomes 0 and goes to the else branch. Every branch formats error_client_fmt with
 * the message: for example, code 404 with no message yields error_client_fmt filled with an empty
 * string.
 */
fun parseClientError(resources: Resources, error: ClientError) = when (error.code().getOrElse { 0 }) {
  422 -> {
    resources.getString(R.string.error_client_fmt, error.message().getOrElse { "" })
  }
  404 -> resources.getString(R.string.error_client_fmt, error.message().getOrElse { "" })
  else -> resources.getString(R.string.error_client_fmt, error.message().getOrElse { "" })
}
