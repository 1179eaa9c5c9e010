package com.velralia.b2b.ui

/** Значение по умолчанию: для любого элемента возвращает null. */
internal object DefaultItemKey : (Any?) -> Any? {
    /**
     * Returns null for every item, so the grid falls back to its own position-based keys.
     */
    override fun invoke(index: Any?): Any? = null
}
