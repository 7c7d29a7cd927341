/*
 * Abstract base activity that owns the title, game, chart page and interstitial screens and drives
 * two asynchronous flows around screen changes: consent through the User Messaging Platform and
 * interstitial ads through Google Mobile Ads. requestConsent updates consent information and loads
 * a form when one is available, and every end of that chain calls requestAdIfNeeded, which
 * initializes Mobile Ads once and loads one interstitial. Screen changes wrap their next step in a
 * Runnable for showConsentFormIfNeedAndThen or showAdIfCanAndThen, which run it at once or after
 * the form or ad is dismissed, often with interstitialScreen shown meanwhile. Subclasses supply
 * the settings object and three of the screens.
 */
package app.consent;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentInformation.ConsentStatus;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Date;

public abstract class ConsentAdActivity extends ScreenActivity {
    public static final String TAG2 = "W";
	private ConsentInformation consentInfo = null;

	private ConsentForm consentForm = null;
	/**
	 * True from requestConsent until the info update fails, an update finds no form, or the form
	 * load ends; checkConsentStatus returns early while it is set.
	 */
	private boolean consentLoading = false;
	private InterstitialAd interstitialAd = null;

	private boolean adsInitialized = false;
	private boolean adRequestPending = false;
	/**
	 * At 0 the first interstitial can show at once, since 0 + 45000 lies below any current clock
	 * time.
	 */
	private long lastAdShownTime = 0L;

	/**
	 * Set by the first showAdOrConsent; showAdOnResult uses it to skip the ad for the first result
	 * when the app version is 0.
	 */
	private boolean flowStarted = false;

	private GameScreen gameScreen;
	private LevelScreen titleScreen;
	private ChartPageScreen chartPageScreen;
	
	
    private InterstitialScreen interstitialScreen;

	@Override
	public boolean shouldKeepContainer() {
		return getAppSettings().getDrawApi() == 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getAppSettings().loadSettings();
		getAppSettings().migrateScoresIfNeeded();
		getAppSettings().applyOrientation(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		titleScreen = createTitleScreen();
		titleScreen.attach(this);

		gameScreen = createGameScreen();
		gameScreen.attach(this);
		
		chartPageScreen = createChartPageScreen();
		chartPageScreen.attach(this);
		
		interstitialScreen = new InterstitialScreen();
		interstitialScreen.attach(this);

		// showMainScreen runs before the launch intent is handled, so a deep link is handled after
		// the main screen and any consent form have been requested.
		showMainScreen();
		
		handleViewIntent(getIntent(), false); //try to handle intent-based deep links

		if (getAppSettings().isDebugBuild()) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
	}
	
	//////////////////////////////////////////////////////
	// Activity callbacks
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clearing the current screen before destroying the screens leaves none of them active
		// while it is torn down.
		setScreen(null);

		titleScreen.destroy();
		gameScreen.destroy();
		chartPageScreen.destroy();

		getAppSettings().releaseResources();
	}

	@Override
	public void onNewIntent (Intent intent) {
		super.onNewIntent(intent);
		getAppSettings().logDebug(TAG2, "OnNewIntent: " + intent.toString());
		handleViewIntent(intent, true); //try to handle intent-based deep links
	}
	
