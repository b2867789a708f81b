package app.ixranex.internal

import com.velvoro.ixranex.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CheckPackageJob(private val activity: MainActivity, private val callback: MethodChannel.Result, private val filename: String, private val data: ByteArray) {
    suspend fun run() {
        // There is no try here: an exception from PackageFileSaver propagates and the callback is
        // never called.
        val exists = withContext(Dispatchers.IO) { PackageFileSaver(activity, filename, data).invoke() }
        callback.success(exists)
    }
}
