/*
 * Builds a row line in set 1, swaps it in and checks score, pieces left and time, then does it
 * again with three pieces left to end the level.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A swap that makes a line scores, adds time and counts down; at 0 the next level starts. */
public class PlayLevelTest {

    private static final int[][] ROW_LINE = {{0, 6, 7}, {1, 6, 7}, {2, 6, 8}, {2, 5, 7}};

    @Test
    public void lineScoresAndTheLastOneStartsTheNextLevel() {
        Game game = Game.startLevel();
        game.pause();
        game.arrange(ROW_LINE);
        game.resume();
        int score = game.i("score");
        int tilesLeft = game.i("tilesLeft");
        game.pick(2, 5);
        assertEquals(2, game.i("selectState"));
        // The time is set between the picks, so the time the line adds shows as more than 310.
        game.set("timeLeft", Integer.valueOf(300));
        game.pick(2, 6);
        assertEquals(score + 30, game.waitChange("score", score));
        assertEquals(tilesLeft - 3, game.i("tilesLeft"));
        assertTrue(game.i("timeLeft") > 310);

        game.pause();
        game.arrange(ROW_LINE);
        game.set("tilesLeft", Integer.valueOf(3));
        game.resume();
        game.pick(2, 5);
        game.pick(2, 6);
        game.waitFor("level", 2);
        // Level 2 asks for 2 * 5 + 20 = 30 pieces and starts a new ready phase.
        assertEquals(30, game.i("tilesLeft"));
        assertTrue(game.i("readyTimer") > 20);
        game.waitIdle();
    }
}
