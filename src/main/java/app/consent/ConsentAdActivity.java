package app.consent;

import P0.l_2;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.gms.ads.MobileAds;

import java.util.Date;

/**
 * Consent state and the interstitial ad are only ever changed from the callbacks below.
 * consentLoading and adRequestPending stop a second request from starting while one is still in
 * flight.
 */
public abstract class ConsentAdActivity extends ScreenActivity {
    public static final String TAG2 = "W";
	private o2.c_2 consentInfo = null;

	private o2.b_2 consentForm = null;
	private boolean consentLoading = false;
	private b1.a_2 interstitialAd = null;

	private boolean adsInitialized = false;
	private boolean adRequestPending = false;
	private long lastAdShownTime = 0L;

	private boolean flowStarted = false;

	private ChartState mainHelper;
	private LevelScreen primaryHelper;
	private ChartPageFragment secondaryHelper;
	
	
    private InterstitialHelper interstitialHelper;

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

		primaryHelper = createPrimaryHelper();
		primaryHelper.attach(this);

		mainHelper = createMainHelper();
		mainHelper.attach(this);
		
		secondaryHelper = createSecondaryHelper();
		secondaryHelper.attach(this);
		
		interstitialHelper = new InterstitialHelper();
		interstitialHelper.attach(this);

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

		// The current screen is cleared first, so no helper is still the active screen while it is
		// destroyed.
		setScreen(null);

