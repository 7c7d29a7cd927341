/*
 * Drives a screen that switches between a local score list and a web-hosted score chart, depending
 * on a join value kept in the session. On resume the join value picks what is shown: the join
 * dialog over the results, or the page last chosen, or the results, and stored database entries
 * are written back. Showing the chart registers pendingAction with the game screen's ScoreChart.
 * When that post completes, handleState either builds the hashed score URL and loads it into the
 * WebChartFragment, or shows ErrorFragment with a retry. Pages are created lazily and swapped into
 * one container only while resumed, and onStop unregisters any waiting post callback.
 */
package app.consent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * スコアボード表示画面を表す。
 */
public abstract class ChartPageScreen extends Screen {

    /** ログ出力のためのクラス名 */
    public static final String TAG = "C";

    /** スコア表示ページ */
    public ScoresFragment resultFragment = null;

    /** Web表示ページ */
    public WebChartFragment webFragment = null;

    /** エラー表示ページ */
    public ErrorFragment errorFragment = new ErrorFragment();

    /** ポスト完了通知のコールバック */
    public Runnable pendingAction = null;

    /** ダイアログの Later ボタン処理 */
    public static void runNeutralAction(Runnable neutralAction, DialogInterface dialog, int which) {
        // Wired to the Later button; a null callback is allowed so the dialog can be shown with no
        // follow-up.
        if (neutralAction != null) {
            neutralAction.run();
        }
    }

    /** ダイアログ破棄時の処理 */
    public static void runDismissAction(Runnable neutralAction, DialogInterface dialog) {
        // Wired as the dismiss listener. Pressing any button also dismisses the dialog, so a
        // callback passed to showJoinDialog can run from the button handler and again from here.
        if (neutralAction != null) {
            neutralAction.run();
        }
    }

    /** フラグメントを表示する */
    public final void showFragment(Fragment fragment) {
        // A request made while the screen is not resumed is dropped, not deferred, so callers
        // before onResume must show the page again later.
        if (!isResumed()) {
            return;
        }
        androidx.fragment.app.FragmentActivity activity = (ScreenActivity) getActivity();
        // Committing after the fragment manager has saved its state throws IllegalStateException,
        // so such requests are skipped.
        if (activity.getSupportFragmentManager().isStateSaved()) {
            return;
        }
        // Every page shares this one container, so each call replaces whichever page was shown
        // before.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.LeaderboardFragment, fragment).commit();
    }

    /**
     * ScoresFragment のインスタンスを返す。
     */
    public final ScoresFragment getResultFragment() {
        // Created once and reused, so the scores page keeps its instance across tab switches.
        if (resultFragment == null) {
            resultFragment = new ScoresFragment();
        }
        return resultFragment;
    }

    /**
     * この画面をオーナーにして生成した WebChartFragment のインスタンスを返す。
     */
    public final WebChartFragment getWebFragment() {
        if (webFragment == null) {
            // The owner lets the page's JavaScript reload request reach refresh on this screen.
            webFragment = new WebChartFragment(this);
        }
        return webFragment;
    }

    /**
     * scrollViewA を返す。無い場合は LeaderboardsFragment を返す。
     *
     * @return 同上
     */
    public final ViewGroup findScoreGroup() {
        ViewGroup scoreGroup = (ViewGroup) findViewById(R.id.scrollViewA);
        if (scoreGroup == null) {
            // Falls back to the fragment container when the layout has no scroll view; either
            // lookup may still give null.
            scoreGroup = (ViewGroup) findViewById(R.id.LeaderboardsFragment);
        }
        return scoreGroup;
    }

    /** GameScreen を取得する */
    public GameScreen getGameScreen() {
        return ((ConsentAdActivity) getActivity()).getGameScreen();
    }

