/*
 * Shows the score chart page in a WebView and lets the page's scripts call back into the app.
 * loadUrl stores the URL and a one-shot callback, copies the session's API cookies into the
 * WebView and loads the page. Loads are spaced at least 5 s apart through a delayed post that only
 * the newest request can complete. Client callbacks hide the spinner and run the callback when the
 * stored URL finishes. They also record error state, which ChartPageScreen reads through hasError
 * and getErrorMessage.
 */
package app.consent;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

/**
 * WebViewによるウェブページ表示を提供する。
 * JavaScriptから呼び出されるインターフェースも備える。
 */
public class WebChartFragment extends Fragment {

    /** ログ出力のためのタグ名 */
    public static final String TAG = "A0";

    /** 表示対象とするURL */
    public String url = null;

    /** 読み込みに失敗したかを示す */
    public boolean hasError = false;

    /** エラーのメッセージ */
    public String errorMessage = null;

    /** URL読み込み完了後の単発コールバック */
    public Runnable pendingCallback = null;

    /** 直前にURL読み込みを行った時刻[msec] */
    public long lastLoadTime = 0;

    /** 読み込み予約時の時刻[msec]。古い予約の実行を防ぐ */
    public long scheduledLoadTime = 0;

    /** オーナーの画面 */
    public ChartPageScreen owner;

    /** パラメータ無しコンストラクタ */
    public WebChartFragment() {
        // The framework uses the no-argument form to recreate the fragment, which leaves owner
        // null.
        super(R.layout.fragment_web_chart);
    }

    /** ChartPageScreen をオーナーとして生成する。 */
    public WebChartFragment(ChartPageScreen owner) {
        this();
        this.owner = owner;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads a URL that loadUrl stored while the view was missing; onPause clears url, so a
        // page shown before pausing is not reloaded.
        if (url != null) {
            loadWithCookies();
        }
    }

    @Override
    public void onPause() {
        // With url cleared, onResume does not reload and onPageFinished matches no page, so a pending
        // callback waits for the next loadUrl.
        url = null;
        super.onPause();
    }

    @Override
    public void onViewCreated(View v, Bundle s) {
        super.onViewCreated(v, s);
        // Exposes openUrl and reloadPage to page scripts under this name; JavaScript itself is
        // switched on in loadWithCookies.
        findWebView().addJavascriptInterface(this, "EmbeddedScoreChartHost");

        // 読み込み完了とエラーを受け取る WebViewClient を設定する
        findWebView().setWebViewClient(new WebViewClient() {

            /** ページ読み込み完了時の呼び出し */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the last requested URL counts; a page finishing under any other URL leaves
                // the spinner and callback pending.
                if (url.equals(WebChartFragment.this.url)) {
                    findProgressBar().setVisibility(View.INVISIBLE);
                    if (pendingCallback != null) {
                        pendingCallback.run();
                        pendingCallback = null;
                    }
                }
            }

            /** エラー終了時の呼び出し (API < 23) */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hasError = true;
                // Keeps the first message since loadUrl; the HTTP and newer error callbacks
                // overwrite it instead.
                if (errorMessage == null) {
                    errorMessage = description;
                }
                log("onReceivedError(old): " + errorCode + ", " + description);
            }

            /** HTTPエラー受信時の呼び出し */
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse error) {
                super.onReceivedHttpError(view, request, error);
                hasError = true;
                // Replaces any earlier message with the status code.
                errorMessage = "HTTP Status: " + error.getStatusCode();
                log("onReceivedHttpError: " + error.getStatusCode() + ", " + error);
            }