		primaryHelper.destroy();
		mainHelper.destroy();
		secondaryHelper.destroy();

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
		if (mainHelper != null)
			mainHelper.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mainHelper != null)
			mainHelper.resume();
		
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	//////////////////////////////////////////////////////
	// GDPR Consent
	
	public void checkConsentStatus () {
		if (consentLoading) return;
		if (consentInfo == null) {
			requestConsent();
			return;
		}
		
		final int consentStatus = getConsentStatus();
		getAppSettings().logDebug(TAG2, "consentStatus: " + consentStatus);
		switch (consentStatus) {
			case 0:
				requestConsent();
				break;
			case 1:
			case 3:
				requestAdIfNeeded();
				break;
			case 2:
				// A consent form has to be shown; load it if it is missing.
				if (consentForm == null) requestConsent();
				break;
			default:
				Log.w(TAG2, "Invalid consent status: " + consentStatus);
		}
	}
	
	/**
	 * Any status other than 1 or 3 counts as invalid. This includes 0, which is returned while
	 * consentInfo is still null.
	 */
	protected boolean isConsentInvalid () {
		final int consentStatus = getConsentStatus();
		return consentStatus != 1 &&
				consentStatus != 3;
	}

	/**
	 * consentLoading stays true until one of the update or form-load callbacks clears it. The old
	 * form is dropped so a stale one is never shown.
	 */
	protected void requestConsent () {
		getAppSettings().logDebug(TAG2, "requestConsent");

		consentLoading = true;
		consentForm = null;

		o2.d_2.a_2 consentRequestParams = new o2.d_2.a_2();
		
		if (getAppSettings().isDebugBuild()) {
			// Debug builds register the test devices listed in a string resource.
			o2.a_2.a_3 debugSettings =
					new o2.a_2.a_3(this);

			debugSettings.c(1);

			// The resource holds a comma-separated list, and each entry is registered separately.
			for (String did: getString(2131820762).split(",")) {
				debugSettings.a(did);
			}

			consentRequestParams.b(debugSettings.b());
		}

		// consentInfo is assigned before the update starts, so getConsentStatus reads this
		// instance from now on.
		consentInfo = o2.f_2.a(this);
		consentInfo.b(
				this,
				consentRequestParams.a(),
				this::onConsentInfoUpdated,
				this::onConsentInfoUpdateFailed);
	}
	
	private int getConsentStatus () {
		return consentInfo == null ? 0 : consentInfo.c();
	}

	private void onConsentInfoUpdated () {
		getAppSettings().logDebug(TAG2, "onConsentInfoUpdateSuccess");
		// When a form has to be loaded, consentLoading stays true until the form callbacks run.
		if (consentInfo.a()) {
			loadConsentForm();
		} else {
			consentLoading = false;
			requestAdIfNeeded();
		}
	}

	/**
	 * Failures still call requestAdIfNeeded, which itself refuses to load while consent is
	 * invalid.
	 */
	private void onConsentInfoUpdateFailed (o2.e_2 requestConsentError) {
		getAppSettings().logDebug(TAG2, "onConsentInfoUpdateFailure: " + requestConsentError.a());
		consentLoading = false;
		requestAdIfNeeded();
	}

	private void loadConsentForm () {
		getAppSettings().logDebug(TAG2, "loadConsentForm");
		o2.f_2.b(
				this,
				this::onConsentFormLoaded,
				this::onConsentFormLoadFailed);
	}
	
	private void onConsentFormLoaded (o2.b_2 consentForm) {
		getAppSettings().logDebug(TAG2, "onConsentFormLoadSuccess");
		this.consentForm = consentForm;
		consentLoading = false;
		requestAdIfNeeded();
	}

	private void onConsentFormLoadFailed (o2.e_2 formError) {
		getAppSettings().logDebug(TAG2, "onConsentFormLoadFailure: " + formError.a());
		consentLoading = false;
		requestAdIfNeeded();
	}

	protected void showConsentThenLoad () {
		showConsentFormIfNeedAndThen(() -> {
			setScreen(secondaryHelper);
			checkConsentStatus();
		});
	}
	
	/**
	 * Setting flowStarted sends every later showAdOnResult call through the ad path.
	 */
	public void showAdOrConsent (int result) {
		flowStarted = true;
		mainHelper.showResult(result);
		if (getAppSettings().getDatabase().isFinished()) {
			showMainScreen();
		} else {
			setScreen(interstitialHelper);
			showConsentFormIfNeedAndThen(() -> {
				continueAfterConsent();
			});
		}
	}
	
	public void showMainScreen() {
		primaryHelper.onLevelReady();
		if (mainHelper != null) mainHelper.selectLevel(-1, false);
		setScreen(interstitialHelper);
		showConsentFormIfNeedAndThen(() -> {
			setScreen(primaryHelper);
			checkConsentStatus();
		});
	}

	
	protected void continueAfterConsent() {
		checkConsentStatus();
		setScreen(mainHelper);
	}
	
	protected void continueWithResult (int result) {
		showAdOrConsent(result);	
	}

	/**
	 * Example: with lastAdShownTime = 100000, interstitials are allowed again from 145000. A clock
	 * earlier than the last show also allows one, so setting the clock back cannot block ads.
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
	 * While appVersion is 0, the first result before any flow has started skips the ad.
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

	public void onHelperReady (ChartState helper) {
		setScreen(interstitialHelper);
		showAdIfCanAndThen(() -> {
			showConsentThenLoad();
		});
	}

	/**
	 * runAfter runs at once when no form is loaded or the status is not 2. Otherwise it runs after
	 * dismissal, even when dismissal reports an error. null is allowed.
	 */
	public void showConsentFormIfNeedAndThen (Runnable runAfter) {
		getAppSettings().logDebug(TAG2, "showConsentFormIfNeedAndThen");
		if (consentForm != null && getConsentStatus() == 2) {
			getAppSettings().logDebug(TAG2, "consentForm.show");
			consentForm.a(this, (o2.e_2 dismissError) -> onConsentFormDismissed(runAfter, dismissError));
		} else if (runAfter != null) {
			runAfter.run();
		}
	}

	private void onConsentFormDismissed (Runnable runAfter, o2.e_2 dismissError) {
		getAppSettings().logDebug(TAG2, "onConsentFormDismissed: " + (dismissError != null ? dismissError.a() : null));
		if (runAfter != null) {
			runAfter.run();
		}
	}
	
	/**
	 * runAfter runs on dismissal or on failure to show, never when the ad appears.
	 */
	public void showAdIfCanAndThen (Runnable runAfter) {
		getAppSettings().logDebug(TAG2, "showAdIfCanAndThen");
		if (!canShowInterstitial()) {
			if (runAfter != null) {
				runAfter.run();
			}
			return;
		}
		
		interstitialAd.c(new l_2(){
			@Override
			public void b() {
				// Called when fullscreen content is dismissed.
				// Make sure to set your reference to null so you don't
				// show it a second time.
				getAppSettings().logDebug(TAG2, "onAdDismissedFullScreenContent");
				// The 45 second gap counts from when the ad is closed, not from when it was shown.
				lastAdShownTime = (new Date()).getTime();
				interstitialAd = null;
				if (runAfter != null) {
					runAfter.run();
				}
			}

			@Override
			public void c(P0.b_2 adError) {
				// Called when fullscreen content failed to show.
				// Make sure to set your reference to null so you don't
				// show it a second time.
				Log.w(TAG2, "onAdFailedToShowFullScreenContent: " + adError.c());
				interstitialAd = null;
				if (runAfter != null) {
					runAfter.run();
				}
			}

			@Override
			public void e() {
				// Called when fullscreen content is shown.
				getAppSettings().logDebug(TAG2, "onAdShowedFullScreenContent");
			}
		});
		interstitialAd.e(this);
	}
	
	public ChartState getMainHelper () {
		return mainHelper;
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
		getAppSettings().logDebug(TAG2, "requestAdIfNeed");
		// Losing valid consent also drops an ad that is already loaded.
		if (isConsentInvalid()) {
			interstitialAd = null;
			return;
		}
		
		// Only the load callbacks in requestAd clear this flag, so it is set only when a request starts.
		if (adRequestPending || (adsInitialized && interstitialAd != null)) return;
		adRequestPending = true;
		
		if (!adsInitialized) {
			MobileAds.a(this, this::onMobileAdsInitialized);
		} else if (interstitialAd == null) {
			requestAd();	
		}
	}
	
	private void onMobileAdsInitialized (V0.b_2 initStatus) {
		getAppSettings().logDebug(TAG2, "onInitializationComplete");

		MobileAds.b(!getAppSettings().isSoundEffectEnabled() && (!getAppSettings().hasPendingScores() || !getAppSettings().isMusicEnabled()));
		
		adsInitialized = true;
		requestAd();
	}
	
	protected void requestAd () {
		getAppSettings().logDebug(TAG2, "requestAd");

		P0.g_2 adRequest = new P0.g_2.a_2().g();

		b1.a_2.b(
				this,
				this.getString(2131820617),
				adRequest,
				new b1.b_2(){
			@Override
			public void b(Object obj) {
				onAdLoaded((b1.a_2) obj);
			}

			// This is not an override; b forwards to it after a cast.
			public void onAdLoaded (b1.a_2 interstitialAd) {
				getAppSettings().logDebug(TAG2, "onAdLoaded");
				ConsentAdActivity.this.interstitialAd = interstitialAd;
				adRequestPending = false;
			}

			@Override
			public void a(P0.m_2 loadAdError) {
				Log.w(TAG2, "onAdFailedToLoad: " + loadAdError.c());
				interstitialAd = null;
				adRequestPending = false;
			}
		});
	}

	//////////////////////////////////////////////////////
	// Intent handling
	
	public void handleViewIntent(Intent intent, boolean wasPlayingBefore) {
		// Any exception from deep-link handling is only printed, so a bad link cannot abort
		// onCreate or onNewIntent.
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

	public abstract LevelScreen createPrimaryHelper();
	public abstract ChartState createMainHelper();
	public abstract ChartPageFragment createSecondaryHelper();
}
