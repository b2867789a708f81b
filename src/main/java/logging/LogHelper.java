package logging;

import android.util.Log;

/** The app's one error-log helper: logs a message followed by the exception under a tag. */
public final class LogHelper {
    private LogHelper() {
    }

    public static void logError(Throwable e, String message, String tag) {
        Log.e(tag, message + e);
    }
}
