/*
 * Extension functions that connect RxJava 1 Observables and Singles with Arrow's Either and
 * Option, appunite's ResponseOrError and Play services Tasks. Errors are mostly carried as Either
 * values whose Left side is a DefaultError built by toDefaultError. Instead of terminating the
 * stream, an error becomes an ordinary item. The plain Either helpers (mapLeft, mapRight,
 * observableMap…, singleMap…) decide which side a function touches, and the other side passes
 * through unchanged. The Observable and Single overloads lift these helpers with map, switchMap or
 * flatMap. The filter helpers split one Either stream into separate success and error streams.
 */
package com.pelvitro.iu.helpers

import arrow.core.Either
import arrow.core.None
import arrow.core.Option
import arrow.core.some
import com.appunite.rx.ResponseOrError
import com.appunite.rx.observables.NetworkObservableProvider
import com.appunite.rx.operators.MoreOperators
import com.appunite.rx.operators.OnSubscribeRedoWithNext
import com.google.android.gms.tasks.Task
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Scheduler
import rx.Single

/**
 * A thrown error becomes one Left item and then completion, so subscribers never get onError from
 * here, but the stream still ends at the first failure.
 */
fun <T> Observable<T>.toEither(): Observable<Either<DefaultError, T>> {
    return this
        .map { Either.right<DefaultError, T>(it) }
        .onErrorReturn { Either.left(it.toDefaultError()) }
}

fun <T> Observable<T>.refresh(refreshObservable: Observable<*>): Observable<T> {
    // Each trigger value is replaced by a new Object, so refreshObservable of any element type
    // fits MoreOperators.refresh.
    return compose(MoreOperators.refresh(refreshObservable.map { Object() }))
}

fun <T> Observable<T>.cacheWithTimeout(scheduler: Scheduler): Observable<T> {
    return compose(MoreOperators.cacheWithTimeout(scheduler))
}

fun <T> Observable<T>.toResponseOrError(): Observable<ResponseOrError<T>> {
    return compose(ResponseOrError.toResponseOrErrorObservable<T>())
}

/**
 * Emits one item per input: None for a Right, Some(error) for a Left, so a previous error can be
 * cleared when a later success arrives.
 */
fun <T> Observable<Either<DefaultError, T>>.optionalErrorObservable(): Observable<Option<DefaultError>> {
    return map {
        when (it) {
            is Either.Right -> None
            is Either.Left -> it.a.some()
        }
    }
}

/**
 * Left items are dropped and each Right yields exactly its value; switchMap is harmless here
 * because the inner Observables complete at once.
 */
fun <T> Observable<Either<DefaultError, T>>.successOrEmptyObservable(): Observable<T> {
    return switchMap { either ->
        when (either) {
            is Either.Right -> Observable.just<T>(either.b)
            is Either.Left -> Observable.empty<T>()
        }
    }
}

/**
 * If the ResponseOrError reports neither data nor error, IllegalStateException is thrown rather
 * than a Left being produced.
 */
fun <T> ResponseOrError<T>.toEither(): Either<DefaultError, T> {
    return when {
        this.isData -> Either.right(this.data())
        this.isError -> Either.left(this.error().toDefaultError())
        else -> throw IllegalStateException("Wrong state: $this")
    }
}

/**
 * switchMap unsubscribes from the Observable built for the previous item when a new item arrives,
 * so only the latest Left's recovery stream keeps emitting.
 */
fun <L, R, TL> Observable<Either<L, R>>.switchMapLeftWithEither(function: (L) -> Observable<Either<TL, R>>): Observable<Either<TL, R>> {
    return this.switchMap { it.observableMapLeftWithEither(function) }
}

fun <L, R, TR> Observable<Either<L, R>>.switchMapRightWithEither(function: (R) -> Observable<Either<L, TR>>): Observable<Either<L, TR>> {
    return this.switchMap { it.observableMapRightWithEither(function) }
}

/**
 * E is reified so the is-check works at runtime; with E = DefaultError.Validation, a Validation
 * Left is emitted while any other Left and every Right produce nothing.
 */
inline fun <reified E, T> Observable<Either<DefaultError, T>>.validationErrorOrEmptyObservable(): Observable<DefaultError> {
    return this.switchMap { either ->
        when (either) {
            is Either.Right -> Observable.empty<DefaultError>()
            is Either.Left -> if (either.a is E) Observable.just<DefaultError>(either.a) else Observable.empty<DefaultError>()
        }
    }
}

/**
 * Emits every Left error except DefaultError.Validation, so together with
 * validationErrorOrEmptyObservable<DefaultError.Validation> each Left reaches exactly one of the
 * two streams.
 */
