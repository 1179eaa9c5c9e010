package com.velralia.b2b.ui

import androidx.compose.runtime.MutableState
import com.velralia.b2b.data.PostOffice
import com.velralia.b2b.data.PostalDirectory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private class ShopRegisterSuggestions(
    private val cityTyped: MutableState<Boolean>,
    private val offices: MutableState<List<PostOffice>>,
    private val city: MutableState<String>,
    private val suggestions: MutableState<List<PostOffice>>,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suggestions only for a typed city of at least 3 trimmed characters, and only while no
        // pincode offices are listed.
        if (!readCityTyped(cityTyped) ||
            readOffices(offices).isNotEmpty() ||
            readCity(city).trim().length < 3
        ) {
            writeSuggestions(suggestions, emptyList())
            return
        }
        // If this run is cancelled during the wait, it ends without searching.
        delay(300) // debounce while typing
        writeSuggestions(suggestions, withContext(Dispatchers.Default) {
            PostalDirectory.search(readCity(city))
        })
    }
}
