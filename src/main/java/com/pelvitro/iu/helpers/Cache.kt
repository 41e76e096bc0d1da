/*
 * Memoizes a provider's results per key: the first get for a key calls load and stores the result,
 * and later gets return the stored value. Lookups and loads both run under the map's lock.
 */
package com.pelvitro.iu.helpers

import java.util.HashMap

class Cache<in K, out V>(provider: CacheProvider<K, V>) {
    private val provider: CacheProvider<K, V>
    private val cached = HashMap<K, V>()

    init {
        this.provider = provider
    }

    fun get(key: K): V {
        synchronized(cached) {
            var value = cached[key]
            // A null result is stored but still reads as missing, so that key is loaded again on
            // the next get.
            if (value == null) {
                value = provider.load(key)
                cached[key] = value
            }
            @Suppress("UNCHECKED_CAST")
            return value as V
        }
    }

    interface CacheProvider<in K, out V> {
        fun load(key: K): V
    }
}
