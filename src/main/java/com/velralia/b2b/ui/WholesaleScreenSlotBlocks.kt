package com.velralia.b2b.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.CurrencyRupee
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

// The blocks behind WholesaleScreenSlots: each is a plain lambda (what
// composableLambdaInstance takes) that calls its composable content.

private fun rowSlot(content: @Composable RowScope.() -> Unit): (RowScope, Composer, Int) -> Unit =
    { scope, composer, changed -> content.erasedAs<(RowScope, Composer, Int) -> Unit>()(scope, composer, changed) }

private fun plainSlot(content: @Composable () -> Unit): (Composer, Int) -> Unit =
    { composer, changed -> content.erasedAs<(Composer, Int) -> Unit>()(composer, changed) }

private fun boxSlot(content: @Composable BoxScope.() -> Unit): (BoxScope, Composer, Int) -> Unit =
    { scope, composer, changed -> content.erasedAs<(BoxScope, Composer, Int) -> Unit>()(scope, composer, changed) }

internal class RetryLabelBlock {
    companion object { val INSTANCE = rowSlot { Text("Retry") } }
}

internal class RefreshLabelBlock {
    companion object { val INSTANCE = rowSlot { Text("Refresh") } }
}

internal class BackLabelBlock {
    companion object { val INSTANCE = rowSlot { Text("Back") } }
}

internal class ShareOriginalLabelBlock {
    companion object { val INSTANCE = rowSlot { Text("Share original") } }
}

internal class ViewBookingListLabelBlock {
    companion object { val INSTANCE = rowSlot { Text("View booking list") } }
}

internal class ContinueShoppingLabelBlock {
    companion object { val INSTANCE = rowSlot { Text("Continue shopping") } }
}

internal class CheckAgainLabelBlock {
    companion object { val INSTANCE = rowSlot { Text("Check again") } }
}

internal class BackToBookingsLabelBlock {
    companion object { val INSTANCE = rowSlot { Text("Back to bookings") } }
}

internal class KeepBookingLabelBlock {
    companion object { val INSTANCE = rowSlot { Text("Keep booking") } }
}

internal class AcceptChangesLabelBlock {
    companion object { val INSTANCE = rowSlot { Text("Accept changes") } }
}

internal class DeclineChangesLabelBlock {
    companion object { val INSTANCE = rowSlot { Text("Decline changes") } }
}

internal class SubmitUtrLabelBlock {
    companion object { val INSTANCE = rowSlot { Text("Submit UTR") } }
}

internal class OpenUpiAppLabelBlock {
    companion object { val INSTANCE = rowSlot { Text("Open UPI app") } }
}

internal class OpenLabelBlock {
    companion object { val INSTANCE = rowSlot { Text("Open") } }
}

internal class LogoutLabelBlock {
    companion object { val INSTANCE = rowSlot { Text("Logout") } }
}

internal class StockTabIconBlock {
    companion object { val INSTANCE = plainSlot { Icon(Icons.Default.Home, contentDescription = "Stock") } }
}

internal class ListTabIconBlock {
    companion object { val INSTANCE = plainSlot { Icon(Icons.Default.ShoppingCart, contentDescription = "Booking list") } }
}

internal class BookingsTabIconBlock {
    companion object { val INSTANCE = plainSlot { Icon(Icons.AutoMirrored.Filled.List, contentDescription = "Bookings") } }
}

internal class PaymentsTabIconBlock {
    companion object { val INSTANCE = plainSlot { Icon(Icons.Default.CurrencyRupee, contentDescription = "Payments") } }
}

internal class AccountTabIconBlock {
    companion object { val INSTANCE = plainSlot { Icon(Icons.Default.Person, contentDescription = "Account") } }
}

internal class SearchFieldLabelBlock {
    companion object { val INSTANCE = plainSlot { Text("Search style code") } }
}

internal class UtrFieldLabelBlock {
    companion object { val INSTANCE = plainSlot { Text("UTR / UPI reference (12 digits)") } }
}

internal class CancelDialogTitleBlock {
    companion object { val INSTANCE = plainSlot { Text("Cancel this booking?") } }
}

internal class CancelDialogTextBlock {
    companion object { val INSTANCE = plainSlot { Text("The seller is told at once. This cannot be undone.") } }
}

internal class ListBadgeIconBlock {
    companion object { val INSTANCE = boxSlot { Icon(Icons.Default.ShoppingCart, contentDescription = "Booking list") } }
}
