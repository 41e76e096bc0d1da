/*
 * Presents the newer favourites screen from FavouriteStops' delete mode and checked set, adding a
 * progress flag, the system colour, and state kept in FavouritesStateHolder across a recreated
 * activity. Clicks arrive as injected observables and two subjects. The values the screen shows
 * are fields built at construction. subscription() applies any saved state and then runs all click
 * handling until it is unsubscribed. A save happens when saveStateObserver gets an item; finishing
 * or opening a stop clears what was saved.
 */
package com.pelvitro.iu.favorites

import arrow.core.none
import arrow.core.some
import com.appunite.rx.android.adapter.BaseAdapterItem
import com.pelvitro.iu.buses.BusDaoNew
import com.pelvitro.iu.dagger.ActivityScope
import com.pelvitro.iu.helpers.doOnDefined
import com.pelvitro.iu.model.Stop
import javax.inject.Inject
import javax.inject.Named
import rx.Observable
import rx.Observer
import rx.Subscription
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

@ActivityScope
class FavouritesStopsPresenterNew @Inject constructor(
        private val favouriteStops: FavouriteStops,
        private val stateHolder: FavouritesStateHolder,
        busDao: BusDaoNew,
        @Named("removeIconClickObservable") private val removeIconClickObservable: Observable<Unit>,
        @Named("deleteClickObservable") private val deleteClickObservable: Observable<Unit>,
        @Named("navigationClickObservable") navigationClickObservable: Observable<Unit>) {

    private val backButtonClickSubject = PublishSubject.create<Unit>()
    private val saveStateSubject = PublishSubject.create<Unit>()
    /**
     * share() reads delete mode once per click and gives that one value to every subscriber.
     * Without it, the subscriber that turns delete mode off could make the finish subscriber read
     * false and close the screen on the same click.
     */
    private val backClickObservable = Observable.merge(backButtonClickSubject, navigationClickObservable)
            .map { favouriteStops.deleteModeSubject.value }
            .share()

    val systemColorObservable: Observable<Int> = busDao.busSystemColorObservable
    val deleteModeObservable: Observable<Boolean> = favouriteStops.deleteModeSubject
    val favouritesStopsObservable: Observable<List<BaseAdapterItem>> = favouriteStops.stopsWithRoutesObservable
            .map { stops -> stops.map { (stop, routes) -> StopItem(stop, routes, favouriteStops) } }
    val emptyViewVisibilityObservable: Observable<Boolean> = favouriteStops.stopsWithRoutesObservable.map { it.isEmpty() }
    val deleteModeIconVisibilityObservable: Observable<Boolean> = Observable.combineLatest(
            deleteModeObservable, emptyViewVisibilityObservable) { deleteMode, empty -> !deleteMode && !empty }
    /**
     * Emits true on subscription, then false from the first stops list onward.
     */
    val progressVisibilityObservable: Observable<Boolean> = favouriteStops.stopsWithRoutesObservable.map { false }.startWith(true)
    val openStopDetailsObservable: Observable<Stop> = favouriteStops.openStopSubject
    /**
     * Emits (mode, count) once both sources have emitted; for example (true, 2) in delete mode
     * with two stops checked.
     */
    val titleTextObservable: Observable<Pair<Boolean, Int>> = Observable.combineLatest(
            deleteModeObservable, favouriteStops.checkedStopsSubject) { deleteMode, checked -> deleteMode to checked.size }
    /**
     * Back in normal mode closes the screen, while back in delete mode only leaves that mode.
     */
    val finishObservable: Observable<Unit> = backClickObservable.filter { !it }.map { Unit }

    val saveStateObserver: Observer<Unit> = saveStateSubject
    val backButtonClickObserver: Observer<Unit> = backButtonClickSubject

    /**
     * Restores a saved state once, then handles the screen's clicks until unsubscribed; a screen
     * that closes leaves no state for the next one.
     */
    fun subscription(): Subscription {
        // Subscribing and unsubscribing at once means only a value given during subscribe is
        // applied; nothing later can reach the two subjects.
        stateHolder.stateObservable.take(1).subscribe { saved ->
            saved.doOnDefined { (deleteMode, checked) ->
                favouriteStops.deleteModeSubject.onNext(deleteMode)
                favouriteStops.checkedStopsSubject.onNext(checked)
            }
        }.unsubscribe()
        // Clearing the holder right after reading it keeps the same state from being restored into
        // a later screen, which matches the holder's None-after-restore rule.
        stateHolder.saveStateObservable(none()).subscribe()
        // Remove icon turns delete mode on; back in delete mode leaves it; the delete button
        // removes the checked stops and leaves delete mode when the deletion emits.
        return CompositeSubscription(
                removeIconClickObservable.subscribe { favouriteStops.deleteModeSubject.onNext(true) },
                backClickObservable.filter { it }.subscribe { leaveDeleteMode() },
                deleteClickObservable.switchMap { favouriteStops.deleteChecked().toObservable() }.subscribe { leaveDeleteMode() },
                saveStateSubject.switchMap {
                    // Snapshots both subjects at the moment of the save. switchMap drops a save
                    // still running when a newer one arrives.
                    stateHolder.saveStateObservable((favouriteStops.deleteModeSubject.value to favouriteStops.checkedStopsSubject.value).some())
                }.subscribe(),
                Observable.merge(finishObservable, openStopDetailsObservable).switchMap { stateHolder.saveStateObservable(none()) }.subscribe())
    }

    /**
     * The mode goes off before the checks are cleared, so the title stream passes (false, n)
     * before (false, 0).
     */
    private fun leaveDeleteMode() {
        favouriteStops.deleteModeSubject.onNext(false)
        favouriteStops.checkedStopsSubject.onNext(emptySet())
    }

    class StopItem(val stop: Stop, val stopRoutes: String, private val favouriteStops: FavouriteStops) : BaseAdapterItem {
        val deleteModeObservable: Observable<Boolean> = favouriteStops.deleteModeSubject
        val itemToDeleteObservable: Observable<Boolean> = favouriteStops.isChecked(stop)

        /**
         * fromCallable runs stopClicked on every subscription, not when this method is called, so
         * each subscribe triggers it once.
         */
        fun clickObservable(): Observable<Unit> = Observable.fromCallable { favouriteStops.stopClicked(stop) }

        fun checkboxClickObservable(): Observable<Unit> = Observable.fromCallable { favouriteStops.checkClicked(stop) }
    }
}
