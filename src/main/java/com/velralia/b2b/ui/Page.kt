/*
 * Enumerates the six page values, from HOME through ACCOUNT, in declaration order.
 */
package com.velralia.b2b.ui

enum class Page { HOME, DETAIL, CART, PAYMENT, ORDERS, ACCOUNT }
