/*
 * Builds the app-wide Dagger graph once in onCreate, with the application as AppModule's context,
 * and keeps it in component, which getAppComponent reads back from any Application.
 */
package com.pelvitro.iu

import android.app.Application
import com.pelvitro.iu.dagger.AppComponent
import com.pelvitro.iu.dagger.AppModule
import com.pelvitro.iu.dagger.DaggerAppComponent

open class MainApplication : Application() {

    lateinit var component: AppComponent

    override fun onCreate() {
        super.onCreate()
        component = DaggerAppComponent.builder().appModule(AppModule(this)).build()
    }

    companion object {
        @JvmStatic
        fun getAppComponent(application: Application): AppComponent = (application as MainApplication).component
    }
}