	@Override
	public void onPause() {
		if (gameScreen != null)
			gameScreen.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		if (gameScreen != null)
			gameScreen.resume();
		
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	//////////////////////////////////////////////////////
	// GDPR Consent
	
	public void checkConsentStatus () {
		// Returns while a consent request is in flight. With no consent info yet, or an UNKNOWN
		// status, it starts a new request, and with consent settled it only makes sure an ad is
		// loaded. When the status is REQUIRED and a form is already loaded, nothing happens here;
		// showConsentFormIfNeedAndThen shows the form on the next screen change.
		if (consentLoading) return;
		if (consentInfo == null) {
			requestConsent();
			return;
		}
		
		final int consentStatus = getConsentStatus();
		getAppSettings().logDebug(TAG2, "consentStatus: " + consentStatus);
		switch (consentStatus) {
			case ConsentStatus.UNKNOWN:
				requestConsent();
				break;
			case ConsentStatus.NOT_REQUIRED:
			case ConsentStatus.OBTAINED:
				requestAdIfNeeded();
				break;
			case ConsentStatus.REQUIRED:
				// A consent form has to be shown; load it if it is missing.
				if (consentForm == null) requestConsent();
				break;
			default:
				Log.w(TAG2, "Invalid consent status: " + consentStatus);
		}
	}
	
	/**
	 * Any status other than NOT_REQUIRED or OBTAINED counts as invalid. This includes UNKNOWN,
	 * which is returned while consentInfo is still null.
	 */
	protected boolean isConsentInvalid () {
		final int consentStatus = getConsentStatus();
		return consentStatus != ConsentStatus.NOT_REQUIRED &&
				consentStatus != ConsentStatus.OBTAINED;
	}

	/**
	 * Any loaded form is dropped first, so showConsentFormIfNeedAndThen cannot show a stale one
	 * while the update runs. The result arrives through onConsentInfoUpdated or
	 * onConsentInfoUpdateFailed.
	 */
	protected void requestConsent () {
		getAppSettings().logDebug(TAG2, "requestConsent");

		consentLoading = true;
		consentForm = null;

		ConsentRequestParameters.Builder consentRequestParams = new ConsentRequestParameters.Builder();
		
		if (getAppSettings().isDebugBuild()) {
			// Debug builds register the test devices listed in a string resource.
			ConsentDebugSettings.Builder debugSettings =
					new ConsentDebugSettings.Builder(this);

			debugSettings.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA);

			for (String did: getString(R.string.test_device_ids).split(",")) {
				debugSettings.addTestDeviceHashedId(did);
			}

			consentRequestParams.setConsentDebugSettings(debugSettings.build());
		}

		consentInfo = UserMessagingPlatform.getConsentInformation(this);
		consentInfo.requestConsentInfoUpdate(
				this,
				consentRequestParams.build(),
				this::onConsentInfoUpdated,
				this::onConsentInfoUpdateFailed);
	}
	
	private int getConsentStatus () {
		return consentInfo == null ? ConsentStatus.UNKNOWN : consentInfo.getConsentStatus();
	}

	private void onConsentInfoUpdated () {
		getAppSettings().logDebug(TAG2, "onConsentInfoUpdateSuccess");
		// When a form is available, consentLoading stays true until one of the form load callbacks
		// clears it.
		if (consentInfo.isConsentFormAvailable()) {
			loadConsentForm();
		} else {
			consentLoading = false;
			requestAdIfNeeded();
		}
	}

	/**
	 * A failed update still leads to an ad attempt, and requestAdIfNeeded decides from whatever
	 * status consentInfo then reports.
	 */
	private void onConsentInfoUpdateFailed (FormError requestConsentError) {
		getAppSettings().logDebug(TAG2, "onConsentInfoUpdateFailure: " + requestConsentError.getMessage());
		consentLoading = false;
		requestAdIfNeeded();
	}

	private void loadConsentForm () {
		getAppSettings().logDebug(TAG2, "loadConsentForm");
		UserMessagingPlatform.loadConsentForm(
				this,
				this::onConsentFormLoaded,
				this::onConsentFormLoadFailed);
	}
	
	private void onConsentFormLoaded (ConsentForm consentForm) {
		getAppSettings().logDebug(TAG2, "onConsentFormLoadSuccess");
		this.consentForm = consentForm;
		consentLoading = false;
		requestAdIfNeeded();
	}

	private void onConsentFormLoadFailed (FormError formError) {
		getAppSettings().logDebug(TAG2, "onConsentFormLoadFailure: " + formError.getMessage());
		consentLoading = false;
		requestAdIfNeeded();
	}

	/**
	 * Runs after a game finishes: shows any required form, then switches to the chart page and
	 * checks consent again.
	 */
	protected void showConsentThenLoad () {
		showConsentFormIfNeedAndThen(() -> {
			setScreen(chartPageScreen);
			checkConsentStatus();
		});
	}
	
