/*
 * Turns the feedback form's input streams into a single send and exposes its outcome to the view.
 * Each submit click samples the latest name, email and message and validates them. Only a valid
 * Feedback goes on to read the current bus system, build a device-info footer and call
 * FeedbackDao. The send stream is published, so the error and success streams share one request,
 * and nothing is sent until subscribe has connected it.
 */
package com.pelvitro.iu.feedback

import android.os.Build
import arrow.core.Either
import arrow.core.Option
import arrow.core.getOrElse
import com.appunite.rx.dagger.UiScheduler
import com.pelvitro.iu.buses.BusDaoNew
import com.pelvitro.iu.dagger.ActivityScope
import com.pelvitro.iu.helpers.BuildConfigUtils
import com.pelvitro.iu.helpers.DefaultError
import com.pelvitro.iu.helpers.optionalErrorObservable
import com.pelvitro.iu.helpers.successOrEmptyObservable
import com.pelvitro.iu.helpers.switchMapRightWithEither
import com.pelvitro.iu.model.Feedback
import java.util.Locale
import javax.inject.Inject
import javax.inject.Named
import rx.Observable
import rx.Scheduler
import rx.Subscription
import rx.functions.Func4
import rx.observables.ConnectableObservable
import rx.subscriptions.Subscriptions

@ActivityScope
class FeedbackPresenter @Inject constructor(@UiScheduler uiScheduler: Scheduler,
                                            feedbackDao: FeedbackDao,
                                            busDao: BusDaoNew,
                                            private val feedbackBodyProvider: FeedbackBodyProvider,
                                            @Named("submitClickObservable") submitClickObservable: Observable<Unit>,
                                            @Named("fullNameObservable") fullNameObservable: Observable<String>,
                                            @Named("emailObservable") emailObservable: Observable<String>,
                                            @Named("messageObservable") messageObservable: Observable<String>) {

    // If validation is successful and you subscribe it to validationObservable
    // you will get Feedback model
    private val validationObservable: Observable<Either<DefaultError, Feedback>> = submitClickObservable
            // On every submit click take the latest field values
            .withLatestFrom(fullNameObservable.startWith(""),
                    emailObservable.startWith(""),
                    messageObservable.startWith(""),
                    Func4({ _: Unit,
                            fullName: String,
                            email: String,
                            message: String ->
                        Feedback(email, fullName, message)
                    }))
            .map { it.validate() }
            .replay(1)
            .refCount()

    val systemColorObservable: Observable<Int> = busDao.busSystemColorObservable

    // private connectable feedback sending observable
    private val feedbackObservable: ConnectableObservable<Either<DefaultError, Any?>> = validationObservable
            .switchMapRightWithEither {
                // get current bus system
                busDao.busSystemObservable.take(1)
                        // get bus system abbr
                        .map { it.map { it.abbr } }
                        // Send feedback
                        .flatMap({ systemAbbr ->
                            feedbackDao.sendFeedbackObservable(it, getDeviceInfo(systemAbbr))
                        })
            }
            .publish()

    /**
     * Emits each send outcome as an Option of its error, delivered on the UI scheduler.
     */
    val feedbackErrorObservable: Observable<Option<DefaultError>> =
            feedbackObservable.optionalErrorObservable().observeOn(uiScheduler)

    /**
     * Reads the same published stream as the error observable, so one send feeds both outputs.
     */
    val feedbackSuccessObservable = feedbackObservable.observeOn(uiScheduler).successOrEmptyObservable()

    // Method that allow to subscribe to presenter
    // it is needed to connect feedbackObservable to make it work
    val subscribe: () -> Subscription = { Subscriptions.from(feedbackObservable.connect()) }

    /**
     * Fills the provider's body template with arguments in this order: device, model, OS release,
     * the default locale's language name in English, two fixed build strings, the system
     * abbreviation (empty when None) and the white-label text. The template's placeholders must
     * match this order and count, or String.format misplaces values or throws.
     */
    fun getDeviceInfo(systemAbbr: Option<String>?): String {
        return String.format(feedbackBodyProvider.feedbackBody(),
                Build.DEVICE,
                Build.MODEL,
                Build.VERSION.RELEASE,
                Locale.getDefault().getDisplayLanguage(Locale.ENGLISH),
                "v6.2.5-395-g41b4579-929",
                2303534.toString(),
                systemAbbr?.getOrElse { "" }, getWhiteLabelInfo())
    }

    /**
     * For the DoubleMap build, returns the general format text unchanged. Otherwise it inserts the
     * app name into the white-label format, so a format with one %s and the name Foo yields that
     * sentence naming Foo.
     */
    fun getWhiteLabelInfo(): String {
        return when (BuildConfigUtils.isDoubleMapApp()) {
            true -> {
                feedbackBodyProvider.feedbackBodyGeneralFormat()
            }
            false -> {
                val appName = feedbackBodyProvider.appName()
                String.format(feedbackBodyProvider.feedbackBodyWitheLabelFormat(), appName)
            }
        }
    }

    /**
     * Supplies the text templates and the app name, and the presenter only formats them. The
     * string from feedbackBody must take the eight arguments that getDeviceInfo passes.
     */
    interface FeedbackBodyProvider {
        fun appName(): String

        fun feedbackBodyGeneralFormat(): String

        fun feedbackBodyWitheLabelFormat(): String

        fun feedbackBody(): String
    }
}
