/*
 * Base of the older screens: subclasses build their graph in initDagger, which runs ahead of
 * super.onCreate. bindToLifecycle applies takeUntil on destroySubject, so a bound stream completes
 * when onDestroy fires.
 */
package com.pelvitro.iu.base

import android.os.Bundle
import rx.Observable
import rx.subjects.PublishSubject

/**
 * The older screens' base: their graph is injected before onCreate, and bindToLifecycle ends a
 * stream when the activity is destroyed.
 */
abstract class BaseActivity : BaseActivityNew() {

    private val destroySubject = PublishSubject.create<Unit>()

    protected abstract fun initDagger()

    override fun onCreate(savedInstanceState: Bundle?) {
        initDagger()
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Fired before super.onDestroy, so bound streams stop while the activity is still in
        // onDestroy.
        destroySubject.onNext(Unit)
        super.onDestroy()
    }

    fun <T> bindToLifecycle(): Observable.Transformer<T, T> = Observable.Transformer { it.takeUntil(destroySubject) }
}
