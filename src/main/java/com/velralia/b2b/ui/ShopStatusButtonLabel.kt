/*
 * Labels the status button from busy; reading busy.value here makes the label recompose when a
 * check starts or ends.
 */
package com.velralia.b2b.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ShopStatusButtonLabel(busy: androidx.compose.runtime.MutableState<Boolean>) {
    Text(if (busy.value) "Checking…" else "Check Approval Status")
}
