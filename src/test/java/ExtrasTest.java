import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Each extra does its work when pressed; a board with no move grows go extras. */
public class ExtrasTest {
    private static Game game;

    @BeforeClass
    public static void startLevel() {
        game = Game.startLevel();
    }

    /**
     * While paused, puts the extra in the middle of a board that keeps a move (the 7 at column 1,
     * row 3 swaps into the slot above the pair of 7s).
     */
    private static void arrange(int extra) {
        game.pause();
        game.arrange(new int[][] {{2, 3, extra}, {0, 5, 7}, {0, 6, 7}, {1, 3, 7}});
        game.set("jokerTimer", Integer.valueOf(0));
        game.set("timeLeft", Integer.valueOf(100));
        game.resume();
    }

    @Test
    public void bombRemovesItselfAndItsEightNeighbours() {
        arrange(10);
        int tilesLeft = game.i("tilesLeft");
        int score = game.i("score");
        game.pick(2, 3);
        assertEquals(score + 90, game.waitChange("score", score));
        assertEquals(tilesLeft - 9, game.i("tilesLeft"));
    }

    @Test
    public void clockFillsTheTime() {
        arrange(11);
        game.pick(2, 3);
        game.waitAbove("timeLeft", 590);
    }

    @Test
    public void goClearsTheBoardToTheNextLevel() {
        arrange(12);
        int level = game.i("level");
        game.pick(2, 3);
        game.waitFor("level", level + 1);
        assertEquals((level + 1) * 5 + 20, game.i("tilesLeft"));
    }

    @Test
    public void jokerRemovesAnyPressedPiece() {
        arrange(13);
        game.pick(2, 3);
        game.waitFor("boardIdle", true);
        assertTrue(game.i("jokerTimer") > 0);
        int score = game.i("score");
        int tilesLeft = game.i("tilesLeft");
        game.pick(4, 5);
        assertEquals(score + 10, game.waitChange("score", score));
        assertEquals(tilesLeft - 1, game.i("tilesLeft"));
        assertEquals(-1, game.i("firstTile"));
        game.set("jokerTimer", Integer.valueOf(0));
    }

    @Test
    public void chestDoesOneOfTheOtherExtras() {
        arrange(14);
        int level = game.i("level");
        game.pick(2, 3);
        long end = System.currentTimeMillis() + 5000;
        while (game.i("timeLeft") < 550 && game.i("jokerTimer") == 0 && game.i("level") == level) {
            if (System.currentTimeMillis() > end) {
                fail("the chest did nothing");
            }
            Game.sleep(5);
        }
        game.set("jokerTimer", Integer.valueOf(0));
    }

    /** The check runs every 50 frames: a playable pair keeps the board, a lone pair grows go extras. */
    @Test
    public void onlyABoardWithoutMovesTurnsPiecesIntoGoExtras() {
        // Swapping columns 0 and 1 of row 0 or of row 3 makes three 7s: two moves.
        game.pause();
        game.arrange(new int[][] {
            {0, 0, 7}, {2, 0, 7}, {3, 0, 7}, {5, 0, 7}, {0, 3, 7}, {2, 3, 7}, {3, 3, 7}, {5, 3, 7},
        });
        game.resume();
        game.frames(160);
        assertEquals(-1, indexOf(game.ints("tileType"), 12));

        game.pause();
        game.arrange(new int[][] {{2, 3, 7}, {3, 3, 7}});
        game.resume();
        for (int checks = 0; indexOf(game.ints("tileType"), 12) < 0; ++checks) {
            if (checks == 20) {
                fail("no go extra appeared");
            }
            game.frames(50);
        }
    }

    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; ++i) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
