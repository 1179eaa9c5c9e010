/*
 * Declares an empty public class that holds no state or behaviour.
 */
package com.velralia.b2b.ui

public class WholesaleScreensKtExternalSyntheticBackportWithForwarding0
