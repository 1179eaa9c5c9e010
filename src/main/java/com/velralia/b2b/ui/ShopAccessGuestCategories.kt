/*
 * Loads guest categories into Compose state, turning failures other than cancellation into a
 * cleaned error message.
 */
package com.velralia.b2b.ui

import androidx.compose.runtime.MutableState
import com.velralia.b2b.core.AlbumAppCategory
import com.velralia.b2b.data.B2BRepository
import java.util.concurrent.CancellationException

internal suspend fun loadGuestCategories(
    repository: B2BRepository,
    categories: MutableState<List<AlbumAppCategory>>,
    error: MutableState<String>,
) {
    try {
        categories.value = repository.guestCategories()
    } catch (err: CancellationException) {
        // Rethrown so coroutine cancellation is not shown as an error.
        throw err
    } catch (err: Exception) {
        error.value = cleanError(err)
    }
}
