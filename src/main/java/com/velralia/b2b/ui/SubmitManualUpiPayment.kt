/*
 * Reports a manual UPI payment for an order, optionally with a screenshot proof, while a shared
 * submitting flag tracks progress. The proof's MIME type is checked first, then its bytes are read
 * and size-checked before the repository call. Success shows a toast and calls onOrders, and
 * failures go to report.
 */
package com.velralia.b2b.ui

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.velralia.b2b.core.ManualUpiOrder
import com.velralia.b2b.data.B2BRepository
import java.util.concurrent.CancellationException

internal suspend fun submitManualUpiPayment(
    context: Context,
    repository: B2BRepository,
    token: String,
    order: ManualUpiOrder,
    onOrders: () -> Unit,
    report: (Throwable) -> Unit,
    submitting: MutableState<Boolean>,
    proofUri: MutableState<Uri?>,
    utr: MutableState<String>,
) {
    submitting.value = true
    try {
        var proofBytes: ByteArray? = null
        var proofContentType: String? = null
        proofUri.value?.let { selectedProof ->
            proofContentType = context.contentResolver.getType(selectedProof)
            // Checking the type before reading means an unsupported or unknown type (getType
            // returning null) fails without opening the stream.
            if (!(proofContentType in listOf("image/png", "image/jpeg", "image/webp"))) {
                throw IllegalArgumentException("Use PNG/JPEG/WebP screenshot")
            }
            proofBytes = readProofBytes(context, proofUri)
                ?: throw IllegalStateException("Screenshot not readable")
            if (requireNotNull(proofBytes).size > 2_000_000) {
                throw IllegalArgumentException("Screenshot exceeds 2 MB")
            }
        }
        repository.reportManualUpiPayment(
            token,
            order.orderId,
            utr.value,
            proofBytes,
            proofContentType,
        )
        Toast.makeText(context, "Payment report sent. Verification pending — NOT paid.", Toast.LENGTH_LONG).show()
        onOrders()
    } catch (e: CancellationException) {
        throw e
    } catch (exception: Exception) {
        report(exception)
    } finally {
        // Runs on every exit, including cancellation, so the flag is always cleared.
        submitting.value = false
    }
}