	/**
	 * Marks the flow as started and hands the result to the game screen. When the database reports
	 * it is finished, control returns to the title flow. Otherwise interstitialScreen covers any
	 * consent form until continueAfterConsent goes back to the game screen.
	 */
	public void showAdOrConsent (int result) {
		flowStarted = true;
		gameScreen.showResult(result);
		if (getAppSettings().getDatabase().isFinished()) {
			showMainScreen();
		} else {
			setScreen(interstitialScreen);
			showConsentFormIfNeedAndThen(() -> {
				continueAfterConsent();
			});
		}
	}
	
	/**
	 * The interstitial screen covers the time a required consent form is on screen. The title
	 * screen is set and consent checked again only inside the runnable, once the form is gone or
	 * was never needed.
	 */
	public void showMainScreen() {
		titleScreen.onLevelReady();
		if (gameScreen != null) gameScreen.selectLevel(-1, false);
		setScreen(interstitialScreen);
		showConsentFormIfNeedAndThen(() -> {
			setScreen(titleScreen);
			checkConsentStatus();
		});
	}

	
	/**
	 * Consent is checked before the switch, so an ad load can start while the game screen is
	 * shown.
	 */
	protected void continueAfterConsent() {
		checkConsentStatus();
		setScreen(gameScreen);
	}
	
	protected void continueWithResult (int result) {
		showAdOrConsent(result);	
	}

	/**
	 * Needs initialized ads, a loaded ad and valid consent, then the 45-second gap. With
	 * lastAdShownTime 100000, a time of 130000 gives false because 145000 is still later, and a
	 * time of 145000 gives true. A time earlier than the last show, as after a clock change, also
	 * allows an ad.
	 */
	private boolean canShowInterstitial () {
		if (!adsInitialized) return false;
		if (interstitialAd == null) return false;
		if (isConsentInvalid()) return false;

		final long currentTime = (new Date()).getTime();

		// At least 45 seconds between two interstitials
		if (currentTime < lastAdShownTime || lastAdShownTime + (1000L * 45L) <= currentTime) {
			return true;
		}

		return false;
	}

	/**
	 * With app version 0, the first result after launch goes straight to showAdOrConsent with no
	 * interstitial. Later results, and every result on other versions, may show an interstitial
	 * first and pass the result on once it closes.
	 */
	public void showAdOnResult (int result) {
		if (getAppSettings().getAppVersion() == 0 && !flowStarted) {
			showAdOrConsent(result);	
		} else {
			showAdIfCanAndThen(() -> {
				continueWithResult(result);
			});
		}
	}

	/**
	 * The order is ad, then any consent form, then the chart page.
	 */
	public void onGameFinished (GameScreen screen) {
		setScreen(interstitialScreen);
		showAdIfCanAndThen(() -> {
			showConsentThenLoad();
		});
	}

	/**
	 * runAfter runs at once when no form is loaded or the status is not REQUIRED. Otherwise it runs
	 * after dismissal, even when dismissal reports an error. null is allowed.
	 */
	public void showConsentFormIfNeedAndThen (Runnable runAfter) {
		getAppSettings().logDebug(TAG2, "showConsentFormIfNeedAndThen");
		if (consentForm != null && getConsentStatus() == ConsentStatus.REQUIRED) {
			getAppSettings().logDebug(TAG2, "consentForm.show");
			consentForm.show(this, (FormError dismissError) -> onConsentFormDismissed(runAfter, dismissError));
		} else if (runAfter != null) {
			runAfter.run();
		}
	}

	private void onConsentFormDismissed (Runnable runAfter, FormError dismissError) {
		getAppSettings().logDebug(TAG2, "onConsentFormDismissed: " + (dismissError != null ? dismissError.getMessage() : null));
		if (runAfter != null) {
			runAfter.run();
		}
	}
	
