/*
 * Tells the general build apart by comparing application ids. As written both ids are equal, so
 * isDoubleMapApp returns true.
 */
package com.pelvitro.iu.helpers

object BuildConfigUtils {
    /**
     * This build's application id; a white-label build carries its own.
     */
    const val APPLICATION_ID = "com.pelvitro.iu"
    private const val GENERAL_APP_ID = "com.pelvitro.iu"

    /**
     * Whether this build is the general app rather than a white-label one.
     */
    fun isDoubleMapApp(): Boolean = APPLICATION_ID == GENERAL_APP_ID
}
