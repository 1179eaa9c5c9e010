package com.velralia.b2b

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.velralia.b2b.data.ApiRepository
import com.velralia.b2b.data.DemoRepository
import com.velralia.b2b.data.SessionStore
import com.velralia.b2b.data.WholesaleApi
import com.velralia.b2b.ui.B2BScreens
import com.velralia.b2b.ui.DealerApp
import com.velralia.b2b.ui.ShopGate

/** The start: the shop gate or the dealer app on the live server, or the B2B screens offline (demo build). */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (BuildConfig.DEMO_MODE) {
            val repository = DemoRepository()
            setContent { MaterialTheme { B2BScreens(repository) } }
            return
        }
        val repository = ApiRepository(BuildConfig.API_BASE_URL)
        val api = WholesaleApi(BuildConfig.API_BASE_URL)
        val store = SessionStore(this)
        setContent {
            MaterialTheme {
                var session by remember { mutableStateOf(store.session) }
                val current = session
                if (current == null) {
                    ShopGate(repository, store) {
                        store.session = it
                        session = it
                    }
                } else {
                    DealerApp(repository, api, current) {
                        store.session = null
                        session = null
                    }
                }
            }
        }
    }
}
