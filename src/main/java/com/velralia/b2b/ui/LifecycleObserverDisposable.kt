/*
 * Returned from a disposable effect, it detaches the given observer from the owner's lifecycle
 * when the effect leaves composition.
 */
package com.velralia.b2b.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Удаляет наблюдатель жизненного цикла при выходе из композиции. */
internal class LifecycleObserverDisposable(
    private val owner: LifecycleOwner?,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // With a null owner, disposal does nothing.
        owner?.lifecycle?.removeObserver(observer)
    }
}
