/*
 * Start screen: it lists the bus systems and the turned-on routes, and opens the favourites,
 * announcements, feedback and route-details screens. The systems stream from systemDao is shared
 * between two branches. The error branch shows failures as a snackbar over the systems list, and
 * the success branch fills that list. Tapping a system only writes it to userPreferences; the
 * title and the system buttons follow userPreferences.systemObservable. Every stream is held in
 * one SerialSubscription that onDestroy empties.
 */
package com.pelvitro.iu.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.pelvitro.iu.MainApplication
import com.pelvitro.iu.R
import com.pelvitro.iu.announcements.AnnouncementsActivity
import com.pelvitro.iu.base.BaseActivityNew
import com.pelvitro.iu.details.RouteDetailsActivityNew
import com.pelvitro.iu.errors.ErrorManager
import com.pelvitro.iu.errors.ErrorSnackbarHandler
import com.pelvitro.iu.favorites.FavouritesStopsActivityNew
import com.pelvitro.iu.feedback.FeedbackActivity
import com.pelvitro.iu.helpers.DefaultError
import com.pelvitro.iu.helpers.optionalErrorObservable
import com.pelvitro.iu.helpers.successOrEmptyObservable
import com.pelvitro.iu.model.BusSystem
import com.pelvitro.iu.model.Route
import com.pelvitro.iu.model.Stop
import rx.subscriptions.SerialSubscription
import rx.subscriptions.Subscriptions

/**
 * The start: the server's bus systems, the chosen one's routes, and the way to the other screens.
 */
class MainActivity : BaseActivityNew() {

    /**
     * Holds one composite of all the screen's streams; setting another subscription unsubscribes
     * the one held before.
     */
    private val subscription = SerialSubscription()
    /**
     * The lists last given to the adapters, so that a clicked position maps back to its object;
     * each is replaced just before its adapter.
     */
    private var systems = listOf<BusSystem>()
    private var routes = listOf<Route>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.main_toolbar))
        val component = (application as MainApplication).component
        val userPreferences = component.userPreferences()
        val systemsList = findViewById<ListView>(R.id.main_systems_list)
        val routesList = findViewById<ListView>(R.id.main_routes_list)
        findViewById<Button>(R.id.main_favourites).setOnClickListener {
            startActivityForResult(FavouritesStopsActivityNew.newIntent(this), REQUEST_FAVOURITE_STOP)
        }
        findViewById<Button>(R.id.main_announcements).setOnClickListener { startActivity(AnnouncementsActivity.newIntent(this)) }
        findViewById<Button>(R.id.main_feedback).setOnClickListener { startActivity(FeedbackActivity.newIntent(this)) }
        // Announcements and feedback belong to a system: their buttons wait until one is chosen.
        val systemButtons = listOf(R.id.main_announcements, R.id.main_feedback).map { findViewById<Button>(it) }
        // The position indexes the list behind the current adapter, e.g. the third row is
        // systems[2]; the title changes later, through systemObservable.
        systemsList.setOnItemClickListener { _, _, position, _ -> userPreferences.system = systems[position] }
        routesList.setOnItemClickListener { _, _, position, _ -> startActivity(RouteDetailsActivityNew.newIntent(this, routes[position])) }

        // replay(1).refCount lets the two branches below share one subscription to the DAO, with
        // the second getting the last result at once; it is released when both unsubscribe.
        val systemsObservable = component.systemDao().getBusSystemsObservable().replay(1).refCount()
        subscription.set(Subscriptions.from(
                systemsObservable.optionalErrorObservable()
                        .subscribe(ErrorManager(listOf(ErrorSnackbarHandler(DefaultError::class.java, systemsList)))),
                systemsObservable.successOrEmptyObservable().subscribe {
                    systems = it
                    systemsList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, it.map { system -> system.name })
                    // The stored system is matched by abbr, not by object equality, so a stored
                    // copy with the same abbr still checks its row.
                    systemsList.setItemChecked(it.indexOfFirst { system -> system.abbr == userPreferences.system?.abbr }, true)
                },
                userPreferences.systemObservable.subscribe { system ->
                    title = system.name
                    // Nothing here disables them again, so once a system is chosen they stay
                    // enabled.
                    systemButtons.forEach { it.isEnabled = true }
                },
                component.routesDao().turnedOnRoutesObservable
                        .observeOn(component.uiScheduler())
                        .subscribe {
                            routes = it
                            // Two spaces separate short name and name, e.g. "7  Centre".
                            routesList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, it.map { route -> "${route.short_name}  ${route.name}" })
                        }
        ))
    }

    /**
     * A stop chosen among the favourites is named on the screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A missing extra, or one that is not a Stop, gives null through as?.
        val stop = data?.getSerializableExtra("stop_id_extra") as? Stop
        // Only a successful favourite-stop result that carries a stop is shown; a cancelled one
        // does nothing.
        if (requestCode == REQUEST_FAVOURITE_STOP && resultCode == Activity.RESULT_OK && stop != null) {
            Toast.makeText(this, stop.name, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Emptying the serial subscription unsubscribes every stream set in onCreate.
        subscription.set(Subscriptions.empty())
    }

    companion object {
        private const val REQUEST_FAVOURITE_STOP = 1

        @JvmStatic
        fun newIntent(context: Context): Intent = Intent(context, MainActivity::class.java)
    }
}
