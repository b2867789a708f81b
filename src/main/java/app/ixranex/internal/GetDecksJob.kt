package app.ixranex.internal

import android.util.Log
import com.velvoro.ixranex.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GetDecksJob(private val activity: MainActivity, private val callback: Z0.m_2) {
    suspend fun run() {
        try {
            val list = withContext(Dispatchers.IO) { DeckListLoader(activity, null).invoke(this, null) as List<*> }
            // Caching runs before the callback. If caching throws, the caller gets an empty list
            // even though loading succeeded.
            MainActivity.cacheDecksForWidgets(activity, list)
            callback.d(list)
        } catch (e: Exception) { Log.e("MainActivity", "getAnkiDecks error: ", e); callback.d(emptyList<Any?>()) }
    }
}
