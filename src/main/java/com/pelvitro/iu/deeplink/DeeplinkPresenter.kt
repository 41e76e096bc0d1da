/*
 * Validates an incoming deeplink in two ways and exposes the outcome as success and error streams.
 * The query value is matched against the abbreviations of the loaded bus systems, and a match is
 * saved as the user's selected system. The scheme value is checked against the deeplink system
 * abbreviations. Both checks are replayed and ref-counted, so the subscribe lambda and the success
 * and error streams share one run. Calling subscribe marks the contact deeplink as activated and
 * starts both checks.
 */
package com.pelvitro.iu.deeplink

import arrow.core.Either
import arrow.core.firstOrNone

import com.pelvitro.iu.dagger.ActivityScope
import com.pelvitro.iu.helpers.DeeplinkError
import com.pelvitro.iu.helpers.DefaultError
import com.pelvitro.iu.helpers.doOnRight
import com.pelvitro.iu.helpers.errorOrEmptyObservable
import com.pelvitro.iu.helpers.mapRightWithEither
import com.pelvitro.iu.helpers.successOrEmptyObservable
import com.pelvitro.iu.helpers.switchMapRightWithEither
import com.pelvitro.iu.model.BusSystem
import com.pelvitro.iu.storage.UserPreferences
import com.pelvitro.iu.system.SystemDaoNew

import javax.inject.Inject
import javax.inject.Named

import rx.Observable
import rx.Subscription

@ActivityScope
class DeeplinkPresenter @Inject constructor(
  @Named("deeplinkUri") deeplinkUri: DeeplinkUri,
  systemDao: SystemDaoNew,
  deeplinkDao: DeeplinkDao,
  userPreferences: UserPreferences
) {

  private val systemValidObservable: Observable<Either<DefaultError, String>>
  internal val setSystemObservable: Observable<Either<DefaultError, BusSystem>>
  val subscribe: () -> Subscription
  val successObservable: Observable<*>
  val errorObservable: Observable<*>

  init {
    // An empty queryUri, or no system whose abbr equals it, yields DeeplinkError, and the
    // preference is written only on a match.
    setSystemObservable = Observable.just(deeplinkUri)
      .map { it.queryUri.toEither { DeeplinkError as DefaultError } }.switchMapRightWithEither { queryAbbr ->
        systemDao.getBusSystemsObservable()
          .mapRightWithEither { it.firstOrNone { it.abbr == queryAbbr }.toEither { DeeplinkError } }
      }
      .doOnRight { userPreferences.system = it }
      .replay(1)
      .refCount()

    systemValidObservable = Observable.just(deeplinkUri)
      .map { it.schemeUri.toEither { DeeplinkError as DefaultError } }.switchMapRightWithEither { deeplinkSystem ->
        deeplinkDao.systemsAbbrObservable
          .mapRightWithEither {
            // This is an equality match, so a scheme value found in the abbreviation list passes
            // through unchanged as the Right value.
            it.firstOrNone { it == deeplinkSystem }.toEither { DeeplinkError }
          }
      }
      .replay(1)
      .refCount()

    subscribe = {

      userPreferences.contactDeeplinkActivated.set(true)

      Observable.merge(
        systemValidObservable,
        setSystemObservable
      )
        .subscribe()
    }

    // Either check that passes feeds this; errorObservable fires only when both checks fail, so a
    // failing check does not close the screen while the other one is still running.
    successObservable = Observable.merge(

      systemValidObservable
        .successOrEmptyObservable(),

      setSystemObservable
        .successOrEmptyObservable()
    )

    // zip pairs the first error from each check and keeps the scheme-check error, dropping the
    // other.
    errorObservable = Observable.zip(
      systemValidObservable
        .errorOrEmptyObservable(),


      setSystemObservable
        .errorOrEmptyObservable()
    ) { error, _ -> error }
  }
}
