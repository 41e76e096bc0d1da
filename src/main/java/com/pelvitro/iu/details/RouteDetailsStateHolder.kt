package com.pelvitro.iu.details

import arrow.core.Option
import com.pelvitro.iu.common.SaveStateHolder
import com.pelvitro.iu.model.Stop
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The stop that the route-details sheet shows, kept app-wide so that it outlives a recreated
 * activity; None once the sheet is dismissed.
 */
@Singleton
class RouteDetailsStateHolder @Inject constructor() : SaveStateHolder<Option<Stop>>()
