package com.velralia.b2b.ui

/** Лямбда `contentType` [LazyGridScope.items]. По индексу берёт тип. */
internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Any index outside items throws, so items must match the list the grid shows.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
