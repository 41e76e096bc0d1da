/*
 * Robolectric tests for the feedback screen and for the order of checks in Feedback.validate. Each
 * screen test opens FeedbackActivity with open(), then calls fill, which enters the three fields,
 * taps submit and drains the main looper so that field errors are set before the assertions run.
 * The first test moves from empty fields to a bad email to valid input, then reads the last line
 * of StandIn.feedbackFile to check what was sent. The second test stops StandIn so that sending
 * fails, and restarts it in finally so later tests are not affected. The third test calls validate
 * with no screen at all.
 */
package com.pelvitro.iu.feedback

import android.app.Activity
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import arrow.core.Either
import com.pelvitro.iu.R
import com.pelvitro.iu.StandIn
import com.pelvitro.iu.await
import com.pelvitro.iu.helpers.FeedbackEmailEmptyError
import com.pelvitro.iu.helpers.FeedbackEmailIncorrectError
import com.pelvitro.iu.helpers.FeedbackFullNameEmptyError
import com.pelvitro.iu.helpers.FeedbackMessageEmptyError
import com.pelvitro.iu.model.Feedback
import com.pelvitro.iu.shownTexts
import com.pelvitro.iu.tapOnMainScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {

    /**
     * buildActivity takes the Intent from tapOnMainScreen as the launch intent, and setup() takes
     * the activity through create, start and resume, so its views exist before fill looks them up.
     */
    private fun open() = Robolectric.buildActivity(FeedbackActivity::class.java, tapOnMainScreen(0, R.id.main_feedback)).setup().get()

    private fun Activity.fill(name: String, email: String, message: String) {
        findViewById<EditText>(R.id.eddittext_full_name).setText(name)
        findViewById<EditText>(R.id.eddittext_email).setText(email)
        findViewById<EditText>(R.id.edittext_message).setText(message)
        findViewById<Button>(R.id.button_submit_feedback).performClick()
        // Without this idle, work posted to the main looper by the click, such as setting field
        // errors, would not have run yet when the test asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun sendsValidFeedbackToTheChosenSystemAndCloses() {
        val activity = open()
        // All three fields are empty, yet only the full-name error is checked, because the name is
        // the first field validated.
        activity.fill("", "", "")
        assertEquals(activity.getString(R.string.feedback_empty_error), activity.findViewById<EditText>(R.id.eddittext_full_name).error)
        // The name is now filled, so validation reaches the email, and "ann@" fails the format
        // check rather than the empty check.
        activity.fill("Ann", "ann@", "Hello")
        assertEquals(activity.getString(R.string.feedback_email_incorrect_error), activity.findViewById<EditText>(R.id.eddittext_email).error)

        activity.fill("Ann", "ann@example.com", "Hello")

        // The finish is checked with await rather than right after fill, because the test expects
        // it to come only after the send, which the looper idle in fill does not wait for.
        await { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val sent = StandIn.feedbackFile.readLines().last()
        // This is a raw string, so each \n here is a backslash followed by n, which matches the
        // newlines as they appear escaped in the JSON line. The message is "Hello" followed by a
        // blank line and device details.
        assertTrue(sent, sent.startsWith("""{"system": "uni", "name": "Ann", "email": "ann@example.com", "message": "Hello\n\nDevice: """))
        // In this ordinary string \\n is also a backslash followed by n, so the test expects the
        // system line and the sending note to be separated by an escaped newline.
        assertTrue(sent, sent.contains("System: uni\\nSent from the general app"))
    }

    @Test
    fun aFailureShowsItsTextAndStays() {
        val activity = open()
        StandIn.stop()
        try {
            activity.fill("Ann", "ann@example.com", "Hello")
            await { activity.shownTexts().contains(activity.getString(R.string.error_unknown)) }
            assertTrue(!activity.isFinishing)
            // A failed send is reported as shown text, not as a field error, so the email field
            // keeps no error.
            assertNull(activity.findViewById<EditText>(R.id.eddittext_email).error)
        } finally {
            StandIn.start()
        }
    }

    @Test
    fun validationReportsTheFirstBadFieldInOrder() {
        // The first argument of Feedback is the email and the second is the name: an empty name is
        // reported first even though "bad" is not a valid email.
        assertEquals(Either.left(FeedbackFullNameEmptyError), Feedback("bad", "", "").validate())
        assertEquals(Either.left(FeedbackEmailEmptyError), Feedback("", "Ann", "").validate())
        // With the name set, a non-empty email that is badly formed gives the incorrect-email
        // error before the empty message is looked at.
        assertEquals(Either.left(FeedbackEmailIncorrectError), Feedback("bad", "Ann", "").validate())
        assertEquals(Either.left(FeedbackMessageEmptyError), Feedback("ann@example.com", "Ann", "").validate())
        val feedback = Feedback("ann@example.com", "Ann", "Hello")
        // When every check passes, validate returns the same Feedback on the right.
        assertEquals(Either.right(feedback), feedback.validate())
    }
}
