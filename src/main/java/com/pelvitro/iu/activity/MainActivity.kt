package com.pelvitro.iu.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import com.pelvitro.iu.MainApplication
import com.pelvitro.iu.R
import com.pelvitro.iu.base.BaseActivityNew
import com.pelvitro.iu.errors.ErrorManager
import com.pelvitro.iu.errors.ErrorSnackbarHandler
import com.pelvitro.iu.feedback.FeedbackActivity
import com.pelvitro.iu.helpers.DefaultError
import com.pelvitro.iu.helpers.optionalErrorObservable
import com.pelvitro.iu.helpers.successOrEmptyObservable
import com.pelvitro.iu.model.BusSystem
import com.pelvitro.iu.model.Route
import rx.subscriptions.SerialSubscription
import rx.subscriptions.Subscriptions

/**
 * The start: the server's bus systems, the chosen one's routes, and the way to the other screens.
 */
class MainActivity : BaseActivityNew() {

    private val subscription = SerialSubscription()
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
        findViewById<Button>(R.id.main_feedback).setOnClickListener { startActivity(FeedbackActivity.newIntent(this)) }
        systemsList.setOnItemClickListener { _, _, position, _ -> userPreferences.system = systems[position] }

        val systemsObservable = component.systemDao().getBusSystemsObservable().replay(1).refCount()
        subscription.set(Subscriptions.from(
                systemsObservable.optionalErrorObservable()
                        .subscribe(ErrorManager(listOf(ErrorSnackbarHandler(DefaultError::class.java, systemsList)))),
                systemsObservable.successOrEmptyObservable().subscribe {
                    systems = it
                    systemsList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, it.map { system -> system.name })
                    systemsList.setItemChecked(it.indexOfFirst { system -> system.abbr == userPreferences.system?.abbr }, true)
                },
                userPreferences.systemObservable.subscribe { title = it.name },
                component.routesDao().turnedOnRoutesObservable
                        .observeOn(component.uiScheduler())
                        .subscribe {
                            routes = it
                            routesList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, it.map { route -> "${route.short_name}  ${route.name}" })
                        }
        ))
    }

    override fun onDestroy() {
        super.onDestroy()
        subscription.set(Subscriptions.empty())
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context): Intent = Intent(context, MainActivity::class.java)
    }
}
