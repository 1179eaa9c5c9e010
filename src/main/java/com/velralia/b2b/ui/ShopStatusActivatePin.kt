/*
 * Activates a PIN for a claim and publishes the outcome through Compose state: busy spans the
 * call, success sets issued, and failure sets info.
 */
package com.velralia.b2b.ui

import com.velralia.b2b.core.IssuedPin
import com.velralia.b2b.data.B2BRepository
import com.velralia.b2b.data.SessionStore
import java.util.concurrent.CancellationException

internal suspend fun activatePinAndClearClaim(
    repository: B2BRepository,
    claim: String,
    sessionStore: SessionStore?,
    busy: androidx.compose.runtime.MutableState<Boolean>,
    issued: androidx.compose.runtime.MutableState<IssuedPin?>,
    info: androidx.compose.runtime.MutableState<String?>,
) {
    busy.value = true
    try {
        val pin = repository.activatePin(claim)
        issued.value = pin
        // Reached only after activatePin returns, so a failed activation keeps the stored claim.
        sessionStore?.clearClaim()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        info.value = cleanError(e)
    } finally {
        busy.value = false
    }
}