            /** エラー終了時の呼び出し (API >= 23) */
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                hasError = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    errorMessage = error.getDescription().toString();
                    log("onReceivedError: " + error.getErrorCode() + ", " + error.getDescription());
                }
            }

        });

        // コンソール出力をログに流す WebChromeClient を設定する
        findWebView().setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                log("console: " + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

        });
    }

    /** エラーメッセージのアクセサ */
    public String getErrorMessage() {
        return errorMessage;
    }

    /** ホストアクティビティの取得 */
    public final ConsentAdActivity getHostActivity() {
        return (ConsentAdActivity) getActivity();
    }

    /** プログレスバーの取得 */
    public final ProgressBar findProgressBar() {
        return (ProgressBar) getView().findViewById(R.id.progressBar);
    }

    /** WebView の取得 */
    public final WebView findWebView() {
        return (WebView) getView().findViewById(R.id.webView);
    }

    /** エラーが通知されているかを返す */
    public boolean hasError() {
        return hasError;
    }

    /** 予約時に指定された時刻が最新の予約と一致すれば実際にURLを読み込む。 */
    public final void loadUrlIfCurrent(long scheduled) {
        // A newer loadWithCookies call replaces scheduledLoadTime, so an older delayed post finds
        // no match and does nothing. The url read here is the current one, not the one at
        // scheduling time.
        if (getView() != null && scheduledLoadTime == scheduled) {
            log("loadUrl: " + url);
            lastLoadTime = System.currentTimeMillis();
            findWebView().loadUrl(url);
        }
    }

    /** 指定URLを開く。http/https 以外は開かない。 */
    public final void navigateTo(String url) {
        // Only http and https links are passed to the session; others are only logged.
        if (url.startsWith("https://") || url.startsWith("http://")) {
            getHostActivity().getAppSettings().openUrl(url);
        } else {
            log("invalid scheme: " + url);
        }
    }

    /** オーナーを再表示する。owner == null の時は何もしない */
    public final void requestReload() {
        // Null when the fragment was recreated through the no-argument constructor.
        if (owner != null) {
            owner.refresh();
        }
    }

    /**
     * ウェブページ読み込み処理を開始する。
     * 読み込み完了時に一度だけ呼ばれるコールバックを設定する。
     *
     * @param url ページのURL
     * @param callback 読み込み完了時に呼ばれるコールバック
     */
    public void loadUrl(String url, Runnable callback) {
        // Clearing the error state first lets showError judge only this load.
        hasError = false;
        errorMessage = null;
        this.url = url;
        this.pendingCallback = callback;
        // Without getView() the URL and callback are only stored, and onResume loads them later while url
        // stays set.
        if (getView() != null) {
            loadWithCookies();
        }
    }

    /**
     * 現在のcookiesを付加してWebViewの準備・読み込みを行う。
     * 前回の読み込みから間がない場合は読み込みを遅らせる。
     */
    public final void loadWithCookies() {
        showProgress();
        try {
            GameSettings session = getHostActivity().getAppSettings();
            URI uri = new URI(session.getApiUrl());
            // Cookies kept for the API URI are copied into the WebView under the API URL, so its
            // requests to that URL carry them.
            List<HttpCookie> cookies = session.getCookieManager().getCookieStore().get(uri);
            final CookieManager cookieManager = android.webkit.CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            for (HttpCookie cookie : cookies) {
                String cookieString = cookie.toString();
                cookieManager.setCookie(session.getApiUrl(), cookieString);
            }
            // flush writes the cookie store out before loading.
            cookieManager.flush();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // A malformed API URL aborts without loading.
            return;
        }
        WebSettings settings = findWebView().getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);

        final long scheduled = System.currentTimeMillis();
        scheduledLoadTime = scheduled;
        final long ELAPSED_THRESHOLD = 20 * 250; // 前回アクセスからのしきい値
        final long ELAPSED_SPACE = 20 * 250;     // 前回アクセスからの経過空け時間
        long elapsed = scheduled - lastLoadTime;
        Runnable runnable = () -> loadUrlIfCurrent(scheduled);
        // Example: last load at 1,000 ms and this call at 3,000 give elapsed 2,000 < 5,000, so the
        // load waits 3,000 ms; a gap of 5,000 or more loads now.
        if (elapsed < ELAPSED_THRESHOLD) {
            long delay = Math.max(0, ELAPSED_SPACE - elapsed);
            log("reloading wait: " + delay);
            new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
        } else {
            runnable.run();
        }
    }

    /** ログ出力 */
    public final void log(String msg) {
        ConsentAdActivity main = getHostActivity();
        // Messages are dropped once the fragment has no activity.
        if (main == null) {
            return;
        }
        main.getAppSettings().logDebug(TAG, msg);
    }

    /** 読み込み中表示を出す */
    public void showProgress() {
        if (getView() != null) {
            findProgressBar().setVisibility(View.VISIBLE);
        }
    }

    /** 指定URLを開く(JavaScriptから呼び出し用)。
     *
     * @param url 開くURL
     */
    @JavascriptInterface
    public void openUrl(String url) {
        // JavaScript interface calls do not arrive on the UI thread, so the work is moved there.
        getHostActivity().runOnUiThread(() -> navigateTo(url));
    }

    /** ページ表示の再読み込み(JavaScriptから呼び出し用) */
    @JavascriptInterface
    public void reloadPage() {
        // Refreshes the owner, which checks the join state again and reloads the score URL.
        getHostActivity().runOnUiThread(() -> requestReload());
    }
}
