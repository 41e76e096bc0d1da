/*
 * Shows a feedback form whose logic lives in a FeedbackPresenter built by a Dagger component. The
 * component is created lazily from the application component and this activity. Its module turns
 * the submit button and the three text fields into named observables, and builds an ErrorManager
 * that maps error classes to views. The module finds every view with findViewById, so onCreate
 * must set the layout before it first touches the component. The presenter's outputs tint the
 * toolbar and button, send errors to the ErrorManager, and finish with RESULT_OK on success. One
 * SerialSubscription holds these subscriptions until onDestroy.
 */
package com.pelvitro.iu.feedback

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import com.pelvitro.iu.MainApplication
import com.pelvitro.iu.R
import com.pelvitro.iu.base.BaseActivityNew
import com.pelvitro.iu.dagger.ActivityScope
import com.pelvitro.iu.dagger.AppComponent
import com.pelvitro.iu.errors.ButtonProgressHandler
import com.pelvitro.iu.errors.ErrorEditTextHandler
import com.pelvitro.iu.errors.ErrorManager
import com.pelvitro.iu.errors.ErrorSnackbarHandler
import com.pelvitro.iu.helpers.DefaultError
import com.pelvitro.iu.helpers.FeedbackEmailEmptyError
import com.pelvitro.iu.helpers.FeedbackEmailIncorrectError
import com.pelvitro.iu.helpers.FeedbackFullNameEmptyError
import com.pelvitro.iu.helpers.FeedbackMessageEmptyError
import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView
import dagger.BindsInstance
import dagger.Provides
import javax.inject.Named
import rx.Observable
import rx.subscriptions.SerialSubscription
import rx.subscriptions.Subscriptions

class FeedbackActivity : BaseActivityNew() {

    /**
     * Lazy so that the first access happens in onCreate after setContentView. Built earlier, the
     * module's providers would look up views that do not exist yet.
     */
    private val component by lazy {
        DaggerFeedbackActivity_Component.builder()
                .mainComponent((application as MainApplication).component)
                .activity(this)
                .build()
    }

    private val subscription = SerialSubscription()

    /**
     * Only errorManager is ActivityScope. The other providers are unscoped, so Dagger calls them
     * again each time a dependent object is created.
     */
    @ActivityScope
    @dagger.Component(dependencies = [AppComponent::class], modules = [Component.Module::class])
    interface Component {

        val presenter: FeedbackPresenter

        // Typed to DefaultError so it can be passed straight to subscribe for the presenter's
        // error stream.
        val errorManager: ErrorManager<DefaultError>

        @dagger.Component.Builder
        interface Builder {
            @BindsInstance
            fun activity(activity: AppCompatActivity): Component.Builder

            fun mainComponent(mainApplication: AppComponent): Component.Builder

            fun build(): Component
        }

        @dagger.Module
        class Module {
            /**
             * The button handler pairs the submit button with its progress bar. Each edit-text
             * handler reacts to one error class. The email field gets two handlers, one for an
             * incorrect address and one for an empty one. DefaultError goes to a snackbar on the
             * root layout.
             */
            @Provides
            @ActivityScope
            fun errorManager(activity: AppCompatActivity): ErrorManager<DefaultError> =
                    ErrorManager(listOf(
                            ButtonProgressHandler(
                                    activity.findViewById<Button>(R.id.button_submit_feedback),
                                    activity.findViewById<ProgressBar>(R.id.progress_bar_submit)
                            ),
                            ErrorEditTextHandler(
                                    FeedbackFullNameEmptyError::class.java,
                                    activity.findViewById<AppCompatEditText>(R.id.eddittext_full_name)
                            ),
                            ErrorEditTextHandler(
                                    FeedbackEmailIncorrectError::class.java,
                                    activity.findViewById<AppCompatEditText>(R.id.eddittext_email)
                            ),
                            ErrorEditTextHandler(
                                    FeedbackEmailEmptyError::class.java,
                                    activity.findViewById<AppCompatEditText>(R.id.eddittext_email)
                            ),
                            ErrorEditTextHandler(
                                    FeedbackMessageEmptyError::class.java,
                                    activity.findViewById<AppCompatEditText>(R.id.edittext_message)
                            ),
                            ErrorSnackbarHandler(
                                    DefaultError::class.java,
                                    activity.findViewById<LinearLayout>(R.id.feedback_layout)
                            )
                    ))