fun <T> Observable<Either<DefaultError, T>>.errorOrEmptyObservable(): Observable<DefaultError> {
    return this.switchMap { either ->
        when (either) {
            is Either.Right -> Observable.empty<DefaultError>()
            is Either.Left -> when (either.a) {
                is DefaultError.Validation -> Observable.empty<DefaultError>()
                else -> Observable.just<DefaultError>(either.a)
            }
        }
    }
}

/**
 * A Right is re-wrapped as a single-item Observable; only a Left runs function, whose stream may
 * change the Left type.
 */
fun <L,R, T2> Either<L, R>.observableMapLeftWithEither(function: (L) -> Observable<Either<T2, R>>): Observable<Either<T2, R>> {
    return when (this) {
        is Either.Right -> Observable.just(Either.right(this.b))
        is Either.Left -> function(this.a)
    }
}

fun <L,R, T2> Either<L, R>.observableMapRightWithEither(function: (R) -> Observable<Either<L, T2>>): Observable<Either<L, T2>> {
    return when (this) {
        is Either.Right -> function(this.b)
        is Either.Left -> Observable.just(Either.left(this.a))
    }
}

/**
 * An upstream error turns into a successful Left, so this Single never calls onError downstream.
 */
fun <T> Single<Either<DefaultError, T>>.toDefaultError(): Single<Either<DefaultError, T>> {
    return this.onErrorResumeNext { error ->
        Single.just(Either.left<DefaultError, T>(error.toDefaultError()))
    }
}

/**
 * toDefaultError is applied after map, so an error raised in map is also turned into a Left.
 */
fun <T> Single<T>.toEither(): Single<Either<DefaultError, T>> {
    return this.map { Either.right<DefaultError, T>(it) }.toDefaultError()
}

fun <L, R, TL> Either<L, R>.mapLeft(function: (L) -> TL): Either<TL, R> {
    return when (this) {
        is Either.Left -> Either.left(function(this.a))
        is Either.Right -> Either.right(this.b)
    }
}

fun <L, R, TR> Either<L, R>.mapRight(function: (R) -> TR): Either<L, TR> {
    return when (this) {
        is Either.Left -> Either.left(this.a)
        is Either.Right -> Either.right(function(this.b))
    }
}

fun <L, R, TR> Either<L, R>.mapRightWithEither(function: (R) -> Either<L, TR>): Either<L, TR> {
    return when (this) {
        is Either.Left -> Either.left(this.a)
        is Either.Right -> function(this.b)
    }
}

fun <L, R, TR> Observable<Either<L, R>>.mapRightWithEither(function: (R) -> Either<L, TR>): Observable<Either<L, TR>> {
    return this.map { it.mapRightWithEither(function) }
}

fun <L, R, TR> Observable<Either<L, R>>.switchMapRight(function: (R) -> Observable<TR>): Observable<Either<L, TR>> {
    return this.switchMap { it.observableMapRight(function) }
}

/**
 * Each value function's Observable emits is wrapped in Right; a Left skips function and yields
 * exactly one item.
 */
fun <L, R, TR> Either<L, R>.observableMapRight(function: (R) -> Observable<TR>): Observable<Either<L, TR>> {
    return when (this) {
        is Either.Right -> function(this.b).map<Either<L, TR>> { Either.right(it) }
        is Either.Left -> Observable.just(Either.left(this.a))
    }
}

fun <L, R, TL> Single<Either<L, R>>.mapLeft(function: (L) -> TL): Single<Either<TL, R>> {
    return this.map { it.mapLeft(function) }
}

fun <L, R, TR> Single<Either<L, R>>.mapRight(function: (R) -> TR): Single<Either<L, TR>> {
    return this.map { it.mapRight(function) }
}

fun <L, R, TL> Single<Either<L, R>>.flatMapLeftWithEither(function: (L) -> Single<Either<TL, R>>): Single<Either<TL, R>> {
    return this.flatMap { it.singleMapLeftWithEither(function) }
}

fun <L, R, TR> Single<Either<L, R>>.flatMapRightWithEither(function: (R) -> Single<Either<L, TR>>): Single<Either<L, TR>> {
    return this.flatMap { it.singleMapRightWithEither(function) }
}

fun <L, R, TL> Single<Either<L, R>>.flatMapLeft(function: (L) -> Single<TL>): Single<Either<TL, R>> {
    return this.flatMap { it.singleMapLeft(function) }
}

fun <L, R, TR> Single<Either<L, R>>.flatMapRight(function: (R) -> Single<TR>): Single<Either<L, TR>> {
    return this.flatMap { it.singleMapRight(function) }
}

fun <L,R, T2> Either<L, R>.singleMapLeftWithEither(function: (L) -> Single<Either<T2, R>>): Single<Either<T2, R>> {
    return when (this) {
        is Either.Right -> Single.just(Either.right(this.b))
        is Either.Left -> function(this.a)
    }
}

