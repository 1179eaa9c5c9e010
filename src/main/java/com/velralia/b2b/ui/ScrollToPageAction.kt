package com.velralia.b2b.ui

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

/** Animates the pager to [page], driving its [PagerState.animateScrollToPage] suspend member. */
internal class ScrollToPageAction(private val state: PagerState, private val page: Int) {
    /**
     * Suspends until the pager animation finishes or the calling coroutine is cancelled.
     */
    suspend operator fun invoke(scope: CoroutineScope) = state.animateScrollToPage(page)
}
