/*
 * Turns an index into the key computed for that list item.
 */
package com.velralia.b2b.ui

class ItemKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
