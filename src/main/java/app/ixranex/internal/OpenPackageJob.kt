package app.ixranex.internal

import android.content.Intent
import android.net.Uri
import android.util.Log
import com.velvoro.ixranex.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class OpenPackageJob(private val activity: MainActivity, private val callback: MethodChannel.Result, private val filename: String, private val data: ByteArray) {
    suspend fun run() {
        // success is true only when startActivity returns without throwing.
        var success = false
        try {
            val uri = withContext(Dispatchers.IO) { CacheFileUriProvider(activity, filename, data, null).invoke(this, null) as Uri }

            try {
                // setPackage limits the view intent to that one app; the read grant lets it open
                // the uri.
                val intent = Intent(Intent.ACTION_VIEW).apply { setDataAndType(uri, "application/apkg"); addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); setPackage("com.ichi2.anki") }
                activity.startActivity(intent)
                success = true
            } catch (e: Exception) {}
        } catch (e: Exception) { Log.e("MainActivity", "openAnkiPackage error: ", e) }
        // The callback always runs exactly once, after both try blocks.
        callback.success(success)
    }
}
