/*
 * Shows the favourite stops, lets the user select and delete stops, or lets the user pick one stop
 * to return. A Dagger component built from the app component and this activity provides the
 * presenter and the adapter. onCreate binds each presenter stream to its views inside one
 * SerialSubscription, and back presses and state saves are pushed into the presenter as events.
 * Picking a stop sets it as the activity result and finishes.
 */
package com.pelvitro.iu.favorites

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.appunite.rx.android.adapter.UniversalAdapter
import com.appunite.rx.android.widget.RxToolbarMore
import com.pelvitro.iu.MainApplication
import com.pelvitro.iu.R
import com.pelvitro.iu.base.BaseActivityNew
import com.pelvitro.iu.dagger.ActivityScope
import com.pelvitro.iu.dagger.AppComponent
import com.pelvitro.iu.helpers.tint
import com.pelvitro.iu.helpers.changeImageColor
import com.jakewharton.rxbinding.view.RxView

import dagger.BindsInstance
import dagger.Provides

import javax.inject.Named

import rx.Observable
import rx.subscriptions.SerialSubscription
import rx.subscriptions.Subscriptions

class FavouritesStopsActivityNew : BaseActivityNew() {

    /**
     * Holds every view binding as one unit, so a single set call in onDestroy unsubscribes all of
     * them together.
     */
    private val subscription = SerialSubscription()

    /**
     * Must not be touched before setContentView: the module looks up views in this activity when
     * the presenter's click streams are built. Its first use at the adapter line comes after the
     * layout is set.
     */
    private val component by lazy {
        DaggerFavouritesStopsActivityNew_Component.builder()
                .mainComponent((application as MainApplication).component)
                .activity(this)
                .build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favourites)
        val toolbar = findViewById<Toolbar>(R.id.system_toolbar)
        setupToolbar(toolbar)
        val view = findViewById<RecyclerView>(R.id.favourites_recycler_view)
        view.layoutManager = LinearLayoutManager(view.context)
        view.adapter = component.adapter
        view.setHasFixedSize(true)
        // Subscriptions.from groups all bindings into one composite, which the SerialSubscription
        // takes in a single set.
        subscription.set(Subscriptions.from(
                component.presenter.subscription(),
                component.presenter.systemColorObservable.subscribe {
                    // The views are looked up again on each emission, so each new color tints the
                    // toolbar, the progress bar and the empty-state image together.
                    val toolbar = findViewById<Toolbar>(R.id.system_toolbar)
                    toolbar.setBackgroundColor(it)
                    val bar = findViewById<ProgressBar>(R.id.favourites_progress)
                    bar.tint(it)
                    val view = findViewById<ImageView>(R.id.favourites_empty_image)
                    changeImageColor(view, R.drawable.ic_empty_fav, it)
                },
                component.presenter.deleteModeObservable.subscribe{
                    val toolbar = findViewById<Toolbar>(R.id.system_toolbar)
                    toolbar.setNavigationIcon(if (it) R.drawable.ic_cancel else R.drawable.ic_back_white)
                    val view = findViewById<TextView>(R.id.favourites_delete_button)
                    view.visibility = if (it) View.VISIBLE else View.GONE
                },
                component.presenter.favouritesStopsObservable.subscribe(component.adapter),
                component.presenter.deleteModeIconVisibilityObservable.subscribe(
                        RxView.visibility(findViewById<AppCompatImageView>(R.id.favourites_remove_icon))),
                component.presenter.emptyViewVisibilityObservable.subscribe(
                        RxView.visibility(findViewById<LinearLayout>(R.id.favourites_empty_view))),
                component.presenter.openStopDetailsObservable.subscribe {
                    // Callers read the chosen stop under "stop_id_extra".
                    setResult(Activity.RESULT_OK, Intent().putExtra("stop_id_extra", it))
                    // Finishing right after setResult hands the chosen stop back to the caller.
                    finish()
                },
                component.presenter.progressVisibilityObservable.subscribe(
                        RxView.visibility(findViewById<ProgressBar>(R.id.favourites_progress))),
                component.presenter.titleTextObservable.subscribe {
                    // The pair is (delete mode flag, number of selected stops). For example,
                    // (true, 3) formats favorite_delete_title with 3, and (false, any count) shows
                    // the plain favourite stops title.
                    val (deleteMode, selectedCount) = it
                    val view = findViewById<TextView>(R.id.favourites_title)
                    view.text = if (deleteMode)
                        getString(R.string.favorite_delete_title, selectedCount)
                    else
                            getString(R.string.favorite_stops)
                },
                component.presenter.finishObservable.subscribe {
                    finish()
                }))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Tells the presenter before the framework saves the view state.
        component.presenter.saveStateObserver.onNext(Unit)
        super.onSaveInstanceState(outState)
    }

    override fun onBackPressed() {
        // super is not called, so the default back behaviour never runs. The activity closes only
        // when a presenter stream, such as finishObservable, emits.
        component.presenter.backButtonClickObserver.onNext(Unit)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Setting an empty subscription unsubscribes the previous composite, which drops every
        // view binding.
        subscription.set(Subscriptions.empty())
    }

    /**
     * Activity-scoped, so the presenter and the adapter are single instances for as long as this
     * activity's component lives.
     */
    @ActivityScope
    @dagger.Component(dependencies = [ AppComponent::class], modules = [ Component.Module::class ])
    interface Component {

        val presenter: FavouritesStopsPresenterNew

        val adapter: UniversalAdapter

        @dagger.Component.Builder
        interface Builder {

            fun mainComponent(mainApplication: AppComponent): Builder

            /**
             * Binds this activity as AppCompatActivity, which the module's providers use to find
             * the click-source views.
             */
            @BindsInstance
            fun activity(activity: AppCompatActivity): Builder

            fun build(): Component
        }

        @dagger.Module
        class Module {

            @Provides
            @ActivityScope
            fun adapter(favouritesStopsViewHolderManager: FavouritesStopsViewHolderManager): UniversalAdapter {
                // The adapter renders rows through this one view holder manager only.
                return UniversalAdapter(listOf(favouritesStopsViewHolderManager))
            }

            /**
             * share lets many subscribers reuse one click listener on the view, instead of each
             * subscription registering its own.
             */
            @Provides
            @Named("removeIconClickObservable")
            fun removeIconClickObservable(activity: AppCompatActivity): Observable<Unit> =
                RxView.clicks(activity.findViewById<AppCompatImageView>(R.id.favourites_remove_icon))
                        .map { Unit }
                        .share()
            @Provides
            @Named("deleteClickObservable")
            fun deleteClickObservable(activity: AppCompatActivity): Observable<Unit> =
                    RxView.clicks(activity.findViewById<TextView>(R.id.favourites_delete_button))
                            .map { Unit }
                            .share()

            @Provides
            @Named("navigationClickObservable")
            fun navigationClickObservable(activity: AppCompatActivity): Observable<Unit> =
                    RxToolbarMore.navigationClick(activity.findViewById<Toolbar>(R.id.system_toolbar))
                            .map { Unit }
                            .share()
        }
    }

    companion object {

        @JvmStatic
        fun newIntent(context: Context): Intent = Intent(context, FavouritesStopsActivityNew::class.java)

    }

}
