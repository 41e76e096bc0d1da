/*
 * Handles an incoming deep link by building a Dagger component that supplies DeeplinkPresenter and
 * the parsed link data, then acting on the presenter's outcome. onCreate subscribes the presenter
 * and listens to its success and error streams. Success opens MainActivity and closes this screen,
 * while error only closes it. All three subscriptions sit in one SerialSubscription that onDestroy
 * clears. The nested module turns the launching intent's data into a DeeplinkUri holding either an
 * abbreviation or a prefix.
 */
package com.pelvitro.iu.deeplink

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import arrow.core.None
import arrow.core.Some
import arrow.core.toOption

import com.pelvitro.iu.MainApplication
import com.pelvitro.iu.activity.MainActivity
import com.pelvitro.iu.base.BaseActivityNew
import com.pelvitro.iu.dagger.ActivityScope
import com.pelvitro.iu.dagger.AppComponent

import dagger.BindsInstance
import dagger.Provides

import javax.inject.Named

import rx.subscriptions.SerialSubscription
import rx.subscriptions.Subscriptions

class DeeplinkActivity : BaseActivityNew() {

    private val subscription: SerialSubscription = SerialSubscription()

    /**
     * Created on first access in onCreate, once the activity is attached, so the application
     * component and this instance can be handed to the builder.
     */
    private val component: Component by lazy {
        DaggerDeeplinkActivity_Component.builder()
                .mainComponent((application as MainApplication).component)
                .activity(this)
                .build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        subscription.set(
                Subscriptions.from(
                        component.getPresenter().subscribe(),
                        component.getPresenter().successObservable.subscribe {
                            startActivity(MainActivity.newIntent(this@DeeplinkActivity))
                            finish()
                        },
                        component.getPresenter().errorObservable.subscribe {
                            finish()
                        }
                )
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // SerialSubscription.set unsubscribes the composite it held, which ends all three
        // subscriptions at once.
        subscription.set(Subscriptions.empty())
    }

    @ActivityScope
    @dagger.Component(dependencies = [AppComponent::class], modules = [Component.Module::class])
    interface Component {

        fun getPresenter(): DeeplinkPresenter

        @dagger.Component.Builder
        interface Builder {

            fun mainComponent(mainApplication: AppComponent): Builder

            @BindsInstance
            fun activity(activity: AppCompatActivity): Builder

            fun build(): Component
        }

        @dagger.Module
        class Module {

            // Takes the system abbreviation from the "abbr" query parameter, otherwise the part before ':'
            @Provides
            @Named("deeplinkUri")
            fun deeplinkUri(activity: AppCompatActivity): DeeplinkUri {
                val dataOption = activity.intent.data.toOption()
                return when (dataOption) {
                    is None -> DeeplinkUri(None, None)
                    is Some -> {
                        val abbrOption = dataOption.t.getQueryParameter("abbr").toOption()
                        return when (abbrOption) {
                            is None -> DeeplinkUri(None, Some(dataOption.t.toString().substringBefore(':')))
                            is Some -> DeeplinkUri(Some(abbrOption.t), None)
                        }
                    }
                }
            }
        }
    }
}