    /**
     * 指定リソースに対応する色のcompat取得
     *
     * @param id resid
     * @return 色
     */
    public int getColorCompat(int id) {
        // The theme-aware overload exists from API 23; older releases use the single-argument one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getActivity().getResources().getColor(id, getActivity().getTheme());
        } else {
            return getActivity().getResources().getColor(id);
        }
    }

    /** Yesボタン処理の実処理 */
    public final void onJoinAccepted(Runnable neutralAction, DialogInterface dialog, int which) {
        // 1 marks the player as joined, which makes refreshButtons show the chart instead of the
        // dialog. The post is requested first, and refreshButtons then registers pendingAction
        // through board.afterPost.
        getSession().setJoinScoreChart(1);
        ScoreChart board = getGameScreen().getScoreBoard();
        if (board != null) {
            board.requestPost();
        }
        refreshButtons();
        if (neutralAction != null) {
            neutralAction.run();
        }
    }

    /** Noボタン処理の実処理 */
    public final void onJoinDeclined(Runnable neutralAction, DialogInterface dialog, int which) {
        // 2 records a decline; onResume then shows the results page without asking again.
        getSession().setJoinScoreChart(2);
        if (neutralAction != null) {
            neutralAction.run();
        }
    }

    /** 参加確認ダイアログを表示する。
     *
     * @param neutralAction ボタン選択時や破棄時に呼び出すコールバック
     */
    public final void showJoinDialog(Runnable neutralAction) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.a21_ad_head_dialog, null);
        Drawable drawable = getActivity().getResources()
                .getDrawable(R.drawable.a21_ad_head, getActivity().getTheme());
        // Only an AnimationDrawable is placed and started; any other drawable leaves the image
        // view as the layout defines it.
        if (drawable instanceof AnimationDrawable) {
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            imageView.setImageDrawable(drawable);
            ((AnimationDrawable) drawable).start();
        }

        // Built on the session context, and all three buttons and the dismiss listener forward the
        // same neutralAction.
        AlertDialog dialog = new AlertDialog.Builder(getSession().getContext())
                .setView(view)
                .setPositiveButton("Yes",
                        (dialog1, which1) -> onJoinAccepted(neutralAction, dialog1, which1))
                .setNegativeButton("No",
                        (dialog2, which2) -> onJoinDeclined(neutralAction, dialog2, which2))
                .setNeutralButton("Later",
                        (dialog3, which3) -> runNeutralAction(neutralAction, dialog3, which3))
                .setOnDismissListener(dialog4 -> runDismissAction(neutralAction, dialog4))
                .create();
        CommonUtil.showNonCancelableDialog(dialog);
    }

    /** チャート表示に切り替えてボタン状態を更新する */
    public void refreshButtons() {
        if (!isResumed()) {
            return;
        }
        // Any value other than 1 asks the join question again, with no follow-up callback, and
        // leaves the buttons untouched.
        if (getSession().getJoinScoreChart() != 1) {
            showJoinDialog(null);
            return;
        }
        // Button A is greyed and disabled while the chart is on screen; showResults does the
        // reverse.
        findViewById(R.id.imageButtonA).setBackgroundTintList(ColorStateList.valueOf(getColorCompat(R.color.pauseBackground)));
        findViewById(R.id.imageButtonA).setEnabled(false);
        findViewById(R.id.imageButtonB).setBackgroundTintList(null);
        findViewById(R.id.imageButtonB).setEnabled(true);
        ScoreChart board = getGameScreen().getScoreBoard();
        // Without a board, neither the chart page nor the post callback is set up, but the buttons
        // already show the chart state.
        if (board != null) {
            showFragment(getWebFragment());
            // The null check stops a second registration while one is waiting; onPendingReady and
            // onStop clear the field.
            if (pendingAction == null) {
                pendingAction = () -> onPendingReady(board);
                board.afterPost(pendingAction);
            }
        }
    }

    /** 戻る操作を処理する。常に true を返す。 */
    @Override
    public boolean handleBackPressed() {
        try {
            ViewGroup scrollGroup = findScoreGroup();
            // Logs the first child's size in dp: a child 720 px wide at density 2.0 is reported as
            // 360.
            if (scrollGroup != null && 1 <= scrollGroup.getChildCount()) {
                DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
                View contentView = scrollGroup.getChildAt(0);
                getSession().logDebug(TAG, "scroolView.child width: " + contentView.getWidth() / metrics.density +
                        " height: " + contentView.getHeight() / metrics.density);
            }

        } catch (Exception e){
            // A failure while logging is only warned about, so the back navigation below still
            // runs.
            Log.w(TAG, e);
        }


        getHost().goBack();
        return true;
    }

    /** エラー発生時のリトライ */
    public final void onErrorRetry(View view) {
        refresh();
    }

    /** スコア表示に切り替える */
    public void showResults() {
        // The page is shown first, then its views are updated through the instance kept in
        // resultFragment.
        showFragment(getResultFragment());
        getResultFragment().updateScoreViews();
        findViewById(R.id.imageButtonA).setBackgroundTintList(null);
        findViewById(R.id.imageButtonA).setEnabled(true);
        findViewById(R.id.imageButtonB).setBackgroundTintList(ColorStateList.valueOf(getColorCompat(R.color.pauseBackground)));
        findViewById(R.id.imageButtonB).setEnabled(false);
    }

    /** ボタン状態を更新してスコアページを読み込み直す */
    public void refresh() {
        // refreshButtons registers for the next post result, and openScoreUrl loads at once when a
        // successful result is already stored.
        refreshButtons();
        openScoreUrl();
    }

    /** エラー状態のチェック */
    public final void showError() {
        // Runs as the load-complete callback set by openScoreUrl; when no error was reported, the
        // web page stays on screen.
        if (getWebFragment().hasError()) {
            errorFragment.setError(
                "Error.\n" + "(Details: " + getWebFragment().getErrorMessage() + ")",
                view -> onErrorRetry(view)
            );
            showFragment(errorFragment);
        }
    }

    /** ボタンAを押した時の処理 */
    public final void onChartClicked(View v) {
        // false records that the chart was the last page chosen, so onResume reopens the chart for
        // a joined player.
        getSession().setInForeground(false);
        refreshButtons();
    }

    /** ボタンBを押した時の処理 */
    public final void onScoresClicked(View v) {
        // The results choice is remembered only for joined players, since onResume reads the flag
        // only when the join value is 1.
        if (getSession().getJoinScoreChart() == 1) {
            getSession().setInForeground(true);
        }
        showResults();
    }

    /** buttonUpload を押した時の処理 */
    public final void onBackClicked(View v) {
        // Leaves the screen through the host, the same way the back key does.
        getHost().goBack();
    }

    /** buttonEval を押した時の処理 */
    public final void onShareClicked(View v) {
        getHost().share(getGameScreen().getPlayResult());
    }

    /** メニューボタンを押した時の処理 */
    public final void onMenuClicked(View v) {
        getSession().openAppPage(3);
    }

    /** ダイアログ後の設定反映処理 */
    public final void restoreSettings() {
        applyEntries();
    }

    /** エラー表示からのリトライ処理 */
    public final void onErrorRetryAction(ScoreChart board, View view) {
        // A retry from a board that has since been replaced on the game screen is ignored.
        if (board != getGameScreen().getScoreBoard()) {
            return;
        }
        // Re-posts and shows the spinner before refreshButtons registers pendingAction for the new
        // result.
        board.requestPost();
        getWebFragment().showProgress();
        refreshButtons();
    }

    /** ScoreChartからのポスト完了通知 */
    public final void onPendingReady(ScoreChart board) {
        // Cleared before handleState so that a later refreshButtons can register again.
        pendingAction = null;
        handleState(board);
    }

    /** スコアページのURLを組み立てて読み込む */
    public final void openScoreUrl() {
        ScoreChart board = getGameScreen().getScoreBoard();
        if (board == null) {
            return;
        }
        ScoreChart.PostResult postResult = board.getLastResult();
        // With no stored result, or a failed one, the current page stays; handleState shows
        // failures.
        if (postResult == null) {
            return;
        }
        if (!postResult.ok) {
            return;
        }

        int score = getGameScreen().getScore();
        // Without a score date there is no timestamp to send, so nothing is loaded.
        if (getGameScreen().getScoreDate() == null) {
            return;
        }
        // Milliseconds become whole seconds by integer division: 5,432 ms gives 5.
        long thisTime = getGameScreen().getScoreDate().getTime() / 1000L;
        int highScore = score;
        long highTime = thisTime;
        // The first list entry is sent as the high score; with an empty list the current score and
        // time are sent for both.
        if (!board.getScoreList().isEmpty()) {
            highScore = board.getScoreList().get(0).getScore();
            highTime = board.getScoreList().get(0).getTime() / 1000L;
        }
        // The hash takes exactly the values placed in the query string below, including the
        // constant 22 sent as fv, so both must change together.
        long authorization = CommonUtil.computeChartHash(
                getSession().getGameId(),
                22,
                board.getLevelNumber(),
                score,
                thisTime,
                highScore,
                highTime
        );
        // Example: game id 7, level 3, score 120 at 5 s and an empty list give
        // ?gid=7&fv=22&lid=3&sc=120&dt=5&hs=120&hdt=5&ha= followed by the hash.
        String url = postResult.urlEmbedded +
                "?gid=" + getSession().getGameId() +
                "&fv=" + 22 +
                "&lid=" + board.getLevelNumber() +
                "&sc=" + score +
                "&dt=" + thisTime +
                "&hs=" + highScore +
                "&hdt=" + highTime +
                "&ha=" + authorization;

        getSession().logDebug(TAG, "url: " + url);
        // showError runs once the page finishes loading and swaps in the error page if the web
        // view reported a failure.
        getWebFragment().loadUrl(url, () -> showError());
    }

    /** ScoreChart のポスト成否に応じて表示を変更する */
    public final void handleState(ScoreChart board) {
        // Results from a board that is no longer the game screen's current one are ignored.
        if (board != getGameScreen().getScoreBoard()) {
            return;
        }
        ScoreChart.PostResult lastResult = board.getLastResult();
        if (lastResult == null) {
            return;
        }
        if (lastResult.ok) {
            openScoreUrl();

        } else {
            // The retry is bound to this board, so onErrorRetryAction can ignore it if the board
            // has changed.
            errorFragment.setError(
                lastResult.getMessage(),
                view -> onErrorRetryAction(board, view)
            );
            showFragment(errorFragment);
        }
    }

    @Override
    public void onCreateScreen(Bundle s) {
        super.onCreateScreen(s);
        // The layout must be set before the findViewById calls below.
        setContentLayout(R.layout.fragment_chart_get_score);

        // リスナを登録する
        findViewById(R.id.buttonEval).setOnClickListener(v -> onShareClicked(v));
        findViewById(R.id.buttonUpload).setOnClickListener(v -> onBackClicked(v));
        findViewById(R.id.imageButtonMenu).setOnClickListener(v -> onMenuClicked(v));
    }

    /**
     * データベースに保存された組を一つずつ書き戻す。
     */
    public final void applyEntries() {
        // The array alternates key and value: with [k1, v1, k2, v2, x] the loop runs twice and the
        // trailing odd element is skipped.
        String[] l = getSession().getDatabase().getEntries().toArray();
        if (l != null) {
            for (int i = 0; i < l.length / 2; ++i) {
                getSession().getDatabase().put(l[2 * i], l[2 * i + 1]);
            }
        }
    }

    @Override
    public void onDestroyScreen() {
        super.onDestroyScreen();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 0 shows the join dialog over the results page; 1 reopens the page last chosen; 2 and any
        // other value show the results.
        switch (getSession().getJoinScoreChart()) {
            case 0:
                // restoreSettings runs from the dialog callbacks, so in this case entries are
                // written back only once the dialog is answered or dismissed.
                showJoinDialog(() -> restoreSettings());
                showResults();
                break;

            case 1:
                if (getSession().isInForeground()) {
                    showResults();
                } else {
                    refreshButtons();
                }
                applyEntries();
                break;

            case 2:
            default:
                showResults();
                applyEntries();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        final ViewGroup scroolView = findScoreGroup();
        if (scroolView != null) {
            // スクロール位置を先頭に戻す
            scroolView.scrollTo(0, 0);
        }

        ((TextView) findViewById(R.id.textViewPoint)).setText(getGameScreen().getScore() + " pts.");

        findViewById(R.id.imageButtonA).setOnClickListener(this::onChartClicked);
        findViewById(R.id.imageButtonB).setOnClickListener(this::onScoresClicked);
    }

    @Override
    public void onStop() {
        // Unregisters the waiting post callback so a post ending while stopped does not reach this
        // screen; the field is cleared only when a board is found.
        if (pendingAction != null) {
            ScoreChart board = getGameScreen().getScoreBoard();
            if (board != null) {
                board.removeAfterPostListener(pendingAction);
                pendingAction = null;
            }
        }
        super.onStop();
    }
}
