/*
 * Four stock states; each Variant holds exactly one as stockStatus.
 */
package com.velralia.b2b.core

enum class StockStatus { VERIFIED, UPCOMING, UNVERIFIED, SOLD_OUT }
