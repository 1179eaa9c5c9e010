/*
 * Asks the repository to start a PIN reset for the mobile number and puts either its returned text
 * or the cleaned error into info.
 */
package com.velralia.b2b.ui

import androidx.compose.runtime.MutableState
import com.velralia.b2b.data.B2BRepository
import java.util.concurrent.CancellationException

internal suspend fun requestPinReset(
    repository: B2BRepository,
    mobile: MutableState<String>,
    info: MutableState<String>,
) {
    info.value = try {
        repository.forgotPin(mobile.value)
    } catch (err: CancellationException) {
        throw err
    } catch (err: Exception) {
        cleanError(err)
    }
}
