package app.ixranex.internal

import android.util.Log
import com.velvoro.ixranex.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GetDecksJob(private val activity: MainActivity, private val callback: MethodChannel.Result) {
    suspend fun run() {
        try {
            val list = withContext(Dispatchers.IO) { DeckListLoader(activity, null).invoke(this, null) as List<*> }
            // Caching runs before the callback. If caching throws, the caller gets an empty list
            // even though loading succeeded.
            MainActivity.cacheDecksForWidgets(activity, list)
            callback.success(list)
        } catch (e: Exception) { Log.e("MainActivity", "getAnkiDecks error: ", e); callback.success(emptyList<Any?>()) }
    }
}
