/*
 * Maps a list index to a key by applying key to items[index].
 */
package com.velralia.b2b.ui

import com.velralia.b2b.data.WLine

internal class WholesaleCartItemsKey(
    private val key: (WLine?) -> Any,
    private val items: List<WLine?>,
) : (Int) -> Any? {
        override fun invoke(index: Int): Any? = key(items[index])
    }
