package com.velralia.b2b.ui

import com.velralia.b2b.data.WLine

/** Content type of the cart line at the given index. */
class CartItemTypeLambda(
    private val contentType: (WLine) -> Any?,
    private val items: List<WLine>,
) : Function1<Int, Any?> {
    /**
     * Index must lie within items, or the lookup throws.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
