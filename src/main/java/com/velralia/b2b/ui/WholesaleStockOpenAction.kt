/*
 * Binds one style to onOpen, yielding a no-argument click action.
 */
package com.velralia.b2b.ui

import com.velralia.b2b.data.WStyle

internal fun WholesaleStockOpenAction(
    onOpen: (WStyle) -> Unit,
    st: WStyle
): () -> Unit = { onOpen(st) }
