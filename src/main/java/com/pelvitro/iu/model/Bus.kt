/*
 * A bus with its route id, colour and optional display fields.
 */
package com.pelvitro.iu.model

data class Bus(val id: Int, val route: Int, val color: Int, val showBusIdInMarker: Boolean?, val busNumber: String?, val displayName: String?)
