/*
 * Shows an alert that reports the host's stored neutral accelerometer reading and lets the user
 * replace it with the current smoothed reading or reset it to the host's default gravity. The
 * first opening starts a TiltSensor and a HandlerFrameScheduler, whose ticks call onTick to
 * advance the sensor's smoothing. Both buttons save the new neutral values and reopen the dialog,
 * so the message shows the latest setting while the same sensor keeps running until stopSensors is
 * called.
 */
package app.consent;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class CalibrationDialog implements TickListener {
	private GameSettings host = null;
	private TiltSensor tiltSensor = null;
	private HandlerFrameScheduler calibrationTimer;

	public CalibrationDialog(GameSettings owner) {
		host = owner;
	}

	public void showCalibrationDialog() {
		this.startSensors();
		String v = "";
		// Device class 2 shows pitch and roll in degrees, and any other class shows only the
		// neutral X value with a sign and three decimals. For a neutral of (0, 0, -9.8), pitchOf
		// and rollOf both give atan2(0, 9.8) = 0, so the message reads "+0.0, +0.0".
		if (host.getDeviceClass() != 2) {
			v = String.format("%+.3f", this.getHost().getNeutralX());
		} else {
			float x = this.getHost().getNeutralX();
			float y = this.getHost().getNeutralY();
			float z = this.getHost().getNeutralZ();
			float p = TiltSensor.pitchOf(x, y, z);
			float r = TiltSensor.rollOf(x, y, z);
			v = String.format("%+.1f, %+.1f", p * 180.0F / Math.PI, r * 180.0F / Math.PI);
		}

		String message = "Current setting: " + v + "\n\n" + "Hold your device neutrally, and press 'Calibrate'.";
		(new AlertDialog.Builder(this.getHost().getContext())).setTitle("Accelerometer").setMessage(message).setPositiveButton("Calibrate", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				CalibrationDialog.this.saveOffsets(false);
				CalibrationDialog.this.showCalibrationDialog();
			}
		}).setNeutralButton("Reset", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				CalibrationDialog.this.saveOffsets(true);
				CalibrationDialog.this.showCalibrationDialog();
			}
		}).setNegativeButton("Done", null).show();
	}

	private void startSensors() {
		// The null check lets each reopening after a button press reuse the running sensor and
		// timer instead of registering another listener.
		if (this.tiltSensor == null) {
			this.tiltSensor = new TiltSensor(this.getHost());
			// With smooth 30 and lpf -4, TiltSensor computes a smoothing factor of 1 -
			// (10^-4)^0.03, about 0.241.
			this.tiltSensor.startListening(30.0F, this.getHost().getDeviceClass(), -4.0F);
			this.calibrationTimer = new HandlerFrameScheduler(this.getHost());
			this.calibrationTimer.start(this, 30000000L);
		}
	}

	/**
	 * Does nothing until startSensors has run. The calibrate sum equals the sensor's smoothed
	 * reading, because getDeltaX subtracts the same neutral value that is added back here.
	 */
	private void saveOffsets(boolean reset) {
		if (this.tiltSensor != null) {
			float offx;
			float offy;
			float offz;
			if (!reset) {
				offx = this.tiltSensor.getDeltaX() + this.getHost().getNeutralX();
				offy = this.tiltSensor.getDeltaY() + this.getHost().getNeutralY();
				offz = this.tiltSensor.getDeltaZ() + this.getHost().getNeutralZ();
			} else {
				float[] defValues = this.host.getNeutralGravity();
				offx = defValues[0];
				offy = defValues[1];
				offz = defValues[2];
			}

			PrefStore settings = this.getHost().getPrefs();
			settings.getEditor().putString(this.getHost().getNeutralXKey(), Float.toString(offx));
			settings.getEditor().putString(this.getHost().getNeutralYKey(), Float.toString(offy));
			settings.getEditor().putString(this.getHost().getNeutralZKey(), Float.toString(offz));
			// The values are stored as strings and committed before loadSettings, so a reload from
			// the store sees the new neutral values.
			settings.commitEdits();
			this.getHost().loadSettings();
		}
	}

	public void stopSensors() {
		if (this.tiltSensor != null) {
			this.tiltSensor.stopListening();
			this.tiltSensor = null;
		}

		if (this.calibrationTimer != null) {
			this.calibrationTimer.stop();
			this.calibrationTimer = null;
		}
	}

	@Override
	public void onFrame() {
	}

	@Override
	public void onTick() {
		// Each timer tick blends the latest raw reading into the smoothed values that saveOffsets
		// reads.
		if (this.tiltSensor != null) {
			this.tiltSensor.smoothValues();
		}
	}

	public GameSettings getHost() {
		return this.host;
	}
}
