/*
 * Holds a PIN together with the mobile number it belongs to.
 */
package com.velralia.b2b.core

data class IssuedPin(val mobile: String, val pin: String)
