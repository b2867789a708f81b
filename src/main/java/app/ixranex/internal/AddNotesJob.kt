package app.ixranex.internal

import android.util.Log
import com.velvoro.ixranex.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AddNotesJob(private val activity: MainActivity, private val callback: MethodChannel.Result, private val request: MethodCall) {
    suspend fun run() {
        try {
            // A missing or non-numeric deckId becomes -1, and missing notes become an empty list.
            // The insert runs on the IO dispatcher.
            val map = request.arguments as? Map<*, *>
            val deckId = (map?.get("deckId") as? Number)?.toLong() ?: -1L
            val notes = (map?.get("notes") as? List<*>) ?: emptyList<Any?>()
            val res = withContext(Dispatchers.IO) { NoteBatchInserter(activity, notes, deckId, null).invoke(this, null) }
            callback.success(res)
        } catch (e: Exception) {
            Log.e("MainActivity", "addAnkiNotes error: $e")
            // Failures come back as a string result through the callback, not as an error.
            callback.success("Internal Error: ${e.message}")
        }
    }
}
