package com.velralia.b2b.core

data class AlbumSubcategory(val id: String, val title: String, val count: Int)
