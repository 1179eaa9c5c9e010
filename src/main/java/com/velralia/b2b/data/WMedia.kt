package com.velralia.b2b.data

/** One picture or video of a style. */
data class WMedia(val isVideo: Boolean, val thumbUrl: String, val url: String)
