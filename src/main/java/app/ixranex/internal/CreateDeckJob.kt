package app.ixranex.internal

import android.util.Log
import com.velvoro.ixranex.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CreateDeckJob(private val activity: MainActivity, private val callback: MethodChannel.Result, private val request: MethodCall) {
    suspend fun run() {
        try {
            // A non-string argument becomes an empty name.
            val name = request.arguments as? String ?: ""
            val id = withContext(Dispatchers.IO) { DeckFinder(activity, name, null).invoke(this, null) }
            callback.success(id)
        } catch (e: Exception) {
            Log.e("MainActivity", "createAnkiDeck error: $e")
            // Any failure returns null through the callback.
            callback.success(null)
        }
    }
}
