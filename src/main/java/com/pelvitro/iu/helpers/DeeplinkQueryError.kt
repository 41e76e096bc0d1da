/*
 * A data class DefaultError that holds a deep-link URI string and is compared by value.
 */
package com.pelvitro.iu.helpers

data class DeeplinkQueryError(val uriString: String) : DefaultError
