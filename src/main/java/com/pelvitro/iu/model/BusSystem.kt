package com.pelvitro.iu.model

/**
 * A bus system; url is the root of its own API.
 */
data class BusSystem(val id: Int, val abbr: String, val name: String, val mainColor: String, val alerts: Boolean, val url: String)
