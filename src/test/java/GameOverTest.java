/*
 * Ends a set 1 game with a chosen score over a known table, then checks the rank, the shifted
 * scores and names, the stored name and the way back to the menu. Both tests share one game, which
 * leave() returns to the menu after each case.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Game over, then name entry for a score that beats the set's third place. */
public class GameOverTest {
    private static Game game;

    @BeforeClass
    public static void startGame() {
        game = Game.start();
        game.toMenu();
    }

    /** A new game of set 1 over a table of 300, 200, 100 ends with the given score. */
    private static void endWith(int score) {
        // Setting the table after newGame gives each call the same 300, 200, 100, whatever an
        // earlier case wrote.
        game.newGame(1);
        game.set("highscores", new int[][] {{300, 200, 100}, {0, 0, 0}, {0, 0, 0}});
        char[][] names = ((char[][][]) game.get("highscoreNames"))[0];
        names[0] = "FIRST   ".toCharArray();
        names[1] = "SECOND  ".toCharArray();
        game.set("score", Integer.valueOf(score));
        // With one unit of time left the level ends on its own; select is pressed only once
        // timeLeft has reached -10.
        game.set("timeLeft", Integer.valueOf(1));
        game.waitFor("gameOver", true);
        game.waitFor("timeLeft", -10);
        game.press(Game.SELECT);
    }

    private static void leave() {
        // Each step runs only from the state it needs, so this works whether or not a name was
        // asked for.
        if (game.i("state") == 12) {
            game.press(Game.SELECT);
            game.waitFor("state", 11);
        }
        if (game.i("state") == 11) {
            game.press(Game.BACK);
        }
        game.waitFor("state", 2);
    }

    @Test
    public void newHighscoreTakesANameAndShowsTheTable() {
        endWith(400);
        game.waitFor("state", 12);
        assertEquals(1, game.i("rankPlace"));
        assertArrayEquals(new int[] {400, 300, 200}, ((int[][]) game.get("highscores"))[0]);
        char[][] names = ((char[][][]) game.get("highscoreNames"))[0];
        assertEquals("FIRST   ", new String(names[1]));
        assertEquals("SECOND  ", new String(names[2]));
        // Right goes to the second letter and up turns its A into B; two downs then give A and
        // then a space.
        game.press(Game.RIGHT);
        game.press(Game.UP);
        assertEquals("ABAAAAAA", new String(names[0]));
        game.press(Game.DOWN, 2);
        game.press(Game.SELECT);
        game.waitFor("state", 11);
        assertEquals("A AAAAAA", new String(Game.record(), 31, 8));
        assertEquals(40, Game.record()[6]);
        leave();
    }

    @Test
    public void scoreMustBeatAPlaceStrictly() {
        int[] scores = {250, 200, 100};
        int[][] tables = {{300, 250, 200}, {300, 200, 200}, {300, 200, 100}};
        // 250 beats 200 for place 2; 200 only ties 200, so it takes place 3; 100 ties the last
        // place and gets 99, leaving the table as it was.
        int[] places = {2, 3, 99};
        for (int i = 0; i < scores.length; ++i) {
            endWith(scores[i]);
            game.waitAbove("state", 1);
            assertEquals("score " + scores[i], places[i], game.i("rankPlace"));
            assertArrayEquals("score " + scores[i], tables[i], ((int[][]) game.get("highscores"))[0]);
            leave();
        }
    }
}
