package com.velralia.b2b.data

/**
 * One style in the client's catalog, with its sizes, pack makeup, prices in paise,
 * stock per size and media.
 */
data class WStyle(
    val albumImageId: Int,
    val styleCode: String,
    val alias: String,
    val category: String,
    val thumbUrl: String,
    val imageUrl: String,
    /** The orderable size labels. */
    val sizes: List<String>,
    val packPieces: Int?,
    val packComposition: Map<String, Int>,
    val mrpPerPiecePaise: Long?,
    val boxMrpPaise: Long?,
    val dealerBoxPaise: Long?,
    /** size → pieces available. */
    val availability: Map<String, Int?>,
    val availabilityVerified: Boolean,
    /** Free-text size information shown alongside the sizes. */
    val sizeText: String = "",
    val needsReview: Boolean = false,
    val media: List<WMedia> = emptyList(),
    val productType: String = "",
    val title: String = "",
    val dealerUnitPaise: Long? = null,
    val unitGstPaise: Long? = null,
    val unitTaxablePaise: Long? = null,
    val gstPercent: Double? = null,
    val gstMode: String = "",
    val discountPercent: Double? = null,
    val soldOutSizes: Set<String> = emptySet()
)
