package com.pelvitro.iu.favorites

import arrow.core.Option
import com.pelvitro.iu.common.SaveStateHolder
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Delete mode and the checked stop ids of the favourite-stops screen, kept app-wide so that they
 * outlive a recreated activity. None once they have been restored.
 */
@Singleton
class FavouritesStateHolder @Inject constructor() : SaveStateHolder<Option<Pair<Boolean, Set<Int>>>>()
