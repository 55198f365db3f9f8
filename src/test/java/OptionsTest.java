/*
 * Changes every option and writes a score table and a name, then restarts the MIDlet in the same
 * emulator to check that all of it comes back from the record store.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Options toggle music, background and language; back writes them, with the scores, for the next start. */
public class OptionsTest {

    @Test
    public void settingsAndScoresComeBackAfterARestart() {
        Game game = Game.start();
        game.toMenu();
        game.options();
        // Item 1 turns music on, item 2 background off and item 3 the language to German, each
        // reached by one down from the item before.
        game.press(Game.SELECT);
        game.waitFor("musicEnabled", true);
        game.press(Game.DOWN);
        game.press(Game.SELECT);
        game.waitFor("backgroundEnabled", false);
        game.press(Game.DOWN);
        game.press(Game.SELECT);
        game.waitFor("language", -1);
        assertEquals("NEUES SPIEL", ((String[]) game.get("texts"))[1]);
        // A large score and a name with inner spaces must come back unchanged.
        int[][] scores = {{20971510, 12340, 1280}, {10, 0, 0}, {1270, 640, 20}};
        game.set("highscores", scores);
        ((char[][][]) game.get("highscoreNames"))[2][1] = "ZED  Q Z".toCharArray();
        game.press(Game.BACK);
        game.waitFor("state", 2);
        game.quit();

        game.restart();
        // State 30 after the restart means the language question was skipped.
        assertEquals(30, game.i("state"));
        assertTrue(game.b("musicEnabled"));
        assertFalse(game.b("backgroundEnabled"));
        assertEquals(-1, game.i("language"));
        for (int i = 0; i < 3; ++i) {
            assertArrayEquals(scores[i], ((int[][]) game.get("highscores"))[i]);
        }
        assertEquals("ZED  Q Z", new String(((char[][][]) game.get("highscoreNames"))[2][1]));
    }
}
