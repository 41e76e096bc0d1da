/*
 * Mirrors the nested eta JSON: an object that holds an object that holds the list.
 */
package com.pelvitro.iu.service

/**
 * The arrival estimates of one stop.
 */
class EtaResponse(val etas: StopEtas) {
    class StopEtas(val etas: MutableList<Eta>)

    /**
     * avg: minutes until the next bus of the route.
     */
    class Eta(val route: Int, val avg: Int)
}
