package app.storage;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's cached data (the cache folder). Settings, scores and the session key are kept.
 */
public class DataCleaner {
    public Context context;

    public DataCleaner(Context context) {
        this.context = context;
    }

    public static DataCleaner getInstance(Context context) {
        return new DataCleaner(context.getApplicationContext());
    }

    public void clear() {
        delete(context.getCacheDir());
    }

    public static void delete(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
                file.delete();
            }
        }
    }
}
