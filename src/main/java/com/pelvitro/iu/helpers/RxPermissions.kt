/*
 * The check runs at subscription, not when observe is called. Each subscription therefore reads
 * the current grant state, emits one Boolean and completes.
 */
package com.pelvitro.iu.helpers

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import javax.inject.Inject
import rx.Observable

/**
 * Emits whether the app holds the permission.
 */
class RxPermissions @Inject constructor(private val context: Context) {
    fun observe(permission: String): Observable<Boolean> = Observable.fromCallable {
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }
}
