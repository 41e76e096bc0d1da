/*
 * The user's email, full name and message for feedback.
 */
package com.pelvitro.iu.model

data class Feedback(val email: String, val fullName: String, val message: String)