	/**
	 * runAfter runs once: at once when no ad can show, otherwise when the ad is dismissed or fails
	 * to show. Only a dismissal restarts the 45-second gap. Both callbacks drop the used ad, and a
	 * new one loads only when requestAdIfNeeded runs again, for example through
	 * checkConsentStatus.
	 */
	public void showAdIfCanAndThen (Runnable runAfter) {
		getAppSettings().logDebug(TAG2, "showAdIfCanAndThen");
		if (!canShowInterstitial()) {
			if (runAfter != null) {
				runAfter.run();
			}
			return;
		}
		
		interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
			@Override
			public void onAdDismissedFullScreenContent() {
				// Called when fullscreen content is dismissed.
				// Make sure to set your reference to null so you don't
				// show it a second time.
				getAppSettings().logDebug(TAG2, "onAdDismissedFullScreenContent");
				lastAdShownTime = (new Date()).getTime();
				interstitialAd = null;
				if (runAfter != null) {
					runAfter.run();
				}
			}

			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				// Called when fullscreen content failed to show.
				// Make sure to set your reference to null so you don't
				// show it a second time.
				Log.w(TAG2, "onAdFailedToShowFullScreenContent: " + adError.getMessage());
				interstitialAd = null;
				if (runAfter != null) {
					runAfter.run();
				}
			}

			@Override
			public void onAdShowedFullScreenContent() {
				// Called when fullscreen content is shown.
				getAppSettings().logDebug(TAG2, "onAdShowedFullScreenContent");
			}
		});
		interstitialAd.show(this);
	}
	
	public GameScreen getGameScreen () {
		return gameScreen;
	}

	/** Back to the title screen. */
	public void goBack () {
		showMainScreen();
	}

	/** Offers the text to the apps that can send it. */
	public void share (String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, null));
	}
	
	//////////////////////////////////////////////////////
	// Google Mobile Ads
	
	protected void requestAdIfNeeded () {
		// With invalid consent, any loaded ad is discarded and nothing is requested. Otherwise the
		// first call starts Mobile Ads initialization, whose callback issues the first load, and
		// later calls load only when no ad is held.
		getAppSettings().logDebug(TAG2, "requestAdIfNeed");
		if (isConsentInvalid()) {
			interstitialAd = null;
			return;
		}
		
		// Only the load callbacks in requestAd clear this flag, so it is set only when a request starts.
		if (adRequestPending || (adsInitialized && interstitialAd != null)) return;
		adRequestPending = true;
		
		if (!adsInitialized) {
			MobileAds.initialize(this, this::onMobileAdsInitialized);
		} else if (interstitialAd == null) {
			requestAd();	
		}
	}
	
	private void onMobileAdsInitialized (InitializationStatus initStatus) {
		getAppSettings().logDebug(TAG2, "onInitializationComplete");

		// Ads are muted only when sound effects are off and either no scores are pending or music
		// is off. Example: effects off, music on and pending scores gives false, so ads play
		// sound.
		MobileAds.setAppMuted(!getAppSettings().isSoundEffectEnabled() && (!getAppSettings().hasPendingScores() || !getAppSettings().isMusicEnabled()));
		
		adsInitialized = true;
		requestAd();
	}
	
	/**
	 * Loads one interstitial for the ad unit named in the string resource. Success stores it and
	 * failure clears it, and both clear adRequestPending so that a later requestAdIfNeeded can try
	 * again.
	 */
	protected void requestAd () {
		getAppSettings().logDebug(TAG2, "requestAd");

		AdRequest adRequest = new AdRequest.Builder().build();

		InterstitialAd.load(
				this,
				this.getString(R.string.ad_unit_id),
				adRequest,
				new InterstitialAdLoadCallback(){
			@Override
			public void onAdLoaded (InterstitialAd interstitialAd) {
				getAppSettings().logDebug(TAG2, "onAdLoaded");
				ConsentAdActivity.this.interstitialAd = interstitialAd;
				adRequestPending = false;
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				Log.w(TAG2, "onAdFailedToLoad: " + loadAdError.getMessage());
				interstitialAd = null;
				adRequestPending = false;
			}
		});
	}

	//////////////////////////////////////////////////////
	// Intent handling
	
	public void handleViewIntent(Intent intent, boolean wasPlayingBefore) {
		// Only VIEW intents that carry data reach the settings object. Any exception is caught and
		// printed, so a bad link cannot end onCreate or onNewIntent.
		try {
			// Ignore intents relaunched from the recent-apps history
			if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW) &&
					(intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
				Uri uri = intent.getData();
				if (uri != null) {
					getAppSettings().handleDeepLink(this, uri);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public abstract GameSettings getAppSettings();

	public abstract LevelScreen createTitleScreen();
	public abstract GameScreen createGameScreen();
	public abstract ChartPageScreen createChartPageScreen();
}
