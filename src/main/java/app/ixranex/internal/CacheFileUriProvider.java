/*
 * Coroutine body that writes a byte array to a file in the activity's cache directory and returns
 * a content URI for it. The URI's authority is the package name plus ".fileprovider". invoke
 * builds a fresh copy through create and runs invokeSuspend. invokeSuspend writes the file, finds
 * the configured root that contains it, and encodes the file's path relative to that root into the
 * URI.
 */
package app.ixranex.internal;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.velvoro.ixranex.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import app.widget.compat.CompatHelper;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class CacheFileUriProvider extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String fileName;
    public final byte[] data;

    public CacheFileUriProvider(MainActivity mainActivity, String str, byte[] bytes, Continuation completion) {
        super(2, completion);
        this.activity = mainActivity;
        this.fileName = str;
        this.data = bytes;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((CacheFileUriProvider) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation completion) {
        return new CacheFileUriProvider(this.activity, this.fileName, this.data, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            CompatHelper.throwIfFailure(result);
            byte[] fileData = this.data;
            MainActivity activity = this.activity;

            // Any existing file with the same name is overwritten, because FileOutputStream
            // truncates it.
            File tempFile = new File(activity.getCacheDir(), this.fileName);
            FileOutputStream fos = new FileOutputStream(tempFile);
            try {
                fos.write(fileData);
            } catch (Throwable e) {
                // On a write failure, closeWithSuppressed runs in finally and the original error
                // is rethrown; the normal close below is reached only after a successful write.
                try {
                    throw e;
                } finally {
                    CompatHelper.closeWithSuppressed(fos, e);
                }
            }
            fos.close();

            s.b_2 config = FileProvider.c(activity, activity.getPackageName() + ".fileprovider");

            File targetFile = tempFile;
            String canonicalPathStr;
            try {
                // Matching uses the canonical path, so symbolic links and ".." segments are
                // resolved before roots are compared.
                canonicalPathStr = targetFile.getCanonicalPath();
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + targetFile);
            }

            // Pick the most specific configured root that contains the file
            Map.Entry bestMatchRoot = null;
            for (Map.Entry entry : (Set<Map.Entry>) config.b.entrySet()) {
                String rootPath = ((File) entry.getValue()).getPath();
                // The appended "/" means the root must be a parent directory, so a root
                // "/data/cache" does not match "/data/cache2/a.png".
                if (FileProvider.a(canonicalPathStr).startsWith(FileProvider.a(rootPath) + "/")) {
                    if (bestMatchRoot != null) {
                        String bestPath = ((File) bestMatchRoot.getValue()).getPath();
                        // A root path of equal or shorter length keeps the earlier match; only a
                        // strictly longer one replaces it.
                        if (rootPath.length() <= bestPath.length()) {
                            continue;
                        }
                    }
                    bestMatchRoot = entry;
                }
            }

            Map.Entry rootEntry = bestMatchRoot;
            // With no containing root there is no path to map, so an IllegalArgumentException is
            // thrown instead of building a URI.
            if (rootEntry == null) {
                throw new IllegalArgumentException("Failed to find configured root that contains " + canonicalPathStr);
            }

            String rootPathStr = ((File) rootEntry.getValue()).getPath();
            // Removes the root prefix and its separator: root "/data/app/cache" and file
            // "/data/app/cache/img/a.png" give "img/a.png"; for a root that already ends in "/",
            // no extra character is skipped.
            String relativePath = rootPathStr.endsWith("/") ? canonicalPathStr.substring(rootPathStr.length()) : canonicalPathStr.substring(rootPathStr.length() + 1);
            String mappedName = (String) rootEntry.getKey();

            StringBuilder pathBuilder = new StringBuilder();
            pathBuilder.append(Uri.encode(mappedName));
            pathBuilder.append('/');
            // The root's name is encoded whole, while the relative path keeps "/" unencoded, so
            // "img/my file.png" becomes "img/my%20file.png".
            pathBuilder.append(Uri.encode(relativePath, "/"));
            String encodedPath = pathBuilder.toString();

            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.scheme("content").authority(config.a).encodedPath(encodedPath);
            Uri finalUri = uriBuilder.build();

            return finalUri;
        } catch (Throwable thrown) {
            // Rethrows the same throwable, so checked IOExceptions leave invokeSuspend without
            // being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
