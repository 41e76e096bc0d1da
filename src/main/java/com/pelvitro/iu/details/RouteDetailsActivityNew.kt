/*
 * Route details screen: it takes a Route from its intent, builds its own Dagger component on
 * AppComponent, colours the toolbar with the route's colour and fills a RecyclerView with the
 * route's stops. The presenter's stop clicks open RouteDetailsStopsBottomDialog. Its subcomponent
 * comes from builder(), so the sheet shares this activity's presenter and bindings. The streams
 * live in one SerialSubscription that onDestroy empties.
 */
package com.pelvitro.iu.details

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appunite.rx.android.adapter.UniversalAdapter
import com.pelvitro.iu.MainApplication
import com.pelvitro.iu.R
import com.pelvitro.iu.base.BaseActivityNew
import com.pelvitro.iu.dagger.ActivityScope
import com.pelvitro.iu.dagger.AppComponent
import com.pelvitro.iu.helpers.BusSystemColorParser
import com.pelvitro.iu.model.Route
import com.pelvitro.iu.model.Stop
import dagger.BindsInstance
import dagger.Provides
import javax.inject.Named
import rx.Observable
import rx.subscriptions.SerialSubscription
import rx.subscriptions.Subscriptions

/**
 * One route's stops; a tap on a stop shows the stop sheet.
 */
class RouteDetailsActivityNew : BaseActivityNew(), RouteDetailsStopsBottomDialog.Subcomponent.Builder.Provider {

    private val subscription = SerialSubscription()

    /**
     * Built on first use, which is the toolbar colour in onCreate; the intent must carry a Route
     * under ROUTE_EXTRA, or the cast fails.
     */
    private val component: Component by lazy {
        DaggerRouteDetailsActivityNew_Component.builder()
                .mainComponent((application as MainApplication).component)
                .activity(this)
                .route(intent.getSerializableExtra(ROUTE_EXTRA) as Route)
                .build()
    }

    /**
     * Hands out the sheet's subcomponent builder, created by this component so that the sheet sees
     * its bindings.
     */
    override fun builder(): RouteDetailsStopsBottomDialog.Subcomponent.Builder = component.stopsDialogBuilder()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route_details)
        val toolbar = findViewById<Toolbar>(R.id.route_details_toolbar)
        setupToolbar(toolbar)
        toolbar.setBackgroundColor(component.routeColor)
        title = (intent.getSerializableExtra(ROUTE_EXTRA) as Route).name
        with(findViewById<RecyclerView>(R.id.route_details_recycler_view)) {
            layoutManager = LinearLayoutManager(context)
            adapter = component.adapter
        }
        // The adapter observes the stop items, and each tap shows the sheet.
        subscription.set(Subscriptions.from(
                component.presenter.routeStopsObservable.subscribe(component.adapter),
                component.presenter.stopClickObservable.subscribe {
                    // The tag check keeps repeated taps, or a sheet restored after recreation,
                    // from stacking a second sheet; a sheet already shown is left as it is.
                    if (supportFragmentManager.findFragmentByTag(SHEET_TAG) == null) {
                        RouteDetailsStopsBottomDialog.newInstance().show(supportFragmentManager, SHEET_TAG)
                    }
                }
        ))
    }

    override fun onDestroy() {
        super.onDestroy()
        subscription.set(Subscriptions.empty())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        // The up button acts as back.
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Activity-scoped, so the presenter and adapter are single instances, shared with the sheet's
     * subcomponent.
     */
    @ActivityScope
    @dagger.Component(dependencies = [AppComponent::class], modules = [Component.Module::class])
    interface Component {

        val presenter: RouteDetailsPresenterNew

        /**
         * Named, as the stop sheet's subcomponent binds its own adapter.
         */
        @get:Named("routeStopsAdapter")
        val adapter: UniversalAdapter

        @get:Named("routeColor")
        val routeColor: Int

        fun stopsDialogBuilder(): RouteDetailsStopsBottomDialog.Subcomponent.Builder

        @dagger.Component.Builder
        interface Builder {
            /**
             * Sets the AppComponent dependency; the activity and route are bound as instances so
             * that module methods can take them as parameters.
             */
            fun mainComponent(mainApplication: AppComponent): Builder

            @BindsInstance
            fun activity(activity: AppCompatActivity): Builder

            @BindsInstance
            fun route(route: Route): Builder

            fun build(): Component
        }

        /**
         * Listing the sheet's subcomponent here makes its builder available from this component
         * and lets it inherit these bindings.
         */
        @dagger.Module(subcomponents = [RouteDetailsStopsBottomDialog.Subcomponent::class])
        class Module {

            @Provides
            @ActivityScope
            @Named("routeStopsAdapter")
            fun adapter(routeStopItemHolderManager: RouteStopItemHolderManager): UniversalAdapter =
                    UniversalAdapter(listOf(routeStopItemHolderManager))

            @Provides
            @Named("routeColor")
            fun routeColor(route: Route, busSystemColorParser: BusSystemColorParser): Int =
                    busSystemColorParser.safeParseSystemColor(route.color)

            @Provides
            @Named("stopClickObservable")
            fun stopClickObservable(presenter: RouteDetailsPresenterNew): Observable<Stop> = presenter.stopClickObservable

            /**
             * The sheet takes three fifths of the screen's height.
             */
            @Provides
            @Named("bottomSheetHeightObservable")
            fun bottomSheetHeightObservable(activity: AppCompatActivity): Observable<Double> =
                    Observable.just(activity.resources.displayMetrics.heightPixels * 0.6)
        }
    }

    companion object {
        private const val ROUTE_EXTRA = "route"
        private const val SHEET_TAG = "stopSheet"

        @JvmStatic
        fun newIntent(context: Context, route: Route): Intent =
                Intent(context, RouteDetailsActivityNew::class.java).putExtra(ROUTE_EXTRA, route)
    }
}
