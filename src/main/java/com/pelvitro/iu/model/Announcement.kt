package com.pelvitro.iu.model

/**
 * A bus system's announcement; link is an optional page about it.
 */
data class Announcement(val id: Int, val title: String, val text: String, val link: String?)
