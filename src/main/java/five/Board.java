/*
 * Keeps a 15-by-15 record of which move filled each cell, plus a weight grid built from
 * stone-pattern scores. placeStone stamps each empty, in-bounds cell with the next move number,
 * counting from 1, so a 0 in moveOrder means an empty cell. computeScores visits every cell and,
 * for players 1 and 2 in turn, takes the score of the first pattern predicate that matches in a
 * fixed priority order. It then stores the sum of both players' scores in weights.
 */
package five;

public class Board {

    final int size = 15;
    /**
     * Next number to stamp into moveOrder; starting at 1 keeps 0 free to mean an empty cell.
     */
    int nextMoveOrder = 1;
    public int[][] moveOrder = new int[size][size];
    /**
     * Per-cell score written by computeScores: player 1's pattern score plus player 2's.
     */
    public int[][] weights = new int[size][size];

    /**
     * Pattern scores used by computeScores; a cell gets only the highest-priority pattern that
     * matches, not the sum of all that match.
     */
    final int scoreWin = 60000;
    final int scoreLiveFour = 30000;
    final int scoreBlockedFour = 30000;
    final int scoreLiveThree = 10000;
    final int scoreSleepThree = 2000;
    final int scoreLiveTwo = 2000;
    final int scoreSleepTwo = 1000;
    final int scoreOne = 1;
    final int scoreTwoSided = 2;
    final int scoreSingle = 1;
    final int scoreBlocked = 2;
    int player;

    public void setPlayer(int player) {
        this.player = player;
    }

    /**
     * Coordinates outside 0..14 and already-filled cells are ignored without consuming a move
     * number, so stamped numbers stay consecutive.
     */
    public void placeStone(int x, int y) {
        boolean lowerBound = x >= 0;
        boolean upperBound = x < size;
        boolean leftBound = y >= 0;
        boolean rightBound = y < size;
        if (lowerBound & upperBound & leftBound & rightBound) {
            if (moveOrder[x][y] == 0) {
                moveOrder[x][y] = nextMoveOrder;
                nextMoveOrder++;
            }
        }
    }

    public void reset() {
    }

    public int evaluate() {
        int max = 0;
        int x = 0;
        int y = 0;
        if (nextMoveOrder == 1) {
            for (int x2 = 0; x2 < size; x2++) {
                for (int y2 = 0; y2 < size; y2++) {
                }
            }
        }
        return 0;
    }

    public boolean isFive(int player, int x, int y) {
        return false;
    }

    boolean isLiveFour(int player, int x, int y) {
        return false;
    }

    boolean isBlockedFour(int player, int x, int y) {
        return false;
    }

    boolean isLiveThree(int player, int x, int y) {
        return false;
    }

    boolean isSleepThree(int player, int x, int y) {
        return false;
    }

    boolean isLiveTwo(int player, int x, int y) {
        return false;
    }

    boolean isSleepTwo(int player, int x, int y) {
        return false;
    }

    boolean isSingle(int player, int x, int y) {
        return false;
    }

    boolean isBlocked(int player, int x, int y) {
        return false;
    }

    void computeScores() {
        for (int x = 0; x < size; x++) {
            int y = 0;
            while (y < size) {
                int t = 0;
                // First match wins: blocked four is tested before live four, but both score 30000,
                // so the order does not change the value; blocked (2) is tested after single (1)
                // even though it scores higher.
                if (isFive(1, x, y)) {
                    t = scoreWin;
                } else if (isBlockedFour(1, x, y)) {
                    t = scoreBlockedFour;
                } else if (isLiveFour(1, x, y)) {
                    t = scoreLiveFour;
                } else if (isLiveThree(1, x, y)) {
                    t = scoreLiveThree;
                } else if (isSleepThree(1, x, y)) {
                    t = scoreSleepThree;
                } else if (isLiveTwo(1, x, y)) {
                    t = scoreLiveTwo;
                } else if (isSleepTwo(1, x, y)) {
                    t = scoreSleepTwo;
                } else if (isSingle(1, x, y)) {
                    t = scoreSingle;
                } else if (isBlocked(1, x, y)) {
                    t = scoreBlocked;
                }
                // Player 1's score is stored first and player 2's is added to it; e.g. a live
                // three for player 1 (10000) and a sleep two for player 2 (1000) give a weight of
                // 11000.
                weights[x][y] = t;
                // t must be cleared here, or player 2 with no matching pattern would inherit
                // player 1's score.
                t = 0;
                if (isFive(2, x, y)) {
                    t = scoreWin;
                } else if (isBlockedFour(2, x, y)) {
                    t = scoreBlockedFour;
                } else if (isLiveFour(2, x, y)) {
                    t = scoreLiveFour;
                } else if (isLiveThree(2, x, y)) {
                    t = scoreLiveThree;
                } else if (isSleepThree(2, x, y)) {
                    t = scoreSleepThree;
                } else if (isLiveTwo(2, x, y)) {
                    t = scoreLiveTwo;
                } else if (isSleepTwo(2, x, y)) {
                    t = scoreSleepTwo;
                } else if (isSingle(2, x, y)) {
                    t = scoreSingle;
                } else if (isBlocked(2, x, y)) {
                    t = scoreBlocked;
                }
                weights[x][y] = t + weights[x][y];
                y++;
            }
        }
    }
}
