/*
 * Fetches the shop status for a claim into Compose state; busy stays true across the call, and
 * finally clears it on any outcome.
 */
package com.velralia.b2b.ui

import com.velralia.b2b.core.ShopStatus
import com.velralia.b2b.data.B2BRepository
import java.util.concurrent.CancellationException

internal suspend fun refreshShopStatus(
    repository: B2BRepository,
    claim: String,
    busy: androidx.compose.runtime.MutableState<Boolean>,
    shop: androidx.compose.runtime.MutableState<ShopStatus?>,
    info: androidx.compose.runtime.MutableState<String?>,
) {
    busy.value = true
    try {
        val status = repository.shopStatus(claim)
        shop.value = status
        info.value = "Status updated just now."
    } catch (e: CancellationException) {
        // Rethrown so cancellation reaches the coroutine instead of appearing as an error in info.
        throw e
    } catch (e: Exception) {
        info.value = cleanError(e)
    } finally {
        busy.value = false
    }
}
