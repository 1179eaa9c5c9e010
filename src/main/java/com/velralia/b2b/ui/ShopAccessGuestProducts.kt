/*
 * Fetches guest products for the selected value while a loading flag is raised, clearing the error
 * on success and setting it on failure.
 */
package com.velralia.b2b.ui

import androidx.compose.runtime.MutableState
import com.velralia.b2b.core.GuestProduct
import com.velralia.b2b.data.B2BRepository
import java.util.concurrent.CancellationException

internal suspend fun loadGuestProducts(
    repository: B2BRepository,
    loading: MutableState<Boolean>,
    selected: MutableState<String>,
    products: MutableState<List<GuestProduct>>,
    error: MutableState<String>,
) {
    loading.value = true
    try {
        products.value = repository.guestProducts(selected.value)
        error.value = ""
    } catch (err: CancellationException) {
        throw err
    } catch (err: Exception) {
        error.value = cleanError(err)
    } finally {
        // Runs on every exit, including cancellation, so loading never stays true.
        loading.value = false
    }
}
