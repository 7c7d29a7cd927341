package app.consent;

/**
 * What the device can draw with. Draw API 1 (OpenGL) has no renderer in this build, so it is not
 * supported and the Canvas (draw API 0) is used.
 */
public final class DeviceCapabilities {
    public static boolean isSupported() {
        return false;
    }
}
