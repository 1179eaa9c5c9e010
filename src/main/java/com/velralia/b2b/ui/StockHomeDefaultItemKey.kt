/*
 * Maps any item to a null key, whatever the item is.
 */
package com.velralia.b2b.ui

internal object StockHomeDefaultItemKey : (Any) -> Any? {

    override fun invoke(item: Any): Any? {
        return null
    }
}
