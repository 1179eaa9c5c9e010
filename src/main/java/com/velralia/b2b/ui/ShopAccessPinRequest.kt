/*
 * Starts a PIN verification for the entered mobile number. Busy, error and info are reset first.
 * The returned request is stored, and the old result and waiting text are cleared only on success.
 */
package com.velralia.b2b.ui

import androidx.compose.runtime.MutableState
import com.velralia.b2b.core.PinVerification
import com.velralia.b2b.core.PinVerifyResult
import com.velralia.b2b.data.B2BRepository
import java.util.concurrent.CancellationException

internal suspend fun startPinRequest(
    repository: B2BRepository,
    busy: MutableState<Boolean>,
    error: MutableState<String>,
    info: MutableState<String>,
    mobile: MutableState<String>,
    request: MutableState<PinVerification?>,
    result: MutableState<PinVerifyResult?>,
    waiting: MutableState<String>,
) {
    busy.value = true
    error.value = ""
    info.value = ""
    try {
        request.value = repository.startPinVerification(mobile.value)
        // Cleared once a new request arrives, so an earlier verify result is not paired with it.
        result.value = null
        waiting.value = ""
    } catch (err: CancellationException) {
        throw err
    } catch (err: Exception) {
        error.value = cleanError(err)
    } finally {
        busy.value = false
    }
}
