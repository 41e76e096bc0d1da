/*
 * Keeps the chosen bus system, the favourite stops and a few flags in one app-private
 * SharedPreferences file through rx-preferences, so each value can be read, written or observed.
 * The system and the favourites are stored as JSON strings by GsonAdapter with the shared Gson.
 * The favourites are one stored list, changed by reading the whole list and writing back a new
 * one.
 */
package com.pelvitro.iu.storage

import android.content.Context
import android.content.SharedPreferences
import com.f2prateek.rx.preferences.Preference
import com.f2prateek.rx.preferences.RxSharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelvitro.iu.model.BusSystem
import com.pelvitro.iu.model.Stop
import java.lang.reflect.Type
import javax.inject.Inject
import javax.inject.Singleton
import rx.Observable

/**
 * The user's choices, kept in SharedPreferences.
 */
@Singleton
class UserPreferences @Inject constructor(context: Context, gson: Gson) {

    private val preferences = RxSharedPreferences.create(context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE))
    private val systemPreference = preferences.getObject("system", GsonAdapter<BusSystem>(gson, BusSystem::class.java))
    /**
     * With an empty list as its default, get() returns that list until something is stored, and
     * the !! calls below rely on this.
     */
    private val likedStopsPreference = preferences.getObject("liked_stops", emptyList(),
            GsonAdapter<List<Stop>>(gson, object : TypeToken<List<Stop>>() {}.type))

    val contactDeeplinkActivated: Preference<Boolean> = preferences.getBoolean("contact_deeplink_activated", false)

    var system: BusSystem?
        get() = systemPreference.get()
        set(value) = systemPreference.set(value)

    /**
     * The chosen system now and after each change; nothing until one is chosen.
     */
    val systemObservable: Observable<BusSystem> = systemPreference.asObservable().filter { it != null }

    val likedStopsObservable: Observable<List<Stop>> = likedStopsPreference.asObservable()

    /**
     * Whether the system's announcements come as notifications.
     */
    fun announcementNotifications(systemAbbr: String): Preference<Boolean> =
            preferences.getBoolean("announcement_notifications_$systemAbbr", false)

    fun addStopToFavourite(stop: Stop) {
        val stops = likedStopsPreference.get()!!
        // Stop is a data class, so membership compares id, name and buddy. The same id with
        // another name is added as a second entry.
        if (stop !in stops) likedStopsPreference.set(stops + stop)
    }

    /**
     * Removes every stored stop equal to one in the set; stops in the set that are not stored
     * change nothing.
     */
    fun removeStopsFromFavourite(stops: Set<Stop>) = likedStopsPreference.set(likedStopsPreference.get()!! - stops)

    private class GsonAdapter<T>(private val gson: Gson, private val type: Type) : Preference.Adapter<T> {
        override fun get(key: String, preferences: SharedPreferences): T = gson.fromJson(preferences.getString(key, null), type)

        override fun set(key: String, value: T & Any, editor: SharedPreferences.Editor) {
            editor.putString(key, gson.toJson(value, type))
        }
    }
}
