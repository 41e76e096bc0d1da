/*
 * Keeps the liked stops as a shared stream and changes favourites through UserPreferences.
 * favouriteStopsObservable replays the latest list to new subscribers and keeps one upstream
 * subscription while any subscriber remains. addOrRemoveStop reads the current list once and then
 * writes, but only when its result is subscribed.
 */
package com.pelvitro.iu.favorites

import com.pelvitro.iu.model.Stop
import com.pelvitro.iu.storage.UserPreferences

import javax.inject.Inject
import javax.inject.Singleton

import rx.Observable
import rx.Single

@Singleton
class FavouritesDao @Inject constructor(userPreferences: UserPreferences) {

    val favouriteStopsObservable: Observable<List<Stop>> = userPreferences.likedStopsObservable
            .replay(1)
            .refCount()

    // Removes the stop when it is already a favourite, adds it otherwise
    val addOrRemoveStop: (Stop) -> Observable<Unit> = { stop ->
        favouriteStopsObservable
                .take(1)
                .map { it.contains(stop) }
                .switchMap { isFavourite ->
                    Single.fromCallable<Unit> {
                        // The check uses Stop equality: a stop already in the list is removed as a
                        // one-element set, any other stop is added.
                        if (isFavourite) {
                            userPreferences.removeStopsFromFavourite(setOf(stop))
                        } else {
                            userPreferences.addStopToFavourite(stop)
                        }
                    }.toObservable()
                }
    }

    /**
     * Nothing is written until the returned Single is subscribed; fromCallable runs the removal at
     * that point.
     */
    val removeStopsFromFavourites: (Set<Stop>) -> Single<Unit> = {
        Single.fromCallable { userPreferences.removeStopsFromFavourite(it) }
    }
}
