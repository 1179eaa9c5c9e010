package com.velralia.b2b.data

/** One booking-list line: boxes of one size of a style. */
data class WLine(val style: WStyle, val size: String, val boxes: Int)
