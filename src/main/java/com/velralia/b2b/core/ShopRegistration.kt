package com.velralia.b2b.core

/**
 * Registration details of a shop.
 */
data class ShopRegistration(
    val shopName: String,
    val regType: String,
    val regNumber: String,
    val ownerName: String,
    val mobile: String,
    val address: String,
    val city: String,
    val state: String,
    val pincode: String,
    val district: String = "",
    val postOffice: String = ""
)
