// Stand-in for Google Play games' ScoreSubmissionData: the score just submitted, for any time span.
package com.google.android.gms.games.leaderboard;

public final class ScoreSubmissionData {
    public static final class Result {
        public final String formattedScore;

        Result(String formattedScore) {
            this.formattedScore = formattedScore;
        }
    }

    private final long score;

    ScoreSubmissionData(long score) {
        this.score = score;
    }

    public Result getScoreResult(int timeSpan) {
        return new Result(String.valueOf(score));
    }
}
