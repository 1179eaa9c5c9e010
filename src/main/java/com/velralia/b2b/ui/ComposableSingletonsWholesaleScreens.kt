package com.velralia.b2b.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddShoppingCart
import androidx.compose.material.icons.filled.Search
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

/**
 * Shared composable lambdas used by the wholesale screens, keyed by their composition group key.
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$WholesaleScreensKt` {

    /**
     * Each entry wraps a shared block with composableLambdaInstance; the key is its group key in
     * composition, so keys must stay unique within this object, and changing one discards any
     * state remembered inside that block. Passing false leaves the lambda untracked, so it keeps
     * one instance instead of being recreated on recomposition. That only holds while the block
     * captures nothing that changes.
     */
    internal val `lambda$_2102452567`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-2102452567, false, `ComposableSingletons$WholesaleScreensKt$9`.INSTANCE).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    /**
     * The cast target must match the block's shape: a RowScope receiver, then the Composer, then
     * the Int change-flag mask. A block of another arity would not fit callers that supply these
     * three arguments.
     */
    internal val `lambda$350961548`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(350961548, false, `ComposableSingletons$WholesaleScreensKt$lambda$350961548$1`.INSTANCE).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    internal val `lambda$129835908`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(129835908, false, `ComposableSingletons$WholesaleScreensKt$lambda$129835908$1`.INSTANCE).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    /**
     * Function2 blocks take no receiver, only the Composer and the change-flag mask, so they fit
     * slots such as dialog titles or buttons without a scope.
     */
    internal val `lambda$304605997`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(304605997, false, `ComposableSingletons$WholesaleScreensKt$lambda$304605997$1`.INSTANCE).erasedAs<Function2<Composer, Int, Unit>>()

    /**
     * Plain lambda, not wrapped by composableLambdaInstance, so it has no group key of its own
     * here. The description is what accessibility services announce for the search icon.
     */
    internal val `lambda$516619094`: @Composable () -> Unit = {
        Icon(Icons.Default.Search, contentDescription = "Search styles")
    }

    /**
     * BoxScope receiver, so this block can only fill a Box content slot, not a Row one.
     */
    internal val `lambda$_146202129`: Function3<BoxScope, Composer, Int, Unit> =
        composableLambdaInstance(-146202129, false, `ComposableSingletons$WholesaleScreensKt$3`.INSTANCE).erasedAs<Function3<BoxScope, Composer, Int, Unit>>()

    /**
     * The icon gets a null description because the text beside it already names the action. The
     * two leading spaces keep a gap between the 22dp icon and the label without a Spacer.
     */
    internal val `lambda$691240771`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.AddShoppingCart, contentDescription = null, modifier = Modifier.size(22.dp))
        Text("  Add to Order", fontSize = 17.sp, fontWeight = FontWeight.Bold)
    }

    internal val `lambda$_1691785752`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1691785752, false, `ComposableSingletons$WholesaleScreensKt$5`.INSTANCE).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    internal val `lambda$1011173407`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1011173407, false, `ComposableSingletons$WholesaleScreensKt$lambda$1011173407$1`.INSTANCE).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    internal val `lambda$_1100601491`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1100601491, false, `ComposableSingletons$WholesaleScreensKt$2`.INSTANCE).erasedAs<Function2<Composer, Int, Unit>>()

    internal val `lambda$1605558678`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1605558678, false, `ComposableSingletons$WholesaleScreensKt$lambda$1605558678$1`.INSTANCE).erasedAs<Function2<Composer, Int, Unit>>()

    internal val `lambda$_1682727371`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1682727371, false, `ComposableSingletons$WholesaleScreensKt$4`.INSTANCE).erasedAs<Function2<Composer, Int, Unit>>()

    internal val `lambda$_186052423`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-186052423, false, `ComposableSingletons$WholesaleScreensKt$7`.INSTANCE).erasedAs<Function2<Composer, Int, Unit>>()

    internal val `lambda$_216498014`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-216498014, false, `ComposableSingletons$WholesaleScreensKt$10`.INSTANCE).erasedAs<Function2<Composer, Int, Unit>>()

    internal val `lambda$_890002341`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-890002341, false, `ComposableSingletons$WholesaleScreensKt$11`.INSTANCE).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    /**
     * maxLines = 1 keeps the label on one line in a narrow button.
     */
    internal val `lambda$503572596`: @Composable RowScope.() -> Unit = {
        Text("Make Payment", maxLines = 1)
    }

    internal val `lambda$1952161259`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1952161259, false, `ComposableSingletons$WholesaleScreensKt$lambda$1952161259$1`.INSTANCE).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    internal val `lambda$1878576681`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1878576681, false, `ComposableSingletons$WholesaleScreensKt$lambda$1878576681$1`.INSTANCE).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    internal val `lambda$399671907`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(399671907, false, `ComposableSingletons$WholesaleScreensKt$lambda$399671907$1`.INSTANCE).erasedAs<Function2<Composer, Int, Unit>>()

    internal val `lambda$374673452`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(374673452, false, `ComposableSingletons$WholesaleScreensKt$lambda$374673452$1`.INSTANCE).erasedAs<Function2<Composer, Int, Unit>>()

    internal val `lambda$154088282`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(154088282, false, `ComposableSingletons$WholesaleScreensKt$lambda$154088282$1`.INSTANCE).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    internal val `lambda$371438812`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(371438812, false, `ComposableSingletons$WholesaleScreensKt$lambda$371438812$1`.INSTANCE).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    internal val `lambda$2030015981`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(2030015981, false, `ComposableSingletons$WholesaleScreensKt$lambda$2030015981$1`.INSTANCE).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    internal val `lambda$49005654`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(49005654, false, `ComposableSingletons$WholesaleScreensKt$lambda$49005654$1`.INSTANCE).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    internal val `lambda$1854384065`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1854384065, false, `ComposableSingletons$WholesaleScreensKt$lambda$1854384065$1`.INSTANCE).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    internal val `lambda$_1826809741`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1826809741, false, `ComposableSingletons$WholesaleScreensKt$6`.INSTANCE).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    internal val `lambda$_1920716328`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1920716328, false, `ComposableSingletons$WholesaleScreensKt$8`.INSTANCE).erasedAs<Function2<Composer, Int, Unit>>()

    internal val `lambda$_1046671698`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1046671698, false, `ComposableSingletons$WholesaleScreensKt$1`.INSTANCE).erasedAs<Function3<RowScope, Composer, Int, Unit>>()

    /**
     * Gray text at 12sp keeps cancelling visually weaker than the main action.
     */
    internal val `lambda$724060860`: @Composable RowScope.() -> Unit = {
        Text("Cancel booking", color = Color.Gray, fontSize = 12.sp)
    }
}
