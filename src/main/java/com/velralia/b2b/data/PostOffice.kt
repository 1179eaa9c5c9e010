package com.velralia.b2b.data

/** One post office entry for an Indian PIN code. */
data class PostOffice(
    val pincode: String,
    val office: String,
    val type: String,
    val taluk: String,
    val district: String,
    val state: String,
) {
    /** The taluk, or the office name when the taluk is blank. */
    val town: String
        get() = taluk.ifBlank { office }
}
