/*
 * Orders arrival estimates and formats their minutes.
 */
package com.pelvitro.iu.routes

import com.pelvitro.iu.model.Route
import com.pelvitro.iu.service.EtaResponse

object RoutesHelper {

    /**
     * Sorts in place: soonest first, equal times by the route's short name.
     */
    fun sortEtasByAvg(etas: MutableList<EtaResponse.Eta>, routesById: Map<Int, Route>) {
        // A route missing from routesById gives a null short name, which compareBy places first
        // among equal times.
        etas.sortWith(compareBy({ it.avg }, { routesById[it.route]?.short_name }))
    }

    /**
     * 0 and below read "< 1 min"; 5 reads "5 min".
     */
    fun avgToString(avg: Int): String = if (avg < 1) "< 1 min" else "$avg min"
}
