/*
 * Shows a scrollable list of announcements and binds a presenter's streams to this screen's views
 * through an activity-scoped Dagger component. onCreate sets the layout first, then subscribes
 * every presenter stream to one view or action: list items, errors, refresh state, theme color,
 * link clicks, back navigation, the notifications dialog and the switch state. All these
 * subscriptions are gathered into one SerialSubscription, which onDestroy replaces with an empty
 * one so they are all released together. The nested module builds error handlers and input
 * observables from views looked up on the bound activity, so the component must be first used
 * after setContentView.
 */
package com.pelvitro.iu.announcements

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.appunite.rx.android.adapter.UniversalAdapter
import com.appunite.rx.android.widget.RxToolbarMore
import com.pelvitro.iu.MainApplication
import com.pelvitro.iu.R
import com.pelvitro.iu.base.BaseActivityNew
import com.pelvitro.iu.dagger.ActivityScope
import com.pelvitro.iu.dagger.AppComponent
import com.pelvitro.iu.errors.EmptyErrorHandler
import com.pelvitro.iu.errors.ErrorManager
import com.pelvitro.iu.errors.ErrorSnackbarHandler
import com.pelvitro.iu.errors.ProgressVisibilityErrorHandler
import com.pelvitro.iu.helpers.DefaultError
import com.pelvitro.iu.helpers.tint
import com.pelvitro.iu.helpers.changeImageColor
import com.pelvitro.iu.webview.WebViewActivity
import com.jakewharton.rxbinding.support.v4.widget.RxSwipeRefreshLayout
import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxCompoundButton

import dagger.BindsInstance
import dagger.Provides

import javax.inject.Named

import rx.Observable
import rx.subscriptions.SerialSubscription
import rx.subscriptions.Subscriptions

class AnnouncementsActivity : BaseActivityNew() {

    /**
     * Built lazily, so the first access at recyclerView.adapter comes after setContentView; built
     * earlier, the module's findViewById lookups would find no views.
     */
    private val component: Component by lazy {
        DaggerAnnouncementsActivity_Component.builder()
                .mainComponent((application as MainApplication).component)
                .activity(this)
                .build()
    }
    /**
     * Holds a single composite of all screen subscriptions; setting a new value unsubscribes the
     * previous one, which is how onDestroy releases them.
     */
    private val subscription = SerialSubscription()

