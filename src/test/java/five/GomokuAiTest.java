package five;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The engine's rules that the games rest on; odd move numbers are black (1), even white (2). */
public class GomokuAiTest {

    /** Puts stones of one colour (1 black, 2 white) on the points x0, y0, x1, y1, ... */
    static void stones(GomokuAi ai, int colour, int... points) {
        // Points come in x, y pairs, so the count must be even.
        for (int p = 0; p < points.length; p += 2) {
            ai.board[points[p]][points[p + 1]] = colour;
        }
    }

    @Test
    public void exactlyFiveWinsForItsColour() {
        GomokuAi ai = new GomokuAi(15);
        stones(ai, 1, 3, 7, 4, 7, 5, 7, 6, 7);
        assertEquals(1, ai.placeStone(9, 7, 7));

        ai = new GomokuAi(15);
        stones(ai, 2, 7, 3, 7, 4, 7, 6, 7, 7);
        // The even move 10 is white, and it fills the gap at (7, 5) between (7, 3..4) and (7,
        // 6..7).
        assertEquals(2, ai.placeStone(10, 7, 5));

        ai = new GomokuAi(15);
        stones(ai, 1, 2, 7, 3, 7, 4, 7, 5, 7, 6, 7);
        // Six in a row, from x 2 to 7, scores 0 and not a win.
        assertEquals(0, ai.placeStone(9, 7, 7));
        // The point is already taken, so placing there again returns -1.
        assertEquals(-1, ai.placeStone(11, 7, 7));
    }

    @Test
    public void patternsScoreByRunAndOpenEnds() {
        GomokuAi ai = new GomokuAi(15);
        stones(ai, 1, 3, 7, 4, 7, 5, 7);
        assertEquals(30000, ai.evaluate(6, 7, 1));
        stones(ai, 2, 2, 7);
        // White at (2, 7) closes one end of the four.
        assertEquals(2100, ai.evaluate(6, 7, 1));
        // With an open three across it, the blocked four is a four-three.
        stones(ai, 1, 6, 5, 6, 6);
        assertEquals(29000, ai.evaluate(6, 7, 1));

        ai = new GomokuAi(15);
        stones(ai, 1, 4, 7, 5, 7, 6, 5, 6, 6);
        assertEquals(12000 + 30, ai.evaluate(6, 7, 1));

        ai = new GomokuAi(15);
        stones(ai, 1, 6, 7, 7, 6);
        assertEquals(2000 + 20, ai.evaluate(7, 7, 1));
    }

    @Test
    public void theBoardEdgeBlocksLikeAStone() {
        GomokuAi ai = new GomokuAi(15);
        stones(ai, 1, 0, 7, 1, 7, 2, 7);
        assertEquals(35, ai.scanDirection(3, 7, 0, 1));
        assertEquals(2, ai.scanDirection(0, 0, 2, 1));
        assertEquals(0, ai.scanDirection(7, 0, 0, 1));
    }

    @Test
    public void sizesOutsideElevenToTwentyFallBackToEleven() {
        assertEquals(11, new GomokuAi(10).boardSize);
        // The upper bound is inclusive: 20 is kept.
        assertEquals(20, new GomokuAi(20).boardSize);
        assertEquals(11, new GomokuAi(21).boardSize);
    }
}
