package com.velralia.b2b

import androidx.test.core.app.ApplicationProvider
import com.velralia.b2b.data.PostalDirectory
import com.velralia.b2b.data.PostalLookup
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** PostalDirectory's rules on the bundled postal_index.tsv. */
@RunWith(RobolectricTestRunner::class)
class PostalDirectoryTest {
    private fun offices(pin: String) = (PostalDirectory.lookup(pin) as PostalLookup.Found).offices.map { "${it.office} ${it.type}" }
    private fun search(q: String) = PostalDirectory.search(q).map { "${it.pincode} ${it.office} ${it.type}" }

    @Test fun lookupAndSearch() {
        assertTrue(runBlocking { PostalDirectory.load(ApplicationProvider.getApplicationContext()) })
        // Checked before the directory: not six digits, or a leading zero.
        listOf("012345", "63800", "6380011", "63800a").forEach { assertEquals(it, PostalLookup.Invalid, PostalDirectory.lookup(it)) }
        assertEquals(PostalLookup.NotFound, PostalDirectory.lookup("110001"))
        assertEquals(listOf("Surat City SO"), offices("395003"))
        // Head and Sub offices before Branch offices, each by name.
        assertEquals(listOf("Erode HO", "Erode Fort SO", "Brough Road BO"), offices("638001"))
        assertEquals(listOf("Fort Kochi SO", "Amaravathy BO", "Fort Kochi BO"), offices("682001"))
        val erode = PostalDirectory.lookup("638001") as PostalLookup.Found
        assertEquals(listOf("Erode", "Erode", "Tamil Nadu"), listOf(erode.town, erode.district, erode.state))

        // A town shared by several PINs: non-Branch first, then by PIN and name.
        assertEquals(listOf(
            "638001 Erode HO", "638001 Erode Fort SO", "638002 Erode Railway Colony SO", "638004 Periyasemur SO", "638011 Thindal SO",
            "638001 Brough Road BO", "638002 Surampatti BO", "638011 Vellode BO",
        ), search("  Erode "))
        // A prefix match outranks a word-start match; a repeated (PIN, office) keeps its best row.
        assertEquals(listOf("682001 Fort Kochi SO", "638001 Erode Fort SO"), search("fort"))
        assertEquals(listOf("560001 Bangalore GPO HO", "400001 Mumbai GPO HO"), search("gpo"))
        // No match inside a word, and nothing under three characters.
        assertEquals(emptyList<String>(), search("rode"))
        assertEquals(emptyList<String>(), search("er"))
        assertEquals(emptyList<String>(), search(" e "))
    }
}
