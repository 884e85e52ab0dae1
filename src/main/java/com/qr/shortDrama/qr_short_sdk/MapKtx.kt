/*
 * Casts the value stored under a string key to whatever type the caller asks for, unchecked.
 */
package com.qr.shortDrama.qr_short_sdk

@Suppress("UNCHECKED_CAST")
fun <T> Map<*, *>.argument(key: String): T? {
    return this[key] as T?
}
