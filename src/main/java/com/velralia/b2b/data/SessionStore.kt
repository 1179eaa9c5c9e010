package com.velralia.b2b.data

import android.content.Context
import com.velralia.b2b.core.Dealer
import com.velralia.b2b.core.DealerSession
import com.velralia.b2b.core.DealerStatus

/** The saved dealer session and the shop's registration claim token, in SharedPreferences. */
class SessionStore(context: Context) {
    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    var session: DealerSession?
        get() = prefs.getString("token", null)?.let { token ->
            DealerSession(
                token,
                Dealer(
                    prefs.getString("dealer_id", "")!!, prefs.getString("shop_name", "")!!,
                    prefs.getString("address", "")!!, prefs.getString("mobile", "")!!,
                    DealerStatus.valueOf(prefs.getString("status", DealerStatus.PENDING.name)!!),
                    prefs.getInt("discount", -1).takeIf { it >= 0 },
                ),
            )
        }
        set(value) {
            val d = value?.dealer
            prefs.edit().putString("token", value?.accessToken).putString("dealer_id", d?.id)
                .putString("shop_name", d?.shopName).putString("address", d?.address).putString("mobile", d?.mobile)
                .putString("status", d?.status?.name).putInt("discount", d?.approvedDiscountPercent ?: -1).apply()
        }

    var claim: String?
        get() = prefs.getString("claim", null)
        set(value) = prefs.edit().putString("claim", value).apply()

    fun clearClaim() { claim = null }
}
