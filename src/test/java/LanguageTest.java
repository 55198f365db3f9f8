/*
 * Picks German with select on the first item, then restarts to check that the choice was kept.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The first start asks for the language, stores it and asks no more. */
public class LanguageTest {

    @Test
    public void germanIsLoadedStoredAndNotAskedAgain() {
        Game game = Game.start();
        game.press(Game.SELECT);
        game.waitFor("state", 30);
        assertEquals(-1, game.i("language"));
        assertEquals("NEUES SPIEL", ((String[]) game.get("texts"))[1]);
        assertEquals(10, Game.record()[3]);
        game.toMenu();
        game.quit();
        // After the restart the game goes straight to state 30, with no language question, and
        // still loads German texts.
        game.restart();
        assertEquals(30, game.i("state"));
        assertEquals(-1, game.i("language"));
        assertEquals("JA", ((String[]) game.get("texts"))[48]);
    }
}
