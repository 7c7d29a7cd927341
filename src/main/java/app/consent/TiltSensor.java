/*
 * Reads the accelerometer, remaps its axes to the screen for the display rotation, and filters the
 * readings for tilt input and calibration. onSensorChanged only stores raw values, and
 * smoothValues, called by the owner on its own timer, blends them into the smoothed values with an
 * exponential low-pass factor set in startListening. getDelta* report the smoothed values relative
 * to the host's neutral calibration. The expected order is startListening, repeated smoothValues,
 * then stopListening, and a mode of 0 turns all three into no-ops.
 */
package app.consent;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

public final class TiltSensor implements SensorEventListener {
    public static final String TAG = "b";
    private GameSettings host;
    /**
     * The raw fields hold the last remapped event; the smoothed fields are what callers read
     * through the deltas.
     */
    private float rawX = 0.0F;
    private float smoothedX = 0.0F;
    private float rawY = 0.0F;
    private float smoothedY = 0.0F;
    private float rawZ = 0.0F;
    private float smoothedZ = 0.0F;
    private float pitch;
    private float roll;
    /**
     * The fraction of the gap to the raw value closed by each smoothValues call: 0 freezes the
     * smoothed values, and 1 copies the raw values directly.
     */
    private float smoothing = 0.0F;
    private int mode = 0;
    private int rotation;

    public TiltSensor(GameSettings owner) {
        this.host = owner;
    }

    /**
     * Zero while the smoothed value equals the host's neutral value, which is what startListening
     * seeds.
     */
    public float getDeltaX() {
        return this.smoothedX - this.host.getNeutralX();
    }

    public float getDeltaY() {
        return this.smoothedY - this.host.getNeutralY();
    }

    public float getDeltaZ() {
        return this.smoothedZ - this.host.getNeutralZ();
    }

    /**
     * Angle in radians of the X component against the combined magnitude of Y and Z, so it stays
     * within -π/2..π/2. For (0, 0, -9.8) it is 0.
     */
    public static float pitchOf(float x, float y, float z) {
        return (float) (Math.atan2(x, Math.sqrt(y * y + z * z)));
    }

    /**
     * Full-circle angle in radians. With -z as the second argument, a reading of (0, 0, -9.8)
     * gives atan2(0, 9.8) = 0.
     */
    public static float rollOf(float x, float y, float z) {
        return (float) Math.atan2(y, -z);
    }

    public GameSettings getHost() {
        return this.host;
    }

    public SensorManager getSensorManager() {
        return (SensorManager) this.getHost().getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public void startListeningDefault(float smooth) {
        this.startListening(smooth, this.getHost().getDeviceClass(), this.getHost().getAccelerometerLpf());
    }

    public void startListening(float smooth, int mode, float lpf) {
        this.mode = mode;
        // A mode of 0 leaves the sensor off
        if (this.mode == 0) return;
        // Seeding the raw and smoothed values with the neutral reading starts every delta at zero,
        // instead of ramping in from 0.
        this.smoothedX = this.host.getNeutralX();
        this.rawX = this.smoothedX;
        this.smoothedY = this.host.getNeutralY();
        this.rawY = this.smoothedY;
        this.smoothedZ = this.host.getNeutralZ();
        this.rawZ = this.smoothedZ;
        this.pitch = pitchOf(this.smoothedX, this.smoothedY, this.smoothedZ);
        this.roll = rollOf(this.smoothedX, this.smoothedY, this.smoothedZ);
        // smoothing = 1 - (10^lpf)^(smooth/1000). With smooth 30 and lpf -4 this is 1 - 10^-0.12,
        // about 0.241. An lpf of 0 gives 0, so the smoothed values never move.
        this.smoothing = (float) (1.0D - Math.pow(Math.pow(10.0D, lpf), smooth / 1000.0D));
        this.getHost().logDebug(TAG, "lpff: " + this.smoothing);
        // The rotation is read only here, so a later display rotation takes effect only after
        // listening is restarted.
        this.rotation = this.host.getDefaultDisplay().getRotation();
        int samplingDelay = this.getHost().getAccelerometerSamplingDelay();
        SensorManager manager = this.getSensorManager();
        manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), samplingDelay);
    }

    public void stopListening() {
        if (this.mode == 0) return;
        this.getSensorManager().unregisterListener(this);
    }

    public void smoothValues() {
        if (this.mode == 0) return;
        // Each call moves the smoothed values by the smoothing fraction toward the raw ones. With
        // 0.241 and a raw jump from 0 to 1, two calls give 0.241, then about 0.424.
        this.smoothedX = this.smoothing * this.rawX + (1f - this.smoothing) * this.smoothedX;
        this.smoothedY = this.smoothing * this.rawY + (1f - this.smoothing) * this.smoothedY;
        this.smoothedZ = this.smoothing * this.rawZ + (1f - this.smoothing) * this.smoothedZ;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int paramInt) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        // Events from other sensors, or events with fewer than three values, leave the raw values
        // as they were.
        if (sensor != null && sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float[] values = event.values;
            if (values != null && values.length >= 3) {
                // Map device axes to screen axes for the current display rotation
                if (this.rotation != Surface.ROTATION_90) {
                    if (this.rotation != Surface.ROTATION_180) {
                        if (this.rotation != Surface.ROTATION_270) {
                            this.rawX = -values[0];
                            this.rawY = -values[1];
                        } else {
                            this.rawX = -values[1];
                            this.rawY = values[0];
                        }
                    } else {
                        this.rawX = values[0];
                        this.rawY = values[1];
                    }
                } else {
                    this.rawX = values[1];
                    this.rawY = -values[0];
                }

                this.rawZ = -values[2];
            }
        }
    }
}
