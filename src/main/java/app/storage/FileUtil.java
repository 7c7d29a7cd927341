package app.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a file whole: to a temporary file beside it first, then renamed over it, so a failed
 * write leaves the old file.
 */
public final class FileUtil {
    public static void write(File file, byte[] data) throws IOException {
        File tmp = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("Cannot replace " + file);
        }
    }
}
