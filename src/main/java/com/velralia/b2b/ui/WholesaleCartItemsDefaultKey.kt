/*
 * Returns null as the key for every item passed in.
 */
package com.velralia.b2b.ui

internal class WholesaleCartItemsDefaultKey : (Any?) -> Any? {
        override fun invoke(item: Any?): Any? = null
    }
