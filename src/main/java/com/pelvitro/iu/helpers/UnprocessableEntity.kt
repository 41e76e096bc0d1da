/*
 * A DefaultError that only carries a reason string and overrides no members.
 */
package com.pelvitro.iu.helpers

class UnprocessableEntity(val reason: String) : DefaultError
