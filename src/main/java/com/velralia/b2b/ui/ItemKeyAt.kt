package com.velralia.b2b.ui

/**
 * Лямбда ключа [LazyGridScope.items] (`key`): по индексу берёт элемент и считает ключ.
 */
internal class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must be within items, otherwise the list lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
