/*
 * Turns an item-to-key function into an index-to-key function through the held items list.
 */
package com.velralia.b2b.ui

internal class StockHomeItemKey(
    private val key: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
