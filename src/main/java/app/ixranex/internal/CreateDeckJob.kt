package app.ixranex.internal

import android.util.Log
import com.velvoro.ixranex.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CreateDeckJob(private val activity: MainActivity, private val callback: Z0.m_2, private val request: l1.g_2) {
    suspend fun run() {
        try {
            // A non-string argument becomes an empty name.
            val name = request.i as? String ?: ""
            val id = withContext(Dispatchers.IO) { DeckFinder(activity, name, null).invoke(this, null) }
            callback.d(id)
        } catch (e: Exception) {
            Log.e("MainActivity", "createAnkiDeck error: $e")
            // Any failure returns null through d.
            callback.d(null)
        }
    }
}
