package app.ixranex.internal;

import android.os.Environment;

import com.velvoro.ixranex.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the .apkg bytes under fileName in the Downloads folder and tells whether the saved file
 * exists.
 */
public final class PackageFileSaver {
    public final MainActivity activity;
    public final String fileName;
    public final byte[] data;

    public PackageFileSaver(MainActivity mainActivity, String str, byte[] bytes) {
        this.activity = mainActivity;
        this.fileName = str;
        this.data = bytes;
    }

    public final Boolean invoke() throws IOException {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        File file = new File(downloads, this.fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(this.data);
        }
        return file.exists();
    }
}
