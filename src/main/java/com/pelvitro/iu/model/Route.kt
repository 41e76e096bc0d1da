package com.pelvitro.iu.model

import java.io.Serializable

/**
 * A route; stops holds its stop ids in route order.
 */
data class Route(val id: Int, val color: String, val name: String, val short_name: String, val stops: List<Int>) : Serializable
