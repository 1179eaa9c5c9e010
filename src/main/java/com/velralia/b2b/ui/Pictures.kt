package com.velralia.b2b.ui

import android.util.LruCache

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

import java.net.URL
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

// ---------------------------------------------------------------------------
// Картинки: LRU memory cache (byte-bounded) + семафор 6 + sampled decode
// ---------------------------------------------------------------------------

object Pictures {
    // семафор: глобально на весь процесс не более 6 HTTP
    private val gate = Semaphore(6)

    // LRU по БАЙТАМ: ~4 байта на пиксель, лимит 24 МБ
    private val cache = object : LruCache<String, ImageBitmap>(24 * 1024 * 1024) {
        // Cost is width*height*4 bytes against the 24 MB limit. A 1000×1000 image counts
        // 4,000,000, so about six fit.
        override fun sizeOf(key: String, value: ImageBitmap) = value.width * value.height * 4
    }

    // ключ кэша без query-части url (до `?`) + размер, чтобы кэш не зависел от параметров запроса
    fun key(url: String, max: Int) = url.substringBefore('?') + "#" + max

    /**
     * Reads only the memory cache and never touches the network.
     */
    fun get(url: String, max: Int): ImageBitmap? = cache.get(key(url, max))

    // всё через семафор и try/catch в IO → картинка не валит UI. Возвращает null при ошибке
    // загрузки или декодирования; отмена корутины пробрасывается дальше.
    suspend fun load(url: String, max: Int): ImageBitmap? {
        get(url, max)?.let { return it }
        // The blocking read runs on IO. The permit covers only the download, and decoding happens
        // after it is released.
        return withContext(Dispatchers.IO) {
            // Errors that are not Exceptions are rethrown along with cancellation. Two parallel
            // loads of one key both download, and the later put wins.
            runCatching {
                gate.withPermit {
                    val conn = URL(url).openConnection()
                    // Timeouts are 10 s to connect and 20 s per read. A timeout yields null.
                    conn.connectTimeout = 10000   // 10с
                    conn.readTimeout = 20000
                    conn.getInputStream().use { it.readBytes() }
                }
            }.mapCatching { bytes -> decodeSampled(bytes, max)?.asImageBitmap() ?: error("decode") }
                .onSuccess { bmp -> cache.put(key(url, max), bmp) }
                .onFailure { if (it !is Exception || it is CancellationException) throw it }
                .getOrNull()
        }
    }
}