fun <L,R, T2> Either<L, R>.singleMapRightWithEither(function: (R) -> Single<Either<L, T2>>): Single<Either<L, T2>> {
    return when (this) {
        is Either.Right -> function(this.b)
        is Either.Left -> Single.just(Either.left(this.a))
    }
}

fun <T> Observable<ResponseOrError<T>>.mapToEither(): Observable<Either<DefaultError, T>> {
    return this.map { rOe ->
        when {
            rOe.isData -> Either.right<DefaultError, T>(rOe.data())
            rOe.isError -> Either.left<DefaultError, T>(rOe.error().toDefaultError())
            else -> throw IllegalStateException("Wrong state: $this")
        }
    }
}

/**
 * The value function's Single emits becomes the new Left; a Right is passed on without calling
 * function.
 */
fun <L, R, TL> Either<L, R>.singleMapLeft(function: (L) -> Single<TL>): Single<Either<TL, R>> {
    return when (this) {
        is Either.Right -> Single.just(Either.right(this.b))
        is Either.Left -> function(this.a).map { Either.left(it) }
    }
}

fun <L, R, TR> Either<L, R>.singleMapRight(function: (R) -> Single<TR>): Single<Either<L, TR>> {
    return when (this) {
        is Either.Right -> function(this.b).map { Either.right<L, TR>(it) }
        is Either.Left -> Single.just(Either.left(this.a))
    }
}

fun <L, R, TL> Observable<Either<L, R>>.mapLeft(function: (L) -> TL): Observable<Either<TL, R>> {
    return this.map { it.mapLeft(function) }
}

fun <L, R, TR> Observable<Either<L, R>>.mapRight(function: (R) -> TR): Observable<Either<L, TR>> {
    return this.map { it.mapRight(function) }
}

// Resubscribes after errors: once the network becomes active again or after a delay in seconds equal to the error count.
fun <T> Observable<Either<DefaultError, T>>.repeatOnErrorOrNetwork(networkObservableProvider: NetworkObservableProvider,
                                                                   scheduler: Scheduler
): Observable<Either<DefaultError, T>> {
    // scan(0) first emits its seed, so count starts at 0 and that case waits forever instead of
    // retrying; after the nth Left the wait is n seconds (1 s, 2 s, 3 s…), or shorter if the
    // network turns on. Only Left items are counted, and the count is not reset by later
    // successes. switchMap drops a pending wait when a newer count arrives.
    return OnSubscribeRedoWithNext.repeat(this) { onError ->
        onError
                .filter { it is Either.Left<DefaultError> }
                .map { (it as Either.Left<DefaultError>).a }
                .scan(0) { c, _ -> c + 1 }
                .switchMap { count ->
                    if (count == 0) {
                        Observable.never()
                    } else {
                        // amb follows whichever source emits first: a network value of true after
                        // the first one is skipped, or the timer.
                        Observable.amb<Any>(
                                networkObservableProvider.networkObservable()
                                        .skip(1)
                                        .filter { it },
                                Observable.timer(count.toLong(), TimeUnit.SECONDS, scheduler))
                    }
                }
    }
}

fun <L : DefaultError, T> Option<T>.toObservable(left: () -> L): Observable<Either<DefaultError, T>> {
    // fromCallable defers the conversion until subscription, and left() is only called when the
    // Option is None.
    return Observable.fromCallable {
        this.toEither { left() as DefaultError }
    }
}

fun <L,R> Observable<Either<L, R>>.doOnRight(action: (R) -> Unit): Observable<Either<L, R>> {
    // Only Right values reach action; the Left branch does nothing, and every item is passed on
    // unchanged.
    return this.doOnNext {
        when (it) {
            is Either.Right -> action(it.b)
            is Either.Left -> it.a
        }
    }
}

/**
 * The JVM name is fixed as twoPlus for this operator function; combineLatest emits nothing until
 * both sources have emitted, then a Pair on each new value from either.
 */
@JvmName("twoPlus")
operator fun <T, T1> Observable<T>.plus(another: Observable<T1>): Observable<Pair<T, T1>> {
    return Observable.combineLatest(this, another, { t1: T, t2: T1 -> Pair(t1, t2) })
}

fun <T> Task<T>.toObservable(): Observable<T> =
        Observable.create<T> { subscriber ->
            addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // The listener runs once when the Task finishes, so this Observable emits at
                    // most one value.
                    subscriber.onNext(task.result)
                } else {
                    // A failed Task with no exception still errors, using a bare Throwable.
                    subscriber.onError(task.exception ?: Throwable())
                }
                subscriber.onCompleted()
            }
        }

fun <T> Task<T>.toSingle(): Single<T> =
        Single.create<T> { subscriber ->
            addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // A successful Task's result becomes the Single's only value.
                    subscriber.onSuccess(task.result)
                } else {
                    subscriber.onError(task.exception ?: Throwable())
                }
            }
        }
