package app.ixranex.internal

import com.velvoro.ixranex.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class FetchItemsJob(private val activity: MainActivity, private val callback: Z0.m_2) {
    suspend fun run() {
        try {
            val list = withContext(Dispatchers.IO) { InstalledAppsLoader(activity, null).invoke(this, null) }
            callback.d(list)
        } catch (e: Exception) { callback.a("ERROR", e.message, null) }
    }
}
