/*
 * Enumerates the five gate values LOGIN, REGISTER, STATUS, GUEST and GET_PIN.
 */
package com.velralia.b2b.ui

enum class Gate { LOGIN, REGISTER, STATUS, GUEST, GET_PIN }
