/*
 * Ignores its argument and always returns null for any item.
 */
package com.velralia.b2b.ui

object NullKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