    companion object {
        @JvmStatic
        fun newIntent(context: Context): Intent {
            return Intent(context, AnnouncementsActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_announcements)
        val toolbar = findViewById(R.id.announcements_toolbar) as Toolbar
        setupToolbar(toolbar)
        val recyclerView = findViewById(R.id.announcements_recycler_view) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // The adapter is activity-scoped, so this is the same instance that later subscribes to
        // announcementsListObservable.
        recyclerView.adapter = component.adapter
        recyclerView.setHasFixedSize(true)
        // presenter.subscribe() comes first in the group; each later entry ties one presenter
        // stream to one view property or navigation action.
        subscription.set(
                Subscriptions.from(
                        component.presenter.subscribe(),
                        component.presenter
                                .notificationsVisibilityObservable
                                .subscribe(RxView.visibility(findViewById(R.id.announcements_notifications_layout))),
                        component.presenter
                                .refreshingObservable
                                .subscribe(RxSwipeRefreshLayout.refreshing(findViewById(R.id.announcements_swipe_refresh_layout))),
                        component.presenter
                                .systemColorObservable
                                .subscribe {
                                    // Each color emission recolors the toolbar, progress bar,
                                    // refresh spinner and empty-state image, looking the views up
                                    // again every time.
                                    val myToolbar = findViewById(R.id.announcements_toolbar) as Toolbar
                                    myToolbar.setBackgroundColor(it)
                                    val progressBar = findViewById(R.id.announcements_progress) as ProgressBar
                                    progressBar.tint(it)
                                    val swipeToRefresh = findViewById(R.id.announcements_swipe_refresh_layout) as SwipeRefreshLayout
                                    swipeToRefresh.setColorSchemeColors(it)
                                    val imageView = findViewById(R.id.announcements_empty_image) as ImageView
                                    changeImageColor(imageView, R.drawable.ic_empty_announcements, it)
                                },
                        component.presenter.announcementsListObservable
                                .subscribe(component.adapter),
                        component.presenter
                                .errorObservable
                                .subscribe(component.errorManager),
                        component.presenter
                                .linkClickedObservable
                                .subscribe {
                                    // Opens the clicked link in a web view screen, passing null as
                                    // the third argument.
                                    startActivity(WebViewActivity.newIntent(this, it, null))
                                },
                        component.presenter
                                .navigationClickObservable
                                .subscribe {
                                    // A toolbar navigation click closes this screen.
                                    finish()
                                },
                        component.presenter
                                .notificationsSwitchClicked
                                .subscribe {
                                    // Every switch press shows a fresh dialog under the tag
                                    // "notificationsDialog"; the switch's checked state is set
                                    // only by subscribedToNotifications below.
                                    AnnouncementsDialog
                                            .newInstance()
                                            .show(this.supportFragmentManager, "notificationsDialog")
                                },
                        component.presenter
                                .subscribedToNotifications
                                .subscribe(RxCompoundButton.checked(findViewById(R.id.announcements_switch)))

                ))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Swapping in an empty subscription unsubscribes the whole group from onCreate, so no
        // stream updates views after destruction.
        subscription.set(Subscriptions.empty())
    }

    @ActivityScope
    @dagger.Component(modules = arrayOf(Component.Module::class),
            dependencies = arrayOf(AppComponent::class))
    /**
     * Graph for this activity that depends on the app component; adapter and errorManager are
     * activity-scoped, so repeated reads in onCreate return one instance each.
     */
    interface Component {

        val adapter: UniversalAdapter

        val presenter: AnnouncementsPresenter

        val errorManager: ErrorManager<DefaultError>

        @dagger.Component.Builder
        interface Builder {

            fun build(): Component

            // Binds the activity instance into the graph; every provider in the module reads its
            // views from it.
            @BindsInstance
            fun activity(activity: AppCompatActivity): Builder

            // Supplies the application-wide component this graph depends on, taken from
            // MainApplication in the lazy initializer.
            fun mainComponent(mainApplication: AppComponent): Builder

        }

        @dagger.Module
        class Module {

            @ActivityScope
            @Provides
            fun errorManager(activity: AppCompatActivity): ErrorManager<DefaultError> {
                // Presenter errors reach three handlers: one for progress visibility, one for the
                // empty view, and one that shows a snackbar on the main view for DefaultError.
                return ErrorManager(listOf(
                        ProgressVisibilityErrorHandler(activity.findViewById(R.id.announcements_progress)),
                        EmptyErrorHandler(activity.findViewById(R.id.announcements_empty_view) as ViewGroup),
                        ErrorSnackbarHandler(DefaultError::class.java, activity.findViewById(R.id.announcements_main_view))))
            }

            @ActivityScope
            @Provides
            fun adapter(announcementViewHolderManager: AnnouncementViewHolderManager) : UniversalAdapter {
                // The adapter has a single view holder manager, so every list item is bound
                // through AnnouncementViewHolderManager.
                return UniversalAdapter(listOf(announcementViewHolderManager))
            }

            @Provides
            @Named("navigationClickObservable")
            fun navigationClickObservable(activity: AppCompatActivity): Observable<Unit> {
                // share() lets several subscribers use one toolbar listener; the provider is
                // unscoped, so each injection point gets its own shared observable.
                return RxToolbarMore
                        .navigationClick(activity.findViewById(R.id.announcements_toolbar) as Toolbar)
                        .map { Unit }
                        .share()
            }

            @Provides
            @Named("swipeRefreshLayoutObservable")
            fun swipeRefreshLayoutObservable(activity: AppCompatActivity): Observable<Unit> {
                // Pull-to-refresh gestures become Unit events, shared the same way as the
                // navigation clicks.
                return RxSwipeRefreshLayout
                        .refreshes(activity.findViewById(R.id.announcements_swipe_refresh_layout) as SwipeRefreshLayout)
                        .map { Unit }
                        .share()
            }

            /**
             * Only touches that pass the ACTION_DOWN predicate are emitted, so one press gives one
             * event, which onCreate turns into the notifications dialog.
             */
            @Provides
            @Named("notificationsSwitchClicked")
            fun notificationsSwitchClicked(activity: AppCompatActivity): Observable<Unit> {
                // Consumes the touch so the switch does not toggle itself; the dialog decides the state
                return RxView
                        .touches(activity.findViewById(R.id.announcements_switch) as SwitchCompat) { it.action == MotionEvent.ACTION_DOWN }
                        .map { Unit }
                        .share()
            }

        }

    }

}
