/*
 * Holds the two optional deeplink values that DeeplinkPresenter checks.
 */
package com.pelvitro.iu.deeplink

import arrow.core.Option

data class DeeplinkUri(
    val queryUri: Option<String>,
    val schemeUri: Option<String>
)
