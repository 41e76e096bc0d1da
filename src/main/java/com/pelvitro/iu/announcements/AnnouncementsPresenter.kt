/*
 * Presenter for the announcements screen, fed by the view's click and refresh streams. One shared
 * stream, announcementsObservable, loads the chosen system's announcements. The start emits true
 * and each pull emits false, and switchMap drops a load still running when a refresh or a change
 * of system comes. replay(1).refCount shares each result and gives the latest to late subscribers.
 * The list, error and spinner streams are all derived from it, and nothing loads until subscribe
 * is called and its subscription held.
 */
package com.pelvitro.iu.announcements

import arrow.core.Either
import arrow.core.None
import arrow.core.Option
import arrow.core.some
import com.appunite.rx.android.adapter.BaseAdapterItem
import com.appunite.rx.dagger.NetworkScheduler
import com.appunite.rx.dagger.UiScheduler
import com.pelvitro.iu.buses.BusDaoNew
import com.pelvitro.iu.dagger.ActivityScope
import com.pelvitro.iu.helpers.DefaultError
import com.pelvitro.iu.helpers.EmptyError
import com.pelvitro.iu.helpers.ProgressError
import com.pelvitro.iu.helpers.successOrEmptyObservable
import com.pelvitro.iu.helpers.toEither
import com.pelvitro.iu.model.Announcement
import com.pelvitro.iu.network.RetrofitCreator
import com.pelvitro.iu.storage.UserPreferences
import javax.inject.Inject
import javax.inject.Named
import rx.Observable
import rx.Scheduler
import rx.Subscription
import rx.subjects.PublishSubject

/**
 * The chosen system's announcements, loaded on start and on each pull to refresh, and whether
 * they come as notifications.
 */
@ActivityScope
class AnnouncementsPresenter @Inject constructor(
        busDao: BusDaoNew,
        retrofitCreator: RetrofitCreator,
        userPreferences: UserPreferences,
        @NetworkScheduler networkScheduler: Scheduler,
        @UiScheduler uiScheduler: Scheduler,
        @Named("navigationClickObservable") val navigationClickObservable: Observable<Unit>,
        @Named("swipeRefreshLayoutObservable") swipeRefreshLayoutObservable: Observable<Unit>,
        @Named("notificationsSwitchClicked") val notificationsSwitchClicked: Observable<Unit>) {

    /**
     * Every item gets this subject as its link observer, so all link taps come out of
     * linkClickedObservable.
     */
    private val linkClickedSubject = PublishSubject.create<String>()
    /**
     * Only defined systems pass, unwrapped, so a load waits until a system is chosen.
     */
    private val systemObservable = busDao.busSystemObservable.filter { it.isDefined() }.map { it.orNull()!! }

    /**
     * The first load shows ProgressError while it runs; a pull to refresh shows the spinner.
     */
    private val announcementsObservable: Observable<Either<DefaultError, List<Announcement>>> = swipeRefreshLayoutObservable
            .map { false }
            .startWith(true)
            .switchMap { firstLoad ->
                systemObservable.switchMap { system ->
                    retrofitCreator.createService(system).announcements
                            .subscribeOn(networkScheduler)
                            .toEither()
                }.observeOn(uiScheduler)
                        .let { if (firstLoad) it.startWith(Either.left(ProgressError)) else it }
            }
            .replay(1)
            .refCount()

    val systemColorObservable: Observable<Int> = busDao.busSystemColorObservable
    /**
     * True once a system is chosen.
     */
    val notificationsVisibilityObservable: Observable<Boolean> = busDao.busSystemObservable.map { it.isDefined() }
    /**
     * True as soon as a pull starts, false once any result other than ProgressError arrives; e.g.
     * a pull followed by a list or an error gives true, then false.
     */
    val refreshingObservable: Observable<Boolean> = Observable.merge(
            swipeRefreshLayoutObservable.map { true },
            announcementsObservable.filter { it != Either.left(ProgressError) }.map { false })
    /**
     * Each announcement becomes an AnnouncementItem that shares the link subject.
     */
    val announcementsListObservable: Observable<List<BaseAdapterItem>> = announcementsObservable
            .successOrEmptyObservable()
            .map { announcements -> announcements.map { AnnouncementItem(it, linkClickedSubject) } }
    /**
     * A Left gives that error, including ProgressError while the first load runs; an empty list
     * gives EmptyError; a non-empty list gives None.
     */
    val errorObservable: Observable<Option<DefaultError>> = announcementsObservable.map { either ->
        either.fold({ it.some() }, { if (it.isEmpty()) EmptyError.some() else None })
    }
    val linkClickedObservable: Observable<String> = linkClickedSubject
    /**
     * switchMap follows the stored setting of whichever system is current and drops the previous
     * system's.
     */
    val subscribedToNotifications: Observable<Boolean> = systemObservable
            .switchMap { userPreferences.announcementNotifications(it.abbr).asObservable() }

    /**
     * The returned subscription keeps the shared load connected; once it and every other
     * subscriber unsubscribe, the load ends.
     */
    val subscribe: () -> Subscription = { announcementsObservable.subscribe() }
}
