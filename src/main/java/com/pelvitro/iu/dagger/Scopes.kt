/*
 * Dagger scopes: ActivityScope and FragmentScope each mark one instance per component that carries
 * them.
 */
package com.pelvitro.iu.dagger

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ActivityScope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class FragmentScope
