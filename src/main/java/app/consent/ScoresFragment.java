/*
 * Shows the top ten scores of the host screen's ScoreChart as ranked lines and refreshes them each
 * time the fragment resumes. updateScoreViews reaches the chart through ConsentAdActivity and
 * GameScreen, takes a copy of the high score list, and fills txtScore1 to txtScore10. The entry
 * whose score and date match the host's current score is shown in a highlight colour.
 */
package app.consent;

import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.Date;
import java.util.List;

public class ScoresFragment extends Fragment
{
    public ScoresFragment()
    {
        super(R.layout.fragment_scores);
    }

    /**
     * Relies on the hosting activity being a ConsentAdActivity; any other host makes the cast
     * throw.
     */
    public GameScreen getLevelHost()
    {
        return ((ConsentAdActivity)getActivity()).getGameScreen();
    }

    public final void bindScoreView(List scoreList, int currentScore, Date currentDate, int viewId, int index)
    {
        String scoreStr = "-";
        boolean current = false;
        // Rows beyond the list, or all rows when there is no chart, show "-". The highlight needs
        // both the score and the exact millisecond Date to match.
        if (scoreList != null && index < scoreList.size())
        {
            ScoreChart.ScoreEntry item = (ScoreChart.ScoreEntry)scoreList.get(index);
            int score = item.getScore();
            scoreStr = Integer.toString(score);
            current = score == currentScore && item.getDate().equals(currentDate);
        }

        TextView scoreView = (TextView) getView().findViewById(viewId);
        if (scoreView != null)
        {
            // Index 0 with 900 shows "1st: 900"; an empty fourth row shows "4th: -".
            scoreView.setText(ScoreChart.ordinalSuffix(index) + ": " + scoreStr);
            scoreView.setTextColor(ContextCompat.getColor(getContext(), current ? R.color.teal_200 : R.color.white));
        }
    }

    public void updateScoreViews()
    {
        // Returns before the view is created or after it is destroyed, so getView() in
        // bindScoreView is non-null.
        if (getView() == null)
            return;

        int currentScore = getLevelHost().getScore();
        Date currentDate = getLevelHost().getScoreDate();
        ScoreChart scoreChart = getLevelHost().getScoreBoard();
        List scoreList = scoreChart != null ? scoreChart.getScoreList() : null;

        bindScoreView(scoreList, currentScore, currentDate, R.id.txtScore1, 0);
        bindScoreView(scoreList, currentScore, currentDate, R.id.txtScore2, 1);
        bindScoreView(scoreList, currentScore, currentDate, R.id.txtScore3, 2);
        bindScoreView(scoreList, currentScore, currentDate, R.id.txtScore4, 3);
        bindScoreView(scoreList, currentScore, currentDate, R.id.txtScore5, 4);
        bindScoreView(scoreList, currentScore, currentDate, R.id.txtScore6, 5);
        bindScoreView(scoreList, currentScore, currentDate, R.id.txtScore7, 6);
        bindScoreView(scoreList, currentScore, currentDate, R.id.txtScore8, 7);
        bindScoreView(scoreList, currentScore, currentDate, R.id.txtScore9, 8);
        bindScoreView(scoreList, currentScore, currentDate, R.id.txtScore10, 9);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshing on resume shows scores added while the fragment was paused.
        updateScoreViews();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
}
