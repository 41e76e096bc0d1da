/*
 * Activity-scoped Dagger graph for FavouritesStopsActivity, built on AppComponent's exposed
 * bindings; ActivityModule adds the activity itself, which is passed in when the module is
 * created.
 */
package com.pelvitro.iu.dagger

import android.app.Activity
import com.pelvitro.iu.favorites.FavouritesStopsActivity
import dagger.Component
import dagger.Module
import dagger.Provides

/**
 * The graph of the older Java screens.
 */
@ActivityScope
@Component(dependencies = [AppComponent::class], modules = [ActivityModule::class])
interface ActivityComponent {
    fun inject(activity: FavouritesStopsActivity)
}

@Module
class ActivityModule(private val activity: Activity) {
    @Provides
    fun activity(): Activity = activity
}
