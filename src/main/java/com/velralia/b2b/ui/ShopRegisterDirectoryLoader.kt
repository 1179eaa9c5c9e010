/*
 * Loads the postal directory with the given context and writes the result of that load into the
 * shared directoryReady state. ShopRegisterPincodeUpdater runs no lookup while that state is null.
 */
package com.velralia.b2b.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.velralia.b2b.data.PostalDirectory
import kotlinx.coroutines.CoroutineScope

internal class ShopRegisterDirectoryLoader(
    private val context: Context,
    private val directoryReady: MutableState<Boolean?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        writeDirectoryReady(directoryReady, PostalDirectory.load(context))
    }
}
