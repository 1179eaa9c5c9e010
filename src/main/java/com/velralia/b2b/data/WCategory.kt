package com.velralia.b2b.data

data class WCategory(val id: String, val title: String, val count: Int)
