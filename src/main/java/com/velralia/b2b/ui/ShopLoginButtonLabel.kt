/*
 * Shows the login button's text, replacing "Login" with a waiting message while the busy state
 * reads true.
 */
package com.velralia.b2b.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ShopLoginButtonLabel(
    private val busy: MutableState<Boolean>,
) {
    @Composable
    fun invoke(scope: RowScope) {
        Text(
            text = when {
                readBusy(busy) -> "Please wait…"
                else -> "Login"
            },
        )
    }
}
