/*
 * Turns an item-based content-type function into an index-based one through the held items list.
 */
package com.velralia.b2b.ui

internal class StockHomeItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
