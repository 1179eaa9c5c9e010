/*
 * Shows the PIN button's label, switching to a wait message while the busy flag is true.
 */
package com.velralia.b2b.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.PinButtonText(busy: MutableState<Boolean>) {
    Text(if (busy.value) "Please wait…" else "Continue")
}
