/*
 * Robolectric tests for turning failures into DefaultError values and those values into user
 * texts. The http helper wraps a raw OkHttp response with a given status code and body in a
 * Retrofit HttpException, which parseHttpException then maps by code and by the body's "errors"
 * array. Thrown exceptions go through toDefaultError, including those that arrive through failed
 * Tasks once these are turned into Rx streams. Finally toMessage renders each error with the app's
 * string resources.
 */
package com.pelvitro.iu.helpers

import android.os.Looper
import arrow.core.Some
import com.google.android.gms.tasks.Tasks
import com.pelvitro.iu.errors.toMessage
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Response
import retrofit2.adapter.rxjava.HttpException

@RunWith(RobolectricTestRunner::class)
class ErrorsTest {

    /**
     * These are the Robolectric application's resources, so toMessage resolves the app's default
     * strings, which the text test compares against in English.
     */
    private val resources = org.robolectric.RuntimeEnvironment.getApplication().resources

    private fun http(code: Int, body: String = ""): HttpException {
        // OkHttp's Response.Builder.build() throws unless the request, protocol and message are
        // set, so all three are given even though the tests only read the code and body.
        val raw = okhttp3.Response.Builder().code(code).message("HTTP $code").protocol(Protocol.HTTP_1_1)
                .request(Request.Builder().url("http://localhost/").build()).build()
        // Retrofit's Response.error rejects a raw response whose code is a success, so this helper
        // only works for codes outside 200 to 299.
        return HttpException(Response.error<Any>(ResponseBody.create(MediaType.get("application/json"), body), raw))
    }

    @Test
    fun httpCodesMapToTheirErrors() {
        // The 302 body's "errors" array supplies the redirection message, here the single entry
        // "Moved".
        assertEquals(Some("Moved"), (parseHttpException(http(302, """{"errors":["Moved"]}""")) as RedirectionError).message())
        assertSame(UnauthorizedServerError, parseHttpException(http(401)))
        // 402 has no error of its own, but the result keeps the status code.
        assertEquals(Some(402), parseHttpException(http(402)).code())
        assertSame(UnprocessableEntityError, parseHttpException(http(422)))
        // A body that is not JSON falls back to the message "Code: " followed by the status, here
        // "Code: 404".
        assertEquals(Some("Code: 404"), parseHttpException(http(404, "not json")).message())
        // Several entries in "errors" are joined with newlines, so ["a","b"] becomes "a\nb".
        assertEquals(Some("a\nb"), parseHttpException(http(404, """{"errors":["a","b"]}""")).message())
        assertEquals(Some("Down"), (parseHttpException(http(503, """{"errors":["Down"]}""")) as ServerError).message())
        // 451 and 599 lie in the client and server ranges but are expected to give
        // UnknownServerError, unlike 402, 404 and 503.
        assertSame(UnknownServerError, parseHttpException(http(451)))
        assertSame(UnknownServerError, parseHttpException(http(599)))
    }

    @Test
    fun throwablesMapToErrors() {
        assertSame(NoInternetConnectionError, UnknownHostException().toDefaultError())
        assertSame(TimeoutError, SocketTimeoutException().toDefaultError())
        assertSame(IllegalStateError, IllegalStateException().toDefaultError())
        // An exception with no specific mapping, such as a plain RuntimeException, gives
        // BaseError.
        assertSame(BaseError, RuntimeException().toDefaultError())
    }

    @Test
    fun aFailedTaskPassesItsCauseOn() {
        val errors = mutableListOf<DefaultError>()
        // Tasks.forException gives a task that has already failed. The test expects both the
        // Single and the Observable to pass on the task's own exception, so that it maps to
        // NoInternetConnectionError.
        Tasks.forException<Unit>(UnknownHostException()).toSingle().subscribe({}, { errors += it.toDefaultError() })
        Tasks.forException<Unit>(UnknownHostException()).toObservable().subscribe({}, { errors += it.toDefaultError() })
        // A Task's completion listener runs on the main thread by default, so the looper has to be
        // drained before either error reaches the list.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(NoInternetConnectionError, NoInternetConnectionError), errors)
    }

    @Test
    fun errorsHaveTheirTexts() {
        // The client-error text adds the "Request error: " prefix to the message and does not show
        // the code 404.
        assertEquals("Request error: Stop 9 not found", ClientError("Stop 9 not found", 404).toMessage(resources))
        assertEquals("Server error: Down", ServerError("Down").toMessage(resources))
        assertEquals("No internet connection", NoInternetConnectionError.toMessage(resources))
        assertEquals("The server took too long to answer", TimeoutError.toMessage(resources))
        // UnprocessableEntity, which carries a reason, shows that reason with no prefix, unlike
        // the UnprocessableEntityError singleton mapped from 422.
        assertEquals("reason", UnprocessableEntity("reason").toMessage(resources))
        assertEquals("This field can't be empty", FeedbackEmailEmptyError.toMessage(resources))
        // UnauthorizedServerError has no text of its own and shows the generic error text.
        assertEquals("Something went wrong", UnauthorizedServerError.toMessage(resources))
    }
}
