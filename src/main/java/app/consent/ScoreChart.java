/*
 * Keeps one level's recent and high score lists, saves them to a properties file with a hash per
 * entry, and uploads entries not yet posted from a background thread. Callers add scores with
 * addScore, save, then call requestPost. PostThread waits on the ScoreChart monitor until
 * requested or closed is set, gathers unposted entries into pendingScores, logs in when needed,
 * sends them as MessagePack, marks them posted and saves. Listeners given to afterPost run on the
 * main looper once a round ends, or at once if nothing is pending. Requests are only processed
 * after startPosting has started the thread, and finish stops it; deleting scores runs login then
 * delete_scores on its own thread and reports the outcome in a dialog.
 */
package app.consent;

import engine.MaskedInt;

import app.storage.FileUtil;

import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;

public class ScoreChart
{
	public static final String TAG = "I";
	/**
	 * Newest first and trimmed by addScore to game.getLevelCount() entries.
	 */
	public ArrayList recentScores = new ArrayList();
	/**
	 * Highest score first and trimmed by addScore to game.getLocalScoreLimit() entries.
	 */
	public ArrayList highScores = new ArrayList();
	/**
	 * closed and requested are read and written under the ScoreChart monitor; PostThread waits on
	 * that monitor for either to change.
	 */
	public boolean closed = false;
	public boolean requested = false;
	public PostThread postThread = null;
	/**
	 * A TreeSet treats two entries as equal when the comparator returns 0, so entries with the
	 * same score and time are stored once, and contains() in markPosted matches any entry with
	 * that score and time.
	 */
	public TreeSet pendingScores = new TreeSet(new ScoreComparator());
	public Handler mainHandler = new Handler(Looper.getMainLooper());
	public ArrayList afterPostListeners = new ArrayList();
	public PostResult lastResult = null;
	/**
	 * Mixed into every entry's hash, so entries saved under one key fail the hash check in
	 * readScoreList once the key has changed.
	 */
	public String scoreKey;
	public GameSettings game;
	public int level;
	/**
	 * Set by deleteScores and cleared by finishDeleting, so only one delete thread is started at a
	 * time.
	 */
	public boolean deleting = false;
	public OkHttpClient client;

	public ScoreChart(GameSettings game, int level)
	{
		this.game = game;
		this.level = level;
		scoreKey = game.getUserId();
		// The cookie jar wraps the game's cookie manager, so cookies set by a response such as
		// scores/login are sent with the later requests.
		client = new OkHttpClient.Builder().cookieJar(new JavaNetCookieJar(game.getCookieManager())).build();
	}

	/**
	 * n is a zero-based index: 0 gives "1st", 10 gives rank 11 and "11th", 21 gives rank 22 and
	 * "22nd", 111 gives rank 112 and "112th".
	 */
	public static String ordinalSuffix(int n) {
	    int rank = n + 1;
	    // 11th to 13th keep "th"; 21st, 22nd and 23rd follow the last digit.
	    switch (rank % 100 / 10 == 1 ? 0 : rank % 10) {
	        case 1:
	            return rank + "st";
	        case 2:
	            return rank + "nd";
	        case 3:
	            return rank + "rd";
	        default:
	            return rank + "th";
	    }
	}

