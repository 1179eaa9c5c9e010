/*
 * Binds one product to a selection callback, producing a no-argument click handler.
 */
package com.velralia.b2b.ui

import com.velralia.b2b.core.WholesaleProduct

internal fun selectProductAction(
    onSelect: (WholesaleProduct) -> Unit,
    product: WholesaleProduct,
): () -> Unit = {
    onSelect(product)
}
