package com.pelvitro.iu.model

import java.io.Serializable

/**
 * A stop; buddy is the id of the stop on the other side of the street.
 */
data class Stop(val id: Int, @JvmField val name: String, val buddy: Int) : Serializable
