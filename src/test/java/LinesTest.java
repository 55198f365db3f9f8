import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The rules of a swap: lines in four directions, cascade points, and the swap that moves back. */
public class LinesTest {
    private static Game game;

    @BeforeClass
    public static void startLevel() {
        game = Game.startLevel();
    }

    private static void arrange(int[][] pieces) {
        game.pause();
        game.arrange(pieces);
        game.resume();
    }

    /** Two 7s in a line, an 8 in its third place and a 7 beside that; the last two are swapped. */
    private static int swap(int[][] pieces) {
        int score = game.i("score");
        game.pick(pieces[3][0], pieces[3][1]);
        game.pick(pieces[2][0], pieces[2][1]);
        return game.waitChange("score", score) - score;
    }

    @Test
    public void lineOfThreeInEachDirectionScoresTen() {
        int[][][] lines = {
            {{0, 6, 7}, {1, 6, 7}, {2, 6, 8}, {2, 5, 7}},
            {{0, 5, 7}, {0, 6, 7}, {0, 4, 8}, {1, 4, 7}},
            {{0, 4, 7}, {1, 5, 7}, {2, 6, 8}, {3, 6, 7}},
            {{2, 4, 7}, {1, 5, 7}, {0, 6, 8}, {0, 5, 7}},
        };
        for (int i = 0; i < lines.length; ++i) {
            arrange(lines[i]);
            int tilesLeft = game.i("tilesLeft");
            assertEquals("direction " + i, 30, swap(lines[i]));
            assertEquals("direction " + i, tilesLeft - 3, game.i("tilesLeft"));
        }
    }

    @Test
    public void cascadeScoresTwentyAPiece() {
        // The vertical line of 7s in column 0 drops the 8 at row 3 beside the 8s of row 6.
        int[][] pieces = {{0, 5, 7}, {0, 6, 7}, {0, 4, 9}, {1, 4, 7}, {0, 3, 8}, {1, 6, 8}, {2, 6, 8}};
        arrange(pieces);
        assertEquals(30, swap(pieces));
        int score = game.i("score");
        assertEquals(60, game.waitChange("score", score) - score);
    }

    @Test
    public void swapWithoutLineMovesBack() {
        arrange(new int[][] {{0, 5, 7}, {0, 6, 7}, {1, 4, 7}});
        int first = game.slot(3, 2);
        int second = game.slot(4, 2);
        int score = game.i("score");
        game.pick(3, 2);
        game.pick(4, 2);
        game.waitAbove("revertStep", 0);
        game.waitFor("revertStep", 0);
        assertEquals(first, game.slot(3, 2));
        assertEquals(second, game.slot(4, 2));
        assertEquals(score, game.i("score"));
        assertEquals(-1, game.i("firstTile"));
    }
}