            /**
             * Clicks are mapped to Unit so consumers never handle Void. share lets all subscribers
             * use one click listener on the button.
             */
            @Provides
            @Named("submitClickObservable")
            fun submitClickObservable(activity: AppCompatActivity): Observable<Unit> =
                    RxView.clicks(activity.findViewById<Button>(R.id.button_submit_feedback))
                            .map { Unit }
                            .share()

            /**
             * RxBinding's textChanges emits the current text as soon as it is subscribed, so the
             * presenter gets a starting value before any typing. The same holds for the email and
             * message streams below.
             */
            @Provides
            @Named("fullNameObservable")
            fun fullNameObservable(activity: AppCompatActivity): Observable<String> =
                    RxTextView.textChanges(activity.findViewById<AppCompatEditText>(R.id.eddittext_full_name))
                            .map { it.toString() }
                            .share()

            @Provides
            @Named("emailObservable")
            fun emailObservable(activity: AppCompatActivity): Observable<String> =
                    RxTextView.textChanges(activity.findViewById<AppCompatEditText>(R.id.eddittext_email))
                            .map { it.toString() }
                            .share()

            @Provides
            @Named("messageObservable")
            fun messageObservable(activity: AppCompatActivity): Observable<String> =
                    RxTextView.textChanges(activity.findViewById<AppCompatEditText>(R.id.edittext_message))
                            .map { it.toString() }
                            .share()

            /**
             * The parameter is the activity, used only for getString. Each method reads its string
             * at call time rather than caching it.
             */
            @Provides
            fun feedbackBodyProvider(resources: AppCompatActivity): FeedbackPresenter.FeedbackBodyProvider =
                    object : FeedbackPresenter.FeedbackBodyProvider {
                        override fun appName(): String = resources.getString(R.string.app_name)

                        override fun feedbackBody(): String = resources.getString(R.string.feedback_body)

                        override fun feedbackBodyGeneralFormat(): String = resources.getString(R.string.feedback_body_general_app_format)

                        override fun feedbackBodyWitheLabelFormat(): String = resources.getString(R.string.feedback_body_white_label_format)
                    }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)

        val toolbar = findViewById<Toolbar>(R.id.feedback_toolbar)
        setupToolbar(toolbar)
        // Four subscriptions are grouped so that onDestroy can release them with a single call.
        subscription.set(Subscriptions.from(
                component.presenter.subscribe(),

                component.presenter.systemColorObservable.subscribe { color: Int ->
                    findViewById<Toolbar>(R.id.feedback_toolbar).setBackgroundColor(color)
                    // The same colour goes to both the toolbar and the submit button.
                    findViewById<Button>(R.id.button_submit_feedback).setBackgroundColor(color) },

                component.presenter.feedbackErrorObservable
                        .subscribe(component.errorManager),

                component.presenter.feedbackSuccessObservable
                        .subscribe {
                            // RESULT_OK lets the caller tell a sent message apart from leaving by
                            // back or up, which leaves the default canceled result.
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
        ))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Swapping in an empty subscription unsubscribes from the presenter and the view listeners
        // when the activity is destroyed.
        subscription.set(Subscriptions.empty())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow behaves like the back button, so the result stays canceled.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * JvmStatic exposes newIntent as a plain static method to Java callers.
         */
        @JvmStatic
        fun newIntent(context: Context): Intent {
            return Intent(context, FeedbackActivity::class.java)
        }
    }
}