	/**
	 * Every path, the catch included, ends in exactly one finishDeleting call, which clears
	 * deleting and shows the outcome.
	 */
	public final void deleteScoresOnServer()
	{
		try
		{
			game.logDebug(TAG, "API login");
			long dt = new Date().getTime() / 1000;
			// ha is the CRC of "<session key hash hex>,<dt>", with dt in whole seconds.
			long hash = CommonUtil.crc32Text(game.getSessionKeyHashHex() + "," + dt);
			String content = "arutk=" + game.getSessionKeyHex() + "&dt=" + dt + "&ha=" + hash;
			RequestBody body = RequestBody.create(content, FORM_MEDIA_TYPE);
			Request request = new Request.Builder().url(game.getApiUrl() + "scores/login").post(body).build();

			try (Response response = client.newCall(request).execute())
			{
				// MediaType.equals compares the whole type string, so a type that carries
				// parameters, such as a charset, also ends in "Failed".
				if (!response.body().contentType().equals(JSON_MEDIA_TYPE)) {
					finishDeleting("Failed");
					return;
				}
				JSONObject json = new JSONObject(response.body().string());
				// A JSON body with "ok": false fails even on HTTP 200, while a body without "ok"
				// passes this check and falls through to the status check.
				if (json.has("ok") && !json.getBoolean("ok")) {
					finishDeleting("Failed");
					return;
				}
				if (response.code() != 200) {
					finishDeleting("Failed");
					return;
				}
			}

			game.logDebug(TAG,"scores/delete_scores");
			// This request carries no credentials of its own, so it depends on the cookies kept
			// from the login request above.
			RequestBody body2 = RequestBody.create("gid=" + game.getGameId() + "&lid=" + getLevelNumber(), FORM_MEDIA_TYPE);
			Request request2 = new Request.Builder().url(game.getApiUrl() + "scores/delete_scores").post(body2).build();
			try (Response response2 = client.newCall(request2).execute())
			{
				if (!response2.body().contentType().equals(JSON_MEDIA_TYPE)) {
					finishDeleting("Failed");
					return;
				}
				JSONObject json = new JSONObject(response2.body().string());
				if (json.has("ok") && !json.getBoolean("ok")) {
					finishDeleting("Failed");
					return;
				}
				if (response2.code() != 200) {
					finishDeleting("Failed");
					return;
				}
				finishDeleting("Success");
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// Parse errors, a missing body and network errors all end here as "Failed".
			finishDeleting("Failed");
		}
	}

	public final void showMessage(String text)
	{
		try
		{
			// The dialog is skipped while a BaseActivity context is not resumed, so the message is
			// lost rather than shown later.
			if (game.getContext() instanceof BaseActivity && !((BaseActivity)game.getContext()).isActivityResumed())
				return;
			AlertDialog.Builder builder = new AlertDialog.Builder(game.getContext());
			builder.setMessage(text);
			builder.setPositiveButton("Close",null);
			builder.show();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Returns false when the file is missing or any value fails to parse. A failure can leave the
	 * lists partly filled, because readScoreList clears a list before reading into it.
	 */
	public synchronized boolean loadScores()
	{
		File file = getScoreFile();
		if (!file.exists())
			return false;
		try
		{
			Properties props = new Properties();
			try (FileInputStream in = new FileInputStream(file)) {
				props.load(in);
			}
			readScoreList(props, recentScores, "recentScore");
			readScoreList(props, highScores, "highScore");
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	public final void readScoreList(Properties props, ArrayList list, String prefix)
	{
		list.clear();
		// A missing count or field gives parseInt or parseLong a null, which throws and aborts the
		// whole load.
		int num = Integer.parseInt(props.getProperty(prefix + ".num"));
		for (int i = 0; i < num; i++)
		{
			int score = Integer.parseInt(props.getProperty(prefix + "." + i + ".score"));
			long time = Long.parseLong(props.getProperty(prefix + "." + i + ".time"));
			long hash = Long.parseLong(props.getProperty(prefix + "." + i + ".hash"));
			// posted defaults to 0 because writeScoreList leaves that key out for status 0.
			int posted = Integer.parseInt(props.getProperty(prefix + "." + i + ".posted", "0"));
			ScoreEntry entry = new ScoreEntry(score, time, posted);
			// Entries whose stored hash doesn't match are dropped as tampered
			if (entry.getHash() == hash)
				list.add(entry);
			else
				game.logDebug(TAG, "score hash doesn't match: " + prefix + i);
		}
	}

	/**
	 * Posts each queued listener to the main looper and then empties the queue. PostThread calls
	 * it while holding the monitor.
	 */
	public final void runAfterPostListeners()
	{
		game.logDebug(TAG, "call queued afterPostListener, count: " + afterPostListeners.size());
		for (Object afterPostListener : afterPostListeners) {
			Runnable r = (Runnable) afterPostListener;
			mainHandler.post(r);
		}
		afterPostListeners.clear();
	}

	public synchronized void addScore(ScoreEntry score)
	{
		int index;
		recentScores.add(0, score);
		if (recentScores.size() > game.getLevelCount())
			recentScores.remove(recentScores.size() - 1);
		// Finds the first entry with a strictly lower score, so a new score goes after equal ones.
		// With limit 3 and [900,700,700], adding 700 stops at index 3 and is dropped; adding 800
		// gives [900,800,700,700], trimmed to [900,800,700].
		for (index = 0; index < highScores.size(); index++)
		{
			if (((ScoreEntry) highScores.get(index)).getScore() < score.getScore())
				break;
		}
		if (index < game.getLocalScoreLimit())
		{
			highScores.add(index, score);
			if (highScores.size() > game.getLocalScoreLimit())
				highScores.remove(highScores.size() - 1);
		}
	}

	public synchronized void removeAfterPostListener(Runnable listener)
	{
		afterPostListeners.remove(listener);
	}

	/**
	 * Several calls before the thread wakes merge into one posting round.
	 */
	public synchronized void requestPost()
	{
		if (!requested)
		{
			requested = true;
			notifyAll();
		}
	}

	public synchronized void saveScores()
	{
		File file = getScoreFile();
		Properties props = new Properties();
		try
		{
			// The version key is written but not read back by loadScores.
			props.setProperty("levelScoresVersion", Integer.toString(2));
			writeScoreList(props, recentScores, "recentScore");
			writeScoreList(props, highScores, "highScore");
			// Properties are stored into memory first, then written in a single FileUtil.write
			// call; any error is only printed.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			props.store(out, null);
			out.close();
			FileUtil.write(file, out.toByteArray());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void writeScoreList(Properties props, ArrayList list, String prefix)
	{
		int size = list.size();
		props.setProperty(prefix + ".num", Integer.toString(size));
		for (int i = 0; i < size; i++)
		{
			ScoreEntry entry = (ScoreEntry) list.get(i);
			props.setProperty(prefix + "." + i + ".score", Integer.toString(entry.getScore()));
			props.setProperty(prefix + "." + i + ".time", Long.toString(entry.getTime()));
			props.setProperty(prefix + "." + i + ".hash", Long.toString(entry.getHash()));
			// Status 0 is left out, and readScoreList reads a missing key back as 0.
			if (entry.getPostedStatus() != 0)
				props.setProperty(prefix + "." + i + ".posted", Integer.toString(entry.getPostedStatus()));
		}
	}

	public synchronized void setScoreKey(String scoreKey)
	{
		this.scoreKey = scoreKey;
	}

	/**
	 * The thread returns at its next check of closed, and a post already in progress runs to its
	 * end first.
	 */
	public synchronized void finish()
	{
		if (!closed)
		{
			closed = true;
			notifyAll();
		}
	}

	public synchronized void startPosting()
	{
		// Returns without doing anything while a thread exists, even after finish. The exception
		// is only thrown when finish came before any thread was started.
		if (postThread != null)
			return;

		if (closed)
			throw new IllegalStateException();

		postThread = new PostThread();
		postThread.start();
	}

	public synchronized void afterPost(Runnable listener)
	{
		// During a round, requested has already been cleared but pendingScores is filled, so
		// listeners added then wait for the round to end.
		if (!requested && pendingScores.isEmpty())
		{
			game.logDebug(TAG, "call afterPostListener now");
			mainHandler.post(listener);
		}
		else
		{
			game.logDebug(TAG, "queue afterPostListener");
			afterPostListeners.add(listener);
		}
	}

	/**
	 * Runs on PostThread under the monitor after a successful post: it marks the entries that were
	 * sent and saves both lists.
	 */
	public final void prepareSave()
	{
		markPosted(highScores);
		markPosted(recentScores);
		saveScores();
	}

	public final void markPosted(ArrayList list)
	{
		for (int i = 0; i < list.size(); i++)
		{
			ScoreEntry entry = (ScoreEntry) list.get(i);
			if (!entry.isPosted() && pendingScores.contains(entry))
			{
				// The same entry object can sit in both lists, and replacing it here leaves the
				// other list's copy unchanged, so prepareSave passes both lists.
				list.set(i, new ScoreEntry(entry.getScore(), entry.getTime(), 1));
			}
		}
	}

	public final void collectUnposted()
	{
		// An entry held in both lists goes into pendingScores only once, because the set treats it
		// as a duplicate.
		for (Object o : highScores) {
			ScoreEntry entry = (ScoreEntry) o;
			if (!entry.isPosted())
				pendingScores.add(entry);
		}
		for (Object o : recentScores) {
			ScoreEntry entry = (ScoreEntry) o;
			if (!entry.isPosted())
				pendingScores.add(entry);
		}
	}

	/**
	 * Only the in-memory lists are cleared; the file keeps its contents until saveScores runs.
	 */
	public synchronized void clearScores()
	{
		highScores.clear();
		recentScores.clear();
	}

	public void deleteScores() {
		if (deleting)
			return;

		deleting = true;
		new Thread(
				this::deleteScoresOnServer
			).start();
	}

	public final void finishDeleting(String message)
	{
		deleting = false;
		// Called from the delete thread, so the dialog is posted to the main looper.
		mainHandler.post(() -> showMessage(message));
	}

	public final File getScoreFile()
	{
		// Mode 0 is Context.MODE_PRIVATE; level 3 maps to "3.properties" in the app's levelScores
		// directory.
		File dir = game.getContext().getDir("levelScores", 0);
		String text = String.format("%d.properties", level);
		return new File(dir, text);
	}

	public List<ScoreEntry> getScoreList() {
		// Returns a copy, so callers cannot change highScores through it.
		return new ArrayList(highScores);
	}

	public int getLevelNumber()
	{
		return level;
	}

	public synchronized PostResult getLastResult() {
		return lastResult;
	}

	public class PostThread extends Thread
	{
		/**
		 * Time in ms when the last post began, used to keep posts at least 5 s apart.
		 */
		private long lastPostTime = 0;

		/**
		 * On failure it sets lastResult with an error message and returns false; run ignores the
		 * return value and reads lastResult instead. If the last post was 2000 ms ago, this sleeps
		 * 3000 ms first.
		 */
		public final boolean postToServer() throws InterruptedException
		{
			try
			{
				long msSinceLastPost = System.currentTimeMillis() - lastPostTime;
				if (msSinceLastPost < 5000)
				{
					long waitTime = Math.max(0, 5000 - msSinceLastPost);
					game.logDebug(TAG, "repost wait: " + waitTime);
					Thread.sleep(waitTime);
				}
				long tm = System.currentTimeMillis();
				long dt = new Date().getTime() / 1000;
				lastPostTime = tm;
				// Log in again when the last login is in the future or older than 20 minutes
				if (tm < game.getLastTime() || game.getLastTime() + 20 * 60 * 1000 < tm)
				{
					game.logDebug(TAG, "API login");
					long hash = CommonUtil.crc32Text(game.getSessionKeyHashHex() + "," + dt);
					String content = "arutk=" + game.getSessionKeyHex() + "&dt=" + dt + "&ha=" + hash;
					RequestBody body = RequestBody.create(content, FORM_MEDIA_TYPE);
					Request request = new Request.Builder().url(game.getApiUrl() + "scores/login").post(body).build();
					try (Response res = client.newCall(request).execute())
					{
						// Built before the checks so the message always carries the HTTP status.
						String msg = "Error. (Details: HTTP " + res.code() + ")";
						if (!res.body().contentType().equals(JSON_MEDIA_TYPE))
						{
							lastResult = new PostResult(false);
							lastResult.errorMessage = msg;
							return false;
						}
						JSONObject json = new JSONObject(res.body().string());
						if (json.has("ok") && !json.getBoolean("ok"))
						{
							lastResult = new PostResult(false);
							// A missing errorMessage key throws a JSONException, which the catch
							// below turns into a class-name message.
							lastResult.errorMessage = json.getString("errorMessage");
							return false;
						}
						if (res.code() != 200)
						{
							lastResult = new PostResult(false);
							lastResult.errorMessage = msg;
							return false;
						}
						// Stores the login time used by the 20-minute check (1,200,000 ms).
						game.setLastTime(System.currentTimeMillis());
					}
				}

				// Reset after any login, so the 5 s spacing counts from this score post.
				lastPostTime = System.currentTimeMillis();
				game.logDebug(TAG, "post_scores: " + pendingScores);
				MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
				// The header count must match the six key/value pairs packed below.
				packer.packMapHeader(6);
				packer.packString("gid");
				packer.packInt(game.getGameId());
				packer.packString("v");
				packer.packString(game.getVersionName());
				packer.packString("fv");
				packer.packInt(22);
				packer.packString("tt");
				packer.packInt(1);
				packer.packString("lid");
				packer.packInt(getLevelNumber());
				packer.packString("ses");
				// Entries are packed in comparator order: highest score first, and the earlier
				// time first for equal scores.
				packer.packArrayHeader(pendingScores.size());
				for (Object pendingScore : pendingScores) {
					ScoreEntry entry = (ScoreEntry) pendingScore;
					packer.packMapHeader(3);
					// Times are sent in whole seconds, and the hash is computed from that seconds
					// value: 123456789 ms becomes 123456.
					long t = entry.getTime() / 1000;
					packer.packString("dt");
					packer.packLong(t);
					packer.packString("sc");
					packer.packInt(entry.getScore());
					long hash = CommonUtil.crc32Tagged(entry.getScore(), t, getLevelNumber(), game.getGameId(), game.getVersionName(), game.getUserId(), game.getSessionKeyHashHex(), 1);
					packer.packString("ha");
					packer.packLong(hash);
				}
				packer.close();
				RequestBody body = RequestBody.create(packer.toByteArray(), OCTET_STREAM_MEDIA_TYPE);
				Request request = new Request.Builder().url(game.getApiUrl() + "scores/post_scores").post(body).build();

				try (Response res = client.newCall(request).execute())
				{
					String msg = "Error. (Details: HTTP " + res.code() + ")";
					if (!res.body().contentType().equals(JSON_MEDIA_TYPE))
					{
						lastResult = new PostResult(false);
						lastResult.errorMessage = msg;
						return false;
					}
					JSONObject json = new JSONObject(res.body().string());
					if (json.has("ok") && !json.getBoolean("ok"))
					{
						lastResult = new PostResult(false);
						lastResult.errorMessage = json.getString("errorMessage");
						return false;
					}
					if (res.code() != 200)
					{
						lastResult = new PostResult(false);
						lastResult.errorMessage = msg;
						return false;
					}
					lastResult = new PostResult(true);
					// If urlEmbedded is missing, a JSONException is thrown and lastResult becomes
					// a failure.
					lastResult.urlEmbedded = json.getString("urlEmbedded");
				}

				// prepareSave touches the lists that addScore and loadScores change under the same
				// monitor.
				synchronized (ScoreChart.this) {
					prepareSave();
				}

				return true;
			}
			catch (JSONException ex)
			{
				ex.printStackTrace();
				lastResult = new PostResult(false);
				lastResult.errorMessage = "Error. (Details: " + ex.getClass().getName() + ")";
				return false;
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				lastResult = new PostResult(false);
				lastResult.errorMessage = "Error. (Details: " + ex.getClass().getName() + ")";
				return false;
			}
		}

		@Override
		public void run()
		{
			try
			{
				while (true)
				{
					synchronized (ScoreChart.this)
					{
						// Looping on the condition guards against spurious wakeups.
						while (!requested && !closed)
						{
							game.logDebug(TAG, "wait");
							ScoreChart.this.wait();
						}
						if (closed)
							return;
						game.logDebug(TAG,"processing posting request");
						// Cleared before the network call, so a requestPost made during the upload
						// schedules one more round.
						requested = false;
						lastResult = null;
						collectUnposted();
						// A round is skipped when nothing is unposted or getJoinScoreChart() is
						// not 1. Listeners still run, so afterPost callers are never left waiting.
						if (pendingScores.isEmpty() || game.getJoinScoreChart() != 1)
						{
							game.logDebug(TAG,"skipped");
							lastResult = new PostResult(false);
							lastResult.errorMessage = "Request skipped.";
							pendingScores.clear();
							runAfterPostListeners();
							continue;
						}
					}

					// Runs without the monitor, so addScore and requestPost do not block during
					// the network calls.
					postToServer();

					synchronized (ScoreChart.this)
					{
						// Cleared whatever the result. Entries that failed stay unposted in the
						// lists and are gathered again on the next request.
						pendingScores.clear();
						runAfterPostListeners();
					}
				}
			}
			catch (InterruptedException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Orders by score, highest first, then by time, earliest first: (500, t=2) against (300, t=1)
	 * gives -200, so 500 comes first.
	 */
	public static class ScoreComparator implements Comparator
	{
		@Override
		public int compare(Object obj1, Object obj2)
		{
			return compareScores((ScoreEntry)obj1, (ScoreEntry)obj2);
		}

		public int compareScores(ScoreEntry o1, ScoreEntry o2)
		{
			int value = -(o1.getScore() - o2.getScore());
			if (value != 0)
				return value;
			long timeDiff = o1.getTime() - o2.getTime();
			if (timeDiff != 0)
				return timeDiff < 0 ? -1 : 1;
			return 0;
		}
	}

	/**
	 * getMessage falls back to "Error." when no errorMessage was set.
	 */
	public class PostResult
	{
		public boolean ok;
		public String errorMessage = null;
		public String urlEmbedded = null;

		public PostResult(boolean ok)
		{
			this.ok = ok;
		}

		public String getMessage()
		{
			return errorMessage != null ? errorMessage : "Error.";
		}
	}

	/**
	 * An inner class, so getHash uses the enclosing chart's current scoreKey and level.
	 */
	public class ScoreEntry
	{
		public MaskedInt score;
		public long timeMs;
		public int postedStatus;

		public ScoreEntry(int score, long timeMs, int postedStatus)
		{
			this.score = new MaskedInt();
			this.score.set(score);
			this.timeMs = timeMs;
			this.postedStatus = postedStatus;
		}

		public Date getDate()
		{
			return new Date(getTime());
		}

		public long getHash()
		{
			// Hashes "<scoreKey>,<level>,<score>,<timeMs>". Posted status is not covered, so
			// changing it keeps the hash valid.
			return CommonUtil.crc32Text(scoreKey + "," + level + "," + getScore() + "," + getTime());
		}

		public int getPostedStatus()
		{
			return postedStatus;
		}

		public int getScore()
		{
			return score.get();
		}

		public long getTime()
		{
			return timeMs;
		}

		public boolean isPosted()
		{
			// Only status 1 counts as posted; every other value is treated as still to be sent.
			return postedStatus == 1;
		}

		@Override
		public String toString() {
			return "LevelScoreElem{" +
					"score=" + score.get() +
					", timeMs=" + timeMs +
					", postedStatus=" + postedStatus +
					'}';
		}
	}

	public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json");
	public static final MediaType OCTET_STREAM_MEDIA_TYPE = MediaType.get("application/octet-stream");
	public static final MediaType FORM_MEDIA_TYPE = MediaType.get("application/x-www-form-urlencoded");
}
