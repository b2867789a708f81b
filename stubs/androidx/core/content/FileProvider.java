// Stand-in for androidx.core's FileProvider (outside code): serves the files under the roots its manifest meta-data configures.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;

public class FileProvider extends ContentProvider {

    /** Reads the named roots of the provider declared under this authority. */
    public static s.b_2 c(Context context, String authority) {
        s.b_2 strategy = new s.b_2(authority);
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        try (XmlResourceParser parser = info.loadXmlMetaData(context.getPackageManager(), "android.support.FILE_PROVIDER_PATHS")) {
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                // Only cache-path and files-path tags become roots here; androidx's FileProvider
                // also reads root-path and the external path tags.
                File base = "cache-path".equals(parser.getName()) ? context.getCacheDir() : "files-path".equals(parser.getName()) ? context.getFilesDir() : null;
                if (base != null) {
                    strategy.b.put(parser.getAttributeValue(null, "name"), new File(base, parser.getAttributeValue(null, "path")).getCanonicalFile());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to parse android.support.FILE_PROVIDER_PATHS meta-data", e);
        }
        return strategy;
    }

    /** The path without a trailing "/". */
    public static String a(String path) {
        return path.length() > 0 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getEncodedPath();
        int split = path.indexOf('/', 1);
        File root = (File) c(getContext(), uri.getAuthority()).b.get(Uri.decode(path.substring(1, split)));
        if (root == null) {
            throw new FileNotFoundException("No configured root for " + uri);
        }
        return ParcelFileDescriptor.open(new File(root, Uri.decode(path.substring(split + 1))), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Returns null here, where androidx's FileProvider returns a cursor with the file's display
     * name and size.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Returns null here; androidx's FileProvider throws UnsupportedOperationException for insert
     * and update.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
