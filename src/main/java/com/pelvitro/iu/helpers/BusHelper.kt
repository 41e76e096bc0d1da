/*
 * Reports whether any bus lacks a color or the label its marker shows.
 */
package com.pelvitro.iu.helpers

import com.pelvitro.iu.model.Bus

fun List<Bus>.hasMissingValues() = any { it.color == 0 || if (it.showBusIdInMarker == true) it.busNumber.isNullOrEmpty() else it.displayName.isNullOrEmpty() }
