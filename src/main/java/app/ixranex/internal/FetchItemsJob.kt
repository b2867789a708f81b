package app.ixranex.internal

import com.velvoro.ixranex.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class FetchItemsJob(private val activity: MainActivity, private val callback: MethodChannel.Result) {
    suspend fun run() {
        try {
            val list = withContext(Dispatchers.IO) { InstalledAppsLoader(activity, null).invoke(this, null) }
            callback.success(list)
        } catch (e: Exception) { callback.error("ERROR", e.message, null) }
    }
}
