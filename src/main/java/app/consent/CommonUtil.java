/*
 * Static helpers shared by the package: CRC32 checksums of text, of bytes and of a tagged
 * comma-joined record, a 16-bit arithmetic hash, stream reading, clamping, lowercase hex encoding,
 * a bitmap decode configuration and a shared Random. No state is kept apart from the two public
 * static fields.
 */
package app.consent;

import android.app.Dialog;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.CRC32;

public abstract class CommonUtil {
	/**
	 * Returns -1 only if UTF-8 is reported unsupported; a real CRC32 value lies in 0..4294967295,
	 * so -1 cannot be mistaken for one.
	 */
	public static long crc32Text (String str) {
		CRC32 crc = new CRC32();
		try {
			crc.update(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return -1;
		}
		return crc.getValue();
	}

	public static long crc32Bytes (byte[] bytes) {
		CRC32 crc = new CRC32();
		crc.update(bytes);
		return crc.getValue();
	}

	/**
	 * Only the low 16 bits are kept, so the result is in 0..65535 even after long overflow.
	 * Example: gameId = 1 with every other input 0 gives 6793. Each second of highTime adds 179
	 * before the mask.
	 */
	public static long computeChartHash (int gameId, int formatVersion, int levelId,
	                                int score, long time, int highScore, long highTime) {
		long seed = 6793L * gameId + 7793L * formatVersion + 5749L * levelId + 7193L * score;
		seed += 157L * time;
		seed += 8191L * highScore;
		seed += 179L * highTime;

		return seed & 65535;
	}

	public static long crc32Tagged (int score, long time, int levelId, int gameId,
	                                String versionName, String userId, String keyHash, int timeType) {
		// The fields are joined in this fixed order, with keyHash prefixed by "ar", so any change
		// in order, separator or text changes the checksum. A timeType of 0 adds nothing and the
		// string ends with the score.
		String s = gameId + "," + versionName + "," + levelId + "," + "ar" + keyHash + "," + time + "," + userId + "," + score;
		if (timeType != 0) s += ",tt" + timeType;
		return crc32Bytes(s.getBytes(StandardCharsets.UTF_8));
	}

	public static BitmapFactory.Options decodeOptions;

	static {
		// Every caller of getDecodeOptions shares this one instance. inScaled false keeps decoded
		// bitmaps at their pixel size instead of scaling them for screen density, and the try
		// block keeps class initialization from failing if the setting throws.
		BitmapFactory.Options options = decodeOptions = new BitmapFactory.Options();
		try {
			options.inScaled = false;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static BitmapFactory.Options getDecodeOptions () {
		return decodeOptions;
	}
	
	public static Random random = new Random();

	/**
	 * Reads in 256-byte chunks until read returns -1, then closes the stream. An empty stream
	 * gives an empty array, and an exception from read propagates before close is reached.
	 */
	public static byte[] readAllBytes (InputStream in) throws IOException {
		ByteArrayOutputStream buff = new ByteArrayOutputStream();

		int s = 256; 
		byte[] temp = new byte[s];
		int result;
		while ((result = in.read(temp)) >= 0) {
			buff.write(temp, 0, result);
		}

		in.close();

		return buff.toByteArray();
	}
	
	public static float clampFloat (float val, float lo, float hi) {
		return val < lo ? lo : val > hi ? hi : val;
	}
	
	/**
	 * If lo is greater than hi, any value not below lo returns hi. Example: clampInt(12, 0, 10)
	 * gives 10.
	 */
	public static int clampInt (int val, int lo, int hi) {
		return val < lo ? lo : val > hi ? hi : val;
	}

	/**
	 * Each byte becomes two lowercase digits, high nibble first, and the 0xF mask after the shift
	 * handles negative bytes, so -1 becomes "ff". An empty array gives "".
	 */
	public static String toHex (byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte bt : bytes) {
			sb.append("0123456789abcdef".charAt((bt >> 4) & 0xF));
			sb.append("0123456789abcdef".charAt(bt & 0xF));
		}
		return sb.toString();
	}

	/**
	 * Only touches outside the dialog are blocked from dismissing it; cancelling with the back
	 * button is left as it was.
	 */
	public static void showNonCancelableDialog (Dialog alertDialog) {
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
}
