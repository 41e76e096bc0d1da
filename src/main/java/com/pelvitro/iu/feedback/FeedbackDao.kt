/*
 * Builds the request that posts a feedback form to the server on the network scheduler. The
 * DoubleMapService stream follows the user's system preference. Each service value it emits is
 * flat-mapped into one sendFeedback call, whose result is wrapped as an Either so failures arrive
 * as values rather than as stream errors.
 */
package com.pelvitro.iu.feedback

import arrow.core.Either
import com.appunite.rx.dagger.NetworkScheduler
import com.pelvitro.iu.helpers.DefaultError
import com.pelvitro.iu.helpers.toEither
import com.pelvitro.iu.model.Feedback
import com.pelvitro.iu.network.RetrofitCreator
import com.pelvitro.iu.service.DoubleMapService
import com.pelvitro.iu.storage.UserPreferences
import javax.inject.Inject
import javax.inject.Singleton
import rx.Observable
import rx.Scheduler

/**
 * This class return method to send feedbacks
 * to server using ReactiveX
 */
@Singleton
class FeedbackDao @Inject constructor(@NetworkScheduler networkScheduler: Scheduler,
                                      retrofitCreator: RetrofitCreator,
                                      userPreferences: UserPreferences) {

    internal val retrofitObservable = userPreferences.systemObservable
            .map(FeedbackDaoRetrofitObservable(retrofitCreator))

    /**
     * The posted message is the user's text, then two newlines, then the device info, so "Hi" and
     * "Pixel" become "Hi", a blank line and "Pixel".
     */
    val sendFeedbackObservable: (Feedback, String) -> Observable<Either<DefaultError, *>> = { feedback, deviceInfo ->
        retrofitObservable.flatMap { doubleMapService: DoubleMapService ->
            doubleMapService.sendFeedback(feedback.fullName, feedback.email,
                    "${feedback.message}\n\n${deviceInfo}")
                    .subscribeOn(networkScheduler)
                    .toEither()
        }
    }
}
