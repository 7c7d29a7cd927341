package app.consent;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Writes properties in the standard properties file format.
 */
public final class PropertiesIo {
    public static void store(Properties props, OutputStream out) throws IOException {
        props.store(out, null);
    }
}
