package com.velralia.b2b.data

import android.content.Context
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.IOException
import java.util.zip.GZIPInputStream
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The post office directory, shipped as a bundled asset (plain or gzip TSV)
 * and held in memory once loaded.
 *
 * Format (tab-separated, six columns, pincode first); empty lines and lines
 * starting with '#' are skipped. Repeated column values are interned so equal
 * strings share one instance. Loaded once per process behind [load]; lookups
 * and searches stay empty until it is ready.
 */
object PostalDirectory {

    // Asset names tried in order; the first one that opens is used.
    private val ASSET_NAMES = listOf("postal_index.tsv", "postal_index.tsv.gz")
    private val PIN = Regex("^[1-9][0-9]{5}$")
    private val lock = Mutex()

    @Volatile private var byPin: Map<String, List<PostOffice>>? = null

    /** Set when the asset failed to parse (corrupt/missing in a build). */
    @Volatile private var failed: Boolean = false
    @Volatile private var all: List<PostOffice> = emptyList()

    /** Honest PIN → places lookup; [PostalLookup.Unavailable] until [load] completes. */
    fun lookup(pin: String): PostalLookup {
        if (!PIN.matches(pin)) return PostalLookup.Invalid
        val map = byPin ?: return PostalLookup.Unavailable
        val offices = map[pin] ?: return PostalLookup.NotFound
        // false sorts before true, so Head/Sub offices precede Branch offices, each group ordered
        // by name.
        return PostalLookup.Found(offices.sortedWith(compareBy({ it.type == "BO" }, { it.office })))
    }

    /** Ranked autocomplete for the village picker: matches on office name or
     *  its taluk; prefix matches outrank word-start matches, and
     *  Head/Sub offices outrank Branch offices. Returns [] until [load]
     *  completes or for queries under 3 chars. */
    fun search(query: String, limit: Int = 40): List<PostOffice> {
        val q = query.trim().lowercase().replace(Regex("\\s+"), " ")
        // Length is taken after trimming and collapsing whitespace, so "  a   b " becomes "a b"
        // and counts as 3.
        if (q.length < 3) return emptyList()
        if (byPin == null) return emptyList()
        val pool = all
        // Filter the flat list lazily and stop once 2000 raw matches are
        // found, so short queries don't rank the whole directory.
        val rough = pool.asSequence()
            .filter { searchHit(q, it.office) || searchHit(q, it.taluk) }
            .take(2_000)
            .toList()
        // false sorts before true, so rows whose office or taluk starts with q come first, then
        // non-Branch offices.
        val ranked = rough.sortedWith(
            compareBy({ !it.office.lowercase().startsWith(q) && !it.taluk.lowercase().startsWith(q) },
                      { it.type == "BO" }, { it.state }, { it.district }, { it.pincode }, { it.office }))
        // distinct by (pin, office)
        val seen = HashSet<Pair<String, String>>()
        // HashSet.add is false for a repeat, so only the highest-ranked row per (pin, office) is
        // kept.
        return ranked.filter { seen.add(it.pincode to it.office) }.take(limit)
    }

    /** Prefix or word-start match — "erode" hits `Erode` and `Erode East`
     *  but not `Pookerode`. */
    private fun searchHit(q: String, field: String): Boolean {
        val f = field.lowercase()
        return f.startsWith(q) || f.contains(" $q")
    }

    /** Parses the bundled asset. Idempotent; concurrent calls share one pass.
     *  Returns false (and never throws) on a corrupt/missing asset. */
    suspend fun load(context: Context): Boolean = lock.withLock {
        // Checked again under the lock, so callers queued behind a successful load return without
        // reparsing.
        if (byPin != null) return true
        withContext(Dispatchers.IO) {
            try {
                val strings = HashMap<String, String>()            // interner
                // The office name (c[1]) is stored as read, not interned.
                fun s(v: String): String = strings.getOrPut(v) { v }
                val index = HashMap<String, MutableList<PostOffice>>(20_000)
                val flat = ArrayList<PostOffice>(160_000)
                openDirectory(context).use { r ->
                    r.forEachLine { line ->
                        if (line.isEmpty() || line[0] == '#') return@forEachLine
                        val c = line.split('\t')
                        // Shorter rows are dropped; columns past the sixth are ignored.
                        if (c.size < 6) return@forEachLine
                        val office = PostOffice(
                            s(c[0]), c[1], s(c[2]),
                            s(c[3]), s(c[4]), s(c[5]))
                        index.getOrPut(office.pincode) { ArrayList(4) }.add(office)
                        flat.add(office)
                    }
                }
                // Throwing here routes an empty asset into the catch below, so byPin stays null.
                if (index.isEmpty()) throw IOException("Postal directory asset is empty")
                // all is published before byPin, so once search sees a non-null byPin it also
                // reads the full list.
                all = flat
                byPin = index
                failed = false
                true
            } catch (e: Exception) {
                // byPin stays null, so lookups keep returning Unavailable and a later load parses
                // again.
                failed = true
                false
            }
        }
    }

    /** Opens the directory asset as a (transparently ungzipped) UTF-8 line
     *  reader, whichever form the APK carries. Gzip is sniffed by its magic
     *  bytes rather than trusted from the asset name. */
    private fun openDirectory(context: Context): BufferedReader {
        val assets = context.applicationContext.assets
        var err: Exception? = null
        for (name in ASSET_NAMES) {
            val stream = try {
                assets.open(name)
            } catch (e: IOException) { err = e; continue }
            val raw = stream.buffered(64 * 1024)
            raw.mark(2)
            // At most two bytes are read (the second only if the first is 0x1f), so a mark limit
            // of 2 is enough, and reset hands the parser the stream from its first byte.
            val isGzip = raw.read() == 0x1f && raw.read() == 0x8b
            raw.reset()
            return (if (isGzip) GZIPInputStream(raw, 64 * 1024) else raw)
                .bufferedReader(Charsets.UTF_8)
        }
        throw err ?: FileNotFoundException("Postal directory asset not found")
    }
}
