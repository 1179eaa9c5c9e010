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

// The blocks behind `ComposableSingletons$WholesaleScreensKt`: each is a plain lambda (what
// composableLambdaInstance takes) that calls its composable content.

private fun rowSlot(content: @Composable RowScope.() -> Unit): (RowScope, Composer, Int) -> Unit =
    { scope, composer, changed -> content.erasedAs<(RowScope, Composer, Int) -> Unit>()(scope, composer, changed) }

private fun plainSlot(content: @Composable () -> Unit): (Composer, Int) -> Unit =
    { composer, changed -> content.erasedAs<(Composer, Int) -> Unit>()(composer, changed) }

private fun boxSlot(content: @Composable BoxScope.() -> Unit): (BoxScope, Composer, Int) -> Unit =
    { scope, composer, changed -> content.erasedAs<(BoxScope, Composer, Int) -> Unit>()(scope, composer, changed) }

internal class `ComposableSingletons$WholesaleScreensKt$9` {
    companion object { val INSTANCE = rowSlot { Text("Retry") } }
}

internal class `ComposableSingletons$WholesaleScreensKt$lambda$350961548$1` {
    companion object { val INSTANCE = rowSlot { Text("Refresh") } }
}

internal class `ComposableSingletons$WholesaleScreensKt$lambda$129835908$1` {
    companion object { val INSTANCE = rowSlot { Text("Back") } }
}

internal class `ComposableSingletons$WholesaleScreensKt$5` {
    companion object { val INSTANCE = rowSlot { Text("Share original") } }
}

internal class `ComposableSingletons$WholesaleScreensKt$lambda$1011173407$1` {
    companion object { val INSTANCE = rowSlot { Text("View booking list") } }
}

internal class `ComposableSingletons$WholesaleScreensKt$11` {
    companion object { val INSTANCE = rowSlot { Text("Continue shopping") } }
}

internal class `ComposableSingletons$WholesaleScreensKt$lambda$1952161259$1` {
    companion object { val INSTANCE = rowSlot { Text("Check again") } }
}

internal class `ComposableSingletons$WholesaleScreensKt$lambda$1878576681$1` {
    companion object { val INSTANCE = rowSlot { Text("Back to bookings") } }
}

internal class `ComposableSingletons$WholesaleScreensKt$lambda$154088282$1` {
    companion object { val INSTANCE = rowSlot { Text("Keep booking") } }
}

internal class `ComposableSingletons$WholesaleScreensKt$lambda$371438812$1` {
    companion object { val INSTANCE = rowSlot { Text("Accept changes") } }
}

internal class `ComposableSingletons$WholesaleScreensKt$lambda$2030015981$1` {
    companion object { val INSTANCE = rowSlot { Text("Decline changes") } }
}

internal class `ComposableSingletons$WholesaleScreensKt$lambda$49005654$1` {
    companion object { val INSTANCE = rowSlot { Text("Submit UTR") } }
}

internal class `ComposableSingletons$WholesaleScreensKt$lambda$1854384065$1` {
    companion object { val INSTANCE = rowSlot { Text("Open UPI app") } }
}

internal class `ComposableSingletons$WholesaleScreensKt$6` {
    companion object { val INSTANCE = rowSlot { Text("Open") } }
}

internal class `ComposableSingletons$WholesaleScreensKt$1` {
    companion object { val INSTANCE = rowSlot { Text("Logout") } }
}

internal class `ComposableSingletons$WholesaleScreensKt$lambda$304605997$1` {
    companion object { val INSTANCE = plainSlot { Icon(Icons.Default.Home, contentDescription = "Stock") } }
}

internal class `ComposableSingletons$WholesaleScreensKt$2` {
    companion object { val INSTANCE = plainSlot { Icon(Icons.Default.ShoppingCart, contentDescription = "Booking list") } }
}

internal class `ComposableSingletons$WholesaleScreensKt$4` {
    companion object { val INSTANCE = plainSlot { Icon(Icons.AutoMirrored.Filled.List, contentDescription = "Bookings") } }
}

internal class `ComposableSingletons$WholesaleScreensKt$7` {
    companion object { val INSTANCE = plainSlot { Icon(Icons.Default.CurrencyRupee, contentDescription = "Payments") } }
}

internal class `ComposableSingletons$WholesaleScreensKt$10` {
    companion object { val INSTANCE = plainSlot { Icon(Icons.Default.Person, contentDescription = "Account") } }
}

internal class `ComposableSingletons$WholesaleScreensKt$lambda$1605558678$1` {
    companion object { val INSTANCE = plainSlot { Text("Search style code") } }
}

internal class `ComposableSingletons$WholesaleScreensKt$lambda$399671907$1` {
    companion object { val INSTANCE = plainSlot { Text("UTR / UPI reference (12 digits)") } }
}

internal class `ComposableSingletons$WholesaleScreensKt$lambda$374673452$1` {
    companion object { val INSTANCE = plainSlot { Text("Cancel this booking?") } }
}

internal class `ComposableSingletons$WholesaleScreensKt$8` {
    companion object { val INSTANCE = plainSlot { Text("The seller is told at once. This cannot be undone.") } }
}

internal class `ComposableSingletons$WholesaleScreensKt$3` {
    companion object { val INSTANCE = boxSlot { Icon(Icons.Default.ShoppingCart, contentDescription = "Booking list") } }
}
