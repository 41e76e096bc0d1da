/*
 * Interval, in seconds, between downloads of buses.
 */
package com.pelvitro.iu.network

object AppConstants {
    const val SECONDS_BETWEEN_BUS_DOWNLOADS = 5
}
