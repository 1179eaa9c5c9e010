/*
 * Holds reusable Compose slot content for the wholesale screens: button labels, tab icons, field
 * labels and cancel-dialog text, each built once as a value of a singleton object. Most values
 * pass a plain lambda from rowSlot, plainSlot or boxSlot to composableLambdaInstance, with a fixed
 * key and tracked set to false. erasedAs then casts the result back to the FunctionN type that a
 * slot with that receiver is called through. The helpers cast the given content to the same shape,
 * so they pass on the Composer and changed Int from the caller unchanged. Four values are ordinary
 * composable lambdas with no fixed key.
 */
package com.velralia.b2b.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.AddShoppingCart
import androidx.compose.material.icons.filled.CurrencyRupee
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Casts without Kotlin's arity check, which a composable lambda instance fails. */
@Suppress("UNCHECKED_CAST")
internal fun <T> Any.erasedAs(): T = this as T

// Each slot's block is a plain lambda (what composableLambdaInstance takes) that calls its composable content.
private fun rowSlot(content: @Composable RowScope.() -> Unit): (RowScope, Composer, Int) -> Unit =
    { scope, composer, changed -> content.erasedAs<(RowScope, Composer, Int) -> Unit>()(scope, composer, changed) }

/**
 * Does the same forwarding as rowSlot for content with no receiver: the wrapper takes only the
 * Composer and changed Int and passes both to the content. Tab icons, the text-field labels and
 * the cancel-dialog title and text use it, so their values are typed Function2.
 */
private fun plainSlot(content: @Composable () -> Unit): (Composer, Int) -> Unit =
    { composer, changed -> content.erasedAs<(Composer, Int) -> Unit>()(composer, changed) }

/**
 * Works like rowSlot but keeps a BoxScope receiver as the first argument; only listBadgeIcon in
 * this object goes through it.
 */
private fun boxSlot(content: @Composable BoxScope.() -> Unit): (BoxScope, Composer, Int) -> Unit =
    { scope, composer, changed -> content.erasedAs<(BoxScope, Composer, Int) -> Unit>()(scope, composer, changed) }

/**
 * Shared composable lambdas used by the wholesale screens, keyed by their composition group key.
 */
@Suppress("UNCHECKED_CAST")
internal object WholesaleScreenSlots {

    /**
     * Each Function3 label below repeats this pattern. rowSlot wraps the Text,
     * composableLambdaInstance gives it a fixed key with tracked false, and the cast exposes it as
     * a RowScope slot. Every keyed value in this object has a distinct key.
     */
    internal val retryLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-2102452567, false, rowSlot { Text("Retry") }).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    internal val refreshLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(350961548, false, rowSlot { Text("Refresh") }).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    internal val backLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(129835908, false, rowSlot { Text("Back") }).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    internal val stockTabIcon: Function2<Composer, Int, Unit> =
        composableLambdaInstance(304605997, false, plainSlot { Icon(Icons.Default.Home, contentDescription = "Stock") }).erasedAs<Function2<Composer, Int, Unit>>()

    internal val searchIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Search, contentDescription = "Search styles")
    }

    /**
     * Uses the same icon and description as listTabIcon but is built through boxSlot, so it needs
     * a slot that supplies a BoxScope receiver; the two values have different types and cannot
     * stand in for each other.
     */
    internal val listBadgeIcon: Function3<BoxScope, Composer, Int, Unit> =
        composableLambdaInstance(-146202129, false, boxSlot { Icon(Icons.Default.ShoppingCart, contentDescription = "Booking list") }).erasedAs<Function3<BoxScope, Composer, Int, Unit>>()

    /**
     * The receiving row lays out the Icon and Text side by side. The icon's contentDescription is
     * null, so only the text is read out, and the two leading spaces in the text leave a gap after
     * the 22 dp icon.
     */
    internal val addToOrderLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.AddShoppingCart, contentDescription = null, modifier = Modifier.size(22.dp))
        Text("  Add to Order", fontSize = 17.sp, fontWeight = FontWeight.Bold)
    }

    internal val shareOriginalLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1691785752, false, rowSlot { Text("Share original") }).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    internal val viewBookingListLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1011173407, false, rowSlot { Text("View booking list") }).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    internal val listTabIcon: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1100601491, false, plainSlot { Icon(Icons.Default.ShoppingCart, contentDescription = "Booking list") }).erasedAs<Function2<Composer, Int, Unit>>()

    /**
     * Has no receiver, so it fits a text field's label parameter rather than a button's RowScope
     * content.
     */
    internal val searchFieldLabel: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1605558678, false, plainSlot { Text("Search style code") }).erasedAs<Function2<Composer, Int, Unit>>()

    internal val bookingsTabIcon: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1682727371, false, plainSlot { Icon(Icons.AutoMirrored.Filled.List, contentDescription = "Bookings") }).erasedAs<Function2<Composer, Int, Unit>>()

    internal val paymentsTabIcon: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-186052423, false, plainSlot { Icon(Icons.Default.CurrencyRupee, contentDescription = "Payments") }).erasedAs<Function2<Composer, Int, Unit>>()

    internal val accountTabIcon: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-216498014, false, plainSlot { Icon(Icons.Default.Person, contentDescription = "Account") }).erasedAs<Function2<Composer, Int, Unit>>()

    internal val continueShoppingLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-890002341, false, rowSlot { Text("Continue shopping") }).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    /**
     * maxLines = 1 stops the label from wrapping in a narrow button; any text that does not fit is
     * cut off.
     */
    internal val makePaymentLabel: @Composable RowScope.() -> Unit = {
        Text("Make Payment", maxLines = 1)
    }

    internal val checkAgainLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1952161259, false, rowSlot { Text("Check again") }).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    internal val backToBookingsLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1878576681, false, rowSlot { Text("Back to bookings") }).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    /**
     * The label only states the twelve-digit rule; nothing in this slot checks the entered value.
     */
    internal val utrFieldLabel: Function2<Composer, Int, Unit> =
        composableLambdaInstance(399671907, false, plainSlot { Text("UTR / UPI reference (12 digits)") }).erasedAs<Function2<Composer, Int, Unit>>()

    /**
     * Title text whose body counterpart is cancelDialogText; both are Function2 slots with no
     * receiver.
     */
    internal val cancelDialogTitle: Function2<Composer, Int, Unit> =
        composableLambdaInstance(374673452, false, plainSlot { Text("Cancel this booking?") }).erasedAs<Function2<Composer, Int, Unit>>()

    internal val keepBookingLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(154088282, false, rowSlot { Text("Keep booking") }).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    internal val acceptChangesLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(371438812, false, rowSlot { Text("Accept changes") }).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    internal val declineChangesLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(2030015981, false, rowSlot { Text("Decline changes") }).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    internal val submitUtrLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(49005654, false, rowSlot { Text("Submit UTR") }).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    internal val openUpiAppLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1854384065, false, rowSlot { Text("Open UPI app") }).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    internal val openLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1826809741, false, rowSlot { Text("Open") }).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    internal val cancelDialogText: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1920716328, false, plainSlot { Text("The seller is told at once. This cannot be undone.") }).erasedAs<Function2<Composer, Int, Unit>>()

    internal val logoutLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1046671698, false, rowSlot { Text("Logout") }).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    /**
     * A plain composable lambda styled gray at 12 sp. The other labels here use Text's defaults,
     * except addToOrderLabel, which is bold at 17 sp.
     */
    internal val cancelBookingLabel: @Composable RowScope.() -> Unit = {
        Text("Cancel booking", color = Color.Gray, fontSize = 12.sp)
    }
}
